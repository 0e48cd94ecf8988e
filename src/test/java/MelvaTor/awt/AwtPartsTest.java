package MelvaTor.awt;

import static org.junit.Assert.*;

import MelvaTor.Games.common.Players;

import java.awt.EventQueue;
import java.awt.Label;
import java.awt.event.ActionEvent;
import org.junit.Test;

public class AwtPartsTest {

    @Test
    public void okDialogShowsItsMessageAndOKClosesIt() throws Exception {
        OKDialog dialog = new OKDialog("Note", "Game saved.");
        assertTrue(dialog.isShowing());
        assertEquals("Game saved.", ((Label) Players.find(dialog, Label.class)).getText());
        EventQueue.invokeAndWait(() -> dialog.okButton.dispatchEvent(
            new ActionEvent(dialog.okButton, ActionEvent.ACTION_PERFORMED, "OK")));
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void transparentFilterMakesExactlyItsColourTransparent() {
        TransparentFilter filter = new TransparentFilter(0xFF336699);
        assertEquals(0x00336699, filter.filterRGB(0, 0, 0xFF336699));
        assertEquals(0xFF336698, filter.filterRGB(0, 0, 0xFF336698));
    }
}
