package research.ch.cern.unicos.plugins.tiapg.client.actions.components;

import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;

/**
 * Tells whether the client actions run in interactive mode.
 */
public class InteractiveMode {

    /**
     * The config is kept as a field, but active() does not read it.
     */
    private final TiaClientConfig tiaClientConfig;

    public InteractiveMode(final TiaClientConfig tiaClientConfig) {
        this.tiaClientConfig = tiaClientConfig;
    }

    /**
     * Whether the interactive mode is active.
     *
     * @return always false
     */
    public boolean active() {
        // Constant result, so every caller takes the non-interactive path.
        return false;
    }
}
