package oracle.dbtools.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * A query's result set together with the statement that made it, so both close together.
 */
public class ResultSetWrapper {
  private final Statement m_statement;
  private final ResultSet m_resultSet;

  ResultSetWrapper(Statement statement, ResultSet resultSet) {
    m_statement = statement;
    m_resultSet = resultSet;
  }

  public ResultSet getResultSet() {
    return m_resultSet;
  }

  public void close() {
    try {
      m_resultSet.close();
      m_statement.close();
    } catch (SQLException e) {
      ExceptionHandler.handleException(e);
    }
  }
}
