/*
 * Supplies an action's commands by looking up its step commands in the factory and letting the
 * client configuration resolve them into CLI commands.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions.clicommand;

import java.util.List;

import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;

/**
 * Collaborator of {@link TiaCliCommandsFromAction} which based on the
 * configured step commands it provides the commands each.
 *
 */
public class StepCommandsFromFactory implements TiaCliCommandsFromAction {
  private final StepCommandsFactory stepCommandsFactory;
  private final TiaClientConfig tiaClientConfig;

  public StepCommandsFromFactory(StepCommandsFactory stepCommandsFactory, TiaClientConfig tiaClientConfig) {
    this.stepCommandsFactory = stepCommandsFactory;
    this.tiaClientConfig = tiaClientConfig;
  }


  @Override
  public List<TiaCliCommand> get(BaseTiaAction baseTiaAction) {
    // Actions without step commands pass an empty list to the configuration, which is the one
    // fixed at construction.
    return tiaClientConfig.getResolvedCommands(stepCommandsFactory.stepCommandsFor(baseTiaAction));
  }
}
