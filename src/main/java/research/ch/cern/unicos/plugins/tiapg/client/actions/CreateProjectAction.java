/*
 * Creates the working TIA project by copying files instead of running the TIA CLI. configureAction
 * stores the override flag and enables the action only for the value "create". executeAction uses
 * that flag when it checks the base project, prepares the target directory, copies the files and
 * renames the project file. It then stores the extension under PROJECT_EXTENSION for later actions
 * and returns 0 without calling the executor.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;
import research.ch.cern.unicos.utilities.FileUtils;

/**
 * Tia action implementation that handles the logic regarding creation of the TIA Client project: <br/>
 * <ul>
 *   <li>Checks if the user is allowed to override an existing project</li>
 *   <li>Checks if the base project path exists</li>
 *   <li>Will copy the TIA_BASE_PROJECT to the configured TIA_PROJECT path</li>
 * </ul>
 * ActionParamPaths:
 * <ul>
 *  <li>CompilerActions:ProjectAction</li>
 *  <li>TiaParameters:OverrideExistingProject</li>
 * </ul>
 */
@Component
public class CreateProjectAction extends BaseTiaAction {

  private final String createProperty;
  private final String overrideProperty;

  /**
   * Written by configureAction and read by executeAction, so configureAction must run first; until
   * then it stays false.
   */
  private boolean override = false;

  public CreateProjectAction() {
    this("CompilerActions:ProjectAction", "TiaParameters:OverrideExistingProject");
  }

  private CreateProjectAction(final String createProperty, final String overrideProperty) {
    // Execution order 1. Both property paths are registered, and the command list is empty because
    // executeAction never calls the executor.
    super(1, "CreateProject", Arrays.asList(createProperty, overrideProperty), Collections.emptyList());

    this.createProperty = createProperty;
    this.overrideProperty = overrideProperty;
  }

  @Override
  public boolean configureAction(final Map<String, String> actionParameters, final List<String> commands) {
    // Boolean.parseBoolean turns a missing (null) entry, or any text other than "true" in any
    // case, into false.
    override = Boolean.parseBoolean(actionParameters.get(overrideProperty));

    // The commands argument is ignored. The action is enabled only when the create parameter
    // equals "create" ignoring case, and a null value gives false.
    return ("create").equalsIgnoreCase(actionParameters.get(createProperty));
  }

  @Override
  public int executeAction(final TiaClientConfig tiaClientConfig,
                           final CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor)
          throws PlcClientExecutionException {
    final Path basePath = Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.USER_BASE_PROJECT_PATH));

    final File baseProject = basePath.toFile();
    if (!baseProject.exists()) {
      throw new PlcClientExecutionException("Project path '" + basePath + "' does not exist");
    }

    // The whole parent directory of the base project is copied, not only the project file, e.g.
    // base "D:/base/Template.xyz" copies every entry of "D:/base".
    final Path baseDirectoryPath = basePath.getParent();
    final Path projectDirectoryPath = Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PROJECT_DIRECTORY));
    final String extension = FileUtils.getFileExtension(baseProject);

    try {
      // if exists was specified delete it before continuing otherwise we'll mix the content of UnicosProject folders
      if (override || !projectDirectoryPath.toFile().exists()) {
        // With override and an existing directory, its contents are emptied but the directory is
        // kept. A missing directory goes to the else branch whatever the flag is. An existing
        // directory without override reaches the exception below.
        if (projectDirectoryPath.toFile().exists()) {
          org.apache.commons.io.FileUtils.cleanDirectory(projectDirectoryPath.toFile());
        } else {
          ActionsUtils.isTIAProjectFile(extension, uabLogger);
        }

        createProject(tiaClientConfig, baseDirectoryPath, projectDirectoryPath, baseProject.getName(), extension);
      } else {
        throw new PlcClientExecutionException("Project path '" + projectDirectoryPath + "' already exists and override option was not specified!");
      }

      //extension used by the other commands
      tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.PROJECT_EXTENSION.getPlaceholder(), extension);
    } catch (IOException e) {
      // Only an IOException from cleaning or copying is wrapped here; PlcClientExecutionException
      // from the branch above or from createProject passes through unchanged.
      throw new PlcClientExecutionException("Failed to copy base project '" + baseDirectoryPath + "' to specified project path " +
                                                    "'" + projectDirectoryPath + "'" + ", " + e.getMessage());
    }

    return 0;
  }

  private void createProject(final TiaClientConfig tiaClientConfig, final Path baseDirectoryPath,
                             final Path projectDirectoryPath, final String baseProjectName,
                             final String extension) throws IOException, PlcClientExecutionException {
    try(final Stream<Path> files = Files.list(baseDirectoryPath)) {
      final File [] filesToCopy = files.map(Path::toFile).toArray(File[]::new);
      FileUtils.copyFilesToDirectory(filesToCopy, projectDirectoryPath.toFile());
    }

    String projectName = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PROJECT_NAME);
    // The copied base project keeps its original name and is renamed to the configured project
    // name with the base extension, e.g. "Template.xyz" becomes "Plant.xyz" for PROJECT_NAME
    // "Plant".
    File outputBaseProject = Paths.get(projectDirectoryPath.toString(), baseProjectName).toFile();
    File outputProject = Paths.get(projectDirectoryPath.toString(), projectName + "." + extension).toFile();

    // File.renameTo reports failure only by returning false, so that result is turned into an
    // exception here.
    if (!outputBaseProject.renameTo(outputProject)) {
      throw new PlcClientExecutionException("Failed to create project path '" + outputProject.toString() + "'");
    }
  }
}
