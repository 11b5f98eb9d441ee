/*
 * Maps each environmental variable to the token that stands for it in text: a name wrapped in '%'
 * signs, returned whole by getPlaceholder. Callers use that token as the key for a value, as
 * PostConfiguration does when it stores the scripter file paths through setEnvironmentValue. The
 * enum only holds the token text; values are kept and read elsewhere.
 */
package research.ch.cern.unicos.plugins.tiapg.client.env;

/**
 * Available environmental variables.
 * Each placeholder is the character '%', then a name and a final '%'. E.g.: %outputDirectory%.
 */
public enum EnvironmentalVariablesType {
  /**
   * Token casing does not follow the constant names and is not uniform (%PLCName% next to
   * %plcType%), so a lookup must use the exact string from getPlaceholder and never one built from
   * the constant name.
   */
  USER_SOURCES_FOLDER("%userSourcesFolder%"),
  OUTPUT_DIRECTORY("%outputDirectory%"),
  PLC_NAME("%PLCName%"),
  TIA_INSTANCE_OUTPUT("%TIAInstanceOutput%"),
  TIA_LOGIC_PCO_SECTIONS("%TIALogicPcoSections%"),
  OUTPUT_FILE_NAME_TAGS_XML("%OutputFileNameTagsXml%"),
  OUTPUT_FILE_NAME_COMPILATION_BASELINE("%OutputFileNameCompilationBaseline%"),
  OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART1("%OutputFileNameCompilationInstancesPart1%"),
  OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART2("%OutputFileNameCompilationInstancesPart2%"),
  /**
   * Unlike its neighbours, this token separates its words with underscores:
   * %OutputFileName_Compilation_Logic%.
   */
  OUTPUT_FILE_NAME_COMPILATION_LOGIC("%OutputFileName_Compilation_Logic%"),
  TIA_LOGIC_OUTPUT("%TIAlogicOutput%"),
  OUTPUT_FILE_NAME_SIMPLE_DB("%OutputFileNameSimpleDBs%"),
  SCRIPTER_LOG_FILE_NAME("%ScripterLogFile%"),
  SCRIPTER_SCRIPT_FILE_NAME("%ScripterScriptFile%"),
  USER_BASE_PROJECT_PATH("%UserBaseProject%"),
  UNZIPPED_BASELINE_DIRECTORY("%UnzippedBaselineDirectory%"),
  PLC_TYPE("%plcType%"),
  DEBUG_LEVEL("%DebugLevel%"),
  PROJECT_DIRECTORY("%projectDirectory%"),
  PROJECT_NAME("%projectName%"),
  PROJECT_EXTENSION("%projectExtension%"),
  USER_SOURCES_LIST("%userSourcesList%"),
  BASELINE_VERSION("%baselineVersion%"),
  SUBPACKAGE_PLC_BASELINES("%subpackagePlcBaselines%"),
  TEMP_DIRECTORY("%tempDirectory%"),
  INTERACTIVE_MODE("%interactiveMode%"),
  ARCHIVE_FILENAME("%archiveFilename%"),
  ARCHIVE_OUTPUT_PATH("%archiveOutputPath%"),
  /**
   * The token text differs from the constant name here: IMPORT_SOURCES_PATH carries
   * %importFilesPath%.
   */
  IMPORT_SOURCES_PATH("%importFilesPath%"),
  IMPORT_BLOCKS_PATH("%importBlocksPath%"),
  PROJECT_PATH("%projectPath%"),
  SOURCES_TO_GENERATE("%sourcesToGenerate%"),
  SOURCES_OUTPUT_PATH("%sourcesOutputPath%"),
  BLOCKS_TO_DELETE("%blocksToDelete%"),
  BLOCK_NUMBER_FILE("%blockNumberFile%"),
  BLOCKS_TO_MOVE("%blocksToMove%"),
  BLOCK_GROUP_PATH("%blockGroup%"),
  TAG_TABLE_PATH("%tagTablePath%"),
  EXPORT_TAG_TABLE_PATH("%exportTagTablePath%"),
  EXPORT_BLOCKS_PATH("%exportBlocksPath%"),
  UAB_PROJECT_PATH("%UabProjectPath%");

  private final String placeholder;

  EnvironmentalVariablesType(String placeholder) {
    this.placeholder = placeholder;
  }

  /**
   * Returns the token with both '%' signs included, e.g. OUTPUT_DIRECTORY gives
   * "%outputDirectory%".
   */
  public String getPlaceholder() {
    return placeholder;
  }
}
