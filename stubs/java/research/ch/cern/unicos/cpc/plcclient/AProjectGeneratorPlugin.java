/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.cpc.plcclient;

import java.util.logging.Level;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import research.ch.cern.unicos.cpc.plcclient.model.IPlcClient;
import research.ch.cern.unicos.cpc.plcclient.model.IPlcClientConfig;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.model.ICodeGenerationPluginConfig;

/**
 * A plug-in that generates a PLC project through a PLC client.
 */
public abstract class AProjectGeneratorPlugin extends AGenerationPlugin {

    protected int numGenerationSteps;

    protected double generationPercentageStep;

    protected abstract IPlcClient getPlcClient();

    protected abstract IPlcClientConfig getPlcClientConfig();

    protected abstract ICodeGenerationPluginConfig getPluginConfig();

    protected abstract void generate() throws Exception;

    protected abstract void logClientExitStatus(int exitStatus, String label);

    /**
     * Loads the Spring XML context from the classpath and returns its bean of the given class.
     */
    public static <T> T loadSpringAppContext(Class<T> type, String appContext) {
        return new ClassPathXmlApplicationContext(appContext).getBean(type);
    }

    /**
     * Runs one generation; this is what the host calls.
     */
    public void runGeneration() throws Exception {
        uabLogger.info("Starting generation of " + getId());
        generate();
    }

    protected void initializePlugin() throws GenerationException {
        numGenerationSteps = 1;
        getPluginConfig().loadPluginParameters(this);
    }

    protected void calculateGenerationPercentageStep() {
        generationPercentageStep = 100.0 / numGenerationSteps;
        uabLogger.log(Level.FINE, "Generation steps: " + numGenerationSteps);
    }

    protected void checkGenerationInterrupted() throws GenerationException {
        if (isGenerationInterrupted()) {
            throw new GenerationException("Generation interrupted by the user");
        }
    }
}
