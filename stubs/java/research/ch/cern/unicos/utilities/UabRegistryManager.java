/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.utilities;

import java.nio.file.Paths;

/**
 * Where the host keeps its repository: the folder "repository" beside the registry named by the
 * "registryLocation" system property.
 */
public final class UabRegistryManager {

    private static final UabRegistryManager INSTANCE = new UabRegistryManager();

    private UabRegistryManager() {
    }

    public static UabRegistryManager getInstance() {
        return INSTANCE;
    }

    public String getRepositoryLocation() throws CouldNotGetRegistryManagerException {
        String registryLocation = System.getProperty("registryLocation");
        if (registryLocation == null || registryLocation.isEmpty()) {
            throw new CouldNotGetRegistryManagerException("The 'registryLocation' property is not set");
        }
        return Paths.get(registryLocation).toAbsolutePath().getParent().resolve("repository").toString();
    }

    public static class CouldNotGetRegistryManagerException extends Exception {

        public CouldNotGetRegistryManagerException(String message) {
            super(message);
        }
    }
}
