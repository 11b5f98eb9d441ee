/*
 * Marker interface with no methods, implemented by PreconditionSuccess and PreconditionFailed, so
 * the kind of outcome is told by its type.
 */
package research.ch.cern.unicos.plugins.tiapg.model.precondition;

public interface PreconditionOutcome {
}
