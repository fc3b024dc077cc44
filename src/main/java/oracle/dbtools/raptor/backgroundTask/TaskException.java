/*
 * A checked exception that RaptorTask.doWork may throw; RaptorTaskManager logs it through
 * ExceptionHandler.
 */
package oracle.dbtools.raptor.backgroundTask;

public class TaskException extends Exception {
  private static final long serialVersionUID = 1L;
}
