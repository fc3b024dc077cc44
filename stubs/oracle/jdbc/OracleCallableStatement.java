// Stand-in for the database driver's callable statement type: OUT values as CLOB or OPAQUE.
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.CLOB;
import oracle.sql.OPAQUE;

public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement {
  CLOB getCLOB(int parameterIndex) throws SQLException;

  OPAQUE getOPAQUE(int parameterIndex) throws SQLException;
}
