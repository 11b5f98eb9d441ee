/*
 * Turns tool output into log records. Lines tagged "[hh:mm:ss TAG]" get a java.util.logging level
 * from the tag. A message containing "Line <n>" is dropped. Command start and finish messages are
 * also sent to the registered listeners. Untagged lines go to the parent processor. numErrors
 * grows with each SEVERE record until resetNumErrors, so calling resetNumErrors before a run makes
 * isSuccess describe that run alone.
 */
package research.ch.cern.unicos.plugins.tiapg.client.output;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Named;

import research.ch.cern.unicos.processmanagement.output.DefaultOutputLineProcessor;

/**
 * Line processor for TIA dependency.
 */
@Named
public class TiaOutputLineProcessor extends DefaultOutputLineProcessor {

  /**
   * For example, "[12:03:45 ERR] Compile failed" gives group 1 "ERR" and group 2 " Compile
   * failed", with a leading space. find() also allows text before the bracket.
   */
  private static final Pattern MESSAGE_PATTERN = Pattern.compile("\\[\\d+\\:\\d+\\:\\d+\\s+(\\w+)\\](.*)$");

  private final Pattern ignorePattern;

  private int numErrors;

  private List<IOutputLineListener> parsedLineListeners;

  public TiaOutputLineProcessor() {
    super();
    this.ignorePattern = Pattern.compile("Line [0-9]+");
    this.parsedLineListeners = new ArrayList<>();
  }

  @Override
  protected void processLine(String line) {
    // Tab replacement applies to both branches, so the parent processor also receives the line
    // without tabs.
    String sanitizedLine = line.replace("\t", " ");

    Matcher matcher = MESSAGE_PATTERN.matcher(sanitizedLine);

    if (matcher.find()) {

      Level level = getLevel(matcher.group(1));
      String message = matcher.group(2);

      // A message that contains "Line " followed by digits is neither logged nor counted, even
      // when its tag is ERR.
      if (!ignorePattern.matcher(message).find()) {
        boolean matches = processCommandLogMessage(message);
        // Command start and end messages are logged at INFO whatever their tag. Each message
        // logged as an error counts against the batch.
        level = matches ? Level.INFO : level;
        if (level == Level.SEVERE) {
          numErrors++;
        }
        log(level, message);
      }
    } else {
      super.processLine(sanitizedLine);
    }
  }

  private Level getLevel(String levelStr) {
    switch (levelStr) {
      case "ERR":
        return Level.SEVERE;

      case "WRN":
        return Level.WARNING;

      case "INF":
        return Level.INFO;

      case "DBG":
        return Level.FINE;

      // Unknown tags log at FINE, so they never count as errors.
      default:
        return Level.FINE;
    }
  }

  public void resetNumErrors() {
    this.numErrors = 0;
  }

  public boolean isSuccess() {
    return numErrors == 0;
  }

  public void addOutputLineListener(IOutputLineListener l) {
    this.parsedLineListeners.add(l);
  }

  public void removeOutputLineListener(IOutputLineListener l) {
    this.parsedLineListeners.remove(l);
  }

  private boolean processCommandLogMessage(String message) {
    // The message keeps the space after ']', so it has to be trimmed before the prefix test.
    if (message.trim().startsWith("Running command:") || message.trim().startsWith("Finished command:")) {
      for (IOutputLineListener l : this.parsedLineListeners) {
        l.parsedLine(message);
      }
      return true;
    }

    return false;
  }
}
