/*
 * Success outcome with a package-private constructor, so code outside this package uses the shared
 * PRECONDITION_SUCCESS instance.
 */
package research.ch.cern.unicos.plugins.tiapg.model.precondition;

public class PreconditionSuccess implements PreconditionOutcome {

    PreconditionSuccess() {}

    public static final PreconditionSuccess PRECONDITION_SUCCESS = new PreconditionSuccess();

}
