// Stand-in for the IDE's file name filter: folders and the names that match a pattern with * and ?.
package oracle.ide.net;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

public class WildcardURLFilter extends FileFilter {
  private final Pattern m_pattern;
  private final String m_description;

  public WildcardURLFilter(String wildcard, boolean caseSensitive, String description) {
    String regex = Pattern.quote(wildcard).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
    m_pattern = Pattern.compile(regex, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
    m_description = description;
  }

  public boolean accept(File file) {
    return file.isDirectory() || m_pattern.matcher(file.getName()).matches();
  }

  public String getDescription() {
    return m_description;
  }
}
