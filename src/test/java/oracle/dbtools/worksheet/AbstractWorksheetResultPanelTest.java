package oracle.dbtools.worksheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import oracle.dbtools.worksheet.commands.autotrace.AutotracePanel;
import oracle.dbtools.worksheet.commands.autotrace.Plans;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractWorksheetResultPanelTest {
  @TempDir
  Path dir;

  private static AutotracePanel planPanel() throws Exception {
    return Plans.explain(Plans.connect("toolbar"), Plans.JOIN);
  }

  @Test
  void saveFileWritesThePlanTextAndIsRemembered() throws Exception {
    AutotracePanel panel = planPanel();
    URL url = dir.resolve("plan.txt").toUri().toURL();
    assertTrue(panel.saveFile(url));
    String text = Files.readString(dir.resolve("plan.txt"));
    assertEquals(panel.getOutputText(), text);
    assertTrue(text.startsWith("SELECT STATEMENT\t\t\t\n  NESTED LOOPS\t\t\t\n    TABLE ACCESS FULL\tEMP\t\t\n"), text);
    assertEquals(url, panel.getLastSaveURL());
  }

  @Test
  void toolbarTooltipsEndWithTheBindingsOfAcceleratorsXml() throws Exception {
    AutotracePanel panel = planPanel();
    assertEquals(" (Ctrl+S)", panel.buildToolTip(11));
    assertEquals(" (Ctrl+Shift+P)", panel.buildToolTip(68));
    assertEquals("", panel.buildToolTip(99));
    List<String> tips = new ArrayList<String>();
    for (Component button : panel.getToolBar().getComponents()) {
      tips.add(((JComponent) button).getToolTipText());
    }
    assertEquals(List.of("Pin (Ctrl+Shift+P)", "Clear (Ctrl+Shift+D)", "Save (Ctrl+S)", "Print (Ctrl+P)"), tips);
  }

  @Test
  void pinToggleFlipsStateAndIcon() throws Exception {
    AutotracePanel panel = planPanel();
    AbstractButton pin = (AbstractButton) panel.getToolBar().getComponent(0);
    Icon unpinned = pin.getIcon();
    panel.setPinned(true);
    assertTrue(panel.isPinned() && pin.isSelected());
    assertTrue(pin.getIcon() != unpinned);
    pin.doClick();
    assertTrue(!panel.isPinned() && !pin.isSelected());
    assertEquals(unpinned.toString(), pin.getIcon().toString());
  }

  @Test
  void boundKeyStrokeRunsItsCommand() throws Exception {
    AutotracePanel panel = planPanel();
    Object command = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
      .get(KeyStroke.getKeyStroke("ctrl shift D"));
    assertEquals(20, command);
    panel.getActionMap().get(command).actionPerformed(null);
    assertEquals("", panel.getOutputText());
  }

  @Test
  void statusMessageReachesTheConsumerAndIsHandedOutOnce() throws Exception {
    AutotracePanel panel = planPanel();
    List<String> consumed = new ArrayList<String>();
    panel.registerConsumer((message, e) -> consumed.add(message));
    panel.publishStatusMessage("Plan explained", null);
    assertEquals(List.of("Plan explained"), consumed);
    assertEquals("Plan explained", panel.getLastStatusMessage());
    assertNull(panel.getLastStatusMessage());
  }
}
