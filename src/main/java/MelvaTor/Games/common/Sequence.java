package MelvaTor.Games.common;

import java.util.Observable;
import java.util.Vector;

public class Sequence extends Observable implements Runnable {

    private int currentPly = 0;
    private int skipUntilPly = 0;
    private Thread currentMover;
    private SequenceMove currentMove;
    // current message code to handle; the loop changes it only through nextCode, so a request is not lost
    private volatile int messageCode = 0;
    // the public message codes - shouldn't be modified 
    public static final int SEQUENCE_RUN = 0;
    public static final int SEQUENCE_PLAY = 0; // the same as above 
    private static final int SEQUENCE_RUNNING = 1;
    public static final int SEQUENCE_HOLD = 2;
    private static final int SEQUENCE_HELD = 3;
    public static final int SEQUENCE_STEP = 4;
    public static final int SEQUENCE_STEPBACK = 5;
    public static final int SEQUENCE_FIRST = 6;
    public static final int SEQUENCE_LAST = 7;
    public static final int SEQUENCE_STOP = 8;
    public static final int SEQUENCE_AT = 9;
    public static final int SEQUENCE_REPLAY = 10;
    public static final int SEQUENCE_DEFAULT = SEQUENCE_RUN;

    // the move index to gotoAt() when message code is SEQUENCE_AT 

    private int atIndex = 0;
    // the status codes - shouldn't be modified 
    private int status = 0;
    public static final int AT_BEGIN = 0;
    public static final int RUNNING = 1;
    public static final int HOLDING = 2;
    public static final int AT_END = 3;

    // for seq play 
    public static final int TEMPO_DEFAULT = 10;

    private static int inBetweenMoves = TEMPO_DEFAULT * 100;
	
    private Vector moveSequence;

    /* creates a new Sequence */
    public Sequence() {
	this(2);
    }

    public Sequence(int initialCapacity) {
	moveSequence = new Vector(initialCapacity);
    }

    public void addElement(SequenceMove seqElm) {
	moveSequence.addElement(seqElm);
    } 

    public int size() {
	return moveSequence.size();
    }

    public SequenceMove firstElement() {
	return (SequenceMove)moveSequence.firstElement();
    }

    public SequenceMove lastElement() {
	return (SequenceMove)moveSequence.lastElement();
    }

    public SequenceMove elementAt(int index) {
	return (SequenceMove)moveSequence.elementAt(index);
    }

    public int indexOf(SequenceMove seqmov) {
	return moveSequence.indexOf(seqmov);
    }

    public synchronized void stop() {
	// signal sequence to stop 
	messageCode = SEQUENCE_STOP;
	Thread mover = currentMover;
	if (mover != null) {
	    mover.stop();	
	    currentMove.reset();
	    currentMover = null;
	}
    }

    public void run() {
	if (skipUntilPly <= 0) {
	    skipUntilPly = 0;
	}
	currentPly = 0;
	switch (messageCode) {
	case SEQUENCE_LAST:
	case SEQUENCE_FIRST:
	case SEQUENCE_REPLAY:
	    // if notified through these message codes, no need to notify observer now
	    break;
	default:
	    setChanged();
	    notifyObservers(new Integer(0));
	    break;
	}
	setStatus(AT_BEGIN);
	while (true) {
	    if (currentPly < skipUntilPly) {
		nextCode(messageCode, SEQUENCE_STEP);
	    }
	    else if (skipUntilPly != 0){
		// notify that preliminary sequence stages have completed - view shall now update all at once 
		skipUntilPly = 0;
		setChanged();
		notifyObservers(new Integer(0));
	    }
	    int code = messageCode;
	    switch(code) {
	    case SEQUENCE_REPLAY:
		currentPly = moveSequence.size();
		// play as if run 
	    case SEQUENCE_RUN : 
	    default:
		if (currentPly >= moveSequence.size()) {
		    reset();
		}
		nextCode(code, SEQUENCE_RUNNING);
	    case SEQUENCE_RUNNING :
	    	setStatus(RUNNING);
		if (currentPly < moveSequence.size()) {
		    sleep(inBetweenMoves);
		    moveForward((SequenceMove)moveSequence.elementAt(currentPly));
		    currentPly++;
		    // note that currentPly could be > size(): recovering is done above (reset) 
		}
		else {
		    // Game has done and there was no request to reset the game
		    nextCode(SEQUENCE_RUNNING, SEQUENCE_HOLD);
		}
		break;
	    case SEQUENCE_HOLD :
		// Sleeping while held; messageCode is changed in a nonblocking way by the control methods 
		if (currentPly < moveSequence.size()) {
		    setStatus(HOLDING);
		}
		else {
		    setStatus(AT_END);
		}
		nextCode(code, SEQUENCE_HELD);
	    case SEQUENCE_HELD :
		sleep(inBetweenMoves / 10);
		break;
	    case SEQUENCE_STEP :
		if (currentPly < moveSequence.size()) {
		    if (skipUntilPly == 0) {
			setStatus(RUNNING);
		    }
		    moveForward((SequenceMove)moveSequence.elementAt(currentPly));
		    currentPly++;
		}
		nextCode(code, SEQUENCE_HOLD);
		break;
	    case SEQUENCE_AT :
		if (currentPly > atIndex) {
		    // came to here from backward move
		    reset(atIndex == 0);
		}
		if (currentPly != atIndex) {
		    // not at reset state - this could be due to several backward operations collected together
		    skipUntilPly = atIndex;
		}
		nextCode(code, SEQUENCE_HOLD);
		break;
	    case SEQUENCE_STEPBACK :
		if (currentPly > 0) {
		    // note that currentPly may be > size - recovered from at the beginning of the loop
		    moveBackward((SequenceMove)moveSequence.elementAt(--currentPly));
		}
		if (messageCode == SEQUENCE_AT) {
		    // more to do - came to here restarted from AT operation
		    currentPly++;
		}
		else {
		    nextCode(code, SEQUENCE_HOLD);
		}
		break;
	    case SEQUENCE_FIRST:
		reset();
		skipUntilPly = 0;
		nextCode(code, SEQUENCE_HOLD);
		break;
	    case SEQUENCE_LAST:
		skipUntilPly = moveSequence.size();
		nextCode(code, SEQUENCE_HOLD);
		break;
	    case SEQUENCE_STOP :
		 // stop requested 
		return;
	    }
	}
    } 

    // the loop's own change of the message code: made only while no control method changed it meanwhile, never after stop
    private synchronized void nextCode(int from, int to) {
	if (messageCode == from && from != SEQUENCE_STOP) {
	    messageCode = to;
	}
    }

    private void moveForward(SequenceMove theMove) {
	// 0: move is in reset state
	if (theMove.getStatus() == 0) {
	    currentMove = theMove;
	    if (skipUntilPly == 0) {
		// Allow an animation tempo only when the sequence is not skipping
		theMove.setAnimate(true);
		Thread mover = currentMover = new Thread(currentMove);
		mover.start();
		// Block current thread until moving is done 
		while (mover.isAlive()) {
		    sleep(20);
		}
	    }
	    else {
		currentMover = null;
                theMove.setAnimate(false);
                theMove.run();
	    }
	    // signal that now no move being processed 
	    currentMover = null;
	}
    }

    private void moveBackward(SequenceMove theMove) {
	// 3: move has been done
	if (theMove.getStatus() == 3) {
	    theMove.setAnimate(true);
	    currentMove = theMove;
	    currentMover = null;
	    theMove.run();
	    // signal that now no move being processed 
	    currentMover = null;
	}
    }

    public synchronized void step() {
	// signal to move sequence one step forward 
        messageCode = SEQUENCE_STEP;
    }
 
    public synchronized void stepBack() {
	// signal to move sequence one step backward 
        messageCode = SEQUENCE_STEPBACK;
    }

    public synchronized void suspend() {
	messageCode = SEQUENCE_HOLD;
    }

    public synchronized void resume() {
	messageCode = SEQUENCE_RUN;
    }

    public synchronized void gotoFirst() {
	messageCode = SEQUENCE_FIRST;
    }

    public synchronized void gotoLast() {
	messageCode = SEQUENCE_LAST;
    }

    public void gotoAt(int index) {
	gotoAt(index, true);
    }

    public synchronized void gotoAt(int index, boolean allowStepBack) {
	if (index >=0 && index <= moveSequence.size()) {
	    if (currentPly - index == 1 && allowStepBack) {
		stepBack();
	    }
	    else {
		messageCode = SEQUENCE_AT;
		atIndex = index;
	    }
	}
    }

    public void reset() {
        reset(true);
    }

    public void reset(boolean endPosition) {
	for (int m = moveSequence.size() - 1; m >= 0; m--) {
	    ((SequenceMove)moveSequence.elementAt(m)).reset();
	}
	// a reset request can come even when the thread has not started
	currentPly = 0;
	setChanged();
	if (endPosition) {
	    notifyObservers(new Integer(SEQUENCE_REPLAY));
	    setStatus(AT_BEGIN);
	}
	else {
	    notifyObservers(new Integer(SEQUENCE_AT));
	}
    }

    /*--- application specific commands and queries --- */

    private void setStatus(int stat) {
	status = stat;
	// notify the next move to play, or null at the end 
	setChanged();
	notifyObservers(currentPly < moveSequence.size() ? moveSequence.elementAt(currentPly) : null);
    }

    public int getStatus() {
	return status;
    }

    public int getCurrentPly() {
	return currentPly;
    }

    public boolean isEmpty() {
	return moveSequence.isEmpty();
    }

    /*--- static functions --- */

    // small convenience 
    public static void sleep(int milliSecs) {
	try {
	    Thread.sleep(milliSecs);
	} catch (Exception exc) {
	    // ignore all
	}
    }

    public static int getInBetweenMoves() {
	return inBetweenMoves;
    }

    public static void setSeqPlayTempo(int tempo) {
	// Validate tempo 
	tempo = Math.max(Math.min(tempo, 100), 0);
	// Scale by 100 
	inBetweenMoves = tempo <= 0 ? TEMPO_DEFAULT : tempo * 100;
    }

}
