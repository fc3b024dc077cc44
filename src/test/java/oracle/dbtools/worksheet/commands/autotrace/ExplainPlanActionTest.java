/*
 * Tests explaining plans in three ways. The first checks the rows of the join plan with predicate
 * nodes expanded and then collapsed. The second runs an ExplainPlanAction through the background
 * task manager, which delivers its panel through the worksheet callback. The third checks
 * DBUtil.hasTransaction around an uncommitted update.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;

import org.junit.jupiter.api.Test;

class ExplainPlanActionTest {
	@Test
	void joinPlanShowsBothTablesTheirAccessAndPredicatesExpanded() throws Exception {
		Connection conn = Plans.connect("j1");
		// collapsePredNodes is a shared singleton setting read when a plan is shown, so it is set
		// before explaining and put back to false afterwards for the other tests.
		SerializedData.getInstance().collapsePredNodes = false;
		AutotracePanel panel = Plans.explain(conn, Plans.JOIN);
		assertEquals(List.of("SELECT STATEMENT", "NESTED LOOPS", "TABLE ACCESS FULL EMP", "Filter Predicates",
				"(\"E\".\"SAL\" > CAST(2000 AS NUMERIC(4)))", "TABLE ACCESS BY INDEX ROWID DEPT", "Filter Predicates",
				"(\"E\".\"DEPTNO\" = \"D\".\"DEPTNO\")", "INDEX UNIQUE SCAN PRIMARY_KEY_1", "Access Predicates",
				"DEPTNO = E.DEPTNO"), Plans.rows(panel));
		// The tree and the table agree: all 11 plan nodes are shown as rows.
		assertEquals(11, panel.tbl.getTree().getRowCount());
		assertEquals(11, panel.tbl.getRowCount());

		SerializedData.getInstance().collapsePredNodes = true;
		AutotracePanel collapsed = Plans.explain(conn, Plans.JOIN);
		SerializedData.getInstance().collapsePredNodes = false;
		// When collapsed, the three predicate texts are hidden, so 11 - 3 = 8 rows remain.
		assertEquals(8, collapsed.tbl.getTree().getRowCount());
	}

	@Test
	void worksheetCommandShowsItsPlanThroughTheCallback() throws Exception {
		Properties info = new Properties();
		info.setProperty("url", "jdbc:oracle:thin:@localhost:1521:j2");
		info.setProperty("user", "demo");
		info.setProperty("password", "demo");
		info.setProperty("driver", "oracle.jdbc.OracleDriver");
		// Registers the named connection that the worksheet context refers to, so the action can
		// open it by name.
		Connections.getInstance().addConnection("worksheet", info);
		CompletableFuture<WorksheetResultPanel> shown = new CompletableFuture<WorksheetResultPanel>();
		WorksheetContext ctx = Plans.worksheet(shown::complete);
		ctx.setConnectionName("worksheet");

		// The statement keeps its trailing ";" as typed in a worksheet.
		RaptorTaskManager.getInstance().addTask(new ExplainPlanAction("select dname from dept where deptno = 10 ;", ctx));

		AutotracePanel panel = (AutotracePanel) shown.get(10, TimeUnit.SECONDS);
		// The panel can arrive before its plan is filled, so the test polls up to 200 times at 50
		// ms each, which is 10 seconds, until the model has a root.
		for (int i = 0; i < 200 && panel.mdl.getRoot() == null; i++) {
			Thread.sleep(50);
		}
		// An empty invokeAndWait waits for UI updates already queued to finish before the rows are
		// read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(List.of("SELECT STATEMENT", "TABLE ACCESS BY INDEX ROWID DEPT", "Filter Predicates",
				"\"DEPTNO\" = 10", "INDEX UNIQUE SCAN PRIMARY_KEY_1", "Access Predicates", "DEPTNO = 10"),
				Plans.rows(panel));
	}

	@Test
	void hasTransactionOnlyWhileChangesAreUncommitted() throws Exception {
		Connection conn = Plans.connect("tx");
		conn.setAutoCommit(false);
		// With autocommit off, hasTransaction is false until an update leaves uncommitted changes,
		// and it is false again after rollback.
		assertFalse(DBUtil.hasTransaction(conn));
		conn.createStatement().executeUpdate("UPDATE EMP SET SAL = SAL + 1");
		assertTrue(DBUtil.hasTransaction(conn));
		conn.rollback();
		assertFalse(DBUtil.hasTransaction(conn));
	}
}
