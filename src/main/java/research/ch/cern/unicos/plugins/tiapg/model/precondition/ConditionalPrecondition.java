/*
 * Wraps another precondition so that it is checked only when the supplier returns true. Otherwise
 * it returns the shared success instance without calling the delegate. The supplier is read again
 * on every check call.
 */
package research.ch.cern.unicos.plugins.tiapg.model.precondition;

import java.util.function.Supplier;

public class ConditionalPrecondition implements GenerationPrecondition {

    private final Supplier<Boolean> shouldCheck;
    private final GenerationPrecondition delegate;

    public ConditionalPrecondition(Supplier<Boolean> shouldCheck, GenerationPrecondition delegate) {
        this.shouldCheck = shouldCheck;
        this.delegate = delegate;
    }

    @Override
    public PreconditionOutcome check() {
        if (shouldCheck.get()) {
            return delegate.check();
        } else {
            return PreconditionSuccess.PRECONDITION_SUCCESS;
        }
    }
}
