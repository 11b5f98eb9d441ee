/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.plugins.model;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;

public interface ICodeGenerationPluginConfig {

    void loadPluginParameters(AGenerationPlugin plugin) throws GenerationException;
}
