/*
 * Loads each of the 24 level maps through startLevel, with playingLevel forced on. It checks that
 * the start and every object stand on walkable ground. It also checks that cells past the far
 * edges and above the top layer are not ground. Objects are read from LevelScene's private fields
 * by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mascotcapsule.micro3d.v3.Vector3D;
import java.lang.reflect.Field;
import org.junit.Test;

public class MapsTest extends Phone {

    @Test
    public void everyLevelMapLoadsWithGroundUnderTheStartAndEveryObject() throws Exception {
        start();
        GameCanvas.playingLevel = true;
        for (int n = 1; n <= 24; n++) {
            GameCanvas.currentLevel = (byte) n;
            StageMap.tiles = null; // a map that fails to load would leave the last one's tiles
            canvas.level.startLevel(0);
            StageMap map = GameCanvas.levelState;
            // The start sits at x = z = 0 on the layer whose base is -floorLevel.
            assertTrue("start of level " + n, map.isWalkable(0, -LevelScene.floorLevel, 0));
            for (String name : new String[] {"blocks", "pickups", "enemies", "hazards", "goal"}) {
                Field field = LevelScene.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(canvas.level);
                // goal holds a single MapObject, the other fields arrays.
                for (MapObject o : value instanceof MapObject ? new MapObject[] {(MapObject) value} : (MapObject[]) value) {
                    Vector3D p = o.getPosition();
                    assertTrue(name + " of level " + n + " at " + p.getX() + "," + p.getY() + "," + p.getZ(),
                        map.isWalkable(p.getX(), p.getY() / 300 * 300, p.getZ()));
                }
            }
        }
    }

    @Test
    public void theCellsPastTheFarEdgesAndTheLayerAboveTheTopAreNoGround() throws Exception {
        start();
        GameCanvas.playingLevel = true;
        canvas.level.startLevel(0);
        StageMap map = GameCanvas.levelState;
        // Cell middles sit at (column - offset) * 300, so this is where the first column past the
        // last begins: 6 columns with offset 4 give 450.
        int farX = (map.mapColCount - map.offset.getX()) * 300 - 150;
        int farZ = (map.mapRowCount - map.offset.getZ()) * 300 - 150;
        assertEquals(0, map.tileAt(farX, 0, 0) + map.tileAt(0, 0, farZ));
        assertFalse(map.isWalkable(farX, 0, 0) || map.isWalkable(0, 0, farZ));
        assertFalse(map.isWalkable(0, map.mapLayers * 300, 0));
    }
}
