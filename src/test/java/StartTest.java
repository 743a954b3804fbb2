/*
 * From the sound prompt, the main menu opens with its first item selected.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends Phone {

    @Test
    public void reachesTheMainMenuFromTheSoundPrompt() throws Exception {
        start();
        toMenu();
        assertEquals(0, GameCanvas.menuIndex);
    }
}
