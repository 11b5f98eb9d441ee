/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.utilities;

import java.io.IOException;
import java.util.Arrays;
import java.util.Optional;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public final class PathMatchingResourceLoader {

    private PathMatchingResourceLoader() {
    }

    public static Resource[] loadResources(String locationPattern) throws IOException {
        return new PathMatchingResourcePatternResolver().getResources(locationPattern);
    }

    public static Optional<Resource> loadFirstMatchingResourceIfExist(String locationPattern) throws IOException {
        return Arrays.stream(loadResources(locationPattern)).filter(Resource::exists).findFirst();
    }
}
