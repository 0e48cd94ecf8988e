/*
 * Holds a small text tile that a parent component positions, hit-tests and draws from its own
 * paint code. The tile's size comes from the parent's font metrics for the text plus fixed
 * padding. That size is recomputed whenever the text or font changes. Showing or hiding the tile
 * asks the parent to repaint the tile's rectangle.
 */
package MelvaTor.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class TipTile {
  // Display styling contants
  static final int padX = 6, padY = 3;

  // Position info
  public int X = 0, Y = 0;
  /**
   * Tile size in pixels including padding, set only by setTileSizes.
   */
  private int width, height;
  private int ascent;

  // Settings
  private String word = null;
  private Font wordFont = null;
  private Color tileColor = new Color(255,255,176),
              wordColor = new Color(48,48,48);
  private boolean visable = false;
  /**
   * Supplies the font metrics and receives repaint requests; a null parent makes the constructor
   * throw a NullPointerException when it measures the text.
   */
  private Component parent = null;

  public TipTile(Component pc) {
    this(pc, null);
  }
  public TipTile(Component pc, String s) {
    this(pc, s, null);
  }
  public TipTile(Component pc, String s, Font f) {
    parent = pc;
    // Null text is kept as an empty string, so measuring and drawing always have a string.
    word = (s != null)? s : "";
    setFont(f);
  }

  // Settings
  public void setFont(Font f) {
    wordFont = f;
    // A null font is replaced with 10-point plain Helvetica.
    if (wordFont == null) {
      wordFont = new Font("Helvetica", Font.PLAIN, 10);
      if (wordFont == null)
        wordFont = new Font("Arial", Font.PLAIN, 10);
      if (wordFont == null)
        wordFont = new Font(parent.getFont().getName(), Font.PLAIN, 10);
    }
    this.setTileSizes();
  }
  public void setText(String s) {
    word = (s != null)? s : "";
    this.setTileSizes();
  }
  protected void setTileSizes() {
    FontMetrics fm = parent.getFontMetrics(wordFont);
    // For example, a 12-pixel line height and a 50-pixel text width give a 56x15 tile.
    height = fm.getHeight() + padY; // extra height for pad
    ascent = fm.getAscent();
    width = fm.stringWidth(word) + padX; // extra width for pad
  }

  // Properties
  public Dimension getSize() {
    return new Dimension(width, height);
  }
  public int getWidth() {
    return width;
  }
  public int getHeight() {
    return height;
  }
  public Point getLocation() {
    return new Point(X, Y);
  }
  public void setLocation(Point p) {
    setLocation(p.x, p.y);
  }
  public void setLocation(int x, int y) {
    X = x; Y = y;
  }
  public void setTileColor(Color c) {
    tileColor = c;
  }
  public void setWordColor(Color c) {
    wordColor = c;
  }
  public void setVisable(boolean v) {
    // Repaints only when the state changes, and only the rectangle at the current X and Y.
    if (visable != v) { // conserve resource
      visable = v;
      parent.repaint(X, Y, width, height);
    }
  }
  public void hide() {
    setVisable(false);
  }
  public void show() {
    setVisable(true);
  }
  public boolean isVisable() {
    return visable;
  }
  
  // Querying Utils
  public boolean mouse_within(int x_coord, int y_coord) {
    boolean within = false;
    // Edges count as inside, so points at X+width or Y+height also match.
    if ( x_coord >= X 
      && x_coord <= X + width
      && y_coord >= Y
      && y_coord <= Y + height )
      within = true;
    return within;
  }
  public boolean within_clip(Rectangle clip) {
    return this.within_clip(clip.x, clip.y, clip.width, clip.height);
  }
  public boolean within_clip(int clipx, int clipy, int clipwidth, int clipheight) {
    boolean within = false;
    // A strict overlap test: a clip that only touches the tile's edge, e.g. with clipx equal to
    // X+width, does not count.
    if ( X+width > clipx 
      && X < clipx + clipwidth
      && Y+height > clipy
      && Y < clipy + clipheight )
      within = true;
    return within;
  }

  // Drawing Actions
  public void draw(Graphics g) {
    if (visable) {
      // Saves the caller's color and font, so the parent's later drawing is unaffected.
      Color oldColor = g.getColor();
      Font oldFont = g.getFont();

      // Set contextual properties
      g.setFont(wordFont);
      g.setColor(tileColor);

      // Draw base tile
      g.fillRect(this.X, this.Y, this.width, this.height);
      g.setColor(wordColor);
      // Using width-1 and height-1 keeps the border inside the filled area.
      g.drawRect(this.X, this.Y, this.width-1, this.height-1);
      // The text starts half the horizontal padding in, with its baseline two pixels below the
      // ascent.
      g.drawString(word, X + (padX>>1), Y + ascent + 2 );

      // Restore contextual properties
      g.setColor( oldColor );
      g.setFont( oldFont );
    }
  }
} // end of TipTile Class
