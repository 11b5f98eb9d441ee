/*
 * Each test copies the example application into its own temporary folder, selects actions with
 * only() and sometimes sets one more key with with(). It then runs one generation and checks the
 * recorded failure, the captured log and the commands the client received. Tests share
 * process-wide state: the CoreManager application bean, which every run replaces, and the
 * interrupted flag of AGenerationPlugin, which the cancel test resets in a finally block.
 */
package research.ch.cern.unicos.plugins.tiapg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;

/**
 * The rules that the compiler actions rest on: preconditions, project creation, TIACli errors,
 * cancel and S7+ projects.
 */
class GenerationRulesTest {

    /**
     * The boolean compiler action keys that only() overwrites; an action missing here keeps the
     * example's own value. ProjectAction is handled apart because it takes create or none.
     */
    private static final List<String> ACTIONS = List.of("ImportBaseline", "ImportInstances", "ImportUserResources", "ImportLogic",
            "GenerateOBs", "ImportInstancesCall", "RenumberBlocks", "CompileHardware", "CompileSoftware", "MoveBlocks", "ExportTags",
            "ExportBlocks", "GenerateSCL", "ArchiveProject");

    @TempDir
    Path folder;

    /**
     * Changes that select only the given compiler actions; "ProjectAction" creates the project.
     */
    private static Map<String, String> only(String... actions) {
        List<String> selected = List.of(actions);
        Map<String, String> changes = new HashMap<>();
        // Example: only("ProjectAction", "CompileHardware") sets CompileHardware to true, the
        // other thirteen actions to false and ProjectAction to create.
        ACTIONS.forEach(a -> changes.put("TiaProjectGenerator:CompilerActions:" + a, String.valueOf(selected.contains(a))));
        changes.put("TiaProjectGenerator:CompilerActions:ProjectAction", selected.contains("ProjectAction") ? "create" : "none");
        changes.put("TiaProjectGenerator:TiaParameters:InteractiveMode", "false");
        return changes;
    }

    /**
     * Mutates and returns the given map, so it needs a mutable map such as the HashMap from
     * only().
     */
    private static Map<String, String> with(Map<String, String> changes, String key, String value) {
        changes.put(key, value);
        return changes;
    }

    @Test
    void noSelectedStepIsReported() throws IOException {
        // With no argument every action is false and ProjectAction is none, so nothing reaches the
        // client.
        Generation generation = new Generation(folder, only()).run();
        assertTrue(generation.log.contains("[NOTIFICATION] No steps were selected to execute."), generation.log);
        assertEquals(List.of(), generation.received());
    }

    @Test
    void stepsWithoutSelectedFilesAreReportedAndTheRunGoesAhead() throws IOException {
        Map<String, String> changes = only("ProjectAction", "ImportInstances", "ImportLogic", "ImportInstancesCall");
        // The selection and the output name are set so that the import steps find nothing to
        // import.
        changes.put("TiaProjectGenerator:CompilationFiles:GeneratedInstanceAndLogicFiles", "Other.scl");
        changes.put("TIALogicGenerator:OutputParameters:OutputFileName_Compilation_Logic", "Missing.inp");
        Generation generation = new Generation(folder, changes).run();
        // The trailing newline tells this message apart from the Import Instances call one, which
        // begins with the same words.
        assertTrue(generation.log.contains("[NOTIFICATION] Couldn't find any file selected for Import Instances.\n"), generation.log);
        assertTrue(generation.log.contains("[NOTIFICATION] Couldn't find any file selected for Import Instances call."), generation.log);
        // (?s) lets .* cross lines; \S* covers the absolute folder before LogicOutput/Missing.inp.
        assertTrue(generation.log.matches("(?s).*\\[NOTIFICATION] \\S*LogicOutput/Missing\\.inp\\n.*"), generation.log);
        assertFalse(generation.log.contains("No steps were selected"));
        // The tag table is still imported although no instance source was found.
        assertEquals(1, generation.received("importTagTable").size());
    }

    @Test
    void createProjectRefusesAnExistingProjectWithoutTheOverrideOption() throws IOException {
        Generation generation = new Generation(folder, with(only("ProjectAction", "CompileHardware"),
                "TiaProjectGenerator:TiaParameters:OverrideExistingProject", "false"));
        // The project folder must exist before run() for the check to see it.
        Files.createDirectories(folder.resolve("Output/TIA/DemoProject"));
        generation.run();
        assertTrue(generation.failure instanceof GenerationException);
        // The exception carries a generic message; the reason is in the log.
        assertEquals("Exception executing TIA Project generator", generation.failure.getMessage());
        assertTrue(generation.log.contains("Exception executing the TIACli tool: Project path '" + folder.resolve("Output/TIA/DemoProject")
                + "' already exists and override option was not specified!"), generation.log);
        // The check happens before any command is run.
        assertEquals(List.of(), generation.received());
    }

    @Test
    void createProjectWithTheOverrideOptionReplacesTheExistingProject() throws IOException {
        // OverrideExistingProject keeps the example's value here, unlike the previous test.
        Generation generation = new Generation(folder, only("ProjectAction", "CompileHardware"));
        Path stale = Files.createDirectories(folder.resolve("Output/TIA/DemoProject")).resolve("Stale.ap18");
        Files.writeString(stale, "");
        generation.run();
        assertNull(generation.failure);
        assertFalse(Files.exists(stale));
        assertTrue(Files.isRegularFile(folder.resolve("Output/TIA/DemoProject/DemoProject.ap18")));
        assertTrue(generation.log.contains("The TIACli application finished successfully."), generation.log);
    }

    @Test
    void createProjectFailsWithoutTheBaseProject() throws IOException {
        Generation generation = new Generation(folder, with(only("ProjectAction", "CompileHardware"),
                "TiaProjectGenerator:TiaParameters:UserBaseProjectPath", "BaseProject/Missing.ap18")).run();
        assertTrue(generation.failure instanceof GenerationException);
        assertTrue(generation.log.contains("Project path '" + folder.resolve("BaseProject/Missing.ap18") + "' does not exist"), generation.log);
        assertFalse(Files.exists(folder.resolve("Output/TIA/DemoProject")));
    }

    @Test
    void anErrorOfTiaCliFailsItsBatchAndStopsTheRunUnlessErrorsAreIgnored() throws IOException {
        // No project is created, so TIACli cannot find it
        Generation stopped = new Generation(folder.resolve("stopped"), only("RenumberBlocks", "CompileHardware")).run();
        // listBlocks fails for lack of a project, and the error stops the run before
        // compileHardware is sent.
        assertEquals(1, stopped.received("listBlocks").size());
        assertEquals(List.of(), stopped.received("compileHardware"));
        assertTrue(stopped.log.contains("[SEVERE]  The project '" + folder.resolve("stopped/Output/TIA/DemoProject/DemoProject.")), stopped.log);
        assertTrue(stopped.log.contains("The TIACli application finished with errors."), stopped.log);

        // A separate subfolder, because each Generation copies the example into its own folder;
        // with IgnoreErrors the later commands are sent despite the failed listBlocks.
        Generation ignored = new Generation(folder.resolve("ignored"), with(only("RenumberBlocks", "CompileHardware"),
                "TiaProjectGenerator:TiaParameters:IgnoreErrors", "true")).run();
        assertEquals(1, ignored.received("listBlocks").size());
        assertEquals(1, ignored.received("renumberBlocks").size());
        assertEquals(1, ignored.received("compileHardware").size());
    }

    @Test
    void aCancelStopsTheRunAndFailsTheGeneration() throws IOException {
        Generation generation = new Generation(folder, only("ProjectAction", "RenumberBlocks", "CompileHardware"));
        // The flag is static, so it is set before run and cleared in finally to keep it from
        // leaking into other tests.
        AGenerationPlugin.setGenerationInterrupted(true);
        try {
            generation.run();
        } finally {
            AGenerationPlugin.setGenerationInterrupted(false);
        }
        assertTrue(generation.failure instanceof GenerationException);
        assertEquals("Generation interrupted by the user", generation.failure.getMessage());
        // No renumberBlocks and no finish line: the run stops before the client reports
        // completion.
        assertEquals(List.of(), generation.received("renumberBlocks"));
        assertFalse(generation.log.contains("The TIACli application finished"), generation.log);
    }

    @Test
    void moveBlocksMovesNothingInALaterRunWhoseBlocksNeedNoMove() throws IOException {
        assertEquals(2, new Generation(folder.resolve("first"), only("ProjectAction", "MoveBlocks")).run().received("moveBlocks").size());
        Generation later = new Generation(folder.resolve("later"), only("ProjectAction", "MoveBlocks"));
        // Overwrites the copied base project with an empty file; with it the later run sends no
        // moveBlocks yet still succeeds.
        Files.writeString(folder.resolve("later/BaseProject/Base.ap18"), "");
        assertEquals(List.of(), later.run().received("moveBlocks"));
        assertTrue(later.log.contains("The TIACli application finished successfully."), later.log);
    }

    @Test
    void s7PlusProjectsAreNeitherListedNorRenumbered() throws IOException {
        Generation generation = new Generation(folder, with(only("ProjectAction", "RenumberBlocks", "CompileHardware"),
                "PLC1:SiemensSpecificParameters:PLCS7Connection:IsS7Plus", "true")).run();
        assertEquals(List.of(), generation.received("listBlocks"));
        assertEquals(List.of(), generation.received("renumberBlocks"));
        assertEquals(1, generation.received("compileHardware").size());
    }
}
