/*
 * Tests the small AWT helpers: OKDialog, Timer, ScrollLabel and TransparentFilter. The timer test
 * records the thread of each alarm and checks that every one has ended after stop. The ScrollLabel
 * test catches the scroll thread inside its scrolling step, suspends the label there and checks
 * that setText still returns and that the thread ends once the label is removed.
 */
package MelvaTor.awt;

import static org.junit.Assert.*;

import MelvaTor.Games.common.Players;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;

public class AwtPartsTest {

    @Test
    public void okDialogShowsItsMessageAndOKClosesIt() throws Exception {
        // The dialog is showing as soon as it is constructed.
        OKDialog dialog = new OKDialog("Note", "Game saved.");
        assertTrue(dialog.isShowing());
        assertEquals("Game saved.", ((Label) Players.find(dialog, Label.class)).getText());
        // The OK action is sent on the event thread, and after it the dialog is disposed.
        EventQueue.invokeAndWait(() -> dialog.okButton.dispatchEvent(
            new ActionEvent(dialog.okButton, ActionEvent.ACTION_PERFORMED, "OK")));
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void aRestartedOrStoppedTimerLeavesNoThreadBehind() throws Exception {
        Vector<Thread> fired = new Vector<>();
        // The observer restarts the timer from inside its first alarm, so a second alarm must
        // still follow.
        Timer timer = new Timer((timed, alarm) -> {
            fired.addElement(Thread.currentThread());
            if (fired.size() == 1) {
                ((Timer) timed).restart();
            }
        }, 20);
        timer.start();
        Players.waitFor("the alarm after the observer's restart", () -> fired.size() == 2);
        timer.restart();
        Players.waitFor("the alarm after a restart", () -> fired.size() == 3);
        timer.pause();
        timer.stop();
        // Each alarm's thread gets two seconds to end; a restarted or stopped timer must not leave
        // one running.
        for (Thread thread : fired) {
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void aHeldScrollLabelStaysUsableAndItsThreadEndsWhenRemoved() throws Exception {
        CountDownLatch inNextPos = new CountDownLatch(1);
        Thread[] scroller = new Thread[1];
        // The text is longer than the label, so the label scrolls on a thread of its own.
        ScrollLabel label = new ScrollLabel("a comment that is far too long for the label, so that it scrolls on and on") {
            public void repaint() {
                // The scroll step calls repaint while holding the label's lock with doScroll on;
                // the first such call records the scroll thread and keeps it there for 500 ms.
                if (scroller[0] == null && doScroll && Thread.holdsLock(this)) { // in nextPos
                    scroller[0] = Thread.currentThread();
                    inNextPos.countDown();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
                super.repaint();
            }
        };
        Frame frame = new Frame();
        frame.add(label);
        frame.setSize(200, 80);
        frame.setVisible(true);
        try {
            inNextPos.await();
            // Suspended while the scroll thread is inside its step, the label must still let
            // setText finish within three seconds.
            label.suspend();
            Thread setText = new Thread(() -> label.setText("Queen out"));
            setText.start();
            setText.join(3000);
            label.resume();
            assertFalse(setText.isAlive());
            // Removing the label from the frame must end the scroll thread.
            EventQueue.invokeAndWait(() -> frame.remove(label));
            scroller[0].join(3000);
            assertFalse(scroller[0].isAlive());
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void transparentFilterMakesExactlyItsColourTransparent() {
        TransparentFilter filter = new TransparentFilter(0xFF336699);
        // A pixel of exactly the filter's colour gets alpha 0 and keeps its RGB.
        assertEquals(0x00336699, filter.filterRGB(0, 0, 0xFF336699));
        // A colour one step off in blue keeps its full alpha.
        assertEquals(0xFF336698, filter.filterRGB(0, 0, 0xFF336698));
    }
}
