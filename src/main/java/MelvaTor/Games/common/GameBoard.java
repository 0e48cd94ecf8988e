/*
 * Shows a board game on an AWT canvas. It maps game coordinates to board cells for rectangular,
 * diagonal and hexagonal layouts, and draws the board, the hot and legal cell markers and the
 * pieces, using an off-screen buffer when it can. At construction it turns "<Player>_<n>"
 * parameters into GameMoves via paramToMove and registers itself as an Observer of the Sequence
 * that replays them. Sequence updates reset the position or repaint, and pass the move number,
 * status and comment to the GamePlayer; Timer updates show a cell tip. Clicks made at the end of
 * the sequence build a list of hot cells through overridable move-part hooks.
 */
package MelvaTor.Games.common;

import MelvaTor.awt.Timer;
import MelvaTor.awt.TipTile;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
* GameBoard is an abstract class for a game board with pieces,
* mapping game coordinates onto board cells.
*/

public abstract class GameBoard extends Canvas implements Observer {
    // Players and Player and playerName constants
    public static final int WHITE = 0;
    /**
     * Player indices double as ply parity: getCurrentPlayer returns ply % PLAYERS, so even plies
     * belong to WHITE and odd plies to BLACK.
     */
    public static final int BLACK = 1;
    public static final int PLAYERS = 2; // Number of players

    /**
     * These names also build the parameter keys read in setupSequence (for example "White_1"), so
     * setPlayerName changes which parameters are fetched.
     */
    private String[] playerName = { "White", "Black"};

    /**
     * Filled lazily by getPlayerImage, or explicitly by setPlayerImage.
     */
    private Image playerImage[];

    protected GamePlayer theGamePlayer;

    private Sequence moveSequence;

    /**
     * Absolute ply of the first move held in moveSequence, set by setupSequence as move * PLAYERS
     * + player; it is added to the sequence's own ply count.
     */
    protected int startupPly;

    public static final int DEFAULT_KIND = 0;
    /**
     * Used as the exceptKind of paintPieces; a piece is skipped only if its kind equals this
     * value.
     */
    public static final int NO_KIND = -999; // don't align on a kind
    /**
     * Default delay handed to the tip Timer when the "TipTime" parameter is missing or is not a
     * number.
     */
    public static final int DEFAULT_TIPTIME = 500;

    // indices into the strings stored as a move's user object
    private static final int MOVEPARAM = 0;
    /**
     * Layout of the String[] stored as each GameMove's user object: [MOVEPARAM] holds the raw
     * parameter and [MOVECOMMENT] the comment, MOVESTRINGS entries in all.
     */
    private static final int MOVECOMMENT = 1;
    private static final int MOVESTRINGS =2;

    /**
     * Joins move tokens in Cells2MoveString; a token that starts with a space is appended without
     * it.
     */
    protected static final String MOVETOKEN_SEPARATOR = "-";
    protected static final String NOBOARDCELLNAME = "--";

    // Board images
    protected Image boardImage;
    /**
     * [WHITE] holds the normal board image and [BLACK] the one shown while boardIsFlipped; both
     * are filled by splitBoardsImage.
     */
    private Image boardImages[] = { null, null };
    /**
     * Order matters: pieceOn and paintPieces walk from the end, so the piece added last wins a
     * lookup on a shared coordinate.
     */
    protected Vector thePieces = new Vector();

    /**
     * One marker per hot-cell position, cut from a vertical strip by splitHotCellsImage.
     */
    private Image hotCellImages[] = null;
    /**
     * Set when hot-cell images exist; only then does showHotCellsMoveString send the move string
     * to the player.
     */
    protected boolean hotCell2Move = false;
    /**
     * Maximum number of hot cells kept; 0 means no limit, see mouseDown.
     */
    protected int maxHotCells = 0;
    /**
     * A strip with more images than this leaves maxHotCells at 0, so there is no limit.
     */
    protected static final int hcCntThreshold = 3;

    /**
     * false paints hot and legal markers under the pieces, true paints them over the pieces.
     */
    protected boolean drawHotCellOnTop = false; // true will draw hotcell ABOVE pieces

    /**
     * GamePoints clicked so far for the move being built, oldest first.
     */
    private Vector hotCells = new Vector();

    /**
     * Indexed by CONTINUATION_MANDATORY or CONTINUATION_OPTIONAL, as chosen in getLegalCellImage.
     */
    protected Image legalCellImages[] = null;
    public static final int CONTINUATION_MANDATORY = 0;
    public static final int CONTINUATION_OPTIONAL = 1;
    public static final int LEGALCELLIMAGE_COUNT = 2;
    protected boolean legalCellDisplay = false;
    /**
     * Cells that IsLegalMovePart accepts as the next part, rebuilt after each click by
     * SetLegalCells.
     */
    private Vector legalCells = new Vector();

    // Double buffering
    protected Image offScreenImage;
    /**
     * Null when the buffer could not be made; paint then draws straight onto the screen Graphics.
     */
    protected Graphics offScreenGraph;

    // Thread to replay movesequence in
    protected Thread sequencerThread;

    /**
     * Reports a Point to update(Observable, Object) after the delay, which makes the tip appear.
     */
    protected Timer tipTimer = null;
    protected TipTile theTip = null;

    protected boolean hostAllowed;
    /**
     * False when loading failed or the host was refused; paint then shows only a message.
     */
    protected boolean imagesLoaded;

    // Initialization to be done by the sub-classes
    protected abstract boolean loadImages();
    /**
     * Must call setupMapperTables, because painting, the hit tests and coordinate validity all
     * read coordToBoard and boardToCoord.
     */
    protected abstract void makeMappings();

    /**
     * Returns null when the parameter cannot be parsed; setupSequence then stops reading moves.
     */
    protected abstract GameMove paramToMove(int forPlayer, int moveSeqNo,
                                            String moveParm);

    /**
     * Called through resetPosition each time the sequence is rewound or replayed, so it must
     * rebuild the pieces from scratch.
     */
    protected abstract void setupInitialPosition();

    // kind choice supports multiple different graphics per player
    public abstract Image getPieceImage(int player, int kind);

    /**
     * Both subclass hooks run inside this superclass constructor, before any subclass field
     * initializers have run.
     */
    public GameBoard(Sequence moveSequence, GamePlayer theGamePlayer) {
        // Hang onto the GamePlayer and the Sequencer
        this.theGamePlayer = theGamePlayer;
        this.moveSequence = moveSequence;
        playerImage = new Image[PLAYERS];

        // Images are loaded before the mappings are built, and before resize reads boardImage.
        imagesLoaded = loadImages();

        makeMappings();

        hostAllowed= theGamePlayer.verifyHostAllowed();
        // A refused host counts as a load failure, so paint shows the refusal text instead of the
        // board.
        imagesLoaded &= hostAllowed;

        // Set-up the replay
        setupSequence();
        // Moves are parsed before observing starts, so the additions made during setup raise no
        // update calls here.
        this.moveSequence.addObserver(this);

        if (!imagesLoaded) {
            boardImage = theGamePlayer.createImage(200, 200);
        }

        // The canvas size follows the board image, and the off-screen buffer below is sized to
        // match.
        resize(boardImage.getWidth(this), boardImage.getHeight(this));

        try {
            offScreenImage = theGamePlayer.createImage(size().width, size().height);
            offScreenGraph = offScreenImage.getGraphics();
        } catch (Exception e) {
            // With no buffer, paint draws straight to the screen.
            offScreenGraph = null; // Squelch error, paint without buffer
        }

        long tipTime = DEFAULT_TIPTIME;

        try {
            // Any text that Long.parseLong rejects leaves DEFAULT_TIPTIME in place.
            tipTime = Long.parseLong(theGamePlayer.fetchParameter("TipTime",
                                                                  Long.toString(tipTime)).trim());
        } catch (NumberFormatException nfe) {}
        ;

        tipTimer = new Timer(this, tipTime);

        theTip = new TipTile(this);
    }

    // overridden double buffering methods
    public void update(Graphics g) {
        // AWT's default update clears the background before paint; calling paint directly skips
        // that clear and the flicker it would cause.
        paint(g);
    }

    public void paint(Graphics g) {
        if (imagesLoaded) {
            // Everything is composed off screen and then copied in one drawImage, so partial
            // frames never show.
            if (offScreenGraph != null) {
                paintBoard(offScreenGraph, g.getClipRect());
                g.drawImage(offScreenImage, 0, 0, this);
            } else {
                paintBoard(g, g.getClipRect());
            }
        } else {
            if (hostAllowed) {
            g.drawString( "Load error, sorry.", 20, 40);
            g.drawString( "Please try again later.", 20, 80);
            } else {
            g.drawString("Usage is not allowed on this host.", 20, 40);
            g.drawString("Please contact ", 20, 80);
            g.drawString("   info@games.example", 20, 120);
            }
        }
    }

    protected void paintBoard(Graphics g, Rectangle clip) {
        // The board image is drawn first, with no clip test, so any layer drawn earlier is
        // overwritten.
        g.drawImage(boardImage, 0, 0, this);

        if (drawHotCellOnTop) {
            paintPieces(g, clip);
            paintHotCells(g);
            paintLegalCells(g);
        } else {
            paintHotCells(g);
            paintLegalCells(g);
            paintPieces(g, clip);
        }

        // The tip is drawn last so it sits over everything, but only when it overlaps the area
        // being repainted.
        if (theTip.within_clip(clip)) {
            theTip.draw(g);
        }
    }


    // paint all pieces
    protected void paintPieces(Graphics g, Rectangle clip) {
        // NO_KIND as exceptKind means no piece is skipped unless its kind happens to equal that
        // value.
        paintPieces(g, clip, NO_KIND);
    }

    /**
      * paint all pieces but kind
      */

    protected void paintPieces(Graphics g, Rectangle clip, int exceptKind) {
        // A clip whose x is Integer.MIN_VALUE is treated as unbounded and replaced by the whole
        // canvas.
        if (clip.x == Integer.MIN_VALUE) {
            clip = new Rectangle(size());
        }

        // coordToBoard[0].length is the number of coordinate rows; rows are drawn from the highest
        // down to 0. For example, with 8 rows the pieces on row 7 are drawn first, and later rows
        // overlap them. When the board is flipped the row tested is mirrored, so the draw order
        // stays the same on screen.
        int maxRow = coordToBoard[0].length - 1;

        // paint one row at the time
        for (int cRow = maxRow; cRow >= 0; cRow--) {
            // all pieces
            for (int p = thePieces.size() - 1; p >= 0; p--) {
                GamePiece pce = (GamePiece)thePieces.elementAt(p);
                // A piece is drawn only if its kind is not excluded, it sits on the current row
                // and its box meets the clip.
                if ((pce.kind != exceptKind)
                    && (pce.getPos().y == (boardIsFlipped ? maxRow - cRow : cRow))
                    && pce.getPieceBox().intersects(clip)) {
                    pce.draw(g);
                }
            }
        } // for (int cRow...

        // pieces off the board rows
        for (int p = thePieces.size() - 1; p >= 0; p--) {
            // Pieces whose y lies outside the coordinate rows (off-board pieces) are drawn after
            // all rows, so they appear on top.
            GamePiece pce = (GamePiece)thePieces.elementAt(p);
            if ((pce.kind != exceptKind)
                && ((pce.getPos().y < 0) || (pce.getPos().y > maxRow))
                && pce.getPieceBox().intersects(clip)) {
                pce.draw(g);
            }
        }

    }

    public void update(Observable obs, Object arg) {
        // Lots of update processing, based on arg
        if (obs instanceof Sequence) {
            if (arg instanceof Integer) {
                // Integer arguments are control codes. 0 only repaints; SEQUENCE_AT resets the
                // position without repainting; SEQUENCE_REPLAY resets and repaints; any other code
                // returns without repainting.
                switch (((Integer)arg).intValue()) {
                case 0:
                    break;
                case Sequence.SEQUENCE_AT:
                    resetPosition();
                    return;
                case Sequence.SEQUENCE_REPLAY:
                    resetPosition();
                    break;
                default:
                    return; // Return immediately, *not* going into repaint()
                }
                repaint();
            } else {
                // Any non-Integer argument reports progress. The displayed move number is the
                // sequence ply plus startupPly, so a game that starts at ply 5 shows 5 at sequence
                // ply 0.
                theGamePlayer.setMove(((Sequence)obs).getCurrentPly() +
                                      startupPly);
                theGamePlayer.setStatus(((Sequence)obs).getStatus());

                // The cast expects the String[] user object attached in setupSequence; a move
                // added without one would fail here.
                if (arg instanceof GameMove) {
                    // user object: [0] move parameter, [1] comment
                    theGamePlayer.setComment(((String [])((GameMove)arg).getUserObject())[MOVECOMMENT]);
                }
            }
        } else if ((obs instanceof Timer) && (arg instanceof Point)) {
            // Tip timer expired
            Point where = (Point)arg;
            // The point the timer passes back is in canvas pixels; a null result means it lies
            // outside the board cell grid.
            Point whereCoord = gameCoord(where);
            if (whereCoord != null) {
                GamePiece pce = pieceOn(whereCoord, false);
                // A tip appears for a valid cell, or for an off-board coordinate that holds a
                // piece.
                if (validCoord(whereCoord) || (pce != null)) {
                    // The tip text is the cell tip, followed by ", " and the piece name when a
                    // piece is there.
                    theTip.setText(boardCellTip(whereCoord) + ((pce == null) ? "" : " , " + pce.getPieceName()));

                    where = cellCenter(whereCoord);
                    where.x += boardCellSize.width / 4;
                    where.y -= (theTip.getHeight() + (boardCellSize.height / 4));

                    // Example: with 40x40 cells, a cell centre at (100,60) and a tip 20 high, the
                    // tip starts at (110,30). If its right edge would pass the board image width,
                    // it moves left by its own width plus half a cell.
                    if ((where.x + theTip.getWidth()) > boardImage.getWidth(this)) {
                        where.x -= (theTip.getWidth() + boardCellSize.width / 2);
                    }
                    // A tip that would start above the canvas is pinned to the top edge.
                    if (where.y < 0) {
                        where.y = 0;
                    }

                    theTip.setLocation(where);
                    theTip.show();
                }
            }
        }
    }

    protected void resetPosition() {
        // Rebuilding from the initial position is what lets the sequence rewind and then replay
        // moves up to the current ply.
        setupInitialPosition();
    }

    // Setup GameBoard
    private boolean setupSequence() {
        boolean setupOK = true;
        // Fetch all relevant movestrings, leave out moves at start
        // and parse those

        String comment = "";
        String moveParm = null;

        // only when there are no moves yet
        if (!moveSequence.isEmpty()) {
            // Moves are read only into an empty sequence, which keeps them from being added twice.
            return(false);
        }

        int startupPlayer = 0;
        int move = 0;

        // "StartupMove" has the form "<Player>_<move>" and defaults to the first player's move 1,
        // for example "White_1".
        moveParm = theGamePlayer.fetchParameter("StartupMove",
					       getPlayerName(startupPlayer) + "_" +
                                               (move + 1)).trim();

        int uscore = moveParm.indexOf('_');

        // With no underscore, uscore becomes -1, so the whole string is parsed as the move number.
        // substring(0, -1) then throws, and the catch leaves startupPlayer at 0.
        if (uscore < 0) {
            uscore = -1; // Start at position 0
        }

        try {
            move = Integer.parseInt(moveParm.substring(uscore + 1)) - 1;

            int pl = 0;

            // Finds the player whose name matches the text before the underscore, ignoring case.
            // With no match pl reaches PLAYERS, and pl % PLAYERS falls back to 0.
            for ( ;
                 (pl < PLAYERS) &&
                 !moveParm.substring(0, uscore).equalsIgnoreCase(getPlayerName(pl));
                 pl++)
                ;

            startupPlayer = pl % PLAYERS;

        } catch (Exception e) {} ;

        // Example: "Black_3" gives move 2 and player 1, so startupPly = 2 * 2 + 1 = 5.
        startupPly = move * PLAYERS + startupPlayer;

        // Continuing that example, the first pass reads only "Black_3", because the inner loop
        // starts at startupPlayer. After that startupPlayer is 0, so "White_4", "Black_4" and so
        // on follow. Reading stops at the first missing parameter or at a move that cannot be
        // parsed.
        do {
            move++;
            for (int pl = startupPlayer; pl < PLAYERS; pl++) {
                /* get next move (param), translate param if necessary */
                moveParm = theGamePlayer.fetchParameter(getPlayerName(pl) +
							"_" + move);

                if (moveParm != null) {
                    GameMove theMove = paramToMove(pl, move, moveParm);
                    // An unparsable move ends the inner loop with setupOK false, which also ends
                    // the outer loop.
                    if (theMove == null) {
                        setupOK = false;
                        break;
                    }

                    // The previous comment is passed as the default, so a comment may carry over
                    // to later moves that have no "_comment" parameter of their own.
                    comment = theGamePlayer.fetchParameter(getPlayerName(pl) +
							   "_" + move + "_comment",
                                                           comment);

                    String[] userObject = new String [MOVESTRINGS];
                    userObject[MOVEPARAM] = moveParm;
                    userObject[MOVECOMMENT] = comment;
                    theMove.setUserObject(userObject);

                    moveSequence.addElement(theMove);
                    setupOK = true;

                } else {
                    // A missing parameter leaves moveParm null, which also ends the outer
                    // do-while.
                    break; // out of pl for loop
                }

            }
            // for pl loop
            startupPlayer = 0;

        } while ((moveParm != null) && setupOK); // while move not null && setupOK

        return(setupOK);

    } // private setupSequence

    /** gets the last move of the move sequence */
    public GameMove getLastMove() {
        // Vector.lastElement throws NoSuchElementException when the sequence is empty.
        return((GameMove)moveSequence.lastElement());
    }

    /**
     * player and move are not used; the result is the raw parameter stored for that move in
     * setupSequence.
     */
    public String moveToParam(int player, int move, GameMove aMove) {
        return(((String [])aMove.getUserObject())[MOVEPARAM]);
    }

    /**
     * Stops any running replay thread, then reads the "startupAction" parameter. "gotoEnd" jumps
     * to the last move, "Play" runs freely, and any other value (the default is "Hold") suspends
     * before the thread starts. With no moves it reports startupPly with status AT_END and hides
     * the controls.
     */
    public void replay() {
        // Replay all moves
        if (sequencerThread != null) {
            stop();
        }

        if (!moveSequence.isEmpty()) {

            String startupAction = theGamePlayer.fetchParameter("startupAction", "Hold");

            if (startupAction.equalsIgnoreCase("gotoEnd")) {
                moveSequence.gotoLast();
            } else if (!startupAction.equalsIgnoreCase("Play")) {
                moveSequence.suspend();
            }

            // The Sequence itself is the Runnable, so each replay gets a new thread over the same
            // Sequence.
            sequencerThread = new Thread(moveSequence);
            sequencerThread.start();
        } else {
            theGamePlayer.setMove(startupPly);
            theGamePlayer.setStatus(Sequence.AT_END);
            theGamePlayer.controlsPanel.hide();
        }
    }

    public void stop() {
        if (sequencerThread != null) {
            if (sequencerThread.isAlive()) {
                // Thread.stop ends the replay thread at once, wherever it is, and the field is
                // cleared so replay can start a new one.
                sequencerThread.stop();
            }
            sequencerThread = null;
        }
    }

    /**
     * canGoBackIndependently is passed through to Sequence.gotoAt.
     */
    void gotoMove(GameMove up2move, boolean canGoBackIndependently) {
        moveSequence.gotoAt(moveSequence.indexOf(up2move), canGoBackIndependently);
    }

    // Misc. utilities
    // Default piece names
    // override for other piece kinds
    public String getPieceKindName(int kind) {
        // Default kind names are "p" followed by the number, for example "p2" for kind 2.
        return ("p" + kind);
    }

    public String getPlayerName(int player) {
        return (playerName[player]);
    }

    public char getPlayerInitial(int player) {
        return (getPlayerName(player).charAt(0));
    }

    protected void setPlayerName(int player, String name) {
        playerName[player] = name;
    }

    public Image getPlayerImage(int player) {
        // When no image is set, the GamePlayer makes a simple one the first time it is asked; that
        // image is cached.
        if (playerImage[player] == null) {
            playerImage[player] = theGamePlayer.makeSimplePlayerImage(player);
        }

        return (playerImage[player]);
    }

    protected void setPlayerImage(int player, Image img) {
        playerImage[player] = img;
    }

    // set up the players' images from the piece images of the given kind
    protected void setPlayersImages(int kind) {
        // Each player's image is taken from its piece image of the given kind.
        for (int player = 0; player < PLAYERS; player++) {
            setPlayerImage(player, getPieceImage(player, kind));
        }
    }

    public Image getTagImage(int kind) {
        // override by using tags/flags
        return(null);
    }

    public int getAlignToKind() {
        return(NO_KIND);
    }

    public int getStartupPly() {
        return(startupPly);
    }

    /**
     * Example: sequence ply 3 with startupPly 5 gives ply 8, and getCurrentPlayer then returns 8 %
     * 2 = 0 (WHITE).
     */
    public int getCurrentPly() {
    	return(moveSequence.getCurrentPly()+startupPly);
    }

    public int getCurrentPlayer() {
        return(getCurrentPly() % PLAYERS);
    }

    public void addPiece(GamePiece pce) {
        thePieces.addElement(pce);
    }

    public boolean removePiece(GamePiece pce) {
        return(thePieces.removeElement(pce));
    }

    /**
     * Moves every piece with tagged set out of thePieces and into catchTagged, when that is given.
     * Walking from the end keeps the lower indices valid after removeElementAt. The union of their
     * boxes is repainted when doRepaint is true and something was removed.
     */
    public synchronized boolean removeTagged(Vector catchTagged,
                                             boolean doRepaint) {
        boolean removed = false;
        Rectangle invalRect = new Rectangle();

        // traverse backwards so removal keeps indices valid
        for (int e = thePieces.size() - 1; e >= 0; e--) {
            GamePiece pce = (GamePiece)thePieces.elementAt(e);
            if (pce.tagged) {
                if (catchTagged != null) {
                    catchTagged.addElement(pce);
                }
                thePieces.removeElementAt(e);
                removed = true;
                invalRect.add(pce.getPieceBox());
            }
        }
        if (removed && doRepaint) {
            // invalidate removed piece box and repaint
            repaint(invalRect);
        }

        return(removed);
    }

    /**
     * Clears tagged on each captured piece and appends it to the end of thePieces. Because the
     * list is walked backwards, the pieces end up in reverse order, and later lookups and drawing
     * see them first. Returns whether captured held any piece.
     */
    public synchronized boolean restorePieces(Vector captured,
                                              boolean doRepaint) {
        Rectangle invalRect = new Rectangle();

        // traverse backwards
        for (int cp = captured.size() - 1; cp >= 0; cp--) {
            GamePiece pce = (GamePiece)captured.elementAt(cp);
            pce.tagged = false;
            thePieces.addElement(pce); // always append to end of Vector
            invalRect.add(pce.getPieceBox());
        }

        if (doRepaint && !captured.isEmpty()) {
            // invalidate restored piece box and repaint
            repaint(invalRect);

        }

        return(!captured.isEmpty());
    }

    /**
     * Wraps a single piece in a Vector so it follows the same path as restorePieces.
     */
    public synchronized boolean restorePiece(GamePiece pce, boolean doRepaint) {
        Vector vpce = new Vector();
        vpce.addElement(pce);

        return(restorePieces(vpce, doRepaint));
    }

    public GamePiece pieceOn(Point pt) {
        return(pieceOn(pt, true));
    }

    /**
     * Returns null for a null point. With ptMustBeValid true it also returns null for a coordinate
     * that has no board cell; with false, off-board positions can be matched too. The search runs
     * from the end, so the piece added most recently is returned.
     */
    public GamePiece pieceOn(Point pt, boolean ptMustBeValid) {
        GamePiece pce = null;

        if ((pt != null) && (!ptMustBeValid || validCoord(pt))) {
            for (int p = thePieces.size() - 1; p >= 0; p--) {
                if (pt.equals(((GamePiece)thePieces.elementAt(p)).getPos())) {
                    pce = (GamePiece)thePieces.elementAt(p);
                    return(pce);
                }
            }
            return(pce);
        } else {
            return(pce);
        }
    }

    // invalidate the rectangular region
    public void repaint(Rectangle box) {
        repaint(box.x, box.y, box.width, box.height);
    }

    /**
     * The source image holds the two boards stacked vertically. The halves are copied into one
     * image made by the GamePlayer, the second drawn over the first, and that image becomes the
     * BLACK (flipped) board.
     */
    protected void splitBoardsImage(Image boardsImage) {
        splitImage(boardsImage, boardImages);

        // Make flipped image
        int bw = boardImages[WHITE].getWidth(this);
        int bh = boardImages[WHITE].getHeight(this);

        Image flipImg = theGamePlayer.createImage(bw, bh);
        Graphics flipGrf = flipImg.getGraphics();

        for (int board = 0; board < boardImages.length; board++) {
            flipGrf.drawImage(boardImages[board], 0, 0, this);
        }

        boardImages[BLACK] = flipImg;

        flipGrf.dispose();

        // The image shown follows the current flip state.
        boardImage = boardImages[boardIsFlipped ? BLACK : WHITE];
    }

    protected void splitHotCellsImage(Image cellsImage, int hcCnt) {
        splitHotCellsImage(cellsImage, hcCnt, hcCntThreshold);
    }

    protected void splitHotCellsImage(Image cellsImage, int hcCnt, int threshold) {
        if (cellsImage != null) {
            // hcCnt markers stacked vertically. Example: with 2 markers and the threshold of 3,
            // maxHotCells becomes 2; with 5 markers it becomes 0, so there is no limit.
            hotCellImages = new Image[hcCnt];

            splitImage(cellsImage, hotCellImages);
            hotCell2Move = true;

            maxHotCells = ((hcCnt > threshold) ? 0 : hcCnt);
        }
    }

    /**
     * By default the strip holds two markers: index 0 is CONTINUATION_MANDATORY and index 1 is
     * CONTINUATION_OPTIONAL.
     */
    protected void splitLegalCellsImage(Image cellsImage) {
        splitLegalCellsImage(cellsImage, LEGALCELLIMAGE_COUNT);
    }

    protected void splitLegalCellsImage(Image cellsImage, int lcCnt) {
        if (cellsImage != null) {
            legalCellImages = new Image[lcCnt];

            splitImage(cellsImage, legalCellImages);
            legalCellDisplay = true;
        }
    }

    /**
     * Cuts anImage into aSplit.length strips of equal height, each stacked below the last.
     * Example: 100 pixels high and 3 parts gives strips 33 high starting at 0, 33 and 66, so the
     * final pixel row is left out. Returns whether every registered image finished loading.
     */
    protected boolean splitImage(Image anImage, Image[] aSplit) {
        int partCnt = aSplit.length;

        int pw = anImage.getWidth(this);
        int ph = anImage.getHeight(this) / partCnt;

        for (int verPart = 0; verPart < partCnt; verPart++) {
            aSplit[verPart] = theGamePlayer.createImage(new FilteredImageSource(
                                                       anImage.getSource(),
                                                       new CropImageFilter(0,
			ph * verPart, pw, ph)));

            // Force loading
            prepareImage(aSplit[verPart]);
        }

        return (waitForImagesToBePrepared());
    } /* splitImage */

    /**
     * aSplit[row][column]: there are aSplit.length rows and aSplit[0].length columns. Example: a
     * 300x200 image with 2 rows of 3 gives 100x100 tiles, and [1][2] is cropped from (200,100).
     */
    protected boolean splitImage(Image anImage, Image[][] aSplit) {

        int horCnt = aSplit[0].length;
        int verCnt = aSplit.length;

        int pw = anImage.getWidth(this) / horCnt;
        int ph = anImage.getHeight(this) / verCnt;

        for (int verPart = 0; verPart < verCnt; verPart++) {
            for (int horPart = 0; horPart < horCnt; horPart++) {

                aSplit[verPart][horPart] =
		  theGamePlayer.createImage(new FilteredImageSource(anImage.getSource(),
				     new CropImageFilter(pw * horPart,
                                                         ph * verPart, pw,
                                                         ph)));

                // Force loading
                prepareImage(aSplit[verPart][horPart]);
            }
        }

        return(waitForImagesToBePrepared());
    } /* splitImage */

    /**
     * Images registered with this board as observer that have not yet reported ALLBITS or ABORT.
     * It is created on first use and locked while it changes, because imageUpdate may run on
     * another thread.
     */
    private Vector imagesToBePrepared = null;

    public boolean prepareImage(Image img) {
        return(prepareImage(img, this));
    }

    public boolean prepareImage(Image img, ImageObserver obs) {
        if (imagesToBePrepared == null) {
            imagesToBePrepared = new Vector(20);
        }

        // Only images observed by this board are waited for
        if (obs == this) {
            // Only images observed by this board are added, and only those are removed again in
            // imageUpdate.
            synchronized (imagesToBePrepared) {
                imagesToBePrepared.addElement(img);
            }
        }

        return(super.prepareImage(img, obs));
    }

    /**
     * Overrides Component.imageUpdate, so partial loading no longer triggers repaints. An image
     * leaves the wait list once it is complete (ALLBITS) or aborted (ABORT). Returning true asks
     * for further updates.
     */
    public boolean imageUpdate(Image img, int flags, int x, int y,
                               int w, int h) {
        if (((flags & (ALLBITS | ABORT)) != 0) && (imagesToBePrepared != null)) {
            synchronized (imagesToBePrepared) {
                if (imagesToBePrepared.contains(img)) {
                    imagesToBePrepared.removeElement(img);
                }
            }
        }

        return(true);
    }

    public boolean waitForImagesToBePrepared() {
        // Wait for imagesloading

        if (imagesToBePrepared != null) {
            int waitCounter = 0;
            // Polls at most 120 times, calling Sequence.sleep(250) between polls, then gives up.
            // Images still pending stay in the list.
            while (!imagesToBePrepared.isEmpty() && (waitCounter++ < 120)) {
                Sequence.sleep(250);
            }
            // Returns true once the list is empty. One specific combination of vendor, Java
            // version and OS, read from system properties, is also accepted while images are still
            // pending.
            imagesToBePrepared.trimToSize();

            // Netscape 1.0 on Windows is accepted even with images pending
            return((imagesToBePrepared.isEmpty()) ||
                   (System.getProperty("java.vendor").startsWith("Netscape")
                    && System.getProperty("java.version").startsWith("1.0")
                    && System.getProperty("os.name").startsWith("Windows")));
        } else {
            // Nothing was ever registered, so there is nothing to wait for.
            return true;
        }
    }

    protected boolean boardIsFlipped = false;

    // Mapping for game coordinates to board position and vice versa

    public static final int RECTANGULARMAP = 0;
    public static final int RECTANGULARBACKnFORTHMAP = 1;
    public static final int DIAGONAL00MAP = 2;
    public static final int DIAGONAL10MAP = 3;
    public static final int HEXAGONALSTANDUPMAP = 4;
    public static final int HEXAGONALLAYDOWNMAP = 5;

    /**
     * One of the *MAP constants; it chooses how coordSize is derived and how coordToBoard is
     * filled.
     */
    private int mapKind;

    /**
     * Size of the board grid in cells; the hexagonal layouts replace the caller's value with a
     * larger grid.
     */
    private Dimension boardSize;
    /**
     * Pixel size of one cell; set by setBoardCellSize and used by cellCenter and boardCell.
     */
    private Dimension boardCellSize;
    private Point boardOrigin;

    /**
     * Dimensions of the game coordinate grid, which is also the size of coordToBoard.
     */
    private Dimension coordSize;

    /**
     * coordToBoard[col][row] gives the board cell for a game coordinate, or null where that
     * coordinate has no cell. boardToCoord is its inverse, indexed by board cell.
     */
    protected Point coordToBoard[][];
    protected Point boardToCoord[][];

    /**
     * Shortcut for a square board of the given side.
     */
    protected void setupMapperTables(int mapKind, int boardSideSize) {
        setupMapperTables(mapKind, new Dimension(boardSideSize, boardSideSize));
    }

    protected void setupMapperTables(int mapKind, Dimension boardSize) {
        // Defaults
        boardCellSize = new Dimension(10, 10);
        // Cell size and origin fall back to 10x10 and (0,0) until setBoardDisplay or the setters
        // change them.
        boardOrigin = new Point(0, 0);

        this.mapKind = mapKind;
        this.boardSize = new Dimension(boardSize);

        // Derive coordinate range
        switch (mapKind) {
        case RECTANGULARMAP:
        case RECTANGULARBACKnFORTHMAP:
            // Rectangular layouts use the board size itself as the coordinate range.
            coordSize = new Dimension(boardSize.width, boardSize.height);
            break;

        case DIAGONAL00MAP:
            // Example: an 8x8 board with even height gives a width of 4 + 3 + 1 = 8 and a height
            // of 3 + 3 + 1 = 7, so the coordinate grid is 8x7.
            coordSize = new Dimension(
				      ((boardSize.height % 2) == 0)
				      ? (boardSize.width / 2) + ((boardSize.height - 2) / 2) + 1
				      : ((boardSize.width - 1) / 2) + ((boardSize.height - 1) / 2) + 1,
                                      ((boardSize.width - 1) / 2) +
                                      ((boardSize.height - 1) / 2) + 1);

            break;

        case DIAGONAL10MAP:
            // Example: an 8x8 board gives a width of 3 + 3 + 1 = 7 and a height of 3 + 4 + 1 = 8,
            // so the coordinate grid is 7x8.
            coordSize = new Dimension(
				      ((boardSize.height % 2) == 0)
				      ? ((boardSize.width - 1) / 2) + ((boardSize.height - 1) / 2) + 1
				      : ((boardSize.width - 2) / 2) + (boardSize.height / 2) + 1,
                                      ((boardSize.width - 2) / 2) +
                                      (boardSize.height / 2) + 1);
            break;

        case HEXAGONALSTANDUPMAP:
            // Here boardSize gives the hexagon's side lengths. Example: 5 and 5 give a 9x9
            // coordinate grid and a board grid 9 wide and 17 high, because cells in neighbouring
            // columns sit half a cell apart vertically.
            coordSize = new Dimension(boardSize.width + boardSize.height - 1,
                                      boardSize.width + boardSize.height - 1);

            this.boardSize = new Dimension(2 * boardSize.width - 1,
                                           2 * coordSize.height - 1);

            break;

        case HEXAGONALLAYDOWNMAP:
            // Transposed case: with sides 5 and 5, the coordinates are 9x9 and the board grid is
            // 17 wide and 9 high.
            coordSize = new Dimension(boardSize.width + boardSize.height - 1,
                                      boardSize.width + boardSize.height - 1);

            this.boardSize = new Dimension(2 * coordSize.width - 1,
                                           2 * boardSize.width - 1);

            break;
        }
        ;

        // Must run after coordSize and this.boardSize are final, because both size the tables.
        makeMapTables();
    }

    private void makeMapTables() {
        // Make the relevant tables
        coordToBoard = new Point[coordSize.width][coordSize.height];
        boardToCoord = new Point[boardSize.width][boardSize.height];

        switch (mapKind) {
        case RECTANGULARMAP:
        case RECTANGULARBACKnFORTHMAP:
            for (int cCol = 0; cCol < coordSize.width; cCol++) {
                for (int cRow = 0; cRow < coordSize.height; cRow++) {
                    // Coordinate row 0 is the bottom board row. Example on 8x8: coordinate (2,1)
                    // maps to board (2,6), and with RECTANGULARBACKnFORTHMAP to (5,6), because odd
                    // rows run right to left.
                    coordToBoard[cCol][cRow] =
                            new Point(((mapKind == RECTANGULARBACKnFORTHMAP) &&
                                      (cRow % 2 == 1))
                                      ? boardSize.width - 1 - cCol : cCol,
                                      boardSize.height - 1 - cRow);
                }
            }

            break;

        case DIAGONAL00MAP:
        case DIAGONAL10MAP:
            {
            // DIAGONAL mapping
            int offset = (mapKind == DIAGONAL00MAP) ? 1 : 0; // put 0 in corner, not 1

            // The coordinate row cRowbx0 runs along the board's main diagonal. Example
            // DIAGONAL00MAP on 8x8: offset 1 gives cRowbx0 = 3, and (c,3) maps to board (c,c).
            // DIAGONAL10MAP has offset 0, so (c, cRowbx0) maps to (c+1, c).
            int cRowbx0 = (boardSize.height - offset) / 2;
            int cCol;
            int cRow;

            for (cCol = 0; cCol < coordSize.width; cCol++) {
                coordToBoard[cCol][cRowbx0] = new Point(cCol + 1 - offset, cCol);

                // Each step down in coordinate row moves one cell left and one down on the board;
                // each step up moves right and up. Points that land off the board, such as (0,2)
                // mapping to (-1,1), are dropped later by makeBoardToCoord.
                for (cRow = cRowbx0 - 1; cRow >= 0; cRow--) {
                    coordToBoard[cCol][cRow] = new Point(coordToBoard[cCol][cRow +
					    1].x - 1, coordToBoard[cCol][cRow + 1].y + 1);
                }

                for (cRow = cRowbx0 + 1; cRow < coordSize.height; cRow++) {
                    coordToBoard[cCol][cRow] = new Point(coordToBoard[cCol][cRow -
					    1].x + 1, coordToBoard[cCol][cRow - 1].y - 1);
                }
            }
            break;
            }

        case HEXAGONALSTANDUPMAP:
            for (int cRow = 0; cRow < coordSize.height; cRow++) {
                // Each row starts at the bottom middle of the board and climbs one cell up and
                // right per row; each further column moves one cell up and left. Example on a 9x17
                // board: (0,0) maps to (4,16) and (1,0) maps to (3,15).
                coordToBoard[0][cRow] =
			    new Point(boardSize.width / 2 + cRow, boardSize.height - 1 - cRow);

                for (int cCol = 1; cCol < coordSize.width; cCol++) {
                    coordToBoard[cCol][cRow] =
				    new Point(coordToBoard[cCol - 1][cRow].x - 1,
                                      coordToBoard[cCol - 1][cRow].y - 1);
                }
            }
            break;

        case HEXAGONALLAYDOWNMAP:
            for (int cCol = 0; cCol < coordSize.width; cCol++) {
                // The walk for each column starts below and left of the grid and steps one cell up
                // and right per row. Steps with a negative cRow are skipped, and at most
                // boardSize.height steps are made. Example on a 17x9 board: column 0 starts at
                // bCol 8, bRow 12 and cRow -4, so (0,0) maps to (12,8).
                int bCol = boardSize.width / 2 - cCol;
                int bRow = boardSize.height - 1 + boardSize.height / 2 - cCol;

                int cRow = boardSize.height - 1 - bRow;
                for (int fakecRow = boardSize.height - 1;
                     (cRow < coordSize.height) && (fakecRow >= 0);
                     fakecRow--) {
                    if (cRow >= 0) {
                        coordToBoard[cCol][cRow] = new Point(bCol, bRow);
                    }

                    cRow++;
                    bCol++;
                    bRow--;
                }
            }
            break;
        }
        ;

        // Per game fiddling with the table
        customizeCoordToBoard();

        // Build boardToCoord from coordToBoard
        makeBoardToCoord();
    } /* makeMapTables */

    // Build boardToCoord from coordToBoard
    private void makeBoardToCoord() {
        // clear boardToCoord
        for (int cCol = 0; cCol < boardSize.width; cCol++) {
            // Cleared first, so board cells that no coordinate maps to stay null.
            for (int cRow = 0; cRow < boardSize.height; cRow++) {
                boardToCoord[cCol][cRow] = null;
            }
        }

        // calculate inverse coordToBoard table in boardToCoord
        for (int cCol = 0; cCol < coordSize.width; cCol++) {
            for (int cRow = 0; cRow < coordSize.height; cRow++) {
                // Only if coord !=null then boardToCoord gets filled
                // with same values to guarantee that
                // cords validity translates to both
                // coordToboard and boardToCoord tables

                Point tempPt = coordToBoard[cCol][cRow];

                if (tempPt != null) {
                    // Coordinates that fall outside the board grid are nulled in coordToBoard
                    // itself, so validCoord rejects them from then on.
                    if ((tempPt.x >= 0) && (tempPt.x < boardSize.width) &&
                        (tempPt.y >= 0) && (tempPt.y < boardSize.height)) {
                        boardToCoord[tempPt.x][tempPt.y] = new Point(cCol, cRow);
                    } else {
                        coordToBoard[cCol][cRow] = null;
                    }
                }
            }
        }
    } /* makeBoardToCoord */

    protected void customizeCoordToBoard() {
        // Template method to alter coordToBoard from default
        // Implementation does nothing -> keeps original coordToBoard
    }

    /**
     * Mirrors every mapped board cell through the board centre, changing the shared Points in
     * place. Example on 8x8: (2,6) becomes (5,1). The inverse is then rebuilt and the matching
     * board image is shown. Calling it with the current state does nothing, so a second flip
     * cannot happen by accident.
     */
    public void setBoardIsFlipped(boolean setFlipped) {
        // reverse once only
        if (setFlipped != boardIsFlipped) {
            for (int cCol = 0; cCol < coordSize.width; cCol++) {
                for (int cRow = 0; cRow < coordSize.height; cRow++) {
                    Point tempPt = coordToBoard[cCol][cRow];
                    if (tempPt != null) {
                        coordToBoard[cCol][cRow].x = boardSize.width - 1 - tempPt.x;
                        coordToBoard[cCol][cRow].y = boardSize.height - 1 - tempPt.y;
                    }
                }
            }

            makeBoardToCoord();

            boardIsFlipped = setFlipped;

            // Switch images, if present
            int imgIdx = boardIsFlipped ? BLACK : WHITE;

            if (boardImages[imgIdx] != null) {
                boardImage = boardImages[imgIdx];
            }
            repaint();
        }
    } /* setBoardIsFlipped */

    public boolean getBoardIsFlipped() {
        return(boardIsFlipped);
    }

    /**
     * Cell size and origin are copied, so later changes to the caller's objects do not move the
     * board.
     */
    public void setBoardDisplay(Dimension cellSize, Point origin) {
        setBoardCellSize(cellSize);
        setBoardOrigin(origin);
    }

    public void setBoardCellSize(Dimension cellSize) {
        boardCellSize = new Dimension(cellSize);
    }

    public void setBoardOrigin(Point origin) {
        boardOrigin = new Point(origin.x, origin.y);
    }

    public boolean validCoord(Point coord) {
        return(validCoord(coord.x, coord.y));
    }

    public boolean validCoord(int x, int y) {
        // A coordinate is valid only when it lies inside the table and maps to a board cell.
        return((x >= 0) && (x < coordToBoard.length) &&
               (y >= 0) && (y < coordToBoard[x].length) &&
                   (coordToBoard[x][y] != null));
    }

    /**
     * Expects a coordinate inside the table bounds, since the array is read without checks; it
     * returns null only for an unmapped coordinate. Example: 40x40 cells, origin (20,10) and board
     * cell (2,3) give a centre of (2 * 40 + 20 + 20, 3 * 40 + 20 + 10) = (120,150).
     */
    public Point cellCenter(Point coord) {
        // get center coordinate
        Point boardPos = coordToBoard[coord.x][coord.y];
        if (boardPos != null) {
            return(new Point(boardPos.x * boardCellSize.width +
                             boardCellSize.width / 2 + boardOrigin.x,
                             boardPos.y * boardCellSize.height +
                             boardCellSize.height / 2 + boardOrigin.y));
        } else {
            return(null); // non_valid coordinate
        }
    }

    public Point boardCell(Point boardPt) {
        // The offset is a whole number of cells larger than the origin, so the numerator is never
        // negative for a canvas point. Subtracting it afterwards then gives floor division.
        // Example: width 40 and origin.x 20 give offsetX 40; x = 10 yields (10 - 20 + 40) / 40 - 1
        // = -1, where plain division of -10 by 40 would wrongly give 0.
        int offsetX =
                boardCellSize.width * (1 + boardOrigin.x / boardCellSize.width);
        int offsetY =
                boardCellSize.height * (1 + boardOrigin.y /
                                        boardCellSize.height);

        return(new Point(
                         (boardPt.x - boardOrigin.x + offsetX) /
                         boardCellSize.width -
                         offsetX / boardCellSize.width,
                         (boardPt.y - boardOrigin.y + offsetY) /
                         boardCellSize.height -
                         offsetY / boardCellSize.height));
    }

    public Point gameCoord(Point boardPt) {
        Point bCell = boardCell(boardPt);

        int bx = bCell.x;
        int by = bCell.y;

        // Board cells outside the table, or not mapped, give null.
        Point coord = ((bx >= 0) && (bx < boardToCoord.length) &&
                       (by >= 0) && (by < boardToCoord[bx].length))
                          ? boardToCoord[bx][by] : null;

        // A copy is returned so callers cannot change the shared table entry.
        return((coord != null) ? new Point(coord) : null);

    }

    // returns the cell name of a game coordinate
    public String boardCellName(Point coord) {
        // The column becomes a letter and the row a 1-based number; for example (2,4) gives "C5".
        // Any invalid coordinate gives "--".
        return (validCoord(coord)
                ? new StringBuffer().append((char)(coord.x + 'A'))
                .append(Integer.toString(coord.y + 1)).toString()
                : NOBOARDCELLNAME);
    }

    public String boardCellTip(Point coord) {
        // override to get coord name
        return(boardCellName(coord));
    }

    /**
     * Clicks are handled only when the sequence is at its end or holds no moves. The click is
     * mapped to a GamePoint, the hot-cell list is extended or shrunk, the legal cells are
     * recomputed and the board repaints. Returning false leaves the event unhandled, so AWT passes
     * it on to the container.
     */
    public boolean mouseDown(Event evt, int x, int y) {
        if (super.mouseDown(evt, x, y)) {
            return true;
        }

        // will only do clicks at the end of the sequence
        // (or no moves available at all)
        if ((moveSequence.getStatus() == Sequence.AT_END) ||
            (moveSequence.size() == 0)) {
            Point coord = gameCoord(new Point(x, y));
            // Wrapping the copy in a GamePoint sends it to the GamePoint overloads, which pass it
            // on to the Point versions that subclasses override.
            GamePoint cell = (coord == null) ? null : new GamePoint(coord); // new for clone
            if (cell != null) {
                if (IsLegalMovePart(hotCells, cell, getCurrentPlayer())) {
                    // remove earlier first cells in cell sequence
                    while ((maxHotCells > 0) &&
                           (maxHotCells <= hotCells.size())) {
                        // Drops the oldest cells until there is room for the new one. Example:
                        // with maxHotCells 2 and two cells already held, the first is removed, so
                        // the list holds 2 again after the add.
                        hotCells.removeElementAt(0);
                    }

                    // doMovePart runs before the cell is added, so the hook sees only the cells
                    // clicked before it.
                    doMovePart(hotCells, cell, getCurrentPlayer());
                    hotCells.addElement(cell);
                    showHotCellsMoveString();

                } else if (handleIllegalClick(hotCells, cell,
                                              getCurrentPlayer())) {
                    showHotCellsMoveString();
                }

                // Recomputed after every handled click, legal or not, so the legal markers follow
                // the current hot cells.
                SetLegalCells(hotCells, legalCells, getCurrentPlayer());

                repaint();
            }
        }

        return false;
    } /* mouseDown */

    /**
     * Clicking the last hot cell again takes it back: it is removed first, and undoMovePart then
     * sees the list without it. Any other illegal click changes nothing and returns false.
     */
    public boolean handleIllegalClick(Vector hotCells, Point cell, int player) {
        boolean handled = false;

        if ((hotCells.size() > 0) &&
            (hotCells.lastElement().equals(cell))) {
            hotCells.removeElement(hotCells.lastElement()); // remove last
            handled = true;
            undoMovePart(hotCells, cell, player);
        }

        return(handled);
    }

    /**
     * Java picks an overload by the static type of the argument; this one turns a GamePoint call
     * into the Point version.
     */
    public boolean handleIllegalClick(Vector hotCells, GamePoint cell, int player) {
        return(handleIllegalClick(hotCells, (Point)cell, player)); // delegate clone
    }

    /**
     * Hook for subclasses; the default does nothing and returns false.
     */
    protected boolean doMovePart(Vector moveCells, Point cell, int player) {
        return false;
    } // override

    protected boolean doMovePart(Vector moveCells, GamePoint cell, int player) {
        return(doMovePart(moveCells, (Point)cell, player)); // delegate clone
    } // override

    protected boolean undoMovePart(Vector moveCells, Point cell, int player) {
        return false;
    } // override

    public boolean isHotcell(Point cell) {
        return(hotCells.contains(cell));
    }

    public void showHotCellsMoveString() {
        // The move string is sent to the player only when hot-cell images were supplied.
        if (hotCell2Move) {
            theGamePlayer.showMoveString(Cells2MoveString(hotCells));
        }
    } /* showHotCellsMoveString */

    /**
     * Elements must be GamePoints because of the cast below. Example: cells named C3 and D4 build
     * "-C3-D4"; the leading "-" is then stripped, giving "C3-D4".
     */
    public String Cells2MoveString(Vector theCells) {
        // build move string from hotcells
        String moveString = "";
        String token;

        for (int hc = 0; hc < theCells.size(); hc++) {
            // add token
            token = coord2MoveToken((GamePoint)theCells.elementAt(hc));
            // A token that starts with a space is appended without a separator.
            moveString += (token.startsWith(" ") ? "" :
                           MOVETOKEN_SEPARATOR) + token;
        }

        // Strip all leading separators
        while (moveString.startsWith(MOVETOKEN_SEPARATOR)) {
            moveString = moveString.substring(MOVETOKEN_SEPARATOR.length());
        }

        return(moveString.trim());

    }
    /**
     * Subclasses can override this to use move tokens that differ from cell names.
     */
    public String coord2MoveToken(Point pos) {
        return(boardCellName(pos));                 // use boardCellName -> may change
    }

    public String coord2MoveToken(GamePoint pos) {
        return(coord2MoveToken((Point)pos)); // delegate clone
    }

    public void paintHotCells(Graphics g) {
        if ((hotCellImages != null)) {
            // The first image's size centres every marker, so all images in the strip are expected
            // to share that size.
            int hcw = hotCellImages[0].getWidth(this);
            int hch = hotCellImages[0].getHeight(this);

            for (int hc = 0; hc < hotCells.size(); hc++) {
                Point cellcenter = cellCenter((Point)hotCells.elementAt(hc));

                // The first hot cell uses image 0, the second image 1, and so on; cells past the
                // end of the strip all reuse the last image.
                g.drawImage(hotCellImages[Math.min(hc, hotCellImages.length -
                            1)], cellcenter.x - hcw / 2, cellcenter.y -
                            hch / 2, this);

            }
        }
    } /* paintHotCells */

    /**
     * Clears both the clicked cells and their legal follow-ups, then updates the display and the
     * shown move string to match.
     */
    public void clearHotCells() {
        // clear all hotcells
        hotCells.removeAllElements();
        legalCells.removeAllElements();
        repaint();
        showHotCellsMoveString();
    } /* clearHotCells */

    /**
     * The default accepts any valid coordinate as the next part of a move; subclasses narrow this
     * to the game's rules.
     */
    public boolean IsLegalMovePart(Vector moveCells, Point nextCell, int player) {
        // override
        return((moveCells != null) && (nextCell != null) &&
                   validCoord(nextCell));
    }

    public boolean IsLegalMovePart(Vector moveCells, GamePoint nextCell, int player) {
        return(IsLegalMovePart(moveCells, (Point)nextCell, player)); // delegate clone
    }

    /**
     * Subclasses return true when the cells already form a complete move that may still go on;
     * this picks the CONTINUATION_OPTIONAL marker.
     */
    public boolean IsCompleteAndPartialMove(Vector moveCells) {
        return false;
    } /* override */

    protected boolean SetLegalCells(Vector moveCells, Vector legalCells,
                                    int player) {
        // A single GamePoint is reused as the scan cursor over the whole table, so each legal cell
        // is stored as its own copy.
        GamePoint cell = new GamePoint(0, 0);

        // A null legalCells gets a new local Vector, which the caller never sees; the field passed
        // in by mouseDown is cleared and refilled.
        if (legalCells == null) {
            legalCells = new Vector();
        } else {
            legalCells.removeAllElements();
        }

        // Every table position is tried, from the highest column and row down to 0, so legalCells
        // ends up in that order.
        for (cell.x = coordToBoard.length - 1; cell.x >= 0;
             cell.x--) {
            for (cell.y = coordToBoard[cell.x].length - 1; cell.y >= 0;
                 cell.y--) {
                if (validCoord(cell) &&
                    IsLegalMovePart(moveCells, cell, player)) {
                    // add GamePoint(cell), not Point(cell) !
                    legalCells.addElement(new GamePoint(cell));
                }
            }
        }

        // Returns whether at least one next cell is legal.
        return(!legalCells.isEmpty());
    } /* SetLegalCells */

    public void paintLegalCells(Graphics g) {
        if ((legalCellImages != null)) {
            // The first marker's size centres every legal-cell image.
            int hcw = legalCellImages[0].getWidth(this);
            int hch = legalCellImages[0].getHeight(this);

            for (int hc = 0; hc < legalCells.size(); hc++) {
                GamePoint legCell = (GamePoint)legalCells.elementAt(hc);
                Point cellcenter = cellCenter(legCell);

                // draw the legal cell image centered on the cell
                g.drawImage(getLegalCellImage(legCell),
                            cellcenter.x - hcw / 2, cellcenter.y - hch / 2, this);

            }
        }
    } /* paintLegalCells */

    public Image getLegalCellImage(GamePoint legCell) {
        // Every legal cell gets the same marker: the optional one when the hot cells already form
        // a complete move, otherwise the mandatory one.
        return (legalCellImages[IsCompleteAndPartialMove(hotCells)
                ? CONTINUATION_OPTIONAL : CONTINUATION_MANDATORY]);
    }

    /**
     * Entering the canvas starts the tip timer at the entry point, and leaving it stops the timer,
     * so no tip appears for a pointer that has left.
     */
    public boolean mouseEnter(Event evt, int x, int y) {
        if (super.mouseEnter(evt, x, y)) {
            return true;
        }

        // show Tip after the tip time
        tipTimer.start(new Point(x, y));

        return false;
    }

    public boolean mouseExit(Event evt, int x, int y) {
        if (super.mouseExit(evt, x, y)) {
            return true;
        }

        // don't show tip yet
        tipTimer.stop();

        return false;
    }

    public boolean mouseMove(Event evt, int x, int y) {
        if (super.mouseMove(evt, x, y)) {
            return true;
        }

        // Each move restarts the delay from the new point and hides any tip already shown, so a
        // tip appears only after the pointer rests.
        tipTimer.restart(new Point(x, y));
        theTip.hide();

        return false;
    }
}
