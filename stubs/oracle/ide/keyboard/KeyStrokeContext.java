// Stand-in for the IDE's key stroke context: the bindings of an accelerator file on the class path.
package oracle.ide.keyboard;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class KeyStrokeContext {
  private final String m_file;

  public KeyStrokeContext(String file) {
    m_file = file;
  }

  /**
   * Reads each accelerator element: its command id, and its keys as KeyStroke.getKeyStroke
   * strings, separated by commas for a sequence.
   */
  KeyStrokeMap readMap() {
    KeyStrokeMap map = new KeyStrokeMap();
    try (InputStream in = KeyStrokeContext.class.getResourceAsStream(m_file)) {
      NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
        .getElementsByTagName("accelerator");
      for (int i = 0; i < list.getLength(); i++) {
        Element e = (Element) list.item(i);
        String[] keys = e.getAttribute("keys").split(",");
        KeyStroke[] strokes = new KeyStroke[keys.length];
        for (int k = 0; k < keys.length; k++) {
          strokes[k] = KeyStroke.getKeyStroke(keys[k].trim());
        }
        map.m_bindings.computeIfAbsent(Integer.valueOf(e.getAttribute("command")), id -> new ArrayList<KeyStrokes>())
          .add(new KeyStrokes(strokes));
      }
    } catch (IOException | SAXException | ParserConfigurationException e) {
      throw new IllegalStateException("cannot read " + m_file, e);
    }
    return map;
  }
}
