/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.utilities;

import java.util.List;
import java.util.stream.Collectors;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;

/**
 * The device types of the loaded application ("DeviceType:<type name>:<parameter>").
 */
public final class DeviceTypeFactory extends BaseDeviceTypeFactory {

    private final XMLConfigMapper config;

    private DeviceTypeFactory(XMLConfigMapper config) {
        this.config = config;
    }

    public static DeviceTypeFactory getInstance() throws CouldNotGetDeviceTypeFactoryException {
        try {
            return new DeviceTypeFactory(CoreManager.getCoreBeansFactory().getBean(ITechnicalParameters.class).getXMLConfigMapper());
        } catch (IllegalStateException e) {
            throw new CouldNotGetDeviceTypeFactoryException("Could not get the device type factory: " + e.getMessage(), e);
        }
    }

    public List<String> getAllDeviceTypeNames() {
        return config.getParameterMap("DeviceType")
                     .keySet()
                     .stream()
                     .map(key -> key.split(":")[0])
                     .distinct()
                     .collect(Collectors.toList());
    }
}
