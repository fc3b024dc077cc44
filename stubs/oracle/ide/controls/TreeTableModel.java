// Stand-in for the IDE's tree table model: a tree whose nodes have a value per column; column 0 is the tree.
package oracle.ide.controls;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {
  int getColumnCount();

  String getColumnName(int column);

  Object getValueAt(Object node, int column);
}
