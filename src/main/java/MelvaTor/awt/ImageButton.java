/*
 * Shows an image on an AWT canvas and turns mouse presses into action events. The constructor
 * waits on a MediaTracker for the image and sizes the canvas to it. When loading fails or the size
 * is still unknown, it falls back to a 50x16 placeholder that paints "[No image]". The mouse
 * handlers draw the optional press and hover images straight over the base image, and paintMeNow
 * redraws the base to clear them. A release inside the canvas posts an ACTION_EVENT carrying the
 * base image.
 */
package MelvaTor.awt;

import java.awt.Canvas;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class ImageButton extends Canvas {
  /**
   * Matches the -1 that Image.getWidth and getHeight return while the size is still unknown.
   */
  public static final int NOTAVAILYET = -1;

  // Button Image Storage
  private Image buttonImage = null;

  // Associated Events
  protected Image mouseEnterImage = null;
  protected Image mouseDownImage = null;

  private MediaTracker mTracker;

  public ImageButton(Image theImage) {
    this(theImage, false);
  }
  /**
   * With assumeGood the tracker wait is skipped, so the image must already report its size here or
   * it is dropped as a load error.
   */
  public ImageButton(Image theImage, boolean assumeGood) {
    int width = NOTAVAILYET, height = NOTAVAILYET;
    this.buttonImage = theImage;
    if (buttonImage != null && !assumeGood) {
      mTracker = new MediaTracker(this);
      mTracker.addImage(buttonImage, 0);
      try {
        // Passing true also starts loading; the blocking wait runs only when the image is not yet
        // complete.
        int status = mTracker.statusID(0, true);
        if ( status != MediaTracker.COMPLETE ) {
          mTracker.waitForID(0);
          // drop the image if it failed to load
          if (mTracker.isErrorID(0)) buttonImage = null;
        }
      } catch (Exception e) {
        System.out.println(e);
        buttonImage = null;
      }
    }
    if ( buttonImage != null ) {
      width = buttonImage.getWidth(this);
      height = buttonImage.getHeight(this);
    }
    if (width != NOTAVAILYET && height != NOTAVAILYET)
      this.resize(width,height);
    else { // load error
      this.resize(50, 16);
      buttonImage = null;
    }
  }
  /**
   * Null or the current image is ignored; if the new image's size is not known yet the canvas
   * keeps its old size but still repaints.
   */
  public synchronized void setImage(Image anImage) {
    if (anImage != null && anImage != buttonImage) {
      int w, h;
      buttonImage = anImage;
      w = buttonImage.getWidth(this);
      h = buttonImage.getHeight(this);
      if (w != NOTAVAILYET && h != NOTAVAILYET)
      resize(w,h);
      repaint();
    }
  }
  public synchronized void setMouseEnterImage(Image anImage) {
    mouseEnterImage = anImage;
  }
  public synchronized void setMouseDownImage(Image anImage) {
    mouseDownImage = anImage;
  }
  public synchronized void paint(Graphics g) {
    int top, left;
    if (buttonImage != null) {
      // Centers the image, e.g. a 60x20 canvas and a 40x16 image give left 10 and top 2.
      top = (this.size().height - buttonImage.getHeight(this)) / 2;
      left = (this.size().width - buttonImage.getWidth(this)) / 2;
      g.drawImage(buttonImage, left, top, this);
    } else { // this happens when image is never loaded
      g.drawString("[No image]", 0, 10);
    }
  }
  public void paintMeNow() {
    Graphics grf = getGraphics();
    paint(grf);
    grf.dispose();
  }
  /**
   * Draws over the current contents instead of repainting, so the base image stays beneath; an
   * unknown dimension falls back to the canvas size, which makes that offset 0.
   */
  protected void overlayImage(Image smallImage) {
    if (smallImage != null) {
      Graphics cg = getGraphics();
      int w = smallImage.getWidth(this);
      if (w == NOTAVAILYET) w = this.size().width;
      int h = smallImage.getHeight(this);
      if (h == NOTAVAILYET) h = this.size().height;
      cg.drawImage(smallImage,
          (this.size().width-w)/2, (this.size().height-h)/2, this);
      cg.dispose();
    }
  }

  // Display States Handling //
  public boolean mouseDown(Event evt, int x, int y) {
    if (super.mouseDown(evt, x, y)) return true;
    overlayImage(mouseDownImage);
    return false;
  }
  public boolean mouseDrag(Event evt, int x, int y) {
    if (super.mouseDrag(evt, x, y)) return true;
    // Dragging out of the canvas restores the plain image, and dragging back in shows the press
    // image again.
    if (inside(x, y)) overlayImage(mouseDownImage);
    else paintMeNow();
    return false;
  }
  public boolean mouseUp(Event evt, int x, int y) {
    if (super.mouseUp(evt, x, y)) return true;
    // The base is redrawn only when a press image could have covered it.
    if (mouseDownImage != null) paintMeNow();
    // Releasing outside cancels the click, and no action event is posted.
    if (inside(x, y))
      return postEvent(new Event(this,
        Event.ACTION_EVENT, buttonImage));
    else return false;
  }
  public boolean mouseEnter(Event evt, int x, int y) {
    if (super.mouseEnter(evt, x, y)) return true;
  // Show the hover image on entering
    overlayImage(mouseEnterImage);
    return false;
  }
  public boolean mouseExit(Event evt, int x, int y) {
    if (super.mouseExit(evt, x, y)) return true;
    // The base is redrawn only when a hover image could have covered it.
    if (mouseEnterImage != null) paintMeNow();
    return false;
  }

  public int getWidth() { return size().width; }
  public int getHeight() { return size().height; }
}
