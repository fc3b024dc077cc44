/*
 * Test helpers shared by the plan and tuning tests. They open a connection per sid on localhost
 * and explain a statement into a fresh AutotracePanel with no worksheet attached. They also list a
 * plan's nodes as text and build a worksheet context whose callback forwards each shown result
 * panel.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.worksheet.WorksheetCallback;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;

/** Plans explained over the database stand-in, as the demo start explains them. */
public class Plans {
	public static final String JOIN = "select * from emp e, dept d where e.deptno = d.deptno and e.sal > 2000";

	public static Connection connect(String sid) throws SQLException {
		return DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + sid, "demo", "demo");
	}

	public static AutotracePanel explain(Connection conn, String sql) throws Exception {
		// The action gets no statement text and an empty context; the SQL is passed to
		// executeExplainPlan instead.
		ExplainPlanAction action = new ExplainPlanAction(null, new WorksheetContext());
		// The panel is set before explaining so that the plan fills this panel, which is the one
		// returned.
		action.setAutoTracePanel(new AutotracePanel(null, true));
		action.setConnection(conn);
		action.executeExplainPlan(sql);
		// An empty invokeAndWait lets UI work queued by the explain finish before the panel is
		// returned.
		SwingUtilities.invokeAndWait(() -> { });
		return action.getAutoTracePanel();
	}

	/** Every node of the plan, depth first, as "operation [object]". */
	public static List<String> rows(AutotracePanel panel) {
		List<String> rows = new ArrayList<String>();
		Enumeration<?> nodes = ((DefaultMutableTreeNode) panel.mdl.getRoot()).preorderEnumeration();
		while (nodes.hasMoreElements()) {
			AutotraceTreeNode node = (AutotraceTreeNode) nodes.nextElement();
			// A node without an object name prints its operation alone, as in "NESTED LOOPS";
			// other nodes append the object after a space, as in "TABLE ACCESS FULL EMP".
			rows.add(node.objectName == null ? node.operation : node.operation + " " + node.objectName);
		}
		return rows;
	}

	/** A worksheet whose callback hands each shown result panel to shown. */
	public static WorksheetContext worksheet(final Consumer<WorksheetResultPanel> shown) {
		WorksheetContext ctx = new WorksheetContext();
		ctx.setCallback(new WorksheetCallback() {
			// Only showResultPanel does anything; the other three callbacks are ignored.
			public void focusPanel(WorksheetResultPanel resultPanel) {
			}

			public void setEnabled(boolean enabled) {
			}

			public void showResultPanel(WorksheetResultPanel resultPanel) {
				shown.accept(resultPanel);
			}

			public void setStatusMessage(String message, Exception e) {
			}
		});
		return ctx;
	}
}
