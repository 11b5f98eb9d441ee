/*
 * Fills the Openness script template with connection text, project path and PLC name. In
 * interactive mode the script connects to a portal; otherwise it opens one without a user
 * interface and also fills the disconnect placeholder with text that closes the project.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions.components;

import research.ch.cern.unicos.plugins.tiapg.client.OpennessScriptManager;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

public class ScriptPreparation {

  private final TiaClientConfig tiaClientConfig;
  private final OpennessScriptManager opennessScriptManager;
  private final InteractiveMode interactiveMode;

  public ScriptPreparation(TiaClientConfig tiaClientConfig, OpennessScriptManager opennessScriptManager, InteractiveMode interactiveMode) {
    this.tiaClientConfig = tiaClientConfig;
    this.opennessScriptManager = opennessScriptManager;
    this.interactiveMode = interactiveMode;
  }

  public void execute() {

    opennessScriptManager.createScriptFromTemplate();

    // In interactive mode #disconnectoption# is not replaced here.
    if(interactiveMode.active()) {
      opennessScriptManager.findAndReplace("#connectoption#", "connect Portal #projectPath#\n\nselect Plc #plcName#");
    } else {
      opennessScriptManager.findAndReplace("#connectoption#", "open Portal WithoutUserInterface\nopen Project #projectPath#\n\nselect Plc #plcName#");
      opennessScriptManager.findAndReplace("#disconnectoption#", "close Project");
    }

    // Must run after the mode branch, because the inserted connect text itself contains
    // #projectPath# and #plcName#.
    opennessScriptManager.findAndReplace("#projectPath#", ActionsUtils.getProjectPath(tiaClientConfig));
    opennessScriptManager.findAndReplace("#plcName#", ActionsUtils.getPlcName(tiaClientConfig));
  }
}
