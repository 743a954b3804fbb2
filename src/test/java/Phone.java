import java.util.function.BooleanSupplier;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts BestFriend in MicroEmulator without a display, and presses the phone's keys. */
abstract class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameCanvas canvas;

    /** Starts the game and waits out the logo for the sound prompt. */
    static void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "128", "160", "BestFriend"});
        canvas = ((BestFriend) MIDletBridge.getCurrentMIDlet()).gameCanvas;
        waitFor(29, 20000);
    }

    /** From the sound prompt, answers YES and leaves the title for the main menu. */
    static void toMenu() throws Exception {
        press(LEFT_SOFT);
        waitFor(1, 2000);
        press(FIRE);
        waitFor(2, 2000);
    }

    static void press(int key) throws InterruptedException {
        hold(key, 1);
    }

    /** Holds the key down over the given number of the game's 100 ms ticks. */
    static void hold(int key, int ticks) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(100L * ticks + 50);
        canvas.keyReleased(key);
        Thread.sleep(150);
    }

    static void waitFor(int screenState, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (GameCanvas.screenState != screenState && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        if (GameCanvas.screenState != screenState) {
            throw new AssertionError("screen " + GameCanvas.screenState + ", not " + screenState);
        }
    }

    /** On a menu, moves down to the item at the index and selects it. */
    static void choose(int index) throws InterruptedException {
        for (int i = 0; i < 7 && GameCanvas.menuIndex != index; i++) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    /** In the level editor, opens OPTIONS and selects the item at the index. */
    static void option(int index) throws InterruptedException {
        tap(LEFT_SOFT);
        for (int i = 0; i < 5 && canvas.minigame.menuIndex != index; i++) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    /** Holds the key over at least one whole tick of the game. */
    static void tap(int key) throws InterruptedException {
        canvas.keyPressed(key);
        for (int i = 0; i < 2; i++) {
            long t = canvas.elapsedMs;
            await("tick", () -> canvas.elapsedMs != t, 5000);
        }
        canvas.keyReleased(key);
    }

    /** Holds the key until the condition holds. */
    static void holdUntil(int key, BooleanSupplier done, long ms) throws InterruptedException {
        canvas.keyPressed(key);
        try {
            await("end of hold", done, ms);
        } finally {
            canvas.keyReleased(key);
        }
    }

    /** Waits until the condition holds. */
    static void await(String what, BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + " on screen " + GameCanvas.screenState);
            }
            Thread.sleep(20);
        }
    }

    static int dogX() {
        return GameCanvas.gameWorld.getPosition().getX();
    }

    static int dogZ() {
        return GameCanvas.gameWorld.getPosition().getZ();
    }
}
