// Stand-in for the IDE's key stroke settings: the registered contexts and their key maps.
package oracle.ide.keyboard;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class KeyStrokeOptions {
  private final List<ChangeListener> m_listeners = new CopyOnWriteArrayList<ChangeListener>();
  /** A context added since the last solvePostponedMaps has no map yet. */
  private final Map<KeyStrokeContext, KeyStrokeMap> m_maps = new LinkedHashMap<KeyStrokeContext, KeyStrokeMap>();

  public void addChangeListener(ChangeListener listener) {
    m_listeners.add(listener);
  }

  public void removeChangeListener(ChangeListener listener) {
    m_listeners.remove(listener);
  }

  public synchronized void addContext(KeyStrokeContext context) {
    m_maps.put(context, null);
  }

  public synchronized void removeContext(KeyStrokeContext context) {
    m_maps.remove(context);
  }

  /** Reads the maps of the contexts added since, and tells the listeners when there were any. */
  public void solvePostponedMaps() {
    boolean changed = false;
    synchronized (this) {
      for (Map.Entry<KeyStrokeContext, KeyStrokeMap> entry : m_maps.entrySet()) {
        if (entry.getValue() == null) {
          entry.setValue(entry.getKey().readMap());
          changed = true;
        }
      }
    }
    if (changed) {
      for (ChangeListener listener : m_listeners) {
        listener.stateChanged(new ChangeEvent(this));
      }
    }
  }

  public synchronized KeyStrokeMap getLocalKeyMap(KeyStrokeContext context) {
    return m_maps.get(context);
  }
}
