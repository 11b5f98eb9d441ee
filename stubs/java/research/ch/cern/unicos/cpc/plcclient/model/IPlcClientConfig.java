/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.cpc.plcclient.model;

import research.ch.cern.unicos.cpc.plcclient.output.IPlcOutputParser;

public interface IPlcClientConfig {

    void addActionOutputParser(String actionName, IPlcOutputParser parser);
}
