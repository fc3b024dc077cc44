// Stand-in for the IDE's key stroke sequence: the strokes of one binding, pressed one after another.
package oracle.ide.keyboard;

import javax.swing.KeyStroke;

public class KeyStrokes {
  private final KeyStroke[] m_strokes;

  KeyStrokes(KeyStroke[] strokes) {
    m_strokes = strokes;
  }

  public int getLength() {
    return m_strokes.length;
  }

  public KeyStroke getKeyStroke(int index) {
    return m_strokes[index];
  }
}
