/*
 * Opens a TIA project by filling the project path into a fresh Openness script before the shared
 * action logic runs; it declares an execution command that opens the project, followed by a log
 * retrieval command.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.OpennessScriptManager;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.OpennessExecutionCommand;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.OpennessLogRetrievalCommand;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * The action which opens the project
 *
 */
@Component
public class OpenProjectAction extends BaseTiaAction {
  
    private final OpennessScriptManager opennessScriptManager;
  
    @Autowired
    public OpenProjectAction(OpennessScriptManager opennessScriptManager) {
        super(2, "OpenProject",
            "TiaParameters:InteractiveMode",
            Arrays.asList(
                new OpennessExecutionCommand().openProject().build(),
                new OpennessLogRetrievalCommand().build()));
        this.opennessScriptManager = opennessScriptManager;
    }
  
    @Override
    public int executeAction(TiaClientConfig tiaConfig,
                             CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor) throws PlcClientExecutionException {
        // The template copy must come first: it restores the #projectPath# placeholder that an
        // earlier run replaced, and without it the replacement would find nothing and the previous
        // project path would remain.
        opennessScriptManager.createScriptFromTemplate();
        opennessScriptManager.findAndReplace("#projectPath#", ActionsUtils.getProjectPath(tiaConfig));

        // Control then passes to the base action with the same config and executor.
        return super.executeAction(tiaConfig, tiaCliExecutor);
    }
  
}
