/*
 * Lists the resources with one extension that sit directly inside a package. It finds the package
 * through the context class loader, whether the package is in a jar or in a folder, and returns
 * URLs that can be opened.
 */
package oracle.dbtools.raptor.utils;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class FileUtils {
  /**
   * The files directly in a package with the given extension, from a folder or a jar on the
   * context class path.
   */
  public static List<URL> getFilesInPackage(String packageName, String extension) throws IOException {
    String path = packageName.replace('.', '/');
    String suffix = "." + extension;
    List<URL> files = new ArrayList<URL>();
    // Only the first match for the package on the class path is searched, and no match gives an
    // empty list.
    URL dir = Thread.currentThread().getContextClassLoader().getResource(path);
    if (dir == null) {
      return files;
    }
    if (dir.getProtocol().equals("jar")) {
      JarURLConnection connection = (JarURLConnection) dir.openConnection();
      JarFile jar = connection.getJarFile();
      for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
        String name = entries.nextElement().getName();
        // Subpackages are skipped because a further slash is not allowed: for package a.b and
        // extension sql, a/b/x.sql passes but a/b/c/y.sql does not.
        if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0 && name.endsWith(suffix)) {
          files.add(new URL("jar:" + connection.getJarFileURL() + "!/" + name));
        }
      }
    } else {
      // The URL path is percent-encoded, so it is decoded before being used as a file name;
      // listFiles gives null when the path is not a readable folder.
      File[] list = new File(URLDecoder.decode(dir.getPath(), StandardCharsets.UTF_8)).listFiles();
      for (File f : list == null ? new File[0] : list) {
        if (f.isFile() && f.getName().endsWith(suffix)) {
          files.add(f.toURI().toURL());
        }
      }
    }
    return files;
  }
}
