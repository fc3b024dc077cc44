package oracle.dbtools.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class Service {
  /**
   * Copies the file at url into dir under its own name.
   */
  public static void copy(URL url, String dir) throws IOException {
    String path = url.getPath();
    try (InputStream in = url.openStream()) {
      Files.copy(in, Paths.get(dir, path.substring(path.lastIndexOf('/') + 1)),
                 StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
