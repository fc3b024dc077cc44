/*
 * Tests the shared result-panel behaviour through an AutotracePanel holding the explain plan of
 * Plans.JOIN. Covered are saving the output text to a URL, toolbar tooltips built from keyboard
 * bindings, and the pin toggle. Also covered are key bindings that run commands, rebinding after
 * the panel leaves and rejoins the display, and status messages passed to a registered consumer.
 */
package oracle.dbtools.worksheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import oracle.dbtools.worksheet.commands.autotrace.AutotracePanel;
import oracle.dbtools.worksheet.commands.autotrace.Plans;
import oracle.ide.Ide;
import oracle.ide.keyboard.KeyStrokeContext;
import oracle.ide.keyboard.KeyStrokeOptions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractWorksheetResultPanelTest {
  @TempDir
  Path dir;

  private static AutotracePanel planPanel() throws Exception {
    // Every test builds a fresh panel, so state such as pinned or the last status message does not
    // carry over from one test to the next.
    return Plans.explain(Plans.connect("toolbar"), Plans.JOIN);
  }

  @Test
  void saveFileWritesThePlanTextAndIsRemembered() throws Exception {
    AutotracePanel panel = planPanel();
    URL url = dir.resolve("plan.txt").toUri().toURL();
    assertTrue(panel.saveFile(url));
    String text = Files.readString(dir.resolve("plan.txt"));
    assertEquals(panel.getOutputText(), text);
    // Output columns are tab-separated and each plan level is indented by two more spaces; the
    // text is passed as the failure message so the whole output shows when the check fails.
    assertTrue(text.startsWith("SELECT STATEMENT\t\t\t\n  NESTED LOOPS\t\t\t\n    TABLE ACCESS FULL\tEMP\t\t\n"), text);
    assertEquals(url, panel.getLastSaveURL());
  }

  @Test
  void toolbarTooltipsEndWithTheBindingsOfAcceleratorsXml() throws Exception {
    AutotracePanel panel = planPanel();
    // buildToolTip takes a command id and returns " (keys)" for it, or an empty string when
    // nothing binds it. For example, 11 is Save and gives " (Ctrl+S)", while 99 is unbound and
    // gives "".
    assertEquals(" (Ctrl+S)", panel.buildToolTip(11));
    assertEquals(" (Ctrl+Shift+P)", panel.buildToolTip(68));
    assertEquals("", panel.buildToolTip(99));
    List<String> tips = new ArrayList<String>();
    for (Component button : panel.getToolBar().getComponents()) {
      tips.add(((JComponent) button).getToolTipText());
    }
    // Tooltip order follows toolbar order: pin, clear, save, print, each with its binding
    // appended.
    assertEquals(List.of("Pin (Ctrl+Shift+P)", "Clear (Ctrl+Shift+D)", "Save (Ctrl+S)", "Print (Ctrl+P)"), tips);
  }

  @Test
  void pinToggleFlipsStateAndIcon() throws Exception {
    AutotracePanel panel = planPanel();
    AbstractButton pin = (AbstractButton) panel.getToolBar().getComponent(0);
    Icon unpinned = pin.getIcon();
    panel.setPinned(true);
    assertTrue(panel.isPinned() && pin.isSelected());
    // The selected icon must be a different object from the unpinned one.
    assertTrue(pin.getIcon() != unpinned);
    pin.doClick();
    assertTrue(!panel.isPinned() && !pin.isSelected());
    // Going back to unpinned is checked by toString rather than identity, so a newly built icon
    // with the same string form also passes.
    assertEquals(unpinned.toString(), pin.getIcon().toString());
  }

  @Test
  void boundKeyStrokeRunsItsCommand() throws Exception {
    AutotracePanel panel = planPanel();
    Object command = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
      .get(KeyStroke.getKeyStroke("ctrl shift D"));
    // The input map stores the command id 20 as the action key. Running that action clears the
    // output, which is why the text is empty afterwards.
    assertEquals(20, command);
    panel.getActionMap().get(command).actionPerformed(null);
    assertEquals("", panel.getOutputText());
  }

  /** Reads accelerators.xml again, which tells the keystroke listeners. */
  private static void reloadKeyStrokes() {
    // The context is removed and added back unchanged, so the bindings stay the same; the tests
    // below only look at whether panels replace their input maps.
    KeyStrokeOptions kso = Ide.getSettings().getKeyStrokeOptions();
    KeyStrokeContext ctx = Ide.getKeyStrokeContextRegistry().getContext(AbstractWorksheetResultPanel.ACCEL_FILE);
    kso.removeContext(ctx);
    kso.addContext(ctx);
    kso.solvePostponedMaps();
  }

  @Test
  void closedPanelStopsFollowingKeyStrokeChangesUntilShownAgain() throws Exception {
    AutotracePanel panel = planPanel();
    // After removeNotify the panel is detached, and a reload must leave its input map as the very
    // same object.
    panel.removeNotify();
    InputMap closed = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    reloadKeyStrokes();
    assertSame(closed, panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));

    // addNotify installs a new map with the same bindings and starts listening again, so the next
    // reload replaces the map once more.
    panel.addNotify();
    InputMap shown = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    assertNotSame(closed, shown);
    assertEquals(20, shown.get(KeyStroke.getKeyStroke("ctrl shift D")));
    reloadKeyStrokes();
    assertNotSame(shown, panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
  }

  @Test
  void statusMessageReachesTheConsumerAndIsHandedOutOnce() throws Exception {
    AutotracePanel panel = planPanel();
    List<String> consumed = new ArrayList<String>();
    // The consumer receives each message as it is published.
    panel.registerConsumer((message, e) -> consumed.add(message));
    panel.publishStatusMessage("Plan explained", null);
    assertEquals(List.of("Plan explained"), consumed);
    // getLastStatusMessage hands the message out once and then clears it, so the second call
    // returns null.
    assertEquals("Plan explained", panel.getLastStatusMessage());
    assertNull(panel.getLastStatusMessage());
  }
}
