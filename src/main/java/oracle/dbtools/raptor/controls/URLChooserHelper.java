package oracle.dbtools.raptor.controls;

import java.net.URL;

import oracle.ide.net.URLChooser;
import oracle.ide.net.URLChooserAdapter;

public class URLChooserHelper {
  public static URLChooserAdapter getURLChooserAdapter(URLChooser chooser) {
    return new URLChooserAdapter();
  }

  /**
   * The URL of the file chosen in the dialog.
   */
  public static URL getAdjustedURL(URLChooser chooser) {
    return chooser.getSelectedURL();
  }
}
