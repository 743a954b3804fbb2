/*
 * Opens EXIT from the main menu and answers NO; the same MIDlet stays on the main menu. Then it
 * reopens the prompt and answers YES; the MIDlet ends and GameCanvas's static camera and player
 * are null.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {

    @Test
    public void noKeepsTheGameAndYesEndsIt() throws Exception {
        start();
        toMenu();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        choose(6);
        waitFor(92, 5000);
        press(RIGHT_SOFT);
        waitFor(2, 5000);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        press(FIRE);
        waitFor(92, 5000);
        press(LEFT_SOFT);
        await("end", () -> MIDletBridge.getCurrentMIDlet() != midlet, 10000);
        assertNull(GameCanvas.camera);
        assertNull(GameCanvas.player);
    }
}
