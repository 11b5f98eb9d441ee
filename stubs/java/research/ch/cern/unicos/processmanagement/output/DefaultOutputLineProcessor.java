/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.processmanagement.output;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.logging.Level;

import research.ch.cern.unicos.userreport.UABLogger;

/**
 * Processes the output of a client process line by line and gathers the lines that reach
 * processLine.
 */
public class DefaultOutputLineProcessor {

    private final StringBuilder outputString = new StringBuilder();

    /**
     * Hands each line of the reader to processLine, on the calling thread.
     */
    public void processOutput(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            processLine(line);
        }
    }

    protected void processLine(String line) {
        if (outputString.length() > 0) {
            outputString.append(System.lineSeparator());
        }
        outputString.append(line);
        log(Level.FINE, line);
    }

    protected void log(Level level, String message) {
        UABLogger.getLogger().log(level, message);
    }

    public String getOutputString() {
        return outputString.toString();
    }

    public void cleanOutputString() {
        outputString.setLength(0);
    }
}
