package oracle.dbtools.raptor;

public class RaptorExtensionConstants {
  /**
   * This build runs the worksheet panels as a program of their own, outside the IDE.
   */
  public static boolean isStandAlone() {
    return true;
  }
}
