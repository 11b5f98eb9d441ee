/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.parametershandling;

import research.ch.cern.unicos.utilities.XMLConfigMapper;

public interface ITechnicalParameters {

    XMLConfigMapper getXMLConfigMapper();
}
