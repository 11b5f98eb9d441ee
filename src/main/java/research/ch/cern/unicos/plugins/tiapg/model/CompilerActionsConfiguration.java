package research.ch.cern.unicos.plugins.tiapg.model;

import java.util.Map;

import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;

/**
 * The compiler actions with whether each one is configured to run.
 */
public class CompilerActionsConfiguration {

    private final Map<BaseTiaAction, Boolean> configuration;

    public CompilerActionsConfiguration(Map<BaseTiaAction, Boolean> configuration) {
        this.configuration = configuration;
    }

    public Map<BaseTiaAction, Boolean> getConfiguration() {
        return configuration;
    }

    /**
     * Each action configured to run adds one generation step.
     *
     * @return the number of steps added by the selected actions
     */
    public int getStepCount() {
        return (int) configuration.values().stream().filter(Boolean::booleanValue).count();
    }
}
