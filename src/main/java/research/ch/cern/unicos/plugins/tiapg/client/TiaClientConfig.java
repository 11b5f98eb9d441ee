package research.ch.cern.unicos.plugins.tiapg.client;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import research.ch.cern.unicos.cpc.plcclient.PlcClientConfig;
import research.ch.cern.unicos.cpc.plcclient.actions.PlcClientAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.clicommand.TiaCliCommand;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;

/**
 * The type Tia client config.
 */
public class TiaClientConfig extends PlcClientConfig<BaseTiaAction> {

    /**
     * Gets actions to execute.
     *
     * @return the actions to execute
     */
    public List<BaseTiaAction> getActionsToExecute() {
        // Returns only actions marked for execution, sorted by execution order, as a new list each
        // call. TiaClient.run removes entries from it.
        return actionsMap.values()
                         .stream()
                         .filter(PlcClientAction::isExecute)
                         .sorted(Comparator.comparingInt(PlcClientAction::getExecutionOrder))
                         .collect(Collectors.toList());
    }

    /**
     * Gets action's commands with the variables resolved such that they can be run via the TIACli executable.
     *
     * @param action the action for which to get commands
     * @return the resolved commands
     */
    public List<TiaCliCommand> getResolvedCommands(BaseTiaAction action) {
        return action.getCommands().stream().map(this::resolveCommand).collect(Collectors.toList());
    }

    private TiaCliCommand resolveCommand(String wholeCommand) {
        // Splits on single spaces and resolves each part. TiaClient later rejoins the parts with
        // single spaces.
        return new TiaCliCommand(Arrays.stream(wholeCommand.split(" "))
                                       .map(this::resolveVariables)
                                       .collect(Collectors.toList()), "");
    }

    /**
     * Resolves all of the variables in the given string. The variables are recognized by being surrounded by %, such as "%PROJECT_NAME%". The
     * resolved variables are obtained from the environment defined for the client.
     *
     * @param commandPart the string for which to resolve variables
     * @return the string after variables have been resolved
     */
    public String resolveVariables(String commandPart) {
        // Reluctant matching takes the shortest %...% span. The key includes the percent signs, so
        // "%A%_%B%" yields the keys %A% and %B%. Unknown variables are dropped: "x%UNKNOWN%y"
        // becomes "xy".
        Pattern pattern = Pattern.compile("(%.+?%)");
        Matcher matcher = pattern.matcher(commandPart);
        StringBuilder stringBuilder = new StringBuilder();
        int lastChange = 0;

        while (matcher.find()) {
            String sub = matcher.group(1);
            stringBuilder.append(commandPart, lastChange, matcher.start());
            if (environmentMap.containsKey(sub)) {
                stringBuilder.append(environmentMap.get(sub));
            }
            lastChange = matcher.end();
        }
        stringBuilder.append(commandPart, lastChange, commandPart.length());

        return stringBuilder.toString();
    }

    /**
     * Gets the value of an environment variable.
     *
     * @param environmentalVariablesType the variable to get
     * @return the value of the variable
     */
    public String getEnvironmentalVariable(EnvironmentalVariablesType environmentalVariablesType) {
        return environmentMap.get(environmentalVariablesType.getPlaceholder());
    }

    @Override
    public void addAction(BaseTiaAction baseTiaAction) {
        // The first action registered under a name is kept. Later actions with the same name are
        // ignored.
        actionsMap.putIfAbsent(baseTiaAction.getName(), baseTiaAction);
    }
}
