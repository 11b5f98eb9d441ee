/*
 * Lists the project's blocks with execution order 11, under the same MoveBlocks property path that
 * MoveBlocksAction (order 13) uses. executeAction sets the project path placeholder and then lets
 * the base action run the single list-blocks command.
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
 * Class to execute a List Blocks command to gather current blocks in the project.
 */
@Component
public class ListBlocksBeforeMoveBlocksAction extends BaseTiaAction
{
  /**
   * Constructor for class
   */
  public ListBlocksBeforeMoveBlocksAction()
  {
    super( 11, "ListBlocksBeforeMoveBlocksAction", "CompilerActions:MoveBlocks", Arrays.asList( TiaExecutionCommand.listBlocks() ) );
  }

  @Override
  public int executeAction( TiaClientConfig tiaClientConfig,
                            CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor )
    throws PlcClientExecutionException
  {
    // Refreshed on each call so the listing targets the current project path.
    tiaClientConfig.setEnvironmentValue( EnvironmentalVariablesType.PROJECT_PATH.getPlaceholder(),
                                         ActionsUtils.getProjectPath( tiaClientConfig ) );
    return super.executeAction( tiaClientConfig, tiaCliExecutor );
  }
}
