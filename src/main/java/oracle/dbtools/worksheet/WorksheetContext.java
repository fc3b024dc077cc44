package oracle.dbtools.worksheet;

/**
 * The worksheet a command runs for: its connection name and its callback.
 */
public class WorksheetContext {
  private String m_connectionName;
  private WorksheetCallback m_callback;

  public String getConnectionName() {
    return m_connectionName;
  }

  public void setConnectionName(String connectionName) {
    m_connectionName = connectionName;
  }

  public WorksheetCallback getCallback() {
    return m_callback;
  }

  public void setCallback(WorksheetCallback callback) {
    m_callback = callback;
  }
}
