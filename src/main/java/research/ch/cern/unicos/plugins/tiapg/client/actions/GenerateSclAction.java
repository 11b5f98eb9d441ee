/*
 * Generates sources from the PLC software blocks of the TIA project into a Sources subfolder of
 * the output directory. executeAction sets the sources output path and project path placeholders
 * from the client configuration. It then runs the executor through the base action, with
 * generateSources as the only default command.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.nio.file.Paths;
import java.util.Collections;

import org.springframework.stereotype.Component;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.TiaExecutionCommand;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * Tia action implementation that invokes TIA_CLI command for saving into STL SCL intermediate language
 * the generated PLC software blocks
 * <p>
 * ActionParamPaths:
 * <ul>
 *  <li>CompilerActions:GenerateSCL</li>
 * </ul>
 * Executing the '{@link TiaExecutionCommand#generateSources}' command
 */

@Component
public class GenerateSclAction extends BaseTiaAction {

  public GenerateSclAction() {
    // 16 is the executionOrder argument of PlcClientAction.
    super(16, "GenerateSCL",
            "CompilerActions:GenerateSCL",
            Collections.singletonList(TiaExecutionCommand.generateSources()));
  }

  @Override
  public int executeAction(final TiaClientConfig tiaClientConfig,
                           final CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor)
          throws PlcClientExecutionException {
    // Unlike the tag and block exports, this action does not delete its output folder before the
    // command runs.
    final String outputPath = Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_DIRECTORY),
        "Sources").toString();

    // The path is stored without quotes, the same as for the tag export.
    tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.SOURCES_OUTPUT_PATH.getPlaceholder(), outputPath);

    tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.PROJECT_PATH.getPlaceholder(), ActionsUtils.getProjectPath(tiaClientConfig));

    return super.executeAction(tiaClientConfig, tiaCliExecutor);
  }
}
