// Stand-in for the IDE's key map adapter: an InputMap from each one-stroke binding to its Integer command id.
package oracle.ide.keyboard;

import java.util.List;
import java.util.Map;

import javax.swing.InputMap;

public class MultiMapAdapter {
  public static InputMap getLocalMap(KeyStrokeOptions options, KeyStrokeContext context) {
    InputMap inputMap = new InputMap();
    KeyStrokeMap map = options.getLocalKeyMap(context);
    if (map != null) {
      for (Map.Entry<Integer, List<KeyStrokes>> binding : map.m_bindings.entrySet()) {
        for (KeyStrokes strokes : binding.getValue()) {
          if (strokes.getLength() == 1) {
            inputMap.put(strokes.getKeyStroke(0), binding.getKey());
          }
        }
      }
    }
    return inputMap;
  }
}
