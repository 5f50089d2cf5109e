/*
 * Embeds a terminal emulator bean in a presentation panel, connects it to a host, and records or
 * plays terminal scripts against it. Desired settings come from the adapter's state model, global
 * application properties and workspace symbols. updateComponentFromState compares them with the
 * active* fields and applies only what changed, reconnecting on a separate thread when host, port
 * or type differ. Terminal, keypad and key remap objects live in a static TerminalSessionManager
 * cache, so a session outlives cleanup and is reused when the same view is rebuilt. A single
 * TerminalScript per panel serves both recorder and player, scripts are kept globally in the
 * workplace, and the toolbar refresh always runs on the Swing event thread.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Utility;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;
import candle.fw.pres.dialogs.TerminalEmulatorDialog;
import candle.fw.pres.dialogs.TerminalScriptPrompt;
import candle.fw.pres.dialogs.TerminalScriptsDialog;
import candle.fw.resources.TerminalBundle;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;

import com.ibm.eNetwork.ECL.ECLSession;
import com.ibm.eNetwork.beans.HOD.KeyPad;
import com.ibm.eNetwork.beans.HOD.KeyRemap;
import com.ibm.eNetwork.beans.HOD.Terminal;
import com.ibm.eNetwork.beans.HOD.event.CommEvent;
import com.ibm.eNetwork.beans.HOD.event.CommListener;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.ScrollPane;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * Plays several roles at once: script manager and script monitor for the dialogs and the script
 * object, runtime listener for the shared TerminalScript, comm listener for the Terminal, and
 * ActionAdapterListener for the toolbar and popup actions that arrive as codes.
 */
public class TerminalEmulatorAdapter extends PresentationAdapter implements
        FocusListener,
        TerminalScriptMgr,
        TerminalScriptMonitor,
        TerminalScript.RuntimeListener,
        CommListener,
        ActionAdapterListener {

  static Unit unit = null; /* For Tracing Purposes */
  // Get the resource bundle for obtaining externalized messages
  static Bundle resBundle = TerminalBundle.getBundle();

  /*
   * Terminal Emulator Action Constants
   */
  public interface Action {
    /**
     * Action codes carried by ActionAdapter. actionPerformed handles EMULATOR_KEYPAD,
     * EMULATOR_CONNECTION, TOOL_SCRIPT_MGR and TOOL_STOP itself. Every other code, including the
     * other constants in this interface, goes to the superclass.
     */
    public final static int EMULATOR_KEYPAD     = 6000;
    public final static int EMULATOR_EDITSCRIPT = 6005;
    public final static int EMULATOR_RECORDER   = 6010;
    public final static int EMULATOR_SCRIPTMGR  = 6015;
    public final static int EMULATOR_SCREENTRACE= 6020;
    public final static int EMULATOR_CONNECTION = 6025;
    public final static int TOOL_SCRIPT_MGR = 6030;
    public final static int TOOL_STOP = 6035;
  }


  /*
   * Attribute for Terminal Emulator
   */
  final static int DEFAULT_TIMEOUT = 60000; // 60 seconds
  /**
   * Font name read from the terminal resource bundle. It is used whenever state holds no font
   * entry.
   */
  final static String DEFAULT_FONT = resBundle.getString("font0006");
  /**
   * Size in points, used both for new Font objects and for the initial active size.
   */
  final static int DEFAULT_FONT_SIZE = 12;

  // Visual Components
  private TerminalPanel     sessionPanel              = null;
  /**
   * Holds mTerminal in the CENTER of sessionPanel. It is created in createTerminalPanel and
   * dropped in cleanup after the terminal has been removed from it.
   */
  private ScrollPane        scrollPane                = null;
  /**
   * The toolbar widgets exist only after buildToolBar. cleanup sets them back to null, and
   * updateToolbar tests tbConnection so it skips the refresh in that case.
   */
  private JToggleButton     tbKeyPad                  = null;
  private JToggleButton     tbConnection              = null;
  private JToggleButton     tbRecorder                = null;
  private ActionAdapter     tbStop                    = null;
  private ActionAdapter     tbScriptMgr               = null;
  private JTextField        tbHostName                = null;
  private JTextField        tbScriptName              = null;
  private ToolBarAdapter    tbA                       = null;

  /**
   * Terminal bean taken from the session cache entry. This adapter does not own it, so cleanup
   * detaches it from the scroll pane instead of disposing it.
   */
  Terminal mTerminal = null;
  private KeyPad mKeyPad = null;
  private KeyRemap mKeyRemap = null;
  private JMenuBar mMenuBar = null;
  private JMenu mFileMenu = null;
  private Dialog mDialog = null;

  // State fields   -- Terminal Emulator
  String host = "";
  /**
   * Desired host settings. updateComponentFromState assembles them and they take effect only when
   * they differ from activeHost, activePort and activeTerminalType; createTerminalPanel overwrites
   * them with a revisited entry's values.
   */
  Integer port = new Integer(23);
  String terminalType = "IBM 3270 (24x80)";
  private String   fontName                = "";
  private Integer  fontSize                = new Integer(DEFAULT_FONT_SIZE);
  private Font font                        = null;
  private Boolean keyPadVisibility         = new Boolean(false);
  private Boolean blockCursor              = new Boolean(false);
  private Boolean ruler                    = new Boolean(false);
  private Boolean autoConnect              = new Boolean(true);
  private Integer autoDisconnect           = new Integer(1);
  private Long    autoDisconnectTimeoutMinutes = new Long(15);
  /**
   * True until the first updateComponentFromState builds the panel, so the emulator panel is
   * created once per adapter.
   */
  private boolean   firstTime                     = true;
  /**
   * Connection flag exchanged with the session cache entry. createTerminalPanel reloads it from a
   * revisited entry, and cleanup hands it back.
   */
  boolean          running                        = false;
  /**
   * The active* fields record what was last applied to the terminal. The update logic compares
   * desired values against them, so setting activeHost to an empty string forces a connect on the
   * next update.
   */
  private String   activeHost                     = "";
  private Integer  activePort                     = new Integer(23);
  private String   activeTerminalType             = "";
  private String   activeFontName                 = "";
  private Integer  activeFontSize                 = new Integer(DEFAULT_FONT_SIZE);
  private boolean    activeKeyPadVisibility          = false;
  private boolean    activeBlockCursor               = false;
  private boolean    activeRuler                     = false;
  private boolean    activeAutoConnect               = false;
  private Integer  activeAutoDisconnect           = new Integer(1);
  private Long     activeAutoDisconnectTimeoutMinutes = new Long(15);

  /**
   * Copy of getState() taken at the start of each updateComponentFromState.
   */
  private MutablePBased state                      = null;
  /**
   * View id that forms part of the session cache key. It falls back to the current time in
   * milliseconds when the property cannot be read, which gives a fresh key.
   */
  private Long          myViewId;
  /**
   * Scripts dialog; doActionScriptMgr opens a new one only while this is null.
   */
  TerminalScriptsDialog scriptsDlg                 = null;
  /**
   * Global script set read from the workplace during each update and written back by
   * updateStateFromComponent.
   */
  private PropertySet     terminalScripts            = null;
  String           startupScriptName              = "";
  String           workspaceEntryScriptName       = "";
  private String           workspaceExitScriptName        = "";
  /**
   * scriptActive and recorderActive gate startPlayer and startRecorder and drive the toolbar. A
   * STOPPED runtime event clears only scriptActive.
   */
  private boolean          scriptActive                   = false;
  private String           activeScriptName               = "";
  private boolean          recorderActive                 = false;
  private String           recorderScriptName             = "";
  /**
   * Default wait in milliseconds. It is 0 until state is read, where a missing entry gives
   * DEFAULT_TIMEOUT. It bounds the connect wait in connectToHost and seeds the script timeout.
   */
  Integer defaultWaitTimeout             = new Integer(0);
  private PropertySet      scriptDef                      = null;
  /**
   * Single script object bound to mTerminal and shared by recording and playback. Each
   * createTerminalPanel replaces it.
   */
  TerminalScript           mTerminalScript                = null;
  private TerminalInterface mTerminalInterface            = null;

  // State listener
  private StateListener stateListener;

  /**
   * Sequence number taken from the static instanceCount in initialize.
   */
  private int instanceID = 0;

  /*
   * Constructor
   */
  public TerminalEmulatorAdapter () {

    // Create the Panel that contains the Emulator Object
    sessionPanel = new TerminalPanel(this, new BorderLayout());
    // The panel is built in the constructor, so getComponent returns it even before initialize or
    // any state update has run.
    sessionPanel.setBackground(Color.black);

  }

  /**
   * Each call bumps the static counter and takes its value, e.g. the third adapter initialized
   * gets 3. A null definition skips superclass initialization and leaves myDef as it was. The
   * adapter itself is returned.
   */
  public Object initialize(MutablePBased myDef) throws InvalidObjException {
    instanceCount++;
    instanceID = instanceCount;
    if (myDef != null) {
      this.myDef = myDef;
      super.initialize(myDef);
    }
    return this;
  }

  /**
   * Not printable at the adapter level, although TerminalPanel still forwards print calls to the
   * terminal.
   */
  public boolean isPrintable() { // override PresentationAdapter to indicate not printable
    return false;
  }
  /*
   * Main, top object for Emulator everything gets added to
   */
  public Object getComponent() {
    if (sessionPanel == null)
      return null;
    return sessionPanel;
  }

  public Object getLayoutComponent() {
    if (sessionPanel == null)
      return null;
    return sessionPanel;

  } // getLayoutComponent () END

  /**
   * Mouse and key events from the terminal go to the adapter's mouse listener and the key remap,
   * while the remap and the keypad send keys back to the terminal. Keypad focus is passed to the
   * terminal by focusGained. mTerminal, mKeyRemap and mKeyPad must already exist, so this has to
   * follow createTerminalPanel.
   */
  public void registerComponentListeners() {

    myMouseListener = new AdapterMouseListener();
    mTerminal.addMouseListener(myMouseListener);
    mTerminal.addKeyListener(mKeyRemap);
    mTerminal.addCommListener(this);
    mKeyRemap.addSendKeyListener(mTerminal);
    mKeyPad.addSendKeyListener(mTerminal);
    mKeyPad.addFocusListener(this);

    // The adapter listens to its own state so property edits reach stateChanged.
    MutablePBased _state = getState();
    if (_state != null)
      addPropertyListener((PBasedModel)_state); // Listens to our own
  }

  /**
   * Removes the same listeners that registerComponentListeners added. The sessionPanel test skips
   * the removal once cleanup has released the panel.
   */
  public void deregisterComponentListeners() {

    super.deregisterComponentListeners();
    if (sessionPanel != null) {
      mKeyPad.removeFocusListener(this);
      mKeyPad.removeSendKeyListener(mTerminal);
      mKeyRemap.removeSendKeyListener(mTerminal);
      mTerminal.removeMouseListener(myMouseListener);
      myMouseListener = null;
      mTerminal.removeCommListener(this);
      mTerminal.removeKeyListener(mKeyRemap);
      MutablePBased _state = getState();
      if (_state != null)
        removePropertyListener((PBasedModel)_state); // Listens to our own

    }
  }

  /**
   * Resolves the desired settings in priority order: state, then global properties, then workspace
   * symbols. It prompts for a host if none is found, builds the emulator once, applies only the
   * look settings that changed, and reconnects when host, port or type differ from the active
   * ones. Otherwise it handles a revisited session and refreshes the toolbar.
   */
  public void updateComponentFromState() {

    // Initialized parameters based on State, and fall on defaults, if needed
    state = getState();
    if (state != null) {

      try {
        // Any failure reading or casting the view id property gives the current time instead.
        myViewId = (Long) getProperty("-1020");
      }
      catch (Exception e)
      {
        myViewId = new Long(new Date().getTime());
      }

      // State defaults: empty host, port 23 and the 24x80 3270 type.
      host                    = (String) state.getProperty("-5200", "");
      port                    = (Integer) state.getProperty("-5201", new Integer(23));
      terminalType            = (String) state.getProperty("-5203", "IBM 3270 (24x80)");
      // The short stored type names "3270" and "5250" are widened to their 24x80 form and written
      // back, so later reads see the full name.
      if (terminalType.equals("3270")) {
        terminalType = "IBM 3270 (24x80)";
        state.putProperty("-5203", terminalType);
      } else if (terminalType.equals("5250")) {
        terminalType = "IBM 5250 (24x80)";
        state.putProperty("-5203", terminalType);
      }
      // Global overrides apply only when state already names a host and the workspace lacks the
      // "-1013" property. Each global value that is present replaces the state value and is saved
      // into state.
      if (!host.equals("")) {
        myWorkspace = getWorkspace();
        if (myWorkspace != null && !myWorkspace.containsProperty("-1013")) {
          String globalProperty;
          // The global property keys are themselves looked up in the resource bundle.
          globalProperty = CNPGlobalAppContext.getProperty(resBundle.getString("-5216"));
          if (globalProperty != null) {
            host = globalProperty;
            state.putProperty("-5200", host);
          }
          globalProperty = CNPGlobalAppContext.getProperty(resBundle.getString("-5217"));
          if (globalProperty != null) {
            // A port value that does not parse as an integer is ignored, leaving the state port in
            // place.
            try {
              port = new Integer(globalProperty);
              state.putProperty("-5201", port);
            } catch (Exception e) { };
          }
          globalProperty = CNPGlobalAppContext.getProperty(resBundle.getString("-5218"));
          if (globalProperty != null) {
            // Matching is by substring and takes the first listed type the value contains. A value
            // that matches none leaves the type unchanged.
            if (globalProperty.indexOf("IBM 3270 (24x80)") >= 0) {
              terminalType = "IBM 3270 (24x80)";
              state.putProperty("-5203", terminalType);
            } else if (globalProperty.indexOf("IBM 3270 (32x80)") >= 0) {
              terminalType = "IBM 3270 (32x80)";
              state.putProperty("-5203", terminalType);
            } else if (globalProperty.indexOf("IBM 3270 (43x80)") >= 0) {
              terminalType = "IBM 3270 (43x80)";
              state.putProperty("-5203", terminalType);
            } else if (globalProperty.indexOf("IBM 3270 (27x132)") >= 0) {
              terminalType = "IBM 3270 (27x132)";
              state.putProperty("-5203", terminalType);
            } else if (globalProperty.indexOf("IBM 5250 (24x80)") >= 0) {
              terminalType = "IBM 5250 (24x80)";
              state.putProperty("-5203", terminalType);
            } else if (globalProperty.indexOf("IBM 5250 (27x132)") >= 0) {
              terminalType = "IBM 5250 (27x132)";
              state.putProperty("-5203", terminalType);
            }
          }
        }
      }
      String symbol;
      // Workspace symbols override only the in-memory fields. Unlike the global values, they are
      // not saved into state.
      symbol = (String) getSymbolValue("terminalHost");
      if (symbol != null) {
        host = symbol;
      }
      symbol = (String) getSymbolValue("terminalPort");
      if (symbol != null) {
        port = new Integer(Integer.parseInt(symbol));
      }
      symbol = (String) getSymbolValue("terminalType");
      if (symbol != null) {
        terminalType = symbol;
      }

      // The remaining settings come only from state, each with a default. They take effect through
      // the comparison with the active values further down.
      fontName                                = (String)  state.getProperty("-5400", DEFAULT_FONT);
      fontSize                                = (Integer) state.getProperty("-5401", new Integer(DEFAULT_FONT_SIZE));
      keyPadVisibility                        = (Boolean) state.getProperty("-5207", new Boolean(false));
      defaultWaitTimeout                      = (Integer) state.getProperty("-5206", new Integer(DEFAULT_TIMEOUT));
      blockCursor                             = (Boolean) state.getProperty("-5208", new Boolean(false));
      ruler                                   = (Boolean) state.getProperty("-5209", new Boolean(false));
      autoConnect                             = (Boolean) state.getProperty("-5210", new Boolean(true));
      autoDisconnect                          = (Integer) state.getProperty("-5211", new Integer(1));
      autoDisconnectTimeoutMinutes            = (Long   ) state.getProperty("-5213", new Long(15));
      // Scripts are global to the workplace, not stored per adapter.
      terminalScripts                         = getGlobalScripts();
      startupScriptName                       = (String)  state.getProperty("-5204", "");
      workspaceEntryScriptName                = (String)  state.getProperty("-5219", "");
      workspaceExitScriptName                 = (String)  state.getProperty("-5220", "");
      // An empty entry or exit script name falls back to the system properties
      // terminal.workspaceEntryScript and terminal.workspaceExitScript, with an empty default.
      if (workspaceEntryScriptName.equals("")) {
        workspaceEntryScriptName = System.getProperty("terminal.workspaceEntryScript", "");
      }
      if (workspaceExitScriptName.equals("")) {
        workspaceExitScriptName = System.getProperty("terminal.workspaceExitScript", "");
      }


    } // Parameterization END

    // When no source supplied a host, a dialog asks for one; in a browser client it is parented to
    // the applet. Accepted values are written to state, while cancelling throws
    // FailedOperationException and ends the update.
    if (host.equals("")) {

      Applet applet = null;
      if (CNPGlobalAppContext.isBrowserClient()) {
        if (appContext != null) {
          applet = appContext.getApplet();
        } else {
          applet = CNPAppContextMgr.getSafeApplet();
        }
      }

      TerminalEmulatorDialog dialog = new TerminalEmulatorDialog(applet);
      dialog.run();
      if (dialog.getReturnCode()) {
        host         = dialog.getHost();
        port         = dialog.getPort();
        terminalType = dialog.getTerminalType();
        state.putProperty("-5200", host);
        state.putProperty("-5201", port);
        state.putProperty("-5203", terminalType);
      } else {
        throw new FailedOperationException();
      }
    }

    // Builds the panel on the first update only. createTerminalPanel may replace the desired
    // settings with those of a cached session before the comparisons below run.
    if (firstTime) { // Create the Emulator Object
        createEmulatorObject();
        firstTime = false;
    }

    // Apply new look
    if (mTerminal != null) {
      try {
        // The font is rebuilt only when its name or size differs from the active one, e.g. moving
        // from 12 to 14 points creates a new plain font at 14.
        if ((!activeFontName.equals(fontName)) || (!activeFontSize.equals(fontSize))) {
          font = new Font(fontName, Font.PLAIN, fontSize.intValue());
          mTerminal.setFont(font);
          activeFontName = fontName;
          activeFontSize = fontSize;
        }
        // doActionKeyPad toggles and flips activeKeyPadVisibility itself, so it runs only on a
        // mismatch. The next line then restates the desired value.
        if (activeKeyPadVisibility != keyPadVisibility.booleanValue()) {
          doActionKeyPad();
          activeKeyPadVisibility = keyPadVisibility.booleanValue();
        }
        if (activeBlockCursor != blockCursor.booleanValue()) {
          // The active flag is set before the call because doActionBlockCursor and doActionRuler
          // read the active field, not the desired one.
          activeBlockCursor = blockCursor.booleanValue();
          doActionBlockCursor();
        }
        if (activeRuler != ruler.booleanValue()) {
          activeRuler = ruler.booleanValue();
          doActionRuler();
        }
        // autoConnect and the auto-disconnect values are only cached here; the host check below
        // and the session manager act on them.
        if (activeAutoConnect != autoConnect.booleanValue()) {
          activeAutoConnect = autoConnect.booleanValue();
        }
        if (!activeAutoDisconnect.equals(autoDisconnect)) {
        activeAutoDisconnect = autoDisconnect;
        }
        // Exceptions while applying look settings are swallowed, so a font or bean failure does
        // not prevent the host check below.
        activeAutoDisconnectTimeoutMinutes = autoDisconnectTimeoutMinutes;
      } catch (Exception e) {}
    }

    // An open scripts dialog is refreshed from state as well.
    if (scriptsDlg != null) {
      scriptsDlg.updateComponentFromState();
    }

    // If the host settings changed, disconnect and reconnect the terminal
    if ( !activeHost.equals(host) ||
         !activePort.equals(port) ||
         !activeTerminalType.equals(terminalType) ) {

      try {

        // Cache the HOST
        activeHost         = host;
        // The new host settings are cached before reconnecting. With autoConnect off, nothing else
        // happens here, and doActionConnection later connects with the desired settings.
        activePort         = port;
        activeTerminalType = terminalType;

        // Disconnect and Reconnect, if the Emulator Object exists
        if (mTerminal != null && autoConnect) {

          // Disconnect
          mTerminal.stopCommunication();
          // After communication stops, cursor and ruler are reapplied from the active flags and
          // the toolbar shows the disconnected state before the reconnect thread starts.
          doActionBlockCursor();
          doActionRuler();

          // Update Toolbar
          updateToolbar();

          // Reconnect, as required
          deferredConnect();
        }
      } catch (Exception e) {}

    } else {

      // For a revisited cached session whose host is unchanged, the workspace entry script plays
      // on its own thread. The flag is then cleared, so the script plays once per revisit.
      if (myTerminalSessionEntry.getRevisiting()) { // Case where the session tab is alive, and we come back from a revisited session
        new TerminalEntryScriptPlayer(this).start();
        myTerminalSessionEntry.setRevisiting(false);
      }

      updateToolbar();

    }

  } // updateComponentFromState () END

  /**
   * Resets running and builds the panel only when a host is known. With an empty host, mTerminal
   * stays null.
   */
  public void createEmulatorObject() {
    // Creates the actual Emulator code
    running = false;
    if (!host.equals("")) {
      createTerminalPanel();
    }
  }

  /**
   * connectToHost can block for up to defaultWaitTimeout, so connecting runs on a
   * TerminalHostConnector thread.
   */
  private void deferredConnect() {
    new TerminalHostConnector(this).start();
  }
  /*
   * updateStateFromComponent () - transfer GUI object values into Model
   */
  public void updateStateFromComponent () {

    // Host, port and type are not written here; updateComponentFromState stores them when it
    // resolves them. After saving the other settings, it pushes the global scripts to the
    // workplace and realigns the cached entry with the current workspace.
    MutablePBased _state = getState();
    if (_state != null) {

      _state.putProperty("-5204", startupScriptName);
      _state.putProperty("-5400", fontName);
      _state.putProperty("-5401", fontSize);
      _state.putProperty("-5207", keyPadVisibility);
      _state.putProperty("-5208", blockCursor);
      _state.putProperty("-5209", ruler);
      _state.putProperty("-5210", autoConnect);
      _state.putProperty("-5211", autoDisconnect);
      _state.putProperty("-5213", autoDisconnectTimeoutMinutes);
      _state.putProperty("-5206", defaultWaitTimeout);
      putGlobalScripts (terminalScripts);

      Workspace workspace = getWorkspace();
      myTerminalSessionManager.updateTerminalSessionEntry(myTerminalSessionEntry, workspace);

    } // State Update END

  } // updateStateFromComponent () END


  /*
   * getActiveTerminalType() -
   * returns the actual active setting, as the state
   * terminalType can be out of sync
   */
  public String getActiveTerminalType() {
    return activeTerminalType;
  }

  //
  // ToolBar Actions
  //
  public ToolBarAdapter buildToolBar() {
    // Define the Individual Tool Bar Items

    tbA = new ToolBarAdapter(getAppContext());

    // KeyPad
    ImageIcon tbKeyPadImageIcon = new ImageIcon(resBundle.getImage("TRM106"));
    // The toolbar order is keypad, connection, host name, then script manager, recorder, stop and
    // the script name label. Each toggle button calls its matching doAction method.
    tbKeyPad    = new JToggleButton(tbKeyPadImageIcon);
    tbKeyPad.setToolTipText(resBundle.getString("TRM105"));
    tbKeyPad.setMargin(new Insets(0, 0, 0, 0));
    tbKeyPad.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doActionKeyPad(); } });

    // Connection
    ImageIcon tbConnectionImageIcon = new ImageIcon(resBundle.getImage("TRM114"));
    tbConnection    = new JToggleButton(tbConnectionImageIcon);
    tbConnection.setToolTipText(resBundle.getString("TRM113"));
    tbConnection.setMargin(new Insets(0, 0, 0, 0));
    tbConnection.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doActionConnection(); } });

    // Host Name
    tbHostName     = new JTextField (host);
    tbHostName.setToolTipText(resBundle.getString("TRM119"));
    tbHostName.setEditable(false);
    tbHostName.setBackground( SystemColor.menu );
    tbHostName.setForeground(Color.blue);
    tbHostName.setHorizontalAlignment(JTextField.CENTER);
    // The host field starts at its preferred width plus 10 pixels and matches the connection
    // button's height. Its maximum width is then set to 70.
    Dimension d = tbHostName.getPreferredSize();
    d.width += 10;
    d.height = tbConnection.getPreferredSize().height;
    tbHostName.setPreferredSize(d);
    tbHostName.setMinimumSize(d);
    d.width = 70;
    tbHostName.setMaximumSize(d);

    // ScriptMgr
    ImageIcon scriptImageIcon = new ImageIcon(resBundle.getImage("TRM112"));
    // Script manager and stop are ActionAdapters, so their clicks arrive in actionPerformed as
    // TOOL_SCRIPT_MGR and TOOL_STOP.
    tbScriptMgr    = new ActionAdapter(this, Action.TOOL_SCRIPT_MGR, (resBundle.getString("TRM111") + "..."), scriptImageIcon);

    // Recorder
    ImageIcon tbRecorderImageIcon = new ImageIcon(resBundle.getImage("TRM110"));
    tbRecorder  = new JToggleButton(tbRecorderImageIcon);
    tbRecorder.setToolTipText(resBundle.getString("TRM109"));
    tbRecorder.setMargin(new Insets(0, 0, 0, 0));
    tbRecorder.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doActionRecorder(); } });

    // Stop
    ImageIcon stopImageIcon = new ImageIcon(resBundle.getImage("TRM118"));
    tbStop = new ActionAdapter(this, Action.TOOL_STOP, resBundle.getString("TRM117"), stopImageIcon);

    // Script Name - display only
    tbScriptName = new JTextField(" ");
    // The script name label is filled by updateToolbar while recording or playing and hidden
    // otherwise.
    tbScriptName.setHorizontalAlignment(JTextField.CENTER);
    tbScriptName.setBackground( SystemColor.menu );
    tbScriptName.setEditable(false);
    tbScriptName.setVisible(true);

    // Build the TerminalEmulatorAdapter Toolbar in the Adapter
    tbA.addComponent(tbKeyPad);
    tbA.addComponent(tbConnection);
    tbA.addComponent(tbHostName);
    tbA.addSeparator();
    tbA.addAction(tbScriptMgr);
    tbA.addComponent(tbRecorder);
    tbA.addAction(tbStop);
    tbA.addSeparator();
    tbA.addComponent(tbScriptName);

    // Sets the initial selection and enabled states before the toolbar is returned.
    updateToolbar();

    return tbA;
  }

  public void updateToolbar () {
    // Off the event thread it calls itself on the event thread through invokeAndWait and waits. A
    // failed or interrupted hop is printed through the trace function.
    Function function = new Function();

    if (!SwingUtilities.isEventDispatchThread()) {
      Runnable r = new Runnable() {
      public void run() {
        updateToolbar(); } };

        try {
      SwingUtilities.invokeAndWait(r);
        }catch (Exception e) {
            function.print(e,true);
      }
    } else {
      if (tbConnection != null) {

        // Requires mTerminal, which createTerminalPanel sets. When disconnected, the host field is
        // greyed and the recorder is disabled.
        boolean active = mTerminal.isCommStarted();
        tbConnection.setSelected(active);
        tbKeyPad.setSelected(activeKeyPadVisibility);
        tbHostName.setEnabled(active);
        // The host field is resized only when its text changes, using the measured width of the
        // host string. The grandparent container is then laid out again to take the new size.
        if (!host.equals(tbHostName.getText())) { // Cache host here
          tbHostName.setText(host);
          FontMetrics fm = tbHostName.getFontMetrics(tbHostName.getFont());
          int stringWidth = fm.stringWidth(host);
          Dimension d = new Dimension(stringWidth + 10, tbHostName.getPreferredSize().height);
          tbHostName.setPreferredSize(d);
          tbHostName.setMinimumSize(d);
          d.width += 10;
          tbHostName.setMaximumSize(d);
          tbHostName.getParent().getParent().doLayout();
          tbHostName.setToolTipText(host);
        }
        tbRecorder.setSelected(recorderActive);
        // Stop is enabled while recording or playing. Recording disables the script manager, and
        // playing disables both the script manager and the recorder, so only one script activity
        // runs at a time.
        tbStop.setEnabled( recorderActive || scriptActive );
        tbScriptMgr.setEnabled(true);
        tbRecorder.setEnabled(active);
        tbScriptName.setText("");
        if (recorderActive) {
          // The recording label uses the script object's name, which startRecorder set.
          tbScriptName.setText(resBundle.getString("TRM115", mTerminalScript.getName()));
          tbScriptMgr.setEnabled(false);
        }
        else if (scriptActive) {
          String name = "";
          try {
            // If the name cannot be read, the label shows an empty name.
            name = mTerminalScript.getName();
          } catch (Exception e) {}
          tbScriptName.setText(resBundle.getString("TRM116", name));
          tbScriptMgr.setEnabled(false);
          tbRecorder.setEnabled(false);
        }

        try {
        // Preferred, minimum and maximum width all equal the text width plus 20 pixels, e.g. 120
        // measured pixels gives 140. An empty label is hidden.
        if (tbScriptName.getText().length() > 0) {
          FontMetrics fm = tbScriptName.getFontMetrics(tbScriptName.getFont());
          int stringWidth = fm.stringWidth(tbScriptName.getText());
          Dimension d = new Dimension(stringWidth + 20, tbScriptName.getPreferredSize().height);
          tbScriptName.setPreferredSize(d);
          tbScriptName.setMinimumSize(d);
          tbScriptName.setMaximumSize(d);
          tbScriptName.getParent().doLayout();
          tbScriptName.setVisible(true);
        } else {
          tbScriptName.setVisible(false);
        }
        } catch (Exception e) {}
      }

    }

    // Focus returns to the terminal after every refresh so keys typed ahead reach the session.
    if (mTerminal != null)
      mTerminal.requestFocus(); // Take back the focus for TypeAhead

  } // updateToolbar () END

  // Focus Listener Interface
  public void focusGained(FocusEvent e) {

    // Give the terminal the focus
    mTerminal.requestFocus();
  }

  public void focusLost(FocusEvent e) {
  }



  //
  // The doAction* are done thru the toolbar and popup menu
  //

  // Popup Menu Item
  public void doActionKeyPad () {

    // Toggles the keypad in the SOUTH region and relays out the panel. The new visibility is
    // written to state under the keypad key, then the toolbar is refreshed.
    if (activeKeyPadVisibility) {
      sessionPanel.remove(mKeyPad);
      activeKeyPadVisibility = false;
      sessionPanel.doLayout();
      sessionPanel.revalidate();
    } else {
      sessionPanel.add(mKeyPad, BorderLayout.SOUTH);
      activeKeyPadVisibility = true;
      sessionPanel.doLayout();
      sessionPanel.revalidate();
    }
    getState().putProperty("-5207", new Boolean(activeKeyPadVisibility));

    updateToolbar();

  }

  public void doActionBlockCursor () {

    // Applies the active flag, not the desired one. A missing terminal or a bean error is ignored.
    try {
    if (mTerminal != null)
      mTerminal.setBlockCursor(activeBlockCursor);
    } catch (Exception e) {}

  }

  public void doActionRuler () {

    try {
    if (mTerminal != null)
      mTerminal.setRule(activeRuler);
    } catch (Exception e) {}
  }

  public void doActionConnection () {

    // When there is no terminal or it is disconnected, it connects with the desired settings and
    // plays the startup script only if the session reports ready. When connected, it stops the
    // recorder and the player before stopping communication; errors in that branch are ignored.
    if (mTerminal == null || !mTerminal.isCommStarted()) { /* Not Started */

      if (connectToHost( host, port, terminalType )) {
        startPlayer(startupScriptName);
      }

    } else { /* Is Started - Stop It */

      try {

        if (recorderActive)
          stopRecorder();
        if (scriptActive)
          stopPlayer();
        mTerminal.stopCommunication();

      } catch (Exception e2 ){}
    }

    updateToolbar();

  }

  public void doActionScriptMgr() {
    // Only one scripts dialog is opened at a time. The workplace scripts are deep-cloned before it
    // opens and handed to the window listener for the close check; with no scripts in the
    // workplace, the snapshot is null.
    if (scriptsDlg == null) {

      // We clone the current scripts, to make them independent of the state model
      PropertySet initialScripts = null;
      PropertySet scripts = (PropertySet)Workplace.getWorkplace().getProperty("-10104");
      if (scripts != null) {
        scripts = (PropertySet)scripts.getProperty("-5205");
        if (scripts != null) {
          initialScripts = (PropertySet)ObjectCloneHelper.cloneDeep(scripts);
        }
      }
      scriptsDlg = new TerminalScriptsDialog( sessionPanel, this );
      scriptsDlg.run();
      Object dialogWindow = scriptsDlg.getWindow();
      if (dialogWindow instanceof Window) {
        ((Window)dialogWindow).addWindowListener(new TerminalScriptsDialogListener(this, initialScripts));
      }
    }
  }

  /*
   * handleScriptsDlgClosing() - method to fix the change flag based on whether
   * or not we have changed the model value of the scripts
   */
  public void handleScriptsDlgClosing (PropertySet initialScripts) {
    // Reads the current global scripts the same way getGlobalScripts does. The workspace is marked
    // changed only when both sets exist and FW_Utility.checkPBased returns true for them, so a
    // snapshot of null never sets the flag here.
    PropertySet currentScripts = (PropertySet)Workplace.getWorkplace().getProperty("-10104");
    if (currentScripts != null)
      currentScripts = (PropertySet)currentScripts.getProperty("-5205");
    if (   (initialScripts != null)
        && (currentScripts != null)
        && (FW_Utility.checkPBased(initialScripts, currentScripts))) {
      Workspace workspace = getWorkspace();
      if (workspace != null)
        workspace.setWorkspaceChanged(true);
    }
  }

  public void doActionRecorder() {
    // A second press stops an active recording. Otherwise it prompts for a script name and
    // timeout, parented to the applet in a browser client, and starts recording under that name.
    if (isRecorderActive()) {
      stopRecorder();
    } else {
      Applet applet = null;
      if (CNPGlobalAppContext.isBrowserClient()) {
        if (appContext != null) {
          applet = appContext.getApplet();
        } else {
          applet = CNPAppContextMgr.getSafeApplet();
        }
      }
      TerminalScriptPrompt ts = new TerminalScriptPrompt(applet, this, resBundle.getString("TRM300"));
      ts.run();
      recorderScriptName = ts.getScriptName();
      int timeout = ts.getTimeout();
      // A null or empty name from the prompt records nothing and leaves the workspace change flag
      // untouched.
      if (recorderScriptName != null && !recorderScriptName.equals("")) {
        startRecorder(recorderScriptName, timeout);
        // indicate workspace has been changed
        Workspace workspace = getWorkspace();
        if (workspace != null)
          workspace.setWorkspaceChanged(true);
      }
    }

    updateToolbar();
  }

  public void doActionStop() {
    // Stop targets the recorder first. Only when not recording does it stop the player, which does
    // nothing if no script is playing.
    if (isRecorderActive()) {
      stopRecorder();
    } else {
      stopPlayer();
    }
  }

  /*
   * Indicates if the designer view should be 'pre-seeded' with properties from another object
   */
  public boolean isModelRequestSupported() {
    return false;
  }

  public void cleanup() {

    // The exit script starts while the toolbar fields still exist, because startPlayer refreshes
    // the toolbar. If it starts, it is left playing on the cached terminal rather than stopped
    // below.
    if (getComponent() != null) {

      // Run the workspace exit script, if any: it plays on in the session kept
      boolean exiting = startPlayer(workspaceExitScriptName);

      // null tb* variables in case updateToolbar() is called to avoid a nullptr
      tbConnection = null;
      tbKeyPad = null;
      tbRecorder = null;
      tbStop = null;
      tbHostName = null;
      tbScriptName = null;
      tbScriptMgr = null;

      try {

        // The script's listener link to this adapter is removed whether or not the exit script
        // still runs, so later runtime events no longer reach this adapter.
        if (mTerminalScript != null) {
          if (!exiting)
            mTerminalScript.stop();
          mTerminalScript.removeRuntimeListener(this);
          mTerminalScript = null;
        }
        if (mTerminal != null && mDialog != null) {
          mDialog.dispose();
          mDialog = null;
        }

        // The scripts dialog and the toolbar adapter are released here; any exception in this
        // block is swallowed so the rest of cleanup still runs.
        if (scriptsDlg != null) {
          scriptsDlg.close();
          scriptsDlg=null;
        }
        if (tbA != null)
          tbA.cleanup();
      } catch (Exception e) {
      }
    }

    super.cleanup();

    if (sessionPanel != null) {
      // The terminal is detached from the scroll pane so the cached bean can be placed in a new
      // pane later. setTerminalSessionEntry gets the active values and the running flag before
      // host and the bean references are cleared; it disposes a temporary session or marks a
      // cached one dormant.
      scrollPane.remove(mTerminal);
      sessionPanel.remove(scrollPane);
      myTerminalSessionManager.setTerminalSessionEntry(myTerminalSessionEntry, activeHost, activePort, activeTerminalType, activeFontName, activeFontSize, new Boolean(activeKeyPadVisibility), new Boolean(activeBlockCursor), new Boolean(activeRuler), new Boolean(activeAutoConnect), activeAutoDisconnect, activeAutoDisconnectTimeoutMinutes, running);
      scrollPane = null;
      sessionPanel = null;

      // Clear emulator control fields
      mMenuBar = null;
      host = null;
      font = null;
      mTerminal = null;
      mKeyPad = null;
      mKeyRemap = null;
    }

  }

  /*
   * createTerminalPanel() - obtains the cached (or new) terminal session and
   * places the emulator into the session panel
   */
  public void createTerminalPanel() {
    // Failures here are printed through this trace function instead of being thrown.
    Function function = new Function();
    try {
      // The manager is created on first use and held in a static field, so every adapter shares
      // one cache.
      if (myTerminalSessionManager == null)
        myTerminalSessionManager = new TerminalSessionManager();
      myWorkspace = getWorkspace();
      // The lookup also prunes old entries and may return an existing entry for the same parent
      // container, workspace name, view id and host.
      myTerminalSessionEntry = myTerminalSessionManager.getTerminalSessionEntry(myWorkspace, myViewId, host, port, terminalType, fontName, fontSize, keyPadVisibility, blockCursor, ruler, autoConnect, autoDisconnect, autoDisconnectTimeoutMinutes, running);
      mTerminal = myTerminalSessionEntry.getTerminalObject();
      mKeyPad = myTerminalSessionEntry.getKeyPad();
      mKeyRemap = myTerminalSessionEntry.getKeyRemap();
      // For a new entry, activeHost is emptied so the next host comparison in
      // updateComponentFromState triggers a connect.
      if (myTerminalSessionEntry.getFirstTime()) {
        activeHost = "";
      } else {
        // Reuse the settings of the cached session
        port = myTerminalSessionEntry.getPort();
        host = myTerminalSessionEntry.getHost();
        terminalType = myTerminalSessionEntry.getTerminalType();
        fontName = myTerminalSessionEntry.getFontName();
        fontSize = myTerminalSessionEntry.getFontSize();
        keyPadVisibility = new Boolean(myTerminalSessionEntry.getKeyPadVisibility());
        blockCursor = new Boolean(myTerminalSessionEntry.getBlockCursor());
        ruler = new Boolean(myTerminalSessionEntry.getRuler());
        autoConnect = new Boolean(myTerminalSessionEntry.getAutoConnect());
        autoDisconnect = myTerminalSessionEntry.getAutoDisconnect();
        autoDisconnectTimeoutMinutes = myTerminalSessionEntry.getAutoDisconnectTimeoutMinutes();
        running = myTerminalSessionEntry.getConnectedToHost();
        // A cached session that is still connected keeps activeHost equal to host, which avoids a
        // reconnect. A disconnected one gets an empty activeHost, so it reconnects.
        if (mTerminal.isCommStarted())
          activeHost = host;
        else
          activeHost = "";
        // A reconnect symbol forces a new connection
        if ((String) getSymbolValue("terminalReconnect") != null)
          activeHost = "";
      }
      // A fresh script object is bound to this terminal and reports to this adapter; its timeout
      // and terminal type come from the current settings.
      mTerminalScript = new TerminalScriptHOD(mTerminal, this);
      mTerminalScript.setDefaultTimeout(defaultWaitTimeout.intValue());
      mTerminalScript.setScriptTerminalType(terminalType);
      mTerminalScript.addRuntimeListener(this);
      // Every active value except host now equals the setting in use. Only a host difference, or
      // an empty activeHost, therefore makes updateComponentFromState reconnect.
      activePort = port;
      activeTerminalType = terminalType;
      activeFontName = fontName;
      activeFontSize = fontSize;
      activeKeyPadVisibility = keyPadVisibility.booleanValue();
      activeBlockCursor = blockCursor.booleanValue();
      activeRuler = ruler.booleanValue();
      activeAutoConnect = autoConnect.booleanValue();
      activeAutoDisconnect = autoDisconnect;
      activeAutoDisconnectTimeoutMinutes = autoDisconnectTimeoutMinutes;

      // Replaces the key remap properties with a two-entry set whose values name the copy and
      // paste actions.
      Properties properties = new Properties();
      properties.put("C67", "[copy]");
      properties.put("C86", "[paste]");
      mKeyRemap.setProperties(properties);
      // Fixed font sizing with the OIA shown, and no auto-packing, 3D border or centering, so the
      // scroll pane controls the visible area.
      mTerminal.setAutoFontSize(false);
      mTerminal.setOIAVisible(true);
      mTerminal.setFontSizeBounded(false);
      mTerminal.setAutoPack(false);
      mTerminal.set3D(false);
      mTerminal.setCentered(false);
      mTerminal.setNegotiateCResolution(false);
      // Session type is "1" for any type containing 3270 and "2" for any containing 5250. Screen
      // size is matched by the full type name, e.g. the 43x80 3270 type gives "4" and both 24x80
      // types give "2". An unrecognized type leaves the bean's values as they are.
      if (terminalType.indexOf("3270") >= 0) {
        mTerminal.setSessionType("1");
      } else if (terminalType.indexOf("5250") >= 0) {
        mTerminal.setSessionType("2");
      }
      if (terminalType.indexOf("IBM 3270 (24x80)") >= 0) {
        mTerminal.setScreenSize("2");
      } else if (terminalType.indexOf("IBM 3270 (32x80)") >= 0) {
        mTerminal.setScreenSize("3");
      } else if (terminalType.indexOf("IBM 3270 (43x80)") >= 0) {
        mTerminal.setScreenSize("4");
      } else if (terminalType.indexOf("IBM 3270 (27x132)") >= 0) {
        mTerminal.setScreenSize("5");
      } else if (terminalType.indexOf("IBM 5250 (24x80)") >= 0) {
        mTerminal.setScreenSize("2");
      } else if (terminalType.indexOf("IBM 5250 (27x132)") >= 0) {
        mTerminal.setScreenSize("5");
      }
      font = new Font(fontName, Font.PLAIN, fontSize.intValue());
      mTerminal.setFont(font);
      // The terminal sits in a scroll pane with scrollbars always shown, in the CENTER region. The
      // keypad joins SOUTH only when visible, matching activeKeyPadVisibility set above.
      scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
      scrollPane.add(mTerminal);
      sessionPanel.add(scrollPane, BorderLayout.CENTER);
      // The preferred size is pinned to the current minimum size.
      sessionPanel.setPreferredSize(new Dimension(sessionPanel.getMinimumSize().width, sessionPanel.getMinimumSize().height));
      if (keyPadVisibility.booleanValue())
        sessionPanel.add(mKeyPad, BorderLayout.SOUTH);
      sessionPanel.doLayout();
      sessionPanel.revalidate();
    } catch (Exception e) {
      function.print("(G) Exception (e:" + e + ")");
    }
  }

  /**
   * Configures the terminal for the given host, port and type using the same mappings as
   * createTerminalPanel, then starts communication. It polls every 500 ms until the session is
   * ready, communication stops, or defaultWaitTimeout milliseconds pass. The result is the
   * session's readiness; e.g. with 60000 ms and a host that never becomes ready, it polls about
   * 120 times and returns false.
   */
  public boolean connectToHost(String hostName, Integer hostPort, String type) {
    boolean result = false;
    try {
      mTerminal.setHost(hostName);
      mTerminal.setPort(hostPort);
      if (type.indexOf("3270") >= 0) {
        mTerminal.setSessionType("1");
      } else if (type.indexOf("5250") >= 0) {
        mTerminal.setSessionType("2");
      }
      // The port is set on both the terminal and its session.
      mTerminal.getSession().setPort(hostPort);
      if (type.indexOf("IBM 3270 (24x80)") >= 0) {
        mTerminal.setScreenSize("2");
      } else if (type.indexOf("IBM 3270 (32x80)") >= 0) {
        mTerminal.setScreenSize("3");
      } else if (type.indexOf("IBM 3270 (43x80)") >= 0) {
        mTerminal.setScreenSize("4");
      } else if (type.indexOf("IBM 3270 (27x132)") >= 0) {
        mTerminal.setScreenSize("5");
      } else if (type.indexOf("IBM 5250 (24x80)") >= 0) {
        mTerminal.setScreenSize("2");
      } else if (type.indexOf("IBM 5250 (27x132)") >= 0) {
        mTerminal.setScreenSize("5");
      }
      mTerminal.startCommunication();
      mTerminal.setAutoPack(false);
      mTerminal.invalidate();
      // Scroll pane validation must run on the event thread, so callers on other threads hand it
      // over with invokeAndWait and wait for it.
      if (SwingUtilities.isEventDispatchThread()) {
        scrollPane.validate();
      } else {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            scrollPane.validate(); } });
      }
      ECLSession eclSession = mTerminal.getECLSession();
      eclSession.GetPS();
      eclSession.GetOIA();
      if (mTerminal.isCommStarted()) {
        // Wait until the session is ready for communication, while connected and at most the default wait timeout
        long end = System.currentTimeMillis() + defaultWaitTimeout.intValue();
        while (mTerminal.isCommStarted() && !mTerminal.getSession().isCommReady() && System.currentTimeMillis() < end) {
          try {
            Thread.sleep(500);
          } catch (Exception e) {}
        }
        result = mTerminal.getSession().isCommReady();
      }
    } catch (Exception e) {
      new Function().print(e, true);
      return result;
    } finally {
      // The foreground busy indicator on the panel is cleared whether connecting succeeded or
      // failed.
      UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, true, false);
    }
    return result;
  }

  public String[] getFontList() {
    // Lists the font names for the terminal's code page. It returns null when there is no terminal
    // or listing fails, and an empty array when no names are listed.
    String[] fonts = null;
    if (mTerminal != null) {
      Vector names = new Vector();
      try {
        Enumeration fontNames = Terminal.listFontNames(mTerminal.getCodePage());
        while (fontNames.hasMoreElements())
          names.addElement((String) fontNames.nextElement());
        int size = names.size();
        fonts = new String[size];
        for (int i = 0; i < size; i++)
          fonts[i] = (String) names.elementAt(i);
      } catch (Exception e) {}
    }
    return fonts;
  }

  /**
   * Workspace cached by updateComponentFromState and createTerminalPanel.
   */
  Workspace myWorkspace = null;

  private MutablePBased myDef = null;
  private AdapterMouseListener myMouseListener = null;
  /**
   * Cache entry whose Terminal, KeyPad and KeyRemap this adapter uses.
   */
  private TerminalSessionEntry myTerminalSessionEntry = null;
  /**
   * Shared by every instance and counts initialize calls; this class never decrements it.
   */
  public static int instanceCount = 0;

  /**
   * Cache record held by TerminalSessionManager. It stores the workspace fields that lookups match
   * on, the Terminal, KeyPad and KeyRemap objects, the settings last applied, and lifecycle flags:
   * new, temporary, dormant with its start time, and revisiting.
   */
  class TerminalSessionEntry {
    private Workspace cacheWorkspace = null;
    private PBased cacheParentContainer = null;
    private String cacheWorkspaceId = null;
    private String cacheWorkspaceName = null;
    private Long cacheViewId = null;

    private Terminal cacheTerminalObject = null;
    private KeyPad cacheKeyPad = null;
    private KeyRemap cacheKeyRemap = null;
    private String cacheHost = null;
    private Integer cachePort = null;
    private String cacheTerminalType = null;
    private String cacheFontName = null;
    private Integer cacheFontSize = null;
    private boolean cacheKeyPadVisibility = false;
    private boolean cacheBlockCursor = false;
    private boolean cacheRuler = false;
    private boolean cacheAutoConnect = false;
    private Integer cacheAutoDisconnect = null;
    private Long cacheAutoDisconnectTimeoutMinutes;

    /**
     * True for a newly built entry and false when a lookup returns an existing one.
     * createTerminalPanel uses it to decide whether to adopt the cached settings.
     */
    private boolean cacheFirstTime = false;
    private boolean cacheConnectedToHost = false;
    /**
     * Temporary entries are not stored in the manager's array; setTerminalSessionEntry disposes
     * their objects on cleanup.
     */
    private boolean cacheTemporaryConnection = false;

    /**
     * "NC" when the array was full, "P" when there was no workspace, otherwise the manager's
     * counter as a string.
     */
    private String cacheSessionId = null;
    /**
     * Milliseconds when the entry was created or last released. Auto-disconnect mode 3 measures
     * idle minutes from it.
     */
    private long cacheDormantStartTime;
    private boolean cacheDormant = false;
    /**
     * Set when a lookup returns an existing entry, and cleared by updateComponentFromState after
     * the entry script starts.
     */
    private boolean cacheRevisiting = false;

    /*
     * Constructor
     */
    public TerminalSessionEntry( ) {
    }

    public void setWorkspace(Workspace workspace) {
      cacheWorkspace = workspace;
    }
    public Workspace getWorkspace() {
      return cacheWorkspace;
    }
    public void setParentContainer( PBased parent) {
      cacheParentContainer = parent;
    }
    public PBased getParentContainer() {
      return cacheParentContainer;
    }
    public void setWorkspaceId(String id) {
      cacheWorkspaceId = id;
    }
    public String getWorkspaceId() {
      return cacheWorkspaceId;
    }
    public void setWorkspaceName(String name) {
      cacheWorkspaceName = name;
    }
    public String getWorkspaceName() {
      return cacheWorkspaceName;
    }
    public void setViewId( Long vid) {
      cacheViewId = vid;
    }
    public Long getViewId() {
      return cacheViewId;
    }

    public void setTerminalObject(Terminal terminal) {
      cacheTerminalObject = terminal;
    }
    public Terminal getTerminalObject() {
      return cacheTerminalObject;
    }
    public void setKeyPad(KeyPad keyPad) {
      cacheKeyPad = keyPad;
    }
    public KeyPad getKeyPad() {
      return cacheKeyPad;
    }
    public void setKeyRemap(KeyRemap keyRemap) {
      cacheKeyRemap = keyRemap;
    }
    public KeyRemap getKeyRemap() {
      return cacheKeyRemap;
    }
    public void setHost(String host) {
      cacheHost = host;
    }
    public String getHost() {
      return cacheHost;
    }
    public void setPort(Integer port) {
      cachePort = port;
    }
    public Integer getPort() {
      return cachePort;
    }
    public void setTerminalType(String type) {
      cacheTerminalType = type;
    }
    public String getTerminalType() {
      return cacheTerminalType;
    }
    public void setFontName(String font) {
      cacheFontName = font;
    }
    public String getFontName() {
      return cacheFontName;
    }
    public void setFontSize(Integer size) {
      cacheFontSize = size;
    }
    public Integer getFontSize() {
      return cacheFontSize;
    }
    public void setKeyPadVisibility(boolean keyPadVisibility) {
      cacheKeyPadVisibility = keyPadVisibility;
    }
    public boolean getKeyPadVisibility() {
      return cacheKeyPadVisibility;
    }
    public void setBlockCursor(boolean blockCursor) {
      cacheBlockCursor = blockCursor;
    }
    public boolean getBlockCursor() {
      return cacheBlockCursor;
    }
    public void setRuler(boolean ruler) {
      cacheRuler = ruler;
    }
    public boolean getRuler() {
      return cacheRuler;
    }
    public void setAutoConnect(boolean autoConnect) {
      cacheAutoConnect = autoConnect;
    }
    public boolean getAutoConnect() {
      return cacheAutoConnect;
    }
    public void setAutoDisconnect(Integer autoDisconnect) {
      cacheAutoDisconnect = autoDisconnect;
    }
    public Integer getAutoDisconnect() {
      return cacheAutoDisconnect;
    }
    public void setAutoDisconnectTimeoutMinutes(Long minutes) {
      cacheAutoDisconnectTimeoutMinutes = minutes;
    }
    public Long getAutoDisconnectTimeoutMinutes() {
      return cacheAutoDisconnectTimeoutMinutes;
    }

    public void setFirstTime(boolean firstTime) {
      cacheFirstTime = firstTime;
    }
    public boolean getFirstTime() {
      return cacheFirstTime;
    }
    public void setConnectedToHost(boolean connectedToHost) {
      cacheConnectedToHost = connectedToHost;
    }
    public boolean getConnectedToHost() {
      return cacheConnectedToHost;
    }
    public void setTemporaryConnection(boolean temporaryConnection) {
      cacheTemporaryConnection = temporaryConnection;
    }
    public boolean getTemporaryConnection() {
      return cacheTemporaryConnection;
    }

    public void setSessionId(String id) {
      cacheSessionId = id;
    }
    public String getSessionId() {
      return cacheSessionId;
    }
    public void setDormantStartTime(long startTime) {
      cacheDormantStartTime = startTime;
    }
    public long getDormantStartTime() {
      return cacheDormantStartTime;
    }
    public void setDormant(boolean dormant) {
      cacheDormant = dormant;
    }
    public boolean getDormant() {
      return cacheDormant;
    }
    public void setRevisiting(boolean revisiting) {
      cacheRevisiting = revisiting;
    }
    public boolean getRevisiting() {
      return cacheRevisiting;
    }
  }

  /**
   * Fixed-capacity cache of session entries shared by every adapter through the static field. Each
   * lookup first prunes entries according to their auto-disconnect mode, then compacts the array,
   * then finds or creates the entry.
   */
  class TerminalSessionManager {
    /**
     * Capacity; a global property can replace the default of 50.
     */
    private int sessionArrayMaximumCount = 50;
    private Object sessionArray[];
    private int sessionArrayCurrentCount;
    /**
     * Running count during pruning; it becomes the real count after compaction.
     */
    private int tempSessionArrayCurrentCount;
    /**
     * Counter for session ids; it grows with each stored entry and is never reused.
     */
    private int sessionIdCount;
    private boolean sessionArrayInitialized = false;

    /*
     * Constructor
     */
    public TerminalSessionManager( ) {
      // The flag starts false on every new manager, so this block always runs in the constructor.
      if (!sessionArrayInitialized) {

      String maximum = CNPGlobalAppContext.getProperty(resBundle.getString("-5212"));
        if (maximum != null) {
          try {
            // A maximum that does not parse as an integer keeps the default of 50.
            sessionArrayMaximumCount = new Integer(maximum).intValue();
          } catch (Exception e) { };
        }

        // Slots 0 to sessionArrayCurrentCount minus 1 hold entries; later slots are not read.
        sessionArray = new Object[sessionArrayMaximumCount];
        for (int i = 0; i < sessionArray.length; i++) {
          sessionArray[i] = null;
        }
        sessionArrayInitialized = true;
        sessionArrayCurrentCount = 0;
        sessionIdCount = 0;
      }
    }

    public int getUnusedSessionEntryCount() {
      // Counts stored entries only, e.g. capacity 50 with 12 stored entries gives 38. Temporary
      // entries never use a slot.
      return (sessionArrayMaximumCount - sessionArrayCurrentCount);
    }

    /**
     * Prunes the cache, then returns the entry matching parent container, workspace name, view id
     * and host. It creates a new entry when none matches, or a temporary one when the array is
     * full or there is no workspace. The settings arguments are used only for new entries.
     */
    public TerminalSessionEntry getTerminalSessionEntry(Workspace workspace, Long viewId, String host, Integer port, String terminalType, String fontName, Integer fontSize, Boolean keyPadVisibility, Boolean blockCursor, Boolean ruler, Boolean autoConnect, Integer autoDisconnect, Long autoDisconnectTimeoutMinutes, boolean running) {
      TerminalSessionEntry entry = null;

      long currentTime = (new Date()).getTime();

      // Cleanup/Dormant Entries
      tempSessionArrayCurrentCount = sessionArrayCurrentCount;
      for (int i = 0; i < sessionArrayCurrentCount; i++) {
        entry = (TerminalSessionEntry) sessionArray[i];

        // Mode 1: the entry is disposed as soon as its workspace's current parent container
        // differs from the one recorded, whether or not it is dormant.
        if (entry.getAutoDisconnect().intValue() == 1) { // Automatically disposed when not on the same tab workspace
          Workspace activeWorkspace= entry.getWorkspace();
          if (activeWorkspace != null) {
            if (activeWorkspace.getParentContainer() != entry.getParentContainer()) {
              // Remove, as not longer in view, and autoDisconnect is 1
              if (entry.getTerminalObject().isCommStarted())
                entry.getTerminalObject().stopCommunication();
              // Disposing releases the terminal, keypad and remap. The slot is nulled and later
              // closed up by the compaction below.
              entry.getTerminalObject().dispose();
              entry.getKeyPad().dispose();
              entry.getKeyRemap().dispose();
              sessionArray[i] = null; // Release the entry
              entry = null;
              tempSessionArrayCurrentCount--;
            }
          }
        }

        if (entry != null) {
          // Only dormant entries, those already released by an adapter's cleanup, are checked
          // against modes 2 and 3.
          if (entry.getDormant()) { /* If AutoDisconnect, Check To See If We Have To Disconnect */

            // Mode 2: setTerminalSessionEntry already disposed the objects when the entry went
            // dormant, so the slot is only released here.
            if (entry.getAutoDisconnect().intValue() == 2) { // Release the entry once it is no longer visible
              sessionArray[i] = null; // Release the entry
              entry = null;
              tempSessionArrayCurrentCount--;

            //
            // Check based on Visibility and disconnect time
            //
            } else if (entry.getAutoDisconnect().intValue() == 3) { // Remove the entry, if the time it is not visible exeeds autodisconnecttime

              // Idle time is counted in whole minutes, e.g. dormant for 20 minutes gives 1200 s,
              // then 20, which is at least 15, so the entry is disposed. Dormant for 14 min 59 s
              // gives 899 s, then 14, so it is kept.
              long timeInSeconds = (currentTime - entry.getDormantStartTime()) / 1000;
              long timeInMinutes = (timeInSeconds / 60);
              if (timeInMinutes >=  entry.getAutoDisconnectTimeoutMinutes()) {
                try {
                  if (entry.getTerminalObject().isCommStarted())
                    entry.getTerminalObject().stopCommunication();
                } catch (Exception e) {};

                entry.getTerminalObject().dispose();
                entry.getKeyPad().dispose();
                entry.getKeyRemap().dispose();
                sessionArray[i] = null; // Release the entry
                entry = null;
                tempSessionArrayCurrentCount--;
              }
            }
          }
        }
      }

      if (tempSessionArrayCurrentCount != sessionArrayCurrentCount) {
        // Compress the array over the released entries
        int i = 0;

        // Compaction shifts later slots left over each null, and keeps i in place after a shift so
        // the moved entry is checked. E.g. [A, null, B, null] with count 4 becomes [A, B] with
        // count 2.
        while (i < sessionArrayCurrentCount) {
          boolean moved = false;
          entry = (TerminalSessionEntry) sessionArray[i];
          if (entry == null) { // Release the entry
            int k = i;
            for (int j = k+1; j < sessionArrayCurrentCount; j++) {
              sessionArray[k] = sessionArray[j];
              moved = true;
              k++;
            }
            sessionArrayCurrentCount--;
          }
          i++;  // bump to next entry
          if (moved)  // if we have previously moved the entry adjust the count to account for moved entry
            i--;
        }
        // The final count comes from the pruning tally. Slots past it may still hold references
        // but are not read.
        sessionArrayCurrentCount = tempSessionArrayCurrentCount;
      }

      if (workspace != null) {

        Adapter parent = workspace.getParentContainer();

        // Null id or name is treated as empty so the comparisons and stored values are never null.
        String id = (String)workspace.getId();
        if (id == null) id = "";
        String name = workspace.getName();
        if (name == null) name = "";

        int i;
        for (i = 0; i < sessionArrayCurrentCount; i++) {
          entry = (TerminalSessionEntry) sessionArray[i];
          if (   (entry.getParentContainer() == parent)
              && entry.getWorkspaceName().equals(name)
              && (entry.getViewId().equals(viewId))
              && entry.getHost().equals(host)) {
              break;
          }
        }

        // No match: a new entry is built. It is stored with the next numeric id when there is
        // room; otherwise it is temporary with id "NC" and not kept.
        if (i >= sessionArrayCurrentCount) {

          entry = new TerminalSessionEntry();
          if (sessionArrayCurrentCount < sessionArrayMaximumCount) {
            sessionArray[sessionArrayCurrentCount] = entry;
            entry.setTemporaryConnection(false);
            sessionArrayCurrentCount++;
            sessionIdCount++;
            entry.setSessionId(String.valueOf(sessionIdCount));
          } else {
            entry.setTemporaryConnection(true);
            entry.setSessionId("NC");
          }
          entry.setWorkspace(workspace);
          entry.setParentContainer(parent);
          entry.setWorkspaceId(id);
          entry.setWorkspaceName(name);
          entry.setViewId(viewId);
          // A new entry always gets new Terminal, KeyPad and KeyRemap objects.
          entry.setTerminalObject(new Terminal());
          entry.setKeyPad(new KeyPad());
          entry.setKeyRemap(new KeyRemap());
          entry.setHost(host);
          entry.setPort(port);
          entry.setTerminalType(terminalType);
          entry.setFontName(fontName);
          entry.setFontSize(fontSize);
          entry.setKeyPadVisibility(keyPadVisibility.booleanValue());
          entry.setBlockCursor(blockCursor.booleanValue());
          entry.setRuler(ruler.booleanValue());
          entry.setAutoConnect(autoConnect.booleanValue());
          entry.setAutoDisconnect(autoDisconnect);
          entry.setAutoDisconnectTimeoutMinutes(autoDisconnectTimeoutMinutes);
          entry.setConnectedToHost(running);
          entry.setFirstTime(true);
          // Stamped with the current time but not dormant until an adapter releases it.
          entry.setDormantStartTime((new Long(new Date().getTime())).longValue());
          entry.setDormant(false);

          return entry;

        } else {
          // Return to a existing entry, as it is already fully parameterized
          entry.setFirstTime(false);
          entry.setRevisiting(true);

          return entry;
        }

      } else {
        // Without a workspace, a temporary entry with id "P" is returned and never cached.
        entry = new TerminalSessionEntry();
        entry.setWorkspace(null);
        entry.setParentContainer(null);
        entry.setWorkspaceId("");
        entry.setWorkspaceName("");
        entry.setViewId(viewId);
        entry.setTerminalObject(new Terminal());
        entry.setKeyPad(new KeyPad());
        entry.setKeyRemap(new KeyRemap());
        entry.setHost(host);
        entry.setPort(port);
        entry.setTerminalType(terminalType);
        entry.setFontName(fontName);
        entry.setFontSize(fontSize);
        entry.setKeyPadVisibility(keyPadVisibility.booleanValue());
        entry.setBlockCursor(blockCursor.booleanValue());
        entry.setRuler(ruler.booleanValue());
        entry.setAutoConnect(autoConnect.booleanValue());
        entry.setAutoDisconnect(autoDisconnect);
        entry.setAutoDisconnectTimeoutMinutes(autoDisconnectTimeoutMinutes);
        entry.setConnectedToHost(running);
        entry.setFirstTime(true);
        entry.setDormantStartTime((new Long(new Date().getTime())).longValue());
        entry.setDormant(false);
        entry.setTemporaryConnection(true);
        entry.setSessionId("P");

        return entry;
      }
    }

    /**
     * Called from cleanup. A temporary entry has its communication stopped and its objects
     * disposed. A cached entry stores the final settings, becomes dormant from now, and in mode 2
     * is disposed at once.
     */
    public void setTerminalSessionEntry(TerminalSessionEntry entry, String host, Integer port, String terminalType, String fontName, Integer fontSize, Boolean keyPadVisibility, Boolean blockCursor, Boolean ruler, Boolean autoConnect, Integer autoDisconnect, Long autoDisconnectTimeoutMinutes, boolean running) {

      if (entry.getTemporaryConnection()) {
        if (entry.getTerminalObject().isCommStarted())
          entry.getTerminalObject().stopCommunication();
        entry.getTerminalObject().dispose();
        entry.getKeyPad().dispose();
        entry.getKeyRemap().dispose();
      } else {
        entry.setHost(host);
        entry.setPort(port);
        entry.setTerminalType(terminalType);
        entry.setFontName(fontName);
        entry.setFontSize(fontSize);
        entry.setKeyPadVisibility(keyPadVisibility.booleanValue());
        entry.setBlockCursor(blockCursor.booleanValue());
        entry.setRuler(ruler.booleanValue());
        entry.setAutoConnect(autoConnect.booleanValue());
        entry.setAutoDisconnect(autoDisconnect);
        entry.setAutoDisconnectTimeoutMinutes(autoDisconnectTimeoutMinutes);
        entry.setConnectedToHost(running);
        entry.setDormantStartTime((new Long(new Date().getTime())).longValue());
        entry.setDormant(true);

        Workspace workspace = entry.getWorkspace();
        String name = (String)workspace.getId();
        if (name == null) name = "";
        name =workspace.getName();
        if (name == null) name = "";

        // Mode 2 disposes immediately, but the slot stays until the next lookup releases it.
        if (entry.getAutoDisconnect().intValue() == 2) { // Immediate disconnect
          if (entry.getTerminalObject().isCommStarted())
            entry.getTerminalObject().stopCommunication();
          entry.getTerminalObject().dispose();
          entry.getKeyPad().dispose();
          entry.getKeyRemap().dispose();
        }
      }
    }

    /**
     * Keeps a cached entry's key fields in step with its workspace so later lookups, which match
     * on parent container and workspace name, still find it. Temporary entries are skipped.
     */
    public void updateTerminalSessionEntry(TerminalSessionEntry entry, Workspace workspace) {
      if (!entry.getTemporaryConnection()) {
        // Update entry settings if the configuration changed by the workspace
        PBased parent1 = entry.getParentContainer();
        Adapter parent2 = workspace.getParentContainer();
        // A new parent is taken only when it is non-null.
        if ( (parent2 != null) && (parent1 != parent2) )
          entry.setParentContainer(parent2);
        Workspace workspace1 = entry.getWorkspace();
        Workspace workspace2 = workspace;
        if (workspace1 != workspace2)
          entry.setWorkspace(workspace2);
        String name1 = entry.getWorkspaceId();
        String name2 = (String)workspace.getId();
        if (name2 == null) name2 = "";
        if (!name1.equals(name2))
          entry.setWorkspaceId(name2);
        name1 = entry.getWorkspaceName();
        name2 = workspace.getName();
        if (name2 == null) name2 = "";
        if (!name1.equals(name2))
          entry.setWorkspaceName(name2);
      }
    }
  }

  /**
   * Static, so one cache serves every adapter instance.
   */
  public static TerminalSessionManager myTerminalSessionManager = null;
  public TerminalInterface getTerminalAdapter() {
    // Callers drive the terminal through the script object; this is null before
    // createTerminalPanel runs.
    return mTerminalScript; // Always return the script
  }

  public Object getSymbolValue(String name) {
    // Looks the name up in the workspace model context. It returns null when there is no workspace
    // or context, or when any error occurs.
    Object value = null;
    try {
      Workspace workspace = getWorkspace();
      if (workspace != null) {
        PropertyContextPool modelContext = workspace.getModelContext();
        if (modelContext != null)
          value = modelContext.getProperty(name);
      }
    } catch (Exception e) {}
    return value;
  }


  /**
   * All three model events are handled identically by stateChanged.
   */
  private class StateListener implements PBasedModel.Listener {
    public void propertyAdded(PBasedEvent pbe) {
      stateChanged(pbe);
    }
    public void propertyRemoved(PBasedEvent pbe) {
      stateChanged(pbe);
    }
    public void propertyChanged(PBasedEvent pbe) {
      stateChanged(pbe);
    }
  }

  /**
   * A new listener is made on each call, and removal uses the one most recently made.
   */
  private void addPropertyListener(PBasedModel model) {
    stateListener = new StateListener();
    model.addPBasedListener(stateListener);
  }
  private void removePropertyListener(PBasedModel model) {
    model.removePBasedListener(stateListener);
  }

  /*
   * stateChanged(Event) - if parameters are changed,
   * set new behaviour attributes directly on GUI objects
   */
  private void stateChanged(PBasedEvent event) {
    Function function = null;
    if (event != null) {

      if (sessionPanel == null)
          function.exit();

      // Dispatches on the changed property's name. The keypad key toggles the keypad only when
      // state differs from the active flag; host keys are skipped; any other key reruns the full
      // updateComponentFromState.
      String name = (String)event.getProperty("-15030");
      if (name.equals("-5200") ||
          name.equals("-5201") ||
          name.equals("-5203")) {
        // Host settings are ignored here
      } else if (name.equals("-5207")) {
        keyPadVisibility = (Boolean) getState().getProperty("-5207", new Boolean(false));
        if (keyPadVisibility.booleanValue() != activeKeyPadVisibility)
          doActionKeyPad();
      } else {
        updateComponentFromState();
      }

    } // Property Range Check

  } // stateChanged(Event) () END

  public void buildPopup(MenuDefinition menuDef, ActionDispatcher actionDis, AdapterInputEvent aie) {
    // Adds a keypad toggle action ahead of the superclass items. Nothing is added once the panel
    // has been released.
    if (sessionPanel != null) {
      ActionAdapter aa = new ActionAdapter (
        actionDis,
        Action.EMULATOR_KEYPAD,
        resBundle.getString("TRM105") );
      menuDef.addAction(Action.EMULATOR_KEYPAD);
      actionDis.addAction(aa);

      super.buildPopup(menuDef, actionDis, aie);

    }


  }

  /*
   * actionPerformed(Event) - Do the action assocuated with this EVENT
   */
  public void actionPerformed(ActionAdapterEvent event) {

    switch (event.getAction()) {

    case Action.EMULATOR_KEYPAD:
      doActionKeyPad();
      break;

    case Action.EMULATOR_CONNECTION:
      doActionConnection();
      break;

    case Action.TOOL_SCRIPT_MGR:
      doActionScriptMgr();
      break;

    case Action.TOOL_STOP:
      doActionStop();
      break;

    default:
      super.actionPerformed(event);

    } // switch () END
  }
  //
  // Terminal Execution Routines
  //
  // -- Script Management

  public PropertySet getGlobalScripts() {
    // Global scripts live under the "-5205" key inside the workplace's "-10104" property set. The
    // result is null when either level is missing.
    PropertySet ts = null;
    PropertySet temp = (PropertySet)Workplace.getWorkplace().getProperty("-10104");
    if (temp != null) {
      ts = (PropertySet)temp.getProperty("-5205");
    }
    return ts;
  }

  public void putGlobalScripts(PropertySet scripts) {
    // Creates the outer set when missing and always writes it back, so the workplace receives the
    // update.
    Workplace wp = Workplace.getWorkplace();
    PropertySet temp = (PropertySet) wp.getProperty("-10104");
    if (temp == null)
      temp = new PropertySet();
    temp.putProperty("-5205",scripts);
    wp.putProperty("-10104", temp); // Save in workplace
  }

  public PropertySet getLocalScripts() {
    MutablePBased _state = null;
    _state = getState();
    // Reads the adapter's own state copy of the scripts, separate from the global set.
    if (_state != null) {
      return (PropertySet) _state.getProperty("-5205");
    }
    return null;
  }

  public TerminalScript getScript(String name) {
    // Builds a new TerminalScript from the stored definition: text, timeout defaulting to
    // DEFAULT_TIMEOUT, and type defaulting to the 24x80 3270 type. A null name or an unknown
    // script gives null.
    TerminalScript tts = null;
    if (name != null) {
      PropertySet ts = getGlobalScripts();
      if (ts != null) {
        PropertySet scriptDef = (PropertySet)ts.getProperty(name);
        if (scriptDef != null) {
          tts = new TerminalScript();
          tts.setName(name);
          tts.setText(((String) scriptDef.getProperty("-3008","")));
          tts.setDefaultTimeout((  (Integer) scriptDef.getProperty("-5206",new Integer(DEFAULT_TIMEOUT))).intValue() );
          tts.setScriptTerminalType(((String)scriptDef.getProperty("-5214", "IBM 3270 (24x80)")));
        }
      }
    }
    return tts;
  }

  public boolean putScript(TerminalScript script) {
    // Stores the script's text, timeout and type under its name, replacing any script of that
    // name. It returns false for a null or unnamed script, or when no global set exists.
    if ((script == null) || (script.getName().equals("")))
      return false;
    PropertySet ts = getGlobalScripts();
    if (ts != null) {
      PropertySet scriptDef = new PropertySet();
      scriptDef.putProperty("-3008",script.getText());
      scriptDef.putProperty("-5206",script.getDefaultTimeout());
      scriptDef.putProperty("-5214",script.getScriptTerminalType());
      ts.putProperty(script.getName(), scriptDef);
      return true;
    }
    return false;
  }

  public boolean removeScript(String name) {
    // Returns true whenever the global set exists, even if no script of that name was present.
    if ((name == null) || (name.equals("")))
      return false;
    PropertySet ts = getGlobalScripts();
    if (ts != null) {
      ts.removeProperty(name);
      return true;
    }
    return false;
  }

  public Enumeration scripts() {
    PropertySet ts = getGlobalScripts();
    // With no global set, an empty enumeration is returned instead of null.
    if (ts == null)
      return new Vector().elements();
    return ts.propertyNames();
  }

  public String getStartupScript() {
    MutablePBased _state = null;
    _state = getState();
    if (_state != null)
      return (String) _state.getProperty("-5204");
    return "";
  }

  public boolean setStartupScript(String name) {
    // A null name is treated as empty. An empty name clears the startup script, while a non-empty
    // name is written to state only when a script of that name exists.
    if (name == null)
      name = "";
    boolean result = false;
    MutablePBased _state = null;
    _state = getState();
    if (name.equals("")) {
      if (_state != null)
        _state.putProperty("-5204", "");
      result = true;
    } else {
      if (getScript(name) != null)  { // Once clear, if we can get the script, set the state
        if (_state != null)
          _state.putProperty("-5204", name);
        result = true;
      }
    }
    startupScriptName = name;
    return result;
  }

  public boolean isPlayerActive() {
    return scriptActive;
  }
  public boolean isRecorderActive() {
    return recorderActive;
  }
  public void addScriptListener(TerminalScript.RuntimeListener tsl) {
    if (mTerminalScript != null)
      mTerminalScript.addRuntimeListener(tsl);
  }
  public void removeScriptListener(TerminalScript.RuntimeListener tsl) {
    if (mTerminalScript != null)
      mTerminalScript.removeRuntimeListener(tsl);
  }

  private boolean _abortScript = false;
  public boolean checkAbort () {
    // Reports an abort once scriptActive is false, e.g. after stopPlayer or a STOPPED runtime
    // event.
    return !scriptActive;
  }

  public boolean startRecorder(String name , int timeout) {
    boolean result = false;
    // Starts only when not already recording and the name is non-empty. The toolbar keeps the
    // recorder disabled while a script plays.
    if ( (!recorderActive)
        && (name != null) && (!name.equals(""))) {
      recorderScriptName = name;
      mTerminalScript.setName(recorderScriptName);
      mTerminalScript.setDefaultTimeout(timeout);
      mTerminalScript.record();
      recorderActive = true;
      result = recorderActive;
    }
    updateToolbar();
    return result;
  }

  public boolean stopRecorder() {
    boolean result = false;
    // Stops recording, pauses 500 ms, then saves the recorded script into the global set when
    // state exists. Returns false when nothing was recording.
    if (recorderActive) {
      mTerminalScript.stop();
      recorderActive = false;
      try {
        Thread.sleep(500);
      } catch (Exception e) {}
      if (getState() != null)
        putScript(mTerminalScript);
      result = true;
    }
    updateToolbar();
    return result;
  }

  public boolean startPlayer(String name) {
    boolean result = false;
    // Plays only when neither player nor recorder is active and the named script exists. Its text,
    // name and timeout are loaded into the shared script object.
    if ( (!scriptActive)
        && (!recorderActive)
        && (name != null) && (!name.equals("")) && (getScript(name) != null)) {
      activeScriptName = name;
      TerminalScript script = getScript(activeScriptName);
      mTerminalScript.setText(script.getText());
      mTerminalScript.setName(activeScriptName);
      mTerminalScript.setDefaultTimeout(script.getDefaultTimeout());
      scriptActive = true;
      result = true;
      // The toolbar is refreshed before play, so the stop button is already enabled while the
      // script runs.
      updateToolbar();
      mTerminalScript.play();
    }
    updateToolbar();
    return result;
  }

  public boolean stopPlayer() {
    boolean result = false;
    // Stops playback, clears the active name and pauses 500 ms. Returns false when nothing was
    // playing.
    if (scriptActive) {
      mTerminalScript.stop();
      scriptActive = false;
      activeScriptName = "";
      try {
        Thread.sleep(500);
      } catch (Exception e) {}
      result = true;
    }
    updateToolbar();
    return result;
  }

  public Container contentPane() {
    // In a browser client this returns the applet as a container, otherwise null.
    Container applet = null;
    boolean browserapplet = CNPGlobalAppContext.isBrowserClient();
    if (browserapplet) {
      if (appContext != null)
        applet = (Container) appContext.getApplet();
      else
        applet = (Container) CNPAppContextMgr.getSafeApplet();
    }
    return applet;
  }

  public void hide() {
    // Hides and shows only the terminal bean, not the panel or keypad.
    mTerminal.setVisible(false);
  }
  public void show() {
    mTerminal.setVisible(true);
  }

  public int prompt(Properties props) {
    // ignore for now
    return 0;
  }

  public int msg(Properties props)
  {
    // ignore for now
    return 0;
  }

  /*
   * TerminalScript.RuntimeListener - interface method
   *
   * - receives script state events
   */
  public void scriptStateEvent(TerminalScript.StateEvent tse) {
    // Only a STOPPED event clears the player flag; every event refreshes the toolbar.
    if (tse.getState() == TerminalScript.STOPPED) {
      scriptActive = false;
    }
    updateToolbar();
  }
  public void scriptPromptEvent (TerminalScript.StateEvent tse) {
  }

  public void scriptMsgEvent (TerminalScript.StateEvent tse) {
  }

  /**
   * Returns the preferred size of the component.
   */
  public Dimension getPreferredSize() {
    // Fixed preferred size of 400 by 400, regardless of the terminal type.
    return new Dimension(400,400);
  }


  public void CommEvent(CommEvent ce) {
  }


  /** a component that displays a <code>TerminalAdapter</code>. */
  public static class TerminalPanel extends JPanel {
  /**
   * Printing the panel prints the owner's terminal, which needs mTerminal to be set.
   */
  private final TerminalEmulatorAdapter owner;

    /** create a terminal component. */
    public TerminalPanel(TerminalEmulatorAdapter tmpOwner, LayoutManager layout) {
      super(layout);
      owner = tmpOwner;
    }

    /** print this component to a graphics context. */
    public void print(Graphics g) {
      owner.mTerminal.print(g);
    }
  } // End of class

} // TerminalEmulatorAdapter End
