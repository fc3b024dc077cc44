// Stand-in for the database driver's XMLTYPE value.
package oracle.xdb;

import oracle.sql.OPAQUE;

public class XMLType {
  private final String m_xml;

  private XMLType(String xml) {
    m_xml = xml;
  }

  public static XMLType createXML(OPAQUE opaque) {
    return new XMLType(opaque.stringValue());
  }

  public String getStringVal() {
    return m_xml;
  }
}
