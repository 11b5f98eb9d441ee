/*
 * Lists fourteen action kinds, each holding one action object created when the enum initialises.
 * Every accessor and configureAction forwards to that object, so callers can choose an action by
 * constant and never build one themselves.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.List;
import java.util.Map;

public enum TiaActionType {
    CREATE_PROJECT(new CreateProjectAction()),
    IMPORT_USER_RESOURCES(new ImportUserResourcesAction()),
    IMPORT_TAGS(new ImportTagsAction()),
    IMPORT_BASELINE(new ImportBaselineAction()),
    IMPORT_INSTANCES(new ImportInstancesAction()),
    IMPORT_LOGIC(new ImportLogicAction()),
    GENERATE_OBS(new GenerateObsAction()),
    GENERATE_USER_SOURCES(new GenerateUserSourcesAction()),
    RENUMBER_BLOCKS(new RenumberBlocksAction()),
    COMPILE_HARDWARE(new CompileHardwareAction()),
    COMPILE_SOFTWARE(new CompileSoftwareAction()),
    EXPORT_TAGS(new ExportTagsAction()),
    EXPORT_BLOCKS(new ExportBlocksAction()),
    GENERATE_SCL(new GenerateSclAction());

    /**
     * Shared by every use of the constant for the life of the class, so any state the action keeps
     * carries over between calls.
     */
    private final BaseTiaAction action;

    TiaActionType(BaseTiaAction action) {
        this.action = action;
    }

    public List<String> getPaths() {
        return action.getPropertyPaths();
    }

    public String getName() {
        return action.getName();
    }

    public BaseTiaAction getAction() {
        return action;
    }

    /**
     * Returns the wrapped action's result unchanged and adds no checks of its own.
     */
    public boolean configureAction(Map<String, String> actionParameters, List<String> commands) {
        return action.configureAction(actionParameters, commands);
    }
}
