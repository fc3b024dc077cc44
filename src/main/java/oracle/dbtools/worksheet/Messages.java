/*
 * Looks up worksheet text by key in this package's Messages bundle; an unknown key throws
 * MissingResourceException.
 */
package oracle.dbtools.worksheet;

import java.util.ResourceBundle;

public class Messages {
  private static final ResourceBundle RESOURCE_BUNDLE =
    ResourceBundle.getBundle("oracle.dbtools.worksheet.Messages");

  public static String getString(String key) {
    return RESOURCE_BUNDLE.getString(key);
  }
}
