import java.util.function.BooleanSupplier;

import com.mascotcapsule.micro3d.v3.Vector3D;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts BestFriend in MicroEmulator without a display, and presses the phone's keys. */
abstract class Phone {

    /**
     * Arrow and soft keys have negative codes, while digits use their character codes, as 51 is
     * '3'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameCanvas canvas;

    /** Starts the game and waits out the logo for the sound prompt. */
    static void start() throws Exception {
        start(null);
    }

    /** Starts the game with this PARAM record in its record store, as a restart finds the saved progress. */
    static void start(byte[] param) throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "128", "160", "BestFriend"});
        canvas = ((BestFriend) MIDletBridge.getCurrentMIDlet()).gameCanvas;
        // setRecord replaces a PARAM already there. It is written before the logo ends, when the
        // game reads it.
        if (param != null) {
            RecordStore store = RecordStore.openRecordStore("PARAM", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(param, 0, param.length);
            } else {
                store.setRecord(1, param, 0, param.length);
            }
            store.closeRecordStore();
        }
        // Screen 29 is the sound prompt.
        waitFor(29, 20000);
    }

    /** From the sound prompt, answers YES and leaves the title for the main menu. */
    static void toMenu() throws Exception {
        press(LEFT_SOFT);
        waitFor(1, 2000);
        press(FIRE);
        waitFor(2, 2000);
    }

    /** From the main menu, ADVENTURE, TROPICAL and GOA open GOA's title. */
    static void toGoa() throws Exception {
        toMenu();
        press(FIRE);
        waitFor(11, 2000);
        press(FIRE);
        waitFor(15, 2000);
        press(FIRE);
        waitFor(3, 5000);
    }

    /** The PARAM record (186 bytes) as the game saved it. */
    static byte[] param() throws Exception {
        return RecordStore.openRecordStore("PARAM", false).getRecord(1);
    }

    static void press(int key) throws InterruptedException {
        hold(key, 1);
    }

    /** Holds the key down over the given number of the game's 100 ms ticks. */
    static void hold(int key, int ticks) throws InterruptedException {
        canvas.keyPressed(key);
        // The extra 50 ms makes the press span the ticks, and the 150 ms after release lets the
        // game react.
        Thread.sleep(100L * ticks + 50);
        canvas.keyReleased(key);
        Thread.sleep(150);
    }

    /** Holds the key over at least one whole tick of the game. */
    static void tap(int key) throws InterruptedException {
        canvas.keyPressed(key);
        // The first tick change may end a tick that began before the press, so only the second one
        // surely saw the key down.
        for (int i = 0; i < 2; i++) {
            long t = canvas.elapsedMs;
            await("tick", () -> canvas.elapsedMs != t, 5000);
        }
        canvas.keyReleased(key);
    }

    /** Holds the key until the condition holds. */
    static void holdUntil(int key, BooleanSupplier done, long ms) throws InterruptedException {
        canvas.keyPressed(key);
        // Releasing in finally keeps a timeout from leaving the key held.
        try {
            await("end of hold", done, ms);
        } finally {
            canvas.keyReleased(key);
        }
    }

    /** Holds the walking key until the puppy will stop near x (alongX) or z = to, then waits until it stands. */
    static void walk(int key, boolean alongX, int to) throws InterruptedException {
        int dir = Integer.signum(to - at(alongX));
        long end = System.currentTimeMillis() + 20000;
        canvas.keyPressed(key);
        // Leaves early if the screen changes, for example on a cleared level, or after 20 s.
        while (GameCanvas.screenState == 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            Vector3D v = GameCanvas.player.controller.getVelocity();
            int speed = Math.abs(alongX ? v.getX() : v.getZ());
            // Releases once the distance left is within the glide, speed² / 8 + speed; for
            // example, speed 40 stops 240 short.
            if ((to - at(alongX)) * dir <= speed * speed / 8 + speed) {
                break;
            }
        }
        canvas.keyReleased(key);
        int last;
        // The puppy counts as standing once two samples 250 ms apart agree.
        do {
            last = at(alongX);
            Thread.sleep(250);
        } while (at(alongX) != last);
    }

    /** The puppy's x (alongX) or z. */
    static int at(boolean alongX) {
        Vector3D p = GameCanvas.player.getPosition();
        return alongX ? p.getX() : p.getZ();
    }

    /** On a menu, moves down to the item at the index and selects it. */
    static void choose(int index) throws InterruptedException {
        // At most 7 DOWNs, then FIRE selects whatever item the cursor has reached.
        for (int i = 0; i < 7 && GameCanvas.menuIndex != index; i++) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    /** In the level editor, opens OPTIONS and selects the item at the index. */
    static void option(int index) throws InterruptedException {
        tap(LEFT_SOFT);
        // At most 5 DOWNs through OPTIONS.
        for (int i = 0; i < 5 && canvas.editor.menuIndex != index; i++) {
            tap(DOWN);
        }
        tap(FIRE);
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

    static void waitFor(int screenState, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (GameCanvas.screenState != screenState && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        if (GameCanvas.screenState != screenState) {
            throw new AssertionError("screen " + GameCanvas.screenState + ", not " + screenState);
        }
    }
}
