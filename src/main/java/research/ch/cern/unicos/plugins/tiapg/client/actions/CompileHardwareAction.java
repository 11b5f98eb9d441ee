/*
 * Compiles the hardware configuration of the TIA project. executeAction fills in the project path
 * placeholder from the client configuration and then runs the executor through the base action.
 * The default command list holds only the compileHardware command.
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
 * Tia action implementation that invokes TIA_CLI command for compiling the devices(devices and networks) hardware
 * configuration of the TIA_PROJECT
 * <p>
 * ActionParamPaths:
 * <ul>
 *  <li>CompilerActions:CompileHardware</li>
 * </ul>
 * Executing the '{@link TiaExecutionCommand#compileHardware}' command
 */
@Component
public class CompileHardwareAction extends BaseTiaAction {

  public CompileHardwareAction() {
    // 11 is the executionOrder argument of PlcClientAction; an empty command list from
    // configuration falls back to this default list.
    super(11, "CompileHardware",
            "CompilerActions:CompileHardware",
            Arrays.asList(TiaExecutionCommand.compileHardware()));
  }

  @Override
  public int executeAction(final TiaClientConfig tiaClientConfig,
                           final CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor)
          throws PlcClientExecutionException {

    // The project path must be set before super.executeAction, because the base method does
    // nothing but call tiaCliExecutor.get().
    tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.PROJECT_PATH.getPlaceholder(), ActionsUtils.getProjectPath(tiaClientConfig));

    return super.executeAction(tiaClientConfig, tiaCliExecutor);
  }

}
