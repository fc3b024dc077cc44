package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.util.Properties;

/**
 * What the tuning advisor's screens share: the connection, the tuning task, whether the task runs
 * over a SQL set, the finding type to report, and the queries.
 */
public class SqlTuningCommon {
	private static final Properties QUERIES = new Properties();

	static {
		try (InputStream in = SqlTuningCommon.class.getResourceAsStream("queries.properties")) {
			QUERIES.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private final Connection m_conn;
	private final String m_taskName;
	private final boolean m_sqlSetsCreation;
	private final String m_findingType;

	public SqlTuningCommon(Connection conn, String taskName, boolean sqlSetsCreation, String findingType) {
		m_conn = conn;
		m_taskName = taskName;
		m_sqlSetsCreation = sqlSetsCreation;
		m_findingType = findingType;
	}

	public Connection getConnection() {
		return m_conn;
	}

	/**
	 * The key in queries.properties of the query with that name.
	 */
	public String getQueryKey(String name) {
		return "SqlTuningAdvisor." + name;
	}

	public String getQuery(Connection conn, String key) {
		return QUERIES.getProperty(key);
	}

	public String getSQLTuningTaskName() {
		return m_taskName;
	}

	public boolean getSqlSetsCreation() {
		return m_sqlSetsCreation;
	}

	public String getFindingType() {
		return m_findingType;
	}
}
