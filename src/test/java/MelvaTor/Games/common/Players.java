/*
 * Starts Caissa players through the applet viewer, remembers each viewer and player, and closes
 * them all once their threads are quiet. The remaining helpers act on a running player as a user
 * would: mouse and item events are dispatched on the AWT event thread and wait there until
 * handled. waitFor and settle poll for a state instead of sleeping a fixed time. position, drawn
 * and printed turn the board, a painter's drawing calls and standard output into text that tests
 * can match.
 */
package MelvaTor.Games.common;

import static org.junit.Assert.fail;

import MelvaTor.Games.Caissa.CaissaBoard;
import appletviewer.AppletViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import javax.swing.DebugGraphics;

/** Starts CaissaPlayers through the applet viewer and drives them as a user does. */
public class Players {

    /**
     * Parallel lists: index v holds a viewer and the player it opened, and closeAll walks both by
     * that index.
     */
    private static Vector viewers = new Vector();
    private static Vector players = new Vector();

    public static URL url(String path) throws Exception {
        // Relative paths resolve against the working directory.
        return new File(path).getAbsoluteFile().toURI().toURL();
    }

    /** A player on a local page, with name, value, name, value, ... parameters. */
    public static GamePlayer start(String... params) throws Exception {
        // Takes the example page as document base and the build's class folder as code base.
        return start(url("caissa.html"), url("target/classes/"), params);
    }

    public static GamePlayer start(URL docBase, URL codeBase, String... params) throws Exception {
        Hashtable table = new Hashtable();
        // Parameters come in name, value pairs; an odd count throws when params[p + 1] is read.
        for (int p = 0; p < params.length; p += 2) {
            table.put(params[p], params[p + 1]);
        }
        // 520 by 400 is the page size given to the applet.
        return open(new AppletViewer("MelvaTor.Games.Caissa.CaissaPlayer", docBase, codeBase, table, 520, 400));
    }

    public static GamePlayer open(AppletViewer viewer) throws Exception {
        viewers.addElement(viewer);
        // open() returns only after the applet has been initialized and started.
        players.addElement(viewer.open());
        return (GamePlayer) players.lastElement();
    }

    /** Closes the players once their threads are quiet: GamePlayer.stop()
        stops them, and a thread stopped inside AWT leaves AWT locked. */
    public static void closeAll() throws Exception {
        for (int v = 0; v < viewers.size(); v++) {
            GamePlayer player = (GamePlayer) players.elementAt(v);
            // A player without moves is closed once its controls panel is hidden; any other player
            // is closed once its sequence is held or at its end.
            if (player.moveSequence.isEmpty()) {
                waitFor("the end position", () -> !player.controlsPanel.isVisible());
            } else {
                settle(player);
            }
            Thread.sleep(200);
            ((AppletViewer) viewers.elementAt(v)).close();
        }
        // Cleared so the next test's closeAll does not close these players a second time.
        viewers.removeAllElements();
        players.removeAllElements();
    }

    public static CaissaBoard board(GamePlayer player) {
        return (CaissaBoard) player.theBoard;
    }

    public static void waitFor(String what, BooleanSupplier done) throws Exception {
        // Ten seconds, polled every 20 ms; on timeout the test fails naming what it waited for.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the sequence is held or at its end. */
    public static void settle(GamePlayer player) throws Exception {
        // The status test relies on held and at-end being the highest status values.
        waitFor("a held sequence", () -> player.moveSequence.getStatus() >= Sequence.HOLDING);
        Thread.sleep(100);
    }

    public static void mouse(Component c, int id, int x, int y) throws Exception {
        // invokeAndWait runs the dispatch on the event thread and returns after the listeners have
        // run, so a test can check the result right away.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(
            new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    public static void click(Component c, int x, int y) throws Exception {
        // Only a press and a release are sent, with no MOUSE_CLICKED event.
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
    }

    /** Clicks control button b: 0 Play/Hold, 1 step back, 2 step forward, 3 first, 4 last. */
    public static void press(GamePlayer player, int b) throws Exception {
        Component button = player.controlsPanel.getComponent(b);
        // Clicks the middle of the button, so the event lands inside it.
        click(button, button.size().width / 2, button.size().height / 2);
    }

    public static void clickCell(GamePlayer player, String cell) throws Exception {
        // The cell is given as an upper-case letter and a single digit: "B2" becomes (1, 1).
        Point center = player.theBoard.cellCenter(new Point(cell.charAt(0) - 'A', cell.charAt(1) - '1'));
        click(player.theBoard, center.x, center.y);
    }

    public static void itemEvent(Component c, Object item) throws Exception {
        // The component must implement ItemSelectable, or the cast fails.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(
            new ItemEvent((java.awt.ItemSelectable) c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED)));
    }

    public static Component find(Container in, Class type) {
        for (int c = 0; c < in.getComponentCount(); c++) {
            Component comp = in.getComponent(c);
            // Depth first in component order; a container that matches is returned without
            // searching inside it.
            Component found = type.isInstance(comp) ? comp
                : comp instanceof Container ? find((Container) comp, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every piece and tile on the board, cell by cell: "B2:White Knight C2:White Tile ...". */
    public static String position(CaissaBoard board) {
        // Rows from 1 to 7 and, within a row, columns A to G, so "A2" comes after "G1"; on one
        // cell the piece is listed before the tile.
        StringBuffer pos = new StringBuffer();
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 7; x++) {
                Point cell = new Point(x, y);
                String name = board.boardCellName(cell);
                if (board.pieceOn(cell) != null) {
                    pos.append(name).append(':').append(board.pieceOn(cell).getPieceName()).append(' ');
                }
                if (board.tileOn(cell) != null) {
                    pos.append(name).append(':').append(board.tileOn(cell).getPieceName()).append(' ');
                }
            }
        }
        return pos.toString();
    }

    /** The strings that painter draws. */
    public static String drawn(Consumer<Graphics> painter) {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The log stream is static for DebugGraphics, so each call sets it anew.
        DebugGraphics.setLogStream(new PrintStream(log));
        DebugGraphics g = new DebugGraphics(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
        // The 600 by 600 clip bounds the drawing to the image.
        g.setClip(0, 0, 600, 600);
        // LOG_OPTION makes each drawing call write a line, including the strings drawn, to the log
        // stream.
        g.setDebugOptions(DebugGraphics.LOG_OPTION);
        painter.accept(g);
        return log.toString();
    }

    public interface Action {
        void run() throws Exception;
    }

    /** What runs prints on standard output. */
    public static String printed(Action runs) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Auto-flush so that each println reaches the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            runs.run();
        } finally {
            // Restored in finally so a failing action does not leave standard output captured.
            System.setOut(out);
        }
        return printed.toString();
    }
}
