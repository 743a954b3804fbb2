/*
 * With no custom level saved, PLAY LEVEL shows page 27 and returns to the main menu on item 1. Its
 * instructions page stops at 16 when scrolled down and steps back with UP.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayLevelTest extends Phone {

    @Test
    public void playLevelWithNothingSavedAsksForALevelAndInstructionsPage() throws Exception {
        start();
        toMenu();
        choose(1);
        waitFor(12, 2000);
        choose(1);
        waitFor(27, 5000);
        tap(LEFT_SOFT);
        waitFor(2, 2000);
        assertEquals(1, GameCanvas.menuIndex);
        tap(FIRE);
        waitFor(12, 2000);
        choose(2);
        waitFor(20, 2000);
        for (int i = 0; i < 20; i++) {
            tap(DOWN);
        }
        assertEquals(16, GameCanvas.helpPage);
        tap(UP);
        assertEquals(15, GameCanvas.helpPage);
        tap(FIRE);
        waitFor(12, 2000);
    }
}
