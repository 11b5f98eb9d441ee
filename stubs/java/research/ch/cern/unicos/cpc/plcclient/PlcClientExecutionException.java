/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.cpc.plcclient;

public class PlcClientExecutionException extends Exception {

    public PlcClientExecutionException(String message) {
        super(message);
    }

    public PlcClientExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
