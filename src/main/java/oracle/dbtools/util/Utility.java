package oracle.dbtools.util;

import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.swing.JTextArea;

import oracle.dbtools.raptor.utils.ExceptionHandler;

public class Utility {
  /**
   * Prints the text after the standard print dialog, with the title as page header; false when the
   * dialog is cancelled or printing fails.
   */
  public static boolean printText(String title, String text) {
    try {
      return new JTextArea(text).print(title == null ? null : new MessageFormat(title), null);
    } catch (PrinterException e) {
      ExceptionHandler.handleException(e);
      return false;
    }
  }
}
