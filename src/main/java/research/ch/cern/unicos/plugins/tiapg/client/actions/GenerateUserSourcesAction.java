/*
 * Imports user-written PLC sources and block XML files from USER_SOURCES_FOLDER into the TIA
 * project, then generates blocks from them. executeAction skips the action with a warning when
 * that folder is missing. Otherwise doExecuteAction first brings FileOrder.inp up to date through
 * createInpFile, then reads the selected files back through that file. The names are split by
 * extension into sources and blocks, the TIA commands are chosen by which groups are non-empty,
 * and the results are stored in the client configuration as placeholder values.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.IMPORT_BLOCKS_PATH;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.IMPORT_SOURCES_PATH;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.PROJECT_PATH;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.SOURCES_TO_GENERATE;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.USER_SOURCES_FOLDER;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.USER_SOURCES_LIST;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.TiaExecutionCommand;
import research.ch.cern.unicos.plugins.tiapg.client.actions.components.InteractiveMode;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;
import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;

@Component
public class GenerateUserSourcesAction extends InteractiveModeTiaAction
{
  /**
   * Create a TIA action
   *
   * @param tiaProjectGeneratorConfig the project generator configuration
   * @param interactiveMode           used for selecting actions
   */
  @Autowired
  public GenerateUserSourcesAction(TiaProjectGeneratorConfig tiaProjectGeneratorConfig, InteractiveMode interactiveMode)
  {
    // No default commands are passed here because doExecuteAction picks them on each run; the
    // method reference supplies the file list from the project generator configuration.
    super(6,
          "GenerateUserSources",
          "CompilerActions:ImportUserResources",
          Collections.emptyList(),
          interactiveMode,
          tiaProjectGeneratorConfig::getSelectedGeneratedUserSourceFiles);
  }

  @Override
  public int executeAction(TiaClientConfig tiaClientConfig,
                           CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor)
          throws PlcClientExecutionException
  {
    String userResourcesPath = tiaClientConfig.getEnvironmentalVariable(USER_SOURCES_FOLDER);
    File file = new File(userResourcesPath);
    // Returning 0 here skips super.executeAction, so doExecuteAction is not reached through this
    // path when the folder is absent.
    if (!file.exists())
    {
      uabLogger.log(Level.WARNING, "The user sources directory does not exist. The sources will not be imported");
      return 0;
    }
    return super.executeAction(tiaClientConfig, tiaCliExecutor);
  }

  @Override
  protected void doExecuteAction(TiaClientConfig tiaClientConfig, List<String> files)
          throws PlcClientExecutionException
  {
    String userResourcesPath = tiaClientConfig.getEnvironmentalVariable(USER_SOURCES_FOLDER);

    // Must run before the INP file is loaded: it appends newly selected names to FileOrder.inp, or
    // throws when the file would stay empty.
    createInpFile(tiaClientConfig);
    String inpFile = Paths.get(userResourcesPath, "FileOrder.inp").toString();
    // split into blocks and sources
    List<String> sourcesToImport = new ArrayList<>();
    List<String> blocksToImport = new ArrayList<>();

    // Quotes are stripped because createInpFile writes each name in double quotes, so the names
    // split below are bare.
    String filesFromInp = ActionsUtils.loadINPFile(inpFile, files, Function.identity(), ",").replaceAll("\"", "");
    for (String filename : filesFromInp.split(","))
    {
      String lowercase = filename.toLowerCase(Locale.ENGLISH);
      // Matching uses the lower-cased name, so A.SCL counts as a source and Tags.XML as a block;
      // any other extension, such as .txt, goes into neither list.
      if (lowercase.matches(".*\\.(scl|awl|db|udt)$"))
      {
        sourcesToImport.add(filename);
      }
      else if (lowercase.matches(".*\\.(xml)$"))
      {
        blocksToImport.add(filename);
      }
    }

    // Import program blocks is added only when XML files exist, and import sources only when
    // source files exist; generate blocks is always last, so with no matches only generation runs.
    configureAction(new HashMap<>(), getActionsToExecute(blocksToImport.isEmpty(), sourcesToImport.isEmpty()));
    tiaClientConfig.setEnvironmentValue(IMPORT_SOURCES_PATH.getPlaceholder(),
                                        toAbsolutePath(userResourcesPath, sourcesToImport));
    tiaClientConfig.setEnvironmentValue(IMPORT_BLOCKS_PATH.getPlaceholder(),
                                        toAbsolutePath(userResourcesPath, blocksToImport));
    // Unlike the import paths, the names to generate carry no directory, e.g. [a.scl, b.db] gives
    // "a.scl","b.db"; an empty list gives an empty string.
    tiaClientConfig.setEnvironmentValue(SOURCES_TO_GENERATE.getPlaceholder(), toQuotedNames(sourcesToImport));
    tiaClientConfig.setEnvironmentValue(PROJECT_PATH.getPlaceholder(), ActionsUtils.getProjectPath(tiaClientConfig));
  }

  private List<String> getActionsToExecute(boolean blocksToImportEmpty, boolean sourcesToImportEmpty)
  {
    List<String> actions = new ArrayList<>();
    if (!blocksToImportEmpty)
    {
      actions.add(TiaExecutionCommand.importProgramBlocks());
    }
    if (!sourcesToImportEmpty)
    {
      actions.add(TiaExecutionCommand.importSources());
    }
    actions.add(TiaExecutionCommand.generateBlocks());

    return actions;
  }

  private String toAbsolutePath(String dir, List<String> filenames)
  {
    // Paths.get joins with the platform separator, e.g. on a Unix-style system dir /u and [a.scl]
    // give "/u/a.scl".
    return filenames.stream().map(n -> "\"" + Paths.get(dir, n).toString() + "\"").collect(Collectors.joining(","));
  }

  private String toQuotedNames(List<String> filenames)
  {
    return filenames.stream().map(n -> "\"" + n + "\"").collect(Collectors.joining(","));
  }

  private void createInpFile(TiaClientConfig tiaClientConfig) throws PlcClientExecutionException
  {
    String userSourcesDir = tiaClientConfig.getEnvironmentalVariable(USER_SOURCES_FOLDER);

    Path userSourcesPath = Paths.get(userSourcesDir);
    if (!userSourcesPath.toFile().exists())
    {
      try
      {
        Files.createDirectories(userSourcesPath);
      }
      catch (IOException e)
      {
        throw new PlcClientExecutionException("Error when creating directory structure for User Sources. "
                                              + e.toString());
      }
    }

    Path path = Paths.get(userSourcesDir, "FileOrder.inp");
    List<String> fileNames = null;
    try
    {
      // A missing FileOrder.inp is created empty and filled below from the selection; an
      // IOException here surfaces as an unchecked exception, not as PlcClientExecutionException.
      if (!path.toFile().exists())
      {
        uabLogger.warning("FileOrder.inp Compilation Control File for user sources not found. "
                          + "The Automatically generated one will be used.");
        Files.createFile(path);
      }
      fileNames = Files.readAllLines(path);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }

    final List<String> finalFileNames = fileNames;
    // Keeps only selected names with a source or XML extension, quotes them and drops any whose
    // quoted form already equals a whole line of the file, so existing entries keep their order
    // and only new ones are appended. The prefix separator starts the appended block on a fresh
    // line even when the file has no trailing newline.
    String payload = Arrays.stream(tiaClientConfig.getEnvironmentalVariable(USER_SOURCES_LIST).split(";"))
                           .filter(filename -> filename.toLowerCase().matches(".*\\.(scl|awl|db|udt|xml)$"))
                           .map(name -> "\"" + name + "\"")
                           .filter(quoted -> !finalFileNames.contains(quoted))
                           .collect(Collectors.joining(System.lineSeparator(),
                                                       System.lineSeparator(),
                                                       System.lineSeparator()));

    // For an empty stream the joining collector still yields prefix plus suffix, so trim is needed
    // to see that nothing was added; nothing added to an already empty file stops the action.
    if (!payload.trim().isEmpty())
    {
      try
      {
        Files.write(path, payload.getBytes(), StandardOpenOption.APPEND);
      }
      catch (IOException e)
      {
        throw new PlcClientExecutionException("Error writing FileOrder.inp file. " + e.toString());
      }
    }
    else if (fileNames.isEmpty())
    {
      throw new PlcClientExecutionException("FileOrder.INP is empty. Select some sources from the "
                                            + "'Additional user source files' window or unselect the "
                                            + "'Import User Resources' step.");
    }

    // Only a warning: the action continues without any .scl name in USER_SOURCES_LIST.
    if (Arrays.stream(tiaClientConfig.getEnvironmentalVariable(USER_SOURCES_LIST).split(";"))
              .noneMatch(filename -> filename.toLowerCase().matches(".*\\.(scl)")))
    {
      uabLogger.warning("No .scl sources have been selected. The TiaCli might fail.");
    }
  }
}
