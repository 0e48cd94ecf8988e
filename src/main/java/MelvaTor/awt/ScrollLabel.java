/*
 * Paints one line of text in a fixed-height banner. When the text is wider than the banner, or
 * scrolling is forced, a low-priority background thread moves it left. Two copies of the text are
 * drawn at messageX and messageX2, so a second copy follows the first after a gap of inBetweenW.
 * createBannerParams derives the font, the positions and whether to scroll from the current size
 * and text, and run calls it once the canvas is showing, then loops over nextPos. paint draws
 * through an offscreen image; removeNotify ends the thread by clearing scrollThread and addNotify
 * starts a new one.
 */
package MelvaTor.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public class ScrollLabel extends Canvas implements Runnable {
  public static final int NORMALSCROLLUNIT = 8;
  public static final int SLOWSCROLLUNIT = 1;
  public static final int NORMALSLEEPTIME = 160;

  protected float smoothFactor;
  protected int scrollUnit, sleepTime;
  protected boolean doEmboss = true;
  private int bannerHeight = 18;
  private boolean scrollOnlyWhenNeeded = true; // Don't show scrolling signs
                                               // unless it's really too long
  private double tail2head = 0.5; // i.e. in-between distance = tail2head * w
                            // if insufficient, then adapt automatically
  private volatile Thread scrollThread = null;
  private volatile boolean suspended = false; // scrolling held by suspend()
  /**
   * Banner size captured by createBannerParams; paint draws nothing while either is zero.
   */
  int maxWidth, maxHeight;
  public String message;
  /**
   * messageX and messageX2 are the left edges of the two text copies, messageW is the text width
   * and inBetweenW is the gap between copies.
   */
  int messageX = 0, messageY = 0, messageW = 0, messageX2 = 0,
        inBetweenW = 0;
  boolean doScroll = true;
  public Dimension lastS;
  public Font messageF;
  Image textImage = null;
  Graphics textGC = null;
  boolean loaded = false;

  public ScrollLabel() {
    this("");
  }
  /**
   * The thread starts at once but sets up the banner only after the canvas is showing.
   */
  public ScrollLabel(String txt) {
    setScrollUnit(NORMALSCROLLUNIT);
    resize(300, this.bannerHeight);
    lastS = new Dimension(1, 1);
    message = txt;
    scrollThread = new Thread(this);
    scrollThread.start();
    loaded = true;
  }
  public synchronized void setText(String txt) {
    // A null text becomes empty, and any change recomputes the layout.
    if (!message.equals(txt)) {
      message = (txt == null)? "" : txt;
      createBannerParams();
    }
  }
  public void run() {
    Thread me = Thread.currentThread();
    me.setPriority(Thread.MIN_PRIORITY);
    // Polls every 160 ms until the canvas is shown, leaving early if this thread has been
    // replaced.
    while (scrollThread == me) { if (!isShowing())
      try { Thread.sleep(NORMALSLEEPTIME); } catch (InterruptedException e) {}
      else break;
    }
    if (isShowing()) {
      createBannerParams();
      repaint();
    }
    while (scrollThread == me) {
      try {
        // Idles in 320 ms steps while nothing scrolls or scrolling is suspended.
        if (this.doScroll && !suspended) {
          this.nextPos();
          Thread.sleep(this.sleepTime);
        } else Thread.sleep(NORMALSLEEPTIME*2);
      } catch (InterruptedException e) {}
    }
    // Frees the offscreen graphics once this thread is no longer the current scroll thread.
    if (textGC != null) {
      textGC.dispose();
      textGC = null;
    }
    textImage = null;
  }
  public void suspend() {
     suspended = true;
  }
  public void resume() {
    suspended = false;
    // Restores the speed kept in smoothFactor, undoing any slowdown from mouseEnter.
    setScrollUnit((int)(NORMALSCROLLUNIT/this.smoothFactor));
  }
  /**
   * Frames the banner with a one-pixel border in the background color.
   */
  public void create3D(Graphics g) {
    g.setColor(getBackground());
    g.drawLine(0, 0, 0, maxHeight);
    g.drawLine(0, 0, maxWidth, 0);
    g.drawLine(maxWidth-1, maxHeight-1, maxWidth-1, 0);
    g.drawLine(maxWidth-1, maxHeight-1, 0, maxHeight-1);
  }
  public void paint(Graphics g) {
    if (loaded && this.maxWidth > 0 && this.maxHeight > 0) {
      // Rebuilds the offscreen buffer on the first paint and whenever the banner size has changed.
      if (this.textImage == null || this.textGC == null
          || this.textImage.getWidth(this) != maxWidth 
          || this.textImage.getHeight(this) != maxHeight) {
        this.textImage = createImage(maxWidth, maxHeight);
        if (this.textGC != null) this.textGC.dispose();
        this.textGC = this.textImage.getGraphics();
      }
      if (this.textGC != null) {
        this.textGC.setColor(getBackground());
        this.textGC.fillRect(0,0, maxWidth, maxHeight);
        textGC.setFont(messageF);
        // The emboss is a lighter copy one pixel down and right, drawn first so the real text lies
        // over it.
        if (this.doEmboss) {
          this.textGC.setColor(getBackground().brighter());
          this.textGC.drawString(this.message, this.messageX+1, this.messageY+1);
          this.textGC.drawString(this.message, this.messageX2+1, this.messageY+1);
        }
        this.textGC.setColor(getForeground());
        this.textGC.drawString(this.message, this.messageX, this.messageY);
        this.textGC.drawString(this.message, this.messageX2, this.messageY);
        g.drawImage(this.textImage, 0, 0, this);
        create3D(g);
      }
    }
  }
  /**
   * Skips the default clear before paint, since the offscreen image covers the whole banner.
   */
  public synchronized void update(Graphics g) { paint(g); } 
  public void addNotify() {
    super.addNotify();
    if (scrollThread == null) {
      scrollThread = new Thread(this);
      scrollThread.start();
    }
  }
  public void removeNotify() {
    scrollThread = null; // ends the scroll thread
    super.removeNotify();
  }
  public synchronized void nextPos() {
    messageX -= scrollUnit;
    // Once the first copy's right edge passes lastS.width - inBetweenW, it jumps to where the
    // second copy would be after this step, so the two copies trade roles.
    if ( (messageX + messageW < 0)
        || (messageX + messageW < lastS.width - inBetweenW) )
      messageX = messageX2 - scrollUnit;
    // The second copy sits one text width plus the gap to the left when the first is past the gap,
    // and as far to the right otherwise, e.g. messageX 142, messageW 400 and gap 150 give
    // messageX2 692.
    if ( messageX > inBetweenW ) messageX2 = messageX - messageW - inBetweenW;
    else messageX2 = messageX + messageW + inBetweenW;
    repaint();
  }
  public synchronized void createBannerParams() {
    maxWidth = size().width;
    maxHeight = size().height;
    int w = size().width, h = size().height;
    int fh; // font height
    lastS.width = w;
    lastS.height = h;
    // Scale messageF so it fits inside the banner
    int refH = 10; // reference
    Font tf = new Font(getFont().getName(), Font.PLAIN, refH ); 
    setFont(tf);
    FontMetrics tfm = getFontMetrics(tf);
    fh = tfm.getHeight();
    // Scales a 10-point font by the ratio of banner height minus 2 to its measured line height,
    // e.g. h 18 and a measured 13 give 10*16/13 = 12 points.
    fh = refH*(h - 2)/fh;
    messageF = new Font(getFont().getName(), Font.PLAIN, fh );
    FontMetrics fm = getFontMetrics(messageF);
    fh = fm.getHeight();
    messageW = fm.stringWidth(message);
    // The gap is half the banner width, widened when the text plus two gaps would not fill the
    // banner.
    inBetweenW = (int)(w*tail2head);
    if ( messageW + 2*inBetweenW < w ) inBetweenW = (w-messageW)/2;
    // compute beginning positions
    messageY  = ((h - fh)>>1) + fm.getAscent();
    // Text that fits is centered and held still unless scrolling is forced.
    if ( messageW <= w && scrollOnlyWhenNeeded ) {
      doScroll = false;
      messageX = (w - messageW)/2;
      if (isShowing()) repaint();
    } else {
      doScroll = true;
      messageX = inBetweenW;
    }
    // Both copies start at the same place, and the first nextPos moves the second aside.
    messageX2 = messageX;
  }

  public boolean mouseEnter(Event evt, int x, int y) {
    if (!super.mouseEnter(evt, x, y)) {
      // Hovering slows to one pixel per 160 ms without touching smoothFactor, so mouseExit can
      // restore the previous speed.
      this.scrollUnit = SLOWSCROLLUNIT;
      this.sleepTime = NORMALSLEEPTIME;
    }
    return true;
  }
  public boolean mouseExit(Event evt, int x, int y) {
    if (!super.mouseExit(evt, x, y))
      setScrollUnit((int)(NORMALSCROLLUNIT/this.smoothFactor));
    return true;
  }

  public void setScrollUnit(int pixels) {
    // Keeps the speed near one pixel per 20 ms whatever the step, e.g. 8 gives unit 8 and sleep
    // 160, and 4 gives unit 4 and sleep 80.
    this.smoothFactor = ((float)NORMALSCROLLUNIT) / pixels;
    this.scrollUnit = (int)(NORMALSCROLLUNIT / this.smoothFactor);
    this.sleepTime = (int)(NORMALSLEEPTIME / this.smoothFactor);
  }
  public void setEmboss() { setEmboss(true); }
  public synchronized void setEmboss(boolean usingEmboss) {
    if (this.doEmboss != usingEmboss) {
      this.doEmboss = usingEmboss;
      createBannerParams();
    }
  }
  public void setScrollAlways() { setScrollAlways(true); }
  public synchronized void setScrollAlways(boolean scrollAlways) {
    // Acts only when the setting actually changes, since scrollOnlyWhenNeeded is its inverse.
    if (scrollOnlyWhenNeeded == scrollAlways) {
      scrollOnlyWhenNeeded = !scrollAlways;
      createBannerParams();
    }
  }
}
