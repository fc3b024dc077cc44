// Stand-in for the IDE's utilities: the IDE's file encoding is the platform's here.
package oracle.ide.util;

import java.nio.charset.Charset;

public class IdeUtil {
  public static String getIdeEncoding() {
    return Charset.defaultCharset().name();
  }
}
