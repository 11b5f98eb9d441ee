package research.ch.cern.unicos.plugins.tiapg.client;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.cpc.plcclient.MultiCallPlcClient;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.cpc.plcclient.PlcClientRuntimeException;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.clicommand.TiaCliCommand;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.client.output.IOutputLineListener;
import research.ch.cern.unicos.plugins.tiapg.client.output.TiaOutputLineProcessor;
import research.ch.cern.unicos.processmanagement.TaskExecutionException;

/**
 * The Tia Client.
 */
@Component
public class TiaClient extends MultiCallPlcClient<TiaOutputLineProcessor> implements IOutputLineListener {

    private static final String CLIENT_LOCATION = "classpath*:" + "tia/project-creator/";

    @Autowired
    private TiaClientConfig tiaClientConfig;

    @Autowired
    private TiaOutputLineProcessor tiaOutputLineProcessor;

    @Autowired
    private TiaProcessManager processManager;

    private boolean ignoreErrors;

    /**
     * The actions of the batch currently running. This is a view into the list built in run, and
     * parsedLine removes entries from it as their completion lines appear.
     */
    private List<BaseTiaAction> batchActions;

    /**
     * One expected "Finished command" line for each action in the batch that produced commands, in
     * batch order. parsedLine consumes them from the head.
     */
    private List<String> actionCompletedMessages = new ArrayList<>();

    @PostConstruct
    public void init() {
        // Registers this client so that parsedLine receives every output line from TIACli.
        tiaOutputLineProcessor.addOutputLineListener(this);
    }

    @Override
    protected TiaOutputLineProcessor getOutputLineProcessor() {
        return tiaOutputLineProcessor;
    }

    @Override
    protected int parseProcessResults(TiaOutputLineProcessor clientOutputProcessor, int runValue) throws TaskExecutionException {
        return runValue;
    }

    @Override
    protected void killCompilationStep(String applicationFileName) throws TaskExecutionException {
        processManager.killProcess(applicationFileName);
    }

    @Override
    protected boolean isCompilationStep(List<String> list) {
        return false;
    }

    /**
     * Run the TIA as a client. Returns the exit status.
     *
     * @param projectName the name of the project to open
     * @return the exit status
     * @throws PlcClientExecutionException if there is any error executing TIA client
     */
    @Override
    public int run(String projectName) throws PlcClientExecutionException {
        getOutputLineProcessor().cleanOutputString();

        try {
            File clientFile = getExecutable(CLIENT_LOCATION);
            tiaOutputLineProcessor.resetNumErrors();

            // A fresh list. batchActions is a subList view of it, so clearing or removing from
            // batchActions also shrinks this list, and that is what ends the loop below.
            List<BaseTiaAction> actionsToExecute = tiaClientConfig.getActionsToExecute();
            actionCompletedMessages.clear();

            while (!actionsToExecute.isEmpty()) {
                File commandsFile = prepareBatchFile(actionsToExecute);

                int exitStatus;
                try {
                    exitStatus = executeBatchCommands(projectName, clientFile.getAbsolutePath(), commandsFile, ignoreErrors);
                } finally {
                    // TIACli has read the batch file by now. A failed delete leaves the outcome as it is.
                    commandsFile.delete();
                }
                // A failing batch stops the run unless ignoreErrors is set and generation has not
                // been interrupted. In that case the next batch runs.
                if (exitStatus != 0 && (!ignoreErrors || AGenerationPlugin.isGenerationInterrupted())) {
                    return exitStatus;
                }

                batchActions.clear();
                actionCompletedMessages.clear();
            }

            return 0;
        } catch (IOException e) {
            String message = "Exception executing the TIA Client : " + e.getMessage();
            UabLogger.log(Level.SEVERE, message, e);
            throw new PlcClientExecutionException(message);
        } catch (PlcClientRuntimeException e) {
            // parsedLine throws this exception on interruption. It becomes -1 when generation was
            // interrupted, and 0 otherwise.
            return AGenerationPlugin.isGenerationInterrupted() ? -1 : 0;
        }
    }

    /**
     * Prepares the TIACli batch file for the next set of actions.
     *
     * @return the batch file
     * @throws IOException                 if there is any I/O problem working with the file
     * @throws PlcClientExecutionException if there is any error with the client execution
     */
    private File prepareBatchFile(List<BaseTiaAction> actionsToExecute) throws IOException, PlcClientExecutionException {
        batchActions = getNextActionBatch(actionsToExecute);
        // Each batch gets its own temp file. The writer is closed only after every action in the
        // batch has written its commands.
        File commandsFile = File.createTempFile("uab", "tiaCliBatch");

        FileWriter clientCommands = new FileWriter(commandsFile, true);
        for (var action : batchActions) {
            action.executeAction(tiaClientConfig, () -> prepareCliCommands(action, clientCommands));
        }

        clientCommands.close();
        return commandsFile;
    }

    /**
     * Extracts the next batch of actions from the given list.
     *
     * @param actionsToExecute all of the remaining actions that need to be executed
     * @return the next set of actions that can be run in Batch
     */
    List<BaseTiaAction> getNextActionBatch(List<BaseTiaAction> actionsToExecute) {
        // A batch runs up to and including the first action that has output parsers, so that
        // output can be parsed before later actions run. For example, [A, B with parsers, C] gives
        // [A, B] and then [C]. Returns a view, not a copy. If no action has parsers, the whole
        // list is returned.
        for (int i = 0; i < actionsToExecute.size(); i++) {
            if (!actionsToExecute.get(i).getPlcOutputParsers().isEmpty()) {
                return actionsToExecute.subList(0, i + 1);
            }
        }

        return actionsToExecute;
    }

    /**
     * Executes the given batch commands file with TIACli and verifies if it has run successfully or not
     *
     * @param projectName   the name of the project to open
     * @param clientFile    the path to the TIACli executable
     * @param batchCommands the batch commands to be passed to TIACli
     * @param ignoreErrors  if errors should be ignored
     * @return the exit status of the executed command
     * @throws PlcClientExecutionException if an exception occurs during the command execution
     */
    private int executeBatchCommands(String projectName, String clientFile, File batchCommands, boolean ignoreErrors)
            throws PlcClientExecutionException {
        try {
            // An empty file means no action in the batch resolved any command. TIACli is not
            // launched in that case.
            if (Files.size(batchCommands.toPath()) == 0) {
                return 0;
            }

            log(Level.INFO, "Executing batch commands from: " + batchCommands.getAbsolutePath());
            // When false, an empty string is still passed as the last argument.
            String ignoreErrorsParam = ignoreErrors ? "--ignoreErrors" : "";
            List<String> processBuilderCommand = Arrays.asList(clientFile, "batch", "-c", batchCommands.getAbsolutePath(), "-v",
                    ignoreErrorsParam);
            int result = executeCommand(processBuilderCommand, true, projectName);

            // A nonzero process exit throws whatever ignoreErrors is set to. Only a failure
            // reported by the output processor yields -1, which run may skip over.
            if (result != 0) {
                throw new PlcClientExecutionException("Could not execute TIACli command!");
            }

            if (tiaOutputLineProcessor.isSuccess()) {
                return 0;
            } else {
                return -1;
            }
        } catch (IOException | TaskExecutionException e) {
            String message = "Exception executing the TIACli : " + e.getMessage();
            UabLogger.log(Level.SEVERE, message, e);
            throw new PlcClientExecutionException(message);
        }
    }

    /**
     * Resolves all of the commands from the given action and writes them to the FileWriter.
     *
     * @param action           the action for which to prepare commands
     * @param clientCommandsFW the FileWriter used for writing the commands
     * @return always 0
     * @throws PlcClientExecutionException if an exception occurs while preparing the commands
     */
    private int prepareCliCommands(BaseTiaAction action, FileWriter clientCommandsFW) throws PlcClientExecutionException {
        List<TiaCliCommand> commands = tiaClientConfig.getResolvedCommands(action);
        // An action with no commands writes nothing and registers no completion message.
        if (commands.isEmpty()) {
            return 0;
        }

        log(Level.FINE, "Preparing action for batch execution: " + action.getName());
        List<String> processCommand = new ArrayList<>();

        for (TiaCliCommand cmd : commands) {
            String command = StringUtils.join(cmd.getParts(), " ");
            log(Level.FINE, "  Adding command: " + command);
            processCommand.add(command);

            try {
                clientCommandsFW.write(command);
                clientCommandsFW.write(System.lineSeparator());
            } catch (IOException e) {
                String message = "Exception executing the TIACli : " + e.getMessage();
                UabLogger.log(Level.SEVERE, message, e);
                throw new PlcClientExecutionException(message);
            }

            // Only an action's last command registers a completion message. Quotes are stripped
            // from it: open "X" is expected as Finished command: `open X`.
            if (cmd == commands.getLast()) {
                actionCompletedMessages.add(String.format("Finished command: `%s`", command.replace("\"", "")));
            }
        }

        return 0;
    }

    /**
     * Sets the "ignore errors" flag.
     *
     * @param ignoreErrors the new flag value
     */
    public void setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    @Override
    public void parsedLine(String parsedLine) {
        // Stays null until an action is removed, so the catch below relies on a removal having
        // happened first.
        BaseTiaAction action = null;

        try {
            // When we have a `ListBlocks` action we don't have a specific command so this needs to run 1st.
            while (!actionCompletedMessages.isEmpty() && batchActions.get(0).getCommands().isEmpty()) {
                action = batchActions.remove(0);
                notifyListeners(action);
            }
            // Only the head message is compared, so completion lines must arrive in the same order
            // the commands were written.
            if (!actionCompletedMessages.isEmpty() && parsedLine.trim().startsWith(actionCompletedMessages.getFirst())) {
                action = batchActions.remove(0);
                actionCompletedMessages.remove(0);
                notifyListeners(action);
                // Listeners are notified before the action's output parser runs.
                executeActionOutputParser(action);
            }

            // Checked on every output line. TIA processes are killed before the run is aborted.
            if (AGenerationPlugin.isGenerationInterrupted()) {
                killCompilationStep(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PROJECT_NAME));
                throw new PlcClientRuntimeException("Generation interrupted by user");
            }
        } catch (PlcClientExecutionException e) {
            // Errors are logged and not rethrown, so output processing continues with the next
            // line.
            UabLogger.log(Level.SEVERE, "Exception notifying listeners for action '" + action.getName() + "' : " + e.getMessage(), e);
        } catch (TaskExecutionException e) {
            UabLogger.log(Level.SEVERE, "Exception killing compilation step: " + e.getMessage(), e);
        }
    }
}
