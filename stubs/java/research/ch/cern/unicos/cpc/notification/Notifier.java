/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.cpc.notification;

/**
 * Shows a notification to the user, here on the console.
 */
public class Notifier {

    public void notify(String message) {
        System.out.println("[NOTIFICATION] " + message);
    }
}
