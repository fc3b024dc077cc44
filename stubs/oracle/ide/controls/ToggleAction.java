// Stand-in for the IDE's toolbar action: an Action with a selected state.
package oracle.ide.controls;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class ToggleAction extends AbstractAction {
  private static final long serialVersionUID = 1L;

  public ToggleAction(String name, Icon icon) {
    super(name, icon);
  }

  public void setState(boolean selected) {
    putValue(SELECTED_KEY, selected);
  }
}
