/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.processmanagement;

public class TaskExecutionException extends Exception {

    public TaskExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
