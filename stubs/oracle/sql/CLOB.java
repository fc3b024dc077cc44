// Stand-in for the database driver's CLOB: it carries the text that the call returned.
package oracle.sql;

public class CLOB {
  private final String m_text;

  public CLOB(String text) {
    m_text = text;
  }

  public long length() {
    return m_text.length();
  }

  /** length characters from position pos, counted from 1. */
  public String getSubString(long pos, int length) {
    return m_text.substring((int) pos - 1, (int) pos - 1 + length);
  }
}
