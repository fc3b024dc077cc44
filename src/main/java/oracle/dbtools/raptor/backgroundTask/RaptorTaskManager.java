package oracle.dbtools.raptor.backgroundTask;

import oracle.dbtools.raptor.utils.ExceptionHandler;

public class RaptorTaskManager {
  private static final RaptorTaskManager INSTANCE = new RaptorTaskManager();

  public static RaptorTaskManager getInstance() {
    return INSTANCE;
  }

  /**
   * Starts the task on a thread of its own, named after the task.
   */
  public void addTask(final RaptorTask<?> task) {
    Thread thread = new Thread(() -> {
      try {
        task.doWork();
      } catch (Exception e) {
        ExceptionHandler.handleException(e);
      }
    }, task.getName());
    thread.setDaemon(true);
    thread.start();
  }
}
