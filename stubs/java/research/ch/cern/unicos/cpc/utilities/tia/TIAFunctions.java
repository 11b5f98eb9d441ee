/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.cpc.utilities.tia;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;

public final class TIAFunctions {

    private TIAFunctions() {
    }

    /**
     * @return the device type's TIA target parameter ("DeviceType:<type name>:<parameter>")
     */
    public static String getTargetDeviceInformationParam(String parameter, String deviceTypeName) {
        return CoreManager.getCoreBeansFactory()
                          .getBean(ITechnicalParameters.class)
                          .getXMLConfigMapper()
                          .getParameter("DeviceType:" + deviceTypeName + ":" + parameter);
    }
}
