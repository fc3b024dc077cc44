package oracle.dbtools.worksheet;

import java.lang.reflect.Constructor;

import oracle.dbtools.worksheet.commands.autotrace.AutotracePanel;
import oracle.dbtools.worksheet.commands.autotrace.AutotraceTreeModel;

/**
 * What the worksheet does differently per JDBC driver. Every driver here shows plans through the
 * same tree model.
 */
public class WorksheetFeatures {
  private static final WorksheetFeatures DEFAULT = new WorksheetFeatures();

  public static WorksheetFeatures getFeatures(String driverClassName) {
    return DEFAULT;
  }

  public Constructor<AutotraceTreeModel> getAutotraceModelConstructor() throws NoSuchMethodException {
    return AutotraceTreeModel.class.getConstructor(AutotracePanel.class);
  }
}
