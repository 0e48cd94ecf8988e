/*
 * Stand-in for the applet host (a browser, or the JDK's old appletviewer),
 * which no longer runs on this JDK. It reads a page's first <applet> tag and
 * its <param>s, gives the applet its stub and context, shows it in a Frame of
 * the page's size and calls init() and start() on an applet thread that stays
 * alive while the applet runs. Closing the window stops and destroys it.
 * Usage: java --limit-modules java.se -cp target/classes appletviewer.AppletViewer caissa.html
 */
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class AppletViewer implements AppletStub, AppletContext, Runnable {

  private String code;
  private URL documentBase, codeBase;
  private Hashtable parameters = new Hashtable(); // by lower case name
  private int width, height;
  private Applet applet;
  private Frame frame;
  private Thread appletThread;
  private boolean started, active;

  /** An applet as a page from any host gives it. */
  public AppletViewer(String code, URL documentBase, URL codeBase,
                      Hashtable parameters, int width, int height) {
    this.code = code.endsWith(".class") ? code.substring(0, code.length() - 6) : code;
    this.documentBase = documentBase;
    this.codeBase = codeBase;
    for (Enumeration names = parameters.keys(); names.hasMoreElements(); ) {
      String name = (String) names.nextElement();
      this.parameters.put(name.toLowerCase(), parameters.get(name));
    }
    this.width = width;
    this.height = height;
  }

  /** The first applet of a page, given as a file path or a URL. */
  public static AppletViewer read(String page) throws IOException {
    URL pageURL;
    try {
      pageURL = new URL(page);
    } catch (MalformedURLException notURL) {
      pageURL = new File(page).getAbsoluteFile().toURI().toURL();
    }
    final Hashtable tag = new Hashtable();
    final Hashtable params = new Hashtable();
    Reader in = new InputStreamReader(pageURL.openStream(), "UTF-8");
    try {
      new ParserDelegator().parse(in, new HTMLEditorKit.ParserCallback() {
        public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
          if (t == HTML.Tag.APPLET && tag.isEmpty()) {
            for (Enumeration e = a.getAttributeNames(); e.hasMoreElements(); ) {
              Object name = e.nextElement();
              tag.put(name.toString().toLowerCase(), a.getAttribute(name).toString());
            }
            tag.put("open", "");
          }
        }
        public void handleEndTag(HTML.Tag t, int pos) {
          if (t == HTML.Tag.APPLET) tag.remove("open");
        }
        public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
          Object name = a.getAttribute(HTML.Attribute.NAME);
          Object value = a.getAttribute(HTML.Attribute.VALUE);
          if (t == HTML.Tag.PARAM && tag.containsKey("open") && name != null) {
            params.put(name.toString(), value == null ? "" : value.toString());
          }
        }
      }, true);
    } finally {
      in.close();
    }
    if (!tag.containsKey("code")) throw new IOException("No <applet code=...> in " + pageURL);
    String base = (String) tag.get("codebase");
    base = base == null ? "." : base.endsWith("/") ? base : base + "/";
    return new AppletViewer((String) tag.get("code"), pageURL, new URL(pageURL, base), params,
      Integer.parseInt((String) tag.get("width")), Integer.parseInt((String) tag.get("height")));
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("Usage: appletviewer.AppletViewer <page file or URL>");
      System.exit(2);
    }
    read(args[0]).open();
  }

  /** Starts the applet on its own thread; returns it once it has started. */
  public synchronized Applet open() throws InterruptedException {
    appletThread = new Thread(this, "applet-" + code);
    appletThread.start();
    while (!started) wait();
    return applet;
  }

  /** Stops and destroys the applet and closes its window. */
  public void close() throws InterruptedException {
    end();
    if (frame != null) frame.dispose();
  }

  /** Lets the applet thread stop and destroy the applet. */
  private void end() throws InterruptedException {
    synchronized (this) {
      active = false;
      notifyAll();
    }
    appletThread.join();
  }

  /** The applet thread: the host's part, in a browser's order. */
  public void run() {
    try {
      applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
      applet.setStub(this);
      frame = new Frame("Applet Viewer: " + code) {
        public boolean handleEvent(Event evt) {
          if (evt.id != Event.WINDOW_DESTROY) return super.handleEvent(evt);
          try {
            end();
          } catch (InterruptedException e) {
          }
          System.exit(0);
          return true;
        }
      };
      frame.add("Center", applet);
      frame.addNotify();
      Insets in = frame.getInsets();
      frame.resize(width + in.left + in.right, height + in.top + in.bottom);
      frame.show();
      applet.init();
      active = true;
      applet.start();
      frame.validate();
      System.out.println(applet.getAppletInfo());
      String[][] info = applet.getParameterInfo();
      for (int row = 0; info != null && row < info.length; row++) {
        System.out.println(String.join("\t", info[row]));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    synchronized (this) {
      started = true;
      notifyAll();
      while (active) {
        try {
          wait();
        } catch (InterruptedException e) {
        }
      }
    }
    if (applet != null) {
      applet.stop();
      applet.destroy();
    }
  }

  // AppletStub
  public boolean isActive() { return active; }
  public URL getDocumentBase() { return documentBase; }
  public URL getCodeBase() { return codeBase; }
  public String getParameter(String name) { return (String) parameters.get(name.toLowerCase()); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {}

  // AppletContext: only images are called for
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public AudioClip getAudioClip(URL url) { return null; }
  public Applet getApplet(String name) { return null; }
  public Enumeration getApplets() { return new Vector().elements(); }
  public void showDocument(URL url) {}
  public void showDocument(URL url, String target) {}
  public void showStatus(String status) {}
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator getStreamKeys() { return new Vector().iterator(); }
}
