import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TwoPlayerTest extends Phone {

    @Test
    public void eachPlayerPlaysOnceAndTheCompareShowsTheWinner() throws Exception {
        start();
        toMenu();
        // GOA: both players fall off (or time out), counted 1000 s each: MATCH DRAWN
        choose(2);
        waitFor(14, 2000);
        choose(0);
        waitFor(15, 2000);
        choose(0);
        // '8' (56) walks off GOA, and the round ends on screen 66.
        turn(22, 56);
        assertEquals(66, GameCanvas.screenState);
        tap(FIRE);
        turn(23, 56);
        assertEquals(66, GameCanvas.screenState);
        tap(FIRE);
        waitFor(24, 2000);
        // A fall counts as 1000 s for that player.
        assertEquals(1000, canvas.timeTaken1);
        assertEquals(1000, canvas.timeTaken2);
        tap(LEFT_SOFT);
        waitFor(2, 2000);
        // The editor's slot 2: player 1 reaches the end, player 2 falls off: PLAYER 1 wins
        choose(2);
        waitFor(14, 2000);
        choose(3);
        waitFor(8, 5000);
        option(1);
        // '6' (54) walks player 1 to the end, which gives screen 4 and under 100 s.
        turn(22, 54);
        assertEquals(4, GameCanvas.screenState);
        assertTrue(canvas.timeTaken1 < 100);
        tap(FIRE);
        // '4' (52) walks player 2 off the level.
        turn(23, 52);
        assertEquals(66, GameCanvas.screenState);
        tap(FIRE);
        waitFor(24, 2000);
        assertEquals(1000, canvas.timeTaken2);
        tap(LEFT_SOFT);
        waitFor(2, 2000);
        // Leaving the compare page turns two-player mode off.
        assertFalse(canvas.twoPlayerMode);
    }

    /** On the "PLAYER n / PLAY LEVEL!" page, OK, START, then walks with the key until the round ends. */
    static void turn(int page, int key) throws InterruptedException {
        waitFor(page, 5000);
        tap(FIRE);
        waitFor(3, 5000);
        tap(FIRE);
        // The round ends on a screen change or a cleared level. The next await waits for the
        // screen to leave play.
        holdUntil(key, () -> GameCanvas.screenState != 3 || LevelScene.levelClear, 60000);
        await("end of play", () -> GameCanvas.screenState != 3, 10000);
    }
}
