/*
 * Takes a status message along with the exception behind it; WorksheetCallback extends this.
 */
package oracle.dbtools.logging;

public interface IStatusMessageConsumer {
  void setStatusMessage(String message, Exception e);
}
