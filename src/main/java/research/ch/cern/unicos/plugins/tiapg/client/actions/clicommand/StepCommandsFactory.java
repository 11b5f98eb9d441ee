/*
 * Maps an action to the Openness commands run as its steps. Five import and generation action
 * types share one list: a block-generation execution command followed by log retrieval. Every
 * other action gets an empty list.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions.clicommand;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.GenerateUserSourcesAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.ImportBaselineAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.ImportInstancesAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.ImportInstancesCallAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.ImportLogicAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.OpennessCommand;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.OpennessExecutionCommand;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.OpennessLogRetrievalCommand;

/**
 * Maps each action to its step commands.
 */
public class StepCommandsFactory {
  /**
   * One fixed-size list is returned to every caller, so setting an element through it would change
   * the steps of all five action types.
   */
  private static final List<OpennessCommand> OPENNESS_COMMANDS = Arrays.asList(
      new OpennessExecutionCommand().generateBlocks(),
      new OpennessLogRetrievalCommand());

  public List<OpennessCommand> stepCommandsFor(BaseTiaAction baseTiaAction) {
    // instanceof also matches subclasses of these actions, unlike the exact class comparison in
    // InstanceOfRelatedCommands.
    if (baseTiaAction instanceof ImportInstancesCallAction) {
      return OPENNESS_COMMANDS;
    } else if (baseTiaAction instanceof GenerateUserSourcesAction) {
      return OPENNESS_COMMANDS;
    } else if (baseTiaAction instanceof ImportBaselineAction) {
      return OPENNESS_COMMANDS;
    } else if (baseTiaAction instanceof ImportInstancesAction) {
      return OPENNESS_COMMANDS;
    } else if (baseTiaAction instanceof ImportLogicAction) {
      return OPENNESS_COMMANDS;
    }
    // OpenProjectAction, for example, which declares its own commands, ends up here.
    return Collections.emptyList();
  }
}
