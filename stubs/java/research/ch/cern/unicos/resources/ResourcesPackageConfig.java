/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.resources;

import java.util.List;

import research.ch.cern.unicos.resourcespackage.Baseline;

/**
 * The resource package of the application: its baselines and sub-packages.
 */
public class ResourcesPackageConfig {

    private final List<Baseline> baselines;
    private final List<SubPackage> subPackages;

    public ResourcesPackageConfig(List<Baseline> baselines, List<SubPackage> subPackages) {
        this.baselines = baselines;
        this.subPackages = subPackages;
    }

    public List<Baseline> getBaselines() {
        return baselines;
    }

    public List<SubPackage> getSubPackages() {
        return subPackages;
    }

    public static class SubPackage {

        private final String artifactId;

        public SubPackage(String artifactId) {
            this.artifactId = artifactId;
        }

        public String getArtifactId() {
            return artifactId;
        }
    }
}
