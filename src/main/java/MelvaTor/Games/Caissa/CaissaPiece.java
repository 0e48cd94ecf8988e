package MelvaTor.Games.Caissa;

import MelvaTor.Games.common.GamePiece;

import java.awt.Point;
import java.awt.Rectangle;

/** A piece object on the board is represented by an instance of class CaissaPiece.
  * It can be colored either black or white, depending on which player it belongs to.
  * Tiles are represented by pieces of kind TILE.
  */
public class CaissaPiece extends GamePiece {
  // Unalterable position and player remain defined in base class GamePiece.
  // Previous position
  private Point oldPos = new Point(0,0); 

/** Constructor for the case that no kind is provided.
  * Actually a tile is construed according to parameters.
  */
  public CaissaPiece(CaissaBoard board, Point pos, int player) {
    this(board, pos, player, CaissaBoard.TILE);
  }

  public CaissaPiece(CaissaBoard board, Point pos, int player, int kind) {
    super(board, pos, player, kind);
  }

  /** Set position to which piece will jump.
    * @param pos position to which piece must jump in "near future". 
    */
  public synchronized void prepareNewPosition(Point pos) {
    super.prepareNewPosition(pos);
    oldPos.move(coordPos.x, coordPos.y);
  }

  /** Jump instantly to a new position.
    * See jump(boolean doRepaint) for info.
    */
  public boolean jump() { return jump(true); }
  
  /** Jump instantly to a new position.
    * See jump(boolean doRepaint) for info.
    */
  public boolean jump(boolean doRepaint) { return jump(doRepaint, false); }
  
  /** Jump/Undo instantly to a new position.
    * Move the piece instantly to the last position set by prepareNewPosition.
    * A piece in that position is tagged if either piece is a queen;
    * otherwise it is moved to the previous position of the jumping piece.
    * Without a piece or tile in that position, a non-queen takes its
    * old tile along: "hop room effect".
    * Make visible with repaint if doRepaint is true.
    * @param doRepaint true for triggering a repaint of the board. 
    * @param goingBack true for making algoritm applicable for
    *        undoing jump
    * @return boolean always false.
    */
  public synchronized boolean jump(boolean doRepaint, boolean goingBack) {
    boolean promoted = false;
    
    // Return immediate when old and new position are equal
    if (!coordPos.equals(newPos)) {
      // Every jump is treated as legal
      boolean legalMove = true;
      Rectangle invalRect = new Rectangle();
      // Find the captured piece, if any
      CaissaPiece occupyingPiece = (CaissaPiece)theBoard.pieceOn(newPos);
      // Find the tile that jumps possibly accross the previous field.
      // Can be null for leaving board
      CaissaPiece oldTile = ((CaissaBoard)theBoard).tileOn(oldPos);
      
      if (legalMove) {
        invalRect.add(getPieceBox());   
        coordPos.move(newPos.x, newPos.y); // Make the move!!
        invalRect.add(getPieceBox());   
        if (occupyingPiece != null) { // A piece is in the way
          if (kind == CaissaBoard.QUEEN || occupyingPiece.kind == CaissaBoard.QUEEN) {
            // Remove piece in way
            occupyingPiece.tag();
          } else {  // Normal piece jumps
            // The piece in the way moves to the position the
            // jumping piece came from.
            occupyingPiece.setPos(oldPos, false);
          } // end else occupyingPiece.kind != QUEEN
        } else if (kind != CaissaBoard.QUEEN && ((CaissaBoard)theBoard).tileOn(newPos) == null) {
          // Normal piece did jump to a position without a tile:
          // "Hop room effect"; a piece that stood on no tile takes none
          if (oldTile != null) oldTile.setPos(newPos, false);
        }          
        if (kind == CaissaBoard.QUEEN && !goingBack) {
          // The queen move removes the tile the queen came from
          // from the board.
          // Note: when taking back a move, the queen does not restore
          // that tile here. A queen that stood on no tile removes none.
          if (oldTile != null) oldTile.tag();
        }
        if (doRepaint) theBoard.repaint(invalRect);
      } // end if legalMove
    } // end if new position differs from old position
    return promoted;
  } // end jump
  
  /** Jump/Undo instantly to a new position.
    * See jump(boolean doRepaint, boolean goingBack) for info.
    */
  public synchronized void jumpBack(boolean doRepaint) {
     jump(doRepaint, true);
  }
  
  /** Set the position of a piece or tile on the board.
    * Description from abstract base profile. See GamePiece.setPos(Point, boolean).
    * For TILEs the player number is replaced by the color of the
    * destination square.
    */
  public synchronized void setPos(Point aPos, boolean doRepaint) {
    if (kind == CaissaBoard.TILE) player = (aPos.x + aPos.y + 1) % 2;
    super.setPos(aPos, doRepaint);    
  }
} // end class CaissaPiece
