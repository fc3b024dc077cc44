/*
 * Logs any throwable at WARNING level under this class's logger, using its message as the text.
 */
package oracle.dbtools.raptor.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ExceptionHandler {
  public static void handleException(Throwable t) {
    Logger.getLogger(ExceptionHandler.class.getName()).log(Level.WARNING, t.getMessage(), t);
  }
}
