package oracle.dbtools.worksheet.commands.autotrace;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.ide.controls.TreeTableModel;

/**
 * The plan of an autotrace panel as a tree table: the step in the tree column, then its object,
 * cost and cardinality.
 */
public class AutotraceTreeModel extends DefaultTreeModel implements TreeTableModel {
	private static final long serialVersionUID = 1L;
	private static final String[] COLUMNS = { "OPERATION", "OBJECT_NAME", "COST", "CARDINALITY" };

	/** The model of the plan this one is compared with, or null. */
	public AutotraceTreeModel cmp = null;

	public AutotraceTreeModel(AutotracePanel panel) {
		super(null);
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public Object getValueAt(Object node, int column) {
		AutotraceTreeNode n = (AutotraceTreeNode) node;
		switch (column) {
		case 0:
			return n.operation;
		case 1:
			return n.objectName;
		case 2:
			return n.cost;
		default:
			return n.cardinality;
		}
	}

	public HtmlWidget createHtmlWidget(JTree tree) {
		return new HtmlWidget(tree);
	}

	/**
	 * The rows that a tree over this model shows, as an HTML table.
	 */
	public class HtmlWidget {
		private final JTree tree;

		HtmlWidget(JTree tree) {
			this.tree = tree;
		}

		/**
		 * Each row is indented by its depth and shows its icon from images/ beside the page.
		 */
		public String render() {
			StringBuilder html = new StringBuilder("<TABLE border=1 cellpadding=2 cellspacing=0>\n<tr>");
			for (String column : COLUMNS) {
				html.append("<th>").append(column).append("</th>");
			}
			html.append("</tr>\n");
			for (int i = 0; i < tree.getRowCount(); i++) {
				TreePath path = tree.getPathForRow(i);
				AutotraceTreeNode node = (AutotraceTreeNode) path.getLastPathComponent();
				html.append("<tr><td style=\"padding-left:").append(16 * (path.getPathCount() - 1)).append("px\">");
				if (node.getIcon() != null) {
					html.append("<img src=\"images/").append(node.iconFile).append("\"> ");
				}
				for (int c = 0; c < COLUMNS.length; c++) {
					Object value = getValueAt(node, c);
					html.append(c == 0 ? "" : "<td>").append(value == null ? "" : escape(value.toString())).append("</td>");
				}
				html.append("</tr>\n");
			}
			return html.append("</TABLE>\n").toString();
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
