/*
 * Prepares the working directory for Openness scripts and keeps the generated script file in it.
 * On construction it finds the directory under the registry's repository location. It copies the
 * classpath tool resources there when commands.properties is missing or carries a different
 * VERSION, then overwrites script.opns with a copy of scriptTemplate.opns. Callers edit that copy
 * in place through findAndReplace, so each run should call createScriptFromTemplate first to
 * restore the placeholders that earlier replacements removed.
 */
package research.ch.cern.unicos.plugins.tiapg.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.ClassPathResourcesCopier;
import research.ch.cern.unicos.utilities.PathMatchingResourceLoader;
import research.ch.cern.unicos.utilities.UabRegistryManager;

/**
 * This copies the TIA tool resources (including the commands.properties file) into the script directory when they are
 * missing or outdated. This also creates script.opns from scriptTemplate.opns.
 *
 */
@Service
public class OpennessScriptManager {
    private static final Logger LOGGER = Logger.getLogger(OpennessScriptManager.class.getName());
    private static final UABLogger UAB_LOGGER = UABLogger.getLogger();

    private static final String TIA_TOOLS_LOCATION = "classpath*:tia/project-creator/TIACli/";
    private static final String COMMANDS_PROPERTIES = "commands.properties";

    private static final String SCRIPT_NAME = "script.opns";
    private static final String SCRIPT_TEMPLATE_NAME = "scriptTemplate.opns";
    private static final String LOG_NAME = "ScripterLog.txt";

    /**
     * Field initializers run before the constructor body, so this directory is already set when
     * setupOpennessResources reads it. When the registry lookup or folder creation fails it is an
     * empty string, and the paths below then resolve against the process working directory.
     */
    private final String scriptRootDirectory = getScriptDirectory();
    private final Path scriptPath;
    private final Path logPath;
    private final Path scriptTemplatePath;

    /**
     * Loads the variables
     */
    public OpennessScriptManager() {
        // Resources are set up before the template is copied below, so that scriptTemplate.opns is
        // already in the directory when the copy reads it.
        setupOpennessResources();

        scriptPath = Paths.get(scriptRootDirectory, SCRIPT_NAME);
        logPath = Paths.get(scriptRootDirectory, LOG_NAME);
        scriptTemplatePath = Paths.get(scriptRootDirectory, SCRIPT_TEMPLATE_NAME);

        createScriptFromTemplate();
    }

    /**
     * Creates the script.opns from the scriptTemplate.opns
     */
    public void createScriptFromTemplate() {
        try {
            // REPLACE_EXISTING discards any earlier edits and gives a fresh script with all
            // placeholders each time; a failure is only reported, so the previous script.opns, or
            // none, stays in place.
            Files.copy(scriptTemplatePath, scriptPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            UAB_LOGGER.severe("Failed to create " + scriptPath + " file. "
                + "UAB should be started with administrator privileges. Exception details: " + e);
        }
    }

    /**
     * Checks if the "TIA_TOOLS_LOCATION" exist and if there is an up-to-date commands.properties in the script
     * directory. If not it copies the resources.
     */
    private void setupOpennessResources() {
        try {
            //Copies resources only when needed
            Resource[] resources = PathMatchingResourceLoader.loadResources(TIA_TOOLS_LOCATION);
            // With no matching classpath folder there is nothing to copy, so setup stops after
            // reporting it.
            if(resources == null || resources.length == 0) { 
                UAB_LOGGER.severe("Classpath resource not found: " + TIA_TOOLS_LOCATION);
                return; 
            }

            // The existence check short-circuits first, which ensures the version comparison can
            // open the local commands.properties. Only the first matched resource is copied, and
            // getScriptDirectory runs again here, repeating the registry lookup and directory
            // creation.
            if (!Paths.get(scriptRootDirectory, COMMANDS_PROPERTIES).toFile().exists() || isRequiredToUpdateResources()) {
                ClassPathResourcesCopier.copyResources(resources[0].getURI(), getScriptDirectory());
            }
        } catch (IOException e) {
            String message = "Exception executing the TIAClient : " + e.getMessage();
            UAB_LOGGER.severe(message);
            LOGGER.log(Level.SEVERE, message, e);
        }
    }

    /**
     * Compares the VERSION entries of the bundled and local commands.properties, ignoring case:
     * bundled 1.2 against local 1.1 gives true, equal values give false, and a bundled file
     * without VERSION gives false. If no bundled commands.properties is found, it answers true.
     */
    private boolean isRequiredToUpdateResources() throws IOException {
        Optional<Resource> resource = PathMatchingResourceLoader.loadFirstMatchingResourceIfExist(TIA_TOOLS_LOCATION + COMMANDS_PROPERTIES);
        if (resource.isPresent()) {
            try (InputStream classpathStream = resource.get().getInputStream();
                 FileInputStream inputStream = new FileInputStream(Paths.get(scriptRootDirectory, COMMANDS_PROPERTIES).toFile())) {
                String classpathResourcesVersion = getPropertiesVersion(classpathStream);
                String userResourcesVersion = getPropertiesVersion(inputStream);
                return classpathResourcesVersion != null && !classpathResourcesVersion.equalsIgnoreCase(userResourcesVersion);
            }
        }
        return true;
    }

    /**
     * A load failure is logged at INFO level and the properties read so far are still queried, so
     * the result is null when the stream is unreadable or has no VERSION key.
     */
    private String getPropertiesVersion(InputStream inputStream) {
        Properties properties = new Properties();
        try {
            properties.load(inputStream);
        } catch (IOException e) {
            LOGGER.log(Level.INFO, "Unable to load properties: ", e);
        }
        return properties.getProperty("VERSION");
    }

    private String getScriptDirectory() {
        String registryLocation;
        try {
            registryLocation = UabRegistryManager.getInstance().getRepositoryLocation();
        } catch (UabRegistryManager.CouldNotGetRegistryManagerException e) {
            UAB_LOGGER.severe("Openness script directory setup failed. 'registryLocation' property must be configured correctly.");
            LOGGER.log(Level.SEVERE, "Openness script directory setup failed. 'registryLocation' property must be configured correctly: ", e);
            return "";
        }

        // Scripts live in Tools/TIACli under the repository location; createDirectories also
        // succeeds when the folders already exist.
        Path scriptDirectory = Paths.get(registryLocation, "Tools", "TIACli");
        try {
            Files.createDirectories(scriptDirectory);
        } catch (IOException e) {
            UAB_LOGGER.severe("Openness script directory setup failed. Unable to create required folder structure.");
            LOGGER.log(Level.SEVERE, "Openness script directory setup failed. Unable to create required folder structure: ", e);
            return "";
        }
        return scriptDirectory.toString();
    }

    /**
     * @return the script.opns path
     */
    public String getScriptPath() {
        return scriptPath.toString();
    }

    /**
     * @return the ScripterLog.txt path
     */
    public String getLogPath() {
        return logPath.toString();
    }

    /**
     * Finds a phrase in the script file and replaces it
     * @param target the phrase to replace
     * @param replacement the replacement string
     */
    public void findAndReplace(String target, String replacement) {
        // Builds the same path as scriptPath, so edits land in the file that getScriptPath
        // reports.
        Path filePath = Paths.get(scriptRootDirectory, SCRIPT_NAME);
        ActionsUtils.findAndReplaceInFile(filePath, target, replacement);
    }

}
