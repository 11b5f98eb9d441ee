/*
 * Single-method check contract whose implementations return a PreconditionOutcome.
 */
package research.ch.cern.unicos.plugins.tiapg.model.precondition;

public interface GenerationPrecondition {

    PreconditionOutcome check();
}
