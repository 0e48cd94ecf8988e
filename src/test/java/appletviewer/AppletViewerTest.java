/*
 * Tests the applet viewer with the Caissa player: the example page, a page on a host the player
 * refuses, and a code base without the pictures. What the board paints is read through
 * Players.drawn, and each test's players are closed afterwards.
 */
package appletviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MelvaTor.Games.Caissa.CaissaBoard;
import MelvaTor.Games.common.GamePlayer;
import MelvaTor.Games.common.Players;

import java.applet.Applet;
import java.awt.Component;
import java.awt.image.ImageObserver;
import java.net.URL;
import org.junit.After;
import org.junit.Test;

public class AppletViewerTest {

    @After
    public void close() throws Exception {
        Players.closeAll();
    }

    @Test
    public void examplePageStartsWithTheStandardPosition() throws Exception {
        AppletViewer viewer = AppletViewer.read("caissa.html");
        Applet applet = Players.open(viewer);
        // The page's codebase resolves to the build's class folder.
        assertEquals(Players.url("target/classes/"), viewer.getCodeBase());
        // Parameter names are matched without regard to case.
        assertEquals("Hold", applet.getParameter("STARTUPACTION"));
        CaissaBoard board = (CaissaBoard) applet.getComponent(0);
        String position = Players.position(board);
        for (String piece : new String[] {"B2:White Knight", "C2:White Queen", "D2:White Bishop",
                "C3:White Rook", "F6:Black Knight", "E6:Black Queen", "D6:Black Bishop", "E5:Black Rook",
                "A1:Black Tile", "B1:White Tile", "G7:Black Tile"}) {
            assertTrue(position, position.contains(piece));
        }
        // Tile pictures are 32 pixels wide.
        assertTrue(board.getPieceImage(1, CaissaBoard.TILE).getWidth(board) == 32);
        assertTrue(Players.drawn(board::paint).contains("Drawing image"));
    }

    @Test
    public void aHostTheCodeDoesNotAllowIsRefused() throws Exception {
        // A page from an unlisted host gets the player started, but the board paints only a
        // refusal.
        GamePlayer player = Players.start(new URL("http://unlisted.example/caissa.html"),
                                          Players.url("target/classes/"));
        String shown = Players.drawn(player.getComponent(0)::paint);
        assertTrue(shown, shown.contains("Usage is not allowed on this host."));
    }

    @Test
    public void aCodeBaseWithoutThePicturesShowsALoadError() throws Exception {
        // src/ holds no pictures, so loading them fails and the board paints an error.
        GamePlayer player = Players.start(Players.url("caissa.html"), Players.url("src/"));
        String shown = Players.drawn(player.getComponent(0)::paint);
        assertTrue(shown, shown.contains("Load error, sorry."));
        Component board = player.getComponent(0);
        // The board's imageUpdate returns true even when told that all bits have arrived.
        assertTrue(board.imageUpdate(board.createImage(1, 1), ImageObserver.ALLBITS, 0, 0, 1, 1));
    }
}
