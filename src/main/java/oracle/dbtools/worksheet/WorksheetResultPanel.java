package oracle.dbtools.worksheet;

import java.awt.Component;

import javax.swing.JMenuItem;

/**
 * A result tab of the worksheet.
 */
public interface WorksheetResultPanel {
  Component getGUI();

  String getTabLabel();

  boolean isCloseable();

  /**
   * Items for the tab's context menu; panels are the other result tabs of the same pane.
   */
  JMenuItem[] getTabDynamicCtxMenu(WorksheetResultPanel[] panels);
}
