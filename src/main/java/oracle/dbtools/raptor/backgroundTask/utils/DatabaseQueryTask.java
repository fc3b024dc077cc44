package oracle.dbtools.raptor.backgroundTask.utils;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;

/**
 * A task that queries the database. The run mode and the pause and cancel flags are for the IDE's
 * task viewer, which this build does not have.
 */
public abstract class DatabaseQueryTask extends RaptorTask<Object> {
  public DatabaseQueryTask(String name, IRaptorTaskRunMode mode, boolean pausable, boolean cancellable) {
    super(name);
  }
}
