/*
 * Base Swing panel for a worksheet result tab. It builds a toolbar with pin, clear, save and print
 * actions above an empty results area that subclasses fill, and it binds keyboard shortcuts from a
 * keystroke context registered from an accelerators file. Subclasses supply the commands, the
 * clear behaviour and the output text. Saving writes that text to a file chosen in a dialog, using
 * the panel's encoding, and printing sends it under the tab label. The panel's input map is
 * rebuilt whenever the IDE keystroke options change, and the listener is attached only while the
 * panel is displayed.
 */
package oracle.dbtools.worksheet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.logging.IStatusMessageConsumer;
import oracle.dbtools.raptor.controls.URLChooserHelper;
import oracle.dbtools.raptor.images.RaptorImage;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.newscriptrunner.Clearable;
import oracle.dbtools.util.Utility;
import oracle.dbtools.worksheet.commands.CommandsResources;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleAction;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.dialogs.DialogUtil;
import oracle.ide.keyboard.KeyStrokeContext;
import oracle.ide.keyboard.KeyStrokeMap;
import oracle.ide.keyboard.KeyStrokeOptions;
import oracle.ide.keyboard.KeyStrokes;
import oracle.ide.keyboard.MultiMapAdapter;
import oracle.ide.net.URLChooser;
import oracle.ide.net.URLChooserAdapter;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

public abstract class AbstractWorksheetResultPanel extends JPanel implements WorksheetResultPanel , Clearable {
  /**
   * SAVE_CMD_ID and CLEAR_CMD_ID are not final. A subclass can change them in initCommands, which
   * runs before the toolbar is built; setting one to NULL_CMD_ID leaves that button out. Subclass
   * field initializers have not run yet at that point, so the change must be made inside
   * initCommands.
   */
  protected int SAVE_CMD_ID = 11;
  protected final static int PRINT_CMD_ID = 16;
  protected int CLEAR_CMD_ID = 20;
  protected final static int PIN_CMD_ID = 68;
  protected final static int DELETE_GRID_SETTINGS_ID =
    Ide.findOrCreateCmdID("Results.DeleteGridSettings");
  protected final static int SQL_ID = Ide.findOrCreateCmdID("Results.SQL");
  protected final static int RUN_OUTPUT_CMD_ID =
    Ide.findOrCreateCmdID("worksheet.run_output_as_script");

  /**
   * Sentinel that initToolBar compares each command ID against; a command whose ID equals it gets
   * no toolbar button.
   */
  protected int NULL_CMD_ID = -123456;

  /**
   * Static, so the last save location is shared by every panel, and the next save dialog in any
   * panel opens there.
   */
  protected static URL m_lastSaveURL = null;
  protected IStatusMessageConsumer _statusMessageConsumer = null;
  protected String _lastStatusMessage = "";
  protected JPanel _mainPanel = null;
  protected Toolbar _toolbar = null;
  
  protected JPanel _resultsPanel = null;
  
  
  
  /**
   * Changed only by the pin toggle's action. setPinned goes through a simulated click so that the
   * flag, the icon and the toggle state stay in step.
   */
  protected boolean m_isPinned = false;
  protected ToggleToolButton _pinToggle;
  
  private  WorksheetContext m_ctx;

  
  /**
   * Registry key for this panel's keystroke context, which supplies the tooltip suffixes,
   * accelerators and input map.
   */
  public static final String ACCEL_FILE = "/oracle/dbtools/worksheet/accelerators.xml";

  static {
    // Runs once when the class loads. It removes and then re-adds the context so the keystroke
    // options hold a single copy before any panel builds its key map.
    registerKeyStrokeContext(Ide.getSettings().getKeyStrokeOptions());
  }
  
  public AbstractWorksheetResultPanel() {
    setLayout(new GridBagLayout());
    _mainPanel = new JPanel();
    _mainPanel.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.weighty = 1;
    c.anchor = GridBagConstraints.WEST;
    // The main panel fills the whole component. The toolbar takes row 0 and the results panel
    // takes row 1, which gets all the extra space.
    add(_mainPanel, c);

    // initCommands must run before initToolBar because it can disable commands. _toolbar must
    // exist before it is added to row 0 further down.
    initCommands();
    initToolBar();
    final KeyStrokeOptions kso = 
      Ide.getSettings().getKeyStrokeOptions();
    // The listener is kept in a field so addNotify and removeNotify can detach and reattach this
    // same instance.
    myKeystrokeChangeListener = new ChangeListener()             {
                  public void stateChanged(ChangeEvent e)
                    {
                      if (e.getSource() == kso)
                        updateKeyMap(kso);
                    }
                };
    kso.addChangeListener(myKeystrokeChangeListener);
    // Installs the current bindings at once rather than waiting for the first change event.
    updateKeyMap(kso);
    
    GridBagConstraints c1 = new GridBagConstraints();
    c1.fill = GridBagConstraints.HORIZONTAL;
    c1.gridx = 0;
    c1.gridy = 0;
    c1.weightx = 1;
    c1.anchor = GridBagConstraints.WEST;
    _mainPanel.add(_toolbar, c1);

    _resultsPanel = new JPanel();
    _resultsPanel.setLayout(new GridBagLayout());
    GridBagConstraints c2 = new GridBagConstraints();
    c2.fill = GridBagConstraints.BOTH;
    c2.gridx = 0;
    c2.gridy = 1;
    c2.weightx = 1;
    c2.weighty = 1;
    c2.anchor = GridBagConstraints.WEST;
    _mainPanel.add(_resultsPanel, c2);
  }
  
  
  public void setContext(WorksheetContext wc){
    m_ctx = wc;
  }
  
  public WorksheetContext getContext(){
    return m_ctx;
  }

  protected Toolbar getToolBar() {
    return _toolbar;
  }

  /**
   * Adds buttons in the order pin, clear, save, print; pin appears only when isCloseable() is
   * true. setupAcceleratorToolTip runs on each action before it is added, so tooltips and
   * accelerators are set on first display.
   */
  protected void initToolBar() {
    _toolbar = new Toolbar();
    
    if (PIN_CMD_ID != NULL_CMD_ID && isCloseable()) {
      // The starting icon follows the current state. The click handler picks its icon from the
      // state before flipping it, so an unpinned panel switches to the PINNED image.
      Icon icon = m_isPinned ? RaptorImagesArb.getIcon("PINNED") : OracleIcons.getIcon("pin.png");
      final ToggleAction action = new ToggleAction(Messages.getString("AbstractWorksheetResultPanel.1"), icon) {
          private static final long serialVersionUID = 1L;
          public void actionPerformed(ActionEvent e) {
            Icon icon = m_isPinned ? OracleIcons.getIcon("pin.png") : RaptorImagesArb.getIcon("PINNED");            
            _pinToggle.setIcon(icon);
            // The flag is flipped first, so setState receives the new value and the toggle's
            // selection matches it.
            m_isPinned = !m_isPinned;
            setState(isPinned());
          }
        };
      setupAcceleratorToolTip(action, PIN_CMD_ID);
      _pinToggle = _toolbar.addToggleButton(action);
      action.setState(isPinned());
      
      _pinToggle.setIcon(icon);
    }

    if (CLEAR_CMD_ID != NULL_CMD_ID) {
      final ToggleAction ta = new ToggleAction(CommandsResources.get("CLEAR_LABEL"),RaptorImage.getIcon(CommandsResources.get("CLEAR_ICON"))) {
          private static final long serialVersionUID = 1L;
          public void actionPerformed(ActionEvent e) {
            clear();
          }
        };
      setupAcceleratorToolTip(ta, CLEAR_CMD_ID);
      _toolbar.add(ta);
    }
    if (SAVE_CMD_ID != NULL_CMD_ID) {
      final ToggleAction ta = new ToggleAction(CommandsResources.get("SAVE_FILE"),
          RaptorImage.getIcon(CommandsResources.get("SAVE_ICON"))) {
          private static final long serialVersionUID = 1L;
          public void actionPerformed(ActionEvent e) {
            saveOutput();
          }
        };
      setupAcceleratorToolTip(ta, SAVE_CMD_ID);
      _toolbar.add(ta);
    }
    
    if (PRINT_CMD_ID != NULL_CMD_ID) {
      final ToggleAction ta = new ToggleAction(CommandsResources.get("PRINT_FILE"),
          RaptorImage.getIcon(CommandsResources.get("PRINT_ICON"))) {
          private static final long serialVersionUID = 1L;
          public void actionPerformed(ActionEvent e) {
            printOutput();
          }
        };

      setupAcceleratorToolTip(ta, PRINT_CMD_ID);
      _toolbar.add(ta);
    }
    
  }

  public boolean isPinned() {
    return m_isPinned;
  }

  /**
   * Clicks only when the requested state differs, so passing the current value does nothing. It
   * expects _pinToggle, which initToolBar creates only when the pin button is shown.
   */
  public void setPinned(boolean b) {
    if (b != m_isPinned) {
      _pinToggle.doClick();
    }
  }

  protected abstract void initCommands();

  /**
   * Records the URL as the last save location before writing, so a failed save still remembers it.
   * A null output yields an empty file. On IOException it shows the path in a dialog, logs the
   * error and returns false.
   */
  protected boolean saveFile(URL url) {
    m_lastSaveURL = url;
    String encoding = getEncoding();

    OutputStreamWriter writer = null;

    try {
      // The URL's path component is opened directly as a local file name.
      FileOutputStream stream = new FileOutputStream(url.getPath());
      BufferedOutputStream bufStream = new BufferedOutputStream(stream);
      writer = new OutputStreamWriter(bufStream, encoding);
      String output = getOutputText();

      if (output != null) {
        writer.write(output);
      }

      writer.close();

      return true;
    } catch (IOException e) {
      MessageDialog.information(
        Ide.getMainWindow(), Messages.getString("AbstractWorksheetResultPanel.2"), url.getPath(), null);
      // The log message is the exception's top stack frame, with the exception itself attached.
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), 
        e);

      return false;
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException ioe) {
          Logger.getLogger(getClass().getName()).log(Level.WARNING, 
            ioe.getStackTrace()[0].toString(), ioe);

        }
      }
    }
  }

  /**
   * Opens the chooser at the last save location when there is one. The adapter listener is
   * attached only while the dialog is showing. When a location is chosen, the result comes from
   * saveFile.
   */
  public boolean saveOutput() {
    URLChooser ch = null;
    if (m_lastSaveURL != null) {
      ch = DialogUtil.newURLChooser(m_lastSaveURL);
    } else {
      ch = DialogUtil.newURLChooser();
    }
    
    URLChooserAdapter chAdapter = URLChooserHelper.getURLChooserAdapter(ch);

    ch.addURLChooserListener(chAdapter);

    int res = ch.showSaveDialog(this);

    ch.removeURLChooserListener(chAdapter);

    // 0: a location was chosen, 1: the dialog was cancelled
    if (res == 0) {
      return saveFile(URLChooserHelper.getAdjustedURL(ch));
    } else if (res == 1) {
      return false;
    } else {
      return true;
    }

  }
  
  /**
   * Prints the current output text, using getTabLabel() as the title.
   */
  public boolean printOutput() {
    return Utility.printText(getTabLabel(), getOutputText());
  }

  /**
   * Returns the first key sequence bound to id in this panel's context as a suffix, or "" if there
   * is no local map or binding. Each stroke contributes its modifier text, a "+" and its key text.
   * For example, Ctrl+Shift+S gives " (Ctrl+Shift+S)", and two strokes Ctrl+K then C give "
   * (Ctrl+KC)".
   */
  protected String buildToolTip(int id) {
    StringBuffer sb = new StringBuffer(20);
    KeyStrokeMap localKeyMap = 
      Ide.getSettings().getKeyStrokeOptions().getLocalKeyMap(getKeyStrokeContext());
    if (localKeyMap == null) 
      return sb.toString();

    List strokesList = localKeyMap.getKeyStrokesFor(id);
    if (strokesList != null && strokesList.size() > 0) {
      KeyStrokes keystrokes = (KeyStrokes)strokesList.get(0);
      sb.append(" (");
      for (int i = 0; i < keystrokes.getLength(); i++) {
        KeyStroke keyStroke = keystrokes.getKeyStroke(i);
        if (keyStroke != null) {
          String mods = KeyEvent.getKeyModifiersText(keyStroke.getModifiers());
          if (mods != null && mods.length() > 0) {
            sb.append(mods);
            sb.append("+");
          }
          sb.append(KeyEvent.getKeyText(keyStroke.getKeyCode()));
        }
      }
      sb.append(")");
    }
    return sb.toString();
  }
  
  /**
   * Builds the same suffix as buildToolTip and stores it on the action as "last-tooltip-suffix".
   * Each stroke in turn is written to ACCELERATOR_KEY, so the last non-null stroke remains. An
   * IdeAction uses its own command ID and putValueDirectly. The action goes into the action map
   * under that ID whether or not a binding exists.
   */
  protected void setupAcceleratorToolTip(ToggleAction action, int commandID) {
    KeyStrokeMap localKeyMap = 
      Ide.getSettings().getKeyStrokeOptions().getLocalKeyMap(getKeyStrokeContext());
    if (localKeyMap == null) 
      return;

    List strokesList = null;
    if (action instanceof IdeAction) {
      strokesList =
          localKeyMap.getKeyStrokesFor(((IdeAction)action).getCommandId());
    } else {
      strokesList = localKeyMap.getKeyStrokesFor(commandID);
    }
    if (strokesList != null && strokesList.size() > 0) {
      KeyStrokes keystrokes = (KeyStrokes)strokesList.get(0);
      StringBuffer sb = new StringBuffer(20);
      sb.append(" (");
      for (int i = 0; i < keystrokes.getLength(); i++) {
        KeyStroke keyStroke = keystrokes.getKeyStroke(i);
        if (keyStroke != null) {
          String mods = KeyEvent.getKeyModifiersText(keyStroke.getModifiers());
          if (mods != null && mods.length() > 0) {
            sb.append(mods);
            sb.append("+");
          }
          sb.append(KeyEvent.getKeyText(keyStroke.getKeyCode()));
          if (action instanceof IdeAction) {
            ((IdeAction)action).putValueDirectly(Action.ACCELERATOR_KEY, 
                                                 keyStroke);
          } else {
            action.putValue(Action.ACCELERATOR_KEY, keyStroke);
          }
        }
      }
      sb.append(")");

      if (action instanceof IdeAction) {
        ((IdeAction)action).putValueDirectly("last-tooltip-suffix", 
                                             sb.toString());
      } else {
        action.putValue("last-tooltip-suffix", sb.toString());
      }
    }
    if (action instanceof IdeAction) {
      getActionMap().put(((IdeAction)action).getCommandId(), 
                         action);
    } else {
      getActionMap().put(commandID, action);
    }
  }

  /**
   * Stops a nested updateKeyMap call from re-entering while setInputMap is running.
   */
  private boolean updatingKeyMap;
  private ChangeListener myKeystrokeChangeListener;
  private void updateKeyMap(KeyStrokeOptions kso)
  {
    updateKeyMap(this, kso);
  }

  /**
   * Leaving the shown window stops the panel listening to keystroke changes, so a closed panel is
   * not kept; coming back it listens again and takes up the bindings it missed.
   */
  public void addNotify()
  {
    super.addNotify();
    KeyStrokeOptions kso = Ide.getSettings().getKeyStrokeOptions();
    // Removing before adding means repeated addNotify calls never leave the listener registered
    // twice.
    kso.removeChangeListener(myKeystrokeChangeListener);
    kso.addChangeListener(myKeystrokeChangeListener);
    updateKeyMap(kso);
  }

  public void removeNotify()
  {
    Ide.getSettings().getKeyStrokeOptions().removeChangeListener(myKeystrokeChangeListener);
    super.removeNotify();
  }


  private void updateKeyMap(JComponent jc, KeyStrokeOptions kso)
  {
    if (!updatingKeyMap)
    {
      updatingKeyMap = true;
      // Bindings fire while focus is anywhere inside the panel.
      jc.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, MultiMapAdapter.getLocalMap(kso, 
                                            getKeyStrokeContext()));
      updatingKeyMap = false;
    }
  }


  /**
   * Looks up the context in the IDE registry by the accelerator file path. The method is static so
   * the class initializer can use it.
   */
  private static KeyStrokeContext getKeyStrokeContext()
  {
    return 
      Ide.getKeyStrokeContextRegistry().getContext(ACCEL_FILE);
  }


  private static void registerKeyStrokeContext(KeyStrokeOptions kso)
  {
    KeyStrokeContext ctx = 
      getKeyStrokeContext();
    kso.removeContext(ctx);
    kso.addContext(ctx);
    kso.solvePostponedMaps();
  }

  
  
  public abstract void clear();


  public abstract String getConnectionName();


  public abstract String getSQL();


  public abstract String getOutputText();


  /**
   * The default is the IDE encoding; saveFile uses whatever this returns, so subclasses can
   * override it.
   */
  public String getEncoding() {
    return IdeUtil.getIdeEncoding();
  }


  public URL getLastSaveURL() {
    return m_lastSaveURL;
  }
  

  /**
   * Read-once: returns the last message and clears it to null, so a second call returns null until
   * publishStatusMessage runs again. The first read after construction returns "".
   */
  public String getLastStatusMessage() {
    String msg = _lastStatusMessage;
    _lastStatusMessage = null;
    return msg;
  }


  public void registerConsumer(IStatusMessageConsumer consumer) {
    _statusMessageConsumer = consumer;
  }


  /**
   * The message is stored even when no consumer is registered, so getLastStatusMessage can still
   * return it.
   */
  public void publishStatusMessage(String message, Exception e) {
    _lastStatusMessage = message;
    if (_statusMessageConsumer != null) {
      _statusMessageConsumer.setStatusMessage(message, e);
    }
  }
  public boolean isAppendable()
  {
    return false;
   }


  /**
   * Returns an empty array rather than null, so callers can iterate over the result without a
   * check.
   */
  public JMenuItem[] getTabDynamicCtxMenu(WorksheetResultPanel[] panels) {
    return new JMenuItem[0];
   }


}
