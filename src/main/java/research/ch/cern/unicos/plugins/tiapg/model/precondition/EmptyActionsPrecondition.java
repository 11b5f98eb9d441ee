/*
 * Fails generation when no configured TIA client action passes the supplied filter, so a run with
 * nothing selected stops before any step runs; otherwise returns the shared success outcome.
 */
package research.ch.cern.unicos.plugins.tiapg.model.precondition;

import java.util.function.Predicate;

import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;

public class EmptyActionsPrecondition implements GenerationPrecondition {

  private final TiaClientConfig tiaClientConfig;
  private final Predicate<BaseTiaAction> actionFilter;

  public EmptyActionsPrecondition(final TiaClientConfig tiaClientConfig, Predicate<BaseTiaAction> actionFilter) {
    this.tiaClientConfig = tiaClientConfig;
    this.actionFilter = actionFilter;
  }

  @Override
  public PreconditionOutcome check() {
    // noneMatch is also true for an empty action list, so having no configured actions at all
    // gives the same failure.
    if (tiaClientConfig
        .getActionsToExecute()
        .stream()
        .noneMatch(actionFilter)) {
      return new PreconditionFailed("No steps were selected to execute.");
    }
    return PreconditionSuccess.PRECONDITION_SUCCESS;
  }
}
