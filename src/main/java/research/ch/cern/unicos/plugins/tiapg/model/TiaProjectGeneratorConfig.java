/*
 * Gathers a generation plugin's configuration for building a TIA project from its XML settings,
 * its resources package and the file system. `loadPluginParameters` is the entry point. It first
 * stores the compilation files, then decides which TIA actions to run, then builds the
 * placeholder-to-value table of environment variables, and last derives the S7-plus flag from that
 * table. Later steps read what earlier ones stored, so that order must be kept. The remaining
 * public methods read the stored plugin again, to list, or list and order, the selected generated
 * files and to reach the project specs.
 */
package research.ch.cern.unicos.plugins.tiapg.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.model.PluginConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesConfiguration;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resourcespackage.Baseline;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.FileUtils;
import research.ch.cern.unicos.utilities.IInstancesFacade;

public class TiaProjectGeneratorConfig extends PluginConfig {

  private static final Logger LOGGER = Logger.getLogger(TiaProjectGeneratorConfig.class.getName());

  private static final UABLogger UAB_LOGGER = UABLogger.getLogger();

  /**
   * Supplied by the constructor; gives the user source files listed under the plugin's
   * `CompilationFiles:UserSources` entry.
   */
  private final CompilationFilesFinder compilationFilesFinder;

  /**
   * Gives the commands for each action type, which are passed to that action when deciding whether
   * it runs.
   */
  private final CommandsService commandsService;

  /**
   * Last element of the output folder path, which can differ from the `TiaParameters:ProjectName`
   * value returned by `getProjectName(plugin)`.
   */
  private String projectName;

  /**
   * Stays false unless the `TiaParameters` map has an `IgnoreErrors` key; a later load without the
   * key keeps the earlier value.
   */
  private boolean ignoreErrors;

  private boolean s7Plus;

  private List<String> compilationFiles;

  private CompilerActionsConfiguration compilerActionsConfiguration;

  private EnvironmentalVariablesConfiguration environmentalVariablesConfiguration;

  /**
   * Null until `loadPluginParameters` runs, so the selected-file getters and `getSpecs` need that
   * call first.
   */
  private AGenerationPlugin plugin;

  /**
   * Must be set through `setTiaBaseActions` before `loadPluginParameters`, because
   * `loadCliActions` streams this list and a null list throws `NullPointerException`.
   */
  private List<BaseTiaAction> tiaBaseActions;

  public
      TiaProjectGeneratorConfig(final CompilationFilesFinder compilationFilesFinder,
                                final CommandsService commandsService) {
    this.compilationFilesFinder = compilationFilesFinder;
    this.commandsService = commandsService;
  }

  @Override
  public void loadPluginParameters(final AGenerationPlugin plugin) throws GenerationException {
    // The superclass load runs first so the plugin's own parameter lookups below work on loaded
    // settings.
    super.loadPluginParameters(plugin);
    this.plugin = plugin;
    // Filled before the environment variables are built, because `USER_SOURCES_LIST` is joined
    // from this list.
    compilationFiles =
        compilationFilesFinder.getCompilationFiles(plugin.getXMLConfig(),
                                                   plugin.getId()
                                                       + ":CompilationFiles:UserSources");
    compilerActionsConfiguration = loadCliActions(plugin);
    environmentalVariablesConfiguration = loadEnvironmentalVariables(plugin);
    // Takes only the last name element: an output folder of `/work/out/Proj` gives `Proj`.
    projectName =
        Paths.get(plugin.getPluginParameter("OutputParameters:OutputFolder"))
            .getFileName().toString();
    if (plugin.getPluginParameterMap("TiaParameters")
        .containsKey("IgnoreErrors")) {
      ignoreErrors =
          Boolean.parseBoolean(plugin.getPluginParameter("TiaParameters:"
                                                             + "IgnoreErrors"));
    }
    // Must come after `loadEnvironmentalVariables`, since `getS7Plus` reads the `PLC_TYPE` value
    // stored there.
    s7Plus = getS7Plus(plugin);
  }

  /**
   * Maps each placeholder to a value from this plugin's parameters, from the two sibling
   * generators' technical parameters (instance and logic), from the resources package and from the
   * project path; path values are made absolute and lose one trailing separator.
   */
  private EnvironmentalVariablesConfiguration loadEnvironmentalVariables(
                                                                         final AGenerationPlugin plugin)
                                                                             throws GenerationException {
    final EnvironmentalVariablesConfiguration variablesConfiguration =
        new EnvironmentalVariablesConfiguration();
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.USER_BASE_PROJECT_PATH
            .getPlaceholder(),
                     getPathWithoutTrailingSlash(Paths.get(
                                                           plugin.getPluginConfigPath("TiaParameters:UserBaseProjectPath"))));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.PROJECT_DIRECTORY
            .getPlaceholder(),
                     getProjectDirectory(plugin));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.PROJECT_NAME
            .getPlaceholder(),
                     getProjectName(plugin));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.PROJECT_EXTENSION
            .getPlaceholder(),
                     getProjectExtension(plugin));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.USER_SOURCES_FOLDER
            .getPlaceholder(),
                     getPathWithoutTrailingSlash(Paths.get(
                                                           plugin.getPluginConfigPath("SourceFileParameters:UserSourcesFolderPath"))));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.OUTPUT_DIRECTORY
            .getPlaceholder(),
                     getPathWithoutTrailingSlash(Paths.get(plugin.getPluginConfigPath("OutputParameters:OutputFolder"))));
    // Only the first PLC declaration is read; an empty declaration list throws
    // `IndexOutOfBoundsException`.
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.PLC_NAME
            .getPlaceholder(),
                     plugin.getXMLConfig().getTiaPLCDeclarations().get(0)
                         .getPLCName().getValue());
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.PLC_TYPE
            .getPlaceholder(),
                     getPlcType(plugin));
    // A fixed value, not read from configuration.
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.DEBUG_LEVEL
            .getPlaceholder(),
                     "4");
    // The output folder here is the instance generator's setting, not this plugin's, resolved to
    // an absolute path.
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT
            .getPlaceholder(),
                     getTiaInstancePathParameter(plugin,
                                                 "OutputParameters:OutputFolder"));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_TAGS_XML
            .getPlaceholder(),
                     getTiaInstanceParameter(plugin,
                                             "OutputParameters:OutputFileNameTagsXml"));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_BASELINE
            .getPlaceholder(),
                     getTiaInstanceParameter(plugin,
                                             "OutputParameters:OutputFileNameCompilationBaseline"));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_SIMPLE_DB
            .getPlaceholder(),
                     getTiaInstanceParameter(plugin,
                                             "OutputParameters:OutputFileNameSimpleDBs"));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART2
            .getPlaceholder(),
                     getTiaInstanceParameter(plugin,
                                             "OutputParameters:OutputFileNameCompilationInstancesPart2"));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART1
            .getPlaceholder(),
                     getTiaInstanceParameter(plugin,
                                             "OutputParameters:OutputFileNameCompilationInstancesPart1"));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.TIA_LOGIC_OUTPUT
            .getPlaceholder(),
                     getTiaLogicPathParameter(plugin,
                                              "OutputParameters:OutputFolder"));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_LOGIC
            .getPlaceholder(),
                     getTiaLogicParameter(plugin,
                                          "OutputParameters:OutputFileName_Compilation_Logic"));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.TIA_LOGIC_PCO_SECTIONS
            .getPlaceholder(),
                     getTiaLogicParametersMapKeysJoining(plugin,
                                                         "PCOSections"));
    // Joined with semicolons, so `a.scl` and `b.scl` give `a.scl;b.scl`; an empty list gives an
    // empty string.
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.USER_SOURCES_LIST
            .getPlaceholder(),
                     compilationFiles.stream().collect(Collectors.joining(";")));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.BASELINE_VERSION
            .getPlaceholder(),
                     getBaselineVersion(plugin));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.SUBPACKAGE_PLC_BASELINES
            .getPlaceholder(),
                     getSubpackageBaselines(plugin));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.INTERACTIVE_MODE
            .getPlaceholder(),
                     plugin.getPluginParameter("TiaParameters:InteractiveMode"));
    variablesConfiguration
        .setVariable(EnvironmentalVariablesType.UAB_PROJECT_PATH
            .getPlaceholder(),
                     getProjectPath());

    return variablesConfiguration;
  }

  /**
   * Makes the path absolute before trimming, so relative configuration paths resolve against the
   * working directory.
   */
  private String getPathWithoutTrailingSlash(final Path path) {
    final String location = path.toAbsolutePath().toString();
    return getPathWithoutTrailingSlash(location);
  }

  /**
   * Removes at most one trailing slash or backslash: `C:\out\` becomes `C:\out`, while `C:\out\\`
   * keeps one backslash.
   */
  private String getPathWithoutTrailingSlash(final String location) {
    if (location.endsWith("\\") || location.endsWith("/")) {
      return location.substring(0, location.length() - 1);
    }
    return location;
  }

  String
      getProjectName(final AGenerationPlugin plugin) {
    return plugin.getPluginParameter("TiaParameters:ProjectName");
  }

  /**
   * Joins the absolute output folder with the `TiaParameters:ProjectName` value, e.g. `/work/out`
   * and `MyProj` give `/work/out/MyProj`.
   */
  private String getProjectDirectory(final AGenerationPlugin plugin) {
    final String tiaProjectName = getProjectName(plugin);
    final String projectDirPath =
        Paths.get(plugin.getPluginConfigPath("OutputParameters:OutputFolder")).toAbsolutePath().toString();
    return getPathWithoutTrailingSlash(Paths.get(projectDirPath, tiaProjectName));
  }

  /**
   * Returns an empty string when the project directory is missing, holds no matching file, or
   * cannot be listed.
   */
  private String
      getProjectExtension(final AGenerationPlugin plugin) {
    final String outputProjectName = getProjectName(plugin);
    final String projectDirectory = getProjectDirectory(plugin);
    String extension = "";
    if (Paths.get(projectDirectory).toFile().exists()) {
      try (final Stream<Path> paths = Files.list(Paths.get(projectDirectory))) {
        // Keeps only files whose whole name is the project name, a dot and that file's own
        // extension, so other names in the folder are left out.
        final File[] tiaProject =
            paths.map(Path::toFile)
                .filter(file -> file.getName().equals(outputProjectName
                                                          + "."
                                                          + FileUtils.getFileExtension(file)))
                .toArray(File[]::new);
        if (tiaProject.length != 1) {
          // Logged whenever the match count is not exactly one, including when none is found.
          UAB_LOGGER.warning("More than one file with the project name exists in the output folder. Delete or rename the unused files");
        }
        // No project file yet: the extension stays empty
        if (tiaProject.length > 0) {
          // With several matches the first in listing order is taken, and `Files.list` gives no
          // fixed order.
          extension = FileUtils.getFileExtension(tiaProject[0]);
          ActionsUtils.isTIAProjectFile(extension, UAB_LOGGER);
        }
      } catch (final IOException e) {
        UAB_LOGGER.warning("Cannot determine TIA project file version in "
                               + projectDirectory
                               + ". Details: "
                               + e);
      }
    }
    return extension;
  }

  /**
   * Drops the first three characters of the configured PLC type and folds 300 and 400 into one
   * value. A value whose remainder is `400` gives `300400`, while `1500RH` is kept as is. A value
   * shorter than three characters throws `StringIndexOutOfBoundsException`.
   */
  private String getPlcType(final AGenerationPlugin plugin) throws GenerationException {
    final String value =
        plugin.getXMLConfig().getTiaPLCDeclarations().get(0)
            .getPLCType().getValue().substring(3);
    if ("300".equals(value) || "400".equals(value)) {
      return "300400";
    } else {
      return value;
    }
  }

  /**
   * Resolves the instance generator's parameter through `AbsolutePathBuilder` and then trims one
   * trailing separator.
   */
  private String
      getTiaInstancePathParameter(final AGenerationPlugin plugin,
                                  final String path) throws GenerationException {
    return getPathWithoutTrailingSlash(AbsolutePathBuilder.getAbsolutePath(
                                                                           getParameter("TIAInstanceGenerator",
                                                                                        plugin,
                                                                                        path)));
  }

  private String
      getTiaLogicPathParameter(final AGenerationPlugin plugin,
                               final String path) throws GenerationException {
    return getPathWithoutTrailingSlash(AbsolutePathBuilder.getAbsolutePath(
                                                                           getTiaLogicParameter(plugin,
                                                                                                path)));
  }

  private String
      getTiaInstanceParameter(final AGenerationPlugin plugin, final String path)
                                                                                throws GenerationException {
    return getParameter("TIAInstanceGenerator", plugin, path);
  }

  private String getTiaLogicParameter(final AGenerationPlugin plugin,
                                      final String path) throws GenerationException {
    return getParameter("TIALogicGenerator", plugin, path);
  }

  /**
   * Joins the key names of the logic generator's technical parameter map with commas, in the key
   * set's iteration order; an empty map gives an empty string.
   */
  private String
      getTiaLogicParametersMapKeysJoining(final AGenerationPlugin plugin,
                                          final String path)
                                              throws GenerationException {
    final Set<String> keys =
        plugin.getXMLConfig().getTechnicalParametersMap("TIALogicGenerator:"
                                                            + path)
            .keySet();
    return StringUtils.join(keys, ",");
  }

  /**
   * Builds the lookup key as generator id, colon and path, e.g.
   * `TIALogicGenerator:OutputParameters:OutputFolder`.
   */
  private String getParameter(final String pluginId,
                              final AGenerationPlugin plugin,
                              final String path) throws GenerationException {
    return plugin.getXMLConfig().getTechnicalParameter(pluginId
                                                           + ":"
                                                           + path);
  }

  /**
   * Gives the action a map from each of its property paths to this plugin's parameter value, along
   * with its commands, an empty list when the service has none. The action's `configureAction`
   * result decides whether it runs. `Collectors.toMap` throws on a duplicate path or a null
   * parameter value.
   */
  private boolean
      isActionToExecute(final AGenerationPlugin plugin, final BaseTiaAction baseTiaAction) {
    final Map<String, String> actionParameters =
        baseTiaAction.getPropertyPaths()
            .stream()
            .collect(Collectors.toMap(path -> path, plugin::getPluginParameter));
    final List<String> commands =
        commandsService.getCommandsForType(baseTiaAction)
            .orElse(Collections.emptyList());
    return baseTiaAction.configureAction(actionParameters, commands);
  }

  /**
   * Records a run or skip flag for every action in `tiaBaseActions`; two equal actions make the
   * merge function throw `IllegalArgumentException` instead of keeping one.
   */
  private CompilerActionsConfiguration loadCliActions(final AGenerationPlugin plugin) {
    final Map<BaseTiaAction, Boolean> configuration =
        tiaBaseActions.stream()
            .collect(Collectors.toMap(Function.identity(),
                                      type -> isActionToExecute(plugin, type),
                                      (l, r) -> {
                                        throw new IllegalArgumentException("Duplicate keys "
                                                                               + l
                                                                               + "and "
                                                                               + r
                                                                               + ".");
                                      },
                                      HashMap::new));

    return new CompilerActionsConfiguration(configuration);
  }

  /**
   * Empty when the plugin has no resources configuration or no baseline named `ucpc-plc-s7-1500`.
   */
  private String getBaselineVersion(final AGenerationPlugin plugin) {
    return plugin.getResourcesConfig()
        .map(this::getPlcTiaVersion)
        .orElse("");
  }

  private String getPlcTiaVersion(final ResourcesPackageConfig config) {
    return config.getBaselines()
        .stream()
        .filter(baseline -> "ucpc-plc-s7-1500".equals(baseline.getName()))
        .findFirst().map(Baseline::getVersion)
        .orElse("");
  }

  private String getSubpackageBaselines(final AGenerationPlugin plugin) {
    return plugin.getResourcesConfig()
        .map(this::getSubpackageBaselines)
        .orElse("");
  }

  /**
   * Derives a classifier for each subpackage by stripping the `-resources-package` suffix from its
   * artifact id, and turns it into a baseline zip name. Subpackages with no matching baseline are
   * dropped and the rest are joined with commas. For example, artifact `x-resources-package` gives
   * classifier `x`, and a baseline `ucpc-plc-s7-1500-x` with version V yields
   * `ucpc-plc-s7-1500-x-V.zip`.
   */
  private String
      getSubpackageBaselines(final ResourcesPackageConfig config) {
    return config.getSubPackages()
        .stream()
        .map(s -> s.getArtifactId()
            .replaceAll("-resources-package$", ""))
        .map(classifier -> getSubpackageBaseline(config.getBaselines(), classifier))
        .filter(Predicate.not(StringUtils::isEmpty))
        .collect(Collectors.joining(","));
  }

  private String getSubpackageBaseline(final List<Baseline> baselines, final String classifier) {
    return baselines.stream()
        .filter(b -> b.getName().matches("ucpc-plc(.*)-1500-"
                                             + classifier))
        .map(b -> b.getName()
            + "-"
            + b.getVersion()
            + ".zip")
        .findFirst()
        .orElse("");
  }

  public EnvironmentalVariablesConfiguration getEnvironmentalVariables() {
    return environmentalVariablesConfiguration;
  }

  public String getProjectName() {
    return projectName;
  }

  public CompilationFilesFinder getCompilationFilesFinder() {
    return compilationFilesFinder;
  }

  public List<String> getCompilationFiles() {
    return compilationFiles;
  }

  public CompilerActionsConfiguration
      getCompilerActionsConfiguration() {
    return compilerActionsConfiguration;
  }

  public boolean isIgnoreErrors() {
    return ignoreErrors;
  }

  /**
   * True when the `IsS7Plus` PLC parameter parses as true or the stored PLC type is `1500RH`. Any
   * text other than `true`, ignoring case, parses as false.
   */
  private boolean getS7Plus(final AGenerationPlugin plugin)
      throws GenerationException {
    final boolean s7PlusParam =
        Boolean.parseBoolean(plugin.getXMLConfig()
            .getPLCParameter("SiemensSpecificParameters:PLCS7Connection:IsS7Plus"));
    // Reads the value stored earlier by `loadEnvironmentalVariables`, so this method depends on
    // that call having run first.
    final String plcType =
        environmentalVariablesConfiguration
            .getVariable(EnvironmentalVariablesType.PLC_TYPE.getPlaceholder())
            .get();
    return s7PlusParam || "1500RH".equals(plcType);
  }

  public boolean isS7Plus() {
    return s7Plus;
  }

  /**
   * Returns the list of generated user sources as selected in the schema.
   * @return The list of generated user sources files as selected in the schema
   */
  public List<String> getSelectedGeneratedUserSourceFiles() {
    try {
      // Reads the same key that the compilation files finder is given in `loadPluginParameters`.
      final String xPath = plugin.getId() + ":CompilationFiles:UserSources";
      return plugin.getXMLConfig()
          .getTechnicalParameterStringList(xPath);
    } catch (final GenerationException e) {
      // Failures are reported to both the user report and the Java logger, then turned into an
      // empty list so callers never get an exception here.
      UAB_LOGGER.warning("An issue occured retrieving selected generated user sources files: "
          + e.getMessage());
      LOGGER.log(Level.WARNING,
                 "An issue occured retrieving selected generated user sources files: ",
                 e);
      return Collections.emptyList();
    }
  }

  /**
   * Returns the list of generated instances and logic files as selected in the schema.
   * @return The list of generated instances and logic files
   */
  public List<String> getSelectedGeneratedInstanceAndLogicFiles() {
    try {
      final String xPath = plugin.getId() + ":CompilationFiles:GeneratedInstanceAndLogicFiles";
      return plugin.getXMLConfig()
          .getTechnicalParameterStringList(xPath);
    } catch (final GenerationException e) {
      UAB_LOGGER.warning("An issue occured retrieving selected instance and logic files: "
          + e.getMessage());
      LOGGER.log(Level.WARNING,
                 "An issue occured retrieving selected instance and logic files: ",
                 e);
      return Collections.emptyList();
    }
  }

  /**
   * Returns the list of generated instances and logic files ordered as in the .inp file.
   * @param inpFile The .inp file
   * @return The list of generated instances and logic files
   */
  public List<String> getOrderedSelectedGeneratedInstanceAndLogicFiles(final String inpFile) {
    // Each selected file is placed by the first line of the .inp file equal to its name.
    final List<String> inpLines = ActionsUtils.loadINPLines(inpFile);
    final List<String> selectedGeneratedInstanceAndLogicFiles =
        getSelectedGeneratedInstanceAndLogicFiles();

    // Files missing from the .inp lines get index -1 and so come first, keeping their relative
    // order because `List.sort` is stable; the sort changes the list returned by the getter in
    // place.
    selectedGeneratedInstanceAndLogicFiles.sort(Comparator.comparingInt(inpLines::indexOf));

    return selectedGeneratedInstanceAndLogicFiles;
  }
  
  /**
   * Has to be called before `loadPluginParameters`, which reads this list to build the actions
   * configuration.
   */
  public void setTiaBaseActions(final List<BaseTiaAction> tiaBaseActions) {
    this.tiaBaseActions = tiaBaseActions;
  }

  /**
   * Delegates to the plugin stored at load time, so calling this before `loadPluginParameters`
   * throws `NullPointerException`.
   */
  public IInstancesFacade getSpecs() throws GenerationException {
    return this.plugin.getUnicosProject();
  }
}
