package research.ch.cern.unicos.plugins.tiapg.client;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.processmanagement.KillTask;
import research.ch.cern.unicos.processmanagement.PidTask;
import research.ch.cern.unicos.processmanagement.TaskExecutionException;

/**
 * This class is responsible for killing the running TIA processes in case the generation was cancelled.
 */
@Service
public class TiaProcessManager {

    private static final String TIA_PORTAL_PROCESS_NAME = "Siemens.Automation.Portal.exe";

    private static final String TIA_PORTAL_WINDOW_TITLE_REGEX_1 = "ThreadSynchronizer\\.SynchronizerWindow";
    private static final String TIA_PORTAL_WINDOW_TITLE_REGEX_2 = "S7EpaApi\\s\\[workerWindow\\]";
    private static final String TIA_PORTAL_WINDOW_TITLE_REGEX_3 = "GDI\\+ Window\\s\\(Siemens\\.Automation\\.Portal\\.exe\\)";
    private static final String TIA_PORTAL_WINDOW_TITLE_REGEX_4 = "TimerNativeWindow";

    private static final String TIA_CLI_PROCESS_NAME = "TiaCli.exe";
    private static final String TIA_CLI_WINDOW_TITLE_REGEX = "N/A";

    @Inject
    private PidTask pidTask;
    @Inject
    private KillTask killTask;

    /**
     * Kill tia process for the given project. In TIA, there will only be 1 project running per case, since TIA requires exclusive lock on the
     * project. Thus Kill the process for TiaPortal and TiaCli. Tia can have multiple temp process on different window names. We read the windows
     * Image
     * <ol>
     * <li>Siemens.Automation.Portal.exe</li>
     * <li>TiaCli.exe</li>
     * </ol>
     *
     * @param applicationFileName the name of the application
     * @throws TaskExecutionException if any I/O errors occur
     */
    public void killProcess(String applicationFileName) throws TaskExecutionException {
        // Processes are picked by executable name and window-title patterns. Matching PIDs of both
        // executables are collected and then killed in a single call.
        List<String> pids = new ArrayList<>();
        String windowTitle = "\\s*" + FilenameUtils.removeExtension(applicationFileName) + "\\*";
        // TIACli processes are looked up with a single window-title pattern.
        pids.addAll(pidTask.getPids(TIA_CLI_PROCESS_NAME, new String[]{TIA_CLI_WINDOW_TITLE_REGEX}));
        // TIA Portal processes are looked up under the project's window-title pattern and the four
        // helper-window patterns.
        pids.addAll(pidTask.getPids(TIA_PORTAL_PROCESS_NAME,
                new String[]{windowTitle, TIA_PORTAL_WINDOW_TITLE_REGEX_1, TIA_PORTAL_WINDOW_TITLE_REGEX_2, TIA_PORTAL_WINDOW_TITLE_REGEX_3,
                        TIA_PORTAL_WINDOW_TITLE_REGEX_4}));
        killTask.kill(pids);
    }
}
