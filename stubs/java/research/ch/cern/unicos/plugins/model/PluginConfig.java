/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.plugins.model;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;

/**
 * A plug-in's configuration; it knows the host project path (the application folder).
 */
public class PluginConfig implements ICodeGenerationPluginConfig {

    private String projectPath;

    @Override
    public void loadPluginParameters(AGenerationPlugin plugin) throws GenerationException {
        projectPath = plugin.getXMLConfig().getApplicationFolder().toString();
    }

    public String getProjectPath() {
        return projectPath;
    }
}
