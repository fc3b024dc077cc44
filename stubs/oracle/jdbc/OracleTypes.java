// Stand-in for the database driver's type codes.
package oracle.jdbc;

import java.sql.Types;

public class OracleTypes {
  /** An object type of the database, such as XMLTYPE, read back with getOPAQUE. */
  public static final int OPAQUE = Types.OTHER;
}
