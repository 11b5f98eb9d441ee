/*
 * Exports the PLC tag tables of the TIA project into a Tags subfolder of the output directory.
 * executeAction removes that folder and recreates it empty. It then sets the tag table path and
 * project path placeholders, and only after that invokes the executor through the base action.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.nio.file.Paths;
import java.util.Arrays;

import org.springframework.stereotype.Component;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.TiaExecutionCommand;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * Tia action implementation that invokes TIA_CLI command for exporting the PLC tags of the TIA_PROJECT
 * <p>
 * ActionParamPaths:
 * <ul>
 *  <li>CompilerActions:ExportTags</li>
 * </ul>
 * Executing the '{@link TiaExecutionCommand#exportTags}' command
 */
@Component
public class ExportTagsAction extends BaseTiaAction {


  public ExportTagsAction() {
    // Execution order 14, with exportTags as the only default command.
    super(14, "ExportTags",
            "CompilerActions:ExportTags",
            Arrays.asList(TiaExecutionCommand.exportTags()));
  }

  @Override
  public int executeAction(final TiaClientConfig tiaClientConfig,
                           final CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor)
          throws PlcClientExecutionException {
    final String outputPath = Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_DIRECTORY),
                  "Tags").toString();

    // Deletion must come before createOutputDirectoryIfMissing, which receives the same "Tags"
    // name; in the reverse order the newly created folder would be removed again.
    ActionsUtils.deleteDirectory(outputPath);

    // Make sure the Tags output directory exists
    ActionsUtils.createOutputDirectoryIfMissing(tiaClientConfig, "Tags");

    // The tag table path is stored without surrounding quotes, unlike the program blocks export
    // path.
    tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.EXPORT_TAG_TABLE_PATH.getPlaceholder(), outputPath);

    tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.PROJECT_PATH.getPlaceholder(),
                                        ActionsUtils.getProjectPath(tiaClientConfig));

    return super.executeAction(tiaClientConfig, tiaCliExecutor);
  }

}
