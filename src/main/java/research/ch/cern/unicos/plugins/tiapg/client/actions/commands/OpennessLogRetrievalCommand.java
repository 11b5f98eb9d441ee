package research.ch.cern.unicos.plugins.tiapg.client.actions.commands;

import java.util.Arrays;

/**
 * Class which creates the Openness log retrieval command.
 */
public final class OpennessLogRetrievalCommand extends OpennessCommand {

  public OpennessLogRetrievalCommand() {
    // The log path is quoted so it stays one argument even if it contains spaces.
    super(Arrays.asList("/C", "type", "\"%ScripterLogFile%\""));
  }

}
