package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.cpc.plcclient.actions.PlcClientAction;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * BaseTiaAction for tasks that have no custom specific logic
 */
public class BaseTiaAction extends PlcClientAction {

  protected final UABLogger uabLogger = UABLogger.getLogger();
  private final List<String>                        propertyPaths;
  private final List<String> defaultCommands;
  protected final List<String> commands;

  public BaseTiaAction(int executionOrder, String actionName, String propertyPath, List<String> commands) {
    this(executionOrder, actionName, Collections.singletonList(propertyPath), commands);
  }

  public BaseTiaAction(int executionOrder, String actionName, List<String> propertyPaths, List<String> commands) {
    super(executionOrder, actionName);

    this.propertyPaths = propertyPaths;
    this.defaultCommands = commands;
    // The list is copied because subclasses pass fixed-size or immutable lists, and
    // configureAction clears and refills this one in place.
    this.commands = new ArrayList<>(commands);
  }

  public List<String> getPropertyPaths() {
    return propertyPaths;
  }

  /**
   * This returns the live list, so it reflects any replacement made by configureAction.
   */
  public List<String> getCommands() {
    return commands;
  }

  /**
   * An empty newCommands list restores the constructor defaults, so commands given by an earlier
   * configuration do not carry over. The action is enabled only when every parameter value parses
   * as "true", ignoring case. A null or any other value disables it, and an empty map enables it.
   */
  public boolean configureAction(final Map<String, String> actionParameters, final List<String> newCommands) {
    commands.clear();
    commands.addAll(newCommands.isEmpty() ? defaultCommands : newCommands);

    return actionParameters.values().stream()
            .map(Boolean::parseBoolean)
            .allMatch(parameterValue -> parameterValue);
  }

  /**
   * Invokes {@link CheckedSupplier#get()} on the given TiaClient executor
   *
   * @param tiaCliExecutor - function that represents the TiaClient execution
   * @return the result of the TiaClient execution
   * @throws PlcClientExecutionException if the execution fails
   */
  public int executeAction(final TiaClientConfig tiaClientConfig,
                           final CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor) throws PlcClientExecutionException {
    // Subclasses set their placeholders on tiaClientConfig before calling this, because the
    // executor runs the CLI with those values.
    return tiaCliExecutor.get();
  }
}
