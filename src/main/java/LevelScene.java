/*
 * Runs one playable level of a tile-based 3D game on a MIDP device. It builds the level's objects
 * either from built-in tables or from a record store. Each update call advances the clock, input,
 * player motion, collisions and camera, and render draws the 3D scene and the 2D text. Most
 * movement flags and the height values (heightOffset, floorLevel, upperLevel) are static and
 * shared with GameCanvas and the player classes, so they carry over between levels until reset or
 * startLevel clears them. startLevel must run before update and render, because it creates the
 * light, goal and object arrays they use. Progress is saved to the PARAM record store as one
 * fixed-layout record.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Per-level objects and timers are instance fields, but the movement, input and screen flags are
 * static. Every LevelScene therefore shares one set of those flags, and a second instance would
 * see and change the first one's state.
 */
public final class LevelScene
{
    /**
     * Scratch text field. render reuses it for the level title, the LEVEL UP! banner and every HUD
     * counter, so after a frame it holds only the last string drawn.
     */
    String levelName;
    /**
     * Handle to the PARAM store. Each save opens it and closes it again, so it is not held open
     * between saves.
     */
    RecordStore recordStore;
    /**
     * Holds heightOffset as it was just before a slope tile (2 to 5) recomputed it this frame. The
     * custom-level drop check compares the new height against it to decide whether the step counts
     * as a fall.
     */
    int savedHeightOffset = 0;
    /**
     * Set when a slope is reached through the upper-band fallback lookup (edgeFlag). While it is
     * true the custom-level drop check is skipped; it clears once the player stands on a tile that
     * is not a slope.
     */
    boolean cameraLocked = true;

    /**
     * Set by every key press and cleared by every release, even when other keys are still held.
     * update uses it only to start the level clock on the first press after the title.
     */
    static boolean keyPressed;
    /**
     * Stays 0 until the level clock starts and is 1 afterwards. While it is 0, update keeps
     * timeLeft at the full limit in seconds.
     */
    static byte clockState;

  public int goalZ;
  public int goalX;
  public int goalLayer;

  /**
   * Pickup record indexed [level - 1][pickup index]; a 1 marks that pickup as taken in a built-in
   * level. The seven columns limit a level to seven pickups, which matches the largest pickupCount
   * in setupLevel (level 19). The whole table is written byte by byte into each save.
   */
  public byte[][] collected = new byte[24][7];

  /**
   * Recounted from collected just before each save rather than kept up to date during play.
   */
  public int collectedCount;

  /**
   * Highest level reached in each group of eight. Group 1 stores the level number itself; groups 2
   * and 3 store the level minus 8 and minus 16, so each value runs 1 to 8.
   */
  public int bestStage1;
  public int bestStage2;
  public int bestStage3;

  /**
   * Static movement and screen-mode flags. They are read and written across frames and by other
   * classes; startLevel clears most of them.
   */
  public static boolean titleShown = true;
  public static boolean falling = false;
  public static boolean sliding = false;
  public static boolean jumping = false;
  public static boolean walking = false;
  public static boolean panning = false;
  public static boolean bouncing = false;
  public static boolean levelClear = false;
  public static boolean paused = false;
  public static boolean climbing = false;
  public static boolean gameOver = false;

  /**
   * True when the tile at the floor band was empty and the lookup fell back to the band above. The
   * slope height then uses base 0 instead of -300 for floorLevel -300 with upperLevel 0.
   */
  boolean edgeFlag = false;
  /**
   * Sampled when a hazard is touched. A filled tile one layer up selects the short bounce schedule
   * instead of the tall one.
   */
  boolean blockedAbove = false;

  /**
   * Set when a tall bounce ends over a filled tile one layer up. descentSteps counts the 50-unit
   * drops still to apply.
   */
  boolean descending = false;
  int descentSteps = 0;


  /**
   * Object counts. buildLevel zeroes them and reuses them as fill indexes while placing objects,
   * so they equal the array lengths only after placement has finished.
   */
  private int blockCount = 0;
  private int pickupCount = 0;
  private int enemyCount = 0;
  private int hazardCount = 0;

  /**
   * Shown on the HUD as collected / total. They are rebuilt from the active flags when arrays are
   * kept over from a previous attempt.
   */
  private int collectedBlocks = 0;
  private int collectedPickups = 0;

    /**
     * Title-screen rotation in degrees, advanced by 2 per frame and kept within 0 to 359.
     */
    public static int spinAngle = 0;

    /**
     * Counts the frames since falling began and selects the fall phase. Falling plays its sound
     * only while this is still 0.
     */
    public static byte fallTimer = 0;
    /**
     * Frames of enemy knockback applied so far. Knockback runs while this is at most 5, which
     * gives six frames.
     */
    public static byte panSteps = 0;
    public static byte jumpTicks = 0;
    public static byte moveState = 0;
    public static byte moveStarted = 0;
    /**
     * Raised by 5 each time walking starts and reset to 0 when walking stops.
     */
    public static byte pressure = 0;
    public static byte bounceStep = 0;
    /**
     * Pause menu row: 0 resume, 1 sound effects, 2 music, 3 back to the menu. It wraps in both
     * directions.
     */
    public static byte menuCursor = 0;
    public static int climbStep = 0;
    public static int climbHeight = 0;
    /**
     * Pixel shift of the projection centre, applied to the map and object perspective and passed
     * to each collect effect.
     */
    public static byte centerOffsetX = 0;
    public static byte centerOffsetY = 50;

  /**
   * Player position minus enemy position at the moment of contact. Knockback adds half of each
   * value per frame.
   */
  public static int pushDx = 0;
  public static int pushDz = 0;

  /**
   * First vertical offset given to the camera whenever update rebuilds it inline. reset() changes
   * it from -50 to -30.
   */
  public int cameraDepth = -50;
  /**
   * Camera X rotation. Zooming and the look-ahead keep it between 30 and 50; the field starts at
   * 180, and reset() sets it to 30.
   */
  public int cameraPitch = 180;

    /**
     * Milliseconds allowed for the level. It comes from setupLevel's table or, for custom levels,
     * from the map's limit in seconds times 1000.
     */
    private long timeLimit = 0L;
    /**
     * Total milliseconds spent paused since the clock started; it is subtracted from the elapsed
     * time.
     */
    private long pausedTime = 0L;

  /**
   * Frames since the player left a slope, capped at 2. The height band is recomputed only while it
   * is 0 or 1, that is, on slope frames and on the first frame after leaving one.
   */
  public int turnCount = 0;

  /**
   * Vertical translation applied to the whole map, and the source of the current band. At -150 or
   * above, floorLevel is 0. From below -150 down to -450 it is -300, and from below -450 down to
   * -600 it is -600. For example, -200 gives floorLevel -300.
   */
  public static int heightOffset = 0;
    public static int fallOffset = 0;

  /**
   * Band base: 0, -300 or -600. Tile lookups pass -floorLevel as their height. upperLevel is the
   * band above: 300 when floorLevel is 0, otherwise floorLevel + 300.
   */
  public static int floorLevel = 0;
  public static int upperLevel = 300;
    /**
     * Result of the most recent tile lookup. Many branches overwrite it within one frame, so its
     * meaning depends on which lookup ran last.
     */
    public static int tileHere = 0;

  /**
   * Frames for which the goal condition has held. The level ends once this passes 40.
   */
  private int goalTicks = 0;

  /**
   * key0 toggles zoomDirection between 0 and 1. zoomSteps runs 0 to 22, and zoomRoll mirrors it
   * (negative when zooming back) as the camera Z roll.
   */
  public int zoomDirection = 0;
  public int zoomSteps = 0;
  public int zoomRoll = 0;
  public boolean zooming = false;
    /**
     * game.elapsedMs when the level clock started.
     */
    private long clockStart = 0L;
    public static long pauseStart = 0L;
  /**
   * Whole seconds remaining. Integer division truncates toward zero, so an overrun of up to 999 ms
   * still reads 0.
   */
  private long timeLeft = 0L;


  private int screenW;
  private int screenH;
  /**
   * Frame value shared by the level objects and by the sad, happy and preview models. Each drawing
   * path advances and wraps it by its own rule.
   */
  private int animFrame;
  private int animLimit;
    /**
     * Built by createLight and passed to the map, player, objects and effects. It is null until
     * startLevel or renderPreview has run.
     */
    private Effect3D lightEffect;
  /**
   * Background scroll in pixels. Turning shifts it by 5 per frame and held keyNeg3 or keyNeg4 by 1
   * per frame.
   */
  private int scrollX;
  /**
   * One renderer reused for every 3D pass. It is bound to the Graphics at the start of a pass and
   * released at the end.
   */
  private Graphics3D renderer3D = new Graphics3D();


   /**
    * One flag per key index 0 to 20, using the key constants below as indexes; these are not raw
    * key codes.
    */
   public static boolean[] keyState =
    {
        false, false, false, false, false, false, false, false, false, false, false,
        false, false, false, false, false, false, false, false, false, false
    };

    /**
     * Indexes into keyState. The digit keys, * and # come from their standard character codes (48
     * to 57, 42, 35). The negative device codes map to the keyNeg indexes, with -11 on index 19
     * and -8 on index 20.
     */
    public static byte key0 = 0, key1 = 1, key2 = 2, key3 = 3, key4 = 4, key5 = 5, key6 = 6,
            key7 = 7, key8 = 8, key9 = 9, keyStar = 10, keyPound = 11, keyNeg1 = 12, keyNeg2 = 13,
            keyNeg3 = 14, keyNeg4 = 15, keyNeg5 = 16, keyNeg6 = 17, keyNeg7 = 18, keyNeg11 = 19, keyNeg8 = 20;
  /**
   * Reused scratch vector. It carries band-adjusted positions for distance checks and new
   * positions for setPosition; resetCamera's value also becomes the player's start position.
   */
  private Vector3D playerPos;
  /**
   * Camera yaw in degrees, moved 5 at a time toward targetHeading. It can go negative, because %
   * keeps the sign of the left operand.
   */
  public static int heading = 0;
  private int targetHeading = 0;
  /**
   * +1 while turning toward a larger heading and -1 toward a smaller one.
   */
  private int turnDir = 1;
  private boolean turning = false;
  /**
   * Parallel arrays: blockActive[i] is false once block i has been collected. Both arrays, and the
   * pickup pair below, survive setupLevel when GameCanvas.gameStarted is true.
   */
  private MapObject[] blocks;
  private boolean[] blockActive;
  private MapObject[] pickups;
  private boolean[] pickupActive;
  private MapObject[] enemies;
  private MapObject[] hazards;
  /**
   * Created by setupLevel for built-in levels or by buildLevel from the first tile 6. update and
   * render use it without a null check.
   */
  private MapObject goal;
    /**
     * Reusable matrices. transform is composed again each frame, while tempTransform is replaced
     * with new TransformUtil results.
     */
    AffineTrans transform = new AffineTrans();
    AffineTrans tempTransform = new AffineTrans();
    AffineTrans spinTransform = new AffineTrans();
    AffineTrans extraTransform = new AffineTrans();

    /**
     * Result-screen models built by loadModels.
     */
    ModelObject sadModel;
    ModelObject happyModel;

    /**
     * Owning canvas. It supplies elapsed time, fonts, music control, two-player state and the
     * editor.
     */
    GameCanvas game;
  /**
   * Set only on the record-store path: true when that map has any non-zero tile.
   */
  boolean levelLoaded = false;

  /**
   * Marks the key's index as down and sets keyPressed. An unknown code only sets keyPressed. Some
   * cases break and some return, which has the same effect because nothing follows the switch.
   */
  public static final void setKeyDown(int keyCode) {
    keyPressed = true;
    switch (keyCode) {
      case 49:
        keyState[key1] = true;
        break;
      case 50:
        keyState[key2] = true;
        break;
      case 51:
        keyState[key3] = true;
        break;
      case -2:
        keyState[keyNeg2] = true;
        break;
      case -3:
        keyState[keyNeg3] = true;
        break;
      case 52:
        keyState[key4] = true;
        break;
      case 53:
        keyState[key5] = true;
        break;
      case 54:
        keyState[key6] = true;
        break;
      case -6:
        keyState[keyNeg6] = true;
        return;
      case -1:
        keyState[keyNeg1] = true;
        return;
      case -4:
        keyState[keyNeg4] = true;
        return;
      case 55:
        keyState[key7] = true;
        return;
      case -7:
        keyState[keyNeg7] = true;
        return;
      case 56:
        keyState[key8] = true;
        return;
      case 57:
        keyState[key9] = true;
        return;
      case -5:
        keyState[keyNeg5] = true;
        return;
      case 48:
        keyState[key0] = true;
        return;
      case 35:
        keyState[keyPound] = true;
        return;
      case 42:
        keyState[keyStar] = true;
        return;
      case -8:
        keyState[keyNeg8] = true;
        return;
      case -11:
        keyState[keyNeg11] = true;
        return;
    }
  }

  /**
   * Mirror of setKeyDown. Any release clears keyPressed, even one for an unknown code.
   */
  public static final void setKeyUp(int keyCode) {
    keyPressed = false;
    switch (keyCode) {
      case 49:
        keyState[key1] = false;
        break;
      case 50:
        keyState[key2] = false;
        break;
      case 51:
        keyState[key3] = false;
        break;
      case -3:
        keyState[keyNeg3] = false;
        break;
      case -2:
        keyState[keyNeg2] = false;
        break;
      case 52:
        keyState[key4] = false;
        break;
      case 53:
        keyState[key5] = false;
        break;
      case 54:
        keyState[key6] = false;
        break;
      case -6:
        keyState[keyNeg6] = false;
        return;
      case -1:
        keyState[keyNeg1] = false;
        return;
      case -4:
        keyState[keyNeg4] = false;
        return;
      case 55:
        keyState[key7] = false;
        return;
      case -7:
        keyState[keyNeg7] = false;
        return;
      case 56:
        keyState[key8] = false;
        return;
      case 57:
        keyState[key9] = false;
        return;
      case -5:
        keyState[keyNeg5] = false;
        return;
      case 48:
        keyState[key0] = false;
        return;
      case 35:
        keyState[keyPound] = false;
        return;
      case 42:
        keyState[keyStar] = false;
        return;
      case -8:
        keyState[keyNeg8] = false;
        return;
      case -11:
        keyState[keyNeg11] = false;
        return;
    }
  }

  /**
   * Takes a keyState index from 0 to 20, not a key code. A raw code such as 49 would index past
   * the array and throw.
   */
  public static final boolean isKeyDown(int keyCode) {
    if (keyState[keyCode]) {
      return true;
    }
    return false;
  }

  /**
   * Clears every key flag and restores the camera, height band, heading and zoom. It leaves
   * bouncing, climbing, paused and levelClear as they are; startLevel clears those.
   */
  public final void reset() {
    // key state flags
    int i = 0;
    for (i = 0; i < 21; i++) {
      keyState[i] = false;
    }
    // camera and world height
    cameraDepth = -30;
    cameraPitch = 30;
    heightOffset = 0;
    fallOffset = 0;
    turnCount = 0;

    floorLevel = 0;
    upperLevel = 300;
    tileHere = 0;
    titleShown = true;
    falling = false;
    sliding = false;
    jumping = false;
    walking = false;
    spinAngle = 0;
    fallTimer = 0;
    jumpTicks = 0;
    moveState = 0;
    pressure = 0;
    panSteps = 0;
    panning = false;
    // heading / turning
    heading = 0;
    targetHeading = 0;
    turnDir = 1;
    turning = false;
    zooming = false;
    zoomDirection = 0;
    zoomSteps = 0;
    zoomRoll = 0;
  }

  /**
   * Resets the shared GameCanvas.camera, applies pitch and heading, then offsets by the negated
   * player coordinates. It returns that same shared object, not a copy. Only the falling branch
   * calls it; other branches build the camera inline with cameraDepth instead of -50.
   */
  public final CameraTransform buildCamera() {
    GameCanvas.camera.reset();
    GameCanvas.camera.setOffsetY(-50);
    GameCanvas.camera.setRotationX(cameraPitch);
    GameCanvas.camera.setRotationY(heading);
    GameCanvas.camera.setOffsetZ(-GameCanvas.player.getPosition().getZ());
    GameCanvas.camera.setOffsetY(-GameCanvas.player.getPosition().getY());
    GameCanvas.camera.setOffsetX(-GameCanvas.player.getPosition().getX());
    return GameCanvas.camera;
  }

    /**
     * Stores the screen size and owner and zeroes the animation and pause timers. Models, light
     * and level objects are created later by loadModels and startLevel.
     */
    public LevelScene(int screenW, int screenH, GameCanvas parent) {
    this.screenW = screenW;
    this.screenH = screenH;
    this.game = parent;
    this.animFrame = 0;
    this.animLimit = 0;
        pauseStart = 0L;
    this.pausedTime = 0L;
  }

  /**
   * Loads the two result-screen models and centres them. Any failure is swallowed and leaves the
   * fields null, which renderSad and renderHappy dereference without a check.
   */
  public final void loadModels() {
    try {
      sadModel = new ModelObject("/sad.mbac", "/pugtoon.bmp", "/sad.mtra");
      // The sad model is centred 20 px below the screen middle; the happy model sits at the
      // centre.
      sadModel.setCenter(screenW / 2, screenH / 2 + 20);
      sadModel.setPerspective(128, 2000, screenW * 4096, screenH * 4096);
      happyModel = new ModelObject("/hd.mbac", "/pugtoon.bmp", "/hd.mtra");
      happyModel.setCenter(screenW / 2, screenH / 2);
      happyModel.setPerspective(128, 2000, screenW * 4096, screenH * 4096);

    } catch (Exception e) {}
  }

  /**
   * Loads map geometry and orientation. A level argument of 1 reads the map from records and only
   * checks that it is not empty. Any other value loads the built-in map chosen by
   * GameCanvas.currentLevel and sets offset, height band and headings from a fixed table. It
   * writes goal.baseAngle, so setupLevel must already have created the goal. Exceptions are
   * swallowed.
   */
  private void loadLevel(int level) throws IOException {
    try {
      if (level == 1) {
        GameCanvas.levelState.loadRecords();
        boolean hasTiles = false;
        // Scans 3 layers of 6 by 6 cells. Every loop condition also tests hasTiles, so the scan
        // stops at the first non-zero cell.
        for (int layer = 0; !hasTiles && layer < 3; layer++) {
          for (int row = 0; !hasTiles && row < 6; row++) {
            for (int col = 0; !hasTiles && col < 6; col++) {
              if (StageMap.tiles[layer][row][col] != 0) {
                hasTiles = true;
              }
            }
          }
        }

        levelLoaded = hasTiles;
        if (!levelLoaded) {
          // Empty map: screen 27 is selected. startLevel then returns early unless a built-in
          // level is being played.
          GameCanvas.screenState = 27;
        } else {
          // Record-store maps always start with heading, player angle and goal angle at 0.
          GameCanvas.player.setAngle(0);
          heading = 0;
          targetHeading = 0;
          this.goal.baseAngle = 0;
          GameCanvas.screenState = 3;
        }

      } else {
        // Each case sets the map file, the grid offset in tiles, heightOffset equal to floorLevel,
        // the band above as upperLevel, and the player angle. heading is the camera yaw and
        // differs from the player angle on several levels; level 1, for example, has the player at
        // 0 and the camera at 180.
        switch (GameCanvas.currentLevel) {
          case 1:
            GameCanvas.levelState.loadMap("ll1.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 0);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(0);
            heading = 180;
            targetHeading = 180;
            this.goal.baseAngle = 180;
            break;
          case 2:
            GameCanvas.levelState.loadMap("ll2.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 0);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(0);
            heading = 180;
            targetHeading = 180;
            this.goal.baseAngle = 180;
            break;
          case 3:
            GameCanvas.levelState.loadMap("ll3.map");
            // Offsets are whole tiles. The title view multiplies them by 300, so (3, 0, 0) shifts
            // the map by 900 in x.
            GameCanvas.levelState.offset = new Vector3D(3, 0, 0);
            // Level 3 starts in the -300 band: heightOffset and floorLevel are both -300 and
            // upperLevel is 0.
            heightOffset = -300;
            floorLevel = -300;
            upperLevel = 0;
            GameCanvas.player.setAngle(0);
            heading = 180;
            targetHeading = 180;
            this.goal.baseAngle = 90;
            break;
          case 4:
            GameCanvas.levelState.loadMap("ll4.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 2);
            // The -600 band has the band above at -300, following upperLevel = floorLevel + 300.
            heightOffset = -600;
            floorLevel = -600;
            upperLevel = -300;
            GameCanvas.player.setAngle(90);
            heading = 90;
            targetHeading = 90;
            this.goal.baseAngle = 0;
            break;
          case 5:
            GameCanvas.levelState.loadMap("ll5.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 4);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(180);
            heading = 0;
            targetHeading = 0;
            this.goal.baseAngle = 90;
            break;
          case 6:
            GameCanvas.levelState.loadMap("ll6.map");
            GameCanvas.levelState.offset = new Vector3D(2, 0, 5);
            heightOffset = -600;
            floorLevel = -600;
            upperLevel = -300;
            GameCanvas.player.setAngle(180);
            heading = 0;
            targetHeading = 0;
            this.goal.baseAngle = 0;
            break;
          case 7:
            GameCanvas.levelState.loadMap("ll7.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 0);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(45);
            heading = 135;
            targetHeading = 135;
            this.goal.baseAngle = 0;
            break;
          case 8:
            GameCanvas.levelState.loadMap("ll8.map");
            GameCanvas.levelState.offset = new Vector3D(5, 0, 5);
            heightOffset = -600;
            floorLevel = -600;
            upperLevel = -300;
            GameCanvas.player.setAngle(270);
            heading = 270;
            targetHeading = 270;
            this.goal.baseAngle = 0;
            break;
          case 9:
            GameCanvas.levelState.loadMap("ll9.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 2);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(90);
            heading = 90;
            targetHeading = 90;
            this.goal.baseAngle = 180;
            break;
          case 10:
            GameCanvas.levelState.loadMap("ll10.map");
            GameCanvas.levelState.offset = new Vector3D(2, 0, 0);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(0);
            heading = 180;
            targetHeading = 180;
            this.goal.baseAngle = 0;
            break;
          case 11:
            GameCanvas.levelState.loadMap("ll11.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 5);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(90);
            heading = 90;
            targetHeading = 90;
            this.goal.baseAngle = 90;
            break;
          case 12:
            GameCanvas.levelState.loadMap("ll12.map");
            GameCanvas.levelState.offset = new Vector3D(4, 0, 0);
            heightOffset = -300;
            floorLevel = -300;
            upperLevel = 0;
            GameCanvas.player.setAngle(0);
            heading = 180;
            targetHeading = 180;
            this.goal.baseAngle = 45;
            break;
          case 13:
            GameCanvas.levelState.loadMap("ll13.map");
            GameCanvas.levelState.offset = new Vector3D(4, 0, 5);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(270);
            heading = 270;
            targetHeading = 270;
            this.goal.baseAngle = 90;
            break;
          case 14:
            GameCanvas.levelState.loadMap("ll14.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 5);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(180);
            heading = 0;
            targetHeading = 0;
            this.goal.baseAngle = 0;
            break;
          case 15:
            GameCanvas.levelState.loadMap("ll15.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 0);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(0);
            heading = 180;
            targetHeading = 180;
            this.goal.baseAngle = 90;
            break;
          case 16:
            GameCanvas.levelState.loadMap("ll16.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 5);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(90);
            heading = 90;
            targetHeading = 90;
            this.goal.baseAngle = 0;
            break;
          case 17:
            GameCanvas.levelState.loadMap("ll17.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 1);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(0);
            heading = 180;
            targetHeading = 180;
            this.goal.baseAngle = 0;
            break;
          case 18:
            GameCanvas.levelState.loadMap("ll18.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 4);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(180);
            heading = 0;
            targetHeading = 0;
            this.goal.baseAngle = 0;
            break;
          case 19:
            GameCanvas.levelState.loadMap("ll19.map");
            GameCanvas.levelState.offset = new Vector3D(2, 0, 4);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(180);
            heading = 0;
            targetHeading = 0;
            this.goal.baseAngle = 90;
            break;
          case 20:
            GameCanvas.levelState.loadMap("ll20.map");
            GameCanvas.levelState.offset = new Vector3D(2, 0, 2);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(90);
            heading = 90;
            targetHeading = 90;
            this.goal.baseAngle = 0;
            break;
          case 21:
            GameCanvas.levelState.loadMap("ll21.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 5);
            heightOffset = 0;
            floorLevel = 0;
            upperLevel = 300;
            GameCanvas.player.setAngle(135);
            heading = 45;
            targetHeading = 45;
            this.goal.baseAngle = 0;
            break;
          case 22:
            GameCanvas.levelState.loadMap("ll22.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 0);
            heightOffset = -600;
            floorLevel = -600;
            upperLevel = -300;
            GameCanvas.player.setAngle(90);
            heading = 90;
            targetHeading = 90;
            this.goal.baseAngle = 0;
            break;
          case 23:
            GameCanvas.levelState.loadMap("ll23.map");
            GameCanvas.levelState.offset = new Vector3D(5, 0, 5);
            heightOffset = -600;
            floorLevel = -600;
            upperLevel = -300;
            GameCanvas.player.setAngle(180);
            heading = 0;
            targetHeading = 0;
            this.goal.baseAngle = 0;
            break;
          case 24:
            GameCanvas.levelState.loadMap("ll24.map");
            GameCanvas.levelState.offset = new Vector3D(0, 0, 5);
            heightOffset = -600;
            floorLevel = -600;
            upperLevel = -300;
            GameCanvas.player.setAngle(180);
            heading = 0;
            targetHeading = 0;
            this.goal.baseAngle = 0;
            break;
        }
      }
      // Runs after either path. setEffect needs lightEffect, which is why startLevel calls
      // createLight before loading.
      GameCanvas.levelState.setCenter(screenW / 2 + centerOffsetX, screenH / 2 + centerOffsetY);
      GameCanvas.levelState.setPerspective(128, 2000, screenW * 4096, screenH * 4096);
      GameCanvas.levelState.setEffect(this.lightEffect);

    } catch (Exception e) {}
  }

  /**
   * Places the player at (0, 70, 0) and keeps playerPos as that vector, despite the method's name.
   * Errors are swallowed.
   */
  private void resetCamera() throws IOException {
    try {
      playerPos = new Vector3D(0, 70, 0);
      GameCanvas.player.setPosition(playerPos);

    } catch (Exception e) {}
  }

  /**
   * Builds a parallel light with an ambient term, wraps it in a new Effect3D and turns
   * transparency on. Every call replaces lightEffect with a fresh object.
   */
  private void createLight() throws IOException {
    Light light = new Light();
    light.setParallelLightDirection(new Vector3D(1024, 1024, 1024));
    light.setParallelLightIntensity(3276);
    light.setAmbientIntensity(1638);
    this.lightEffect = new Effect3D(light, 0, true, null);
    this.lightEffect.setTransparency(true);
  }

  /**
   * Builds objects for a record-store level from record 1 of store OBST plus the level number. The
   * record is a 108-byte grid of 3 layers of 6 by 6 cells in layer, row, column order. The method
   * counts each object kind, places the goal and allocates arrays. It then walks the grid again in
   * the same order, so each block and pickup index matches the first pass and any kept active
   * flags.
   */
  private void buildLevel() throws IOException {
    byte[] spawnBuffer = new byte[108];
    byte[][][] tiles = new byte[3][6][6];
    int tileIndex = 0;
    RecordStore rs = null;
    try {
      // If opening fails, rs stays null. The next call then throws a NullPointerException, which
      // the RecordStoreException handler does not catch, so it leaves this method and reaches
      // setupLevel's handler.
      rs = RecordStore.openRecordStore("OBST" + GameCanvas.currentLevel, true);
    } catch (RecordStoreException e) {}
    try {
      // A record shorter than 108 bytes leaves the rest of spawnBuffer zero, and the switch treats
      // zero cells as empty.
      rs.getRecord(1, spawnBuffer, 0);
    } catch (RecordStoreException e) {}
    try {
      rs.closeRecordStore();
    } catch (Exception e) {}
    tileIndex = 0;
    this.blockCount = 0;
    this.pickupCount = 0;
    this.enemyCount = 0;
    this.hazardCount = 0;
    int layer, col, row;
    for (layer = 0; layer < 3; layer++) {
      for (row = 0; row < 6; row++) {
        for (col = 0; col < 6; col++) {
          // Cells are stored as tiles[layer][col][row] while the buffer runs column-fastest. The
          // placement loop reads tiles[y][x][z] in that same order, so both passes agree.
          tiles[layer][col][row] = spawnBuffer[tileIndex];
          switch (tiles[layer][col][row]) {
            // A cell of 1 sets the map offset to this cell and the band by layer. Layer 0 gives
            // heightOffset 0 with upperLevel 300, layer 1 gives -300 with 0, and layer 2 gives
            // -600 with -300. If several cells hold 1, the last one in scan order wins.
            case 1:
              if (layer == 0) {
                GameCanvas.levelState.offset = new Vector3D(col, 0, row);
                heightOffset = 0;
                floorLevel = 0;
                upperLevel = 300;
              } else if (layer == 1) {
                GameCanvas.levelState.offset = new Vector3D(col, 0, row);
                heightOffset = -300;
                floorLevel = -300;
                upperLevel = 0;
              } else if (layer == 2) {
                GameCanvas.levelState.offset = new Vector3D(col, 0, row);
                heightOffset = -600;
                floorLevel = -600;
                upperLevel = -300;
              }
              break;
            case 2:
              this.blockCount++;
              break;
            case 3:
              this.pickupCount++;
              break;
            case 4:
              this.hazardCount++;
              break;
            case 5:
              this.enemyCount++;
              break;
            case 6:
              // A cell of 6 creates the goal and records its cell. With several such cells, the
              // last one in scan order wins.
              this.goal = new MapObject(screenW, screenH, 4, GameCanvas.player);
              this.goalZ = row;
              this.goalX = col;
              this.goalLayer = layer;
              break;
          }
          tileIndex++;
        }
      }
    }
    // The goal is placed at cell times 300 minus offset times 300, at layer times 300 + 50.
    // Example: column 4, row 2, layer 1 with offset (1, 0, 3) gives (900, 350, -300).
    if (this.goal != null) this.goal.setPosition(new Vector3D(
        this.goalX * 300 - GameCanvas.levelState.offset.getX() * 300,
        this.goalLayer * 300 + 50,
        this.goalZ * 300 - GameCanvas.levelState.offset.getZ() * 300));
    this.collectedBlocks = 0;
    this.collectedPickups = 0;
    this.enemies = new MapObject[this.enemyCount];
    this.hazards = new MapObject[this.hazardCount];
    // When GameCanvas.gameStarted is true, the block and pickup arrays from the previous attempt
    // are kept and the collected counts are rebuilt from their flags. This only lines up when the
    // kept arrays came from the same grid.
    if (!GameCanvas.gameStarted) {
      this.blocks = new MapObject[this.blockCount];
      this.blockActive = new boolean[this.blockCount];
      this.pickups = new MapObject[this.pickupCount];
      this.pickupActive = new boolean[this.pickupCount];
    }
    this.collectedPickups = 0;
    this.collectedBlocks = 0;
    if (GameCanvas.gameStarted) {
      // Counts blocks already collected in the kept arrays; the pickup loop below does the same
      // for pickups.
      for (col = 0; col < this.blockCount; col++) {
        if (!this.blockActive[col])
          this.collectedBlocks++;
      }
      for (col = 0; col < this.pickupCount; col++) {
        if (!this.pickupActive[col]) {
          this.collectedPickups++;
        }
      }
    }
      if (!GameCanvas.gameStarted) {
          for (int i = 0; i < this.blockCount; i++) {
              this.blocks[i] = new MapObject(screenW, screenH, 0, GameCanvas.player);
              this.blockActive[i] = true;
          }
      }
      // Enemies and hazards are always recreated, so their animation state never carries over.
      for (int i = 0; i < this.enemyCount; i++) {
          this.enemies[i] = new MapObject(screenW, screenH, 2, GameCanvas.player);
      }
      for (int i = 0; i < this.hazardCount; i++) {
          this.hazards[i] = new MapObject(screenW, screenH, 3, GameCanvas.player);
      }
      if (!GameCanvas.gameStarted) {
          for (int i = 0; i < this.pickupCount; i++) {
              this.pickups[i] = new MapObject(screenW, screenH, 1, GameCanvas.player);
              this.pickupActive[i] = true;
          }
      }
      // gameStarted is consumed here, so the next build starts fresh.
      GameCanvas.gameStarted = false;
      // The object projection centre uses the same screen shift as the map.
      MapObject.setPerspective(
          screenW / 2 + centerOffsetX,
          screenH / 2 + centerOffsetY
      );
      // Counts are zeroed and reused as fill indexes; after the loop they again equal the array
      // lengths.
      this.blockCount = 0;
      this.pickupCount = 0;
      this.enemyCount = 0;
      this.hazardCount = 0;
      this.pausedTime = 0L;
      int x, y, z;
      for (y = 0; y < 3; y++) {
          for (z = 0; z < 6; z++) {
              for (x = 0; x < 6; x++) {
                  switch (tiles[y][x][z]) {
                      case 2:
                          // Blocks sit 70 above their layer base and the other kinds 50. Example:
                          // a block at x 2, z 5, layer 2 with offset (0, 0, 0) goes to (600, 670,
                          // 1500).
                          this.blocks[this.blockCount]
                              .setPosition(new Vector3D(
                                  x * 300 - GameCanvas.levelState.offset.getX() * 300,
                                  y * 300 + 70,
                                  z * 300 - GameCanvas.levelState.offset.getZ() * 300));
                          this.blockCount++;
                          break;
                      case 3:
                          this.pickups[this.pickupCount]
                              .setPosition(new Vector3D(
                                  x * 300 - GameCanvas.levelState.offset.getX() * 300,
                                  y * 300 + 50,
                                  z * 300 - GameCanvas.levelState.offset.getZ() * 300));
                          this.pickupCount++;
                          break;
                      case 4:
                          this.hazards[this.hazardCount]
                              .setPosition(new Vector3D(
                                  x * 300 - GameCanvas.levelState.offset.getX() * 300,
                                  y * 300 + 50,
                                  z * 300 - GameCanvas.levelState.offset.getZ() * 300));
                          this.hazardCount++;
                          break;
                      case 5:
                          this.enemies[this.enemyCount]
                              .setPosition(new Vector3D(
                                  x * 300 - GameCanvas.levelState.offset.getX() * 300,
                                  y * 300 + 50,
                                  z * 300 - GameCanvas.levelState.offset.getZ() * 300));
                          this.enemyCount++;
                          break;
                  }
              }
          }
      }
  }

  /**
   * Creates the level's objects, counts and time limit. An argument of 1 delegates to buildLevel.
   * Any other value takes counts and limit from the table for GameCanvas.currentLevel and
   * positions from the switch below. Exceptions in the first part are swallowed, but the placement
   * code lies outside the try and throws to the caller.
   */
  private void setupLevel(int level) throws IOException {
    try {
      if (level == 1) {
        buildLevel();
        return;
      }

        // Each count must equal the number of slots the placement switch fills. With fewer,
        // placement indexes past the array; with more, the extra objects keep their default
        // position.
        switch (GameCanvas.currentLevel) {
            case 1:
                this.blockCount = 2;
                this.pickupCount = 1;
                this.enemyCount = 0;
                this.hazardCount = 0;
                // Limits are in milliseconds, so 45000 shows as 45 seconds on the HUD.
                this.timeLimit = 45000L;
                break;
            case 2:
                this.blockCount = 3;
                this.pickupCount = 1;
                this.enemyCount = 1;
                this.hazardCount = 0;
                this.timeLimit = 45000L;
                break;
            case 3:
                this.blockCount = 3;
                this.pickupCount = 1;
                this.enemyCount = 0;
                this.hazardCount = 0;
                this.timeLimit = 45000L;
                break;
            case 4:
                this.blockCount = 5;
                this.pickupCount = 2;
                this.enemyCount = 2;
                this.hazardCount = 0;
                this.timeLimit = 125000L;
                break;
            case 5:
                this.blockCount = 5;
                this.pickupCount = 3;
                this.enemyCount = 1;
                this.hazardCount = 2;
                this.timeLimit = 125000L;
                break;
            case 6:
                this.blockCount = 5;
                this.pickupCount = 3;
                this.enemyCount = 0;
                this.hazardCount = 1;
                this.timeLimit = 125000L;
                break;
            case 7:
                this.blockCount = 4;
                this.pickupCount = 4;
                this.enemyCount = 0;
                this.hazardCount = 3;
                this.timeLimit = 125000L;
                break;
            case 8:
                this.blockCount = 3;
                this.pickupCount = 3;
                this.enemyCount = 0;
                this.hazardCount = 4;
                this.timeLimit = 125000L;
                break;
            case 9:
                this.blockCount = 3;
                this.pickupCount = 2;
                this.enemyCount = 1;
                this.hazardCount = 0;
                this.timeLimit = 115000L;
                break;
            case 10:
                this.blockCount = 5;
                this.pickupCount = 3;
                this.enemyCount = 1;
                this.hazardCount = 0;
                this.timeLimit = 115000L;
                break;
            case 11:
                this.blockCount = 4;
                this.pickupCount = 3;
                this.enemyCount = 1;
                this.hazardCount = 3;
                this.timeLimit = 125000L;
                break;
            case 12:
                this.blockCount = 3;
                this.pickupCount = 4;
                this.enemyCount = 2;
                this.hazardCount = 0;
                this.timeLimit = 125000L;
                break;
            case 13:
                this.blockCount = 4;
                this.pickupCount = 4;
                this.enemyCount = 2;
                this.hazardCount = 2;
                // Level 13 has the longest limit among levels 1 to 16, at 205 seconds.
                this.timeLimit = 205000L;
                break;
            case 14:
                this.blockCount = 4;
                this.pickupCount = 2;
                this.enemyCount = 1;
                this.hazardCount = 2;
                this.timeLimit = 125000L;
                break;
            case 15:
                this.blockCount = 5;
                this.pickupCount = 4;
                this.enemyCount = 1;
                this.hazardCount = 1;
                this.timeLimit = 165000L;
                break;
            case 16:
                this.blockCount = 5;
                this.pickupCount = 4;
                this.enemyCount = 2;
                this.hazardCount = 2;
                this.timeLimit = 155000L;
                break;
            case 17:
                this.blockCount = 5;
                this.pickupCount = 6;
                this.enemyCount = 0;
                this.hazardCount = 0;
                this.timeLimit = 200000L;
                break;
            case 18:
                this.blockCount = 5;
                this.pickupCount = 6;
                this.enemyCount = 0;
                this.hazardCount = 1;
                this.timeLimit = 200000L;
                break;
            case 19:
                this.blockCount = 5;
                this.pickupCount = 7;
                this.enemyCount = 0;
                this.hazardCount = 0;
                this.timeLimit = 200000L;
                break;
            case 20:
                this.blockCount = 3;
                this.pickupCount = 5;
                this.enemyCount = 0;
                this.hazardCount = 2;
                this.timeLimit = 200000L;
                break;
            case 21:
                this.blockCount = 5;
                this.pickupCount = 6;
                this.enemyCount = 0;
                this.hazardCount = 1;
                this.timeLimit = 200000L;
                break;
            case 22:
                this.blockCount = 6;
                this.pickupCount = 6;
                this.enemyCount = 0;
                this.hazardCount = 1;
                this.timeLimit = 215000L;
                break;
            case 23:
                this.blockCount = 5;
                this.pickupCount = 5;
                this.enemyCount = 0;
                this.hazardCount = 0;
                this.timeLimit = 215000L;
                break;
            case 24:
                this.blockCount = 6;
                this.pickupCount = 6;
                this.enemyCount = 0;
                this.hazardCount = 0;
                this.timeLimit = 215000L;
                break;
        }
        this.collectedPickups = 0;
        this.collectedBlocks = 0;
        this.pausedTime = 0L;
        // Same allocation rule as buildLevel: enemies and hazards are always new, while blocks and
        // pickups are kept when gameStarted is true.
        this.enemies = new MapObject[this.enemyCount];
        this.hazards = new MapObject[this.hazardCount];
        if (!GameCanvas.gameStarted) {
            this.blocks = new MapObject[this.blockCount];
            this.blockActive = new boolean[this.blockCount];
            this.pickups = new MapObject[this.pickupCount];
            this.pickupActive = new boolean[this.pickupCount];
        }
        this.collectedPickups = 0;
        this.collectedBlocks = 0;
        // Rebuilds the collected counts from the kept flags. This is only meaningful when the kept
        // arrays belong to this same level.
        if (GameCanvas.gameStarted) {
            int idx;
            for (idx = 0; idx < this.blockCount; idx++) {
                if (!this.blockActive[idx])
                    this.collectedBlocks++;
            }
            for (idx = 0; idx < this.pickupCount; idx++) {
                if (!this.pickupActive[idx])
                    this.collectedPickups++;
            }
        }
    } catch (Exception e) {}
      int j;
    if (!GameCanvas.gameStarted) {
        for (j = 0; j < this.blockCount; j++) {
            this.blocks[j] = new MapObject(screenW, screenH, 0, GameCanvas.player);
            this.blockActive[j] = true;
        }
    }
    for (j = 0; j < this.enemyCount; j++) {
        this.enemies[j] = new MapObject(screenW, screenH, 2, GameCanvas.player);
    }
    for (j = 0; j < this.hazardCount; j++) {
        this.hazards[j] = new MapObject(screenW, screenH, 3, GameCanvas.player);
    }
    // A pickup already marked in collected for this level is built with kind 5 instead of 1. j
    // must stay below 7, the width of collected.
    if (!GameCanvas.gameStarted) {
        for (j = 0; j < this.pickupCount; j++) {
          int state = 1;
          if (this.collected[(GameCanvas.currentLevel - 1)][j] == 0)
            state = 1;
          else {
            state = 5;
          }
          this.pickups[j] = new MapObject(screenW, screenH, state, GameCanvas.player);
          this.pickupActive[j] = true;
        }
    }
    // gameStarted is consumed, so the next setup allocates fresh arrays.
    GameCanvas.gameStarted = false;
    // The goal is recreated every time, before loadLevel sets its baseAngle.
    this.goal = new MapObject(screenW, screenH, 4, GameCanvas.player);
    MapObject.setPerspective(
        screenW / 2 + centerOffsetX,
        screenH / 2 + centerOffsetY
    );
    // Absolute world positions. Layers step by 300 in y. Blocks sit at +70; pickups, enemies and
    // hazards at +50 or +10; the goal sits at the base itself (0, 300 or 600).
    switch (GameCanvas.currentLevel) {
      case 1:
        this.blocks[0].setPosition(new Vector3D(0, 70, 600));
        this.blocks[1].setPosition(new Vector3D(900, 70, 600));
        this.pickups[0].setPosition(new Vector3D(900, 50, 1200));
        this.goal.setPosition(new Vector3D(0, 0, 1200));
        break;
      case 2:
        this.blocks[0].setPosition(new Vector3D(0, 70, 1200));
        this.blocks[1].setPosition(new Vector3D(900, 70, 1200));
        this.blocks[2].setPosition(new Vector3D(900, 70, 300));
        this.pickups[0].setPosition(new Vector3D(0, 50, 1500));
        this.enemies[0].setPosition(new Vector3D(0, 50, 900));
        this.goal.setPosition(new Vector3D(900, 0, 750));
        break;
      case 3:
        this.blocks[0].setPosition(new Vector3D(0, 370, 300));
        this.blocks[1].setPosition(new Vector3D(0, 370, 900));
        this.blocks[2].setPosition(new Vector3D(-900, 670, 900));
        this.pickups[0].setPosition(new Vector3D(-900, 650, 300));
        this.goal.setPosition(new Vector3D(-900, 0, 0));
        break;
      case 4:
        this.blocks[0].setPosition(new Vector3D(600, 670, 300));
        this.blocks[1].setPosition(new Vector3D(600, 370, 0));
        this.blocks[2].setPosition(new Vector3D(0, 370, -300));
        this.blocks[3].setPosition(new Vector3D(0, 70, 300));
        this.blocks[4].setPosition(new Vector3D(0, 70, -600));
        this.pickups[0].setPosition(new Vector3D(600, 50, 300));
        this.pickups[1].setPosition(new Vector3D(900, 50, -600));
        this.enemies[0].setPosition(new Vector3D(600, 10, -600));
        this.enemies[1].setPosition(new Vector3D(0, 310, -600));
        this.goal.setPosition(new Vector3D(900, 600, -300));
        break;
      case 5:
        this.blocks[0].setPosition(new Vector3D(0, 70, -1200));
        this.blocks[1].setPosition(new Vector3D(900, 370, 0));
        this.blocks[2].setPosition(new Vector3D(0, 370, 100));
        this.blocks[3].setPosition(new Vector3D(0, 670, -1200));
        this.blocks[4].setPosition(new Vector3D(900, 670, -600));
        this.pickups[0].setPosition(new Vector3D(900, 50, -1200));
        this.pickups[1].setPosition(new Vector3D(0, 650, -900));
        this.pickups[2].setPosition(new Vector3D(900, 650, -1200));
        this.enemies[0].setPosition(new Vector3D(900, 650, 0));
        this.hazards[0].setPosition(new Vector3D(900, 10, -600));
        this.hazards[1].setPosition(new Vector3D(0, 310, -300));
        this.goal.setPosition(new Vector3D(300, 600, 0));
        break;
      case 6:
        this.blocks[0].setPosition(new Vector3D(0, 70, 0));
        this.blocks[1].setPosition(new Vector3D(0, 70, -900));
        this.blocks[2].setPosition(new Vector3D(700, 70, 100));
        this.blocks[3].setPosition(new Vector3D(-600, 370, -1500));
        this.blocks[4].setPosition(new Vector3D(-700, 670, -1600));

        this.pickups[0].setPosition(new Vector3D(-700, 50, 100));
        this.pickups[1].setPosition(new Vector3D(600, 350, -1500));
        this.pickups[2].setPosition(new Vector3D(-500, 650, -1400));
        this.goal.setPosition(new Vector3D(600, 600, -1500));
        this.hazards[0].setPosition(new Vector3D(0, 10, -1200));
        break;
      case 7:
        this.blocks[0].setPosition(new Vector3D(900, 70, 1000));
        this.blocks[1].setPosition(new Vector3D(600, 370, 300));
        this.blocks[2].setPosition(new Vector3D(300, 670, 300));
        this.blocks[3].setPosition(new Vector3D(1000, 670, 1000));
        this.pickups[0].setPosition(new Vector3D(-100, 50, 400));
        this.pickups[1].setPosition(new Vector3D(300, 350, 600));
        this.pickups[2].setPosition(new Vector3D(-100, 650, -100));
        this.pickups[3].setPosition(new Vector3D(600, 650, 600));
        this.goal.setPosition(new Vector3D(900, 600, 600));
        this.hazards[0].setPosition(new Vector3D(900, 50, 600));
        this.hazards[1].setPosition(new Vector3D(600, 350, 0));
        this.hazards[2].setPosition(new Vector3D(300, 350, 900));
        break;
      case 8:
        this.blocks[0].setPosition(new Vector3D(-1500, 70, 0));
        this.blocks[1].setPosition(new Vector3D(0, 670, -600));
        this.blocks[2].setPosition(new Vector3D(-1500, 670, -600));

        this.pickups[0].setPosition(new Vector3D(-1500, 50, -900));
        this.pickups[1].setPosition(new Vector3D(0, 50, -1500));
        this.pickups[2].setPosition(new Vector3D(-300, 650, -1500));
        this.goal.setPosition(new Vector3D(-1500, 600, -1500));
        this.hazards[0].setPosition(new Vector3D(-1200, 10, -900));
        this.hazards[1].setPosition(new Vector3D(-300, 310, -600));
        this.hazards[2].setPosition(new Vector3D(-1200, 310, -600));
        this.hazards[3].setPosition(new Vector3D(-300, 310, -1200));

        break;
      case 9:
        this.blocks[0].setPosition(new Vector3D(600, 70, 0));
        this.blocks[1].setPosition(new Vector3D(0, 370, -600));
        this.blocks[2].setPosition(new Vector3D(1200, 370, 600));
        this.pickups[0].setPosition(new Vector3D(0, 350, 600));
        this.pickups[1].setPosition(new Vector3D(1200, 350, -600));

        this.goal.setPosition(new Vector3D(600, 300, -300));
        this.enemies[0].setPosition(new Vector3D(1200, 50, 0));
        break;
      case 10:
        this.blocks[0].setPosition(new Vector3D(-600, 70, 0));
        this.blocks[1].setPosition(new Vector3D(600, 70, 0));
        this.blocks[2].setPosition(new Vector3D(0, 70, 600));
        this.blocks[3].setPosition(new Vector3D(-300, 370, 1200));
        this.blocks[4].setPosition(new Vector3D(300, 370, 1200));
        this.pickups[0].setPosition(new Vector3D(0, 50, 1200));
        this.pickups[1].setPosition(new Vector3D(-600, 350, 1200));
        this.pickups[2].setPosition(new Vector3D(600, 350, 1200));
        this.goal.setPosition(new Vector3D(0, 300, 300));
        this.enemies[0].setPosition(new Vector3D(0, 350, 1200));
        break;
      case 11:
        this.blocks[0].setPosition(new Vector3D(1500, 370, 0));
        this.blocks[1].setPosition(new Vector3D(900, 370, -500));
        this.blocks[2].setPosition(new Vector3D(0, 670, -900));
        this.blocks[3].setPosition(new Vector3D(1600, 670, -1500));
        this.pickups[0].setPosition(new Vector3D(300, 50, -600));
        this.pickups[1].setPosition(new Vector3D(900, 350, -1000));
        this.pickups[2].setPosition(new Vector3D(1100, 650, -1400));
        this.goal.setPosition(new Vector3D(900, 600, 0));
        this.enemies[0].setPosition(new Vector3D(100, 650, -900));
        this.hazards[0].setPosition(new Vector3D(600, 10, 0));
        this.hazards[1].setPosition(new Vector3D(600, 310, -900));
        this.hazards[2].setPosition(new Vector3D(1500, 310, -600));
        break;
      case 12:
        this.blocks[0].setPosition(new Vector3D(-1200, 70, 600));
        this.blocks[1].setPosition(new Vector3D(0, 370, 600));
        this.blocks[2].setPosition(new Vector3D(0, 670, 0));
        this.pickups[0].setPosition(new Vector3D(-500, 50, 1000));
        this.pickups[1].setPosition(new Vector3D(-1300, 50, 1600));
        this.pickups[2].setPosition(new Vector3D(-600, 650, 0));
        this.pickups[3].setPosition(new Vector3D(0, 650, 600));
        this.goal.setPosition(new Vector3D(-1200, 0, 0));
        this.enemies[0].setPosition(new Vector3D(0, 50, 1500));
        this.enemies[1].setPosition(new Vector3D(-1200, 50, 900));
        break;
      case 13:
        this.blocks[0].setPosition(new Vector3D(0, 70, -600));
        this.blocks[1].setPosition(new Vector3D(0, 670, -1500));
        this.blocks[2].setPosition(new Vector3D(-600, 670, -900));
        this.blocks[3].setPosition(new Vector3D(-1100, 670, 100));
        this.pickups[0].setPosition(new Vector3D(100, 350, 100));
        this.pickups[1].setPosition(new Vector3D(-700, 350, 100));
        this.pickups[2].setPosition(new Vector3D(-1300, 650, -100));
        this.pickups[3].setPosition(new Vector3D(-300, 650, -900));
        this.goal.setPosition(new Vector3D(0, 600, 0));
        this.enemies[0].setPosition(new Vector3D(-1200, 50, 0));
        this.enemies[1].setPosition(new Vector3D(-1200, 650, 0));
        this.hazards[0].setPosition(new Vector3D(-600, 10, -900));
        this.hazards[1].setPosition(new Vector3D(0, 310, -600));
        break;
      case 14:
        this.blocks[0].setPosition(new Vector3D(1200, 70, 100));
        this.blocks[1].setPosition(new Vector3D(1200, 70, -600));
        this.blocks[2].setPosition(new Vector3D(1200, 670, -300));
        this.blocks[3].setPosition(new Vector3D(0, 670, -1500));

        this.pickups[0].setPosition(new Vector3D(500, 50, 100));
        this.pickups[1].setPosition(new Vector3D(600, 650, -1500));
        this.goal.setPosition(new Vector3D(1200, 600, -1500));
        this.enemies[0].setPosition(new Vector3D(600, 50, 0));
        this.hazards[0].setPosition(new Vector3D(0, 10, -300));
        this.hazards[1].setPosition(new Vector3D(0, 310, -900));
        break;
      case 15:
        this.blocks[0].setPosition(new Vector3D(1000, 70, 400));
        this.blocks[1].setPosition(new Vector3D(1200, 70, 1500));
        this.blocks[2].setPosition(new Vector3D(300, 70, 900));
        this.blocks[3].setPosition(new Vector3D(300, 370, 300));
        this.blocks[4].setPosition(new Vector3D(1500, 670, 300));
        this.pickups[0].setPosition(new Vector3D(600, 50, 600));
        this.pickups[1].setPosition(new Vector3D(1500, 50, 1200));
        this.pickups[2].setPosition(new Vector3D(600, 350, 0));
        this.pickups[3].setPosition(new Vector3D(300, 650, 1500));
        this.goal.setPosition(new Vector3D(0, 600, 0));
        this.enemies[0].setPosition(new Vector3D(600, 350, 300));
        this.hazards[0].setPosition(new Vector3D(800, 10, 200));
        break;
      case 16:
        this.blocks[0].setPosition(new Vector3D(900, 70, 0));
        this.blocks[1].setPosition(new Vector3D(1200, 370, -300));
        this.blocks[2].setPosition(new Vector3D(0, 670, 0));
        this.blocks[3].setPosition(new Vector3D(900, 670, -900));
        this.blocks[4].setPosition(new Vector3D(1200, 670, -1500));
        this.pickups[0].setPosition(new Vector3D(600, 50, -1200));
        this.pickups[1].setPosition(new Vector3D(1200, 50, -600));
        this.pickups[2].setPosition(new Vector3D(1200, 650, -400));
        this.pickups[3].setPosition(new Vector3D(0, 650, -1500));
        this.goal.setPosition(new Vector3D(0, 600, -1200));
        this.enemies[0].setPosition(new Vector3D(0, 50, -900));
        this.enemies[1].setPosition(new Vector3D(1200, 650, -1200));
        this.hazards[0].setPosition(new Vector3D(500, 310, -300));
        this.hazards[1].setPosition(new Vector3D(1200, 10, -1200));
        break;
      case 17:
        this.blocks[0].setPosition(new Vector3D(300, 70, 300));
        this.blocks[1].setPosition(new Vector3D(600, 70, 900));
        this.blocks[2].setPosition(new Vector3D(-100, 370, -400));
        this.blocks[3].setPosition(new Vector3D(600, 370, -300));
        this.blocks[4].setPosition(new Vector3D(0, 670, 300));
        this.pickups[0].setPosition(new Vector3D(0, 50, 900));
        this.pickups[1].setPosition(new Vector3D(700, 350, 1300));
        this.pickups[2].setPosition(new Vector3D(-100, 650, 1300));
        this.pickups[3].setPosition(new Vector3D(700, 650, -400));
        this.pickups[4].setPosition(new Vector3D(700, 650, 1300));
        this.pickups[5].setPosition(new Vector3D(300, 650, 1200));
        this.goal.setPosition(new Vector3D(600, 600, 900));
        break;
      case 18:
        this.blocks[0].setPosition(new Vector3D(1200, 70, 0));
        this.blocks[1].setPosition(new Vector3D(600, 70, -1200));
        this.blocks[2].setPosition(new Vector3D(0, 370, 0));
        this.blocks[3].setPosition(new Vector3D(600, 370, -600));
        this.blocks[4].setPosition(new Vector3D(400, 670, -1000));
        this.pickups[0].setPosition(new Vector3D(-100, 50, -1300));
        this.pickups[1].setPosition(new Vector3D(1300, 50, -1100));
        this.pickups[2].setPosition(new Vector3D(1200, 50, -600));
        this.pickups[3].setPosition(new Vector3D(400, 650, 0));
        this.pickups[4].setPosition(new Vector3D(1300, 650, 100));
        this.pickups[5].setPosition(new Vector3D(1200, 650, -900));
        this.goal.setPosition(new Vector3D(0, 600, -300));
        this.hazards[0].setPosition(new Vector3D(100, 310, -1100));
        break;
      case 19:
        this.blocks[0].setPosition(new Vector3D(-600, 370, 0));
        this.blocks[1].setPosition(new Vector3D(0, 370, -600));
        this.blocks[2].setPosition(new Vector3D(300, 370, -1200));
        this.blocks[3].setPosition(new Vector3D(0, 670, -1200));
        this.blocks[4].setPosition(new Vector3D(300, 670, -900));
        this.pickups[0].setPosition(new Vector3D(0, 50, -300));
        this.pickups[1].setPosition(new Vector3D(300, 50, -600));
        this.pickups[2].setPosition(new Vector3D(-300, 50, -600));
        this.pickups[3].setPosition(new Vector3D(600, 350, -900));
        this.pickups[4].setPosition(new Vector3D(-600, 350, -1200));
        this.pickups[5].setPosition(new Vector3D(300, 650, -300));
        this.pickups[6].setPosition(new Vector3D(600, 650, 0));
        this.goal.setPosition(new Vector3D(-300, 600, -300));
        break;
      case 20:
        this.blocks[0].setPosition(new Vector3D(-600, 70, 600));
        this.blocks[1].setPosition(new Vector3D(-600, 370, -600));
        this.blocks[2].setPosition(new Vector3D(100, 670, 500));
        this.pickups[0].setPosition(new Vector3D(600, 50, 0));
        this.pickups[1].setPosition(new Vector3D(100, 350, 500));
        this.pickups[2].setPosition(new Vector3D(-100, 350, 1000));
        this.pickups[3].setPosition(new Vector3D(300, 650, -300));
        this.pickups[4].setPosition(new Vector3D(-500, 650, 100));
        this.goal.setPosition(new Vector3D(-600, 600, -600));
        this.hazards[0].setPosition(new Vector3D(-600, 10, 0));
        this.hazards[1].setPosition(new Vector3D(0, 310, -600));
        break;
      case 21:
        this.blocks[0].setPosition(new Vector3D(900, 370, -300));
        this.blocks[1].setPosition(new Vector3D(-100, 370, -800));
        this.blocks[2].setPosition(new Vector3D(1500, 670, 0));
        this.blocks[3].setPosition(new Vector3D(1500, 670, -1200));
        this.blocks[4].setPosition(new Vector3D(0, 670, -1500));
        this.pickups[0].setPosition(new Vector3D(600, 50, -600));
        this.pickups[1].setPosition(new Vector3D(1500, 50, -1500));
        this.pickups[2].setPosition(new Vector3D(900, 350, 0));
        this.pickups[3].setPosition(new Vector3D(100, 350, -1400));
        this.pickups[4].setPosition(new Vector3D(600, 650, -800));
        this.pickups[5].setPosition(new Vector3D(1200, 650, -1200));
        this.goal.setPosition(new Vector3D(1500, 300, -1500));
        this.hazards[0].setPosition(new Vector3D(1500, 310, -300));
        break;
      case 22:
        this.blocks[0].setPosition(new Vector3D(900, 70, 0));
        this.blocks[1].setPosition(new Vector3D(600, 70, 0));
        this.blocks[2].setPosition(new Vector3D(1000, 70, 700));
        this.blocks[3].setPosition(new Vector3D(1500, 70, 300));
        this.blocks[4].setPosition(new Vector3D(1500, 370, 0));
        this.blocks[5].setPosition(new Vector3D(800, 370, 1500));
        this.pickups[0].setPosition(new Vector3D(0, 50, 200));
        this.pickups[1].setPosition(new Vector3D(1500, 50, 1500));
        this.pickups[2].setPosition(new Vector3D(1600, 350, 1600));
        this.pickups[3].setPosition(new Vector3D(300, 350, 600));
        this.pickups[4].setPosition(new Vector3D(1300, 650, 600));
        this.pickups[5].setPosition(new Vector3D(600, 650, 600));
        this.goal.setPosition(new Vector3D(600, 600, 900));
        this.hazards[0].setPosition(new Vector3D(0, 50, 600));

        break;
      case 23:
        this.blocks[0].setPosition(new Vector3D(-1200, 70, -1500));
        this.blocks[1].setPosition(new Vector3D(0, 370, -1500));
        this.blocks[2].setPosition(new Vector3D(-900, 370, -1200));
        this.blocks[3].setPosition(new Vector3D(-1500, 370, 0));
        this.blocks[4].setPosition(new Vector3D(-900, 670, -600));
        this.pickups[0].setPosition(new Vector3D(-600, 50, 0));
        this.pickups[1].setPosition(new Vector3D(-600, 50, -600));
        this.pickups[2].setPosition(new Vector3D(-600, 50, -1500));
        this.pickups[3].setPosition(new Vector3D(-1500, 50, -1200));
        this.pickups[4].setPosition(new Vector3D(0, 350, -600));
        this.goal.setPosition(new Vector3D(0, 600, -900));
        break;
      case 24:
        this.blocks[0].setPosition(new Vector3D(0, 70, -900));
        this.blocks[1].setPosition(new Vector3D(900, 70, -900));
        this.blocks[2].setPosition(new Vector3D(600, 370, -1200));
        this.blocks[3].setPosition(new Vector3D(1500, 370, -1200));
        this.blocks[4].setPosition(new Vector3D(600, 670, -900));
        this.blocks[5].setPosition(new Vector3D(1200, 670, -1500));
        this.pickups[0].setPosition(new Vector3D(0, 50, 0));
        this.pickups[1].setPosition(new Vector3D(1600, 50, -100));
        this.pickups[2].setPosition(new Vector3D(1600, 50, -900));
        this.pickups[3].setPosition(new Vector3D(600, 350, 0));
        this.pickups[4].setPosition(new Vector3D(1500, 350, -1500));
        this.pickups[5].setPosition(new Vector3D(0, 650, -1500));
        this.goal.setPosition(new Vector3D(600, 600, -1500));
        break;
    }
  }

  /**
   * Prepares a level in a fixed order. It clears input and the player controller, resets the
   * height band and builds the light. It then creates objects and goal (setupLevel) and loads the
   * map (loadLevel), which needs both. An empty custom map returns before the player is placed;
   * otherwise the rest aims the camera, makes a new particle system and clears every movement
   * flag.
   */
  public final void startLevel(int level) throws IOException {
    keyPressed = false;
    clockState = 0;
    for (int i = 0; i < 21; i++) {
      keyState[i] = false;
    }
    // The controller is reset before any level data is read, so leftover momentum cannot carry
    // into the new level.
    GameCanvas.player.controller.reset();
    GameCanvas.player.setAngle(0);
    heightOffset = 0;
    fallOffset = 0;
    turnCount = 0;
    floorLevel = 0;
    upperLevel = 300;
    tileHere = 0;
    savedHeightOffset = 0;
    cameraLocked = true;
    createLight();
    setupLevel(level);
    loadLevel(level);
    // Reached when the record-store map was empty and no built-in level is being played; loadLevel
    // has already selected screen 27.
    if (!levelLoaded && !GameCanvas.playingLevel) {
      return;
    }
    resetCamera();
    // Eye at z 256 looking toward z -256, with up (0, 4096, 0) of unit length in the 4096
    // fixed-point scale.
    GameCanvas.camera.setEye(new Vector3D(0, 0, 256));
    GameCanvas.camera.setCenter(new Vector3D(0, 0, -256));
    GameCanvas.camera.setUp(new Vector3D(0, 4096, 0));

    // A new particle system is made per level, so particles never carry over.
    GameCanvas.particles = new ParticleSystem(screenW, screenH);

    // Reset world model to initial action and clear per-entity flags
    GameCanvas.player.setModelState(0);
    titleShown = true;
    falling = false;
    sliding = false;
    jumping = false;
    walking = false;
    bouncing = false;
    spinAngle = 0;
    fallTimer = 0;
    jumpTicks = 0;
    moveState = 0;
    pressure = 0;
    moveStarted = 0;
    menuCursor = 0;
      levelClear = false;
      paused = false;
      climbing = false;
    climbStep = 0;
    climbHeight = 0;
    panSteps = 0;
    panning = false;
    turnDir = 1;
    turning = false;
    zooming = false;
    zoomDirection = 0;
    // Marks key0 as pressed. The first update therefore flips zoomDirection from 0 to 1 and starts
    // a zoom, which only advances once the title is dismissed.
    keyState[key0] = true;
    zoomSteps = 0;
    zoomRoll = 0;
    animFrame = 0;
    animLimit = 0;
      goalTicks = 0;
      scrollX = 0;
      // Custom levels take their limit from the map in seconds. Built-in levels keep the value
      // from setupLevel's table.
      if (!GameCanvas.playingLevel) {
          timeLimit = GameCanvas.levelState.timeLimit * 1000;
    }
  }

  /**
   * Advances one frame in this order: clock and time-out, pause menu, goal test and save,
   * animation, player and object updates, collection and contacts, zoom, turning, then the
   * movement states (slide, knockback, slope, walk, bounce, descent, jump, climb, fall). Many
   * branches rebuild GameCanvas.camera and push a new map transform, so the last branch to run
   * decides the frame's view.
   */
  public final void update() {
      // The clock starts at the first key press after the title is dismissed, not when the level
      // loads.
      if (keyPressed && !titleShown && clockState == 0) {
          clockState = 1;
          clockStart = game.elapsedMs;
    }
      if (!titleShown && !levelClear && !falling && !paused && clockState > 0) {
          // timeLeft = (limit - (now - start - paused)) / 1000. Example: limit 45000, 12500 ms
          // since start with 2000 ms paused gives (45000 - 10500) / 1000 = 34. Because of
          // truncation, the loss below fires only once the overrun reaches a full second.
          timeLeft = (timeLimit -
              (game.elapsedMs - clockStart - pausedTime)) / 1000L;
          if (timeLeft < 0L) {
              // A time-out costs an attempt. In two-player mode the current player's time is
              // recorded as 1000 and attempts is reset to 1 before screen 66.
              GameCanvas.attempts--;
              if (game.twoPlayerMode) {
                  if (game.gameMode == 1) {
                      gameOver = true;
                      game.timeTaken1 = 1000;
                      GameCanvas.attempts = 1;
                      GameCanvas.screenState = 66;
                      game.stopAllMusic();
                      GameCanvas.sounds[11].playInBackground();
                  } else if (game.gameMode == 2) {
                      gameOver = true;
                      game.timeTaken2 = 1000;
                      GameCanvas.attempts = 1;
                      GameCanvas.screenState = 66;
                      game.stopAllMusic();
                      GameCanvas.sounds[11].playInBackground();
                  }
              } else if (GameCanvas.attempts <= 0) {
                  GameCanvas.screenState = 6;
                  game.stopAllMusic();
                  GameCanvas.sounds[11].playInBackground();
              } else {
                  GameCanvas.screenState = 25;
                  game.stopAllMusic();
                  GameCanvas.sounds[11].playInBackground();
              }
          }
      }
      if (clockState == 0) {
          timeLeft = timeLimit / 1000L;
      }
      // Pause
      if (isKeyDown(keyNeg7) && !titleShown && !levelClear && !zooming) {
          pauseStart = game.elapsedMs;
          paused = true;
          keyState[keyNeg7] = false;
      }
      if (paused) {
          int idx;
          if (isKeyDown(keyNeg5) || isKeyDown(key5)) {
              if (menuCursor == 0) {
                  paused = false;
                  // Resuming adds this pause's length to pausedTime, so time spent paused never
                  // counts against the limit.
                  this.pausedTime += game.elapsedMs - pauseStart;
                  // Music restarts looped. Custom levels pick track 13, 14 or 15 by background 0,
                  // 1 or 2; built-in levels pick by group 1 to 8, 9 to 16 and 17 to 24.
                  if (GameCanvas.musicOn) {
                      if (!GameCanvas.playingLevel) {
                          switch (GameCanvas.levelState.background) {
                              case 0:
                                  game.stopAllMusic();
                                  GameCanvas.sounds[13].stop();
                                  GameCanvas.sounds[13].setLoopCount(-1);
                                  GameCanvas.sounds[13].playInBackground();
                                  break;
                              case 1:
                                  game.stopAllMusic();
                                  GameCanvas.sounds[14].stop();
                                  GameCanvas.sounds[14].setLoopCount(-1);
                                  GameCanvas.sounds[14].playInBackground();
                                  break;
                              case 2:
                                  game.stopAllMusic();
                                  GameCanvas.sounds[15].stop();
                                  GameCanvas.sounds[15].setLoopCount(-1);
                                  GameCanvas.sounds[15].playInBackground();
                                  break;
                          }
                      } else {
                          switch (GameCanvas.currentLevel) {
                              case 1:
                              case 2:
                              case 3:
                              case 4:
                              case 5:
                              case 6:
                              case 7:
                              case 8:
                                  game.stopAllMusic();
                                  GameCanvas.sounds[13].stop();
                                  GameCanvas.sounds[13].setLoopCount(-1);
                                  GameCanvas.sounds[13].playInBackground();
                                  break;
                              case 9:
                              case 10:
                              case 11:
                              case 12:
                              case 13:
                              case 14:
                              case 15:
                              case 16:
                                  game.stopAllMusic();
                                  GameCanvas.sounds[14].stop();
                                  GameCanvas.sounds[14].setLoopCount(-1);
                                  GameCanvas.sounds[14].playInBackground();
                                  break;
                              case 17:
                              case 18:
                              case 19:
                              case 20:
                              case 21:
                              case 22:
                              case 23:
                              case 24:
                                  game.stopAllMusic();
                                  GameCanvas.sounds[15].stop();
                                  GameCanvas.sounds[15].setLoopCount(-1);
                                  GameCanvas.sounds[15].playInBackground();
                                  break;
                          }
                      }
                  }
              } else if (menuCursor == 1) {
                  // Cursor rows 1 and 2 toggle sound effects and music and pass the new state to
                  // the canvas.
                  GameCanvas.sfxOn = !GameCanvas.sfxOn;
                  game.setSoundEnabled(GameCanvas.sfxOn);
              } else if (menuCursor == 2) {
                  GameCanvas.musicOn = !GameCanvas.musicOn;
                  game.setMusicEnabled(GameCanvas.musicOn);
              } else if (menuCursor == 3) {
                  // Going back to the menu saves progress first, except from level 1. It then
                  // resets to level 1 with three attempts and zero score.
                  if (GameCanvas.currentLevel > 1) {
                      saveProgress();
                  }
                  GameCanvas.currentLevel = 1;
                  GameCanvas.menuIndex = 0;
                  GameCanvas.attempts = 3;
                  GameCanvas.score = 0;
                  GameCanvas.screenState = 2;
                  game.stopAllMusic();
                  paused = false;
              }
              keyState[keyNeg5] = false;
          } else if (isKeyDown(keyNeg3)) {
              // Java % keeps the sign, so from row 0 the expression (0 - 1) % 4 is -1, and the
              // check wraps it to 3.
              menuCursor = (byte) ((menuCursor - 1) % 4);
              if (menuCursor < 0) {
                  menuCursor = 3;
              }
              keyState[keyNeg3] = false;
          } else if (isKeyDown(keyNeg4)) {
              menuCursor = (byte) ((menuCursor + 1) % 4);
              keyState[keyNeg4] = false;
          }
          // Every key flag is cleared on each paused frame, so a press counts once and nothing
          // leaks into play after resume.
          for (idx = 0; idx < keyState.length; idx++) {
              keyState[idx] = false;
          }
      }
      boolean blocksLeft = false;
      for (int idx = 0; idx < this.blockCount; idx++) {
          if (this.blockActive[idx])
              blocksLeft = true;
      }
      this.playerPos.setX(GameCanvas.player.getPosition().getX());
      // The goal test uses the player's height plus the band depth (-floorLevel). It needs that
      // height at least 20 greater than the goal's y, a distance within 150, and no active blocks.
      this.playerPos.setY(-floorLevel + GameCanvas.player.getPosition().getY());
      this.playerPos.setZ(GameCanvas.player.getPosition().getZ());

    if (this.playerPos.getY() - this.goal.getPosition().getY() >= 20
        && TransformUtil.isWithinDistance(this.playerPos, this.goal.getPosition(), 150)
        && !blocksLeft) {
      levelClear = true;
      if (game.gameMode == 1) {
        // Records the seconds taken. Example: a limit of 125000 with 80 seconds left records 45.
        game.timeTaken1 = (int)(this.timeLimit / 1000 - this.timeLeft);
      } else if (game.gameMode == 2) {
        game.timeTaken2 = (int)(this.timeLimit / 1000 - this.timeLeft);
      }
      // The save and screen change wait until the condition has held for 41 frames; until then
      // only levelClear and the time are set.
      if (this.goalTicks > 40) {
        // Only single-player built-in levels save here, using the same steps as saveProgress.
        if (!game.twoPlayerMode && GameCanvas.playingLevel) {
          ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
          DataOutputStream dataStream = new DataOutputStream(byteStream);
          try {
            this.recordStore = RecordStore.openRecordStore("PARAM", true);
          } catch (RecordStoreException re) {}
          int notDeleted = 0;
          // closeRecordStore throws once the store is no longer open, so this loop closes every
          // outstanding open of PARAM before the delete.
          while (notDeleted == 0) {
            try {
              this.recordStore.closeRecordStore();
            } catch (RecordStoreException re) {
              notDeleted = 1;
            }
          }
          boolean recordDeleted = false;
          try {
            // A successful delete followed by a reopen gives an empty store, so addRecord creates
            // record 1. If the delete fails, the existing record 1 is overwritten instead.
            RecordStore.deleteRecordStore("PARAM");
            recordDeleted = true;
          } catch (RecordStoreException re) {
              recordDeleted = false;
          }
          try {
            this.recordStore = RecordStore.openRecordStore("PARAM", true);
          } catch (RecordStoreException re) {}
          try {
              // Example: level 11 is in the second group, so bestStage2 becomes the larger of its
              // old value and 3.
              if (GameCanvas.currentLevel < 9) {
                if (GameCanvas.currentLevel > this.bestStage1) {
                  this.bestStage1 = GameCanvas.currentLevel;
                }
              } else if (GameCanvas.currentLevel < 17) {
                if (GameCanvas.currentLevel - 8 > this.bestStage2) {
                  this.bestStage2 = GameCanvas.currentLevel - 8;
                }
              } else if (GameCanvas.currentLevel - 16 > this.bestStage3) {
                this.bestStage3 = GameCanvas.currentLevel - 16;
              }
            this.collectedCount = 0;
            for (int idx = 0; idx < 24; idx++) {
              for (int idy = 0; idy < 7; idy++) {
                if (this.collected[idx][idy] == 1) {
                  this.collectedCount++;
                }
              }
            }
            // Record layout: collected count, then the three best stages as 4-byte ints, then the
            // sfx and music flags as one byte each, then 24 by 7 pickup bytes, 186 bytes in all.
            dataStream.writeInt(this.collectedCount);
            dataStream.writeInt(this.bestStage1);
            dataStream.writeInt(this.bestStage2);
            dataStream.writeInt(this.bestStage3);
            dataStream.writeBoolean(GameCanvas.sfxOn);
            dataStream.writeBoolean(GameCanvas.musicOn);
            for (int idx = 0; idx < 24; idx++) {
              for (int idy = 0; idy < 7; idy++) {
                dataStream.writeByte(this.collected[idx][idy]);
              }
            }
          } catch (Exception re) {}
          byte[] levelData = byteStream.toByteArray();
          if (recordDeleted) {
            try {
              this.recordStore.addRecord(levelData, 0, levelData.length);
            } catch (RecordStoreException re) {
              System.out.println(re.toString());
            }
          } else {
            try {
              this.recordStore.setRecord(1, levelData, 0, levelData.length);
            } catch (RecordStoreException re) {
              System.out.println(re.toString());
            }
          }
          try {
            this.recordStore.closeRecordStore();
          } catch (RecordStoreException re) {}
        }
        levelClear = false;
        // worldType -1 goes to screen 4 without changing level. Worlds 0, 1 and 2 go to screen 7
        // at their last level (8, 16, 24), and otherwise to screen 4 with currentLevel advanced by
        // one.
        switch (GameCanvas.worldType) {
          case -1:
            GameCanvas.screenState = 4;
            game.stopAllMusic();
            GameCanvas.sounds[12].playInBackground();
            break;
          case 0:
            if (GameCanvas.currentLevel == 8) {
              GameCanvas.screenState = 7;
              game.stopAllMusic();
              GameCanvas.sounds[12].playInBackground();
            } else {
              GameCanvas.screenState = 4;
              game.stopAllMusic();
              GameCanvas.sounds[12].playInBackground();
              GameCanvas.currentLevel++;
            }
            break;
          case 1:
            if (GameCanvas.currentLevel == 16) {
              GameCanvas.screenState = 7;
              game.stopAllMusic();
              GameCanvas.sounds[12].playInBackground();
            } else {
              GameCanvas.screenState = 4;
              game.stopAllMusic();
              GameCanvas.sounds[12].playInBackground();
              GameCanvas.currentLevel++;
            }
            break;
          case 2:
            if (GameCanvas.currentLevel == 24) {
              GameCanvas.screenState = 7;
              game.stopAllMusic();
              GameCanvas.sounds[12].playInBackground();
            } else {
              GameCanvas.screenState = 4;
              game.stopAllMusic();
              GameCanvas.sounds[12].playInBackground();
              GameCanvas.currentLevel++;
            }
            break;
        }
      }
      // Counts only while the goal condition holds. Only startLevel resets it, so an interrupted
      // approach keeps its count.
      this.goalTicks++;
    }
    // Advance animation controller frame/limit
    this.animFrame += 65536;
    this.animLimit = 10000;

    if (this.animFrame >= this.animLimit) {
        if (this.animLimit == 0) {
            this.animFrame = 0;
        } else {
            this.animFrame %= this.animLimit;
        }
    }

    // turning doubles as the argument to player.update. Title, clear, pause or fall force it true,
    // which also blocks new turn input until the heading check clears it.
    if (titleShown || levelClear || paused || falling) {
      this.turning = true;
    }
    try {
      if (this.turning) {
        GameCanvas.player.update(true);
      } else {
        GameCanvas.player.update(false);
      }
    } catch (Exception e) {}

    // During play, held keyNeg3 or keyNeg4 scroll the backdrop by one pixel per frame.
    if (!paused && !titleShown && !falling && !levelClear) {
      if (isKeyDown(keyNeg3)) {
        this.scrollX++;
      } else if (isKeyDown(keyNeg4)) {
        this.scrollX--;
      }
    }
    // Every object updates each frame, including collected blocks and pickups parked out of the
    // way.
    for (int idx = 0; idx < this.blockCount; idx++) {
        this.blocks[idx].update();
    }
    for (int idx = 0; idx < this.pickupCount; idx++) {
        this.pickups[idx].update();
    }
    for (int idx = 0; idx < this.enemyCount; idx++) {
        this.enemies[idx].update();
    }
    for (int idx = 0; idx < this.hazardCount; idx++) {
        this.hazards[idx].update();
    }

    this.goal.update();
    // Block and pickup checks correct the height with heightOffset, while the goal and hazard
    // checks use floorLevel. On slopes and climbs the two therefore see different heights.
    for (int idx = 0; idx < this.blockCount; idx++) {
      if (this.blockActive[idx]) {
        this.playerPos.setX(GameCanvas.player.getPosition().getX());
        this.playerPos.setY(-heightOffset + GameCanvas.player.getPosition().getY());
        this.playerPos.setZ(GameCanvas.player.getPosition().getZ());
        // Block collect radius is 70. Collecting adds 10 points, parks the block at (0, 0, 2000)
        // and starts a new collect effect that replaces any running one.
        if (TransformUtil.isWithinDistance(this.playerPos, this.blocks[idx].getPosition(), 70)) {
          GameCanvas.effects = new BoneRing(centerOffsetX, centerOffsetY, this.lightEffect);
          GameCanvas.score += 10;
          this.blockActive[idx] = false;
          this.collectedBlocks++;
          this.blocks[idx].setPosition(new Vector3D(0, 0, 2000));
          GameCanvas.sounds[4].playInBackground();
        }
      }
    }
    for (int idx = 0; idx < this.pickupCount; idx++) {
      if (this.pickupActive[idx]) {
        this.playerPos.setX(GameCanvas.player.getPosition().getX());
        this.playerPos.setY(-heightOffset + GameCanvas.player.getPosition().getY());
        this.playerPos.setZ(GameCanvas.player.getPosition().getZ());
        if (TransformUtil.isWithinDistance(this.playerPos, this.pickups[idx].getPosition(), 70)) {
          GameCanvas.effects = new BoneRing(centerOffsetX, centerOffsetY, this.lightEffect);
          this.collectedPickups++;
          // Pickups are worth 30 points. Only built-in levels record them in collected, by pickup
          // index.
          GameCanvas.score += 30;
          this.pickupActive[idx] = false;
          if (GameCanvas.playingLevel) this.collected[(GameCanvas.currentLevel - 1)][idx] = 1;
          this.pickups[idx].setPosition(new Vector3D(0, 0, 2000));
          GameCanvas.sounds[3].playInBackground();
        }
      }
    }
    for (int idx = 0; idx < this.enemyCount; idx++) {
      this.playerPos.setX(GameCanvas.player.getPosition().getX());
      this.playerPos.setY(-heightOffset + GameCanvas.player.getPosition().getY());
      this.playerPos.setZ(GameCanvas.player.getPosition().getZ());
      // Enemy contact radius is 90 and starts knockback along the player-minus-enemy vector.
      // Contact is tested again every frame, so staying in range refreshes the push and restarts
      // the enemy's spin.
      if (TransformUtil.isWithinDistance(this.playerPos, this.enemies[idx].getPosition(), 90)) {
        pushDx = GameCanvas.player.getPosition().getX() -
                this.enemies[idx].getPosition().getX();
        pushDz = GameCanvas.player.getPosition().getZ() -
                this.enemies[idx].getPosition().getZ();
        panning = true;
        GameCanvas.sounds[5].playInBackground();
        this.enemies[idx].spinning = true;
        this.enemies[idx].spinTimer = 0;
        this.enemies[idx].frame = 0;
      }
    }
    for (int idx = 0; idx < this.hazardCount; idx++) {
      this.playerPos.setX(GameCanvas.player.getPosition().getX());
      this.playerPos.setY(-floorLevel + GameCanvas.player.getPosition().getY());
      this.playerPos.setZ(GameCanvas.player.getPosition().getZ());
      // Hazard radius is 75. The tile one layer up (height -floorLevel + 300) selects the bounce
      // schedule, and an active jump is cut short with the model switched to state 16.
      if (TransformUtil.isWithinDistance(this.playerPos, this.hazards[idx].getPosition(), 75)) {
        bouncing = true;
        jumping = false;
        tileHere = GameCanvas.levelState.tileAt(
                GameCanvas.player.getPosition().getX(),
                -floorLevel + 300,
                GameCanvas.player.getPosition().getZ());
        if (tileHere != 0) {
          this.blockedAbove = true;
        } else {
          this.blockedAbove = false;
        }
        GameCanvas.sounds[9].playInBackground();
        if (jumpTicks != 0) {
          jumpTicks = 0;
          this.animFrame = 0;
          GameCanvas.player.setModelState(16);
        }
        this.hazards[idx].jumping = true;
        this.hazards[idx].jumpTimer = 0;
        this.hazards[idx].frame = 0;
      }
    }
    // Everything from zoom onward runs inside one try. An exception skips the rest of this frame's
    // movement and camera work and is printed.
    try {
      // key0 flips zoomDirection and starts a zoom, clearing key5 as well.
      if (isKeyDown(key0) && !this.zooming) {
        this.zoomDirection = (this.zoomDirection + 1) % 2;
        keyState[key0] = false;
        this.zooming = true;
        keyState[key5] = false;
      } else if (this.zooming && !titleShown) {
        // Direction 0 counts zoomSteps down to 0 and lowers pitch to no less than 30. Direction 1
        // counts up and raises pitch to at most 50. Example: starting from 0, the 21st frame of
        // direction 1 reaches 21, which snaps to 22 and stops the zoom.
        switch (this.zoomDirection) {
          case 0:
            this.zoomSteps--;
            if (this.zoomSteps < 0) {
              this.zoomSteps = 0;
              this.zooming = false;
            }
            this.cameraPitch--;
            if (this.cameraPitch < 30) {
              this.cameraPitch = 30;
            }
            this.zoomRoll = -this.zoomSteps;
            break;
          case 1:
            this.zoomSteps++;
            if (this.zoomSteps > 20) {
              this.zoomSteps = 22;
              this.zooming = false;
            }
            this.cameraPitch++;
            if (this.cameraPitch > 50) {
              this.cameraPitch = 50;
            }
            this.zoomRoll = this.zoomSteps;
            break;
        }
      }
      if (this.zoomDirection == 1) {
        // In direction 1, the tile ahead is sampled one layer up, 200 times the heading's cosine
        // along z. Example: heading 180 becomes 2048 units on the 4096-per-turn scale, so worldDz
        // is -200. Only floorLevel 0 and -300 resample; at -600 the earlier tileHere is reused.
        int worldDz = 200 * Util3D.cos(heading * 4096 / 360) / 4096;
        if (-floorLevel == 0 || -floorLevel == 300) {
          tileHere = GameCanvas.levelState.tileAt(GameCanvas.player.getPosition().getX(), -floorLevel + 300, GameCanvas.player.getPosition().getZ() + worldDz);
        }
        // A filled tile ahead lowers pitch by 2 per frame and an empty one raises it, staying
        // within 30 to 50.
        if (tileHere != 0) {
          this.cameraPitch -= 2;
          if (this.cameraPitch < 30) {
            this.cameraPitch = 30;
          }
        } else if (tileHere == 0 && this.cameraPitch < 50) {
          this.cameraPitch += 2;
          if (this.cameraPitch > 50) {
            this.cameraPitch = 50;
          }
        }
      }
      // # turns by -45 and * by +45, but only from a multiple of 45 and when no turn is running.
      // heading then moves 5 per frame, nine frames per turn, shifting the backdrop by 5 as well.
      // From 0, # targets -45; from 315, * targets 0 because 360 % 360 is 0.
      if (isKeyDown(keyPound) && !this.turning) {
        if (heading % 45 == 0) {
          this.targetHeading = (heading - 45) % 360;
          keyState[keyPound] = false;
          this.turnDir = -1;
          this.turning = true;
        }
      } else if (isKeyDown(keyStar) && !this.turning) {
        if (heading % 45 == 0 && !this.turning) {
          this.targetHeading = (heading + 45) % 360;
          keyState[keyStar] = false;
          this.turnDir = 1;
          this.turning = true;
        }
      } else if (this.targetHeading != heading) {
        switch (this.turnDir) {
          case -1:
            heading = (heading - 5) % 360;
            this.scrollX -= 5;
            break;
          case 1:
            heading = (heading + 5) % 360;
            this.scrollX += 5;
            break;
        }
      } else {
         this.turning = false;
      }
      // All four matrices restart from identity each frame before any branch composes them.
      transform.setIdentity();
      tempTransform.setIdentity();
      spinTransform.setIdentity();
      extraTransform.setIdentity();
      tileHere = GameCanvas.levelState.tileAt(GameCanvas.player.getPosition().getX(), -floorLevel, GameCanvas.player.getPosition().getZ());

      // Sliding is set when the floor is not walkable. On band 0 with no floor the player falls.
      // With a floor, heightOffset rises by 80 per frame until within 80 of the band base, then
      // snaps to it and sliding stops. Example: at floorLevel -300, heightOffset -450 becomes -370
      // and then -300.
      if (sliding && !panning) {
        boolean hasFloor = GameCanvas.levelState
            .isWalkable(GameCanvas.player.getPosition().getX(),
                        -floorLevel,
                        (GameCanvas.player.getPosition().getZ()));
        if (!hasFloor && -floorLevel == 0) {
          jumping = false;
          falling = true;
          if (fallTimer == 0) {
            // The fall sound plays only on the first falling frame, while fallTimer is still 0.
            GameCanvas.sounds[7].playInBackground();
          }
          GameCanvas.player.setModelState(8);
        } else if (hasFloor) {
          switch (-floorLevel) {
            case 0:
              if (heightOffset > -80) {
                heightOffset = 0;
                sliding = false;
              } else {
                heightOffset += 80;
              }
              break;
            case 300:
              if (heightOffset > -380) {
                heightOffset = -300;
                sliding = false;
              } else {
                heightOffset += 80;
              }
              break;
            case 600:
              if (heightOffset > -680) {
                heightOffset = -600;
                sliding = false;
              } else {
                heightOffset += 80;
              }
              break;
          }
        } else {
          heightOffset += 80;
        }
        // The band is recomputed after each slide step, so floorLevel follows heightOffset as it
        // changes.
        if (heightOffset >= -150) {
          floorLevel = 0;
        } else if (heightOffset < -150 && heightOffset >= -450) {
          floorLevel = -300;
        } else if (heightOffset < -450 && heightOffset >= -600) {
          floorLevel = -600;
        }
        if (floorLevel == 0) {
          upperLevel = 300;
        } else {
          upperLevel = floorLevel + 300;
        }
      }
      // Knockback runs six frames (panSteps 0 to 5), each adding half the push vector, and then
      // resets the controller. Example: a push of (60, -40) moves the player 180 in x and -120 in
      // z.
      if (panning) {
        if (panSteps <= 5) {
          this.playerPos.setX(GameCanvas.player.getPosition().getX() + pushDx / 2);
          this.playerPos.setY(GameCanvas.player.getPosition().getY());
          this.playerPos.setZ(GameCanvas.player.getPosition().getZ() + pushDz / 2);
          GameCanvas.player.setPosition(this.playerPos);
          panSteps++;
          GameCanvas.camera.reset();
          GameCanvas.camera.setOffsetY(this.cameraDepth);
          GameCanvas.camera.setRotationX(this.cameraPitch);
          GameCanvas.camera.setRotationY(heading);
          GameCanvas.camera.setOffsetZ(-GameCanvas.player.getPosition().getZ());
          GameCanvas.camera.setOffsetY(-GameCanvas.player.getPosition().getY());
          GameCanvas.camera.setOffsetX(-GameCanvas.player.getPosition().getX());
          // The height translation is applied first and then the camera, so the map transform
          // equals the camera matrix times the height translation.
          this.tempTransform = TransformUtil.makeTranslation(0, heightOffset, 0);
          this.transform.mul(this.tempTransform, this.transform);
          this.transform.mul(GameCanvas.camera.computeMatrix(), this.transform);
          GameCanvas.levelState.setMapTransform(this.transform);
        } else {
          panSteps = 0;
          panning = false;
          GameCanvas.player.controller.reset();
        }
      }

      // Looks at the tile in the floor band first. If it is empty and the player is not jumping,
      // the band above is tried; with upperLevel 300 that lookup just repeats height 0.
      tileHere = GameCanvas.levelState.tileAt(GameCanvas.player.getPosition().getX(), -floorLevel, GameCanvas.player.getPosition().getZ());
      if (tileHere == 0 && !jumping) {
        if (upperLevel == 300) {
          tileHere = GameCanvas.levelState.tileAt(GameCanvas.player.getPosition().getX(), 0, GameCanvas.player.getPosition().getZ());
        } else {
          tileHere = GameCanvas.levelState.tileAt(GameCanvas.player.getPosition().getX(), -upperLevel, GameCanvas.player.getPosition().getZ());
          // Below band 0, a slope tile in the band above starts a climb when heightOffset is a
          // whole multiple of 300 and the controller direction is not the value each tile
          // excludes. climbHeight comes from tileRow (tiles 2, 4) or tileColumn (tiles 3, 5);
          // tiles 3 and 4 use 300 minus that value.
          if (upperLevel != 300 && !climbing) {
            switch (tileHere) {
              case 2:
                if (GameCanvas.player.controller.getDirection().getZ() != 2 && heightOffset % 300 == 0) {
                  climbing = true;
                  climbHeight = GameCanvas.levelState.tileRow(GameCanvas.player.getPosition().getX(), -upperLevel, GameCanvas.player.getPosition().getZ());
                }
                break;
              case 3:
                this.turnCount = 0;
                this.savedHeightOffset = heightOffset;
                if (GameCanvas.player.controller.getDirection().getX() != -2 && heightOffset % 300 == 0) {
                  climbing = true;
                  climbHeight = 300 - GameCanvas.levelState.tileColumn(GameCanvas.player.getPosition().getX(), -upperLevel, GameCanvas.player.getPosition().getZ());
                }
                break;
              case 4:
                if (GameCanvas.player.controller.getDirection().getZ() != -2 && heightOffset % 300 == 0) {
                  climbing = true;
                  climbHeight = 300 - GameCanvas.levelState.tileRow(GameCanvas.player.getPosition().getX(), -upperLevel, GameCanvas.player.getPosition().getZ());
                }
                break;
              case 5:
                if (GameCanvas.player.controller.getDirection().getX() != 2 && heightOffset % 300 == 0) {
                  climbing = true;
                  climbHeight = GameCanvas.levelState.tileColumn(GameCanvas.player.getPosition().getX(), -upperLevel, GameCanvas.player.getPosition().getZ());
                }
                break;
            }
            if (climbing) {
              climbStep = 0;
            }
          }
        }
      }
      // Model state 0 or 2 on a tile from 2 to 5, while not climbing, starts the walking motion
      // for that tile.
      if ((DogPlayer.getModelState() == 0 || DogPlayer.getModelState() == 2) && (tileHere == 3 || tileHere == 5 || tileHere == 2 || tileHere == 4) && !climbing) {
        walking = true;
        pressure += 5;
        moveState = 0;
      }

      // The tile is looked up again here, because earlier branches this frame may have overwritten
      // tileHere.
      if (walking) {
        moveState = 0;
        tileHere = GameCanvas.levelState.tileAt(GameCanvas.player.getPosition().getX(), -floorLevel, GameCanvas.player.getPosition().getZ());
        if (tileHere == 0) {
          if (upperLevel == 300) {
            tileHere = GameCanvas.levelState.tileAt(GameCanvas.player.getPosition().getX(), 0, GameCanvas.player.getPosition().getZ());
          } else {
            tileHere = GameCanvas.levelState.tileAt(GameCanvas.player.getPosition().getX(), -upperLevel, GameCanvas.player.getPosition().getZ());
          }
        }
        GameCanvas.player.setModelState(2);
        // Tiles 2 to 5 configure the controller once, guarded by moveStarted. Each sets gravity 8
        // along z (tiles 2, 4) or x (tiles 3, 5), a starting velocity of ±2 on that axis, friction
        // -3 on levels 9 to 16 and -4 elsewhere, speed cap 40, and airborne. Any other tile ends
        // walking and clears moveStarted and pressure.
        switch (tileHere) {
          default:
            moveState++;
            if (moveState >= 2) {
              moveState = 2;
            }
            GameCanvas.player.setModelState(2);
            pressure -= 5;
            moveStarted = 0;
            pressure = 0;
            walking = false;
            GameCanvas.player.controller.setAirborne(false);
            break;
          case 4:
            if (moveStarted == 0) {
              moveStarted = 1;
              moveState = 0;
              GameCanvas.player.controller.setPosition(new Vector3D(GameCanvas.player.posX, GameCanvas.player.posY, GameCanvas.player.posZ));
              GameCanvas.player.controller.setGravity(new Vector3D(0, 0, 8));
              GameCanvas.player.controller.setVelocity(new Vector3D(0, 0, -2));
              if (GameCanvas.currentLevel >= 9 && GameCanvas.currentLevel <= 16)
                GameCanvas.player.controller.setFriction(new Vector3D(0, 0, -3));
              else {
                GameCanvas.player.controller.setFriction(new Vector3D(0, 0, -4));
              }
              // The direction copies the starting velocity, so the controller moves the same way
              // it was pushed.
              GameCanvas.player.controller.setDirection(new Vector3D(GameCanvas.player.controller.getVelocity().getX(), GameCanvas.player.controller.getVelocity().getY(), GameCanvas.player.controller.getVelocity().getZ()));
              GameCanvas.player.controller.setSpeedCap(40);
              GameCanvas.player.controller.setAirborne(true);
            }
            break;
          case 5:
            if (moveStarted == 0) {
              moveStarted = 1;
              moveState = 0;
              GameCanvas.player.controller.setPosition(new Vector3D(GameCanvas.player.posX, GameCanvas.player.posY, GameCanvas.player.posZ));
              GameCanvas.player.controller.setGravity(new Vector3D(8, 0, 0));
              GameCanvas.player.controller.setVelocity(new Vector3D(2, 0, 0));
              if (GameCanvas.currentLevel >= 9 && GameCanvas.currentLevel <= 16)
                GameCanvas.player.controller.setFriction(new Vector3D(-3, 0, 0));
              else {
                GameCanvas.player.controller.setFriction(new Vector3D(-4, 0, 0));
              }
              GameCanvas.player.controller.setDirection(new Vector3D(GameCanvas.player.controller.getVelocity().getX(), GameCanvas.player.controller.getVelocity().getY(), GameCanvas.player.controller.getVelocity().getZ()));
              GameCanvas.player.controller.setSpeedCap(40);
              GameCanvas.player.controller.setAirborne(true);
            }
            break;
          case 2:
            if (moveStarted == 0) {
              moveStarted = 1;
              moveState = 0;
              GameCanvas.player.controller.setPosition(new Vector3D(GameCanvas.player.posX, GameCanvas.player.posY, GameCanvas.player.posZ));
              GameCanvas.player.controller.setGravity(new Vector3D(0, 0, 8));
              GameCanvas.player.controller.setVelocity(new Vector3D(0, 0, 2));
              if (GameCanvas.currentLevel >= 9 && GameCanvas.currentLevel <= 16)
                GameCanvas.player.controller.setFriction(new Vector3D(0, 0, -3));
              else {
                GameCanvas.player.controller.setFriction(new Vector3D(0, 0, -4));
              }
              GameCanvas.player.controller.setDirection(new Vector3D(GameCanvas.player.controller.getVelocity().getX(), GameCanvas.player.controller.getVelocity().getY(), GameCanvas.player.controller.getVelocity().getZ()));
              GameCanvas.player.controller.setSpeedCap(40);
              GameCanvas.player.controller.setAirborne(true);
            }
            break;
          case 3:
            if (moveStarted == 0) {
              moveStarted = 1;
              moveState = 1;
              GameCanvas.player.controller.setPosition(new Vector3D(GameCanvas.player.posX, GameCanvas.player.posY, GameCanvas.player.posZ));
              GameCanvas.player.controller.setGravity(new Vector3D(8, 0, 0));
              GameCanvas.player.controller.setVelocity(new Vector3D(-2, 0, 0));
              if (GameCanvas.currentLevel >= 9 && GameCanvas.currentLevel <= 16)
                GameCanvas.player.controller.setFriction(new Vector3D(-3, 0, 0));
              else {
                GameCanvas.player.controller.setFriction(new Vector3D(-4, 0, 0));
              }
              GameCanvas.player.controller.setDirection(new Vector3D(GameCanvas.player.controller.getVelocity().getX(), GameCanvas.player.controller.getVelocity().getY(), GameCanvas.player.controller.getVelocity().getZ()));
              GameCanvas.player.controller.setSpeedCap(40);
              GameCanvas.player.controller.setAirborne(true);
            }
            break;
        }
        // moveState 1 is set only by tile 3, and only then is the band recomputed during walking.
        if (moveState == 1) {
          if (heightOffset >= -150) {
            floorLevel = 0;
          } else if (heightOffset < -150 && heightOffset >= -450) {
            floorLevel = -300;
          } else if (heightOffset < -450 && heightOffset >= -600) {
            floorLevel = -600;
          }
          if (floorLevel == 0) {
            upperLevel = 300;
          } else {
            upperLevel = floorLevel + 300;
          }
        }
      }



      // Bounce schedule by bounceStep, moving 50 units per step. With a tile above: up on steps 0
      // to 2, hold on 3, down on 4 and 5, then finish. Without one: up on 0 to 6, hold on 7, down
      // on 8 to 13, then finish. Downward steps never go below y 70. This class only reads and
      // resets bounceStep.
      if (bouncing) {
        GameCanvas.player.setModelState(16);
        if (this.blockedAbove) {
          if (bounceStep <= 2) {
            this.playerPos.setX(GameCanvas.player.getPosition().getX());
            this.playerPos.setY(GameCanvas.player.getPosition().getY() + 50);
            this.playerPos.setZ(GameCanvas.player.getPosition().getZ());
            GameCanvas.player.setPosition(this.playerPos);
          } else if (bounceStep == 3) {
            this.playerPos.setX(GameCanvas.player.getPosition().getX());
            this.playerPos.setY(GameCanvas.player.getPosition().getY());
            this.playerPos.setZ(GameCanvas.player.getPosition().getZ());
            GameCanvas.player.setPosition(this.playerPos);
          } else if (bounceStep <= 5) {
            this.playerPos.setX(GameCanvas.player.getPosition().getX());
            this.playerPos.setY(GameCanvas.player.getPosition().getY() - 50);
            this.playerPos.setZ(GameCanvas.player.getPosition().getZ());
            if (this.playerPos.getY() < 70) {
              this.playerPos.setY(70);
            }
            GameCanvas.player.setPosition(this.playerPos);
          } else {
            this.playerPos.setX(GameCanvas.player.getPosition().getX());
            this.playerPos.setY(GameCanvas.player.getPosition().getY() - 50);
            this.playerPos.setZ(GameCanvas.player.getPosition().getZ());
            if (this.playerPos.getY() < 70) {
              this.playerPos.setY(70);
            }
            GameCanvas.player.setPosition(this.playerPos);
            bounceStep = 0;
            bouncing = false;
            GameCanvas.player.controller.setAirborne(false);
            GameCanvas.player.setModelState(2);
          }
        } else {
          if (bounceStep <= 6) {
            this.playerPos.setX(GameCanvas.player.getPosition().getX());
            this.playerPos.setY(GameCanvas.player.getPosition().getY() + 50);
            this.playerPos.setZ(GameCanvas.player.getPosition().getZ());
            GameCanvas.player.setPosition(this.playerPos);
          } else if (bounceStep == 7) {
            this.playerPos.setX(GameCanvas.player.getPosition().getX());
            this.playerPos.setY(GameCanvas.player.getPosition().getY());
            this.playerPos.setZ(GameCanvas.player.getPosition().getZ());
            GameCanvas.player.setPosition(this.playerPos);
          } else if (bounceStep <= 13) {
            this.playerPos.setX(GameCanvas.player.getPosition().getX());
            this.playerPos.setY(GameCanvas.player.getPosition().getY() - 50);
            this.playerPos.setZ(GameCanvas.player.getPosition().getZ());
            if (this.playerPos.getY() < 70) {
              this.playerPos.setY(70);
            }
            GameCanvas.player.setPosition(this.playerPos);
          } else {
            this.playerPos.setX(GameCanvas.player.getPosition().getX());
            this.playerPos.setY(GameCanvas.player.getPosition().getY() - 50);
            this.playerPos.setZ(GameCanvas.player.getPosition().getZ());
            if (this.playerPos.getY() < 70) {
              this.playerPos.setY(70);
            }
            GameCanvas.player.setPosition(this.playerPos);
            bounceStep = 0;
            bouncing = false;
            GameCanvas.player.controller.setAirborne(false);
            GameCanvas.player.setModelState(2);
          }
          // A tall bounce rising past y 270 over a filled tile one layer up ends early and becomes
          // a descent onto that layer. descentSteps = (y - 70) / 50, so y 370 gives 6, and
          // floorLevel drops by 300.
          if (GameCanvas.player.getPosition().getY() > 270) {
            tileHere = GameCanvas.levelState.tileAt(GameCanvas.player.getPosition().getX(), -floorLevel + 300, GameCanvas.player.getPosition().getZ());
            if (tileHere != 0) {
              this.descending = true;
              this.descentSteps = (GameCanvas.player.getPosition().getY() - 70) / 50;
              floorLevel -= 300;
              bounceStep = 0;
              bouncing = false;
              GameCanvas.player.controller.setAirborne(false);
              GameCanvas.player.setModelState(2);
            }
          }
        }
      }
      // Each descent frame lowers both the player and heightOffset by 50. When the count reaches
      // zero the band is recomputed and heightOffset snaps to floorLevel; six steps change
      // heightOffset by 300 in total.
      if (this.descending) {
        this.playerPos.setX(GameCanvas.player.getPosition().getX());
        this.playerPos.setY(GameCanvas.player.getPosition().getY() - 50);
        this.playerPos.setZ(GameCanvas.player.getPosition().getZ());
        GameCanvas.player.setPosition(this.playerPos);
        heightOffset -= 50;
        this.descentSteps--;
        if (this.descentSteps == 0) {
          this.descending = false;
          if (heightOffset >= -150) {
            floorLevel = 0;
          } else if (heightOffset < -150 && heightOffset >= -450) {
            floorLevel = -300;
          } else if (heightOffset < -450 && heightOffset >= -600) {
            floorLevel = -600;
          }
          if (floorLevel == 0) {
            upperLevel = 300;
          } else {
            upperLevel = floorLevel + 300;
          }
          heightOffset = floorLevel;
        }
      }
      if (jumping) {
        // key5 is consumed on every jumping frame. The jump ends once jumpTicks reaches 13, and
        // the map transform is rebuilt from identity.
        keyState[key5] = false;
        if (jumpTicks >= 13) {
          jumpTicks = 0;
          jumping = false;
          GameCanvas.player.controller.setAirborne(false);
          GameCanvas.player.setModelState(2);
        }
        GameCanvas.camera.reset();
        GameCanvas.camera.setOffsetY(this.cameraDepth);
        GameCanvas.camera.setRotationX(this.cameraPitch);
        GameCanvas.camera.setRotationY(heading);
        GameCanvas.camera.setOffsetZ(-GameCanvas.player.getPosition().getZ());
        GameCanvas.camera.setOffsetY(-GameCanvas.player.getPosition().getY());
        GameCanvas.camera.setOffsetX(-GameCanvas.player.getPosition().getX());
        this.transform.setIdentity();
        this.tempTransform = TransformUtil.makeTranslation(0, heightOffset, 0);
        this.transform.mul(this.tempTransform, this.transform);
        this.transform.mul(GameCanvas.camera.computeMatrix(), this.transform);
        GameCanvas.levelState.setMapTransform(this.transform);
      }
      if (climbing) {
        // Tall climbs (over 150) add 50 per step for climbHeight / 50 steps; climbHeight 300 gives
        // 6 steps and +300. Short climbs shrink climbHeight by 50 per step and add 30 until
        // climbStep reaches climbHeight / 30. Example: 150 ends after two steps, +60. Either way,
        // walking resumes afterward.
        if (climbHeight > 150) {
          if (climbStep >= climbHeight / 50) {
            climbing = false;
            climbHeight = 0;
            climbStep = 0;
            walking = true;
            pressure += 5;
            moveState = 0;
          } else {
            climbStep++;
            heightOffset += 50;
          }
        } else if (climbStep >= climbHeight / 30) {
          climbing = false;
          climbStep = 0;
          walking = true;
          pressure += 5;
          moveState = 0;
        } else {
          climbStep++;
          climbHeight -= 50;
          heightOffset += 30;
        }
        GameCanvas.camera.reset();
        GameCanvas.camera.setOffsetY(this.cameraDepth);
        GameCanvas.camera.setRotationX(this.cameraPitch);
        GameCanvas.camera.setRotationY(heading);
        if (this.zooming) {
          // A zoomRoll of -21 is used as -22, matching the 22 that the forward zoom snaps to.
          if (this.zoomRoll == -21) {
            this.zoomRoll = -22;
          }
          GameCanvas.camera.setRotationZ(this.zoomRoll);
        }
        GameCanvas.camera.setOffsetZ(-GameCanvas.player.getPosition().getZ());
        GameCanvas.camera.setOffsetY(-GameCanvas.player.getPosition().getY());
        GameCanvas.camera.setOffsetX(-GameCanvas.player.getPosition().getX());
        this.transform.setIdentity();
        this.tempTransform = TransformUtil.makeTranslation(0, heightOffset, 0);
        this.transform.mul(this.tempTransform, this.transform);
        this.transform.mul(GameCanvas.camera.computeMatrix(), this.transform);
        GameCanvas.levelState.setMapTransform(this.transform);
      } else if (levelClear) {
        GameCanvas.camera.reset();
        GameCanvas.camera.setOffsetY(this.cameraDepth);
        GameCanvas.camera.setRotationX(this.cameraPitch);
        GameCanvas.camera.setRotationY(heading);
        // Level clear adds a fixed Z roll of 40 to the usual follow camera.
        GameCanvas.camera.setRotationZ(40);
        GameCanvas.camera.setOffsetZ(-GameCanvas.player.getPosition().getZ());
        GameCanvas.camera.setOffsetY(-GameCanvas.player.getPosition().getY());
        GameCanvas.camera.setOffsetX(-GameCanvas.player.getPosition().getX());
        this.tempTransform = TransformUtil.makeTranslation(0, heightOffset, 0);
        this.transform.mul(this.tempTransform, this.transform);
        this.transform.mul(GameCanvas.camera.computeMatrix(), this.transform);
        GameCanvas.levelState.setMapTransform(this.transform);
      } else if (!titleShown && !paused) {
        if (falling) {
          // Falling runs in three phases by fallTimer. Frames 1 to 4 pitch the camera by 5 each.
          // Frames 5 to 29 add 20 to heightOffset each, 500 in total. From frame 30 an attempt is
          // lost and the screen changes: 5 with attempts left, 6 with none, 66 in two-player.
          GameCanvas.camera = buildCamera();
          fallTimer++;
          if (fallTimer < 5) {
            this.cameraPitch += 5;
          } else if (fallTimer < 30) {
            heightOffset += 20;
          } else {
            GameCanvas.attempts--;
            if (game.twoPlayerMode) {
              if (game.gameMode == 1) {
                game.timeTaken1 = 1000;
                GameCanvas.attempts = 1;
                GameCanvas.screenState = 66;
                game.stopAllMusic();
                GameCanvas.sounds[11].playInBackground();
              } else if (game.gameMode == 2) {
                game.timeTaken2 = 1000;
                GameCanvas.attempts = 1;
                GameCanvas.screenState = 66;
                game.stopAllMusic();
                GameCanvas.sounds[11].playInBackground();
              }
            } else if (GameCanvas.attempts <= 0) {
              game.stopAllMusic();
              GameCanvas.sounds[11].playInBackground();
              GameCanvas.screenState = 6;
            } else {
              game.stopAllMusic();
              GameCanvas.sounds[11].playInBackground();
              GameCanvas.screenState = 5;
            }
          }
          this.tempTransform = TransformUtil.makeTranslation(0, heightOffset, 0);
          this.transform.mul(this.tempTransform, this.transform);
          this.transform.mul(GameCanvas.camera.computeMatrix(), this.transform);
          GameCanvas.levelState.setMapTransform(this.transform);
        } else {
          // Normal play: a follow camera with the optional zoom roll, then the slope and band
          // logic below.
          tileHere = GameCanvas.levelState.tileAt(GameCanvas.player.getPosition().getX(), -floorLevel, GameCanvas.player.getPosition().getZ());
          GameCanvas.camera.reset();
          GameCanvas.camera.setOffsetY(this.cameraDepth);
          GameCanvas.camera.setRotationX(this.cameraPitch);
          GameCanvas.camera.setRotationY(heading);
          if (this.zooming) {
            if (this.zoomRoll == -21) {
              this.zoomRoll = -22;
            }
            GameCanvas.camera.setRotationZ(this.zoomRoll);
          }
          GameCanvas.camera.setOffsetZ(-GameCanvas.player.getPosition().getZ());
          GameCanvas.camera.setOffsetY(-GameCanvas.player.getPosition().getY());
          GameCanvas.camera.setOffsetX(-GameCanvas.player.getPosition().getX());
          // An empty floor tile falls back to the band above and sets edgeFlag, which slope
          // heights and camera locking rely on.
          if (tileHere == 0) {
            if (upperLevel == 300) {
              tileHere = GameCanvas.levelState.tileAt(GameCanvas.player.getPosition().getX(), 0, GameCanvas.player.getPosition().getZ());
            } else {
              tileHere = GameCanvas.levelState.tileAt(GameCanvas.player.getPosition().getX(), -upperLevel, GameCanvas.player.getPosition().getZ());
            }
            this.edgeFlag = true;
          } else {
            this.edgeFlag = false;
          }
          // on a slope tile the vertical offset follows the position within the tile
          if (GameCanvas.player.angle != 45 && GameCanvas.player.angle != 135 && GameCanvas.player.angle != 225 && GameCanvas.player.angle != 315 || !jumping) {
            switch (tileHere) {
              case 2:
                this.turnCount = 0;
                this.savedHeightOffset = heightOffset;
                // Base by band: floorLevel 0 uses 0 and floorLevel -600 uses -300. floorLevel -300
                // uses -300 when upperLevel is -300 and 0 when it is 300; with upperLevel 0 it
                // uses 0 only after the upper-band fallback (edgeFlag), otherwise -300.
                switch (floorLevel) {
                  case -600:
                    heightOffset = -300 + Util3D.sin(512) / Util3D.cos(512)
                        * -(300 - GameCanvas.levelState.tileRow(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ()));
                    break;
                  case -300:
                    switch (upperLevel) {
                      case -300:
                        heightOffset = -300 + Util3D.sin(512) / Util3D.cos(512)
                            * -(300 - GameCanvas.levelState.tileRow(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ()));
                        break;
                      case 0:
                        if (this.edgeFlag) {
                          heightOffset = 0 + Util3D.sin(512) / Util3D.cos(512)
                              * -(300 - GameCanvas.levelState.tileRow(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ()));
                          break;
                        }
                        heightOffset = -300 + Util3D.sin(512) / Util3D.cos(512)
                            * -(300 - GameCanvas.levelState.tileRow(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ()));
                        break;
                      case 300:
                        heightOffset = 0 + Util3D.sin(512) / Util3D.cos(512)
                            * -(300 - GameCanvas.levelState.tileRow(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ()));
                        break;
                    }
                    break;
                  case 0:
                    heightOffset = Util3D.sin(512) / Util3D.cos(512)
                        * -(300 - GameCanvas.levelState.tileRow(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ()));
                    break;
                }
                // Reaching a slope through the fallback locks the camera, which turns off the
                // custom-level drop check.
                if (this.edgeFlag) {
                  this.cameraLocked = true;
                }
                break;
              case 3:
                this.turnCount = 0;
                this.savedHeightOffset = heightOffset;
                switch (floorLevel) {
                  case -600:
                    heightOffset = -300 + Util3D.sin(512) / Util3D.cos(512)
                        * -GameCanvas.levelState.tileColumn(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ());
                    break;
                  case -300:
                    switch (upperLevel) {
                      case -300:
                        heightOffset = -300 + Util3D.sin(512) / Util3D.cos(512)
                            * -GameCanvas.levelState.tileColumn(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ());
                        break;
                      case 0:
                        if (this.edgeFlag) {
                          heightOffset = 0 + Util3D.sin(512) / Util3D.cos(512)
                              * -GameCanvas.levelState.tileColumn(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ());
                          break;
                        }
                        heightOffset = -300 + Util3D.sin(512) / Util3D.cos(512)
                            * -GameCanvas.levelState.tileColumn(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ());
                        break;
                      case 300:
                        heightOffset = 0 + Util3D.sin(512) / Util3D.cos(512)
                            * -GameCanvas.levelState.tileColumn(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ());
                        break;
                    }
                    break;
                  case 0:
                    heightOffset = Util3D.sin(512) / Util3D.cos(512)
                        * -GameCanvas.levelState.tileColumn(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ());
                    break;
                }
                if (this.edgeFlag) {
                  this.cameraLocked = true;
                }
                break;
              case 4:
                this.turnCount = 0;
                this.savedHeightOffset = heightOffset;
                switch (floorLevel) {
                  case -600:
                    heightOffset = -300 + Util3D.sin(512) / Util3D.cos(512)
                        * -GameCanvas.levelState.tileRow(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ());
                    break;
                  case -300:
                    switch (upperLevel) {
                      case -300:
                        heightOffset = -300 + Util3D.sin(512) / Util3D.cos(512)
                            * -GameCanvas.levelState.tileRow(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ());
                        break;
                      case 0:
                        if (this.edgeFlag) {
                          heightOffset = 0 + Util3D.sin(512) / Util3D.cos(512)
                              * -GameCanvas.levelState.tileRow(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ());
                          break;
                        }
                        heightOffset = -300 + Util3D.sin(512) / Util3D.cos(512)
                            * -GameCanvas.levelState.tileRow(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ());
                        break;
                      case 300:
                        heightOffset = 0 + Util3D.sin(512) / Util3D.cos(512)
                            * -GameCanvas.levelState.tileRow(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ());
                        break;
                    }
                    break;
                  case 0:
                    heightOffset = Util3D.sin(512) / Util3D.cos(512)
                        * -GameCanvas.levelState.tileRow(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ());
                    break;
                }
                if (this.edgeFlag) {
                  this.cameraLocked = true;
                }
                break;
              case 5:
                this.turnCount = 0;
                this.savedHeightOffset = heightOffset;
                switch (floorLevel) {
                  case -600:
                    heightOffset = -300 + Util3D.sin(512) / Util3D.cos(512)
                        * -(300 - GameCanvas.levelState.tileColumn(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ()));
                    break;
                  case -300:
                    switch (upperLevel) {
                      case -300:
                        heightOffset = -300 + Util3D.sin(512) / Util3D.cos(512)
                            * -(300 - GameCanvas.levelState.tileColumn(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ()));
                        break;
                      case 0:
                        if (this.edgeFlag) {
                          heightOffset = 0 + Util3D.sin(512) / Util3D.cos(512)
                              * -(300 - GameCanvas.levelState.tileColumn(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ()));
                          break;
                        }
                        heightOffset = -300 + Util3D.sin(512) / Util3D.cos(512)
                            * -(300 - GameCanvas.levelState.tileColumn(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ()));
                        break;
                      case 300:
                        heightOffset = 0 + Util3D.sin(512) / Util3D.cos(512)
                            * -(300 - GameCanvas.levelState.tileColumn(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ()));
                        break;
                    }
                    break;
                  case 0:
                    heightOffset = Util3D.sin(512) / Util3D.cos(512)
                        * -(300 - GameCanvas.levelState.tileColumn(GameCanvas.player.getPosition().getX(), GameCanvas.player.getPosition().getY(), GameCanvas.player.getPosition().getZ()));
                    break;
                }
                if (this.edgeFlag) {
                  this.cameraLocked = true;
                }
                break;
              default:
                // Off a slope, turnCount counts up to 2, so the band is recomputed once more and
                // then held.
                this.turnCount++;
                if (this.turnCount >= 2) {
                  this.turnCount = 2;
                }
                break;
            }
          }
          // Custom levels only. Leaving slopes unlocks the camera. On a slope reached normally, a
          // drop below savedHeightOffset larger than 120 (150 while jumping) restores the old
          // height and starts a fall. Example: saved -300 and now -450 is a drop of 150, so
          // walking onto it falls.
          if (!GameCanvas.playingLevel) {
            if (tileHere != 2 && tileHere != 3 && tileHere != 4 && tileHere != 5) {
              this.cameraLocked = false;
            }
            tileHere = GameCanvas.levelState.tileAt(GameCanvas.player.getPosition().getX(), -floorLevel, GameCanvas.player.getPosition().getZ());
            if ((tileHere == 2 || tileHere == 3 || tileHere == 4 || tileHere == 5) && !this.cameraLocked) {
              if (jumping) {
                if (this.savedHeightOffset - heightOffset > 150) {
                  heightOffset = this.savedHeightOffset;
                  falling = true;
                }
              } else if (this.savedHeightOffset - heightOffset > 120) {
                heightOffset = this.savedHeightOffset;
                falling = true;
              }
            }
          }
          if (this.turnCount == 1 || this.turnCount == 0) {
            if (heightOffset >= -150) {
              floorLevel = 0;
            } else if (heightOffset < -150 && heightOffset >= -450) {
              floorLevel = -300;
            } else if (heightOffset < -450 && heightOffset >= -600) {
              floorLevel = -600;
            }
            if (floorLevel == 0) {
              upperLevel = 300;
            } else {
              upperLevel = floorLevel + 300;
            }
          }
          // The map transform is rebuilt from identity with the final heightOffset of this frame.
          this.transform.setIdentity();
          this.tempTransform = TransformUtil.makeTranslation(0, heightOffset, 0);
          this.transform.mul(this.tempTransform, this.transform);
          this.transform.mul(GameCanvas.camera.computeMatrix(), this.transform);
          GameCanvas.levelState.setMapTransform(this.transform);
          // A floor that is not walkable, while neither jumping nor bouncing, starts sliding on
          // the next frame.
          boolean hasFloor = GameCanvas.levelState.isWalkable(GameCanvas.player.getPosition().getX(), -floorLevel, GameCanvas.player.getPosition().getZ());
          if (!hasFloor && !jumping && !bouncing) {
            sliding = true;
          }
        }
      } else {
        // Title view: the map spins 2 degrees per frame. keyNeg5 or keyNeg6 starts play. keyNeg7
        // leaves to a screen chosen by world type, two-player mode or custom-level mode; custom
        // mode ends on screen 8 with a fresh LevelEditor.
        spinAngle = (spinAngle + 2) % 360;
        if (isKeyDown(keyNeg5) || isKeyDown(keyNeg6)) {
          titleShown = false;
          keyState[keyNeg5] = false;
          keyState[keyNeg6] = false;
        }
        if (isKeyDown(keyNeg7)) {
          if (GameCanvas.worldType == 0) {
            GameCanvas.screenState = 15;
          } else if (GameCanvas.worldType == 1) {
            GameCanvas.screenState = 16;
          } else if (GameCanvas.worldType == 2) {
            GameCanvas.screenState = 17;
          } else if (game.twoPlayerMode) {
            GameCanvas.screenState = 2;
            GameCanvas.menuIndex = 2;
          } else if (game.customLevel) {
            game.editor = null;
            game.editor = new LevelEditor(GameCanvas.screenWidth, GameCanvas.screenHeight, 1, game);
            GameCanvas.screenState = 12;
            GameCanvas.menuIndex = 0;
            GameCanvas.screenState = 8;
          } else {
            GameCanvas.screenState = 12;
            GameCanvas.menuIndex = 1;
          }
          game.stopAllMusic();
          paused = false;
          keyState[keyNeg7] = false;
        }
        // Orbit camera. The map is shifted by its offset times 300 and centred by half the column
        // and row counts times 300; 6 columns gives -900. It is then spun about y by spinAngle on
        // the 4096-per-turn scale (90 degrees becomes 1024) and shifted by heightOffset.
        GameCanvas.camera.reset();
        GameCanvas.camera.setOffsetY(-600);
        GameCanvas.camera.setRotationX(60);
        GameCanvas.camera.setRotationY(0);
        GameCanvas.camera.setOffsetZ(-1200);
        this.tempTransform = TransformUtil.makeTranslation(GameCanvas.levelState.offset.getX() * 300, 0, GameCanvas.levelState.offset.getZ() * 300);
        this.transform.mul(this.tempTransform, this.transform);
        this.tempTransform = TransformUtil.makeTranslation(-(GameCanvas.levelState.mapColCount / 2) * 300, 0, -(GameCanvas.levelState.mapRowCount / 2) * 300);
        this.transform.mul(this.tempTransform, this.transform);
        this.spinTransform.setIdentity();
        this.spinTransform.setRotation(new Vector3D(0, 4096, 0), 4096 * spinAngle / 360);
        this.transform.mul(this.spinTransform, this.transform);
        this.tempTransform = TransformUtil.makeTranslation(0, heightOffset, 0);
        this.transform.mul(this.tempTransform, this.transform);
        this.transform.mul(GameCanvas.camera.computeMatrix(), this.transform);
        GameCanvas.levelState.setMapTransform(this.transform);
      }

        } catch (Exception e) {
      System.out.println("ERROR in updating frame" + e.toString());
    }
  }


  /**
   * Draws one frame: clear the screen, the scrolling backdrop, optional lava strips, then the 3D
   * scene in one bind, flush and release cycle. Last come the 2D texts for the title, pause, clear
   * or play state. Any exception outside the 3D block is swallowed and ends the frame's drawing.
   */
  public final void render(Graphics g) {
    try {
      g.setColor(GameCanvas.clearColor);
      g.fillRect(0, 0, screenW, screenH);
      // Two copies of the backdrop cover the gap left by the scroll. Java % keeps scrollX's sign,
      // so a negative remainder puts the second copy to the right. Example: scrollX -30 draws at
      // -30 and at -30 plus the image width. Anchor 20 is TOP | LEFT in MIDP Graphics.
      if (this.scrollX % screenW >= 0) {
        g.drawImage(GameCanvas.background, scrollX % screenW, 0, 20);
        g.drawImage(GameCanvas.background, this.scrollX % screenW - GameCanvas.background.getWidth(), 0, 20);
      } else {
        g.drawImage(GameCanvas.background, this.scrollX % screenW, 0, 20);
        g.drawImage(GameCanvas.background, this.scrollX % screenW + GameCanvas.background.getWidth(), 0, 20);
      }

      // Levels 17 to 24, and custom maps with background 2, draw three lava strips moving 1, 2 and
      // 4 px per frame at y 78, 87 and 117. Their counters live on GameCanvas and wrap at the
      // screen width.
      if ((GameCanvas.currentLevel >= 17 && GameCanvas.currentLevel <= 24) || (GameCanvas.levelState.background == 2 && !GameCanvas.playingLevel)) {
        GameCanvas.lavaScroll1 = (GameCanvas.lavaScroll1 + 1) % screenW;
        GameCanvas.lavaScroll2 = (GameCanvas.lavaScroll2 + 2) % screenW;
        GameCanvas.lavaScroll3 = (GameCanvas.lavaScroll3 + 4) % screenW;

        if (GameCanvas.lavaScroll1 % screenW >= 0) {
          g.drawImage(GameCanvas.lavaImage1, GameCanvas.lavaScroll1 % screenW, 78, 20);
          g.drawImage(GameCanvas.lavaImage1, GameCanvas.lavaScroll1 % screenW - GameCanvas.lavaImage1.getWidth(), 78, 20);
        } else {
          g.drawImage(GameCanvas.lavaImage1, GameCanvas.lavaScroll1 % screenW, 78, 20);
          g.drawImage(GameCanvas.lavaImage1, GameCanvas.lavaScroll1 % screenW + GameCanvas.lavaImage1.getWidth(), 78, 20);
        }
        if (GameCanvas.lavaScroll2 % screenW >= 0) {
          g.drawImage(GameCanvas.lavaImage2, GameCanvas.lavaScroll2 % screenW, 87, 20);
          g.drawImage(GameCanvas.lavaImage2, GameCanvas.lavaScroll2 % screenW - GameCanvas.lavaImage2.getWidth(), 87, 20);
        } else {
          g.drawImage(GameCanvas.lavaImage2, GameCanvas.lavaScroll2 % screenW, 87, 20);
          g.drawImage(GameCanvas.lavaImage2, GameCanvas.lavaScroll2 % screenW + GameCanvas.lavaImage2.getWidth(), 87, 20);
        }
        if (GameCanvas.lavaScroll3 % screenW >= 0) {
          g.drawImage(GameCanvas.lavaImage3, GameCanvas.lavaScroll3 % screenW, 117, 20);
          g.drawImage(GameCanvas.lavaImage3, GameCanvas.lavaScroll3 % screenW - GameCanvas.lavaImage3.getWidth(), 117, 20);
        } else {
          g.drawImage(GameCanvas.lavaImage3, GameCanvas.lavaScroll3 % screenW, 117, 20);
          g.drawImage(GameCanvas.lavaImage3, GameCanvas.lavaScroll3 % screenW + GameCanvas.lavaImage3.getWidth(), 117, 20);
        }
      }
      // Each object is drawn with a freshly computed camera matrix and the shared animFrame.
      // Blocks and pickups are drawn only while active; enemies, hazards and the goal always.
      this.renderer3D.bind(g);
      try {
        GameCanvas.levelState.render(this.renderer3D);
                GameCanvas.player.render(this.renderer3D, 0, 0, this.lightEffect, GameCanvas.camera.computeMatrix());
        // Particles are drawn only when currentLevel is 9 or higher.
        if (GameCanvas.currentLevel >= 9) {
            GameCanvas.particles.render(this.renderer3D, this.lightEffect);
        }
        for (int i = 0; i < this.blockCount; i++) {
          if (this.blockActive[i])
                        this.blocks[i].render(this.renderer3D, 0, 0, this.lightEffect, GameCanvas.camera
                                .computeMatrix(), this.animFrame);
        }
        for (int j = 0; j < this.pickupCount; j++) {
          if (this.pickupActive[j])
                        this.pickups[j].render(this.renderer3D, 0, 0, this.lightEffect, GameCanvas.camera
                                .computeMatrix(), this.animFrame);
        }
        for (int k = 0; k < this.enemyCount; k++) {
                    this.enemies[k].render(this.renderer3D, 0, 0, this.lightEffect, GameCanvas.camera
                            .computeMatrix(), this.animFrame);
        }
        for (int l = 0; l < this.hazardCount; l++) {
                    this.hazards[l].render(this.renderer3D, 0, 0, this.lightEffect, GameCanvas.camera
                            .computeMatrix(), this.animFrame);
        }

                this.goal.render(this.renderer3D, 0, 0, this.lightEffect, GameCanvas.camera
                        .computeMatrix(), this.animFrame);
          // The collect effect is drawn until BoneRing reports idle, and then dropped.
          if (GameCanvas.effects != null) {
          if (!BoneRing.idle) {
                        GameCanvas.effects.render(this.renderer3D);
          } else {
            GameCanvas.effects = null;
          }
        }

      } catch (Exception e) {
        System.out.println("ERROR in rendering world model " + e.toString());
      }
      // Flush and release run even after the 3D drawing throws, because the inner catch hands
      // control back to this point.
      this.renderer3D.flush();
      this.renderer3D.release(g);

      if (titleShown) {
        // The title shows a fixed name for each built-in level. Any other currentLevel shows SLOT
        // n with n = (level - 1) % 8 + 1, so 25 gives SLOT 1. Custom play shows CUSTOM LEVEL
        // instead.
        switch (GameCanvas.currentLevel) {
          case 1:
            this.levelName = "GOA";
            break;
          case 2:
            this.levelName = "BARBADOS";
            break;
          case 3:
            this.levelName = "CARIBBEAN ";
            break;
          case 4:
            this.levelName = "TOBAGO";
            break;
          case 5:
            this.levelName = "ANTIGUA";
            break;
          case 6:
            this.levelName = "DOMINICA";
            break;
          case 7:
            this.levelName = "SUNSHINE COAST";
            break;
          case 8:
            this.levelName = "HAWAII";
            break;
          case 9:
            this.levelName = "ARCTIC";
            break;
          case 10:
            this.levelName = "ANTARTICA";
            break;
          case 11:
            this.levelName = "ALASKA";
            break;
          case 12:
            this.levelName = "GREENLAND";
            break;
          case 13:
            this.levelName = "ICELAND";
            break;
          case 14:
            this.levelName = "BLUE ALPS";
            break;
          case 15:
            this.levelName = "MONGOLIA";
            break;
          case 16:
            this.levelName = "HIMALAYAS";
            break;
          case 17:
            this.levelName = "ARARAT";
            break;
          case 18:
            this.levelName = "KILIMANJARO";
            break;
          case 19:
            this.levelName = "NAVAJO";
            break;
          case 20:
            this.levelName = "SNAKE RIVER";
            break;
          case 21:
            this.levelName = "LOLO";
            break;
          case 22:
            this.levelName = "WALO";
            break;
          case 23:
            this.levelName = "VESUVIUS";
            break;
          case 24:
            this.levelName = "ETNA";
            break;
          default:
            this.levelName = "SLOT " + ((GameCanvas.currentLevel - 1) % 8 + 1);
            break;
        }
        if (GameCanvas.playingLevel) {
          game.drawText(GameCanvas.fontNormal,
              this.screenW / 2 - game.measureText(this.levelName) / 2, 10,
              this.levelName, g);
        } else {
          game.drawText(GameCanvas.fontNormal,
              this.screenW / 2 - game.measureText("CUSTOM LEVEL") / 2, 10,
              "CUSTOM LEVEL", g);
        }

        // Soft-key labels sit in the bottom corners. The right one reads BACK in single-player and
        // MENU in two-player.
        game.drawText(GameCanvas.fontHighlight, 5, this.screenH -
            game.lineHeight, "START", g);
        if (!game.twoPlayerMode) {
          game.drawText(GameCanvas.fontHighlight,
              this.screenW - 5 - game.measureText("BACK"),
              this.screenH - game.lineHeight, "BACK", g);
        } else
          game.drawText(GameCanvas.fontHighlight,
              this.screenW - 5 - game.measureText("MENU"),
              this.screenH - game.lineHeight, "MENU", g);
      } else if (paused) {
        // The pause screen shows only the highlighted row at y 145, with the on or off state for
        // the sound rows.
        game.drawText(GameCanvas.fontNormal,
            this.screenW / 2 - game.measureText("PAUSED") / 2, 20, "PAUSED", g);

        if (menuCursor == 0) {
          game.drawText(GameCanvas.fontNormal,
              this.screenW / 2 - game.measureText("_ RESUME ^") / 2, 145,
              "_ RESUME ^", g);
        } else if (menuCursor == 1) {
          if (GameCanvas.sfxOn) {
            game.drawText(GameCanvas.fontNormal,
                this.screenW / 2 - game.measureText("_ SFX ON ^") / 2, 145,
                "_ SFX ON ^", g);
          } else {
            game.drawText(GameCanvas.fontNormal,
                this.screenW / 2 - game.measureText("_ SFX OFF ^") / 2, 145,
                "_ SFX OFF ^", g);
          }
        } else if (menuCursor == 2) {
          if (GameCanvas.musicOn) {
            game.drawText(GameCanvas.fontNormal,
                this.screenW / 2 - game.measureText("_ MUSIC ON ^") / 2, 145,
                "_ MUSIC ON ^", g);
          } else {
            game.drawText(GameCanvas.fontNormal,
                this.screenW / 2 - game.measureText("_ MUSIC OFF ^") / 2, 145,
                "_ MUSIC OFF ^", g);
          }
        } else if (menuCursor == 3) {
          game.drawText(GameCanvas.fontNormal,
              this.screenW / 2 - game.measureText("_ MENU ^") / 2, 145,
              "_ MENU ^", g);
        }
      } else if (levelClear) {
        // The clear banner is centred on the screen.
        this.levelName = "LEVEL UP!";
        game.drawText(GameCanvas.fontNormal,
            this.screenW / 2 - game.measureText(this.levelName) / 2,
            this.screenH / 2, this.levelName, g);
      } else {
          // Play HUD: attempts beside the portrait, blocks and pickups as collected / total
          // aligned right, and seconds left beside the timer icon.
          g.drawImage(GameCanvas.pugImage, 0, 0, 20);
          this.levelName = "X " + GameCanvas.attempts;
        game.drawText(GameCanvas.fontNormal, 25, 4, this.levelName, g);

          g.drawImage(game.boneImage, 75, 0, 20);
          this.levelName = this.collectedBlocks + " / " + this.blockCount;
          game.drawText(GameCanvas.fontNormal,
                  this.screenW - 5 - game.measureText(this.levelName),
                  4, this.levelName, g);

          g.drawImage(game.appleImage, 75, 20, 20);
          this.levelName = this.collectedPickups + " / " + this.pickupCount;
          game.drawText(GameCanvas.fontNormal,
                  this.screenW - 5 - game.measureText(this.levelName),
                  24, this.levelName, g);

          g.drawImage(game.timerImage, 0, 20, 20);
          this.levelName = "" + this.timeLeft;
          game.drawText(GameCanvas.fontNormal, 20, 24, this.levelName, g);

      }
    } catch (Exception e) {}
  }

  /**
   * Draws the sad model alone. It advances animFrame by 131072 per call, twice renderHappy's step,
   * wrapped by the model's frame count for action 0. It overwrites the shared camera eye and
   * transform, which update rebuilds on the next level frame.
   */
  public final void renderSad(Graphics g) {
        int totalFrames = this.sadModel.getActions().getNumFrames(0);
        this.animFrame += 131072;
        if (this.animFrame > totalFrames) {
            if (totalFrames == 0) {
        this.animFrame = 0;
            } else {
                this.animFrame %= totalFrames;
      }
    }

    GameCanvas.camera.setEye(new Vector3D(0, 0, 350));
    GameCanvas.camera.setCenter(new Vector3D(0, 0, -350));
    GameCanvas.camera.setUp(new Vector3D(0, 4096, 0));
    GameCanvas.camera.reset();
    this.transform.setIdentity();
    this.spinTransform.setIdentity();
    // 3072 units is three quarters of the 4096-unit turn used for spinAngle.
    this.spinTransform.setRotation(new Vector3D(4096, 0, 0), 3072);
    this.transform.mul(this.spinTransform, this.transform);

    this.transform.mul(GameCanvas.camera.computeMatrix(), this.transform);
    this.sadModel.setCenter(this.screenW / 2, this.screenH / 2);
    this.sadModel.setTransform(this.transform);
    this.sadModel.setPosture(0, this.animFrame);
    this.renderer3D.bind(g);
    this.sadModel.render(this.renderer3D, 0, 0, this.lightEffect);
    this.renderer3D.flush();
    this.renderer3D.release(g);
  }

  /**
   * Works like renderSad at the normal step, except that after wrapping, animFrame is raised to at
   * least 983040, so the loop restarts from that frame value rather than 0. Screen state 1 shows
   * the model straight on and 50 px lower; other states pitch the camera by 40 and set its z
   * offset to 50.
   */
  public final void renderHappy(Graphics g) {
        int totalFrames = this.happyModel.getActions().getNumFrames(0);
        this.animFrame += 65536;
        if (this.animFrame > totalFrames) {
            if (totalFrames == 0) {
                this.animFrame = 0;
            } else {
                this.animFrame %= totalFrames;
                if (this.animFrame < 983040) {
                    this.animFrame = 983040;
            }
      }
    }

    GameCanvas.camera.setEye(new Vector3D(0, 0, 256));
    GameCanvas.camera.setCenter(new Vector3D(0, 0, -256));
    GameCanvas.camera.setUp(new Vector3D(0, 4096, 0));
    GameCanvas.camera.reset();
    if (GameCanvas.screenState == 1) {
      GameCanvas.camera.setOffsetZ(0);
      this.happyModel.setCenter(this.screenW / 2, this.screenH / 2 + 50);
    } else {
      GameCanvas.camera.setOffsetZ(50);
      GameCanvas.camera.setRotationX(40);
      this.happyModel.setCenter(this.screenW / 2, this.screenH / 2);
    }

    // Both layouts shift the camera by -40 in x.
    GameCanvas.camera.setOffsetX(-40);
    this.transform.setIdentity();
    this.spinTransform.setIdentity();
    this.spinTransform.setRotation(new Vector3D(4096, 0, 0), 3072);
    this.transform.mul(this.spinTransform, this.transform);

    this.transform.mul(GameCanvas.camera.computeMatrix(), this.transform);
    this.happyModel.setTransform(this.transform);
    this.happyModel.setPosture(0, this.animFrame);
    this.renderer3D.bind(g);
    this.happyModel.render(this.renderer3D, 0, 0, this.lightEffect);
    this.renderer3D.flush();
    this.renderer3D.release(g);
  }

  /**
   * Draws the title model with the same camera and rotation as the result screens. It builds a new
   * light on every call, replacing lightEffect, and prints any error.
   */
  public final void renderPreview(Graphics g) {
    try {
      int totalFrames = game.titleModel.getActions().getNumFrames(0);
      this.animFrame += 65536;
      if (this.animFrame > totalFrames) {
        if (totalFrames == 0) {
          this.animFrame = 0;
                } else {
                    this.animFrame %= totalFrames;
        }
      }
      GameCanvas.camera.setEye(new Vector3D(0, 0, 256));
      GameCanvas.camera.setCenter(new Vector3D(0, 0, -256));
      GameCanvas.camera.setUp(new Vector3D(0, 4096, 0));
      GameCanvas.camera.reset();
      GameCanvas.camera.setOffsetZ(10);
      this.transform.setIdentity();
      this.spinTransform.setIdentity();
      this.spinTransform.setRotation(new Vector3D(4096, 0, 0), 3072);
      this.transform.mul(this.spinTransform, this.transform);

      this.transform.mul(GameCanvas.camera.computeMatrix(), this.transform);
      game.titleModel.setTransform(this.transform);
      game.titleModel.setPosture(0, this.animFrame);
      this.renderer3D.bind(g);
      createLight();
      game.titleModel.render(this.renderer3D, 0, 0, this.lightEffect);
      this.renderer3D.flush();
      this.renderer3D.release(g);
    } catch (Exception e) {
        System.out.println(e.toString());
    }
  }

  /**
   * Writes progress to PARAM record 1 using the same steps as the level-clear save: close every
   * open, delete, reopen, update the best stage for currentLevel, recount collected, and write the
   * 186-byte record.
   */
  public final void saveProgress() {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(byteStream);
    try {
      this.recordStore = RecordStore.openRecordStore("PARAM", true);
    } catch (RecordStoreException re) {}
    int notDeleted = 0;
    // Each open of a record store must be matched by a close; this loop closes until the store
    // reports it is no longer open.
    while (notDeleted == 0) {
      try {
        this.recordStore.closeRecordStore();
      } catch (RecordStoreException re) {
        notDeleted = 1;
      }
    }
    boolean recordDeleted = false;
    // The delete succeeds only once every open has been closed. On success record 1 is added
    // fresh; otherwise it is overwritten.
    try {
      RecordStore.deleteRecordStore("PARAM");
      recordDeleted = true;
    } catch (RecordStoreException re) {
      recordDeleted = false;
    }
    try {
      this.recordStore = RecordStore.openRecordStore("PARAM", true);
    } catch (RecordStoreException re) {}
    try {
      // The group is chosen by currentLevel: below 9, below 17, else the third, and only a higher
      // value replaces the stored best.
      if (GameCanvas.currentLevel < 9) {
        if (GameCanvas.currentLevel > this.bestStage1) {
          this.bestStage1 = GameCanvas.currentLevel;
        }
      } else if (GameCanvas.currentLevel < 17) {
        if (GameCanvas.currentLevel - 8 > this.bestStage2) {
          this.bestStage2 = GameCanvas.currentLevel - 8;
        }
      } else if (GameCanvas.currentLevel - 16 > this.bestStage3) {
        this.bestStage3 = GameCanvas.currentLevel - 16;
      }
      this.collectedCount = 0;
      for (int idx = 0; idx < 24; idx++) {
        for (int idy = 0; idy < 7; idy++) {
          if (this.collected[idx][idy] == 1) {
            this.collectedCount++;
          }
        }
      }
      dataStream.writeInt(this.collectedCount);
      dataStream.writeInt(this.bestStage1);
      dataStream.writeInt(this.bestStage2);
      dataStream.writeInt(this.bestStage3);
      dataStream.writeBoolean(GameCanvas.sfxOn);
      dataStream.writeBoolean(GameCanvas.musicOn);
      // Pickup bytes are written in level order, seven per level, after the header.
      for (int idx = 0; idx < 24; idx++) {
        for (int idy = 0; idy < 7; idy++) {
          dataStream.writeByte(this.collected[idx][idy]);
        }
      }
    } catch (Exception re) {}
    byte[] levelData = byteStream.toByteArray();
    if (recordDeleted) {
      try {
        this.recordStore.addRecord(levelData, 0, levelData.length);
      } catch (RecordStoreException re) {
        System.out.println(re.toString());
      }
    } else {
      try {
        this.recordStore.setRecord(1, levelData, 0, levelData.length);
      } catch (RecordStoreException re) {
        System.out.println(re.toString());
      }
    }
    try {
      this.recordStore.closeRecordStore();
    } catch (RecordStoreException re) {}
  }
}
