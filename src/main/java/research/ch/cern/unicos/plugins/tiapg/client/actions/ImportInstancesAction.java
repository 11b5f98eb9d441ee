/*
 * Imports the generated tag table and the selected instance sources from TIA_INSTANCE_OUTPUT, then
 * generates blocks from them. The selectable files come from the project generator configuration,
 * ordered by the part-1 compilation INP file, and the same INP file gives SOURCES_TO_GENERATE.
 * doExecuteAction only fills the placeholders for the fixed command list of import tags, import
 * sources and generate blocks.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.IMPORT_SOURCES_PATH;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART1;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.OUTPUT_FILE_NAME_TAGS_XML;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.PROJECT_PATH;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.SOURCES_TO_GENERATE;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.TAG_TABLE_PATH;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.TiaExecutionCommand;
import research.ch.cern.unicos.plugins.tiapg.client.actions.components.InteractiveMode;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;
import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;

@Component
public class ImportInstancesAction extends InteractiveModeTiaAction
{

  /**
   * Create a TIA action
   *
   * @param interactiveMode used for selecting actions
   */
  @Autowired
  public ImportInstancesAction(TiaProjectGeneratorConfig tiaProjectGeneratorConfig,
                               InteractiveMode interactiveMode)
  {
    // The lambda builds the INP path from whichever client configuration it is given, so the
    // selection follows the current TIA_INSTANCE_OUTPUT.
    super(5,
          "ImportInstances",
          "CompilerActions:ImportInstances",
          Arrays.asList(TiaExecutionCommand.importTags(),
                        TiaExecutionCommand.importSources(),
                        TiaExecutionCommand.generateBlocks()),
          interactiveMode,
          (tiaClientConfig -> tiaProjectGeneratorConfig.getOrderedSelectedGeneratedInstanceAndLogicFiles(getINPFilePath(
                  tiaClientConfig))));

  }

  private static String getINPFilePath(TiaClientConfig tiaClientConfig)
  {
    return Paths.get(tiaClientConfig.getEnvironmentalVariable(TIA_INSTANCE_OUTPUT),
                     tiaClientConfig.getEnvironmentalVariable(OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART1)).toString();
  }

  @Override
  protected void doExecuteAction(TiaClientConfig tiaClientConfig, List<String> files)
  {
    // The tag table path is quoted but not checked for existence, unlike the source files below.
    String tagsFilePath = Paths.get(tiaClientConfig.getEnvironmentalVariable(TIA_INSTANCE_OUTPUT),
                                    tiaClientConfig.getEnvironmentalVariable(OUTPUT_FILE_NAME_TAGS_XML)).toString();
    // Each selected name is resolved under TIA_INSTANCE_OUTPUT and kept only if the file exists,
    // then quoted; e.g. with output folder out and [a.scl, gone.scl], where only a.scl exists, the
    // result is "out/a.scl" on a Unix-style system.
    String filesPath = files.stream()
                            .map(f -> Paths.get(tiaClientConfig.getEnvironmentalVariable(TIA_INSTANCE_OUTPUT), f)
                                           .toString())
                            .filter(p -> Paths.get(p).toFile().exists())
                            .map(p -> "\"" + p + "\"")
                            .collect(Collectors.joining(","));

    tiaClientConfig.setEnvironmentValue(TAG_TABLE_PATH.getPlaceholder(), "\"" + tagsFilePath + "\"");
    tiaClientConfig.setEnvironmentValue(IMPORT_SOURCES_PATH.getPlaceholder(), filesPath);
    tiaClientConfig.setEnvironmentValue(PROJECT_PATH.getPlaceholder(), ActionsUtils.getProjectPath(tiaClientConfig));

    // This receives the full selection, including names dropped above because their file does not
    // exist.
    tiaClientConfig.setEnvironmentValue(SOURCES_TO_GENERATE.getPlaceholder(),
                                        ActionsUtils.loadINPFile(getINPFilePath(tiaClientConfig),
                                                                 files,
                                                                 Function.identity(),
                                                                 ","));
  }

}
