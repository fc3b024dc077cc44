/*
 * Tests the plan panel's popup menu and the helpers around it. Menu items expand predicate nodes,
 * expand every row or collapse predicate texts, and they save the choice. A written choice is read
 * back, and the shown tree is rendered as an HTML table. Package files are listed and copied from
 * a folder and from a jar.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JMenuItem;
import javax.swing.JTree;

import oracle.dbtools.raptor.utils.FileUtils;
import oracle.dbtools.util.Service;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PopupActionTest {
	@TempDir
	Path dir;

	/**
	 * Clicks the menu item at that position; as the test below shows, 0 shows predicate texts, 1
	 * expands every row and 2 hides predicate texts.
	 */
	private static void choose(AutotracePanel panel, int item) {
		((JMenuItem) panel.popup.popup.getComponent(item)).doClick();
	}

	/** The plan has 3 predicate nodes with a text each, 11 rows in all. */
	@Test
	void menuExpandsAndCollapsesPredicatesAndSavesTheChoice() throws Exception {
		SerializedData.getInstance().collapsePredNodes = false;
		AutotracePanel panel = Plans.explain(Plans.connect("popup"), Plans.JOIN);
		JTree tree = panel.tbl.getTree();

		choose(panel, 2);
		// Hiding the three predicate texts leaves 11 - 3 = 8 rows.
		assertEquals(8, tree.getRowCount());
		assertEquals(8, panel.tbl.getRowCount());
		assertTrue(SerializedData.getInstance().collapsePredNodes);

		choose(panel, 0);
		assertEquals(11, tree.getRowCount());
		assertFalse(SerializedData.getInstance().collapsePredNodes);

		// Collapsing row 1, the nested loops, hides everything below it; item 1 brings all 11 rows
		// back.
		tree.collapseRow(1);
		choose(panel, 1);
		assertEquals(11, tree.getRowCount());

		// A click at x 5, two pixels below the top of row 2 (the EMP scan), toggles that row.
		// Collapsing it hides its two rows below, leaving 11 - 2 = 9, and a second click restores
		// 11.
		int y = tree.getRowBounds(2).y + 2;
		panel.popup.mouseClicked(new MouseEvent(panel.tbl, MouseEvent.MOUSE_CLICKED, 0, 0, 5, y, 1, false));
		assertEquals(9, tree.getRowCount());
		panel.popup.mouseClicked(new MouseEvent(panel.tbl, MouseEvent.MOUSE_CLICKED, 0, 0, 5, y, 1, false));
		assertEquals(11, tree.getRowCount());
	}

	@Test
	void collapsePredNodesIsReadBackByTheNextRun() {
		for (boolean collapse : new boolean[] { true, false }) {
			SerializedData.getInstance().collapsePredNodes = collapse;
			SerializedData.write();
			// Clearing instance makes getInstance read the written value back, so each pass checks
			// what write stored, first true and then false.
			SerializedData.instance = null;
			assertEquals(collapse, SerializedData.getInstance().collapsePredNodes);
		}
	}

	@Test
	void renderShowsTheShownRowsIndentedWithIconsAndColumns() throws Exception {
		SerializedData.getInstance().collapsePredNodes = false;
		AutotracePanel panel = Plans.explain(Plans.connect("render"), Plans.JOIN);
		// The indent is 16 pixels per depth: the EMP scan at depth 2 gets 32 and its predicate
		// text at depth 4 gets 64. The ">" in the predicate is escaped as "&gt;".
		String html = panel.mdl.createHtmlWidget(panel.tbl.getTree()).render();
		assertTrue(html.contains("<th>OPERATION</th><th>OBJECT_NAME</th><th>COST</th><th>CARDINALITY</th>"));
		assertTrue(html.contains("<tr><td style=\"padding-left:32px\"><img src=\"images/table_access.png\"> "
				+ "TABLE ACCESS FULL</td><td>EMP</td><td></td><td></td></tr>"), html);
		assertTrue(html.contains("<td style=\"padding-left:64px\">(\"E\".\"SAL\" &gt; CAST(2000 AS NUMERIC(4)))</td>"), html);
		// Splitting on "<tr><td" gives one more piece than there are rows, hence the minus one; 11
		// means every shown row was rendered.
		assertEquals(11, html.split("<tr><td").length - 1);
	}

	@Test
	void filesInPackageFromAFolderOrAJarAreCopiedUnderTheirNames() throws Exception {
		// The images package holds six png files, found from wherever the classes are loaded.
		List<URL> icons = FileUtils.getFilesInPackage("oracle.dbtools.worksheet.images", "png");
		assertEquals(6, icons.size());
		for (URL icon : icons) {
			Service.copy(icon, dir.toString());
		}
		// The copy must keep the file name and the exact bytes of the original.
		byte[] original = AutotraceTreeNode.class.getResourceAsStream(AutotraceTreeNode.IMAGES + "index.png").readAllBytes();
		assertArrayEquals(original, Files.readAllBytes(dir.resolve("index.png")));

		File jar = dir.resolve("icons.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// The jar holds a directory entry, a gif and a png in pkg, and a gif in a subpackage.
			// Each entry's content is its own name, so a copy can be checked as text.
			for (String name : new String[] { "pkg/", "pkg/a.gif", "pkg/b.png", "pkg/sub/c.gif" }) {
				out.putNextEntry(new JarEntry(name));
				out.write(name.getBytes());
			}
		}
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// A loader with no parent sees only the jar and is made the context loader for
		// getFilesInPackage. Only pkg/a.gif is found, so the subpackage and other extensions are
		// left out.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null)) {
			Thread.currentThread().setContextClassLoader(loader);
			List<URL> gifs = FileUtils.getFilesInPackage("pkg", "gif");
			assertEquals(1, gifs.size());
			Files.createDirectory(dir.resolve("out"));
			Service.copy(gifs.get(0), dir.resolve("out").toString());
			assertEquals("pkg/a.gif", Files.readString(dir.resolve("out/a.gif")));
		} finally {
			// Puts the previous loader back even when an assertion fails, so later tests load
			// classes as before.
			Thread.currentThread().setContextClassLoader(context);
		}
	}
}
