package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.Cursor;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.worksheet.WorksheetContext;

/**
 * Base of the commands that analyze the worksheet statement into an autotrace panel.
 */
public abstract class AnalyzeAction extends RaptorTask<Void> {
	protected final String command;
	protected WorksheetContext ctx;
	protected AutotracePanel autoTracePanel;
	protected Connection conn;

	public AnalyzeAction(String name, String command, WorksheetContext ctx) {
		super(name);
		this.command = command;
		this.ctx = ctx;
	}

	/**
	 * Gets the worksheet's connection and a panel for the result, which takes the worksheet's
	 * status messages. False when the connection is not there.
	 */
	protected boolean init() {
		try {
			conn = Connections.getInstance().getConnection(ctx.getConnectionName());
		} catch (SQLException e) {
			ExceptionHandler.handleException(e);
		}
		if (conn == null) {
			return false;
		}
		if (autoTracePanel == null) {
			autoTracePanel = new AutotracePanel(ctx, true);
		}
		autoTracePanel.setContext(ctx);
		autoTracePanel.registerConsumer(ctx.getCallback());
		autoTracePanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		return true;
	}

	protected void resetCursor() {
		autoTracePanel.setCursor(Cursor.getDefaultCursor());
	}

	protected void showResultPanel() {
		SwingUtilities.invokeLater(() -> ctx.getCallback().showResultPanel(autoTracePanel));
	}

	/**
	 * The command after prefix, without a trailing ';' or '/'.
	 */
	protected String extractSql(String prefix) {
		String sql = command.trim();
		if (sql.endsWith(";") || sql.endsWith("/")) {
			sql = sql.substring(0, sql.length() - 1).trim();
		}
		return prefix + sql;
	}

	public AutotracePanel getAutoTracePanel() {
		return autoTracePanel;
	}

	public void setAutoTracePanel(AutotracePanel panel) {
		autoTracePanel = panel;
	}

	public void setConnection(Connection conn) {
		this.conn = conn;
	}
}
