package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * Runs queries on one connection, with named binds.
 */
public class DBUtil {
  private static final Pattern NAMED_BIND = Pattern.compile(":(\\w+)");

  private final Connection m_conn;
  private boolean m_raiseError = true;

  private DBUtil(Connection conn) {
    m_conn = conn;
  }

  public static DBUtil getInstance(Connection conn) {
    return new DBUtil(conn);
  }

  /**
   * Whether the connection holds changes that are not committed yet.
   */
  public static boolean hasTransaction(Connection conn) {
    try (PreparedStatement ps = conn.prepareStatement("SELECT DBMS_TRANSACTION.LOCAL_TRANSACTION_ID() FROM DUAL");
         ResultSet rs = ps.executeQuery()) {
      return rs.next() && rs.getString(1) != null;
    } catch (SQLException e) {
      ExceptionHandler.handleException(e);
      return false;
    }
  }

  /**
   * When false, a failing query is handed to ExceptionHandler and gives null instead of throwing.
   */
  public void setRaiseError(boolean raiseError) {
    m_raiseError = raiseError;
  }

  /**
   * Each :NAME in the SQL becomes a parameter, bound from binds by that name in the order of the
   * text.
   */
  public ResultSetWrapper executeQuery(String sql, Map binds) throws SQLException {
    List<String> names = new ArrayList<String>();
    Matcher m = NAMED_BIND.matcher(sql);
    while (m.find()) {
      names.add(m.group(1));
    }
    PreparedStatement ps = null;
    try {
      ps = m_conn.prepareStatement(m.replaceAll("?"));
      for (int i = 0; i < names.size(); i++) {
        ps.setObject(i + 1, binds.get(names.get(i)));
      }
      return new ResultSetWrapper(ps, ps.executeQuery());
    } catch (SQLException e) {
      if (ps != null) {
        ps.close();
      }
      if (m_raiseError) {
        throw e;
      }
      ExceptionHandler.handleException(e);
      return null;
    }
  }
}
