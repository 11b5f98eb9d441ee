/*
 * Imports the PLC baseline sources into the TIA project. The main S7-1500 baseline archive for
 * BASELINE_VERSION and any subpackage archives are unzipped from the project's Baseline folder
 * into temporary directories. Each selected file is then resolved by lower-cased name to its
 * extracted path. The selectable files and the names to generate both come from the baseline INP
 * file under TIA_INSTANCE_OUTPUT. The fixed commands import the sources and then generate blocks,
 * and an unzip failure or a selected file absent from every archive ends the action with a
 * PlcClientExecutionException.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.BASELINE_VERSION;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.IMPORT_SOURCES_PATH;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_BASELINE;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.PROJECT_PATH;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.SOURCES_TO_GENERATE;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.SUBPACKAGE_PLC_BASELINES;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.UAB_PROJECT_PATH;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.TiaExecutionCommand;
import research.ch.cern.unicos.plugins.tiapg.client.actions.components.InteractiveMode;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;
import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;

@Component
public class ImportBaselineAction extends InteractiveModeTiaAction
{
  /**
   * Create a TIA action
   */
  @Autowired
  public ImportBaselineAction(InteractiveMode interactiveMode, TiaProjectGeneratorConfig tiaProjectGeneratorConfig)
  {
    // The selectable files come from the baseline INP file, which doExecuteAction reads too.
    super(4,
          "ImportBaseline",
          "CompilerActions:ImportBaseline",
          Arrays.asList(TiaExecutionCommand.importSources(), TiaExecutionCommand.generateBlocks()),
          interactiveMode,
          (tiaClientConfig -> ActionsUtils.loadINPLines(getINPFilePath(tiaClientConfig))));
  }

  /**
   * TIA_INSTANCE_OUTPUT joined with OUTPUT_FILE_NAME_COMPILATION_BASELINE.
   */
  private static String getINPFilePath(TiaClientConfig tiaClientConfig)
  {
    return Paths.get(tiaClientConfig.getEnvironmentalVariable(TIA_INSTANCE_OUTPUT),
                     tiaClientConfig.getEnvironmentalVariable(OUTPUT_FILE_NAME_COMPILATION_BASELINE)).toString();
  }

  @Override
  protected void doExecuteAction(TiaClientConfig tiaClientConfig, List<String> files) throws PlcClientExecutionException
  {
    try
    {
      // Unzipping happens on every run, so each run works on fresh temporary directories.
      Map<String, Path> extractedFiles = unzipBaselines(tiaClientConfig);
      String inpFile = getINPFilePath(tiaClientConfig);

      // Names are lower-cased to match the map keys, so Foo.SCL finds foo.scl; computeIfAbsent
      // serves only as a lookup here, because its mapping function throws for a missing key and so
      // never inserts anything.
      String filesPath = files.stream()
                              .map(f -> f.toLowerCase(Locale.ENGLISH))
                              .map(f -> extractedFiles.computeIfAbsent(f, k -> {
                                throw new IllegalArgumentException(String.format("Could not find required source file '%s' in baseline(s)", k));
                              }))
                              .map(p -> p.toAbsolutePath().toString())
                              .collect(Collectors.joining(","));

      tiaClientConfig.setEnvironmentValue(IMPORT_SOURCES_PATH.getPlaceholder(), filesPath);
      tiaClientConfig.setEnvironmentValue(PROJECT_PATH.getPlaceholder(), ActionsUtils.getProjectPath(tiaClientConfig));
      // The names to generate are derived from the baseline INP file together with the same
      // selection used for the import paths.
      tiaClientConfig.setEnvironmentValue(SOURCES_TO_GENERATE.getPlaceholder(),
                                          ActionsUtils.loadINPFile(inpFile, files, Function.identity(), ","));
    }
    catch (IOException | ZipException | IllegalArgumentException e)
    {
      // The IllegalArgumentException for a missing source lands here too, so its message follows
      // the unzipping prefix.
      throw new PlcClientExecutionException("Problem with unzipping baseline, " + e.getMessage());
    }
  }

  /**
   * 1. Look for the main UCPC baseline
   * 2. Look for subpackage baselines, if any
   * 3. Add all the sources from each baseline to the map of sources
   *
   * @throws IOException
   * @throws ZipException
   */
  private Map<String, Path> unzipBaselines(TiaClientConfig tiaClientConfig) throws IOException, ZipException
  {
    Map<String, Path> extractedFiles = new HashMap<>();

    String baselineVersion = tiaClientConfig.getEnvironmentalVariable(BASELINE_VERSION);
    Path projectDirectoryPath = Paths.get(tiaClientConfig.getEnvironmentalVariable(UAB_PROJECT_PATH));
    // Archives are looked up in the Baseline folder of the absolute UAB_PROJECT_PATH; a
    // BASELINE_VERSION of v names the main archive ucpc-plc-s7-1500-v.zip.
    Path baselinePath = Paths.get(projectDirectoryPath.toAbsolutePath().toString(), "Baseline");
    List<String> baselineFileNames = new ArrayList<>();
    // Add main UCPC baseline to the list of baselines to be unzipped
    baselineFileNames.add(String.format("ucpc-plc-s7-1500-%s.zip", baselineVersion));
    // Add subpackage baseline, if exist to the list of baselines to be unzipped
    String[] subpackageBaselines = tiaClientConfig.getEnvironmentalVariable(SUBPACKAGE_PLC_BASELINES).split(",");
    // String.split always returns at least one element, so this test always passes; an empty
    // variable yields [""], which the empty-name check below skips, as it does the middle entry of
    // a,,b.
    if (subpackageBaselines.length > 0)
    {
      baselineFileNames.addAll(Arrays.asList(subpackageBaselines));
    }
    // Unzip main UCPC baseline and subpackage baselines, if exist
    for (String baselineFileName : baselineFileNames)
    {
      if (!baselineFileName.isEmpty())
      {
        // The main baseline comes first, then the subpackages in listed order; putAll lets a later
        // archive override an earlier entry with the same lower-cased file name.
        extractedFiles.putAll(unzipBaseline(Paths.get(baselinePath.toString(), baselineFileName)));
      }
    }
    return extractedFiles;
  }

  /**
   * 1. Extract baseline files
   * 2. Return filenames and paths
   *
   * @throws IOException
   * @throws ZipException
   */
  private Map<String, Path> unzipBaseline(Path path) throws IOException, ZipException
  {
    // A missing archive raises an IOException naming the file and its folder, which
    // doExecuteAction reports as a PlcClientExecutionException.
    if (!Files.exists(path))
    {
      throw new IOException(
              "ZIP baseline '" + path.getFileName().toString() + "' not found in '" + path.getParent().toAbsolutePath().toString() + "'");
    }
    ZipFile zipFile = new ZipFile(path.toFile());

    // Each baseline is extracted into its own new temp directory, so separate archives never
    // overwrite each other on disk. TIACli imports the files when the batch runs, so they are
    // deleted when the JVM exits.
    Path destination = Files.createTempDirectory(Paths.get(System.getProperty("java.io.tmpdir")), "unzippedBaseline");
    String destPath = destination.toAbsolutePath().toString();
    zipFile.extractAll(destPath);
    FileUtils.forceDeleteOnExit(destination.toFile());

    Map<String, Path> extractedFiles = new HashMap<>();
    // Files.walk descends into subfolders, but the keys are bare lower-cased file names, so folder
    // structure is dropped and, of two files with the same name in one archive, only one is kept.
    try (Stream<Path> stream = Files.walk(destination))
    {
      stream.filter(file -> Files.isRegularFile(file))
            .forEach(f -> extractedFiles.put(f.getFileName().toString().toLowerCase(Locale.ENGLISH), f));
    }
    return extractedFiles;
  }
}
