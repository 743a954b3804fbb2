import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TriesTest extends Phone {

    @Test
    public void aFallAndATimeOutEachCostATryAndTheLastTryEndsTheGame() throws Exception {
        start();
        toGoa();
        // A game starts with 3 tries.
        assertEquals(3, GameCanvas.attempts);
        fallOffGoa();
        // Screen 5 follows a fall while tries remain.
        waitFor(5, 10000);
        assertEquals(2, GameCanvas.attempts);
        press(FIRE);
        waitFor(3, 2000);
        press(FIRE);
        java.lang.reflect.Field limit = LevelScene.class.getDeclaredField("timeLimit");
        limit.setAccessible(true);
        // A 1 s limit makes the time-out come quickly. timeTaken is a long, so setLong is used.
        limit.setLong(canvas.level, 1000L);
        press('0'); // the clock starts with a key held in play
        waitFor(25, 10000);
        assertEquals(1, GameCanvas.attempts);
        press(FIRE);
        waitFor(3, 2000);
        fallOffGoa();
        // With the last try gone, the fall shows screen 6 and FIRE returns to the menu.
        waitFor(6, 10000);
        assertEquals(0, GameCanvas.attempts);
        press(FIRE);
        waitFor(2, 2000);
    }

    /** Starts the level and walks off the edge behind the start: on the ground layer that is a fall. */
    private static void fallOffGoa() throws InterruptedException {
        press(FIRE);
        canvas.keyPressed('8');
        waitFor(3, 1000);
    }
}
