package MelvaTor.Games.common;

import java.util.Vector;

public abstract class GameMove extends Vector implements SequenceMove {
    
    // move status: 0 = reset, 1 = running, 3 = done
    protected int status = 0;
    protected boolean animate = true;
    protected boolean promoted = false;
    protected int promoteToKind = GameBoard.NO_KIND;
    protected int demoteToKind = GameBoard.NO_KIND;
    protected Vector capturedPieces = new Vector(1);
    // this will be initialized by the constructor and never should be modified
    protected GameBoard theGameBoard;
    // used to associate an object with this move
    private Object userObject;


    // MANDATORY overrides
    protected abstract void goForward();

    // may be overridden - useful if extra actions are needed while undoing a move
    protected void goBack() {
	theGameBoard.gotoMove(this, false);
    }

    // identity comparison only
    public boolean equals(Object o) {
	return this == o;
    }

    public GameMove(GameBoard theBoard) {
	theGameBoard = theBoard;
    }

    public void setAnimate(boolean animate) {
	this.animate = animate;
    }

    public void setUserObject(Object obj) {
	userObject = obj;
    }

    public Object getUserObject() {
	return userObject;
    }

    public int getStatus() {
	return status;
    }

    public synchronized boolean reset() {
	if (status != 1) {
	    capturedPieces.removeAllElements();
	    promoted = false;
	    status = 0;
	}
	return status != 0;
    }

    public synchronized void run() {
	if (status == 0) {
	    // move forward requested 
	    status = 1;
	    if (animate) {
		// decrease thread priority for animation
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	    }
	    goForward();
	    status = 3;
	}
	else if (status == 3) {
	    // move backward requested 
	    status = 1;
	    goBack();
	    status = 0;
	}
    }

    /*--- static functions --- */

    public static int getInBetweenBasics() {
	return Sequence.getInBetweenMoves() / 2;
    }

}
