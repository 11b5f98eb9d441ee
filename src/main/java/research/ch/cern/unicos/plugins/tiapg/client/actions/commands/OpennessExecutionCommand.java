/*
 * Builds the argument list for running OpennessScripter.exe silently, with script and log file
 * placeholders. Each flag method appends one name=true token to the shared list and returns the
 * same instance, so flags can be chained before build() joins them. Flags appear in call order,
 * and calling one twice appends it twice.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions.commands;

import java.util.Arrays;

/**
 * Class which creates the command to execute the OpennessScripter in
 * different configurations.
 */
public final class OpennessExecutionCommand extends OpennessCommand {

  public OpennessExecutionCommand() {
    // The %ScripterScriptFile% and %ScripterLogFile% tokens are left unexpanded here; build()
    // emits them verbatim.
    super(Arrays.asList("/C",
                        "OpennessScripter.exe",
                        "/silent",
                        "/file:%ScripterScriptFile%",
                        "/log:%ScripterLogFile%"));
  }

  public OpennessExecutionCommand exportProgramBlocks() {
    this.command.add("exportProgramBlocks=true");
    return this;
  }

  public OpennessExecutionCommand exportSystemBlocks() {
    this.command.add("exportSystemBlocks=true");
    return this;
  }

  public OpennessExecutionCommand importProgramBlocks() {
    this.command.add("importProgramBlocks=true");
    return this;
  }

  public OpennessExecutionCommand importSystemBlocks() {
    this.command.add("importSystemBlocks=true");
    return this;
  }

  public OpennessExecutionCommand generateBlocks() {
    this.command.add("generateBlocks=true");
    return this;
  }

  public OpennessExecutionCommand importSources() {
    this.command.add("importSources=true");
    return this;
  }

  /**
   * Command which imports the project tags into TIA Portal
   * @return the openness command.
   */
  public OpennessExecutionCommand importTags() {
    this.command.add("importTags=true");
    return this;
  }

  /**
   * Command which exports the project tags out of TIA Portal.
   * @return the openness command.
   */
  public OpennessExecutionCommand exportTags() {
    this.command.add("exportTags=true");
    return this;
  }

  public OpennessExecutionCommand exportSCL() {
    this.command.add("exportSCL=true");
    return this;
  }

  public OpennessExecutionCommand compileHardware() {
    this.command.add("compileHardware=true");
    return this;
  }

  public OpennessExecutionCommand compileSoftware() {
    this.command.add("compileSoftware=true");
    return this;
  }

  public OpennessExecutionCommand openProject() {
    // For example, new OpennessExecutionCommand().openProject().compileSoftware().build() gives
    // "/C OpennessScripter.exe /silent /file:%ScripterScriptFile% /log:%ScripterLogFile%
    // openProject=true compileSoftware=true".
    this.command.add("openProject=true");
    return this;
  }

  public OpennessExecutionCommand deleteProgramBlocks() {
    this.command.add("deleteProgramBlocks=true");
    return this;
  }

  public OpennessExecutionCommand listProgramBlocks() {
    this.command.add("listProgramBlocks=true");
    return this;
  }
}
