/*
 * Wraps the ordered argument list of one TIA CLI command and returns that same list.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions.clicommand;

import java.util.List;

public class TiaCliCommand {

  private final List<String> parts;

  public TiaCliCommand(List<String> parts,
                       String commandStartLog) {
    this.parts = parts;
  }

  public List<String> getParts() {
    return parts;
  }

}
