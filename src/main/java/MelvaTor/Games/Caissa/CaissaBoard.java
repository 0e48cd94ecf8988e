package MelvaTor.Games.Caissa;

import MelvaTor.Games.common.GameBoard;
import MelvaTor.Games.common.GameMove;
import MelvaTor.Games.common.GamePiece;
import MelvaTor.Games.common.Sequence;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.util.StringTokenizer;
import java.util.Vector;

public class CaissaBoard extends GameBoard {
// All declarations for CaissaBoard.
  final static public int QUEEN  = 0;
  final static public int ROOK   = 1;
  final static public int BISHOP = 2;
  final static public int KNIGHT = 3;
  final static public int TILE   = 4;
  final static public int PIECEKINDS = 5;
  final static private String pieceKindName[] = {"Queen", "Rook", "Bishop", "Knight", "Tile"};
  // The images of all pieces and tiles.
  private Image[][] pieceImg;

  final static public String GIFROOT = "MelvaTor/Games/Caissa/pics/";  
  final static public int HOTCELLIMAGE_COUNT = 2;
  final static private Dimension cellSize = new Dimension(32, 32); // Single cell size
  final static private Point origin = new Point(11, 5);  // Cell A1's upper left corner
  final static private Point initialSetup[][] = {
    { // White player start position
      new Point(0 + 1, 0 + 1),  new Point(1 + 1, 0 + 1),
      new Point(2 + 1, 0 + 1),  new Point(1 + 1, 1 + 1)},
    { // Black player start position
      new Point(4 + 1, 4 + 1),  new Point(3 + 1, 4 + 1),
      new Point(2 + 1, 4 + 1),  new Point(3 + 1, 3 + 1)}};
  
  // Kind of piece in initial setup: QUEEN, ROOK, BISHOP, KNIGHT
  final static private int initialSetupKind[][] = {
    { // White player setup kinds
        KNIGHT, QUEEN,  BISHOP, ROOK},
    { // Black player setup kinds
        KNIGHT, QUEEN,  BISHOP, ROOK}};
        
  public CaissaBoard(Sequence moveSequence, CaissaPlayer theGamePlayer) {
    super(moveSequence, theGamePlayer);
    setupInitialPosition();
  }
    
  /** Read all images from GIF files, and create Image objects
    * for each piece and tile.
    * @return boolean true if all images loaded successfully.
    */
  protected boolean loadImages() {
    boolean loaded = false;

    if (pieceImg == null) {  // First time through only
      pieceImg = new Image[PLAYERS][PIECEKINDS];      
    }
        
    MediaTracker mTracker = new MediaTracker(this);
    
    Image boardsImage = theGamePlayer.
      getImage(theGamePlayer.getCodeBase(), GIFROOT + "CaissaBoards.GIF");
    mTracker.addImage(boardsImage, 0);
    Image hotCellsImage = theGamePlayer.
      getImage(theGamePlayer.getCodeBase(), GIFROOT + "CaissaHotCells.GIF");
    mTracker.addImage(hotCellsImage, 0);
    Image piecesImage = theGamePlayer.
      getImage(theGamePlayer.getCodeBase(), GIFROOT + "CaissaPieces.GIF");
    mTracker.addImage(piecesImage, 0);

    try {
      mTracker.waitForAll();
      loaded = !mTracker.isErrorAny();
    } catch (Exception e) {System.out.println(e);  // mTracker failed
    }

    if (loaded) {
      splitBoardsImage(boardsImage);
      splitHotCellsImage(hotCellsImage, HOTCELLIMAGE_COUNT);
      
      // Crop the big image to small images per kind of piece and tile
      int pw = piecesImage.getWidth(this) / PIECEKINDS;
      int ph = piecesImage.getHeight(this) / PLAYERS;
      for (int player = 0; player < PLAYERS; player++) {
        for (int piece = 0; piece < PIECEKINDS; piece++) {
          pieceImg[player][piece] = theGamePlayer.createImage(
            new FilteredImageSource(piecesImage.getSource(),
              new CropImageFilter(pw * piece, ph * player, pw, ph)));
          prepareImage(pieceImg[player][piece]);
        } // Finished for all kinds of piece and tile.
        setPlayerImage(player, getPieceImage(player, QUEEN));
      } // Finished for player 0 and 1
      loaded = waitForImagesToBePrepared();   
    } // end if loaded
    mTracker = null;  // Release Mediatracker
    return loaded;
  } // end loadImages
  
  /** Query piece-name for a given sort of piece.
    * @param kind one of the constants QUEEN, ROOK, ..., 
    * @return String with descriptive name of sort of piece.
    */    
  public String getPieceKindName(int kind) {
    return pieceKindName[kind];
  }

  /** Query the image for a given sort of piece.
    * @param player 0 or 1: the player/color of the piece to get.
    * @param kind one of the constants QUEEN, ROOK, ..., 
    * @return Image the image of the requested piece.
    */  
  public Image getPieceImage(int player, int kind) {
    return pieceImg[player][kind];
  }
  
  /** Make mapper tables.
    */
  protected void makeMappings() {
    setupMapperTables(RECTANGULARMAP, 7);
    setBoardDisplay(cellSize, origin);
  } // end makeMappings

  /** Convert a human-entered character into the integer constant
    * for the piece kind. 'K' is converted to KNIGHT in addition to 'N'.
    * @param c the character to convert: the English first letter of a piece.
    * @return int one of the integer constants QUEEN, ROOK, BISHOP, KNIGHT,
    *         or TILE for any other character.
    */
  public int charToKind(final char c) {
    char char_c = Character.toUpperCase(c);
    char_c = (char_c == 'N') ? 'K' : char_c;
    int i = 0;
    while (i < PIECEKINDS && pieceKindName[i].charAt(0) != char_c) i++;
    if (i >= PIECEKINDS) i = TILE;
    return i;
  } // end charToKind

  /** Place all pieces in their initial starting positions.
    */
  protected void setupInitialPosition() {
    Point initPt;
    String[] initialStr = new String[PLAYERS];

    thePieces.removeAllElements(); // Remove all pieces from board
    for (int player = 0; player < PLAYERS; player++) {
      initialStr[player] = theGamePlayer.fetchParameter(
        getPlayerName(player) + "_Setup", "setup");
        
      if (initialStr[player].equalsIgnoreCase("setup")) {
        // We should use the standard setup for Caissa
        initPt = new Point(0, 0);  
        // Compose and place all white and black tiles
        for (int x=0; x < coordToBoard.length; x++) {
          for(int y=(x + player + 1) % 2; y < coordToBoard[x].length; y += 2) { 
            initPt = new Point(x, y);
            if (validCoord(initPt))
              thePieces.addElement(new CaissaPiece(this, initPt, player, TILE));
          }
        } // Finished making all tiles in setup
        // Place all pieces of one player
        for (int i = 0; i < initialSetup[player].length; i++) {
          initPt = initialSetup[player][i];
          if (validCoord(initPt)) {
            // Place a piece on a valid initial position
            thePieces.addElement(new CaissaPiece(this, 
               new Point(initPt.x, initPt.y), player, initialSetupKind[player][i]));
          }
        }
      } else {  // Initial setup per string for this player
        StringTokenizer tokens = new StringTokenizer(initialStr[player].toUpperCase(), ",;");
        while (tokens.hasMoreTokens()) {
          String token = tokens.nextToken().trim();          
          if (token.length() == 0) continue; // blank item: nothing to place
          int col = token.charAt(0) - 'A';
          char lastChar = token.charAt(token.length() - 1);
          int kind;
          if (Character.isLetter(lastChar)) {
            kind = charToKind(lastChar);
            token = token.substring(0, token.length() - 1).trim();
          } else kind = TILE;
          try {
            int row = Integer.parseInt(token.substring(1))-1;
            initPt = new Point(col, row);
            if (validCoord(initPt)) {
              thePieces.addElement(new CaissaPiece(this, initPt, 
                               kind != TILE ? player : (initPt.x + initPt.y + 1) % 2, kind));
            }
          } catch (Exception e) {
            // Badly formatted token: skip it
          } // end exception
        } // end while
      } // end else not default setup
    } // end for player 0 and 1
    thePieces.trimToSize();
  } // end setupInitialPosition  
  
  /** Convert an isolated string to a move of a game.
    * The string is assumed to have the format correct; simple-parsing is applied.
    * Items are separated by '-' or 'X'; characters after the last digit of
    * an item are ignored.
    * As example for Caissa: "A1-B2-C3-E5".
    * @param player the caller guarantees that this is the correct number
    *               to be used as originator of the  move.
    * @param move sequence number in Sequence
    * @param moveParm the parameter or entity that the move consists of.
    * @return GameMove an object with the data provided by moveParm,
    *         null if something is wrong.
    */  
  protected GameMove paramToMove(int player, int move, String moveParm) {
    CaissaMove theMove = null;
    
    if (moveParm == null) {
      return null;
    } else {
      final StringTokenizer tokens = new StringTokenizer(moveParm.toUpperCase(), "-X");

      theMove = new CaissaMove(this);
      
      while (tokens.hasMoreTokens()) {
        String token = tokens.nextToken().trim(); // Get token cleaned
        int end;
        // Cut off characters after the trailing digit
        for (end = token.length() - 1;
        end >= 0 && !Character.isDigit(token.charAt(end));
        end--) /* empty */ ;
        token = token.substring(0, end + 1);
        if (token.length() == 0) continue;
        int col = token.charAt(0) - 'A';
        try {
          int row = Integer.parseInt(token.substring(1)) - 1;
          final Point cell = new Point(col, row);
          if (validCoord(cell)) theMove.addElement(cell);
        } catch (Exception e) {
          theMove = null; // Exception occurred => Format incorrect => dismiss
          break;
        } // end exception          
      } // end while there are still tokens
    } // end else moveParm is not a null value
    return theMove;
  } // end paramToMove

  
  
  /** Paint the board and then all pieces and tiles
    * in the graphics canvas passed as parameter.
    */
  protected void paintBoard(Graphics g, Rectangle clip) {
    super.paintBoard(g, clip);
    paintPieces(g, clip, TILE);
  } // end paintBoard
    
  /** Find the piece that is on the board at a given position.
    * @param pt The position of the piece as Point(x, y) object.
    * @return CaissaPiece reference to the piece on the square,
    *                     null if no piece on that position.
    */      
  public GamePiece pieceOn(final Point pt) {
    return pieceOrTileOn(pt, true);
  } // end pieceOn
    
  /** Implementation of same-named GameBoard abstract method. 
    * See GameBoard.pieceOn(Point) for desription.
    * @param pt The position of the piece, wrapped in Point(x, y) object.
    * @param ptMustBeValid ignored; pt is simply relayed to pieceOn(pt).
    * @return CaissaPiece reference to the piece on the tile,
    *                     null if no piece on that position.
    */ 
  public GamePiece pieceOn(final Point pt, boolean ptMustBeValid) {
    // The validity of pt is not checked here; callers must pass
    // valid coordinates.
    return pieceOn(pt);
  } // end pieceOn

      
  /** Find the tile that is on the board at a given position.
    * @param pt The position of the piece as Point(x, y) object.
    * @return CaissaPiece reference to the tile on the square,
    *                     null if the square is not a tile.
    */
  public CaissaPiece tileOn(final Point pt) {
    return pieceOrTileOn(pt, false);
  } // end tileOn
    
  /** Find a true piece or tile depending on flag.
    * This method can be used by pieceOn() and tileOn() to avoid code duplication.
    * @param pt The position of the piece as Point(x, y) object.
    * @param truePiece true if real pieces should be returned; 
    *                  false if tiles should be returned.
    * @return CaissaPiece reference to the tile or piece on the square,
    *                     null if none corresponds to the given flag. 
    */
  public CaissaPiece pieceOrTileOn(final Point pt, final boolean truePiece) {
    CaissaPiece piece = null;
    // The piece to be found should be among the top pieces !!
    // Therefore, search must start from end of vector 
    for (int i = thePieces.size()-1; i >= 0; i--) {
      // Tile or piece must be exactly on passed position (not just under it!)
      if (pt.equals(((CaissaPiece) thePieces.elementAt(i)).getPos())) {
        piece = (CaissaPiece)thePieces.elementAt(i);
        if (truePiece && piece.kind != TILE || !truePiece && piece.kind == TILE)
          return piece;
        else
          piece = null;
      }
    }
    return piece;
  } // end pieceOrTileOn
    
  /** Remove all pieces in vector that are tagged.
    * The vector catchTagged is used to collect the pieces removed from the board.
    * @param catchTagged vector to store removed pieces in.
    * @param doRepaint true if board must be repainted to reflect the change.
    * @return boolean true if at least one piece was removed; false otherwise.
    */
  public synchronized boolean removeTagged(Vector catchTagged, boolean doRepaint) {
    boolean removed = false;
    Rectangle invalRect = new Rectangle();  
    
    for (int i = thePieces.size()-1; i >= 0; i--) {
      CaissaPiece piece = (CaissaPiece)thePieces.elementAt(i);
      if (piece.tagged) {
        // Put removed piece in the vector passed to caller
        if (catchTagged != null) catchTagged.addElement(piece);
        thePieces.removeElementAt(i);
        removed = true;
        invalRect.add(piece.getPieceBox());
      } // end if tagged
    } // end for i                
    if (removed && doRepaint) repaint(invalRect);
    return removed;
  } // end removeTagged
  
  /** Restore all tagged pieces in vector captured to the board, and remove
    * the tag. Use case is after taking back a move.
    * Don't check for valid coordinates of the pices in the vector.
    * @param captured vector wit pieces that should be restored
    * @param doRepaint true if board should be repainted to reflect the change.
    * @return boolean true if at least one piece was restored; false otherwise.
    */
  public synchronized boolean restorePieces(Vector captured, boolean doRepaint) {
    Rectangle invalRect = new Rectangle();  
    
    for (int i = captured.size()-1; i >= 0; i--) {
      CaissaPiece piece = (CaissaPiece)captured.elementAt(i);
      piece.tagged = false;
      thePieces.addElement(piece); // Restore piece to board
      invalRect.add(piece.getPieceBox());
    } // end for i                
    if (doRepaint && !captured.isEmpty()) repaint(invalRect);

    // Return value indicates wether a piece was restored to the board
    return !captured.isEmpty();
  } // end restorePieces
      
} // end class CaissaBoard
