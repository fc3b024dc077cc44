// Stand-in for the IDE that hosts the worksheet: command ids, key stroke settings and contexts.
package oracle.ide;

import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;

import oracle.ide.keyboard.KeyStrokeContext;
import oracle.ide.keyboard.KeyStrokeOptions;

public final class Ide {
  private static final Map<String, Integer> CMD_IDS = new HashMap<String, Integer>();
  /** Ids given by name start here, above the fixed command ids. */
  private static final int FIRST_CMD_ID = 1000;
  private static final Settings SETTINGS = new Settings();
  private static final KeyStrokeContextRegistry KEY_STROKE_CONTEXTS = new KeyStrokeContextRegistry();

  public static synchronized int findOrCreateCmdID(String name) {
    return CMD_IDS.computeIfAbsent(name, n -> FIRST_CMD_ID + CMD_IDS.size());
  }

  public static Settings getSettings() {
    return SETTINGS;
  }

  /** Outside the IDE there is no main window, so dialogs have no owner. */
  public static Frame getMainWindow() {
    return null;
  }

  public static KeyStrokeContextRegistry getKeyStrokeContextRegistry() {
    return KEY_STROKE_CONTEXTS;
  }

  public static class Settings {
    private final KeyStrokeOptions m_keyStrokeOptions = new KeyStrokeOptions();

    public KeyStrokeOptions getKeyStrokeOptions() {
      return m_keyStrokeOptions;
    }
  }

  public static class KeyStrokeContextRegistry {
    private final Map<String, KeyStrokeContext> m_contexts = new HashMap<String, KeyStrokeContext>();

    /** The context of an accelerator file on the class path, the same one for each call. */
    public synchronized KeyStrokeContext getContext(String file) {
      return m_contexts.computeIfAbsent(file, KeyStrokeContext::new);
    }
  }
}
