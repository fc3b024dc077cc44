package oracle.dbtools.raptor.images;

import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Icons by key; the bundle names each key's image file.
 */
public class RaptorImagesArb {
  private static final ResourceBundle RESOURCE_BUNDLE =
    ResourceBundle.getBundle("oracle.dbtools.raptor.images.RaptorImagesArb");

  public static Icon getIcon(String key) {
    return RaptorImage.getIcon(RESOURCE_BUNDLE.getString(key));
  }
}
