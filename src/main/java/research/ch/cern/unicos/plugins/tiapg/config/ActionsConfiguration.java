/*
 * Builds the InteractiveMode and ScriptPreparation beans from the single TiaClientConfig bean.
 * Because scriptPreparation takes InteractiveMode as a parameter, Spring creates interactiveMode
 * first and passes the same instance in, together with the OpennessScriptManager bean.
 */
package research.ch.cern.unicos.plugins.tiapg.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import research.ch.cern.unicos.plugins.tiapg.client.OpennessScriptManager;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.components.InteractiveMode;
import research.ch.cern.unicos.plugins.tiapg.client.actions.components.ScriptPreparation;

/**
 * Configuration of the components used by the client actions.
 */
@Configuration
public class ActionsConfiguration {

    @Bean
    public InteractiveMode interactiveMode(TiaClientConfig tiaClientConfig) {
        return new InteractiveMode(tiaClientConfig);
    }

    @Bean
    public ScriptPreparation scriptPreparation(TiaClientConfig tiaClientConfig, OpennessScriptManager opennessScriptManager,
                                               InteractiveMode interactiveMode) {
        return new ScriptPreparation(tiaClientConfig, opennessScriptManager, interactiveMode);
    }
}
