package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.utils.FileUtils;
import oracle.dbtools.util.Service;
import oracle.dbtools.worksheet.Messages;
import oracle.ide.Ide;
import oracle.ide.controls.JTreeTable;
import oracle.ide.dialogs.DialogUtil;
import oracle.ide.net.URLChooser;
import oracle.ide.net.WildcardURLFilter;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

/**
 * Mouse listener for plan tree tables. It shows the popup on the platform's popup trigger and
 * toggles the row under the cursor on each click. tbl2 and md2 are set only by the two-tree
 * constructor.
 */
public class PopupAction extends MouseAdapter {
	public JTreeTable tbl = null;
	AutotraceTreeModel mdl;
	public JTreeTable tbl2 = null;
	AutotraceTreeModel md2 = null;

	/**
	 * Constructor for single tree.
	 * @param tbl the tree
	 */
	public PopupAction(JTreeTable tbl, AutotraceTreeModel mdl) {
		this.tbl = tbl;
		this.mdl = mdl;
	}

	public PopupAction(JTreeTable tbl, AutotraceTreeModel mdl, JTreeTable tbl2,
			AutotraceTreeModel md2) {
		this.tbl = tbl;
		this.mdl = mdl;
		this.tbl2 = tbl2;
		this.md2 = md2;
	}

	/** Popup menu for the trees. */
	JPopupMenu popup = getPopupMenu();

	/**
	 * On mouse down check if it is popup trigger.
	 * @param event the mouse event
	 */
	public void mousePressed(MouseEvent event) {
		// The trigger is checked on press, release and click because platforms differ in which of
		// these events reports it.
		checkPopup(event);
	}

	/**
	 * On mouse click check if it is popup trigger.
	 * @param event the mouse event
	 */
	public void mouseClicked(MouseEvent event) {
		checkPopup(event);
		// Every click toggles the nearest row, whatever the button.
		collapseExpand(event);
	}

	/**
	 * On mouse up check if it is popup trigger.
	 * @param event the mouse event
	 */
	public void mouseReleased(MouseEvent event) {
		checkPopup(event);
	}

	/**
	 * Conditionally show the popup menu.
	 * @param event the mouse event
	 */
	private void checkPopup(MouseEvent event) {
		if (event.isPopupTrigger())
			popup.show(event.getComponent(), event.getX(), event.getY());
	}

	/**
	 * Collapse or expand the row on mouse click.
	 * @param event the mouse event
	 */
	private void collapseExpand(MouseEvent event) {
		// getClosestPathForLocation picks the nearest row even when the click lands below the last
		// one.
		JTree tree = tbl.getTree();
		TreePath path = tree.getClosestPathForLocation(event.getX(), event
				.getY());
		if (tree.isCollapsed(path)) {
			tree.expandPath(path);
		} else {
			tree.collapsePath(path);
		}
		tbl.revalidate();
	}

	private JPopupMenu getPopupMenu() {

		JPopupMenu popup = new JPopupMenu();

		// This item and the collapse item also save collapsePredNodes, which decides how the next
		// displayed plan is expanded.
		JMenuItem item = new JMenuItem(Messages.getString("AutotracePanel.6"), //$NON-NLS-1$
		OracleIcons.getIcon("expandall.png")); //$NON-NLS-1$
		popup.add(item);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SerializedData.getInstance().collapsePredNodes = false;
				SerializedData.write();
				expandPredicates();
			}
		});

		JMenuItem expandItems = new JMenuItem(Messages.getString("Expand_All"), //$NON-NLS-1$
		OracleIcons.getIcon("expandall.png")); //$NON-NLS-1$
		popup.add(expandItems);
		expandItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				expandAll();
			}
		});

		JMenuItem item2 = new JMenuItem(Messages.getString("AutotracePanel.7"), //$NON-NLS-1$
		OracleIcons.getIcon("collapseall.png")); //$NON-NLS-1$
		popup.add(item2);
		item2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SerializedData.getInstance().collapsePredNodes = true;
				SerializedData.write();
				collapsePredicates();
			}
		});

		JMenuItem exportItem = new JMenuItem(Messages.getString("Export"), //$NON-NLS-1$
		null);
		popup.add(exportItem);
		exportItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				export();
			}
		});

		return popup;
	}

	/**
	 * Collapses only rows whose own label ends with the literal "Predicates". The row count is read
	 * on each pass, as collapsing removes rows.
	 */
	private void collapsePredicates() {

		JTree tree = tbl.getTree();
		for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath vtp = tree.getPathForRow(i);
			RowSrcNode vpp = (RowSrcNode) vtp.getLastPathComponent();

			if (vpp.toString().endsWith("Predicates"))
				tree.collapsePath(vtp);
		}
		tbl.revalidate();
	}

	/**
	 * Expands a row when it, or any node on its path, ends with "Predicates". This opens predicate
	 * nodes and everything beneath them. The row count is read on each pass, so the rows that an
	 * expansion shows are visited too.
	 */
	private void expandPredicates() {

		JTree tree = tbl.getTree();
		for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath vtp = tree.getPathForRow(i);
			boolean match = false;
			for (Object o : vtp.getPath()) {
				RowSrcNode vpp = (RowSrcNode) o;
				match = vpp.toString().endsWith("Predicates");
				if (match)
					break;
			}
			if (match)
				tree.expandPath(vtp);
		}
		tbl.revalidate();
	}

	/**
	 * Expands every row, including the rows that each expansion shows.
	 */
	private void expandAll() {

		JTree tree = tbl.getTree();
		for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath vtp = tree.getPathForRow(i);
			tree.expandPath(vtp);
		}
		tbl.revalidate();
	}

	/** Export to html. */
	private void export() {
		URLChooser f = DialogUtil.newURLChooser();

		f.clearChooseableURLFilters();
		f.addChooseableURLFilter(new WildcardURLFilter("*.html", false, //$NON-NLS-1$
				"HTML File")); //$NON-NLS-1$

		// 0 means the user approved the selection
		if (f.showSaveDialog(Ide.getMainWindow(), "Export HTML") == 0) { //$NON-NLS-1$
			String path = f.getSelectedURL().getPath();
			// Appends ".html" when no dot follows the last separator. For example, "/out/plan"
			// becomes "/out/plan.html", and so does "/out.d/plan", because its only dot comes
			// before the last separator.
			if (path.lastIndexOf('.') <= path.lastIndexOf(File.separator))
				path += ".html";
			try (FileOutputStream out = new FileOutputStream(path)) {
				BufferedOutputStream bbuf = new BufferedOutputStream(out);
				OutputStreamWriter ow = new OutputStreamWriter(bbuf, IdeUtil
						.getIdeEncoding());
				// With a comparison model, both trees are written side by side in one table row,
				// so tbl2 must be set in that case.
				if (mdl.cmp == null)
					ow.write(mdl.createHtmlWidget(tbl.getTree()).render());
				else {
					// create data tree as a string
					ow.write("<TABLE border=0 cellpadding=0 cellspacing=0 width=100%>"
							+ "<tr><td> \n");
					ow.write(mdl.createHtmlWidget(tbl.getTree()).render());
					ow.write("</td><td> \n");
					ow.write(mdl.cmp.createHtmlWidget(tbl2.getTree()).render());
					ow.write("</td></tr></TABLE> \n");
				}
				// Closing flushes the buffered writer before the images are copied.
				ow.close();

				// copy icons
				File file = new File(path);
				String imagesDir = file.getParent() + File.separatorChar
						+ "images";
				new File(imagesDir).mkdir();
				List<URL> filesInPackage = FileUtils.getFilesInPackage(
						"oracle.dbtools.worksheet.images", "png");
				for (URL f2 : filesInPackage) {
					Service.copy(f2, imagesDir);
				}
				filesInPackage = FileUtils.getFilesInPackage(
						"oracle.dbtools.worksheet.images", "gif");
				for (URL f2 : filesInPackage) {
					Service.copy(f2, imagesDir);
				}
			} catch (IOException e) {
				MessageDialog.information(Ide.getMainWindow(), e.getMessage(), "Export HTML", null); //$NON-NLS-1$
			}
		}
	}
}
