/*
 * Tabbed pane whose tabs each carry a label and a small "x" button; pressing the button removes
 * that tab's component and then notifies each listener passed in for it. A mouse listener on the
 * pane catches popup triggers. When the clicked tab holds a WorksheetResultPanel, it asks that
 * panel for menu items built against every other result panel in the pane. The menu is shown only
 * when at least one item comes back.
 */
package oracle.dbtools.worksheet.editor;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import oracle.dbtools.raptor.controls.ITabCloseListner;
import oracle.dbtools.worksheet.WorksheetResultPanel;

/**
 * Tabs of the worksheet results. Each tab has a close button, and a right-click on a result tab
 * shows that panel's context menu for the other result tabs.
 */
public class WorksheetTabbedPane extends JTabbedPane {
  public WorksheetTabbedPane() {
    // Both press and release are handled because Swing reports the popup trigger on press on some
    // platforms and on release on others; showTabMenu checks isPopupTrigger, so only the
    // triggering event acts.
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        showTabMenu(e);
      }

      public void mouseReleased(MouseEvent e) {
        showTabMenu(e);
      }
    });
  }

  public void addTab(Icon icon, String title, final Component component,
                     final List<ITabCloseListner> listeners) {
    // The tab is added before its header is built so that indexOfComponent can find it when the
    // header is set below.
    addTab(title, icon, component);
    JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
    tab.setOpaque(false);
    tab.add(new JLabel(title, icon, JLabel.LEFT));
    JButton close = new JButton("x");
    close.setBorder(BorderFactory.createEmptyBorder());
    close.setContentAreaFilled(false);
    // Removing by component rather than by index keeps the button correct after other tabs move.
    // Listeners are told only after the tab is gone, and the list is read at click time.
    close.addActionListener(e -> {
      remove(component);
      for (ITabCloseListner l : listeners) {
        l.tabClosed();
      }
    });
    tab.add(close);
    setTabComponentAt(indexOfComponent(component), tab);
  }

  private void showTabMenu(MouseEvent e) {
    int index = indexAtLocation(e.getX(), e.getY());
    // indexAtLocation gives -1 when the point is over no tab; tabs that are not result panels get
    // no menu.
    if (!e.isPopupTrigger() || index < 0 || !(getComponentAt(index) instanceof WorksheetResultPanel)) {
      return;
    }
    List<WorksheetResultPanel> others = new ArrayList<WorksheetResultPanel>();
    for (int i = 0; i < getTabCount(); i++) {
      if (i != index && getComponentAt(i) instanceof WorksheetResultPanel) {
        others.add((WorksheetResultPanel) getComponentAt(i));
      }
    }
    JPopupMenu menu = new JPopupMenu();
    for (JMenuItem item : ((WorksheetResultPanel) getComponentAt(index))
           .getTabDynamicCtxMenu(others.toArray(new WorksheetResultPanel[0]))) {
      menu.add(item);
    }
    // A panel that offers no items gets no empty popup.
    if (menu.getComponentCount() > 0) {
      menu.show(this, e.getX(), e.getY());
    }
  }
}
