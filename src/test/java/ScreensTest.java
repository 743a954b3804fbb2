/*
 * Runs the sound prompt and the main menu screens from one start, in method-name order, each test
 * starting where the previous one ended. NO leaves sound off, and SETTINGS turns music on and
 * saves it. Help and about return to the menu. Pausing the MIDlet in a level silences the level
 * music; resuming restores it with the level still paused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The sound prompt and the main menu's screens, played in order from one start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest extends Phone {

    /**
     * sounds[13], the track awaited as level music in e_.
     */
    static MidiPlayer music;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        music = GameCanvas.sounds[13];
    }

    @Test
    public void a_noAtTheSoundPromptLeavesSoundOff() throws Exception {
        press(RIGHT_SOFT);
        waitFor(1, 5000);
        assertFalse(GameCanvas.musicOn || GameCanvas.sfxOn || GameCanvas.sounds[0].ready || music.ready);
        assertTrue(GameCanvas.sounds[0].player.getState() != Player.STARTED);
        press(FIRE);
        waitFor(2, 5000);
    }

    @Test
    public void b_settingsTurnsMusicOnAndWritesItToParam() throws Exception {
        choose(4);
        waitFor(10, 5000);
        press(FIRE);
        assertTrue(GameCanvas.musicOn && music.ready);
        press(RIGHT_SOFT);
        waitFor(2, 5000);
        assertEquals(4, GameCanvas.menuIndex);
        // PARAM bytes 16 and 17 hold the sfx and music switches.
        byte[] saved = param();
        assertEquals("sfx, music", "0, 1", saved[16] + ", " + saved[17]);
    }

    @Test
    public void c_helpScrollsToItsLastPageAndStops() throws Exception {
        // choose only steps DOWN, so UP takes the index from 4, left by b_, to 3.
        press(UP);
        choose(3);
        waitFor(13, 5000);
        for (int i = 0; i < 30; i++) {
            // Presses without releases; the page still stops at storyText.length - 5.
            canvas.keyPressed(DOWN);
        }
        assertEquals(canvas.storyText.length - 5, GameCanvas.helpPage);
        press(FIRE);
        waitFor(2, 5000);
        assertEquals(0, GameCanvas.helpPage);
    }

    @Test
    public void d_aboutIsLeftWithOk() throws Exception {
        choose(5);
        waitFor(9, 5000);
        press(FIRE);
        waitFor(2, 5000);
        assertEquals(5, GameCanvas.menuIndex);
    }

    @Test
    public void e_aHiddenLevelComesBackPausedWithItsMusic() throws Exception {
        choose(0);
        waitFor(11, 5000);
        press(FIRE);
        waitFor(15, 5000);
        press(FIRE);
        waitFor(3, 10000);
        await("level music", () -> music.player.getState() == Player.STARTED, 10000); // on since b_
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // A Form takes the display before pauseApp, as when a call interrupts the phone.
        Display.getDisplay(midlet).setCurrent(new Form("CALL"));
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        await("silence", () -> !music.ready && music.player.getState() != Player.STARTED, 10000);
        assertTrue(LevelScene.paused);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        await("music back", () -> music.ready && music.player.getState() == Player.STARTED, 10000);
        // Resuming brings the music back but leaves the level paused.
        assertTrue(GameCanvas.screenState == 3 && LevelScene.paused);
    }
}
