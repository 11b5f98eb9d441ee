/*
 * Prepares and runs the TIA archive command. executeAction builds the output directory, file name
 * and project path placeholders from the client configuration. It then deletes any archive already
 * at the target file and calls super.executeAction, which only invokes the supplied executor. The
 * extension it reads is the value CreateProjectAction stores under PROJECT_EXTENSION.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.io.File;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.TiaExecutionCommand;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * Tia action implementation that invokes TIA_CLI command for archiving the TIA_PROJECT into the
 * specified output path
 * <p>
 * ActionParamPaths:
 * <ul>
 *  <li>CompilerActions:ArchiveProject</li>
 * </ul>
 * Executing the '{@link TiaExecutionCommand#archiveProject}' command
 */
@Component
public class ArchiveProjectAction extends BaseTiaAction {

  public ArchiveProjectAction() {
    // 17 is the executionOrder argument of PlcClientAction, and this one-command list is what
    // configureAction restores when it is given no commands.
    super(17, "ArchiveProject",
            "CompilerActions:ArchiveProject",
            Collections.singletonList(TiaExecutionCommand.archiveProject()));
  }

  @Override
  public int executeAction(final TiaClientConfig tiaClientConfig,
                           final CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor)
          throws PlcClientExecutionException {

    // The directory is parsed with Paths.get and turned back into a string, so the same form feeds
    // both the quoted placeholder and the target file below.
    final String outputPath = Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_DIRECTORY))
            .toString();

    String filename = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PROJECT_NAME);

    tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.ARCHIVE_OUTPUT_PATH.getPlaceholder(),
                                        "\"" + outputPath + "\"");
    tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.ARCHIVE_FILENAME.getPlaceholder(), filename);

    tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.PROJECT_PATH.getPlaceholder(),
                                        ActionsUtils.getProjectPath(tiaClientConfig));

    String extension = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PROJECT_EXTENSION);

    // The archive name is the project name plus ".z" and the extension, e.g. project "Plant" with
    // extension "xyz" gives "Plant.zxyz" inside the output directory.
    File targetFile = Paths.get(outputPath, filename + ".z" + extension).toFile();

    // A previous archive is removed before the command runs; deleteQuietly raises no error when
    // the file is absent or cannot be deleted.
    FileUtils.deleteQuietly(targetFile);

    return super.executeAction(tiaClientConfig, tiaCliExecutor);
  }
}
