/*
 * Registers the checks made before client actions run, each one as a GenerationPrecondition bean.
 * One check covers the whole set of actions through a type predicate. The other three wrap a
 * FileSelectionPrecondition in a ConditionalPrecondition, which is gated by the matching action's
 * isExecute method reference. Each file path comes from a supplier, so the environmental variables
 * are read only when the path is requested, not when the bean is created.
 */
package research.ch.cern.unicos.plugins.tiapg.config;

import java.nio.file.Paths;
import java.util.function.Predicate;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import research.ch.cern.unicos.plugins.tiapg.model.precondition.ConditionalPrecondition;
import research.ch.cern.unicos.plugins.tiapg.model.precondition.GenerationPrecondition;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.ArchiveProjectAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.CompileHardwareAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.CompileSoftwareAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.ExportBlocksAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.ExportTagsAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.GenerateSclAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.GenerateUserSourcesAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.ImportBaselineAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.ImportInstancesAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.ImportInstancesCallAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.ImportLogicAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.MoveBlocksAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.RenumberBlocksAction;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;
import research.ch.cern.unicos.plugins.tiapg.model.precondition.EmptyActionsPrecondition;
import research.ch.cern.unicos.plugins.tiapg.model.precondition.FileSelectionPrecondition;

/**
 * This defines the preconditions of the TIA actions, i.e. what has to be checked before the client actions
 * are executed.
 */
@Configuration
public class PreconditionConfiguration {

  @Bean
  public GenerationPrecondition emptyActionsPrecondition(TiaClientConfig tiaClientConfig) {
    // The predicate is built by chaining or() over thirteen instanceof tests. The cast gives the
    // first lambda a type so that or() can be called on it. An action of any other class does not
    // satisfy the predicate.
    return new EmptyActionsPrecondition(tiaClientConfig, ((Predicate<BaseTiaAction>) baseTiaAction -> baseTiaAction instanceof ImportBaselineAction)
            .or(baseTiaAction -> baseTiaAction instanceof ImportInstancesAction)
            .or(baseTiaAction -> baseTiaAction instanceof GenerateUserSourcesAction)
            .or(baseTiaAction -> baseTiaAction instanceof ImportLogicAction)
            .or(baseTiaAction -> baseTiaAction instanceof ImportInstancesCallAction)
            .or(baseTiaAction -> baseTiaAction instanceof RenumberBlocksAction)
            .or(baseTiaAction -> baseTiaAction instanceof CompileHardwareAction)
            .or(baseTiaAction -> baseTiaAction instanceof CompileSoftwareAction)
            .or(baseTiaAction -> baseTiaAction instanceof MoveBlocksAction)
            .or(baseTiaAction -> baseTiaAction instanceof ExportTagsAction)
            .or(baseTiaAction -> baseTiaAction instanceof ExportBlocksAction)
            .or(baseTiaAction -> baseTiaAction instanceof GenerateSclAction)
            .or(baseTiaAction -> baseTiaAction instanceof ArchiveProjectAction));
  }

  /**
   * The checked file is the TIA_INSTANCE_OUTPUT directory joined with the
   * OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART1 name. For example, "out/inst" and "part1.scl"
   * give out/inst/part1.scl. "Import Instances" is the label handed to the check.
   */
  @Bean
  public GenerationPrecondition importInstancesPrecondition(TiaClientConfig tiaClientConfig,
                                                            TiaProjectGeneratorConfig tiaProjectGeneratorConfig,
                                                            ImportInstancesAction importInstancesAction) {
    return new ConditionalPrecondition(
            importInstancesAction::isExecute,
            new FileSelectionPrecondition("Import Instances",
                    tiaProjectGeneratorConfig,
                    () -> Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT),
                            tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART1))));
  }

  /**
   * Same shape as the instances check, but the directory is TIA_LOGIC_OUTPUT and the file name is
   * OUTPUT_FILE_NAME_COMPILATION_LOGIC. The check is gated by ImportLogicAction.
   */
  @Bean
  public GenerationPrecondition importLogicPrecondition(TiaClientConfig tiaClientConfig,
                                                        TiaProjectGeneratorConfig tiaProjectGeneratorConfig,
                                                        ImportLogicAction importLogicAction) {
    return new ConditionalPrecondition(
            importLogicAction::isExecute,
            new FileSelectionPrecondition("Import Logic",
                    tiaProjectGeneratorConfig,
                    () -> Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TIA_LOGIC_OUTPUT),
                            tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_LOGIC))));
  }

  /**
   * Gated by ImportInstancesCallAction. It shares the TIA_INSTANCE_OUTPUT directory with the
   * instances check but uses the PART2 file name, so both parts resolve under one directory.
   */
  @Bean
  public GenerationPrecondition generateOBsPrecondition(TiaClientConfig tiaClientConfig,
                                                        TiaProjectGeneratorConfig tiaProjectGeneratorConfig,
                                                        ImportInstancesCallAction importInstancesCallAction) {
    return new ConditionalPrecondition(
            importInstancesCallAction::isExecute,
            new FileSelectionPrecondition("Import Instances call",
                    tiaProjectGeneratorConfig,
                    () -> Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT),
                            tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART2))));
  }


}
