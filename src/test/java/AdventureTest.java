import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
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
        saved.readInt();
        assertEquals(1, saved.readInt());
    }
}
