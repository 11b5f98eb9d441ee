/*
 * Builds TIA CLI command lines, each a subcommand name followed by options whose values are
 * EnvironmentalVariablesType placeholder tokens, joined into one space-separated string. Every
 * command names the project through PROJECT_PATH and ends with --verbose, and all but archive also
 * name the PLC. The arrays stay private and each getter returns a newly joined string, so callers
 * cannot change them. An action puts a command into its configuration and sets the placeholder
 * values in TiaClientConfig, as RenumberBlocksAction does for PROJECT_PATH and BLOCK_NUMBER_FILE.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions.commands;

import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.*;

import org.apache.commons.lang3.StringUtils;

public class TiaExecutionCommand {

  /**
   * Option order here is the order of the arguments in the produced command line; options and
   * placeholder values alternate after the subcommand name.
   */
  private static final String[] COMPILE_HARDWARE = new String[] {"compileHardware", "--plc", PLC_NAME.getPlaceholder(),
      "--project", PROJECT_PATH.getPlaceholder(), "--verbose"};

  private static final String[] COMPILE_SOFTWARE = new String[] {"compileSoftware", "--plc", PLC_NAME.getPlaceholder(),
      "--project", PROJECT_PATH.getPlaceholder(), "--verbose"};

  private static final String[] DELETE_BLOCKS = new String[] {"deleteBlocks", "--blocks",
      BLOCKS_TO_DELETE.getPlaceholder(), "--plc", PLC_NAME.getPlaceholder(), "--project", PROJECT_PATH.getPlaceholder(),
      "--verbose"};

  private static final String[] EXPORT_PROGRAM_BLOCKS = new String[] {"exportBlocks", "--outputDir",
      EXPORT_BLOCKS_PATH.getPlaceholder(), "--plc",
      PLC_NAME.getPlaceholder(), "--project", PROJECT_PATH.getPlaceholder(), "--verbose"};

  private static final String[] EXPORT_TAGS = new String[] {"exportTagTables", "--outputDir",
      EXPORT_TAG_TABLE_PATH.getPlaceholder(), "--plc",
      PLC_NAME.getPlaceholder(), "--project", PROJECT_PATH.getPlaceholder(), "--verbose"};

  private static final String[] GENERATE_BLOCKS = new String[] {"generateBlocks", "--sources",
      SOURCES_TO_GENERATE.getPlaceholder(), "--plc", PLC_NAME.getPlaceholder(), "--project", PROJECT_PATH.getPlaceholder(),
      "--verbose"};

  private static final String[] GENERATE_SOURCES = new String[] {"generateSources", "--outputDir",
      SOURCES_OUTPUT_PATH.getPlaceholder(), "--plc", PLC_NAME.getPlaceholder(), "--project",
      PROJECT_PATH.getPlaceholder(), "--verbose"};

  /**
   * Archive is the only command without --plc; it takes an output directory and a file name
   * placeholder instead.
   */
  private static final String[] ARCHIVE_PROJECT = new String[] {"archive", "--outputDir",
      ARCHIVE_OUTPUT_PATH.getPlaceholder(), "--filename", ARCHIVE_FILENAME.getPlaceholder(), "--project",
      PROJECT_PATH.getPlaceholder(), "--overwrite", "--verbose"};

  /**
   * The three import commands and archive are the only ones that add --overwrite.
   */
  private static final String[] IMPORT_PROGRAM_BLOCKS = new String[] {"importBlocks", "--blockFiles",
      IMPORT_BLOCKS_PATH.getPlaceholder(), "--plc", PLC_NAME.getPlaceholder(), "--project",
      PROJECT_PATH.getPlaceholder(), "--overwrite", "--verbose"};

  private static final String[] IMPORT_SOURCES = new String[] {"importSources", "--sourceFiles",
      IMPORT_SOURCES_PATH.getPlaceholder(), "--plc", PLC_NAME.getPlaceholder(), "--project",
      PROJECT_PATH.getPlaceholder(), "--overwrite", "--verbose"};

  private static final String[] IMPORT_TAGS = new String[] {"importTagTable", "--tagTable",
      TAG_TABLE_PATH.getPlaceholder(), "--plc", PLC_NAME.getPlaceholder(), "--project",
      PROJECT_PATH.getPlaceholder(), "--overwrite", "--verbose"};

  /**
   * Takes no input placeholder beyond PLC and project.
   */
  private static final String[] LIST_BLOCKS = new String[] {"listBlocks", "--plc", PLC_NAME.getPlaceholder(), "--project",
      PROJECT_PATH.getPlaceholder(), "--verbose"};

  /**
   * BLOCK_NUMBER_FILE is the placeholder RenumberBlocksAction fills with the path of its temporary
   * CSV of changed block numbers.
   */
  private static final String[] RENUMBER_BLOCKS = new String[] {"renumberBlocks", "--blockNumberFile",
      BLOCK_NUMBER_FILE.getPlaceholder(), "--plc", PLC_NAME.getPlaceholder(), "--project",
      PROJECT_PATH.getPlaceholder(), "--verbose"};

  /**
   * These two placeholders appear here without a count; moveBlocks rewrites them with a count
   * suffix on each call.
   */
  private static final String[] MOVE_BLOCKS = new String[] {"moveBlocks", "--blocks",
      BLOCKS_TO_MOVE.getPlaceholder(), "--blockGroupPath", BLOCK_GROUP_PATH.getPlaceholder(),
      "--plc", PLC_NAME.getPlaceholder(), "--project", PROJECT_PATH.getPlaceholder(), "--verbose"};

  public final static String compileHardware() {
    return join(COMPILE_HARDWARE);
  }

  public final static String compileSoftware() {
    return join(COMPILE_SOFTWARE);
  }

  public static String deleteBlocks() {
    return join(DELETE_BLOCKS);
  }

  public static String exportProgramBlocks() {
    return join(EXPORT_PROGRAM_BLOCKS);
  }

  public static String exportTags() {
    return join(EXPORT_TAGS);
  }

  public static String generateBlocks() {
    return join(GENERATE_BLOCKS);
  }

  public static String generateSources() {
    return join(GENERATE_SOURCES);
  }

  public static String archiveProject() {
    return join(ARCHIVE_PROJECT);
  }

  public static String importProgramBlocks() {
    return join(IMPORT_PROGRAM_BLOCKS);
  }

  public static String importSources() {
    return join(IMPORT_SOURCES);
  }

  public static String importTags() {
    return join(IMPORT_TAGS);
  }

  public static String listBlocks() {
    return join(LIST_BLOCKS);
  }

  public static String renumberBlocks() {
    return join(RENUMBER_BLOCKS);
  }

  /**
   * If a placeholder ends in '%', replaceFirst("%$", ...) inserts the suffix before that last
   * character, so a token "%X%" with count 3 becomes "%X_3%". String.replace then swaps every
   * literal occurrence in the joined line. A placeholder without a trailing '%' stays unchanged,
   * and the line keeps the plain token.
   */
  public static String moveBlocks(int count) {
    return join(MOVE_BLOCKS)
        .replace(BLOCKS_TO_MOVE.getPlaceholder(), BLOCKS_TO_MOVE.getPlaceholder().replaceFirst("%$", "_" + count + "%"))
        .replace(BLOCK_GROUP_PATH.getPlaceholder(),
            BLOCK_GROUP_PATH.getPlaceholder().replaceFirst("%$", "_" + count + "%"));
  }

  /**
   * Elements are joined with single spaces and no quoting or escaping.
   */
  private static String join(String[] params) {
    return StringUtils.join(params, ' ');
  }

}
