// Stand-in for the IDE's toolbar: a JToolBar whose button tooltips end with the action's key binding.
package oracle.ide.controls;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class Toolbar extends JToolBar {
  private static final long serialVersionUID = 1L;

  public Toolbar() {
    setFloatable(false);
  }

  public JButton add(Action action) {
    return withToolTip(super.add(action), action);
  }

  public ToggleToolButton addToggleButton(ToggleAction action) {
    ToggleToolButton button = withToolTip(new ToggleToolButton(action), action);
    add(button);
    return button;
  }

  /** The action's name, then its "last-tooltip-suffix", such as " (Ctrl+S)". */
  private static <B extends AbstractButton> B withToolTip(B button, Action action) {
    Object suffix = action.getValue("last-tooltip-suffix");
    button.setToolTipText(action.getValue(Action.NAME) + (suffix == null ? "" : suffix.toString()));
    return button;
  }
}
