package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.ITabCloseListner;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.worksheet.Messages;
import oracle.dbtools.worksheet.WorksheetCallback;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetFeatures;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.editor.WorksheetTabbedPane;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Explain plan command. It fills the autotrace panel with the plan of the worksheet statement. The
 * database work runs as a background task, and the tree expansion runs later on the event dispatch
 * thread.
 */
public class ExplainPlanAction extends  AnalyzeAction {


	public ExplainPlanAction(String command, WorksheetContext ctx) {
		super(Messages.getString("WorksheetTaskUI.9"), command, ctx);
	}
	
	private Logger logger = Logger.getLogger(AutotracePanel.class.getName());

	/**
	 * Does nothing unless init() succeeds. The tree model comes from the features registered for
	 * the connection's driver. Without connection info or a model, nothing is explained.
	 * resetCursor() runs on every path, including after a failure.
	 */
	protected Void doWork() throws TaskException {

		if (init()) {

			try {
				// get the tree model
				Properties props = Connections.getInstance()
						.getConnectionInfo(ctx.getConnectionName());

				if (props != null) {

					AutotraceTreeModel model = WorksheetFeatures
							.getFeatures(props.getProperty("driver"))
							.getAutotraceModelConstructor()
							.newInstance(autoTracePanel);
					if (model != null) {
						autoTracePanel.changeMdl(model);
						executeExplainPlan();
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, Messages.getString("ExplainPlanAction.2"), e); //$NON-NLS-1$
				return null;
			} finally {
				resetCursor();
			}
		}

		return null;
	}

	/**
	 * The statement being executed. This method is invoked by the autotrace
	 * worksheet features in the recovery scenario
	 * 
	 * @param sql the statement to be explained 
	 */
	public final void executeExplainPlan(String sql) {
		// Unlike the no-argument form, this explains on the caller's thread without adding a
		// background task.
		explain(sql);
	}

	/**
	 * The result panel is shown first so the table exists before the plan arrives. The SQL is
	 * extracted once, on the calling thread, and captured as final for the task.
	 */
	final void executeExplainPlan() {
		try {
			showResultPanel();
			autoTracePanel.tbl.revalidate();
			final String sqlText = extractSql("");

			DatabaseQueryTask databaseQueryTask = new DatabaseQueryTask(
					Messages.getString("ExplainPlanAction.1"),
					IRaptorTaskRunMode.TASKVIEWER, false, true) { //$NON-NLS-1$
				public String getConnectionName() {
					return ctx.getConnectionName();
				}

				public String getQuery() {
					return autoTracePanel.getSQL();
				}

				@Override
				protected Object doWork() throws TaskException {
					return explain(sqlText);
				}
			};
			RaptorTaskManager.getInstance().addTask(databaseQueryTask);
		} catch (Exception ex) {
            logger.log(Level.SEVERE, Messages.getString("ExplainPlanAction.2"), ex); //$NON-NLS-1$
		}
	}

	/**
	 * Fetches the plan synchronously on the current thread. Only the tree expansion is deferred,
	 * since Swing trees are changed on the event dispatch thread.
	 */
	protected Object explain(String sql) {
		explainPlan(sql, conn);
		// expand the plan later on the event dispatch thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				displayPlan();
			}
		});
		return null;
	}

	/*
	 * Executes the autotrace statement. This command should not be run in a
	 * transaction block: If running in a transaction then commit is executed
	 * before statement and then rollback at end
	 */
	private final String explainPlan(String sql, Connection c) {

		// if there are uncommitted changes query user on commit otherwise
		// rollback will be executed internally
		if (!Connections.getInstance().isTimesTen(c)
				&& RaptorExtensionConstants.isStandAlone()
				&& DBUtil.hasTransaction(c)) {

			// The prompt appears only for non-TimesTen connections in standalone mode that hold a
			// transaction. Declining returns null without explaining anything. Accepting commits
			// first, so the rollback below does not discard those changes; when the commit fails,
			// its error is published and nothing is explained or rolled back.
			boolean commit = MessageDialog
					.confirm(
							Ide.getMainWindow(),
							Messages.getString("Confirm_Commit"), Messages.getString("Uncommitted_transaction"), null);
			if (!commit) {
				return null;
			}
			try {
				c.commit();
			} catch (SQLException e) {
				ExceptionHandler.handleException(e);
				autoTracePanel.publishStatusMessage(e.getMessage(), e);
				return null;
			}
		}
		// The same id is passed to both panel calls, pairing the explain with its fetch. Ids are
		// distinct only to the millisecond.
		String explainPlanId = System.currentTimeMillis() + "";

		autoTracePanel.explainPlan(sql, explainPlanId, c);
		autoTracePanel.fetchPlan(sql, explainPlanId, c);

		// Rolls back whatever the two panel calls left uncommitted. TimesTen connections are
		// skipped here as well as in the commit check above.
		if (!Connections.getInstance().isTimesTen(c)) {
			try {
				c.rollback();
			} catch (SQLException e) {
			}
		}
		return explainPlanId;
	}

	/**
	 * Expands every row, including the rows that each expansion shows. When the saved
	 * collapsePredNodes setting is on, nodes whose label ends with the predicates message stay
	 * collapsed.
	 */
	private final void displayPlan() {
		// expand the plan
		JTree tree = autoTracePanel.tbl.getTree();
		for (int i = 0; i < tree.getRowCount(); i++) {
			RowSrcNode h = (RowSrcNode) tree.getPathForRow(i)
					.getLastPathComponent();
			if (!SerializedData.getInstance().collapsePredNodes
					|| !h.toString().endsWith(Messages.getString("ExplainPlanAction.4"))) {
				tree.expandRow(i);
			}
		}
		autoTracePanel.tbl.revalidate();
	}
	
	
	/**
	 * Demo frame with two explain plans on separate connections, each shown as a tab. The callback
	 * adds any result panel as a "Cmp Tab" tab.
	 */
	public static void main(String[] args)
			throws Exception {
		JFrame f = new JFrame("Result set Panels"); 
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
     	final WorksheetContext ctx = new WorksheetContext();
		
		ExplainPlanAction p1 = new ExplainPlanAction(null, ctx);
		p1.setAutoTracePanel(new AutotracePanel(null, true));
		p1.setConnection(DriverManager.getConnection("jdbc:oracle:thin:@dbhost.example:1531:x112", "<user>", "<password>"));
		p1.executeExplainPlan("select /*+leading(e) use_nl(d) */ * from emp e, dept d where e.deptno = d.deptno ");
		p1.getAutoTracePanel().setTabLabel("Explain plan 1");
		p1.getAutoTracePanel().setContext(ctx);

		ExplainPlanAction p2 = new ExplainPlanAction(null, ctx);
		p2.setAutoTracePanel(new AutotracePanel(null, true));
		p2.setConnection(DriverManager.getConnection("jdbc:oracle:thin:@dbhost.example:1531:x112", "<user>", "<password>"));
		p2.executeExplainPlan("select * from emp e, dept d where e.deptno = d.deptno");
		p2.getAutoTracePanel().setTabLabel("Explain plan 2");
		p2.getAutoTracePanel().setContext(ctx);
		
				
		final WorksheetTabbedPane tabbedPane = new WorksheetTabbedPane();
		
		final ITabCloseListner l = new ITabCloseListner() {
			public void tabClosed() {
			}
		};
		
		ctx.setCallback(new WorksheetCallback() {
			public void focusPanel(WorksheetResultPanel resultPanel) {
			}
			public void setEnabled(boolean enabled) {
			}
			public void showResultPanel(WorksheetResultPanel resultPanel) {
				List<ITabCloseListner> tablisteners = new ArrayList<ITabCloseListner>();
				tablisteners.add(l);
				tabbedPane.addTab(null, "Cmp Tab", resultPanel.getGUI(), tablisteners);
			}
			public void setStatusMessage(String string, Exception ex) {
			}			
		});
		
		JPanel pl = new JPanel(new BorderLayout());
		pl.setBackground(Color .BLUE);
		pl.add(new JTextField("tab1"), BorderLayout.CENTER);
		tabbedPane.addTab(null, "Tab 1", pl, Collections.singletonList(l));
		tabbedPane.addTab(null, "Explain plan 1", p1.getAutoTracePanel(), Collections.singletonList(l));
		tabbedPane.addTab(null, "Explain plan 2", p2.getAutoTracePanel(), Collections.singletonList(l));
		f.add(tabbedPane); 
		f.pack();
		f.setVisible(true);
			
		 
	}

}
