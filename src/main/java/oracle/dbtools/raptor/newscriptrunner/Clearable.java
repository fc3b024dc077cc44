/*
 * A single method with no arguments that empties whatever the implementer holds.
 */
package oracle.dbtools.raptor.newscriptrunner;

public interface Clearable {
  void clear();
}
