/*
 * Tests a Caissa player's reading of its page parameters and its controls, move list, comments,
 * status line, language and applet info. Each test starts a player through Players, usually waits
 * for its sequence to hold, then presses buttons or selects list rows and polls until the board
 * reaches the expected ply. The texts are read from the first Label (the status) and the first
 * ScrollLabel (the comment) found in the player. Sequence.setSeqPlayTempo is static, so tests that
 * slow it set it back to 0.
 */
package MelvaTor.Games.common;

import static MelvaTor.Games.common.Players.*;
import static org.junit.Assert.*;

import MelvaTor.awt.ScrollLabel;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Label;
import java.awt.List;
import org.junit.After;
import org.junit.Test;

public class GamePlayerTest {

    /**
     * Four plies with a comment on White_1 and on Black_2, plus a final comment.
     */
    private static final String[] GAME = {"PlaySpeed", "0",
        "White_1", "C3-C5", "White_1_comment", "Rook out", "Black_1", "D6-B4",
        "White_2", "B2-D3", "Black_2", "E6-C4", "Black_2_comment", "Queen out",
        "FinalComment", "Even game"};

    @After
    public void close() throws Exception {
        closeAll();
    }

    private static String status(GamePlayer player) {
        return ((Label) find(player, Label.class)).getText();
    }

    private static String comment(GamePlayer player) {
        return ((ScrollLabel) find(player, ScrollLabel.class)).message;
    }

    @Test
    public void setupParametersPlaceTilesAndPieces() throws Exception {
        // An entry with a letter gets that side's piece and no tile; a bare cell such as A1 gets
        // only a tile. Entries that are not cells (BQ, blanks) are skipped, lower case is
        // accepted, and ';' separates like ','. The expected text lists row 1 first, so A1 comes
        // before A2 and B2.
        GamePlayer player = start("PlaySpeed", "0", "White_Setup", "A1,B2Q,c3r,BQ, ,D4N, ", "Black_Setup", "E5K;A2");
        assertEquals("A1:Black Tile A2:White Tile B2:White Queen C3:White Rook D4:White Knight E5:Black Knight ",
                     position(board(player)));
    }

    @Test
    public void movesReplayFromTheParametersToTheFirstThatDoesNotParse() throws Exception {
        // C3-C5-E5 takes the rook through C5 onto E5, where it trades cells with the black rook.
        // B2-CC3 does not parse, so White_2 and the Black_2 after it are dropped, leaving two
        // plies.
        GamePlayer player = start("PlaySpeed", "0", "startupAction", "GotoEnd",
                                  "White_1", "C3-C5-E5", "Black_1", "F6xD5", "White_2", "B2-CC3", "Black_2", "E5-E4");
        settle(player);
        assertEquals(2, player.moveSequence.size());
        assertEquals(2, player.theBoard.getCurrentPly());
        String position = position(board(player));
        assertTrue(position, position.contains("E5:White Rook") && position.contains("C5:Black Rook")
                             && position.contains("D5:Black Knight") && !position.contains("F6:Black Knight"));
        assertEquals("White to move", status(player));
    }

    @Test
    public void aGameCanStartAtALaterMoveAndPlayAtOnce() throws Exception {
        // Reading starts at Black_3, so the earlier White_3 is ignored and its knight stays on B2.
        // Black_3 is ply 6, so after White_4 the board is at ply 7 with black to move.
        GamePlayer player = start("PlaySpeed", "0", "startupAction", "Play", "StartupMove", "Black_3",
                                  "Black_3", "E5-E4", "White_4", "C3-C4", "White_3", "B2-B3");
        waitFor("the end", () -> player.moveSequence.getStatus() == Sequence.AT_END);
        settle(player);
        List moves = (List) find(player, List.class);
        // A black ply is listed without a move number, indented to line up with the numbered white
        // plies.
        assertEquals("   E5-E4", moves.getItem(0));
        assertEquals(" 4.C3-C4", moves.getItem(1));
        assertEquals(7, player.theBoard.getCurrentPly());
        assertTrue(position(board(player)).contains("B2:White Knight"));
        assertEquals("Black to move", status(player));
    }

    /** Presses control button b and waits until the sequence holds at ply. */
    private static void go(GamePlayer player, int b, int ply) throws Exception {
        // The button click only starts the change, so go polls for the ply and then waits for the
        // sequence to hold.
        press(player, b);
        waitFor("ply " + ply, () -> player.theBoard.getCurrentPly() == ply);
        settle(player);
    }

    @Test
    public void theControlButtonsStepPlayAndHold() throws Exception {
        GamePlayer player = start(GAME);
        settle(player);
        // Without a startupAction the player holds at ply 0.
        assertEquals("Held", status(player));
        assertEquals(0, player.theBoard.getCurrentPly());
        // Button 2 steps forward one ply, button 1 steps back, button 4 goes to the last ply and
        // button 3 to the first.
        go(player, 2, 1);
        go(player, 2, 2);
        go(player, 1, 1);
        // Stepping back from ply 2 undoes Black_1's D6-B4, so the bishop is on D6 again.
        assertTrue(position(board(player)).contains("D6:Black Bishop"));
        go(player, 4, 4);
        assertEquals(3, player.moveSequence.getStatus());
        go(player, 3, 0);
        assertEquals("Held", status(player));
        assertTrue(position(board(player)).contains("C3:White Rook"));

        // A slower tempo gives the test time to press Hold while the game is still playing.
        Sequence.setSeqPlayTempo(3);
        Component play = player.controlsPanel.getComponent(0);
        press(player, 0);
        // While playing, the first control is replaced by another component, which the test takes
        // as the Hold button.
        waitFor("Hold", () -> status(player).equals("Playing...") && player.controlsPanel.getComponent(0) != play);
        press(player, 0);
        waitFor("holding", () -> status(player).equals("Held"));
        settle(player);
        int held = player.theBoard.getCurrentPly();
        // Hold stops play before the last ply, and the 500 ms pause checks that play does not go
        // on.
        assertTrue(held < 4);
        Thread.sleep(500);
        assertEquals(held, player.theBoard.getCurrentPly());
        // With the tempo back at 0, Play runs the rest of the game to ply 4.
        Sequence.setSeqPlayTempo(0);
        press(player, 0);
        waitFor("the end", () -> player.moveSequence.getStatus() == Sequence.AT_END);
        assertEquals(4, player.theBoard.getCurrentPly());
    }

    @Test
    public void aControlPressedDuringAStepIsCarriedOut() throws Exception {
        GamePlayer player = start(GAME);
        settle(player);
        // At tempo 30 one step takes about three seconds, so the Last press arrives while the step
        // is still running.
        Sequence.setSeqPlayTempo(30);
        press(player, 2);
        waitFor("the step", () -> player.moveSequence.getStatus() == Sequence.RUNNING);
        press(player, 4);
        Thread.sleep(1200); // the command reaches the sequence within a second, the step takes three
        Sequence.setSeqPlayTempo(0);
        // The Last press was not lost during the step: the sequence still reaches its end at ply
        // 4.
        waitFor("the end", () -> player.moveSequence.getStatus() == Sequence.AT_END);
        assertEquals(4, player.theBoard.getCurrentPly());
    }

    @Test
    public void theMoveListListsThePliesAndGoesToTheSelectedOne() throws Exception {
        GamePlayer player = start(GAME);
        settle(player);
        List moves = (List) find(player, List.class);
        // One row per ply, with a final row for the side to move after the last ply.
        assertArrayEquals(new String[] {" 1.C3-C5", "   D6-B4", " 2.B2-D3", "   E6-C4", " * White"},
                          moves.getItems());
        Thread.sleep(300);
        moves.select(3);
        // List.select fires no item event, so the test dispatches one with the row index as the
        // item.
        itemEvent(moves, Integer.valueOf(3));
        waitFor("ply 3", () -> player.theBoard.getCurrentPly() == 3);
        settle(player);
        String position = position(board(player));
        // Selecting row i goes to ply i, the position before that row's move: row 3 lists E6-C4,
        // yet the queen is still on E6.
        assertTrue(position, position.contains("D3:White Knight") && position.contains("E6:Black Queen"));
        Thread.sleep(300);
        moves.select(0);
        itemEvent(moves, Integer.valueOf(0));
        // The list's selection follows the board, so row 0 must be selected once ply 0 is reached.
        waitFor("ply 0", () -> player.theBoard.getCurrentPly() == 0 && moves.getSelectedIndex() == 0);
        settle(player);
        assertTrue(position(board(player)).contains("B2:White Knight"));
    }

    @Test
    public void commentsAndStatusFollowTheGame() throws Exception {
        GamePlayer player = start(concat(GAME, "EndMessage", "Draw agreed"));
        settle(player);
        // At ply p the comment of the ply after it is shown, so ply 0 shows White_1's comment.
        assertEquals("Rook out", comment(player));
        go(player, 4, 4);
        // At the end, EndMessage becomes the status and FinalComment becomes the comment.
        assertEquals("Draw agreed", status(player));
        assertEquals("Even game", comment(player));
        go(player, 1, 3);
        // Ply 3 shows the comment of ply 4, Black_2.
        assertEquals("Queen out", comment(player));
        assertEquals("Held", status(player));
    }

    private static String[] concat(String[] a, String... b) {
        // copyOf fills the extra places with null, and arraycopy then overwrites them with b.
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void dutchTexts() throws Exception {
        // The language parameter NL switches the status line, the flip box label and the move list
        // to Dutch.
        GamePlayer player = start(concat(GAME, "language", "NL"));
        settle(player);
        assertEquals("Gestopt", status(player));
        assertEquals("draai bord", ((Checkbox) find(player, Checkbox.class)).getLabel());
        assertEquals(" * Wit", ((List) find(player, List.class)).getItem(4));
        go(player, 4, 4);
        assertEquals("Wit aan zet", status(player));
    }

    @Test
    public void appletAndParameterInfo() throws Exception {
        GamePlayer player = start("PlaySpeed", "0");
        String info = player.getAppletInfo();
        // The info text is checked only at its start and its end.
        assertTrue(info, info.startsWith("Caissa Player v.1.3") && info.endsWith("players: White and Black."));
        String[][] params = player.getParameterInfo();
        // Each row holds a parameter name, its type and a description that ends with the default.
        assertEquals(10, params.length);
        assertEquals("startupMove", params[3][0]);
        assertTrue(params[3][2].endsWith("(default: 'White_1')"));
        // PlaySpeed counts tenths of a second between moves, which is why the tests pass 0.
        assertArrayEquals(new String[] {"PlaySpeed", "number",
            "wait between moves in tenth of seconds ; values 0,..,100 (default: 10)"}, params[9]);
    }
}
