package research.ch.cern.unicos.plugins.tiapg.config;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

import research.ch.cern.unicos.plugins.tiapg.client.OpennessScriptManager;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;

/**
 * This configuration solves post initialization artifacts.
 *
 */
@Configuration
public class PostConfiguration {

    @Autowired
    TiaClientConfig tiaClientConfig;

    @Autowired
    TiaProjectGeneratorConfig tiaProjectGeneratorConfig;

    @Autowired
    List<BaseTiaAction> baseTiaActions;

    @Autowired
    OpennessScriptManager opennessScriptManager;

    /**
     * Runs after the fields are injected. The list holds every BaseTiaAction bean. Both configs
     * receive the same list, so they see the same set of actions. The client also gets the
     * OpennessScripter script and log paths that the Openness commands carry.
     */
    @PostConstruct
    public void init(){
        baseTiaActions.forEach(tiaClientConfig::addAction);
        tiaProjectGeneratorConfig.setTiaBaseActions(baseTiaActions);
        tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.SCRIPTER_SCRIPT_FILE_NAME.getPlaceholder(), opennessScriptManager.getScriptPath());
        tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.SCRIPTER_LOG_FILE_NAME.getPlaceholder(), opennessScriptManager.getLogPath());
    }
}
