// Stand-in for the IDE's file dialog, over a JFileChooser: 0 when a file is approved, 1 when cancelled.
package oracle.ide.net;

import java.awt.Component;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

public class URLChooser {
  private final JFileChooser m_chooser = new JFileChooser();
  private final List<URLChooserAdapter> m_listeners = new ArrayList<URLChooserAdapter>();

  public URLChooser(URL start) {
    if (start != null) {
      m_chooser.setCurrentDirectory(new File(start.getPath()).getParentFile());
    }
  }

  public void clearChooseableURLFilters() {
    m_chooser.setAcceptAllFileFilterUsed(false);
    m_chooser.resetChoosableFileFilters();
  }

  public void addChooseableURLFilter(WildcardURLFilter filter) {
    m_chooser.addChoosableFileFilter(filter);
  }

  public void addURLChooserListener(URLChooserAdapter listener) {
    m_listeners.add(listener);
  }

  public void removeURLChooserListener(URLChooserAdapter listener) {
    m_listeners.remove(listener);
  }

  public int showSaveDialog(Component parent) {
    return m_chooser.showSaveDialog(parent);
  }

  public int showSaveDialog(Component parent, String title) {
    m_chooser.setDialogTitle(title);
    return m_chooser.showSaveDialog(parent);
  }

  public URL getSelectedURL() {
    try {
      File file = m_chooser.getSelectedFile();
      return file == null ? null : file.toURI().toURL();
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    }
  }
}
