// Stand-in for the IDE's tree table: a JTable whose rows are the shown rows of a JTree, drawn by that tree in the first column.
package oracle.ide.controls;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

public class JTreeTable extends JTable {
  private static final long serialVersionUID = 1L;
  private static final int TREE_COLUMN_WIDTH = 320;

  private final TreeRenderer m_tree;
  private final Rows m_rows = new Rows();

  public JTreeTable(TreeTableModel model) {
    m_tree = new TreeRenderer(model);
    m_tree.setRowHeight(getRowHeight());
    m_tree.addTreeExpansionListener(m_rows);
    model.addTreeModelListener(m_rows);
    setModel(m_rows);
    setDefaultRenderer(TreeTableModel.class, m_tree);
  }

  public JTree getTree() {
    return m_tree;
  }

  public void setTreeTableModel(TreeTableModel model) {
    m_tree.getModel().removeTreeModelListener(m_rows);
    m_tree.setModel(model);
    model.addTreeModelListener(m_rows);
    m_rows.fireTableStructureChanged();
  }

  /** The tree column starts wider than the others. */
  public void createDefaultColumnsFromModel() {
    super.createDefaultColumnsFromModel();
    if (getColumnCount() > 0) {
      getColumnModel().getColumn(0).setPreferredWidth(TREE_COLUMN_WIDTH);
    }
  }

  private TreeTableModel model() {
    return (TreeTableModel) m_tree.getModel();
  }

  /** The table rows: the tree's shown rows, refreshed whenever the tree or its model changes. */
  private class Rows extends AbstractTableModel implements TreeExpansionListener, TreeModelListener {
    private static final long serialVersionUID = 1L;

    public int getRowCount() {
      return m_tree.getRowCount();
    }

    public int getColumnCount() {
      return model().getColumnCount();
    }

    public String getColumnName(int column) {
      return model().getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
      return column == 0 ? TreeTableModel.class : Object.class;
    }

    public Object getValueAt(int row, int column) {
      TreePath path = m_tree.getPathForRow(row);
      return path == null ? null : model().getValueAt(path.getLastPathComponent(), column);
    }

    public void treeExpanded(TreeExpansionEvent e) {
      fireTableDataChanged();
    }

    public void treeCollapsed(TreeExpansionEvent e) {
      fireTableDataChanged();
    }

    public void treeNodesChanged(TreeModelEvent e) {
      fireTableDataChanged();
    }

    public void treeNodesInserted(TreeModelEvent e) {
      fireTableDataChanged();
    }

    public void treeNodesRemoved(TreeModelEvent e) {
      fireTableDataChanged();
    }

    public void treeStructureChanged(TreeModelEvent e) {
      fireTableDataChanged();
    }
  }

  /** The tree, as tall as the table, painted shifted so that the row being drawn shows in its cell. */
  private class TreeRenderer extends JTree implements TableCellRenderer {
    private static final long serialVersionUID = 1L;
    private int m_paintedRow;

    TreeRenderer(TreeTableModel model) {
      super(model);
    }

    public void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, 0, width, JTreeTable.this.getHeight());
    }

    public void paint(Graphics g) {
      g.translate(0, -m_paintedRow * getRowHeight());
      super.paint(g);
    }

    /** The table asks with the point in the cell; the tree finds the row at that height. */
    public String getToolTipText(MouseEvent e) {
      return super.getToolTipText(new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(),
                                                 e.getY() + m_paintedRow * getRowHeight(), e.getClickCount(), false));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                                                   boolean hasFocus, int row, int column) {
      m_paintedRow = row;
      setBackground(selected ? table.getSelectionBackground() : table.getBackground());
      return this;
    }
  }
}
