/*
 * Creates the shared TiaClientConfig and TiaProjectGeneratorConfig beans. Both are singletons of a
 * @Configuration class, so every other configuration and action that injects them gets the same
 * instance.
 */
package research.ch.cern.unicos.plugins.tiapg.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.model.CommandsService;
import research.ch.cern.unicos.plugins.tiapg.model.CompilationFilesFinder;
import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;

/**
 * This class initializes various generics beans involved in the TIA Generator.
 */
@Configuration
public class TiaConfiguration {

    @Bean
    public TiaClientConfig tiaClientConfig(){
        return new TiaClientConfig();
    }

    /**
     * Spring supplies the CompilationFilesFinder and CommandsService beans, in the order the
     * constructor expects them.
     */
    @Bean
    public TiaProjectGeneratorConfig tiaProjectGeneratorConfig(CompilationFilesFinder compilationFilesFinder,
                                                               CommandsService commandsService) {
        return new TiaProjectGeneratorConfig(compilationFilesFinder, commandsService);
    }
}
