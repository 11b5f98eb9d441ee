/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.parametershandling.TiaPLC;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;

/**
 * The application configuration, read from one application file: Java properties in XML form whose
 * keys are the colon paths of the parameters (see README). The file's folder is the host project path.
 */
public class XMLConfigMapper implements ITechnicalParameters {

    private static final String TIA_PLC = "TiaPLC";

    private final Properties properties = new Properties();
    private final Path applicationFolder;

    public XMLConfigMapper(Path applicationFile) throws IOException {
        try (InputStream input = Files.newInputStream(applicationFile)) {
            properties.loadFromXML(input);
        }
        applicationFolder = applicationFile.toAbsolutePath().getParent();
    }

    @Override
    public XMLConfigMapper getXMLConfigMapper() {
        return this;
    }

    public Path getApplicationFolder() {
        return applicationFolder;
    }

    /**
     * @return the value at the path, or null where the key is absent
     */
    public String getParameter(String path) {
        return properties.getProperty(path);
    }

    /**
     * @return the values under the path, keyed by the rest of their path, sorted by key
     */
    public Map<String, String> getParameterMap(String path) {
        Map<String, String> children = new TreeMap<>();
        String prefix = path + ":";
        properties.stringPropertyNames()
                  .stream()
                  .filter(key -> key.startsWith(prefix))
                  .forEach(key -> children.put(key.substring(prefix.length()), properties.getProperty(key)));
        return children;
    }

    public String getTechnicalParameter(String path) throws GenerationException {
        String value = getParameter(path);
        if (value == null) {
            throw new GenerationException("The technical parameter '" + path + "' is not defined");
        }
        return value;
    }

    /**
     * @return a new, mutable list of the ';'-separated values at the path
     */
    public List<String> getTechnicalParameterStringList(String path) throws GenerationException {
        String value = getTechnicalParameter(path).trim();
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split("\\s*;\\s*")));
    }

    public Map<String, String> getTechnicalParametersMap(String path) throws GenerationException {
        return getParameterMap(path);
    }

    /**
     * A PLC parameter of the declared PLC, stored as "&lt;PLC name&gt;:&lt;path&gt;".
     */
    public String getPLCParameter(String path) {
        return getParameter(getTiaPLCDeclarations().get(0).getName() + ":" + path);
    }

    public String getApplicationParameter(String path) {
        return getParameter(path);
    }

    /**
     * @return the one TIA PLC declared under "TiaPLC:Name", "TiaPLC:PLCName" and "TiaPLC:PLCType"
     */
    public List<TiaPLC> getTiaPLCDeclarations() {
        List<TiaPLC> declarations = new ArrayList<>();
        if (getParameter(TIA_PLC + ":Name") != null) {
            declarations.add(new TiaPLC(getParameter(TIA_PLC + ":Name"), getParameter(TIA_PLC + ":PLCName"), getParameter(TIA_PLC + ":PLCType")));
        }
        return declarations;
    }
}
