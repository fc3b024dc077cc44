package oracle.dbtools.raptor.backgroundTask;

/**
 * Where a task shows its progress.
 */
public enum IRaptorTaskRunMode {
  TASKVIEWER
}
