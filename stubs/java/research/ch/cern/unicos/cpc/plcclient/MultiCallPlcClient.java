/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.cpc.plcclient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.logging.Level;

import research.ch.cern.unicos.cpc.plcclient.actions.PlcClientAction;
import research.ch.cern.unicos.cpc.plcclient.model.IPlcClient;
import research.ch.cern.unicos.cpc.plcclient.output.IPlcOutputParser;
import research.ch.cern.unicos.processmanagement.TaskExecutionException;
import research.ch.cern.unicos.processmanagement.output.DefaultOutputLineProcessor;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * A PLC client that runs its tool once per call of executeCommand.
 */
public abstract class MultiCallPlcClient<T extends DefaultOutputLineProcessor> implements IPlcClient {

    /**
     * The system property that names the client executable.
     */
    public static final String EXECUTABLE_PROPERTY = "tiacli.executable";

    protected final UABLogger UabLogger = UABLogger.getLogger();

    protected abstract T getOutputLineProcessor();

    protected abstract int parseProcessResults(T clientOutputProcessor, int runValue) throws TaskExecutionException;

    protected abstract void killCompilationStep(String applicationFileName) throws TaskExecutionException;

    protected abstract boolean isCompilationStep(List<String> command);

    /**
     * Finds the client executable through the setting EXECUTABLE_PROPERTY.
     *
     * @param clientLocation where the host keeps its client resources; unused here
     */
    protected File getExecutable(String clientLocation) throws IOException {
        String executable = System.getProperty(EXECUTABLE_PROPERTY);
        if (executable == null || !new File(executable).isFile()) {
            throw new IOException("The client executable is not found; set the '" + EXECUTABLE_PROPERTY + "' property (now: " + executable + ")");
        }
        return new File(executable);
    }

    /**
     * Runs the command as a process and hands each output line to the output line processor on the
     * calling thread.
     */
    protected int executeCommand(List<String> command, boolean processOutput, String projectName) throws TaskExecutionException {
        Process process = null;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()))) {
                if (processOutput) {
                    getOutputLineProcessor().processOutput(reader);
                } else {
                    reader.transferTo(java.io.Writer.nullWriter());
                }
            }
            return parseProcessResults(getOutputLineProcessor(), process.waitFor());
        } catch (IOException e) {
            throw new TaskExecutionException("Exception running " + command.get(0) + " for " + projectName, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new TaskExecutionException("Interrupted running " + command.get(0), e);
        } finally {
            if (process != null && process.isAlive()) {
                process.destroyForcibly();
            }
        }
    }

    /**
     * Reports the finished action.
     */
    protected void notifyListeners(PlcClientAction action) throws PlcClientExecutionException {
        log(Level.INFO, "Action finished: " + action.getName());
    }

    /**
     * Hands the output gathered since the last parse to each parser of the action.
     */
    protected void executeActionOutputParser(PlcClientAction action) throws PlcClientExecutionException {
        String output = getOutputLineProcessor().getOutputString();
        getOutputLineProcessor().cleanOutputString();
        for (IPlcOutputParser parser : action.getPlcOutputParsers()) {
            parser.parse(output);
        }
    }

    protected void log(Level level, String message) {
        UabLogger.log(level, message);
    }
}
