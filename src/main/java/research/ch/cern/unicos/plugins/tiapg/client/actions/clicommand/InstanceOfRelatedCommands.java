package research.ch.cern.unicos.plugins.tiapg.client.actions.clicommand;

import java.util.Collections;
import java.util.List;

import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;

/**
 * Collaborator of {@link TiaCliCommandsFromAction} which based on the baseTiaAction type it can proxy the call to the delegate.
 */
public class InstanceOfRelatedCommands implements TiaCliCommandsFromAction {

  private final Class<? extends BaseTiaAction> baseTiaActionClass;
  private final TiaCliCommandsFromAction delegate;

  public InstanceOfRelatedCommands(Class<? extends BaseTiaAction> baseTiaActionClass, TiaCliCommandsFromAction delegate) {
    this.baseTiaActionClass = baseTiaActionClass;
    this.delegate = delegate;
  }

  @Override
  public List<TiaCliCommand> get(BaseTiaAction baseTiaAction) {
    // Exact class match, not instanceof, so subclasses of baseTiaActionClass get an empty list. A
    // null action throws NullPointerException.
    if (baseTiaAction.getClass() == baseTiaActionClass) {
      return delegate.get(baseTiaAction);
    }

    return Collections.emptyList();
  }
}
