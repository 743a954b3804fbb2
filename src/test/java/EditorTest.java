import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EditorTest extends Phone {

    @Test
    public void buildsSavesAndPlaysALevelToLevelUpThenAgainFromPlayLevel() throws Exception {
        start();
        toMenu();
        choose(1);
        waitFor(12, 2000);
        choose(0);
        waitFor(8, 5000);
        LevelEditor ed = canvas.editor;
        option(2);
        assertFalse(ed.hasStart || ed.hasEnd);
        // A row of three big flat tiles with the start, a bone and the end
        for (int obstacle : new int[] {1, 2, 6}) {
            tap(FIRE);
            while (ed.obstacle != obstacle) {
                tap(51);
            }
            tap(RIGHT);
        }
        option(0);
        holdUntil(UP, () -> ed.timer > 100, 5000);
        int timer = ed.timer;
        tap(LEFT_SOFT);
        option(1);
        waitFor(3, 5000);
        // A level played from the editor leaves playingLevel false.
        assertFalse(GameCanvas.playingLevel);
        assertEquals(timer, GameCanvas.levelState.timeLimit);
        playToLevelUp();
        tap(FIRE);
        waitFor(3, 5000);
        assertTrue(LevelScene.titleShown);
        // RIGHT_SOFT on the replay's title returns to the editor, where the saved end is still in
        // column 2.
        tap(RIGHT_SOFT);
        waitFor(8, 5000);
        assertEquals(6, canvas.editor.obstacles[0][2][0]);
        option(3);
        waitFor(2, 5000);
        // PLAY LEVEL then replays the saved level from the main menu.
        choose(1);
        waitFor(12, 2000);
        choose(1);
        waitFor(3, 5000);
        playToLevelUp();
    }

    /** Starts the level on its title and walks east to the end; the bone on the way must be taken. */
    static void playToLevelUp() throws InterruptedException {
        assertTrue(LevelScene.titleShown);
        tap(FIRE);
        holdUntil(54, () -> LevelScene.levelClear, 10000);
        waitFor(4, 10000);
    }
}
