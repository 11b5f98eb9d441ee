/*
 * Generates the instance call blocks listed in the part-2 compilation INP file, after optionally
 * deleting the project's cyclic interrupt OBs. doExecuteAction asks doesCyclicInterruptBlockExist,
 * which scans the OB blocks held by ListBlocksParser, sets BLOCKS_TO_DELETE and reports whether
 * deletion is needed. The command list is then either delete blocks followed by generate blocks,
 * or generate blocks alone. No default commands are given to the superclass because they are
 * chosen on each run.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.BLOCKS_TO_DELETE;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART2;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.PROJECT_PATH;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.SOURCES_TO_GENERATE;
import static research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.TiaExecutionCommand;
import research.ch.cern.unicos.plugins.tiapg.client.actions.components.InteractiveMode;
import research.ch.cern.unicos.plugins.tiapg.client.output.ListBlocksParser;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;
import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;

@Component
public class ImportInstancesCallAction extends InteractiveModeTiaAction
{

  /**
   * Used to check whether 4_Compilation_OB.scl is among the selected generated files.
   */
  private final TiaProjectGeneratorConfig tiaProjectGeneratorConfig;
  /**
   * Supplies the OB blocks on which the delete decision is based.
   */
  private final ListBlocksParser listBlocksParser;

  @Autowired
  public ImportInstancesCallAction(TiaProjectGeneratorConfig tiaProjectGeneratorConfig,
                                   InteractiveMode interactiveMode,
                                   ListBlocksParser listBlocksParser)
  {
    super(9,
          "ImportInstancesCall",
          "CompilerActions:ImportInstancesCall",
          Collections.emptyList(),
          interactiveMode,
          (tiaClientConfig -> tiaProjectGeneratorConfig.getOrderedSelectedGeneratedInstanceAndLogicFiles(getINPFilePath(
                  tiaClientConfig))));

    this.tiaProjectGeneratorConfig = tiaProjectGeneratorConfig;
    this.listBlocksParser = listBlocksParser;
  }

  private static String getINPFilePath(TiaClientConfig tiaClientConfig)
  {
    return Paths.get(tiaClientConfig.getEnvironmentalVariable(TIA_INSTANCE_OUTPUT),
                     tiaClientConfig.getEnvironmentalVariable(OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART2)).toString();
  }

  @Override
  protected void doExecuteAction(TiaClientConfig tiaClientConfig, List<String> files)
  {
    String inpFile = getINPFilePath(tiaClientConfig);
    // Called before configureAction because it also fills the BLOCKS_TO_DELETE placeholder for
    // this run.
    boolean deleteBlocks = doesCyclicInterruptBlockExist(tiaClientConfig);
    List<String> actionList;

    if (deleteBlocks)
    {
      // Delete is listed before generate, so the old blocks are removed before new ones are
      // generated.
      actionList = Arrays.asList(TiaExecutionCommand.deleteBlocks(), TiaExecutionCommand.generateBlocks());
    }
    else
    {
      actionList = Arrays.asList(TiaExecutionCommand.generateBlocks());
    }

    configureAction(new HashMap<>(), actionList);
    tiaClientConfig.setEnvironmentValue(PROJECT_PATH.getPlaceholder(), ActionsUtils.getProjectPath(tiaClientConfig));
    tiaClientConfig.setEnvironmentValue(SOURCES_TO_GENERATE.getPlaceholder(),
                                        ActionsUtils.loadINPFile(inpFile, files, Function.identity(), ","));
  }

  /**
   * @return true if obblocks should be deleted
   */
  private boolean doesCyclicInterruptBlockExist(TiaClientConfig tiaClientConfig)
  {
    Collection<ListBlocksParser.Block> obBlocks = listBlocksParser.getObBlocks();
    boolean deleteCyclicInterruptBlocks = false;
    List<String> blocksToDelete = new ArrayList<>();

    for (ListBlocksParser.Block block : obBlocks)
    {
      // Names are compared ignoring case, but the stored name is what goes into the delete list.
      if ("Cyclic Interrupt_1".equalsIgnoreCase(block.name) || "Cyclic Interrupt_2".equalsIgnoreCase(block.name))
      {
        blocksToDelete.add(block.name);
        // The value does not depend on the block, so every match sets it to the same result; with
        // no matching OB it stays false and nothing is deleted, whatever the selection.
        deleteCyclicInterruptBlocks = tiaProjectGeneratorConfig.getSelectedGeneratedInstanceAndLogicFiles()
                                                               .contains("4_Compilation_OB.scl");
      }
    }

    if (deleteCyclicInterruptBlocks)
    {
      // With both OBs present the value is "Cyclic Interrupt_1","Cyclic Interrupt_2".
      String blockNames = blocksToDelete.stream()
                                        .map(name -> "\"" + name + "\"")
                                        .collect(Collectors.joining(","));

      tiaClientConfig.setEnvironmentValue(BLOCKS_TO_DELETE.getPlaceholder(), blockNames);
    }
    else
    {
      // Matching OBs are kept when 4_Compilation_OB.scl is not selected; the placeholder is then
      // set to a pair of quotes rather than left unset.
      tiaClientConfig.setEnvironmentValue(BLOCKS_TO_DELETE.getPlaceholder(), "\"\"");
    }

    return deleteCyclicInterruptBlocks;
  }

}
