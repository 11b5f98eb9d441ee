/*
 * Compiles the PLC software of the TIA project. executeAction refreshes the project path
 * placeholder from ActionsUtils.getProjectPath on every run and then hands control to the base
 * action, which calls the executor. The default command list contains only compileSoftware.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.Arrays;

import org.springframework.stereotype.Component;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.TiaExecutionCommand;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * Tia action implementation that invokes TIA_CLI command for compiling the PLC software modules of the TIA_PROJECT
 * <p>
 * ActionParamPaths:
 * <ul>
 *  <li>CompilerActions:CompileSoftware</li>
 * </ul>
 * Executing the '{@link TiaExecutionCommand#compileSoftware}' command
 */
@Component
public class CompileSoftwareAction extends BaseTiaAction {

  public CompileSoftwareAction() {
    // 12 is the executionOrder argument of PlcClientAction; configureAction restores this single
    // command whenever it receives an empty list.
    super(12, "CompileSoftware",
            "CompilerActions:CompileSoftware",
            Arrays.asList(TiaExecutionCommand.compileSoftware()));

  }

  @Override
  public int executeAction(final TiaClientConfig tiaClientConfig,
                           final CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor)
          throws PlcClientExecutionException {

    // The path is recomputed on each call rather than cached, and it is set before
    // super.executeAction because that method only invokes the executor.
    tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.PROJECT_PATH.getPlaceholder(), ActionsUtils.getProjectPath(tiaClientConfig));

    return super.executeAction(tiaClientConfig, tiaCliExecutor);
  }
}
