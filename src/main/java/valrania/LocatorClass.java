package valrania;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Finds the folder that holds the program's own files: the folder of the classes, or the folder
 * of the jar they are loaded from.
 */
public class LocatorClass {
    public String pathString;

    public LocatorClass() {
        File location;
        try {
            location = new File(LocatorClass.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException ex) {
            location = new File(System.getProperty("user.dir"));
        }
        if (location.isFile()) {
            location = location.getParentFile();
        }
        pathString = location.getAbsolutePath();
    }
}
