/*
 * Seeds PARAM with TROPICAL cleared and ICY cleared to level 7, then checks that LAVA is locked.
 * It clears ICY's last level by moving the puppy onto each bone and the gate, after which LAVA
 * opens while KILIMANJARO stays locked. clearByVisits reads LevelScene's private blocks and goal
 * by reflection.
 */
import static org.junit.Assert.assertEquals;

import com.mascotcapsule.micro3d.v3.Vector3D;
import java.lang.reflect.Field;
import org.junit.Test;

public class LocksTest extends Phone {

    @Test
    public void worldsAndLevelsOpenAsThePARAMRecordSays() throws Exception {
        byte[] saved = new byte[186];
        saved[7] = 8; // bestStage1: all TROPICAL levels cleared
        saved[11] = 7; // bestStage2: ICY levels 1-7 cleared
        start(saved);
        toMenu();
        press(FIRE);
        waitFor(11, 2000);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        // A locked world leaves the world list, screen 11, on show.
        assertEquals("LAVA is locked", 11, GameCanvas.screenState);
        press(DOWN);
        press(FIRE);
        waitFor(16, 2000);
        press(UP);
        press(FIRE);
        waitFor(3, 5000);
        // ICY's eighth level is level 16, after the 8 TROPICAL ones.
        assertEquals(16, GameCanvas.currentLevel);
        press(FIRE);
        clearByVisits();
        waitFor(7, 10000);
        // Clearing it raises bestStage2 from 7 to 8, which opens LAVA below.
        assertEquals(8, param()[11]);
        press(RIGHT_SOFT);
        waitFor(2, 2000);
        press(FIRE);
        waitFor(11, 2000);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor(17, 2000);
        press(DOWN);
        press(FIRE);
        assertEquals("KILIMANJARO is locked", 17, GameCanvas.screenState);
        press(UP);
        press(FIRE);
        waitFor(3, 5000);
        assertEquals(17, GameCanvas.currentLevel);
    }

    /** Puts the puppy on each bone and then on the gate, on their layers. */
    private static void clearByVisits() throws Exception {
        Field blocks = LevelScene.class.getDeclaredField("blocks");
        Field goal = LevelScene.class.getDeclaredField("goal");
        blocks.setAccessible(true);
        goal.setAccessible(true);
        MapObject[] bones = (MapObject[]) blocks.get(canvas.level);
        Vector3D[] spots = new Vector3D[bones.length + 1];
        for (int i = 0; i < bones.length; i++) {
            Vector3D p = bones[i].getPosition();
            spots[i] = new Vector3D(p.getX(), p.getY(), p.getZ());
        }
        spots[bones.length] = ((MapObject) goal.get(canvas.level)).getPosition();
        for (Vector3D p : spots) {
            GameCanvas.player.controller.setPosition(new Vector3D(p.getX(), 70, p.getZ()));
            // Each spot's layer base, negated, becomes the floor: y 600 gives -600; the 400 ms
            // pause gives the game ticks to register the visit before the next move.
            LevelScene.heightOffset = LevelScene.floorLevel = -p.getY() / 300 * 300;
            LevelScene.upperLevel = LevelScene.floorLevel + 300;
            Thread.sleep(400);
        }
    }
}
