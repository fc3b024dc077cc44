// Stand-in for the database's JDBC driver: a jdbc:oracle: URL opens an in-process H2 database named
// after its SID (or the H2 URL that the system property oracle.stub.h2.url gives), never the host it
// names. What H2 can't run as the database would, EXPLAIN PLAN and a SELECT INTO block, it turns into H2 work.
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.CLOB;
import oracle.sql.OPAQUE;

public class OracleDriver implements Driver {
  public static final String H2_URL_PROPERTY = "oracle.stub.h2.url";

  private static final Pattern EXPLAIN = Pattern.compile(
    "\\s*EXPLAIN\\s+PLAN\\s+SET\\s+STATEMENT_ID\\s*=\\s*'([^']*)'\\s+INTO\\s+PLAN_TABLE\\s+FOR\\s+(.*)",
    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern SELECT_INTO_BLOCK = Pattern.compile(
    "\\s*BEGIN\\s+SELECT\\s+(.*?)\\s+INTO\\s+\\?\\s+(FROM\\s+.*?);?\\s*END;?\\s*",
    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  /** A table in H2's EXPLAIN output: schema, table, alias, then how it is read, in a comment. */
  private static final Pattern TABLE_SCAN = Pattern.compile("\"(\\w+)\"\\.\"(\\w+)\"(?: \"(\\w+)\")?\\s*/\\* ([^*]+?) \\*/");
  private static final Pattern WHERE = Pattern.compile("\\nWHERE (.*?)(?:\\n(?=\\S)|$)", Pattern.DOTALL);

  static {
    try {
      DriverManager.registerDriver(new OracleDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    String sid = url.substring(Math.max(url.lastIndexOf(':'), url.lastIndexOf('/')) + 1);
    final Connection h2 = DriverManager.getConnection(
      System.getProperty(H2_URL_PROPERTY, "jdbc:h2:mem:" + sid + ";MODE=Oracle;DB_CLOSE_DELAY=-1"));
    synchronized (OracleDriver.class) {
      try (ResultSet rs = h2.getMetaData().getTables(null, null, "PLAN_TABLE", null);
           Statement s = h2.createStatement()) {
        if (!rs.next()) {
          s.execute("RUNSCRIPT FROM 'classpath:/oracle/jdbc/stand-in.sql'");
        }
      }
    }
    return (Connection) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
      new Class<?>[] { Connection.class }, (proxy, method, args) ->
        method.getName().startsWith("prepare") ? statement(h2, method, args) : call(h2, method, args));
  }

  /** The statement for prepareStatement or prepareCall, as the driver's own statement type. */
  private static Object statement(Connection h2, Method prepare, Object[] args) throws Throwable {
    String sql = (String) args[0];
    Matcher explain = EXPLAIN.matcher(sql);
    Matcher block = SELECT_INTO_BLOCK.matcher(sql);
    StatementHandler handler;
    if (explain.matches()) {
      handler = new StatementHandler(h2.prepareStatement("EXPLAIN " + explain.group(2)), 0);
      handler.m_explainId = explain.group(1);
    } else if (block.matches()) {
      // The INTO placeholder becomes the OUT parameter; the query's own parameters keep their order.
      String selectList = block.group(1);
      int outIndex = selectList.length() - selectList.replace("?", "").length() + 1;
      handler = new StatementHandler(h2.prepareStatement("SELECT " + selectList + " " + block.group(2)), outIndex);
    } else {
      handler = new StatementHandler((PreparedStatement) call(h2, prepare, args), 0);
    }
    Class<?> type = prepare.getName().equals("prepareCall") ? OracleCallableStatement.class
      : OraclePreparedStatement.class;
    return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
  }

  private static Object call(Object target, Method method, Object[] args) throws Throwable {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  private static final class StatementHandler implements InvocationHandler {
    private final PreparedStatement m_target;
    /** The OUT parameter of a SELECT INTO block, 0 for other statements. */
    private final int m_outIndex;
    private String m_outValue;
    private String m_explainId;

    StatementHandler(PreparedStatement target, int outIndex) {
      m_target = target;
      m_outIndex = outIndex;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String name = method.getName();
      if (m_outIndex > 0 && args != null && args.length > 1 && args[0] instanceof Integer
          && (name.startsWith("set") || name.equals("registerOutParameter"))) {
        int index = (Integer) args[0];
        if (index == m_outIndex || name.equals("registerOutParameter")) {
          return null;
        }
        args[0] = index > m_outIndex ? index - 1 : index;
      }
      if (name.equals("execute") && args == null && m_explainId != null) {
        explain(m_target, m_explainId);
        return false;
      }
      if (name.equals("execute") && args == null && m_outIndex > 0) {
        try (ResultSet rs = m_target.executeQuery()) {
          m_outValue = rs.next() ? rs.getString(1) : null;
        }
        return false;
      }
      if (name.equals("getCLOB") || name.equals("getOPAQUE")) {
        int index = (Integer) args[0];
        String text = index == m_outIndex ? m_outValue : ((CallableStatement) m_target).getString(index);
        return name.equals("getCLOB") ? new CLOB(text) : new OPAQUE(text);
      }
      return call(m_target, method, args);
    }
  }

  /**
   * Writes PLAN_TABLE rows from H2's EXPLAIN of the statement: SELECT STATEMENT on top, then the
   * tables in H2's join order under NESTED LOOPS, each read in full or by an index with H2's index
   * condition as access predicate. Each WHERE condition filters the last joined table it names.
   */
  private static void explain(PreparedStatement explain, String statementId) throws SQLException {
    String plan;
    try (ResultSet rs = explain.executeQuery()) {
      rs.next();
      plan = rs.getString(1);
    }
    List<String[]> tables = new ArrayList<String[]>();
    Matcher table = TABLE_SCAN.matcher(plan);
    while (table.find()) {
      tables.add(new String[] { table.group(2), table.group(3) == null ? table.group(2) : table.group(3),
                                table.group(4) });
    }
    String[] filters = new String[tables.size()];
    Matcher where = WHERE.matcher(plan);
    if (where.find() && !tables.isEmpty()) {
      for (String condition : conditions(where.group(1).replaceAll("\\s+", " "))) {
        int owner = 0;
        for (int i = 0; i < tables.size(); i++) {
          if (condition.contains("\"" + tables.get(i)[1] + "\".")) {
            owner = i;
          }
        }
        filters[owner] = filters[owner] == null ? condition : filters[owner] + " AND " + condition;
      }
    }
    try (PreparedStatement insert = explain.getConnection().prepareStatement(
           "INSERT INTO PLAN_TABLE (STATEMENT_ID, ID, PARENT_ID, OPERATION, OPTIONS, OBJECT_NAME,"
           + " ACCESS_PREDICATES, FILTER_PREDICATES) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
      PlanRows rows = new PlanRows(insert, statementId);
      rows.join(tables, filters, tables.size(), rows.add(null, "SELECT STATEMENT", null, null, null, null));
    }
  }

  /** The conditions joined by AND at the top level of a WHERE clause. */
  private static List<String> conditions(String where) {
    List<String> conditions = new ArrayList<String>();
    int depth = 0;
    int start = 0;
    boolean quoted = false;
    for (int i = 0; i < where.length(); i++) {
      char c = where.charAt(i);
      if (c == '\'') {
        quoted = !quoted;
      } else if (!quoted && (c == '(' || c == ')')) {
        depth += c == '(' ? 1 : -1;
      } else if (!quoted && depth == 0 && where.startsWith(" AND ", i)) {
        conditions.add(where.substring(start, i).trim());
        start = i + 5;
      }
    }
    conditions.add(where.substring(start).trim());
    return conditions;
  }

  private static final class PlanRows {
    private final PreparedStatement m_insert;
    private final String m_statementId;
    private int m_nextId = 0;

    PlanRows(PreparedStatement insert, String statementId) {
      m_insert = insert;
      m_statementId = statementId;
    }

    int add(Integer parent, String operation, String options, String object, String access, String filter)
      throws SQLException {
      Object[] values = { m_statementId, m_nextId, parent, operation, options, object, access, filter };
      for (int i = 0; i < values.length; i++) {
        m_insert.setObject(i + 1, values[i]);
      }
      m_insert.executeUpdate();
      return m_nextId++;
    }

    /** The first count tables under parent: the last one joined by NESTED LOOPS to the ones before. */
    void join(List<String[]> tables, String[] filters, int count, int parent) throws SQLException {
      if (count == 0) {
        return;
      }
      if (count > 1) {
        parent = add(parent, "NESTED LOOPS", null, null, null, null);
        join(tables, filters, count - 1, parent);
      }
      String[] table = tables.get(count - 1);
      String scan = table[2];
      if (scan.endsWith(".tableScan")) {
        add(parent, "TABLE ACCESS", "FULL", table[0], null, filters[count - 1]);
        return;
      }
      int colon = scan.indexOf(": ");
      String index = colon < 0 ? scan : scan.substring(0, colon);
      index = index.substring(index.lastIndexOf('.') + 1);
      int byRowid = add(parent, "TABLE ACCESS", "BY INDEX ROWID", table[0], null, filters[count - 1]);
      add(byRowid, "INDEX", index.startsWith("PRIMARY_KEY") ? "UNIQUE SCAN" : "RANGE SCAN", index,
          colon < 0 ? null : scan.substring(colon + 2), null);
    }
  }

  /** DBMS_TRANSACTION.LOCAL_TRANSACTION_ID: the session's id while it holds uncommitted changes, else null. */
  public static String localTransactionId(Connection conn) throws SQLException {
    try (Statement s = conn.createStatement();
         ResultSet rs = s.executeQuery("SELECT SESSION_ID, CONTAINS_UNCOMMITTED FROM INFORMATION_SCHEMA.SESSIONS"
                                       + " WHERE SESSION_ID = SESSION_ID()")) {
      return rs.next() && rs.getBoolean(2) ? rs.getString(1) + ".1" : null;
    }
  }

  /** DBMS_SQLTUNE.REPORT_TUNING_TASK: the stored report text of the task. */
  public static String reportTuningTask(Connection conn, String taskName) throws SQLException {
    return storedReport(conn, "REPORT", taskName);
  }

  /** DBMS_SQLTUNE.REPORT_TUNING_TASK_XML: the stored report XML of the task. */
  public static String reportTuningTaskXml(Connection conn, String taskName) throws SQLException {
    return storedReport(conn, "REPORT_XML", taskName);
  }

  private static String storedReport(Connection conn, String column, String taskName) throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement(
           "SELECT " + column + " FROM SQLTUNE_TASK_REPORTS WHERE TASK_NAME = ?")) {
      ps.setString(1, taskName);
      try (ResultSet rs = ps.executeQuery()) {
        if (!rs.next()) {
          throw new SQLException("The tuning task " + taskName + " does not exist");
        }
        return rs.getString(1);
      }
    }
  }

  /** XMLTYPE: the XML text itself. */
  public static String xmltype(String xml) {
    return xml;
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith("jdbc:oracle:");
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
