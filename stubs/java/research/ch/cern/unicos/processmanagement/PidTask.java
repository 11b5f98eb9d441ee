/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
/*
 * Finds processes by the executable their command names, ignoring case. Window titles cannot be
 * read here, so the title patterns are not applied.
 */
package research.ch.cern.unicos.processmanagement;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PidTask {

    public List<String> getPids(String executable, String[] windowTitleRegexes) throws TaskExecutionException {
        try {
            return ProcessHandle.allProcesses()
                                .filter(p -> p.pid() != ProcessHandle.current().pid())
                                .filter(p -> names(p, executable))
                                .map(p -> String.valueOf(p.pid()))
                                .collect(Collectors.toList());
        } catch (SecurityException e) {
            throw new TaskExecutionException("Cannot list the processes of " + executable, e);
        }
    }

    /**
     * The command, or its first argument when a script runs through an interpreter.
     */
    private static boolean names(ProcessHandle process, String executable) {
        ProcessHandle.Info info = process.info();
        return Stream.concat(info.command().stream(), info.arguments().filter(a -> a.length > 0).map(a -> a[0]).stream())
                     .anyMatch(c -> executable.equalsIgnoreCase(c.substring(c.lastIndexOf('/') + 1)));
    }
}
