/*
 * Passes generation only if a step file, read line by line, names at least one generated instance
 * or logic file selected in the project generator config. The supplier gives the step file path
 * when the check runs, and the step identifier only labels messages.
 */
package research.ch.cern.unicos.plugins.tiapg.model.precondition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;
import research.ch.cern.unicos.userreport.UABLogger;

public class FileSelectionPrecondition implements GenerationPrecondition {

  private static final UABLogger logger = UABLogger.getLogger();
  private final String stepIdentifier;
  private final TiaProjectGeneratorConfig tiaProjectGeneratorConfig;
  private final Supplier<Path> stepFilePathSupplier;

  public FileSelectionPrecondition(final String stepIdentifier, final TiaProjectGeneratorConfig tiaProjectGeneratorConfig, final Supplier<Path> stepFilePathSupplier) {
    this.stepIdentifier = stepIdentifier;
    this.tiaProjectGeneratorConfig = tiaProjectGeneratorConfig;
    this.stepFilePathSupplier = stepFilePathSupplier;
  }

  @Override
  public PreconditionOutcome check() {
    final List<String> selectedGeneratedInstanceAndLogicFiles = tiaProjectGeneratorConfig.getSelectedGeneratedInstanceAndLogicFiles();
    // Try-with-resources closes the lines stream, which keeps the file open; a missing or
    // unreadable file ends up in the catch.
    try (Stream<String> lines = Files.lines(stepFilePathSupplier.get())) {
      return lines
          .map(s -> s.replaceAll("\"", ""))
          .filter(selectedGeneratedInstanceAndLogicFiles::contains)
          .findFirst()
          .<PreconditionOutcome>map(s -> PreconditionSuccess.PRECONDITION_SUCCESS)
          .orElse(new PreconditionFailed("Couldn't find any file selected for " + stepIdentifier + "."));
    } catch (Exception e) {
      logger.showSevereErrorWithStackTrace(e, "Exception checking preconditions for " + stepIdentifier + ".");
      return new PreconditionFailed(e.getMessage());
    }
  }

}
