package research.ch.cern.unicos.plugins.tiapg.client.actions.clicommand;

import java.util.List;

import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;

/**
 * Collaborator of {@link TiaCliCommandsFromAction} which get the first commands for the given action and the second commands after. 
 *
 */
public class CommandsFromFirstThenSecond implements TiaCliCommandsFromAction {
    private final TiaCliCommandsFromAction first;
    private final TiaCliCommandsFromAction then;

    /**
     * Flips on the first get() whatever action is passed. That call goes to first, even if it
     * returns an empty list, and every later call goes to then.
     */
    private boolean firstTime = true;

    public CommandsFromFirstThenSecond(TiaCliCommandsFromAction first, TiaCliCommandsFromAction then) {
        this.first = first;
        this.then = then;
    }

    @Override
    public List<TiaCliCommand> get(BaseTiaAction baseTiaAction) {
        if (firstTime) {
            firstTime = false;
            return first.get(baseTiaAction);
        }
        return then.get(baseTiaAction);
    }
}
