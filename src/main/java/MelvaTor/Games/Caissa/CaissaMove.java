package MelvaTor.Games.Caissa;

import MelvaTor.Games.common.GameMove;
import MelvaTor.Games.common.Sequence;

import java.awt.Point;

/**
 * Control sequences of moves to apply and take back
 * for Caissa.
 * Every move is represented by a Vector of Point objects of the squares
 * in the sequence of the move: start, endcells of non-empty steps.
 * Vector does NOT contain the captured pieces.
 * Object of pieces captured in a move must be stored for later restoring
 * ("take back move"). Vector capturedPieces is filled by method removeTagged
 * after each jump in goForward, and used by goBack. 
 */

public class CaissaMove extends GameMove {
        
  public CaissaMove(CaissaBoard theBoard) {
    super(theBoard);
  }

  /** Method frame for forward-going or redoing past move.
    * Physically apply a new or redone move to the board
    * when going forward in board history.
    * Moves with fewer than 2 squares are ignored.
    */
  protected void goForward() {
    switch (size()) {
      case 0: case 1:
        break;
      default: {
        // Find the piece to move and move it
        // Make one single move action, or a multiple with intermediate stops
        CaissaPiece pieceToMove = 
          (CaissaPiece)theGameBoard.pieceOn((Point)firstElement());
        if (pieceToMove != null) { 
          if (animate && size() > 0) {
            pieceToMove.prepareNewPosition((Point)elementAt(1));
            pieceToMove.blink(1);
          }
          for (int i = 1; i < size(); i++) {
            Point newPos = (Point)elementAt(i);
            pieceToMove.prepareNewPosition(newPos);
            pieceToMove.jump(animate);
            // Store pieces captured during previous jump for later take back
            theGameBoard.removeTagged(capturedPieces, animate);
            if (animate) Sequence.sleep(getInBetweenBasics());
          }
        }
        break;
      }
    }
  }

  /** Method frame for backward moving or taking back one move.
    * Physically take back the most recent move on the board.
    * Move the piece from the last square of the move
    * back to the first square of the move.
    */
  protected void goBack() {
    CaissaPiece pieceToMove = (CaissaPiece)theGameBoard.pieceOn((Point)lastElement());
    if (pieceToMove != null) {
      pieceToMove.prepareNewPosition((Point)firstElement());
      // Take back complete move in one jump
      pieceToMove.jumpBack(animate);
      // Restore pieces that were captured during this move
      theGameBoard.restorePieces(capturedPieces, animate);
      capturedPieces.removeAllElements();
    }
  }
}
