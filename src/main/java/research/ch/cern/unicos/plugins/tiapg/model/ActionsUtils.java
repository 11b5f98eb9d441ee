package research.ch.cern.unicos.plugins.tiapg.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;

import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * Collection of utilities needed for all Actions (except for internal ones)
 */
public final class ActionsUtils {

    private static final Logger LOGGER = Logger.getLogger(ActionsUtils.class.getName());

    /**
     * Utility holder; the private constructor keeps it from being instantiated.
     */
    private ActionsUtils() {
        // do nothing
    }

    /**
     * Create a directory for the outputs of the action
     */
    public static void createOutputDirectoryIfMissing(TiaClientConfig tiaClientConfig, String directoryName) throws PlcClientExecutionException {
        String outputDirectory = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_DIRECTORY);
        try {
            // Creates any missing parent directories too, and does not fail when the directory
            // already exists.
            Files.createDirectories(Paths.get(outputDirectory, directoryName));
        } catch (IOException e) {
            throw new PlcClientExecutionException("Error when creating '" + directoryName + "' output directory. " + e.getMessage(), e);
        }
    }

    /**
     * Delete a directory ( recursively )
     */
    public static void deleteDirectory(String path) throws PlcClientExecutionException {
        try {
            File outputDir = new File(path);
            // A path that does not exist is left alone instead of raising an error.
            if (outputDir.exists()) {
                FileUtils.deleteDirectory(outputDir);
            }
        } catch (IOException e) {
            throw new PlcClientExecutionException("Error when deleting '" + path + "' directory. " + e.getMessage(), e);
       }
    }

    /**
     * Get the quoted names of the files in the directory matching the filter, separated by spaces
     * ( so it can be used as command )
     */
    public static String getFileListInOpennessFormat(String directoryPath, String fileRegexFilter) {
        try (Stream<Path> paths = Files.list(Paths.get(directoryPath))) {
            // The whole lower-cased path must match the regex, so the filter needs a leading ".*"
            // and lower-case letters, e.g. ".*\\.scl" matches "C:\\src\\A.SCL". The output holds
            // only the quoted file names, e.g. "a.scl" "b.scl".
            return paths.filter(f -> f.toString().toLowerCase().matches(fileRegexFilter))
                    .map(f -> "\"" + f.getFileName().toString() + "\"")
                    .collect(Collectors.joining(" "));

        } catch (IOException e) {

            String message = "Failed to read files from " + directoryPath
                    + ". Exception details: ";

            UABLogger.getLogger().warning(message + e);

            LOGGER.log(Level.SEVERE, message, e);

            // An unreadable directory gives the same empty string as a directory with no matching
            // files.
            return "";
        }
    }

    /**
     * The filter sees the raw line, quotes included. Blank lines are dropped after filtering.
     * Entries keep the file's order, and a line repeated in the file is repeated in the output.
     */
    private static String loadINPFile(String inpFilePath, Predicate<String> filter, Function<String, String> filenameToStringMapper, String joinStr) {
        try (Stream<String> lines = Files.lines(Paths.get(inpFilePath))) {
            return lines.filter(filter)
                    .filter(f -> !f.trim().isEmpty())
                    .map(filenameToStringMapper)
                    .collect(Collectors.joining(joinStr));

        } catch (IOException e) {
            String message = "Failed to read file " + inpFilePath
                    + ". Exception details: ";
            UABLogger.getLogger().severe(message + e);

            LOGGER.log(Level.SEVERE, message, e);
            return "";
        }
    }

    /**
     * Each INP line becomes two script lines. For the line "x.scl" (quotes kept) this gives select
     * ExternalSources "x.scl", then an indented blockgen ExternalSources.
     */
    private static final Function<String, String> OPENNESS_GENERATE_EXTERNAL_SOURCE = f -> "select ExternalSources " + f + "\r\n    blockgen ExternalSources";
    /**
     * CRLF plus four spaces, matching the indentation inside the mapper so every generated line
     * lines up.
     */
    private static final String NEW_LINE_STR = "\r\n    ";

    /**
     * Load the given inpFilePath as list of strings, each line stripped of its quotes.
     */
    public static List<String> loadINPLines(String inpFilePath) {
        try (Stream<String> lines = Files.lines(Paths.get(inpFilePath))) {
            // Every double quote in a line is removed, not just the enclosing pair.
            return lines.filter(f -> !f.trim().isEmpty())
                    .map(f -> f.replaceAll("\"", ""))
                    .collect(Collectors.toList());

        } catch (IOException e) {
            String message = "Failed to read file " + inpFilePath
                    + ". Exception details: ";
            UABLogger.getLogger().severe(message + e);

            LOGGER.log(Level.SEVERE, message, e);
            // A read failure gives an empty list, the same as a file with only blank lines.
            return Collections.emptyList();
        }
    }

    /**
     * Get a string with all file paths in INP file in proper format.
     */
    public static String loadINPFile(String inpFilePath) {
        return loadINPFile(inpFilePath, s -> true, OPENNESS_GENERATE_EXTERNAL_SOURCE, NEW_LINE_STR);
    }

    /**
     * Get a string with all selected file paths ( see selectedFiles parameter ) in INP file in proper format.
     *
     * @param inpFilePath   inp file with all files of the project.
     * @param selectedFiles list of files that should be included in the generated string
     */
    public static String loadINPFile(String inpFilePath, List<String> selectedFiles) {
        // A line is selected only if, with its quotes removed, it equals an entry of selectedFiles
        // exactly. The match is case-sensitive and surrounding spaces are not trimmed.
        return loadINPFile(inpFilePath, f -> selectedFiles.contains(f.replaceAll("\"", "")), OPENNESS_GENERATE_EXTERNAL_SOURCE, NEW_LINE_STR);
    }

    /**
     * Get a string with all selected file paths ( see selectedFiles parameter ) in INP file in proper format.
     *
     * @param inpFilePath   inp file with all files of the project.
     * @param selectedFiles list of files that should be included in the generated string
     * @param filenameToStringMapper function to call on each filename to be selected
     * @param joinStr string to be used to concatenate all entries
     */
    public static String loadINPFile(String inpFilePath, List<String> selectedFiles, Function<String, String> filenameToStringMapper, String joinStr) {
        return loadINPFile(inpFilePath, f -> selectedFiles.contains(f.replaceAll("\"", "")), filenameToStringMapper, joinStr);
    }


    /**
     * Replace all matches of a regular expression in a file
     *
     * @param filePath path to the file
     * @param target   regular expression of the text to be replaced
     * @param replacement replacement
     */
    public static void findAndReplaceInFile(Path filePath, String target, String replacement) {
        try {
            String template = FileUtils.readFileToString(filePath.toFile());
            // target is a regex. The replacement is quoted, so $ and \ are inserted literally.
            // Both read and write use the platform default charset.
            FileUtils.write(filePath.toFile(), template.replaceAll(target, Matcher.quoteReplacement(replacement)));
        } catch (IOException e) {
            // Failures are only logged, never thrown, so callers cannot tell whether the file was
            // changed.
            String message = "Failed to modify " + filePath
                    + " file. UAB should be started with administrator privileges. Exception details: ";
            UABLogger.getLogger().severe(message + e);

            LOGGER.log(Level.SEVERE, message, e);
        }
    }

    /**
     * Returns the given group of the first match of the regular expression in the file, or an empty string.
     */
    public static String findInFile(Path filePath, String regex, int groupNumber) {
        try {
            Pattern pattern = Pattern.compile(regex);
            String fileContent = FileUtils.readFileToString(filePath.toFile());
            Matcher matcher = pattern.matcher(fileContent);

            if (matcher.find()) {
                // Group 0 is the whole match. A group number past the pattern's groups throws and
                // is not caught here.
                return matcher.group(groupNumber);
            } else {
                UABLogger.getLogger().warning("Could not match " + regex + " in file " + filePath);
                return "";
            }
        } catch (IOException e) {
            String message = "Failed to search in " + filePath
                    + " file. Exception details: ";
            UABLogger.getLogger().severe(message + e);

            LOGGER.log(Level.SEVERE, message, e);
        }
        // Reached only after an IOException.
        return "";
    }

    public static void isTIAProjectFile(String extension, UABLogger uabLogger) {
        // Case-insensitive, so "ap18" is accepted. An unknown extension only logs a warning and
        // never stops the caller.
        if (Stream.of(TIAFileExtension.values()).noneMatch(v -> v.name().equalsIgnoreCase(extension))) {
            uabLogger.warning("The file with extension '" + extension + "' is not supported. It may not work with" +
                    " the current version of UAB and OpennessScripter");
        }
    }

    public static String getProjectPath(TiaClientConfig tiaClientConfig) {
        // Joined with the platform separator, then normalized. Example: directory C:\p, name plc,
        // extension ap18 gives "C:\p\plc.ap18" wrapped in quotes.
        String path = Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PROJECT_DIRECTORY),
                tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PROJECT_NAME) +
                "." + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PROJECT_EXTENSION))
                .normalize().toString();
        return "\"" + path + "\"";
    }

    public static String getPlcName(TiaClientConfig tiaClientConfig) {
        return "\"" + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PLC_NAME) + "\"";
    }

    public static boolean isInteractiveMode(TiaClientConfig tiaClientConfig) {
        // Only "true" in any letter case gives true. Null or any other value gives false.
        return Boolean.parseBoolean(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.INTERACTIVE_MODE));
    }

    /**
     * Names are compared case-insensitively with a file extension.
     */
    private enum TIAFileExtension {
        AP16, AP17, AP18, AP19
    }
}
