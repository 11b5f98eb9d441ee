/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.cpc.interfaces;

@FunctionalInterface
public interface CheckedSupplier<T, E extends Exception> {

    T get() throws E;
}
