/*
 * Checks the level editor's placement rules and what its SAVE writes, then plays a hand-written
 * custom level. The tests share one running game and the static ed. put steers the editor cursor
 * with taps. record and store read and write the record stores directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each test starts and ends on the main menu; the editor ones work on slot 2 (2 PLAYER, CUSTOMIZE). */
public class EditorRulesTest extends Phone {

    /**
     * Set by openSlot2 and read by put and the tests: the editor of the latest opening.
     */
    static LevelEditor ed;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        toMenu();
    }

    /**
     * 2 PLAYER (screen 14), CUSTOMIZE into the editor (screen 8), then option 2, after which
     * EditorTest finds neither a start nor an end.
     */
    static void openSlot2() throws InterruptedException {
        choose(2);
        waitFor(14, 2000);
        choose(3);
        waitFor(8, 5000);
        ed = canvas.editor;
        option(2);
    }

    /** Moves the cursor to the floor, column and row, and cycles the tile and the obstacle to the values. */
    static void put(int floor, int column, int row, int tile, int obstacle) throws InterruptedException {
        // Only RIGHT is tapped, so the target must lie ahead; each tap waits out any floor slide
        // before the position is read again.
        while (ed.floor != floor || ed.column != column) {
            tap(RIGHT);
            await("floor slide end", () -> !ed.sliding, 5000);
        }
        while (ed.row != row) {
            tap(DOWN);
        }
        // FIRE cycles the tile and key 51 ('3') the obstacle; a value the cycle never reaches
        // keeps the loop tapping without end.
        while (ed.elements[floor][column][row] != tile) {
            tap(FIRE);
        }
        while (ed.obstacles[floor][column][row] != obstacle) {
            tap(51);
        }
    }

    @Test
    public void oneStartOneEndNoObstacleOnASlopeAndNoSaveWithoutBoth() throws Exception {
        openSlot2();
        // In OPTIONS one DOWN is one step; BACK chosen with FIRE draws no tile
        tap(LEFT_SOFT);
        while (ed.menuIndex != 4) {
            int next = ed.menuIndex + 1;
            tap(DOWN);
            assertEquals(next, ed.menuIndex);
        }
        tap(FIRE);
        assertFalse(ed.menuOpen);
        assertEquals(0, ed.elements[0][0][0]);
        // SAVE without a start and an end shows page 26
        option(0);
        waitFor(26, 2000);
        tap(LEFT_SOFT);
        waitFor(8, 2000);
        assertFalse(ed.timerOpen);
        // Start (obstacle 1) on column 0 and end (6) on column 1, both on tile 1.
        put(0, 0, 0, 1, 1);
        put(0, 1, 0, 1, 6);
        // With both placed, a third cell's obstacles skip them: 1 gives a bone, 6 gives none
        tap(RIGHT);
        tap(FIRE);
        String seen = "";
        for (int i = 0; i < 6; i++) {
            tap(51);
            seen += ed.obstacle;
        }
        // The cycle from 0 skips 1 and 6: 2, 3, 4, 5, then 0, then 2 after six taps.
        assertEquals("234502", seen);
        // A cell with an obstacle skips the slopes, and a slope takes no obstacle
        tap(FIRE);
        // With obstacle 2 on the cell, FIRE goes from tile 1 straight to 6; column 3 has none, so
        // two FIREs reach slope 2, where key 51 is refused.
        assertEquals(6, ed.elements[0][2][0]);
        tap(RIGHT);
        tap(FIRE);
        tap(FIRE);
        tap(51);
        assertEquals(2, ed.elements[0][3][0]);
        assertEquals(0, ed.obstacles[0][3][0]);
        assertEquals("ELEMENTLESS SLOPES", ed.statusText);
        option(0);
        // With both placed, SAVE opens the timer instead of page 26; option 3 returns to the main
        // menu, where each test must end.
        assertTrue(ed.timerOpen);
        tap(LEFT_SOFT);
        option(3);
        waitFor(2, 2000);
    }

    @Test
    public void adventureFromTheMainMenuAfterTheTwoPlayerEditorIsNotTwoPlayer() throws Exception {
        openSlot2();
        option(3);
        waitFor(2, 2000);
        choose(0);
        waitFor(11, 2000);
        choose(0);
        waitFor(15, 2000);
        choose(0);
        waitFor(3, 5000);
        assertTrue(GameCanvas.playingLevel);
        tap(RIGHT_SOFT);
        waitFor(15, 2000);
        tap(RIGHT_SOFT);
        waitFor(11, 2000);
        tap(RIGHT_SOFT);
        waitFor(2, 2000);
    }

    @Test
    public void theSavedBytesAreWhereStageMapAndBuildLevelReadThem() throws Exception {
        openSlot2();
        put(1, 4, 2, 1, 1);
        put(1, 4, 3, 1, 2);
        put(2, 0, 1, 7, 6);
        while (ed.environment != 2) {
            tap(49);
        }
        option(0);
        holdUntil(UP, () -> ed.timer > 100, 5000);
        int timer = ed.timer;
        tap(LEFT_SOFT);
        byte[] map = new byte[108], obstacles = new byte[108];
        // Records run floor by floor, 36 cells each, in rows of 6: floor 1, row 2, column 4 is 36
        // + 12 + 4 = 52. The editor's arrays put column before row.
        map[36 + 2 * 6 + 4] = 1;
        map[36 + 3 * 6 + 4] = 1;
        map[72 + 1 * 6 + 0] = 7;
        obstacles[36 + 2 * 6 + 4] = 1;
        obstacles[36 + 3 * 6 + 4] = 2;
        obstacles[72 + 1 * 6 + 0] = 6;
        assertArrayEquals(map, record("MAP2"));
        assertArrayEquals(obstacles, record("OBST2"));
        byte[] time = record("TIME2");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(time));
        // Two big-endian ints: the time limit, then the environment chosen with key 49 ('1').
        assertEquals(8, time.length);
        assertEquals(timer, in.readInt());
        assertEquals(2, in.readInt());
        option(1);
        waitFor(22, 2000);
        tap(FIRE);
        waitFor(3, 5000);
        StageMap stage = GameCanvas.levelState;
        assertEquals(1, StageMap.tiles[1][2][4]);
        assertEquals(1, StageMap.tiles[1][3][4]);
        assertEquals(7, StageMap.tiles[2][1][0]);
        assertEquals(timer, stage.timeLimit);
        assertEquals(2, stage.background);
        // The start's column 4 and row 2 become the offset and its floor 1 a height offset of
        // -300, so the start sits at the origin.
        assertEquals(4, stage.offset.getX());
        assertEquals(2, stage.offset.getZ());
        assertEquals(-300, LevelScene.heightOffset);
        assertEquals(0, canvas.level.goalX);
        assertEquals(1, canvas.level.goalZ);
        assertEquals(2, canvas.level.goalLayer);
        tap(RIGHT_SOFT);
        waitFor(2, 2000);
    }

    @Test
    public void aCustomLevelWithEightApplesPlaysOn() throws Exception {
        // Row 0 east, then column 5 south: the start, eight apples on the way, the end
        byte[] map = new byte[108], obstacles = new byte[108];
        for (int i = 0; i < 10; i++) {
            // For i from 6, (i - 5) * 6 + 5 is column 5 of rows 1-4; i = 9 gives 29, the end cell.
            int at = i < 6 ? i : (i - 5) * 6 + 5;
            map[at] = 1;
            obstacles[at] = 3;
        }
        obstacles[0] = 1;
        obstacles[4 * 6 + 5] = 6;
        store("MAP1", map);
        store("OBST1", obstacles);
        store("TIME1", new byte[] {0, 0, 0, 100, 0, 0, 0, 0});
        choose(1);
        waitFor(12, 2000);
        choose(1);
        waitFor(3, 5000);
        tap(FIRE);
        int score = GameCanvas.score;
        holdUntil(54, () -> at(true) >= 1330, 10000);
        // It slides on; taps of about 20 bring it to the middle of column 5 (1500), where it turns south
        for (int x = 0; x != at(true) || x < 1470; Thread.sleep(300)) {
            if (x == at(true)) {
                tap(54);
            }
            x = at(true);
        }
        holdUntil(56, () -> LevelScene.levelClear, 10000);
        waitFor(4, 10000);
        // Each of the eight apples adds 30, and a custom level marks none in the adventure's apple
        // flags.
        assertEquals(score + 8 * 30, GameCanvas.score);
        for (byte[] level : canvas.level.collected) {
            assertArrayEquals(new byte[7], level);
        }
        tap(RIGHT_SOFT);
        waitFor(2, 2000);
    }

    /**
     * Opens an existing store without creating it and requires exactly one record, which it
     * returns.
     */
    static byte[] record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        assertEquals(1, store.getNumRecords());
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    static void store(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
    }
}
