package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.worksheet.AbstractWorksheetResultPanel;
import oracle.dbtools.worksheet.Messages;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.ide.controls.JTreeTable;

/**
 * Result tab that shows a statement's plan as a tree table, or two plans side by side when it
 * compares them.
 */
public class AutotracePanel extends AbstractWorksheetResultPanel {
	private static final long serialVersionUID = 1L;
	private static final String PLAN_QUERY = "SELECT ID, PARENT_ID, OPERATION, OPTIONS, OBJECT_NAME, COST, CARDINALITY,"
			+ " ACCESS_PREDICATES, FILTER_PREDICATES FROM PLAN_TABLE WHERE STATEMENT_ID = ? ORDER BY ID";
	/** Steps of a compared plan that the other plan lacks. */
	private static final Color DIFF_COLOR = Color.RED;

	public JTreeTable tbl;
	AutotraceTreeModel mdl;
	PopupAction popup;
	private String m_tabLabel;
	private String m_sql;

	/**
	 * An explain panel is labelled after the explain command until setTabLabel.
	 */
	public AutotracePanel(WorksheetContext ctx, boolean explain) {
		setContext(ctx);
		m_tabLabel = explain ? Messages.getString("WorksheetTaskUI.9") : null;
		mdl = new AutotraceTreeModel(this);
		tbl = new JTreeTable(mdl);
		renderPlanNodes(tbl);
		popup = new PopupAction(tbl, mdl);
		tbl.addMouseListener(popup);
		showTables(new JScrollPane(tbl));
	}

	private void showTables(Component tables) {
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		_resultsPanel.removeAll();
		_resultsPanel.add(tables, c);
	}

	/**
	 * Draws each row with its node's icon, tooltip and colour; when the tree's model is compared,
	 * steps with no match in the other plan get DIFF_COLOR.
	 */
	private static void renderPlanNodes(JTreeTable table) {
		table.getTree().setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				RowSrcNode node = (RowSrcNode) value;
				AutotraceTreeModel cmp = ((AutotraceTreeModel) tree.getModel()).cmp;
				setIcon(node.getIcon());
				setToolTipText(node.tooltip());
				setForeground(cmp != null && cmp.getRoot() != null
						&& !node.matchExists((RowSrcNode) cmp.getRoot()) ? DIFF_COLOR : node.getColor());
				return this;
			}
		});
	}

	public void changeMdl(AutotraceTreeModel model) {
		mdl = model;
		tbl.setTreeTableModel(model);
		popup.mdl = model;
	}

	/**
	 * Has the database write the plan of sql into PLAN_TABLE under id.
	 */
	public void explainPlan(String sql, String id, Connection conn) {
		m_sql = sql;
		try (PreparedStatement ps = conn.prepareStatement(
				"EXPLAIN PLAN SET STATEMENT_ID = '" + id + "' INTO PLAN_TABLE FOR " + sql)) {
			ps.execute();
		} catch (SQLException e) {
			ExceptionHandler.handleException(e);
			publishStatusMessage(e.getMessage(), e);
		}
	}

	/**
	 * Reads the PLAN_TABLE rows of id into a tree: each row under its parent, with its access and
	 * filter predicates as child nodes. The tree replaces the shown one on the event dispatch thread.
	 */
	public void fetchPlan(String sql, String id, Connection conn) {
		Map<String, AutotraceTreeNode> nodes = new HashMap<String, AutotraceTreeNode>();
		AutotraceTreeNode root = null;
		try (PreparedStatement ps = conn.prepareStatement(PLAN_QUERY)) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String operation = rs.getString("OPERATION");
					String options = rs.getString("OPTIONS");
					AutotraceTreeNode node = new AutotraceTreeNode(
							options == null ? operation : operation + " " + options, rs.getString("OBJECT_NAME"),
							rs.getString("COST"), rs.getString("CARDINALITY"), operation);
					addPredicates(node, "Access Predicates", rs.getString("ACCESS_PREDICATES"));
					addPredicates(node, "Filter Predicates", rs.getString("FILTER_PREDICATES"));
					AutotraceTreeNode parent = nodes.get(rs.getString("PARENT_ID"));
					if (parent == null) {
						root = node;
					} else {
						parent.add(node);
					}
					nodes.put(rs.getString("ID"), node);
				}
			}
		} catch (SQLException e) {
			ExceptionHandler.handleException(e);
			publishStatusMessage(e.getMessage(), e);
		}
		final AutotraceTreeNode plan = root;
		SwingUtilities.invokeLater(() -> mdl.setRoot(plan));
	}

	private static void addPredicates(AutotraceTreeNode node, String label, String predicates) {
		if (predicates != null) {
			AutotraceTreeNode predicatesNode = new AutotraceTreeNode(label, null, null, null, label);
			predicatesNode.add(new AutotraceTreeNode(predicates, null, null, null, null));
			node.add(predicatesNode);
		}
	}

	/**
	 * One item per other plan panel, which shows this plan and that one side by side.
	 */
	public JMenuItem[] getTabDynamicCtxMenu(WorksheetResultPanel[] panels) {
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		for (WorksheetResultPanel panel : panels) {
			if (panel instanceof AutotracePanel) {
				final AutotracePanel other = (AutotracePanel) panel;
				JMenuItem item = new JMenuItem(Messages.getString("AutotracePanel.CompareWith") + " " + other.getTabLabel());
				item.addActionListener(e -> getContext().getCallback().showResultPanel(compareWith(other)));
				items.add(item);
			}
		}
		return items.toArray(new JMenuItem[0]);
	}

	/**
	 * A panel with this plan on the left and the other on the right, each model set to compare
	 * with the other.
	 */
	private AutotracePanel compareWith(AutotracePanel other) {
		AutotracePanel panel = new AutotracePanel(getContext(), false);
		panel.setTabLabel(getTabLabel() + " / " + other.getTabLabel());
		AutotraceTreeModel right = new AutotraceTreeModel(panel);
		JTreeTable rightTbl = new JTreeTable(right);
		renderPlanNodes(rightTbl);
		panel.mdl.setRoot((TreeNode) mdl.getRoot());
		right.setRoot((TreeNode) other.mdl.getRoot());
		panel.mdl.cmp = right;
		right.cmp = panel.mdl;
		panel.tbl.removeMouseListener(panel.popup);
		panel.popup = new PopupAction(panel.tbl, panel.mdl, rightTbl, right);
		panel.tbl.addMouseListener(panel.popup);
		rightTbl.addMouseListener(new PopupAction(rightTbl, right, panel.tbl, panel.mdl));
		for (JTree tree : new JTree[] { panel.tbl.getTree(), rightTbl.getTree() }) {
			for (int i = 0; i < tree.getRowCount(); i++) {
				tree.expandRow(i);
			}
		}
		JSplitPane sides = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(panel.tbl),
				new JScrollPane(rightTbl));
		sides.setResizeWeight(0.5);
		panel.showTables(sides);
		return panel;
	}

	public void setTabLabel(String label) {
		m_tabLabel = label;
	}

	public String getTabLabel() {
		return m_tabLabel;
	}

	public Component getGUI() {
		return this;
	}

	public boolean isCloseable() {
		return true;
	}

	protected void initCommands() {
	}

	public void clear() {
		mdl.setRoot(null);
	}

	public String getConnectionName() {
		return getContext() == null ? null : getContext().getConnectionName();
	}

	public String getSQL() {
		return m_sql;
	}

	/**
	 * The shown rows of the plan, a line each, indented by depth, with the columns after a tab.
	 */
	public String getOutputText() {
		StringBuilder text = new StringBuilder();
		JTree tree = tbl.getTree();
		for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath path = tree.getPathForRow(i);
			text.append("  ".repeat(path.getPathCount() - 1));
			for (int c = 0; c < mdl.getColumnCount(); c++) {
				Object value = mdl.getValueAt(path.getLastPathComponent(), c);
				text.append(c == 0 ? "" : "\t").append(value == null ? "" : value);
			}
			text.append('\n');
		}
		return text.toString();
	}
}
