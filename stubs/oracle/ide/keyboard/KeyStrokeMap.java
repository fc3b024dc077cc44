// Stand-in for the IDE's key map: the bindings of each command id.
package oracle.ide.keyboard;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KeyStrokeMap {
  final Map<Integer, List<KeyStrokes>> m_bindings = new LinkedHashMap<Integer, List<KeyStrokes>>();

  public List<KeyStrokes> getKeyStrokesFor(int commandId) {
    return m_bindings.get(commandId);
  }
}
