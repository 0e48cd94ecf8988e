/*
 * Tests Caissa's move rules on one board shared by all tests, started at play speed 0 and reset to
 * the standard position before each test. Each test plays white moves through a helper that runs
 * them without animation, reads the board back as a cell-by-cell text, and runs the same move
 * again to take it back and check that the earlier text returns. The last two tests check how
 * piece letters and move strings are read.
 */
package MelvaTor.Games.Caissa;

import static MelvaTor.Games.common.Players.position;
import static org.junit.Assert.*;

import MelvaTor.Games.common.Players;

import java.awt.Point;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CaissaRulesTest {

    private static CaissaBoard board;
    /**
     * The position text taken right after the reset, so takeBack can compare against it.
     */
    private String start;

    @BeforeClass
    public static void startPlayer() throws Exception {
        board = Players.board(Players.start("PlaySpeed", "0"));
    }

    @AfterClass
    public static void close() throws Exception {
        Players.closeAll();
    }

    @Before
    public void standardPosition() {
        // Moves that a test leaves on the board are undone here, so each test starts from the same
        // position.
        board.setupInitialPosition();
        start = position(board);
    }

    /** Plays a move of the white player without animation. */
    private CaissaMove play(String param) {
        // Reads the string into a move for the white side; the cast fails if parsing returns null.
        CaissaMove move = (CaissaMove) board.paramToMove(0, 1, param);
        move.setAnimate(false);
        move.run();
        return move;
    }

    /** Takes the move back and checks that every piece and tile is back. */
    private void takeBack(CaissaMove move, String before) {
        // Running a move that has already run plays it back, so the second run() is the take-back.
        move.run();
        assertEquals(before, position(board));
    }

    @Test
    public void aNonQueenMovingOntoAPieceSwapsPlacesWithIt() {
        // The white rook on C3 and the black rook on E5 trade cells, while both black tiles stay
        // where they were.
        CaissaMove move = play("C3-E5");
        String position = position(board);
        assertTrue(position, position.contains("E5:White Rook") && position.contains("C3:Black Rook"));
        assertTrue(position.contains("C3:Black Tile") && position.contains("E5:Black Tile"));
        takeBack(move, start);
    }

    @Test
    public void queensCaptureAndAreCapturedAndLeaveNoTileBehind() {
        // The queen on C2 captures the black queen on E6, and C2 is left with neither a piece nor
        // a tile.
        CaissaMove move = play("C2-E6");
        String position = position(board);
        assertTrue(position, position.contains("E6:White Queen") && !position.contains("Black Queen"));
        assertFalse(position.contains("C2:"));
        takeBack(move, start);

        // A bishop can capture a queen, and the bishop's D2 keeps its black tile, unlike the
        // queen's cell above.
        move = play("D2-E6");
        position = position(board);
        assertTrue(position, position.contains("E6:White Bishop") && !position.contains("Black Queen"));
        assertTrue(position.contains("D2:Black Tile"));
        takeBack(move, start);

        // A queen moving to a free cell ends there on a white tile, and C2 is again left empty.
        move = play("C2-C4");
        position = position(board);
        assertTrue(position, position.contains("C4:White Queen") && position.contains("C4:White Tile"));
        assertFalse(position.contains("C2:"));
        takeBack(move, start);
    }

    @Test
    public void aNonQueenMovingToACellWithoutATileTakesItsOldTileAlong() {
        // Once the queen has left, C2 has no tile, so the knight arriving from B2 brings B2's
        // white tile with it and B2 ends empty.
        play("C2-C4");
        String queenMoved = position(board);
        CaissaMove move = play("B2-C2");
        String position = position(board);
        assertTrue(position, position.contains("C2:White Knight") && position.contains("C2:White Tile"));
        assertFalse(position.contains("B2:"));
        takeBack(move, queenMoved);
    }

    @Test
    public void piecesStandingOnNoTileMoveOnWithoutOne() {
        // There and back: the queen ends on C2, where her earlier move left no tile.
        play("C2-C4");
        play("C4-C2");
        String queenOnNoTile = position(board);
        assertTrue(queenOnNoTile, queenOnNoTile.contains("C2:White Queen") && !queenOnNoTile.contains("C2:White Tile"));
        CaissaMove move = play("C2-D4");
        String position = position(board);
        assertTrue(position, position.contains("D4:White Queen"));
        assertFalse(position.contains("C2:"));
        takeBack(move, queenOnNoTile);

        // The knight moves onto the tileless C2 holding the white queen, and afterwards no white
        // queen is left on the board.
        play("B2-C2");
        String knightOnNoTile = position(board);
        assertTrue(knightOnNoTile, knightOnNoTile.contains("C2:White Knight") && !knightOnNoTile.contains("White Queen"));
        move = play("C2-C4");
        position = position(board);
        assertTrue(position, position.contains("C4:White Knight") && !position.contains("C2:"));
        takeBack(move, knightOnNoTile);
    }

    @Test
    public void charToKindReadsTheKindLetters() {
        assertEquals(CaissaBoard.QUEEN, board.charToKind('q'));
        assertEquals(CaissaBoard.ROOK, board.charToKind('R'));
        assertEquals(CaissaBoard.BISHOP, board.charToKind('B'));
        assertEquals(CaissaBoard.KNIGHT, board.charToKind('n'));
        // Both 'n' and 'K' read as a knight, and letters are read in either case.
        assertEquals(CaissaBoard.KNIGHT, board.charToKind('K'));
        assertEquals(CaissaBoard.TILE, board.charToKind('T'));
    }

    @Test
    public void moveStringsAreParsedIntoCells() {
        // Lower case is read as upper case, marks such as 'x' and '!' and spaces are skipped, and
        // H9 adds no cell, so the move holds A1, B2 and C3.
        CaissaMove move = (CaissaMove) board.paramToMove(0, 1, "a1-b2x C3! -H9");
        assertArrayEquals(new Point[] {new Point(0, 0), new Point(1, 1), new Point(2, 2)}, move.toArray());
        // A cell with two letters makes the whole string fail, so null is returned instead of a
        // partial move.
        assertNull(board.paramToMove(0, 1, "A1-BB2"));
    }
}
