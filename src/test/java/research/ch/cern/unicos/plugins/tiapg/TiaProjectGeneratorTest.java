/*
 * Runs the example application once, with none of its values changed, and lets every test check
 * its slice of that one run: the files written and the commands the client received. Because all
 * tests read the same static result, the indexes used with received(...).get(n) rest on the order
 * in which the actions send their commands: baseline, instances, user sources, logic, then
 * instance calls and OBs.
 */
package research.ch.cern.unicos.plugins.tiapg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One generation of the example application through every compiler action: what each action sent
 * TIACli.
 */
class TiaProjectGeneratorTest {

    @TempDir
    static Path folder;

    static Generation generation;
    static String project;
    static String plcAndProject;
    static String scripterFolder;

    @BeforeAll
    static void generate() throws IOException {
        // Map.of() changes nothing, so the example's own action selection decides what runs.
        generation = new Generation(folder, Map.of()).run();
        project = folder.resolve("Output/TIA/DemoProject/DemoProject.ap18").toString();
        // The leading space is included, so an expected command is its name plus this suffix, e.g.
        // "compileHardware" + plcAndProject.
        plcAndProject = " --plc DemoCPU --project \"" + project + "\" --verbose";
        // Derived from the registry path set by Generation: <tmp>/registry becomes
        // <tmp>/repository/Tools/TIACli.
        scripterFolder = Paths.get(System.getProperty("registryLocation")).resolveSibling("repository").resolve("Tools/TIACli").toString();
    }

    @Test
    void runsToSuccess() {
        assertNull(generation.failure);
        assertTrue(generation.log.contains("The TIACli application finished successfully."), generation.log);
        // No notification line means none of the steps reported missing files.
        assertFalse(generation.log.contains("[NOTIFICATION]"), generation.log);
    }

    @Test
    void createProjectCopiesTheBaseProjectUnderTheProjectName() {
        assertTrue(Files.isRegularFile(Paths.get(project)));
        // The base project is copied under the project name, not kept as Base.ap18.
        assertFalse(Files.exists(Paths.get(project).resolveSibling("Base.ap18")));
    }

    @Test
    void openProjectRunsTheScripterOnItsScriptAndLog() throws IOException {
        // The first two commands are the scripter call with openProject=true and a type of its log
        // file; the expected strings join the folder and file names with '/'.
        assertEquals(List.of("/C OpennessScripter.exe /silent /file:" + scripterFolder + "/script.opns /log:" + scripterFolder
                + "/ScripterLog.txt openProject=true", "/C type \"" + scripterFolder + "/ScripterLog.txt\""),
                generation.received().subList(0, 2));
    }

    @Test
    void importBaselineImportsAndGeneratesTheUnzippedBaselineSources() {
        List<String> imports = generation.received("importSources");
        String baseline = imports.get(0);
        // Baseline sources come unquoted and comma separated from a folder named unzippedBaseline
        // plus digits, while generateBlocks takes the bare quoted names.
        assertTrue(baseline.matches("importSources --sourceFiles .*/unzippedBaseline\\d+/Baseline/CPC_BASE_Unicos\\.scl,"
                + ".*/unzippedBaseline\\d+/Baseline/CPC_DB_Params\\.db --plc .* --overwrite --verbose"), baseline);
        assertEquals("generateBlocks --sources \"CPC_BASE_Unicos.scl\",\"CPC_DB_Params.db\"" + plcAndProject,
                generation.received("generateBlocks").get(0));
    }

    @Test
    void importInstancesImportsTagsAndSourcesAndGeneratesInInpOrder() {
        Path instances = folder.resolve("InstanceOutput");
        // There is one tag table import, and the instance sources follow the order of their
        // numeric prefixes, 1_ before 2_.
        assertEquals(List.of("importTagTable --tagTable \"" + instances.resolve("Tags.xml") + "\" --plc DemoCPU --project \"" + project
                + "\" --overwrite --verbose"), generation.received("importTagTable"));
        assertTrue(generation.received("importSources").get(1).contains("\"" + instances.resolve("1_Instances_AnalogInput.scl") + "\",\""
                + instances.resolve("2_Instances_PCO.scl") + "\""));
        assertEquals("generateBlocks --sources \"1_Instances_AnalogInput.scl\",\"2_Instances_PCO.scl\"" + plcAndProject,
                generation.received("generateBlocks").get(1));
    }

    @Test
    void generateUserSourcesImportsBlocksAndSourcesOfTheSelection() {
        Path userSources = folder.resolve("UserSources");
        // The .xml file of the selection goes through importBlocks and the .scl file through
        // importSources; index 2 is the third source import.
        assertEquals(List.of("importBlocks --blockFiles \"" + userSources.resolve("UserBlock.xml") + "\" --plc DemoCPU --project \""
                + project + "\" --overwrite --verbose"), generation.received("importBlocks"));
        assertEquals("importSources --sourceFiles \"" + userSources.resolve("UserFunctions.scl") + "\" --plc DemoCPU --project \""
                + project + "\" --overwrite --verbose", generation.received("importSources").get(2));
        assertEquals("generateBlocks --sources \"UserFunctions.scl\"" + plcAndProject, generation.received("generateBlocks").get(2));
    }

    @Test
    void importLogicImportsAndGeneratesTheLogicSources() {
        // Index 3: the logic sources follow the user sources.
        assertEquals("importSources --sourceFiles \"" + folder.resolve("LogicOutput/PCO1_SECA_Logic.scl") + "\" --plc DemoCPU --project \""
                + project + "\" --overwrite --verbose", generation.received("importSources").get(3));
        assertEquals("generateBlocks --sources \"PCO1_SECA_Logic.scl\"" + plcAndProject, generation.received("generateBlocks").get(3));
    }

    @Test
    void generateObsRunsTheScriptThatDeletesTheCyclicInterruptsAndGeneratesTheObSources() throws IOException {
        // Scripter calls are recognized by their prefix and told apart by their last word, the
        // flag after the final space.
        List<String> scripter = generation.received().stream().filter(c -> c.startsWith("/C OpennessScripter.exe")).collect(Collectors.toList());
        assertEquals(Arrays.asList("openProject=true", "deleteProgramBlocks=true", "generateBlocks=true"),
                scripter.stream().map(c -> c.substring(c.lastIndexOf(' ') + 1)).collect(Collectors.toList()));
        // Read after the run, so it holds the script file as it was left at the end.
        String script = Files.readString(Paths.get(scripterFolder, "script.opns"));
        assertTrue(script.contains("open Project \"" + project + "\""), script);
        assertTrue(script.contains("select Plc \"DemoCPU\""), script);
        assertTrue(script.contains("delete ProgramBlocks \"Cyclic Interrupt_1\" \"Cyclic Interrupt_2\""), script);
        // (?s) lets the pattern span lines: instance calls are generated before the OB source, and
        // the script ends with close Project.
        assertTrue(script.matches("(?s).*select ExternalSources \"3_Compilation_Instances_Call.scl\"\\s+blockgen ExternalSources"
                + "\\s+select ExternalSources \"4_Compilation_OB.scl\".*close Project\\s*"), script);
    }

    @Test
    void importInstancesCallDeletesTheListedCyclicInterruptsBeforeGenerating() {
        // The cyclic interrupts are deleted once, and the fifth generateBlocks carries the
        // instance call and OB sources.
        assertEquals(List.of("deleteBlocks --blocks \"Cyclic Interrupt_1\",\"Cyclic Interrupt_2\"" + plcAndProject),
                generation.received("deleteBlocks"));
        assertEquals("generateBlocks --sources \"3_Compilation_Instances_Call.scl\",\"4_Compilation_OB.scl\"" + plcAndProject,
                generation.received("generateBlocks").get(4));
    }

    @Test
    void listBlocksRunsBeforeEachActionThatReadsTheBlocks() {
        assertEquals(3, generation.received("listBlocks").size());
        // All three calls are identical, with no argument besides the PLC and project.
        assertTrue(generation.received("listBlocks").stream().allMatch(("listBlocks" + plcAndProject)::equals));
    }

    @Test
    void renumberBlocksGivesFixedNumbersAndMovesAConflictPastTheFirstDb() throws IOException {
        List<String> renumber = generation.received("renumberBlocks");
        assertEquals(1, renumber.size());
        String file = renumber.get(0).split(" ")[2];
        // The file must still exist after the run for this read to work.
        assertEquals(List.of("BlockName,BlockNumber", "DB_Params,100", "DB_Shared_A,1001"), Files.readAllLines(Paths.get(file)));
    }

    @Test
    void moveBlocksMovesBlocksIntoTheirDeviceTypeFolders() {
        List<String> moves = generation.received("moveBlocks");
        assertEquals(2, moves.size());
        // contains() leaves the order of the two moves unchecked; each group path is the device
        // type of its blocks.
        assertTrue(moves.contains("moveBlocks --blocks DB_bin_status_AI,CPC_FB_AI --blockGroupPath AI" + plcAndProject), moves.toString());
        assertTrue(moves.contains("moveBlocks --blocks FC_PCO_LOGIC,PCO1_SECA --blockGroupPath PCO" + plcAndProject), moves.toString());
    }

    @Test
    void compileActionsCompileHardwareAndSoftware() {
        assertEquals(List.of("compileHardware" + plcAndProject), generation.received("compileHardware"));
        // Once on its own, once before the block export
        assertEquals(List.of("compileSoftware" + plcAndProject, "compileSoftware" + plcAndProject), generation.received("compileSoftware"));
    }

    @Test
    void exportActionsExportTagsAndBlocksIntoTheOutputFolder() {
        Path output = folder.resolve("Output/TIA");
        // The tag output folder is unquoted here but the block output folder is quoted, and the
        // Tags folder must exist afterwards.
        assertEquals(List.of("exportTagTables --outputDir " + output.resolve("Tags") + plcAndProject), generation.received("exportTagTables"));
        assertTrue(Files.isDirectory(output.resolve("Tags")));
        assertEquals(List.of("exportBlocks --outputDir \"" + output.resolve("ProgramBlocks") + "\"" + plcAndProject),
                generation.received("exportBlocks"));
    }

    @Test
    void generateSclGeneratesSourcesIntoTheOutputFolder() {
        assertEquals(List.of("generateSources --outputDir " + folder.resolve("Output/TIA/Sources") + plcAndProject),
                generation.received("generateSources"));
    }

    @Test
    void archiveProjectArchivesIntoTheOutputFolderUnderTheProjectName() {
        // The archive is named after the project and is sent with --overwrite.
        assertEquals(List.of("archive --outputDir \"" + folder.resolve("Output/TIA") + "\" --filename DemoProject --project \"" + project
                + "\" --overwrite --verbose"), generation.received("archive"));
    }

    @Test
    void batchesEndAtEachListBlocksAction() {
        // The text before the first marker is piece 0, so five pieces mean four batches.
        String[] batches = generation.log.split("Executing batch commands from: ");
        assertEquals(5, batches.length);
        // Batches 1 to 3 each end with listBlocks, matching its three calls; the last batch holds
        // archive.
        for (int i = 1; i < 4; i++) {
            List<String> commands = batches[i].lines().filter(l -> l.contains("]  Running command: ")).collect(Collectors.toList());
            assertTrue(commands.get(commands.size() - 1).contains("Running command: listBlocks "), batches[i]);
        }
        assertTrue(batches[4].contains("Running command: archive "));
    }
}
