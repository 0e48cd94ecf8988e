/*
 * Tests the board's mouse handling, cell tips and flipping on players started through the Players
 * helper, with each test's players closed afterwards. Clicks on cells are checked by what they
 * print and by which cells turn hot. The tip is checked through what its draw method logs. The
 * flip box is checked through cell centres, game coordinates and the board image.
 */
package MelvaTor.Games.common;

import static MelvaTor.Games.common.Players.*;
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import org.junit.After;
import org.junit.Test;

public class GameBoardTest {

    /**
     * One white ply and one black ply, played at speed 0.
     */
    private static final String[] GAME = {"PlaySpeed", "0", "White_1", "C3-C5", "Black_1", "D6-B4"};

    @After
    public void close() throws Exception {
        closeAll();
    }

    @Test
    public void clickedCellsAtTheEndBecomeHotAndGoToThePage() throws Exception {
        // GotoEnd puts the game at its end before any click, so the clicks are taken.
        GamePlayer player = start("PlaySpeed", "0", "White_1", "C3-C5", "startupAction", "GotoEnd");
        settle(player);
        String printed = printed(() -> {
            clickCell(player, "A1");
            clickCell(player, "B2");
            clickCell(player, "C3");
        });
        // Each click after the first prints the cell before it and the new cell as a move, so the
        // third click prints B2-C3, not A1-B2-C3.
        assertEquals("setMoveString(A1)\nsetMoveString(A1-B2)\nsetMoveString(B2-C3)\n", printed);
        // Only the two latest cells stay hot: A1 drops out when C3 is clicked.
        assertFalse(player.theBoard.isHotcell(new Point(0, 0)));
        assertTrue(player.theBoard.isHotcell(new Point(1, 1)) && player.theBoard.isHotcell(new Point(2, 2)));

        // Button 3 goes to the first ply, and that clears the hot cells.
        press(player, 3);
        assertFalse(player.theBoard.isHotcell(new Point(2, 2)));
    }

    @Test
    public void aClickOffTheCellsDoesNothing() throws Exception {
        GamePlayer player = start("PlaySpeed", "0");
        clickCell(player, "B2");
        // x = 3 lies outside every cell, so the click prints nothing and B2 stays hot.
        String printed = printed(() -> click(player.theBoard, 3, 100));
        assertEquals("", printed);
        assertTrue(player.theBoard.isHotcell(new Point(1, 1)));
    }

    @Test
    public void clicksDuringTheGameAreIgnored() throws Exception {
        // The game is held at its first ply with moves still to come, so the click on B2 marks no
        // cell.
        GamePlayer player = start(GAME);
        settle(player);
        clickCell(player, "B2");
        assertFalse(player.theBoard.isHotcell(new Point(1, 1)));
    }

    @Test
    public void theTipNamesTheCellAndItsPiece() throws Exception {
        // TipTime is set to 50 so the tip shows soon after the mouse enters.
        GamePlayer player = start("PlaySpeed", "0", "TipTime", "50");
        Point b2 = player.theBoard.cellCenter(new Point(1, 1));
        mouse(player.theBoard, MouseEvent.MOUSE_ENTERED, b2.x, b2.y);
        // The tip waits its time before it shows, so the test polls for it.
        waitFor("the tip", () -> player.theBoard.theTip.isVisable());
        assertTrue(drawn(player.theBoard.theTip::draw).contains("\"B2 , White Knight\""));

        // 32 pixels up from B2's centre lands in B3; moving the mouse hides the tip at once.
        mouse(player.theBoard, MouseEvent.MOUSE_MOVED, b2.x, b2.y - 32);
        assertFalse(player.theBoard.theTip.isVisable());
        waitFor("the tip", () -> player.theBoard.theTip.isVisable());
        // B3 has no piece, so the tip names only the cell.
        assertTrue(drawn(player.theBoard.theTip::draw).contains("\"B3\""));
    }

    @Test
    public void theFlipBoxTurnsTheBoard() throws Exception {
        GamePlayer player = start(GAME);
        GameBoard board = player.theBoard;
        Point g7 = board.cellCenter(new Point(6, 6));
        Image whiteView = board.boardImage;
        Checkbox flip = (Checkbox) find(player, Checkbox.class);
        // setState fires no item event, so the test dispatches one itself.
        flip.setState(true);
        itemEvent(flip, flip.getLabel());
        assertTrue(board.getBoardIsFlipped());
        // Flipped, A1's centre is where G7's centre was, and gameCoord maps that point back to A1.
        assertEquals(g7, board.cellCenter(new Point(0, 0)));
        assertEquals(new Point(0, 0), board.gameCoord(g7));
        // The flipped view is drawn into a new board image.
        assertNotSame(whiteView, board.boardImage);

        flip.setState(false);
        itemEvent(flip, flip.getLabel());
        // Turning the flip back restores the very same image object, not a fresh copy.
        assertSame(whiteView, board.boardImage);
        assertEquals(new Point(6, 6), board.gameCoord(g7));
    }
}
