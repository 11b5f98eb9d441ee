/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.utilities;

public interface IInstancesFacade {

    /**
     * @return the instance, or null where none has that name
     */
    IDeviceInstance findInstanceByName(String name);
}
