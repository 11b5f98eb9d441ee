/*
 * Runs the list-blocks command with execution order 8, reusing the ImportInstancesCall property
 * path rather than one of its own. executeAction sets the project path placeholder from
 * ActionsUtils.getProjectPath and then defers to the base action to run the command.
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

@Component
public class ListBlocksBeforeInstancesCallAction extends BaseTiaAction
{
  public ListBlocksBeforeInstancesCallAction()
  {
    super( 8, "ListBlocksBeforeInstancesCallAction", "CompilerActions:ImportInstancesCall", Arrays.asList( TiaExecutionCommand.listBlocks() ) );
  }

  @Override
  public int executeAction( TiaClientConfig tiaClientConfig,
                            CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor )
    throws PlcClientExecutionException
  {
    // Must precede super.executeAction so the placeholder is filled when the command runs.
    tiaClientConfig.setEnvironmentValue( EnvironmentalVariablesType.PROJECT_PATH.getPlaceholder(),
                                         ActionsUtils.getProjectPath( tiaClientConfig ) );
    return super.executeAction( tiaClientConfig, tiaCliExecutor );
  }
}
