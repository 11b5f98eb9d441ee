/*
 * Prepares and runs the TIA CLI renumberBlocks command for data blocks. executeAction takes the DB
 * blocks from ListBlocksParser and reads a name-to-number file, located through the
 * TIA_INSTANCE_OUTPUT and OUTPUT_FILE_NAME_SIMPLE_DB variables. applyDBNumbers then gives blocks
 * listed in that file their file numbers, and moves other blocks whose numbers clash to free
 * numbers counted up from the configured first DB. Only blocks whose number changes go into a
 * temporary CSV. Its path is set as BLOCK_NUMBER_FILE before the command is configured and the
 * base class runs it, and isExecute turns the action off for S7 Plus projects.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.TiaExecutionCommand;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.client.output.ListBlocksParser;
import research.ch.cern.unicos.plugins.tiapg.client.output.ListBlocksParser.Block;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;
import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

@Component
public class RenumberBlocksAction extends BaseTiaAction {

  private final ListBlocksParser listBlocksParser;
  private final UABLogger uabLogger = UABLogger.getLogger();
  private final TiaProjectGeneratorConfig tiaProjectGeneratorConfig;

  @Autowired
  public RenumberBlocksAction(TiaProjectGeneratorConfig config, ListBlocksParser listBlocksParser) {
    // The command list starts empty; executeAction supplies renumberBlocks through configureAction
    // only after the number file exists.
    super(10,
          "RenumberBlocks",
          "CompilerActions:RenumberBlocks",
          Collections.emptyList());

    this.listBlocksParser = listBlocksParser;
    this.tiaProjectGeneratorConfig = config;
  }

  /**
   * The action runs only if it is enabled in the configuration and the project is not S7 Plus.
   *
   * @return whether the action should be executed
   */
  @Override
  public boolean isExecute() {
    final boolean executeFromConfig = super.isExecute();
    final boolean s7Plus = this.tiaProjectGeneratorConfig.isS7Plus();

    return executeFromConfig && !s7Plus;
  }

  @Override
  public int executeAction(TiaClientConfig tiaClientConfig,
                           CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor) throws PlcClientExecutionException {
    // Either applyDBNumbers assigns a path or the IOException is rethrown, so this is never null
    // once the try block completes.
    Path blockNumberFile = null;
    try {
      Collection<Block> dbBlocks = listBlocksParser.getDbBlocks();
      // Sets the value for the PROJECT_PATH placeholder, which the renumberBlocks command line
      // contains.
      tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.PROJECT_PATH.getPlaceholder(),
                                          ActionsUtils.getProjectPath(tiaClientConfig));

      Path dbFile = Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT),
                              tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_SIMPLE_DB));
      blockNumberFile = applyDBNumbers(dbFile,
                                       dbBlocks);
    } catch (IOException e) {
      throw new PlcClientExecutionException("Problem with blocks renumbering: ", e);
    }

    configureAction(new HashMap<>(),
                    Arrays.asList(TiaExecutionCommand.renumberBlocks()));

    // Gives the --blockNumberFile option its value, which is why this must follow applyDBNumbers,
    // the step that creates the file.
    tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.BLOCK_NUMBER_FILE.getPlaceholder(),
                                        blockNumberFile.toString());

    return super.executeAction(tiaClientConfig,
                               tiaCliExecutor);
  }

  private Path applyDBNumbers(Path dbFile,
                              Collection<Block> dbBlocks) throws IOException {
    // Each line is read as "name: number;". The key is the upper-cased name and the value has ';'
    // removed; for duplicate names the last line wins. Example: "DB_A : 120;" gives DB_A -> 120. A
    // line with no colon throws ArrayIndexOutOfBoundsException, which the IOException handler does
    // not catch. The file is closed either way.
    Map<String, String> dbFixMap;
    try (Stream<String> lines = Files.lines(dbFile)) {
      dbFixMap = lines.collect(Collectors.toMap(k -> k.split(":")[0].trim().toUpperCase(),
                                                v -> v.split(":")[1].replace(";",
                                                                             "").trim(),
                                                (x, y) -> y,
                                                LinkedHashMap::new));
    }

    Map<String, String> dbAutoMap = new LinkedHashMap<>();
    Map<String, String> dbSystemBlocks = new LinkedHashMap<>();
    Set<String> changedDbs = new HashSet<>();

    // Example: a non-system block "DB_A " with "DB_A: 120" in the file ends up as DB_A -> 120 and
    // marked changed, while a block absent from the file keeps its listed number in dbAutoMap.
    // System blocks keep their number under the untrimmed name and are never renumbered.
    for (Block dbBlock : dbBlocks) {
      String blockName = dbBlock.name.trim();
      if (dbBlock.isSystemBlock) {
        dbSystemBlocks.put(dbBlock.name, dbBlock.number);
      } else {
        if (dbFixMap.containsKey(blockName.toUpperCase())) {
          // Removing and re-adding re-keys the upper-cased entry to the block's own spelling,
          // which is the key changedDbs holds when the CSV is written. File entries that match no
          // block keep their upper-cased key and are never written, but their numbers still count
          // as in use.
          String value = dbFixMap.remove(blockName.toUpperCase());
          dbFixMap.put(blockName, value);
          changedDbs.add(blockName);
        } else {
          dbAutoMap.put(blockName, dbBlock.number);
        }
      }
    }

    String firstDbNumber = get1stDBFromXMLConfig();
    // Numbers are compared as strings, so "0120" and "120" count as different.
    Set<String> numbersInUse = Stream.concat(Stream.concat(dbFixMap.values().stream(),
                                                           dbAutoMap.values().stream()),
                                             dbSystemBlocks.values().stream())
                                     .collect(Collectors.toSet());

    for (Block dbBlock : dbBlocks) {
      // Trimmed as in the first loop, which keyed dbAutoMap.
      String blockName = dbBlock.name.trim();
      if (dbAutoMap.containsKey(blockName)) {
        String dbNumber = dbAutoMap.get(blockName);
        // Example: auto blocks A and B both at 5, with no fixed or system block at 5. A is checked
        // first, finds a count of 2 and is moved; B then finds a count of 1 and keeps 5. A block
        // clashing with a fixed or system number is moved.
        if (dbFixMap.containsValue(dbNumber)
            || dbSystemBlocks.containsValue(dbNumber)
            || dbAutoMap.values().stream().filter(f -> f.equalsIgnoreCase(dbNumber)).count() > 1) {
          // Example: with 1stDB 100 and both 100 and 101 in use, the block gets 102.
          String newDBnumber = getNextFreeNumber(numbersInUse,
                                                 firstDbNumber);
          uabLogger.fine("Setting the number of the " + blockName + " block to " + newDBnumber + " due to a conflict.");
          dbAutoMap.put(blockName,
                        newDBnumber);
          // Recording the new number keeps a later conflict from receiving the same one.
          numbersInUse.add(newDBnumber);
          changedDbs.add(blockName);
        }
      }
    }

    // Matched file entries were re-added in block-list order, so the CSV lists file-numbered
    // blocks first and then moved ones; joining a parallel stream of this ordered map keeps that
    // order.
    dbFixMap.putAll(dbAutoMap);

    // Only entries in changedDbs are written, one "name,number" line each under the header; if
    // none changed, the file holds just the header and a line separator.
    String blockNumbers = "BlockName,BlockNumber"
                          + System.lineSeparator()
                          + dbFixMap.entrySet()
                                    .parallelStream()
                                    .filter(e -> changedDbs.contains(e.getKey()))
                                    .map(e -> e.getKey() + "," + e.getValue())
                                    .collect(Collectors.joining(System.lineSeparator()));
    // Create a temp file. TIACli reads it when the batch runs, so it is deleted when the JVM exits.
    Path blockNumberFile = Files.createTempFile("tiaCli",
                                                "blockNumbers");
    blockNumberFile.toFile().deleteOnExit();
    FileUtils.writeStringToFile(blockNumberFile.toFile(),
                                blockNumbers,
                                Charset.defaultCharset());
    return blockNumberFile;
  }

  /**
   * Only the first declared PLC is used, and the value must parse as an int or getNextFreeNumber
   * throws NumberFormatException.
   */
  private String get1stDBFromXMLConfig() {
    XMLConfigMapper config = CoreManager.getCoreBeansFactory()
                                        .getBean(ITechnicalParameters.class)
                                        .getXMLConfigMapper();
    String plcName = config.getTiaPLCDeclarations().get(0).getName();
    return config.getApplicationParameter(plcName
                                          + ":SiemensSpecificParameters:PLCMemory:1stDB");
  }

  /**
   * Scans upward from firstValue and returns the first number whose decimal string is not taken,
   * which can lie below numbers already in use.
   */
  private String getNextFreeNumber(Set<String> takenValues,
                                   String firstValue) {
    int i = Integer.parseInt(firstValue);
    while (takenValues.contains(String.valueOf(i))) {
      i++;
    }
    return String.valueOf(i);
  }
}
