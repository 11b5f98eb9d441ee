/*
 * Stand-in for the code-generation host that loads this plug-in (the host cannot be had here, see
 * README): it loads an application file, sets what the host sets and runs one generation of the
 * TIA Project Generator, the log going to the console.
 */
package research.ch.cern.unicos.example;

import java.nio.file.Paths;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.cpc.plcclient.MultiCallPlcClient;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.plugins.tiapg.TiaProjectGenerator;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

public final class ExampleHost {

    private ExampleHost() {
    }

    /**
     * @param args the application file; stubs/example/application.xml by default
     */
    public static void main(String[] args) throws Exception {
        String application = args.length > 0 ? args[0] : "stubs/example/application.xml";
        // The host's registry; the TIACli tool resources go to the repository beside it
        setDefault("registryLocation", Paths.get("target", "uab", "registry").toAbsolutePath().toString());
        setDefault(MultiCallPlcClient.EXECUTABLE_PROPERTY, Paths.get("stubs", "tiacli", "TIAcli.exe").toAbsolutePath().toString());

        CoreManager.getCoreBeansFactory().registerBean(ITechnicalParameters.class, new XMLConfigMapper(Paths.get(application)));
        TiaProjectGenerator.getPluginManager().runGeneration();
    }

    private static void setDefault(String property, String value) {
        if (System.getProperty(property) == null) {
            System.setProperty(property, value);
        }
    }
}
