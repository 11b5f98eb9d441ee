/*
 * Exports the PLC program blocks of the TIA project into a ProgramBlocks subfolder of the output
 * directory. executeAction empties that folder, then sets the quoted export path and the project
 * path placeholders. It then lets the base action invoke the executor, whose default commands
 * compile the software before exporting the blocks.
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
 * Tia action implementation that invokes TIA_CLI command for exporting the PLC software blocks of the TIA_PROJECT
 * <p>
 * ActionParamPaths:
 * <ul>
 *  <li>CompilerActions:ExportBlocks</li>
 * </ul>
 * Executing the '{@link TiaExecutionCommand#compileSoftware}' & '{@link TiaExecutionCommand#exportProgramBlocks}' commands
 */
@Component
public class ExportBlocksAction extends BaseTiaAction {

  public ExportBlocksAction() {
    // Execution order 15; compileSoftware is listed ahead of exportProgramBlocks in the default
    // commands.
    super(15, "ExportBlocks",
            "CompilerActions:ExportBlocks",
            Arrays.asList(TiaExecutionCommand.compileSoftware(), TiaExecutionCommand.exportProgramBlocks())
         );
  }

  @Override
  public int executeAction(final TiaClientConfig tiaClientConfig,
                           final CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor)
          throws PlcClientExecutionException {
    final String outputPath = Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_DIRECTORY),
                                  "ProgramBlocks").toString();

    // Deleting the folder first keeps blocks from an earlier export out of the new result.
    ActionsUtils.deleteDirectory(outputPath);

    // The path is wrapped in double quotes here, unlike the tag and sources paths set by the other
    // actions.
    tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.EXPORT_BLOCKS_PATH.getPlaceholder(), "\"" + outputPath + "\"");

    tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.PROJECT_PATH.getPlaceholder(), ActionsUtils.getProjectPath(tiaClientConfig));

    return super.executeAction(tiaClientConfig, tiaCliExecutor);
  }

}
