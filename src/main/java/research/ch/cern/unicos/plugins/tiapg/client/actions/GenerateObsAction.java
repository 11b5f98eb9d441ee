/*
 * Fills in the Openness script that removes existing program blocks and generates new ones from
 * the compiled instance and logic sources. The constructor hands the base class a fixed command
 * list and a function that derives the ordered file list from the INP path. doExecuteAction first
 * calls script preparation, then replaces two placeholders in the script: the blocks to delete and
 * the sources to generate. Both the file-list function and doExecuteAction build the INP path with
 * getINPFilePath, so they read the same file.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.plugins.tiapg.client.OpennessScriptManager;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.OpennessExecutionCommand;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.OpennessLogRetrievalCommand;
import research.ch.cern.unicos.plugins.tiapg.client.actions.components.InteractiveMode;
import research.ch.cern.unicos.plugins.tiapg.client.actions.components.ScriptPreparation;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;
import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;

/**
 * TIA-client action for generating OBs
 */
@Component
public class GenerateObsAction extends InteractiveModeTiaAction {

    private final ScriptPreparation scriptPreparation;
    private final OpennessScriptManager opennessScriptManager;
    private final TiaProjectGeneratorConfig tiaProjectGeneratorConfig;

    @Autowired
    public GenerateObsAction(ScriptPreparation scriptPreparation,
                             OpennessScriptManager opennessScriptManager,
                             TiaProjectGeneratorConfig tiaProjectGeneratorConfig,
                             InteractiveMode interactiveMode) {

        // The list puts deletion before generation, and each execution command is followed by its
        // own log retrieval command.
        super(
                8,
                "GenerateOBs",
                "CompilerActions:GenerateOBs",
                Arrays.asList(
                        new OpennessExecutionCommand().deleteProgramBlocks().build(),
                        new OpennessLogRetrievalCommand().build(),
                        new OpennessExecutionCommand().generateBlocks().build(),
                        new OpennessLogRetrievalCommand().build()
                ),
                interactiveMode,
                tiaClientConfig -> tiaProjectGeneratorConfig.getOrderedSelectedGeneratedInstanceAndLogicFiles(getINPFilePath(tiaClientConfig))
        );

        this.scriptPreparation = scriptPreparation;
        this.opennessScriptManager = opennessScriptManager;
        this.tiaProjectGeneratorConfig = tiaProjectGeneratorConfig;
    }


    /**
     * Joins with the platform separator. For example, "C:\out" and "obs.inp" give "C:\out\obs.inp".
     */
    private static String getINPFilePath(TiaClientConfig tiaClientConfig) {
        return Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT),
               tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART2)).toString();
    }

    @Override
    protected void doExecuteAction(TiaClientConfig tiaClientConfig, List<String> files) {
        scriptPreparation.execute();

        String inpFile = getINPFilePath(tiaClientConfig);

        // The check uses the unordered selection and an exact file name. When the OB source is
        // selected, the two quoted cyclic interrupt block names, separated by a space, fill the
        // placeholder. Otherwise an empty quoted string does, so the placeholder is replaced in
        // either case.
        if (tiaProjectGeneratorConfig.getSelectedGeneratedInstanceAndLogicFiles().contains("4_Compilation_OB.scl")) {
            opennessScriptManager.findAndReplace("#blockstodelete#", "\"Cyclic Interrupt_1\" \"Cyclic Interrupt_2\"");
        } else {
            opennessScriptManager.findAndReplace("#blockstodelete#", "\"\"");
        }

        opennessScriptManager.findAndReplace("#sourcestogenerate#", ActionsUtils.loadINPFile(inpFile, files));
    }

}
