/*
 * A callback with no arguments, for when a tab closes.
 */
package oracle.dbtools.raptor.controls;

public interface ITabCloseListner {
  void tabClosed();
}
