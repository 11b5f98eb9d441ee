/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return the extension without the dot, or "" where there is none
     */
    public static String getFileExtension(File file) {
        return FilenameUtils.getExtension(file.getName());
    }

    /**
     * Copies the files and folders into the directory, creating it where needed.
     */
    public static void copyFilesToDirectory(File[] files, File directory) throws IOException {
        for (File file : files) {
            org.apache.commons.io.FileUtils.copyToDirectory(file, directory);
        }
    }
}
