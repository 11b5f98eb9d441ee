/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.utilities;

public abstract class BaseDeviceTypeFactory {

    public static class CouldNotGetDeviceTypeFactoryException extends Exception {

        public CouldNotGetDeviceTypeFactoryException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
