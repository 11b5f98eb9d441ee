/*
 * Gives each test a private copy of the example application with chosen keys of application.xml
 * changed, runs the plug-in's generation on it and keeps what it printed. The static block runs
 * once per JVM, so all instances share one registry folder and one executable setting. run()
 * replaces the application bean in the CoreManager singleton, so two generations must not overlap.
 * received() needs run() first, because log stays null until then.
 */
package research.ch.cern.unicos.plugins.tiapg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.cpc.plcclient.MultiCallPlcClient;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * Runs one generation of the plug-in, as the host does, on a copy of the example application
 * (stubs/example) with some of its values changed. The log is what the run printed.
 */
final class Generation {

    /**
     * Resolved against the working directory when the class loads, so tests must start in the
     * folder that holds stubs.
     */
    static final Path EXAMPLE = Paths.get("stubs", "example").toAbsolutePath();

    static {
        try {
            System.setProperty("registryLocation", Files.createTempDirectory("uab").resolve("registry").toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // MultiCallPlcClient.getExecutable reads this property and throws IOException if it does
        // not name an existing file.
        System.setProperty(MultiCallPlcClient.EXECUTABLE_PROPERTY, Paths.get("stubs", "tiacli", "TIAcli.exe").toAbsolutePath().toString());
    }

    final Path application;
    String log;
    Exception failure;

    /**
     * Copies the example application into the folder and applies the changes (a null value removes
     * the key).
     */
    Generation(Path folder, Map<String, String> changes) throws IOException {
        // The filter drops every file or folder named Output at any depth, so each copy starts
        // without generated output.
        FileUtils.copyDirectory(EXAMPLE.toFile(), folder.toFile(), file -> !file.getName().equals("Output"));
        application = folder.resolve("application.xml");
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(application)) {
            properties.loadFromXML(input);
        }
        changes.forEach((key, value) -> {
            if (value == null) {
                properties.remove(key);
            } else {
                properties.setProperty(key, value);
            }
        });
        try (OutputStream output = Files.newOutputStream(application)) {
            properties.storeToXML(output, null);
        }
    }

    Generation run() throws IOException {
        CoreManager.getCoreBeansFactory().registerBean(ITechnicalParameters.class, new XMLConfigMapper(application));
        PrintStream console = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            TiaProjectGenerator.getPluginManager().runGeneration();
        } catch (Exception e) {
            // Kept rather than thrown, so a test can check both the failure and the log printed up
            // to it.
            failure = e;
        } finally {
            System.setOut(console);
        }
        log = buffer.toString(StandardCharsets.UTF_8);
        return this;
    }

    Path folder() {
        return application.getParent();
    }

    /**
     * The commands as TIACli received them, in order.
     */
    List<String> received() {
        // Keeps the text after the first "Running command: ", e.g. a line ending "]  Running
        // command: compileHardware --plc DemoCPU" gives "compileHardware --plc DemoCPU".
        return log.lines()
                  .filter(line -> line.contains("]  Running command: "))
                  .map(line -> line.substring(line.indexOf("Running command: ") + "Running command: ".length()))
                  .collect(Collectors.toList());
    }

    /**
     * The commands received that start with the given command name.
     */
    List<String> received(String command) {
        // The added space makes the match exact on the name: received("archive") takes "archive
        // --outputDir ..." but not a command whose name only starts with archive.
        return received().stream().filter(line -> line.startsWith(command + " ")).collect(Collectors.toList());
    }
}
