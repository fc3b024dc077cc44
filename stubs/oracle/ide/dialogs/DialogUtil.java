// Stand-in for the IDE's dialog factory.
package oracle.ide.dialogs;

import java.net.URL;

import oracle.ide.net.URLChooser;

public class DialogUtil {
  public static URLChooser newURLChooser() {
    return new URLChooser(null);
  }

  /** A chooser that opens in the folder of the given file. */
  public static URLChooser newURLChooser(URL start) {
    return new URLChooser(start);
  }
}
