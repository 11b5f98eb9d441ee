/*
 * Holds an ordered list of command tokens and renders them as one space-separated string.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class OpennessCommand {

  protected final List<String> command;

  public OpennessCommand(List<String> command) {
    // Copies the list so subclasses can append tokens even when given a fixed-size list such as
    // Arrays.asList.
    this.command = new ArrayList<>(command);
  }

  public final String build() {
    return command.stream().collect(Collectors.joining(" "));
  }
}
