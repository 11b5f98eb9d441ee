/*
 * Runs the list-blocks command with execution order 9 under the RenumberBlocks property path, but
 * only for targets that are not S7+. isExecute combines the configured flag with the generator
 * config's S7+ check. executeAction sets the project path placeholder before delegating to the
 * base action, which runs the command.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.TiaExecutionCommand;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;
import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;

@Component
public class ListBlocksAction extends BaseTiaAction
{
  private final TiaProjectGeneratorConfig tiaProjectGeneratorConfig;

  @Autowired
  public ListBlocksAction( TiaProjectGeneratorConfig config )
  {
    super( 9, "ListBlocks", "CompilerActions:RenumberBlocks", Arrays.asList( TiaExecutionCommand.listBlocks() ) );
    tiaProjectGeneratorConfig = config;
  }

  @Override
  public boolean isExecute()
  {
    // Both conditions must hold. For example, enabled in config on an S7+ target gives false, so
    // the action is skipped.
    boolean executeFromConfig = super.isExecute();
    boolean s7Plus = tiaProjectGeneratorConfig.isS7Plus();

    // Only executed if not S7+
    return executeFromConfig && ( !s7Plus );
  }

  @Override
  public int executeAction( TiaClientConfig tiaClientConfig,
                            CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor )
    throws PlcClientExecutionException
  {
    // Set on every call, before the base action runs the command, so the command always receives
    // the current project path.
    tiaClientConfig.setEnvironmentValue( EnvironmentalVariablesType.PROJECT_PATH.getPlaceholder(),
                                         ActionsUtils.getProjectPath( tiaClientConfig ) );
    return super.executeAction( tiaClientConfig, tiaCliExecutor );
  }
}
