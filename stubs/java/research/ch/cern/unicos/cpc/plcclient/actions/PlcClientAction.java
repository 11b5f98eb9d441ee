/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.cpc.plcclient.actions;

import java.util.ArrayList;
import java.util.List;

import research.ch.cern.unicos.cpc.plcclient.output.IPlcOutputParser;

/**
 * An action of a PLC client, run in execution order when its execute flag is set.
 */
public class PlcClientAction {

    private final int executionOrder;
    private final String name;
    private final List<IPlcOutputParser> plcOutputParsers = new ArrayList<>();
    private boolean execute;

    public PlcClientAction(int executionOrder, String name) {
        this.executionOrder = executionOrder;
        this.name = name;
    }

    public int getExecutionOrder() {
        return executionOrder;
    }

    public String getName() {
        return name;
    }

    public boolean isExecute() {
        return execute;
    }

    public void setExecute(boolean execute) {
        this.execute = execute;
    }

    public List<IPlcOutputParser> getPlcOutputParsers() {
        return plcOutputParsers;
    }
}
