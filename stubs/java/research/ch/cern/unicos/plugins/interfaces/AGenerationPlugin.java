/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.plugins.interfaces;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resourcespackage.Baseline;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * A generation plug-in of the host. Its parameters are read from the loaded application under
 * "<plug-in id>:<path>".
 */
public abstract class AGenerationPlugin {

    private static volatile boolean generationInterrupted;

    protected final UABLogger uabLogger = UABLogger.getLogger();

    public abstract String getId();

    /**
     * The host's cancel flag.
     */
    public static boolean isGenerationInterrupted() {
        return generationInterrupted;
    }

    public static void setGenerationInterrupted(boolean interrupted) {
        generationInterrupted = interrupted;
    }

    public XMLConfigMapper getXMLConfig() {
        return CoreManager.getCoreBeansFactory().getBean(ITechnicalParameters.class).getXMLConfigMapper();
    }

    /**
     * @return the value of this plug-in's parameter, or null where it is absent
     */
    public String getPluginParameter(String path) {
        return getXMLConfig().getParameter(getId() + ":" + path);
    }

    public Map<String, String> getPluginParameterMap(String path) {
        return getXMLConfig().getParameterMap(getId() + ":" + path);
    }

    /**
     * @return the path in this plug-in's parameter, resolved against the application folder
     */
    public String getPluginConfigPath(String... path) {
        return getXMLConfig().getApplicationFolder().resolve(getPluginParameter(String.join(":", path))).toString();
    }

    /**
     * @return the resource package's baselines ("Resources:Baseline:<name>" = version) and
     *         sub-packages ("Resources:SubPackage:<artifact id>"), or empty where none is declared
     */
    public Optional<ResourcesPackageConfig> getResourcesConfig() {
        Map<String, String> baselines = getXMLConfig().getParameterMap("Resources:Baseline");
        if (baselines.isEmpty()) {
            return Optional.empty();
        }
        List<Baseline> baselineList = baselines.entrySet()
                                               .stream()
                                               .map(e -> new Baseline(e.getKey(), e.getValue()))
                                               .collect(Collectors.toList());
        List<ResourcesPackageConfig.SubPackage> subPackages = getXMLConfig().getParameterMap("Resources:SubPackage")
                                                                            .keySet()
                                                                            .stream()
                                                                            .map(ResourcesPackageConfig.SubPackage::new)
                                                                            .collect(Collectors.toList());
        return Optional.of(new ResourcesPackageConfig(baselineList, subPackages));
    }

    /**
     * @return the UNICOS instances ("Instance:<name>" = device type name)
     */
    public IInstancesFacade getUnicosProject() throws GenerationException {
        XMLConfigMapper config = getXMLConfig();
        return name -> {
            String deviceTypeName = config.getParameter("Instance:" + name);
            return deviceTypeName == null ? null : (IDeviceInstance) () -> deviceTypeName;
        };
    }
}
