/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.cpc.plcclient;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import research.ch.cern.unicos.cpc.plcclient.actions.PlcClientAction;
import research.ch.cern.unicos.cpc.plcclient.model.IPlcClientConfig;
import research.ch.cern.unicos.cpc.plcclient.output.IPlcOutputParser;

/**
 * Keeps the client actions by name and the client environment (placeholder to value).
 */
public class PlcClientConfig<A extends PlcClientAction> implements IPlcClientConfig {

    protected final Map<String, A> actionsMap = new LinkedHashMap<>();
    protected final Map<String, String> environmentMap = new HashMap<>();

    public void addAction(A action) {
        actionsMap.put(action.getName(), action);
    }

    public void setClientAction(String actionName, boolean execute) {
        A action = actionsMap.get(actionName);
        if (action != null) {
            action.setExecute(execute);
        }
    }

    public void setEnvironmentValue(String placeholder, String value) {
        environmentMap.put(placeholder, value);
    }

    @Override
    public void addActionOutputParser(String actionName, IPlcOutputParser parser) {
        A action = actionsMap.get(actionName);
        if (action != null && !action.getPlcOutputParsers().contains(parser)) {
            action.getPlcOutputParsers().add(parser);
        }
    }
}
