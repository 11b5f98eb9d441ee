/*
 * Tries several command sources in order and returns the first non-empty result, or an empty list
 * when every source returns null or an empty list.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions.clicommand;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;

/**
 * Collaborator of {@link TiaCliCommandsFromAction} which will take the first
 * tiaCliCommands not empty from the given tiaCliCommandsFromActions.
 *
 */
public class FirstCommandsNotEmpty implements TiaCliCommandsFromAction {
  private final List<TiaCliCommandsFromAction> tiaCliCommandsFromActions;

  public FirstCommandsNotEmpty(TiaCliCommandsFromAction... tiaCliCommandsFromActions) {
    this.tiaCliCommandsFromActions = Arrays.asList(tiaCliCommandsFromActions);
  }

  @Override
  public List<TiaCliCommand> get(BaseTiaAction baseTiaAction) {
    // The stream is lazy, so sources after the first non-empty one are never asked: with sources
    // returning empty, [a] and [b], the third source is not called and [a] is returned.
    return tiaCliCommandsFromActions.stream()
        .map(tiaCliCommandsFromAction -> tiaCliCommandsFromAction.get(baseTiaAction))
        .filter(tiaCliCommands -> tiaCliCommands != null && !tiaCliCommands.isEmpty())
        .findFirst()
        .orElse(Collections.emptyList());
  }
}
