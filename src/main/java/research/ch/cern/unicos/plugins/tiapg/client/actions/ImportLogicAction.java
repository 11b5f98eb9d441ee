/*
 * Registers an interactive-mode action with execution order 7 that runs the import-sources and
 * generate-blocks commands on generated logic files. The base class takes its file list from the
 * generator config, which orders it using an INP file in the logic output directory. In
 * interactive mode doExecuteAction runs once per file, otherwise once with the whole list, and
 * each time before the base action runs the commands. doExecuteAction sets the import-sources,
 * project-path and sources-to-generate environment values.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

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
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;
import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;

@Component
public class ImportLogicAction extends InteractiveModeTiaAction
{
  @Autowired
  public ImportLogicAction( TiaProjectGeneratorConfig tiaProjectGeneratorConfig,
                            InteractiveMode interactiveMode )
  {
    // The lambda is evaluated on each execution, so the INP path reflects the environment values
    // current at that time.
    super( 7,
           "ImportLogic",
           "CompilerActions:ImportLogic",
           Arrays.asList( TiaExecutionCommand.importSources(), TiaExecutionCommand.generateBlocks() ),
           interactiveMode,
           tiaClientConfig -> tiaProjectGeneratorConfig.getOrderedSelectedGeneratedInstanceAndLogicFiles( getINPFilePath( tiaClientConfig ) ) );
  }

  /**
   * Joins the TIA logic output directory with the compilation-logic output file name; the same
   * path is used to order the files and to load the sources to generate.
   */
  private static String getINPFilePath( TiaClientConfig tiaClientConfig )
  {
    return Paths.get( tiaClientConfig.getEnvironmentalVariable( EnvironmentalVariablesType.TIA_LOGIC_OUTPUT ),
                      tiaClientConfig.getEnvironmentalVariable( EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_LOGIC ) ).toString();
  }

  @Override
  protected void doExecuteAction( TiaClientConfig tiaClientConfig, List<String> files )
  {
    // Each name is resolved against the logic output directory and dropped if no file exists
    // there. For example, [a.scl, b.scl] with only a.scl present gives "<dir>/a.scl", and an empty
    // list gives "".
    String filesPath = files.stream()
                            .map( f -> Paths.get( tiaClientConfig.getEnvironmentalVariable( EnvironmentalVariablesType.TIA_LOGIC_OUTPUT ), f )
                                            .toString() )
                            .filter( p -> Paths.get( p ).toFile().exists() )
                            .collect( Collectors.joining( "," ) );

    // The comma-joined paths are wrapped in double quotes, so an empty result becomes "\"\"".
    tiaClientConfig.setEnvironmentValue( EnvironmentalVariablesType.IMPORT_SOURCES_PATH.getPlaceholder(),
                                         "\"" + filesPath + "\"" );

    tiaClientConfig.setEnvironmentValue( EnvironmentalVariablesType.PROJECT_PATH.getPlaceholder(),
                                         ActionsUtils.getProjectPath( tiaClientConfig ) );

    // In interactive mode `files` holds a single name, so this value is recomputed for each file.
    tiaClientConfig.setEnvironmentValue( EnvironmentalVariablesType.SOURCES_TO_GENERATE.getPlaceholder(),
                                         ActionsUtils.loadINPFile( getINPFilePath( tiaClientConfig ),
                                                                   files,
                                                                   Function.identity(),
                                                                   "," ) );
  }
}
