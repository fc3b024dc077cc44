// Stand-in for the platform's text buffer base: public calls that take the lock and run the *Impl methods.
package oracle.javatools.buffer;

import javax.swing.text.Segment;

public abstract class AbstractTextBuffer {
  private final ReadWriteLock m_lock;

  protected AbstractTextBuffer(ReadWriteLock lock) {
    m_lock = lock;
  }

  public abstract int getLength();

  public abstract char getChar(int offset);

  protected abstract char[] getCharsImpl(int offset, int length);

  protected abstract String getStringImpl(int offset, int length);

  protected abstract void getTextImpl(int offset, int length, Segment text);

  protected abstract void insertImpl(int offset, char[] array, int arrayOffset, int arrayLength);

  protected abstract void removeImpl(int offset, int length);

  public char[] getChars(int offset, int length) {
    m_lock.readLock().lock();
    try {
      return getCharsImpl(offset, length);
    } finally {
      m_lock.readLock().unlock();
    }
  }

  public String getString(int offset, int length) {
    m_lock.readLock().lock();
    try {
      return getStringImpl(offset, length);
    } finally {
      m_lock.readLock().unlock();
    }
  }

  public void getText(int offset, int length, Segment text) {
    m_lock.readLock().lock();
    try {
      getTextImpl(offset, length, text);
    } finally {
      m_lock.readLock().unlock();
    }
  }

  public void insert(int offset, char[] chars) {
    m_lock.writeLock().lock();
    try {
      insertImpl(offset, chars, 0, chars.length);
    } finally {
      m_lock.writeLock().unlock();
    }
  }

  public void remove(int offset, int length) {
    m_lock.writeLock().lock();
    try {
      removeImpl(offset, length);
    } finally {
      m_lock.writeLock().unlock();
    }
  }
}
