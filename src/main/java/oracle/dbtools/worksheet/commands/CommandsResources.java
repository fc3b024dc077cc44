/*
 * Looks up command text by key in the CommandsResources bundle, which is loaded once when the
 * class initializes; an unknown key throws.
 */
package oracle.dbtools.worksheet.commands;

import java.util.ResourceBundle;

public class CommandsResources {
  private static final ResourceBundle RESOURCE_BUNDLE =
    ResourceBundle.getBundle("oracle.dbtools.worksheet.commands.CommandsResources");

  public static String get(String key) {
    return RESOURCE_BUNDLE.getString(key);
  }
}
