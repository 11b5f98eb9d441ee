/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.utilities;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ClassPathResourcesCopier {

    private ClassPathResourcesCopier() {
    }

    /**
     * Copies the folder behind the URI (a folder, or a folder in a jar) into the destination folder.
     */
    public static void copyResources(URI source, String destination) throws IOException {
        Path sourceFolder;
        try {
            sourceFolder = Paths.get(source);
        } catch (FileSystemNotFoundException e) {
            sourceFolder = FileSystems.newFileSystem(source, Collections.emptyMap()).provider().getPath(source);
        }
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(sourceFolder)) {
            paths = walk.collect(Collectors.toList());
        }
        for (Path path : paths) {
            Path target = Paths.get(destination, sourceFolder.relativize(path).toString());
            if (Files.isDirectory(path)) {
                Files.createDirectories(target);
            } else {
                Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
