package research.ch.cern.unicos.plugins.tiapg.model;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * Gets command to be run from properties-file.
 */
@Named
public class CommandsService {

    private final UABLogger uabLogger = UABLogger.getLogger();
    /**
     * Shared across calls. Each load starts from an empty map, so keys removed from the file are
     * dropped.
     */
    private final Properties properties = new Properties();

    /**
     * Get commands for the given {@link BaseTiaAction}. If the commands could not be found, Optional.empty() is
     * returned.
     * @param baseTiaAction the command description associated with a specific action
     * @return command specified in properties file if there is a match
     */
    public Optional<List<String>> getCommandsForType(BaseTiaAction baseTiaAction) {

        String registryLocation = System.getProperty("registryLocation");
        // Without this system property nothing is loaded, and only keys loaded by earlier calls
        // are used.
        if (StringUtils.isNotEmpty(registryLocation)) {

            String uabRoot = Paths.get(registryLocation).getParent().toAbsolutePath().toString();
            Path commandsPath = Paths.get(uabRoot, "repository", "Tools", "TIACli", "commands.properties");
            properties.clear();
            try (FileInputStream commandsStream = new FileInputStream(commandsPath.toFile())) {
                properties.load(commandsStream);
            } catch (IOException e) {
                // On failure, no entries are kept, so each action uses its own commands.
                uabLogger.info("Failed to load properties file with commands. Will use defaults. " + e.getMessage());
            }
        }

        // Keyed by action name. "a;b" gives [a, b]. Trailing empty parts are dropped, but a middle
        // one in "a;;b" is kept.
        return Optional.ofNullable(properties.getProperty(baseTiaAction.getName()))
                .map(line -> Arrays.stream(line.split(";")).collect(Collectors.toList()));
    }
}
