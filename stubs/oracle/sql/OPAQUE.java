// Stand-in for the database driver's OPAQUE value: it carries the text of the object that the call returned.
package oracle.sql;

public class OPAQUE {
  private final String m_text;

  public OPAQUE(String text) {
    m_text = text;
  }

  public String stringValue() {
    return m_text;
  }
}
