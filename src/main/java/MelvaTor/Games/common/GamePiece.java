/*
 * A board piece holding its player, kind, cell position and tagged/hidden flags, which draws
 * itself through its board. Images and names are looked up on the board by player and kind.
 * getPieceBox turns the cell coordinate into a pixel rectangle, used both for drawing and as the
 * repaint area for setPos, blink and tag/untag; those last two can instead grow a caller's
 * rectangle so many pieces repaint at once.
 */
package MelvaTor.Games.common;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class GamePiece {

    protected GameBoard theBoard;
    public int player;
    public int kind;
    public boolean tagged;
    public boolean hidden;
    /*
      The coordinate position - always on the board, never off the board; top-left (0,0)
    */
    protected Point coordPos = new Point(0, 0);

    /*
      The new position after a move from/to was made - anywhere
    */
    protected Point newPos = new Point(0, 0);


    public GamePiece(GameBoard board, Point pos, int player) {
	this(board, pos, player, GameBoard.DEFAULT_KIND);
    }

    public GamePiece(GameBoard board, Point pos, int player, int kind) {
	theBoard = board;
	// copy the coordinates instead of keeping a reference to pos
	coordPos.move(pos.x, pos.y);
	this.player = player;
	this.kind = kind;
	tagged = false;
	hidden = false;
    }

    public void draw(Graphics g) {
	if(!hidden) {
	    Rectangle displayRect = getPieceBox();
	    g.drawImage(getPieceImage(), displayRect.x, displayRect.y, theBoard);
	    if (tagged && getTagImage() != null) {
		g.drawImage(getTagImage(), displayRect.x, displayRect.y, theBoard);
	    }
	}
    }

    public String getPieceName() {
	return new StringBuffer().append(theBoard.getPlayerName(player)).append(" ").
	    append(theBoard.getPieceKindName(kind)).toString();
    }

    public Image getPieceImage() {
	return theBoard.getPieceImage(player, kind);
    }

    public Image getTagImage() {
	return theBoard.getTagImage(kind);
    }

    public Rectangle getPieceBox() {
	Point cellCenter = theBoard.cellCenter(coordPos);
	Image img = getPieceImage();
	int imgWidth = img.getWidth(theBoard);
	int imgHeight = img.getHeight(theBoard);
	// Bottom edge lands at cell center plus half the alignment kind's height, e.g. center y 100,
	// image 60 high, align 40: top = 100 - (120-40)/2 = 60, bottom 120; with NO_KIND the image is
	// simply centered.
	int alignTo_ImgHeigth = theBoard.getAlignToKind() == GameBoard.NO_KIND ?
	    imgHeight :
	    theBoard.getPieceImage(player, theBoard.getAlignToKind()).getHeight(theBoard);
	// it's feasible that alignment piece kind is bigger than the piece to align.
 	return new Rectangle(cellCenter.x - imgWidth / 2,
 			     cellCenter.y - (2 * imgHeight - alignTo_ImgHeigth) / 2,
 			     imgWidth,
 			     imgHeight);
    }

    public synchronized void prepareNewPosition(Point pos) {
	newPos.move(pos.x, pos.y);
    }

    public void blink(int times) {
	Rectangle pBox = getPieceBox();
	// Doubled so each blink is one hide and one show; an even count of toggles from visible always
	// ends visible.
	times *= 2;
	hidden = false;
	while (times-- > 0) {
	    hidden = !hidden;
	    theBoard.repaint(pBox);
	    // pBox is taken once before the loop, so the piece must not move while blinking.
	    Sequence.sleep(GameMove.getInBetweenBasics() / 2);
	}
    }

    // application specific methods

    public synchronized Point getPos() {
	// return a reference, therefore the caller shouldn't modify it 
	return coordPos;
    }

    public synchronized void setPos(Point aPos, boolean doRepaint) {
	// The old box joined with the new one makes a single repaint clear the old spot and draw the
	// new.
	Rectangle invalRect = getPieceBox();
	coordPos.move(aPos.x, aPos.y);
	invalRect.add(getPieceBox());
	if (doRepaint) {
	    theBoard.repaint(invalRect);
	}
    }

    public void tag() {
	tagged = true;
    }

    public void tag(Rectangle invalAccu) {
	tagged = true;
	// Null means repaint now; otherwise only widen the accumulator for a later combined repaint.
	if (invalAccu == null) {
	    repaint();
	}
	else {
	    invalAccu.add(getPieceBox());
	}
    }

    public void untag() {
	tagged = false;
    }

    public void untag(Rectangle invalAccu) {
	tagged = false;
	if (invalAccu == null) {
	    repaint();
	}
	else {
	    invalAccu.add(getPieceBox());
	}
    }

    public void hide() {
	hidden = true;
    }

    public void unhide() {
	hidden = false;
    }

    public void repaint() {
	theBoard.repaint(getPieceBox());
    }
}
