package oracle.dbtools.raptor.images;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class RaptorImage {
  /**
   * An image file of this package, by name.
   */
  public static Icon getIcon(String name) {
    return new ImageIcon(RaptorImage.class.getResource(name));
  }
}
