/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.utilities;

public interface IDeviceInstance {

    String getDeviceTypeName();
}
