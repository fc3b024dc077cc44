package oracle.dbtools.worksheet;

import oracle.dbtools.logging.IStatusMessageConsumer;

/**
 * How commands reach the worksheet that started them. Its status line takes the status messages of
 * the result panels.
 */
public interface WorksheetCallback extends IStatusMessageConsumer {
  void focusPanel(WorksheetResultPanel resultPanel);

  void setEnabled(boolean enabled);

  void showResultPanel(WorksheetResultPanel resultPanel);
}
