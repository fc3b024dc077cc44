package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Named connection definitions (url, user, password, driver), the open connection of each name,
 * and a lock per connection so one user at a time works on it.
 */
public class Connections {
  private static final Connections INSTANCE = new Connections();
  private static final long LOCK_WAIT_SECONDS = 30;

  private final Map<String, Properties> m_infos = new HashMap<String, Properties>();
  private final Map<String, Connection> m_connections = new HashMap<String, Connection>();
  private final Map<Connection, ReentrantLock> m_locks = new HashMap<Connection, ReentrantLock>();

  public static Connections getInstance() {
    return INSTANCE;
  }

  public synchronized void addConnection(String name, Properties info) {
    m_infos.put(name, info);
  }

  public synchronized Properties getConnectionInfo(String name) {
    return m_infos.get(name);
  }

  /**
   * Opens the named connection on first use and hands out the same one after that; null for an
   * unknown name.
   */
  public synchronized Connection getConnection(String name) throws SQLException {
    Connection conn = m_connections.get(name);
    Properties info = m_infos.get(name);
    if ((conn == null || conn.isClosed()) && info != null) {
      conn = DriverManager.getConnection(info.getProperty("url"), info.getProperty("user"),
                                         info.getProperty("password"));
      m_connections.put(name, conn);
    }
    return conn;
  }

  public boolean isTimesTen(Connection conn) {
    try {
      return conn.getMetaData().getDatabaseProductName().contains("TimesTen");
    } catch (SQLException e) {
      return false;
    }
  }

  /**
   * Waits for the connection while another thread holds it; false when it stays taken.
   */
  public boolean lock(Connection conn) {
    try {
      return lockOf(conn).tryLock(LOCK_WAIT_SECONDS, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public void unlock(Connection conn) {
    lockOf(conn).unlock();
  }

  private synchronized ReentrantLock lockOf(Connection conn) {
    return m_locks.computeIfAbsent(conn, c -> new ReentrantLock());
  }
}
