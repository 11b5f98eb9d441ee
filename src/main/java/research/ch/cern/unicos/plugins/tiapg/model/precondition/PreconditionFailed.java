/*
 * Outcome for a failed check, carrying its reason in a public final field.
 */
package research.ch.cern.unicos.plugins.tiapg.model.precondition;

public class PreconditionFailed implements PreconditionOutcome {

    public final String reason;

    public PreconditionFailed(String reason) {
        this.reason = reason;
    }
}
