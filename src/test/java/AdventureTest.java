/*
 * Drives GOA and an ICY level by key presses and reads back the PARAM record. Walking GOA to its
 * end raises the level to 2 and stores a best stage of 1. Taking ICY level 4's first apple and
 * leaving by the pause menu's MAIN MENU still raises bestStage2 and keeps that apple.
 */
import static org.junit.Assert.assertEquals;

import com.mascotcapsule.micro3d.v3.Vector3D;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import org.junit.Test;

public class AdventureTest extends Phone {

    @Test
    public void goaIsPlayedByKeysToLevelUpAndKeptInParam() throws Exception {
        start();
        toGoa();
        assertEquals(1, GameCanvas.currentLevel);
        press(FIRE);
        // the camera looks along -z: 2 walks to +z, 4 to +x, 6 to -x
        walk('2', false, 600);
        walk('4', true, 900);
        walk('6', true, 0);
        walk('2', false, 1200);
        waitFor(4, 10000);
        assertEquals(2, GameCanvas.currentLevel);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(param()));
        assertEquals(186, param().length);
        // Skips the first int; the second spans bytes 4-7, whose low byte 7 is where the other
        // tests put bestStage1, so clearing GOA sets it to 1.
        saved.readInt();
        assertEquals(1, saved.readInt());
    }

    @Test
    public void mainMenuFromThePauseMenuKeepsTheAppleAndTheStageWithinItsWorld() throws Exception {
        byte[] saved = new byte[186];
        saved[7] = 8; // bestStage1: all TROPICAL levels cleared
        saved[11] = 3; // bestStage2: ICY levels 1-3 cleared
        start(saved);
        toMenu();
        press(FIRE);
        waitFor(11, 2000);
        press(DOWN);
        press(FIRE);
        waitFor(16, 2000);
        choose(3);
        waitFor(3, 5000);
        // Level numbers run on across worlds: after the 8 TROPICAL levels, ICY index 3 is level 8
        // + 4 = 12.
        assertEquals(12, GameCanvas.currentLevel);
        press(FIRE);
        Field pickups = LevelScene.class.getDeclaredField("pickups");
        pickups.setAccessible(true);
        Vector3D apple = ((MapObject[]) pickups.get(canvas.level))[0].getPosition();
        GameCanvas.player.controller.setPosition(new Vector3D(apple.getX(), 70, apple.getZ()));
        // The floor is the apple's layer base negated: a y of 450 gives -450 / 300 * 300 = -300.
        LevelScene.heightOffset = LevelScene.floorLevel = -apple.getY() / 300 * 300;
        LevelScene.upperLevel = LevelScene.floorLevel + 300;
        await("the apple", () -> canvas.level.collected[11][0] == 1, 5000);
        await("the end of the start's zoom", () -> !canvas.level.zooming, 5000);
        press(RIGHT_SOFT);
        press(LEFT); // MAIN MENU
        press(FIRE);
        waitFor(2, 2000);
        byte[] param = param();
        assertEquals("bestStage2", 4, param[11]);
        // Apple flags start at byte 18 with seven per level, so level 12's first is at 18 + 11 * 7
        // = 95; 24 levels fill the record to 186 bytes.
        assertEquals("ICY level 4's first apple", 1, param[18 + 11 * 7]);
    }
}
