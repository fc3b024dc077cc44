/*
 * Tests how plan nodes match when two explain plans are compared, and the compare item of a result
 * tab's context menu. The trees built by node and plan mirror a plan with one scan of EMP whose
 * filter predicate text varies. The second test explains two queries on one connection and clicks
 * the compare item. It then checks that the compared panel's models reference each other and that
 * differing rows are drawn red.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.sql.Connection;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenuItem;
import javax.swing.JTree;

import oracle.dbtools.worksheet.WorksheetResultPanel;

import org.junit.jupiter.api.Test;

class CompareTest {
	private static AutotraceTreeNode node(String operation, String object, AutotraceTreeNode... children) {
		// Only the operation and object name are set; the three other constructor arguments stay
		// null.
		AutotraceTreeNode node = new AutotraceTreeNode(operation, object, null, null, null);
		for (AutotraceTreeNode child : children) {
			node.add(child);
		}
		return node;
	}

	/** SELECT STATEMENT over a full scan of EMP, filtered by the predicate. */
	private static AutotraceTreeNode plan(String scan, String predicate) {
		return node("SELECT STATEMENT", null,
				node(scan, "EMP", node("Filter Predicates", null, node(predicate, null))));
	}

	@Test
	void matchFindsTheSameStepsAndCascadesToChildrenOnRequest() {
		AutotraceTreeNode left = plan("TABLE ACCESS FULL", "SAL > 1");
		AutotraceTreeNode scan = (AutotraceTreeNode) left.getChildAt(0);
		AutotraceTreeNode predicates = (AutotraceTreeNode) scan.getChildAt(0);

		// matchExists searches the other tree from its root for the same step. A different access
		// operation fails, and so does the same operation on another table.
		assertTrue(scan.matchExists(plan("TABLE ACCESS FULL", "SAL > 1")));
		assertFalse(scan.matchExists(plan("TABLE ACCESS BY INDEX ROWID", "SAL > 1")));
		assertFalse(scan.match(node("TABLE ACCESS FULL", "DEPT")));

		AutotraceTreeNode otherPredicate = plan("TABLE ACCESS FULL", "SAL > 2");
		// Without cascadeDiff, match looks only at the node itself, so a predicate that differs
		// deep below still matches.
		assertTrue(left.match(otherPredicate));
		// With cascadeDiff set on the root, a difference in any descendant fails the match. The
		// lookup from scan fails as well, so the flag on the root also affects that node.
		left.cascadeDiff = true;
		assertFalse(left.match(otherPredicate));
		assertFalse(scan.matchExists(otherPredicate));

		// ignorePredicates skips predicate subtrees, so the trees match again; the predicates node
		// itself, however, no longer finds a match.
		left.ignorePredicates = true;
		assertTrue(left.match(otherPredicate));
		assertTrue(scan.matchExists(otherPredicate));
		assertFalse(predicates.matchExists(otherPredicate));
	}

	@Test
	void compareItemShowsBothPlansWithModelsPointingAtEachOther() throws Exception {
		Connection conn = Plans.connect("compare");
		AutotracePanel first = Plans.explain(conn, Plans.JOIN);
		AutotracePanel second = Plans.explain(conn, "select * from emp e, dept d where e.deptno = d.deptno");
		second.setTabLabel("Explain plan 2");
		AtomicReference<WorksheetResultPanel> shown = new AtomicReference<WorksheetResultPanel>();
		first.setContext(Plans.worksheet(shown::set));

		JMenuItem[] items = first.getTabDynamicCtxMenu(new WorksheetResultPanel[] { second });
		assertEquals(1, items.length);
		// The item text is "Compare with " followed by the other tab's label.
		assertEquals("Compare with Explain plan 2", items[0].getText());
		items[0].doClick();

		AutotracePanel compared = (AutotracePanel) shown.get();
		// The compared panel shows the first plan in mdl and the second in mdl.cmp. Each model's
		// cmp points at the other, and the popup's md2 is the second model.
		assertSame(first.mdl.getRoot(), compared.mdl.getRoot());
		assertSame(second.mdl.getRoot(), compared.mdl.cmp.getRoot());
		assertSame(compared.mdl, compared.mdl.cmp.cmp);
		assertSame(compared.mdl.cmp, compared.popup.md2);

		JTree tree = compared.tbl.getTree();
		// With predicates expanded, row 4 is the SAL filter, which only the first query has, so it
		// draws red; row 2, the EMP scan, appears in both and draws black.
		assertEquals(Color.RED, colour(tree, 4));
		assertEquals(Color.BLACK, colour(tree, 2));
	}

	/** The colour of a row as the tree draws it. */
	private static Color colour(JTree tree, int row) {
		// Asks the renderer for the row's component as not selected, expanded, not a leaf and
		// without focus, then reads its foreground colour.
		return tree.getCellRenderer().getTreeCellRendererComponent(tree,
				tree.getPathForRow(row).getLastPathComponent(), false, true, false, row, false).getForeground();
	}
}
