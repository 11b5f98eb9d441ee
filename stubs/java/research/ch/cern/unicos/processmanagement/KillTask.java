/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.processmanagement;

import java.util.List;

/**
 * Ends the processes of the given ids.
 */
public class KillTask {

    public void kill(List<String> pids) throws TaskExecutionException {
        for (String pid : pids) {
            try {
                ProcessHandle.of(Long.parseLong(pid)).ifPresent(ProcessHandle::destroyForcibly);
            } catch (NumberFormatException e) {
                throw new TaskExecutionException("Invalid process id " + pid, e);
            }
        }
    }
}
