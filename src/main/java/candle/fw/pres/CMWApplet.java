/*
 * Runs the client either as a browser applet or as a standalone program started through main, and
 * hands the applet lifecycle calls init, start, stop and destroy to CNPClientMgr. All four take
 * one static monitor, operationInProgress, so lifecycle steps of different instances never
 * interleave. A static initializer installs an enhanced http stream handler factory at most once
 * per JVM, guarded by a system property. A CNPAppContext bound through bindAppContext is the
 * handle passed to CNPClientMgr. In browser mode, stop can block on this instance's exitLock until
 * the next instance's init notifies it or the overlap time runs out.
 */
package candle.fw.pres;

import candle.fw.model.Authorizer;
import candle.fw.model.PBasedException;
import candle.fw.model.SystemStateMgr;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Client;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import ice.net.HttpURLConnection;
import ice.util.net.URLStreamHandlerFactory;

import ilog.views.IlvUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.net.ConnectException;
import java.net.URL;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JPanel;

import netscape.javascript.JSObject;

/**
 * Implements Authorizer by handing every requested service back unchanged, and AppContextBindable
 * by holding one CNPAppContext reference.
 */
public class CMWApplet extends JApplet implements Authorizer, AppContextBindable{

   // trace units
   static Unit unit = null;
   static Unit unit2 = null;
   
   /**
    * Milliseconds that waitOnRequestThreads waits on a context group; the same value is the limit
    * against which the elapsed wait is judged a timeout.
    */
   public static final int CONTEXT_GROUP_RESTORE_WAIT = 30000;   // 30 seconds

   // non-static data members
   private CNPAppContext appContext = null;                      // application's context instance
   /**
    * Copied from the context in bindAppContext, and cleared by cleanup and by stop in browser
    * mode.
    */
   public JSObject jsWindow = null;                              // JSObject representing the applet window
   /**
    * Taken from the pre-incremented construction count, so the first instance gets 1;
    * cleanupStatic resets the counter, so IDs start again at 1.
    */
   public int appletID;                                          // uniquely identifies this CMWApplet instance
   public String windowName;
   /**
    * Copy of the command-line arguments in standalone mode; stays null when main gets none, and is
    * passed to CNPClientMgr.initApplet.
    */
   public static String[] argsClient = null;
   /**
    * main sets this to false before any instance is built, because the constructor, init and
    * setSystemOutEnabled branch on it.
    */
   public static boolean browserClient = true;
   // Flag to indicate the window has been closed
   private boolean windowTerminated = false;

   // True until the first applet instance has completed init()
   private static boolean firstApplet = true;

   /**
    * Static monitor shared by all instances; the first constructor registers it with
    * SingletonManager and getOperationInProgressLock exposes it.
    */
   private static final Object operationInProgress = new Object();
   /**
    * Counts only instances whose runtime class name contains "CMWApplet"; initAppletWorkplace acts
    * only while it equals 1.
    */
   private static int workspaceAppletCount = 0;              // Number of constructed CMWApplet instances
   public JPanel resetPanel = null;
   /**
    * stop decrements this and clamps it at zero, so it never goes negative.
    */
   public int initStopCount = 0;

   // stop() waits on this lock; the next applet's init() notifies it
   private Object exitLock = new Object ();

   // Lifecycle counters for construction, init, start, stop, destroy and finalize
   public static int appletConstructionCount = 0;
   public int appletInitCount;
   public int appletStartCount;
   public int appletStopCount;
   public int appletDestroyCount;
   public static int appletFinalizeCount = 0;

   /**
    * Cached Class of java.net.URL, used as the lock for the one-time factory installation below.
    */
   static Class urlClass;

   static {
      try {

         // Enable proxy and other advanced features.
         URLStreamHandlerFactory.addStreamHandler("http", "ice.net.HttpURLStreamHandler");
         // Installs cookie, authentication and proxy managers on the ice HttpURLConnection for
         // every connection it makes.
         HttpURLConnection.setGlobalCookieManager(new ice.net.CookieManager());
         HttpURLConnection.setGlobalAuthenticationManager(new ice.net.AuthenticationManager());
         HttpURLConnection.setGlobalProxyManager(new ice.net.proxy.ProxyManager());
         URLStreamHandlerFactory factory = new URLStreamHandlerFactory();

         // If CandleNet Portal has already (successfully) called this method (per the system property), then
         // don't do it again.
         Class lockClass;
         if (urlClass == null)
         {
             lockClass = loadClass("java.net.URL");
             urlClass = lockClass;
         }
         else
         {
             lockClass = urlClass;
         }

         // URL.setURLStreamHandlerFactory may be called only once per JVM, so the kfw.seturl.ran
         // property records that it ran; checking and setting that property under the URL class
         // lock keeps two initializations of this class from both calling it.
         synchronized(lockClass)
         {
             if(System.getProperty("kfw.seturl.ran","false").equals("false"))
             {

                 URL.setURLStreamHandlerFactory(factory);
                 System.setProperty("kfw.seturl.ran","true");
             }
         }
      }
      catch (Exception e) {
         // A failure is only logged; loading continues with default http handling.
         System.err.println("Exception establishing enhanced http protocol support: " + e.toString());
         System.err.println("Proxy, Cookie, and/or Proxy support for CNP browser view may not be enabled");
      }
   }

   /**
    * Standalone entry point: records the version properties, switches to non-browser mode,
    * initializes Client tracing without an applet, copies the arguments and builds the applet.
    */
   public static void main(String[] args) {

      setVersion();

      browserClient = false;
      CNPGlobalAppContext.setBrowserClient (false);
      Client.initialize(null);

      Unit unit = null;


      // With no arguments argsClient stays null.
      if (args.length != 0) {
         argsClient = new String [args.length];
         System.arraycopy (args, 0, argsClient, 0, args.length);
      }

      makeCMWApplet();
   }

   /**
    * Imitates the browser by constructing an instance and calling init and then start; any
    * Exception is logged, and the method returns the partly set up instance, or null if the
    * constructor threw.
    */
   public static CMWApplet makeCMWApplet() {
      Unit unit = null;
      CMWApplet cApplet = null;

      try {
         cApplet = new CMWApplet();
         cApplet.init();
         cApplet.start();
      } catch (Exception e) {
         System.err.println ("EXCEPTION: Unknown exception caught in CMWApplet.makeCMWApplet(): " + e.toString());
      }
      return cApplet;
   }

   public CMWApplet() {
      super();

      appletID = ++appletConstructionCount;

      if (CNPGlobalAppContext.systemOutEnabled)
         System.out.println ("CMWApplet.CMWApplet " + appletID);
      Unit unit = null;

      if (browserClient && appletConstructionCount > 1) {
      }

      // Subclasses whose class names lack "CMWApplet" are not counted as workspace applets.
      if (this.getClass().getName().indexOf("CMWApplet") >= 0)
         workspaceAppletCount++;

      appletInitCount = 0;
      appletDestroyCount = 0;
      appletStartCount = 0;
      appletStopCount = 0;
      windowTerminated = false;

      // Only the first constructed instance registers the shared lock, so SingletonManager
      // receives it once until cleanupStatic resets the counter.
      if (appletConstructionCount == 1)
         SingletonManager.add (operationInProgress);

      if (browserClient && appletConstructionCount <= 1) {
         return;
      }

   }

   /**
    * Registers keys with IlvUtil, then under the shared lock builds the reset panel, sets up
    * tracing once for the first browser applet, hands this applet to CNPClientMgr.initApplet and
    * wakes the previous applet waiting in stop.
    */
   public void init() {

      IlvUtil.registerKey("JViews-Charts 5.5 <LICENSE_KEY>");
      IlvUtil.registerKey("JViews-Gantt-Chart 5.5 <LICENSE_KEY>");
      IlvUtil.registerKey("JViews-Graph-Layout 5.5 <LICENSE_KEY>");
      IlvUtil.registerKey("JViews-Graphics-Framework 5.5 <LICENSE_KEY>");
      IlvUtil.registerKey("JViews-Maps 5.5 <LICENSE_KEY>");
      IlvUtil.registerKey("JViews-SDM 5.5 <LICENSE_KEY>");
      Unit unit = null;

      synchronized (operationInProgress) {

         // The system-out setting is read only while a single instance has been constructed.
         if (appletConstructionCount == 1)
            setSystemOutEnabled();

         if (CNPGlobalAppContext.systemOutEnabled)
            System.out.println ("CMWApplet.init " + appletID);

         resetPanel = new JPanel();
         resetPanel.setBackground (new Color (195, 195, 195));

         if (browserClient) {
            // For appletID 2 the thread is renamed "Thread-candle.fw.pres.CMWApplet-2".
            Thread.currentThread().setName ("Thread-" + this.getClass().getName() + "-" + appletID);
            getRootPane().putClientProperty ("defeatSystemEventQueueCheck", Boolean.TRUE);
            // firstApplet stays true until the first init finishes, so version properties and the
            // Client trace singleton are set up once per static reset.
            if (firstApplet) {
               setVersion();
               Client cli = new Client();
               SingletonManager.add (cli);
               Client.initialize (this);
            }
         }

         // appContext is checked only after this call, so an initApplet that binds a context lets
         // the release step below find the previous applet.
         CNPClientMgr.initApplet (this, browserClient, argsClient);

         // Release the previous applet waiting in its stop() method
         if (browserClient && (appContext != null)) {
            // Notifying the previous applet's exitLock ends its waitOnExitLock before the overlap
            // timeout, so it takes the signalled path instead of the timeout handling.
            CMWApplet previousInstance = (CMWApplet)appContext.getPrevApplet();
            if (previousInstance != null) {
               Object prevApletLock = previousInstance.getExitLock();
               if (prevApletLock != null) {
                  synchronized (prevApletLock) {
                     prevApletLock.notify();
                  }
               }
               Thread.currentThread().yield();
            }
         }

         appletInitCount++;
         firstApplet = false;
      }
   }

   /**
    * In browser mode the value comes from the applet parameter, otherwise from the global
    * property; only a case-insensitive "YES" enables output, and an absent or different value
    * leaves the current setting unchanged.
    */
   private void setSystemOutEnabled() {
      Unit unit = null;
      String s;
      if (browserClient)
         s = getParameter ("cnp.cmwapplet.systemout");
      else
         s = CNPGlobalAppContext.getProperty ("cnp.cmwapplet.systemout");
      if (s != null) {
         if (s.equalsIgnoreCase ("YES"))
            CNPGlobalAppContext.enableSystemOut (true);
      }
   }

   /**
    * hide, setVisible and setContentPane only add trace output before delegating to the
    * superclass.
    */
   public void hide() {
      if (CNPGlobalAppContext.systemOutEnabled)
         System.out.println ("CMWApplet.hide " + appletID);
      Unit unit = null;
      super.hide();
   }

   public void setVisible(boolean aFlag) {
      if (CNPGlobalAppContext.systemOutEnabled)
         System.out.println ("CMWApplet.setVisible " + appletID + "  " + aFlag);
      Unit unit = null;
      super.setVisible(aFlag);
   }

   public void setContentPane(Container contentPane) {
      if (CNPGlobalAppContext.systemOutEnabled)
         System.out.println ("CMWApplet.setContentPane " + appletID + "  " + contentPane.getClass().getName());
      Unit unit = null;
      super.setContentPane(contentPane);
   }

   public void start() {
      Unit unit = null;
      synchronized (operationInProgress) {
         if (CNPGlobalAppContext.systemOutEnabled)
            System.out.println ("CMWApplet.start " + appletID);
         CNPClientMgr.startApplet (appContext);
         appletStartCount++;
      }
   }

   /**
    * Under the shared lock, releases the bound window in browser mode and stops the applet unless
    * its window was terminated; afterwards, outside the lock, a URL-enabled browser client either
    * terminates at once or waits for the next applet.
    */
   public void stop() {
      Unit unit = null;
      synchronized (operationInProgress) {
         if (CNPGlobalAppContext.systemOutEnabled) {
            System.out.println ("CMWApplet.stop " + appletID);
         }
         // For a browser client, release the window bound to this applet
         if (CNPGlobalAppContext.isBrowserClient()) {
            initStopCount--;
            if (initStopCount < 0)
               initStopCount = 0;
            jsWindow = null;
            if (appContext != null) {
               appContext.freeWindow();
            }
         }
         Thread.currentThread().yield();
         // setWindowTerminated sets this flag, and nothing but the constructor clears it; once
         // set, stop and destroy skip CNPClientMgr.
         if (!windowTerminated) {
            CNPClientMgr.stopApplet (appContext);
         }
      }
      // This step runs after the shared lock is released, because the next applet's init must take
      // that lock to notify exitLock; waiting inside it would hold that init back for the whole
      // overlap time.
      if (CNPGlobalAppContext.isURLEnabledBrowserClient()) {
         if (!SystemStateMgr.isServerConnected()) {
            // Server connection lost: shut down the applet immediately.
            CNPClientMgr.terminate(appContext, false, true);
         }
         else {
            // An overlap time of 0 turns the wait off, so stop returns at once.
            if (CNPClientMgr.CNPAppletOverlapTime != 0) {
               waitOnExitLock();
            }
         }
      }
   }

   /**
    * Tears down only if the window was not terminated; the destroy count rises whenever that
    * teardown branch is entered.
    */
   public void destroy() {
      Unit unit = null;
      synchronized (operationInProgress) {
         if (CNPGlobalAppContext.systemOutEnabled)
            System.out.println ("CMWApplet.destroy " + appletID);
         Thread.currentThread().yield();
         if (!windowTerminated) {
            if (appContext != null) {
               // When the bound context reports another applet's ID, this instance skips teardown
               // but still counts the destroy.
               if (appContext.getAppletID() == appletID) {
                  CNPClientMgr.destroyApplet (appContext);
                  cleanup();
               }
            }
            else {
               CNPClientMgr.destroyApplet (appContext);
               cleanup();
            }
            appletDestroyCount++;
         }
      }
   }

   /**
    * Detaches this applet from its context and drops the window reference; the context itself
    * stays bound.
    */
   public void cleanup() {
      Unit unit = null;

      if (appContext != null) {
         appContext.detachObject (this);
      }
      jsWindow = null;
   }

   /**
    * Resets static state so the next construction acts as the first: IDs restart at 1, browser
    * mode is assumed again, and the first init again sets version and tracing; urlClass and the
    * shared lock are kept.
    */
   public static void cleanupStatic() {
      Unit unit = null;

      argsClient = null;
      browserClient = true;
      workspaceAppletCount = 0;
      appletConstructionCount = 0;
      appletFinalizeCount = 0;

      firstApplet = true;

   }

   /**
    * Only counts finalizations for statistics.
    */
   public void finalize()
   throws Throwable {
      if (CNPGlobalAppContext.systemOutEnabled)
         System.out.println ("CMWApplet.finalize " + appletID);
      Unit unit = null;
      appletFinalizeCount++;
   }

   /** Initializes the workplace for the bound context when only one workspace applet exists. */

   public void initAppletWorkplace (CNPAppContext context, StatusReporter statusReporter) {
   Unit unit = null;
      // Acts only when the given context is the one bound here, compared by identity, and exactly
      // one workspace applet exists.
      if ((context == appContext) && (workspaceAppletCount == 1))
         CNPClientMgr.initWorkspaceAppletWorkplace (appContext, statusReporter);
   }

   public void reportAppletStatistics() {
      Unit unit = null;
   }

   /**
    * Existing system properties become defaults of the new Properties, so getProperty still finds
    * them while the two client keys are laid on top.
    */
   private static void setVersion()
   {
      Unit unit = null;
      Properties sysProps = new Properties(System.getProperties());
      sysProps.put("client.version", "CJ196");
      sysProps.put("client.build", "d7031a");
      System.setProperties(sysProps);
   }

   /**
    * Stops the CNP window bound to this applet.
    */

   public void browserStop() {
      Unit unit = null;

      if (CNPGlobalAppContext.systemOutEnabled())
         System.out.println ("BrowserStop " + appletID);
      CNPClientMgr.stopCNPWindow(appContext);
   }

   /**
    * The browser window can call this method (passing a string to log) when
    * special processing is required.
    */
   public void logString(String str) {
      Unit unit = null;
      if (CNPGlobalAppContext.systemOutEnabled)
         System.out.println ("JavaScript string to be logged: " +  str);
   }

   //
   // Methods supporting classes involved with CandleNet Portal monitoring
   //

   public JSObject getWindow() {
      Unit unit = null;
      return jsWindow;
   }

   /**
    * External code can synchronize on this to keep its work from interleaving with any applet's
    * lifecycle steps.
    */
   public static Object getOperationInProgressLock() {
      Unit unit = null;
      return operationInProgress;
   }

   public int getAppletID() {
      Unit unit = null;
      return appletID;
   }

   public Object getExitLock() {
      Unit unit = null;
      return exitLock;
   }

   public void setWindowTerminated() {
      Unit unit = null;
      windowTerminated = true;
   }

   public boolean isWindowTerminated() {
      Unit unit = null;
      return windowTerminated;
   }

   /**
    * Without a context this just sleeps 5 seconds; otherwise it waits on the workspace's context
    * group monitor for up to CONTEXT_GROUP_RESTORE_WAIT, unless the expected requests are already
    * complete, and depends on another thread notifying that group.
    */
   private void waitOnRequestThreads() {
      Unit unit = null;

      if (appContext == null) {
         try {
            Thread.sleep (5000);
         } catch (Exception e) {}
      }
      else {
         Workspace cmdrWorkspace = CNPClientMgr.getWorkspace(appContext);
         if (cmdrWorkspace != null) {
            CNPAppContext workspaceAppContext = cmdrWorkspace.getAppContext();
            ContextGroup contextGroup = cmdrWorkspace.getContextGroup();
            if (contextGroup != null) {
               synchronized (contextGroup) {
                  // Only the difference matters; subtracting two truncated int millisecond values
                  // still gives the elapsed time for a wait this short.
                  int startWaitTime = (int)(Calendar.getInstance().getTime()).getTime();
                  int waitTime = 0;
                  boolean success = true;
                  try {
                     if (CNPGlobalAppContext.systemOutEnabled)
                        System.out.println ("CMWApplet.waitOnRequestThreads entered " + " " + appletID);
                     if (!contextGroup.isExpectedRequestsComplete()) {
                        contextGroup.wait (CONTEXT_GROUP_RESTORE_WAIT);
                     }
                     // The elapsed time is then compared with the limit using 10 ms of slack: a
                     // wake-up at 29995 ms counts as a timeout because 29995 + 10 > 30000.
                     waitTime = (int)(Calendar.getInstance().getTime()).getTime() - startWaitTime;
                     if (CNPGlobalAppContext.systemOutEnabled)
                        System.out.println ("CMWApplet " + appletID + " waitOnRequestThreads exited. Wait time: " + waitTime + " ms");
                  } catch (InterruptedException ie) {
                     waitTime = (int)(Calendar.getInstance().getTime()).getTime() - startWaitTime;
                     if (CNPGlobalAppContext.systemOutEnabled)
                        System.out.println ("CMWApplet " + appletID + " waitOnRequestThreads interrupted. Wait time: " + waitTime + " ms");
                     success = false;
                  } catch (Exception e) {
                     waitTime = (int)(Calendar.getInstance().getTime()).getTime() - startWaitTime;
                     if (CNPGlobalAppContext.systemOutEnabled)
                        System.out.println ("CMWApplet " + appletID + " waitOnRequestThreads exception. Wait time: " + waitTime + " ms");
                     success = false;
                  }
                  // On timeout, clear the busy state of the workspace's window
                  if ((waitTime + 10) > CONTEXT_GROUP_RESTORE_WAIT) {
                     if (CNPGlobalAppContext.systemOutEnabled)
                        System.out.println ("CMWApplet " + appletID + " waitOnRequestThreads timeout. Wait time: " + waitTime + " ms");
                     UIFeedbackMgr.setCNPWindowBusy ("CMWApplet.waitOnRequestThreads Timeout", workspaceAppContext, false);
                  }
               }
            }
         }
      }
   }


   /**
    * Without a context this sleeps for the overlap time; otherwise it waits on exitLock for up to
    * CNPAppletOverlapTime seconds. With an overlap of 5, a wake-up at 1200 ms is reported as
    * signalled, while one at 4995 ms counts as a timeout because 4995 + 10 > 5000.
    */
   private void waitOnExitLock() {
      Unit unit = null;

      if (appContext == null) {
         if (CNPGlobalAppContext.systemOutEnabled)
            System.out.println ("CMWApplet.waitOnExitLock entered " + " " + appletID);
         try {
            Thread.sleep (CNPClientMgr.CNPAppletOverlapTime * 1000);
         } catch (Exception e) {}
      }
      else if (exitLock != null) {
         synchronized (exitLock) {
            if (CNPGlobalAppContext.systemOutEnabled)
               System.out.println ("CMWApplet.waitOnExitLock entered " + " " + appletID);
            int startWaitTime = (int)(Calendar.getInstance().getTime()).getTime();
            int waitTime = 0;
            boolean success = true;
            try {
               exitLock.wait (CNPClientMgr.CNPAppletOverlapTime * 1000);
               waitTime = (int)(Calendar.getInstance().getTime()).getTime() - startWaitTime;
            }
            catch (InterruptedException ie) {
               waitTime = (int)(Calendar.getInstance().getTime()).getTime() - startWaitTime;
               if (CNPGlobalAppContext.systemOutEnabled)
                  System.out.println ("CMWApplet " + appletID + " waitOnExitLock interrupted. Wait time: " + waitTime + " ms");
               success = false;
            }
            catch (Exception e) {
               waitTime = (int)(Calendar.getInstance().getTime()).getTime() - startWaitTime;
               if (CNPGlobalAppContext.systemOutEnabled)
                  System.out.println ("CMWApplet " + appletID + " waitOnExitLock exception. Wait time: " + waitTime + " ms");
               success = false;
            }

            // An interruption or exception clears success, so it skips the timeout handling as
            // well.
            if (success) {
               if ((waitTime + 10) > CNPClientMgr.CNPAppletOverlapTime * 1000) {
                  if (CNPGlobalAppContext.systemOutEnabled)
                     System.out.println ("CMWApplet " + appletID + " waitOnExitLock timeout. Wait time: " + waitTime + " ms");
                  // After a timeout, a lost server connection ends the applet; otherwise the
                  // window's busy state is cleared.
                  if (!SystemStateMgr.isServerConnected()) {
                     // Server connection lost: shut down the applet immediately.
                     CNPClientMgr.terminate(appContext, false, true);
                  }
                  else
                     UIFeedbackMgr.setCNPWindowBusy ("CMWApplet.waitOnExitLock Timeout", appContext, false);
               }
               else {
                  if (CNPGlobalAppContext.systemOutEnabled)
                     System.out.println ("CMWApplet " + appletID + " waitOnExitLock signalled. Wait time: " + waitTime + " ms");
               }
            }
         }
      }
   }


   // class loading support (internal)

   static Class loadClass(String className)
   {
      try
      {
         // A missing class is rethrown as NoClassDefFoundError carrying the same message.
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   //
   //  Authorizer and AppContextBindable interface implementation
   //

   public Object authorize(Object service) throws SecurityException, FailedOperationException, ConnectException, PBasedException {
      // Delegates with no root component.
      return authorize(service, (Component)null);
   }

   public Object authorize(Object service, Component Root) throws SecurityException, FailedOperationException, ConnectException, PBasedException {
      Unit unit = null;

      // Every service is returned unchanged, and Root is ignored.
      return service;
   }

   public boolean bindAppContext(CNPAppContext appContext) {
      Unit unit = null;

      // Requires a non-null context, because the window and window name are read from it right
      // away; they are copied only at bind time.
      this.appContext = appContext;
      jsWindow = this.appContext.getWindow();
      windowName = this.appContext.getWindowName();
      return true;
   }

   public boolean detachAppContext(CNPAppContext appContext) {
      Unit unit = null;

      boolean rc = true;
      // Compares by identity; detaching a different context returns false and keeps the current
      // binding, and jsWindow is never cleared here.
      if (appContext == this.appContext)
         this.appContext = null;
      else
         rc = false;
      return rc;
   }

   public boolean updateAppContext(CNPAppContext appContext) {
      Unit unit = null;

      // Accepts any update without changing state.
      return true;
   }

   public CNPAppContext getAppContext() {
      Unit unit = null;

      return appContext;
   }
}
