package research.ch.cern.unicos.plugins.tiapg.client.actions.clicommand;

import java.util.List;

import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;

/**
 * Indicates the commands to be executed by the given action.
 */
public interface TiaCliCommandsFromAction {
  /**
   * Implementations shown return an empty list, not null, when nothing applies.
   */
  List<TiaCliCommand> get(BaseTiaAction baseTiaAction);
}
