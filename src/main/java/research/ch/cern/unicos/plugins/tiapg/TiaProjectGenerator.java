/*
 * Spring-managed plugin that drives project generation through the TIA client. generate first
 * initializes the base plugin, then copies the generator configuration into the client config:
 * compiler-action flags, environment values, the ignore-errors flag and one list-blocks output
 * parser. It then reports each failed precondition through the notifier and runs the client for
 * the configured project name. A non-zero exit status is logged as severe, while a client
 * execution failure is logged and rethrown as a GenerationException. getPluginManager hands out
 * one cached instance loaded from the Spring context.
 */
package research.ch.cern.unicos.plugins.tiapg;

import java.util.List;
import java.util.logging.Level;

import javax.inject.Inject;
import javax.inject.Named;

import research.ch.cern.unicos.plugins.tiapg.model.precondition.GenerationPrecondition;
import research.ch.cern.unicos.plugins.tiapg.model.precondition.PreconditionFailed;
import research.ch.cern.unicos.cpc.notification.Notifier;
import research.ch.cern.unicos.cpc.plcclient.AProjectGeneratorPlugin;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.cpc.plcclient.model.IPlcClient;
import research.ch.cern.unicos.cpc.plcclient.model.IPlcClientConfig;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.model.ICodeGenerationPluginConfig;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClient;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.output.ListBlocksParser;
import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;

/**
 * TIA Project Generator plugin.
 */
@Named
public class TiaProjectGenerator extends AProjectGeneratorPlugin {

    public static final String PLUGIN_ID = "TiaProjectGenerator";

    private static final String APP_CONTEXT = "spring/tia-project-generator.xml";

    /**
     * Cache for getPluginManager; stays null until the first call loads the context.
     */
    private static TiaProjectGenerator plugin;

    private final TiaClient tiaClient;
    private final TiaClientConfig tiaClientConfig;
    private final TiaProjectGeneratorConfig tiaProjectGeneratorConfig;
    private final Notifier notifier;
    private final List<GenerationPrecondition> generationPreconditions;
    private final ListBlocksParser listBlocksParser;

    @Inject
    public TiaProjectGenerator(TiaClient tiaClient, TiaClientConfig tiaClientConfig, TiaProjectGeneratorConfig tiaProjectGeneratorConfig,
            Notifier notifier, List<GenerationPrecondition> generationPreconditions, ListBlocksParser listBlocksParser) {
        this.tiaClient = tiaClient;
        this.tiaClientConfig = tiaClientConfig;
        this.tiaProjectGeneratorConfig = tiaProjectGeneratorConfig;
        this.notifier = notifier;
        this.generationPreconditions = generationPreconditions;
        this.listBlocksParser = listBlocksParser;
    }

    /**
     * Loads the TIA project generator from the context.
     *
     * @return the loaded instance
     */
    public static TiaProjectGenerator getPluginManager() {
        if (plugin == null) {
            // Only the first call loads the context; every later call returns this same instance.
            plugin = loadSpringAppContext(TiaProjectGenerator.class, APP_CONTEXT);
        }

        return plugin;
    }

    @Override
    protected void generate() throws Exception {
        super.initializePlugin();

        setClientParameters();

        // Failed preconditions are only reported through the notifier, and the loop never throws,
        // so the client still runs after any of them fail.
        generationPreconditions.stream()
                               .map(GenerationPrecondition::check)
                               .filter(PreconditionFailed.class::isInstance)
                               .map(PreconditionFailed.class::cast)
                               .forEach(preconditionOutcome -> notifier.notify(preconditionOutcome.reason));

        try {
            // TiaClient.run returns 0 when every batch succeeds, or the first non-zero batch
            // status when errors are not ignored.
            int exitValue = tiaClient.run(tiaProjectGeneratorConfig.getProjectName());
            checkGenerationInterrupted();
            logClientExitStatus(exitValue, "TIACli");
        } catch (PlcClientExecutionException e) {
            // Checked before logging so that an interruption is handled ahead of the error report;
            // the thrown exception carries a fixed message, and the detail is only in the log.
            checkGenerationInterrupted();
            String message = "Exception executing the TIACli tool: " + e.getMessage();
            uabLogger.log(Level.SEVERE, message, e);
            throw new GenerationException("Exception executing TIA Project generator");
        }
    }

    /**
     * Sets the client necessary parameters.
     */
    private void setClientParameters() {
        // The compiler-action step count is added before calculateGenerationPercentageStep runs,
        // which is called last in this method.
        numGenerationSteps += tiaProjectGeneratorConfig.getCompilerActionsConfiguration().getStepCount();

        // Each compiler action's execute flag is stored in the client config under the action's
        // name.
        tiaProjectGeneratorConfig.getCompilerActionsConfiguration()
                                 .getConfiguration()
                                 .forEach((action, isExecute) -> tiaClientConfig.setClientAction(action.getName(), isExecute));

        tiaProjectGeneratorConfig.getEnvironmentalVariables()
                                 .getEnvironmentalVariables()
                                 .forEach(tiaClientConfig::setEnvironmentValue);

        tiaClient.setIgnoreErrors(tiaProjectGeneratorConfig.isIgnoreErrors());
        // One parser instance is registered under three action names, so the output of each of
        // these actions is parsed the same way.
        getPlcClientConfig().addActionOutputParser("ListBlocks", listBlocksParser);
        getPlcClientConfig().addActionOutputParser("ListBlocksBeforeInstancesCallAction", listBlocksParser);
        getPlcClientConfig().addActionOutputParser("ListBlocksBeforeMoveBlocksAction", listBlocksParser);

        super.calculateGenerationPercentageStep();
    }

    @Override
    protected IPlcClient getPlcClient() {
        return tiaClient;
    }

    @Override
    protected IPlcClientConfig getPlcClientConfig() {
        return tiaClientConfig;
    }

    @Override
    protected ICodeGenerationPluginConfig getPluginConfig() {
        return tiaProjectGeneratorConfig;
    }

    @Override
    public String getId() {
        return PLUGIN_ID;
    }

    @Override
    protected void logClientExitStatus(int exitStatus, String label) {
        // Only 0 counts as success; the -1 that the client returns for an unsuccessful batch is
        // logged as SEVERE.
        if (exitStatus == 0) {
            uabLogger.log(Level.FINE, "The " + label + " application finished successfully.");
        } else {
            uabLogger.log(Level.SEVERE, "The " + label + " application finished with errors.");
        }
    }
}
