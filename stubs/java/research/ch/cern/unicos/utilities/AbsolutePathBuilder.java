/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.utilities;

import java.nio.file.Path;
import java.nio.file.Paths;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;

public final class AbsolutePathBuilder {

    private AbsolutePathBuilder() {
    }

    /**
     * Makes the path absolute; a relative path is taken from the application folder.
     */
    public static String getAbsolutePath(String path) {
        Path folder = CoreManager.getCoreBeansFactory().getBean(ITechnicalParameters.class).getXMLConfigMapper().getApplicationFolder();
        return folder.resolve(Paths.get(path)).normalize().toString();
    }
}
