// Stands in for IBM Host On-Demand's Terminal bean: a text terminal of the
// configured screen size that opens a TCP connection to the configured host and
// port, shows what the host sends, sends what is typed (a line at a time, on
// [enter]), and fires CommEvents as the connection starts, is ready and stops.
// Keys are given in the bean's mnemonic form: text, "[[" for "[", and [enter],
// [clear], [backspace], [copy], [paste], [pfN], [paN]. Every key sent is also
// reported as the bound property "keys", so that a recorder can follow them.
package com.ibm.eNetwork.beans.HOD;

import com.ibm.eNetwork.ECL.ECLSession;
import com.ibm.eNetwork.beans.HOD.event.CommEvent;
import com.ibm.eNetwork.beans.HOD.event.CommListener;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class Terminal extends Canvas {

  private static final int CONNECT_TIMEOUT = 10000;

  private String host = "";
  private String sessionType = "1";
  private String codePage = "819";
  private Session session = new Session();
  private Socket socket = null;
  private OutputStream out = null;
  private Vector commListeners = new Vector();
  private String status = "";

  private int rows = 24;
  private int cols = 80;
  private char[][] screen;
  private int curRow = 0;
  private int curCol = 0;
  private StringBuffer input = new StringBuffer();

  private boolean oiaVisible = false;
  private boolean blockCursor = false;
  private boolean rule = false;
  private boolean autoFontSize = false;
  private boolean fontSizeBounded = true;
  private boolean autoPack = true;
  private boolean threeD = true;
  private boolean centered = true;
  private boolean negotiateCResolution = true;

  public Terminal() {
    screen = new char[rows][cols];
    clear();
    setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    setBackground(Color.black);
    setFocusable(true);
    enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
  }

  /** the names of the monospaced fonts that show every character of the code page. */
  public static Enumeration listFontNames(String codePage) {
    byte[] bytes = new byte[190];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = (byte) (i < 95 ? 0x20 + i : 0xa1 + i - 95);
    String sample = new String(bytes, Charset.forName("IBM" + codePage));
    FontRenderContext frc = new FontRenderContext(null, false, false);
    Vector names = new Vector();
    String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    for (int i = 0; i < families.length; i++) {
      Font f = new Font(families[i], Font.PLAIN, 12);
      if (f.canDisplayUpTo(sample) == -1
          && f.getStringBounds("i", frc).getWidth() == f.getStringBounds("W", frc).getWidth())
        names.addElement(families[i]);
    }
    return names.elements();
  }

  public String getCodePage() {
    return codePage;
  }

  // -- Settings

  public void setHost(String host) {
    this.host = host;
    repaint();
  }

  public void setPort(int port) {
    session.setPort(port);
    repaint();
  }

  public Session getSession() {
    return session;
  }

  /** "1" for 3270, "2" for 5250. */
  public void setSessionType(String type) {
    sessionType = type;
    repaint();
  }

  /** "2" 24x80, "3" 32x80, "4" 43x80, "5" 27x132. */
  public void setScreenSize(String size) {
    int r = 24, c = 80;
    if (size.equals("3")) r = 32;
    else if (size.equals("4")) r = 43;
    else if (size.equals("5")) { r = 27; c = 132; }
    resizeScreen(r, c);
    layoutChanged();
  }

  private synchronized void resizeScreen(int r, int c) {
    if (r == rows && c == cols)
      return;
    char[][] old = screen;
    int shift = Math.max(0, curRow - r + 1);
    screen = new char[r][c];
    for (int i = 0; i < r; i++)
      for (int j = 0; j < c; j++)
        screen[i][j] = (i + shift < rows && j < cols) ? old[i + shift][j] : ' ';
    rows = r;
    cols = c;
    curRow = Math.min(curRow - shift, r - 1);
    curCol = Math.min(curCol, c - 1);
  }

  public void setFont(Font f) {
    super.setFont(f);
    layoutChanged();
  }

  public void setOIAVisible(boolean visible) {
    oiaVisible = visible;
    layoutChanged();
  }

  public void setBlockCursor(boolean block) {
    blockCursor = block;
    repaint();
  }

  /** shows a cross of lines through the cursor. */
  public void setRule(boolean rule) {
    this.rule = rule;
    repaint();
  }

  /** scales the font to the space the terminal is given. */
  public void setAutoFontSize(boolean auto) {
    autoFontSize = auto;
    repaint();
  }

  /** keeps a scaled font no larger than the font set. */
  public void setFontSizeBounded(boolean bounded) {
    fontSizeBounded = bounded;
    repaint();
  }

  /** packs the window around the terminal when its size changes. */
  public void setAutoPack(boolean pack) {
    autoPack = pack;
    layoutChanged();
  }

  public void set3D(boolean threeD) {
    this.threeD = threeD;
    repaint();
  }

  /** centres the screen in the space the terminal is given. */
  public void setCentered(boolean centered) {
    this.centered = centered;
    repaint();
  }

  /** fits the number of rows and columns to the space the terminal is given. */
  public void setNegotiateCResolution(boolean negotiate) {
    negotiateCResolution = negotiate;
    repaint();
  }

  private void layoutChanged() {
    invalidate();
    if (autoPack) {
      Window w = SwingUtilities.getWindowAncestor(this);
      if (w != null)
        w.pack();
    }
    repaint();
  }

  // -- Communication

  public void addCommListener(CommListener l) {
    commListeners.addElement(l);
  }

  public void removeCommListener(CommListener l) {
    commListeners.removeElement(l);
  }

  private void fireCommEvent(int state) {
    CommEvent event = new CommEvent(this, state);
    Vector v = (Vector) commListeners.clone();
    for (int i = 0; i < v.size(); i++)
      ((CommListener) v.elementAt(i)).CommEvent(event);
  }

  public boolean isCommStarted() {
    return socket != null;
  }

  /** connects to the host; the connection is ready once this returns started. */
  public void startCommunication() {
    if (isCommStarted())
      return;
    status = "connecting";
    repaint();
    fireCommEvent(CommEvent.STARTING);
    Socket s = new Socket();
    try {
      // Opens a plain TCP socket and swaps raw text in the code page, a line at a time, whereas
      // the real bean speaks the telnet 3270 or 5250 data stream with the host.
      s.connect(new InetSocketAddress(host, session.port), CONNECT_TIMEOUT);
      synchronized (this) {
        socket = s;
        out = s.getOutputStream();
        session.commReady = true;
      }
    } catch (IOException e) {
      status = e.getMessage();
      repaint();
      fireCommEvent(CommEvent.STOPPED);
      return;
    }
    status = "connected";
    repaint();
    final Socket connection = s;
    Thread reader = new Thread(new Runnable() {
      public void run() {
        read(connection);
      } }, "Terminal " + host + ":" + session.port);
    reader.setDaemon(true);
    reader.start();
    fireCommEvent(CommEvent.READY);
  }

  public void stopCommunication() {
    disconnect(socket, "disconnected");
  }

  private void disconnect(Socket s, String why) {
    synchronized (this) {
      if (s == null || s != socket)
        return;
      socket = null;
      out = null;
      session.commReady = false;
    }
    try {
      s.close();
    } catch (IOException e) {}
    status = why;
    repaint();
    fireCommEvent(CommEvent.STOPPED);
  }

  /** reads what the host sends and shows it, until the connection ends. */
  private void read(Socket s) {
    String why = "disconnected by host";
    try {
      InputStream in = s.getInputStream();
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) > 0) {
        show(new String(buf, 0, n, Charset.forName("IBM" + codePage)));
        repaint();
      }
    } catch (IOException e) {
      why = e.getMessage();
    }
    disconnect(s, why);
  }

  private synchronized void show(String text) {
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n')
        newLine();
      else if (c == '\b' && curCol > 0)
        screen[curRow][--curCol] = ' ';
      else if (c >= ' ')
        put(c);
    }
  }

  private void put(char c) {
    if (curCol >= cols)
      newLine();
    screen[curRow][curCol++] = c;
  }

  private void newLine() {
    curCol = 0;
    if (++curRow < rows)
      return;
    curRow = rows - 1;
    for (int i = 1; i < rows; i++)
      screen[i - 1] = screen[i];
    screen[rows - 1] = new char[cols];
    Arrays.fill(screen[rows - 1], ' ');
  }

  private synchronized void clear() {
    for (int i = 0; i < rows; i++)
      Arrays.fill(screen[i], ' ');
    curRow = 0;
    curCol = 0;
  }

  // -- Keys

  /** sends keys in mnemonic form, as if typed. */
  public void sendKeys(String keys) {
    firePropertyChange("keys", null, keys);
    type(keys);
    repaint();
  }

  private void type(String keys) {
    for (int i = 0; i < keys.length(); i++) {
      char c = keys.charAt(i);
      int end = keys.indexOf(']', i);
      if (keys.startsWith("[[", i)) {
        typeChar('[');
        i++;
      } else if (c != '[' || end < 0) {
        typeChar(c);
      } else {
        key(keys.substring(i + 1, end).toLowerCase());
        i = end;
      }
    }
  }

  private synchronized void typeChar(char c) {
    input.append(c);
    put(c);
  }

  private void key(String name) {
    if (name.equals("enter")) {
      transmit(input.toString());
    } else if (name.equals("clear")) {
      // Clear only blanks this screen and sends nothing, whereas in a real 3270 session Clear is
      // an attention key that the host receives.
      clear();
    } else if (name.equals("backspace")) {
      synchronized (this) {
        if (input.length() > 0 && curCol > 0) {
          input.setLength(input.length() - 1);
          screen[curRow][--curCol] = ' ';
        }
      }
    } else if (name.equals("copy")) {
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(ecl.GetPS()), null);
    } else if (name.equals("paste")) {
      try {
        String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        type(text.replace("[", "[[").replace("\r", "").replace("\n", "[enter]"));
      } catch (Exception e) {}
    } else if (name.startsWith("pf") || name.startsWith("pa")) {
      // PF and PA keys go to the host as their names in capitals followed by CR LF, whereas the
      // real emulator sends them as attention identifier codes in its data stream.
      transmit(name.toUpperCase());
    }
  }

  /** sends a line to the host; without a connection the line is dropped. */
  private void transmit(String line) {
    synchronized (this) {
      input.setLength(0);
      newLine();
    }
    OutputStream o = out;
    if (o == null)
      return;
    try {
      o.write((line + "\r\n").getBytes(Charset.forName("IBM" + codePage)));
      o.flush();
    } catch (IOException e) {
      disconnect(socket, e.getMessage());
    }
  }

  protected void processKeyEvent(KeyEvent e) {
    super.processKeyEvent(e);
    if (e.isConsumed() || e.getID() != KeyEvent.KEY_TYPED || e.isControlDown() || e.isAltDown())
      return;
    char c = e.getKeyChar();
    if (c == '\n' || c == '\r')
      sendKeys("[enter]");
    else if (c == '\b')
      sendKeys("[backspace]");
    else if (c == '[')
      sendKeys("[[");
    else if (c >= ' ' && c != KeyEvent.VK_DELETE)
      sendKeys(String.valueOf(c));
    e.consume();
  }

  protected void processMouseEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_PRESSED)
      requestFocus();
    super.processMouseEvent(e);
  }

  /** the screen and the operator information line, for the ECL. */
  private ECLSession ecl = new ECLSession() {
    public String GetPS() {
      StringBuffer sb = new StringBuffer();
      synchronized (Terminal.this) {
        for (int i = 0; i < rows; i++)
          sb.append(new String(screen[i]).replaceAll("\\s+$", "")).append('\n');
      }
      return sb.toString();
    }
    public String GetOIA() {
      return (sessionType.equals("2") ? "5250" : "3270") + " " + rows + "x" + cols + "  "
          + host + ":" + session.port + "  " + status;
    }
  };

  public ECLSession getECLSession() {
    return ecl;
  }

  // -- Display

  private int lines() {
    return rows + (oiaVisible ? 1 : 0);
  }

  public Dimension getPreferredSize() {
    FontMetrics fm = getFontMetrics(getFont());
    return new Dimension(cols * fm.charWidth('M') + 4, lines() * fm.getHeight() + 4);
  }

  public void update(Graphics g) {
    paint(g);
  }

  public synchronized void paint(Graphics g) {
    Dimension size = getSize();
    Font font = getFont();
    if (autoFontSize) {
      FontMetrics fm = getFontMetrics(font);
      float scale = Math.min((float) size.width / (cols * fm.charWidth('M') + 4),
                             (float) size.height / (lines() * fm.getHeight() + 4));
      if (!fontSizeBounded || scale < 1)
        font = font.deriveFont(font.getSize2D() * scale);
    }
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    int cw = fm.charWidth('M');
    int ch = fm.getHeight();
    if (negotiateCResolution && cw > 0 && ch > 0)
      resizeScreen(Math.max(1, (size.height - 4) / ch - (oiaVisible ? 1 : 0)), Math.max(1, (size.width - 4) / cw));
    int x0 = 2, y0 = 2;
    if (centered) {
      x0 = Math.max(2, (size.width - cols * cw) / 2);
      y0 = Math.max(2, (size.height - lines() * ch) / 2);
    }
    g.setColor(Color.black);
    g.fillRect(0, 0, size.width, size.height);
    if (threeD) {
      g.setColor(Color.darkGray);
      g.draw3DRect(x0 - 2, y0 - 2, cols * cw + 3, lines() * ch + 3, false);
    }
    if (rule) {
      g.setColor(Color.darkGray);
      g.drawLine(x0, y0 + curRow * ch + ch - 1, x0 + cols * cw, y0 + curRow * ch + ch - 1);
      g.drawLine(x0 + curCol * cw, y0, x0 + curCol * cw, y0 + rows * ch);
    }
    g.setColor(Color.green);
    for (int i = 0; i < rows; i++)
      g.drawChars(screen[i], 0, cols, x0, y0 + i * ch + fm.getAscent());
    int cx = x0 + Math.min(curCol, cols - 1) * cw;
    if (blockCursor) {
      g.setXORMode(Color.black);
      g.fillRect(cx, y0 + curRow * ch, cw, ch);
      g.setPaintMode();
    } else {
      g.fillRect(cx, y0 + curRow * ch + ch - 2, cw, 2);
    }
    if (oiaVisible) {
      g.setColor(Color.cyan);
      g.drawLine(x0, y0 + rows * ch, x0 + cols * cw, y0 + rows * ch);
      g.drawString(ecl.GetOIA(), x0, y0 + rows * ch + fm.getAscent());
    }
  }

  /** releases the connection and the listeners. */
  public void dispose() {
    stopCommunication();
    commListeners.removeAllElements();
  }
}
