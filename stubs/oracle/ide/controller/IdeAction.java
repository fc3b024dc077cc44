// Stand-in for the IDE's actions that carry their own command id.
package oracle.ide.controller;

public interface IdeAction {
  int getCommandId();

  void putValueDirectly(String key, Object value);
}
