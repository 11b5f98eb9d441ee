/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.userreport;

import java.util.logging.Level;

/**
 * The user report: writes each message with its level to the console.
 */
public final class UABLogger {

    private static final UABLogger LOGGER = new UABLogger();

    private UABLogger() {
    }

    public static UABLogger getLogger() {
        return LOGGER;
    }

    public void log(Level level, String message) {
        System.out.println("[" + level.getName() + "] " + message);
    }

    public void log(Level level, String message, Throwable throwable) {
        log(level, message);
        throwable.printStackTrace(System.out);
    }

    public void severe(String message) {
        log(Level.SEVERE, message);
    }

    public void warning(String message) {
        log(Level.WARNING, message);
    }

    public void info(String message) {
        log(Level.INFO, message);
    }

    public void fine(String message) {
        log(Level.FINE, message);
    }

    public void showSevereErrorWithStackTrace(Throwable throwable, String message) {
        log(Level.SEVERE, message, throwable);
    }
}
