package research.ch.cern.unicos.plugins.tiapg.model;

import java.util.List;

import javax.inject.Named;

import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * Finds the user source files selected for compilation in the application configuration.
 */
@Named
public class CompilationFilesFinder {

    /**
     * Gets the files selected under the given path.
     *
     * @param xmlConfig the application configuration
     * @param xPath     the path of the selection, e.g. "TiaProjectGenerator:CompilationFiles:UserSources"
     * @return the selected file names, in the order of the selection
     * @throws GenerationException if the selection cannot be read
     */
    public List<String> getCompilationFiles(XMLConfigMapper xmlConfig, String xPath) throws GenerationException {
        return xmlConfig.getTechnicalParameterStringList(xPath);
    }
}
