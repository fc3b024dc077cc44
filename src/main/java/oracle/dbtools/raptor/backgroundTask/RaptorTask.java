package oracle.dbtools.raptor.backgroundTask;

/**
 * A unit of work that RaptorTaskManager runs off the event dispatch thread.
 */
public abstract class RaptorTask<T> {
  private final String m_name;

  protected RaptorTask(String name) {
    m_name = name;
  }

  public String getName() {
    return m_name;
  }

  protected abstract T doWork() throws TaskException;
}
