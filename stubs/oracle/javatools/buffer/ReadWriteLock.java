// Stand-in for the platform's text buffer lock: many readers or one writer, each may enter again.
package oracle.javatools.buffer;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReadWriteLock extends ReentrantReadWriteLock {
  private static final long serialVersionUID = 1L;
}
