// Stand-in for the IDE's toolbar toggle button.
package oracle.ide.controls;

import javax.swing.Action;
import javax.swing.JToggleButton;

public class ToggleToolButton extends JToggleButton {
  private static final long serialVersionUID = 1L;

  public ToggleToolButton(Action action) {
    super(action);
    setHideActionText(true);
  }
}
