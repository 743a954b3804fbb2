/*
 * Runs an in-game editor for a three-floor level made of 6 by 6 grids of tile and obstacle codes,
 * and keeps each level in three record stores. The constructor loads sprites and saved data,
 * builds a default level when no tiles are stored, and prepares one offscreen image per floor.
 * Each frame, update reads key flags from LevelScene, moves the cursor, edits cells and drives the
 * options menu and timer popup, clearing each flag it handles so one press acts once. paint then
 * redraws all three floors through drawLevel and either shows the current floor or animates a
 * slide between two. saveRecords writes the grids, timer and theme; loadRecords reads them back
 * and sets the shared background in GameCanvas.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class LevelEditor {

    /**
     * Screen size in pixels; each of the three offscreen floor images is created at this size.
     */
    int width;
    int height;
    /**
     * Canvas that supplies text drawing, text measuring, line height, the two-player flag and the
     * level logic that play starts.
     */
    GameCanvas game;
    /**
     * Level time limit in seconds, kept between 30 and 900 in steps of 10 by the timer popup, and
     * saved with the level.
     */
    int timer;
    /**
     * Background theme 0, 1 or 2, cycled by key 1; theme 2 also draws three lava strips and uses a
     * black clear colour.
     */
    int environment;
    /**
     * True when some cell holds obstacle 1 or obstacle 6 respectively; saving and playing both
     * require both flags.
     */
    boolean hasStart;
    boolean hasEnd;
    /**
     * menuOpen and timerOpen select which mode update and drawLevel handle; the timer popup only
     * opens by closing the menu, so at most one is set.
     */
    boolean menuOpen;
    boolean timerOpen;
    /**
     * Set after a save to show the blinking saving box until savingTicks passes 20.
     */
    boolean savingShown;
    /**
     * True while paint animates a floor change; update ignores all input until the animation ends.
     */
    boolean sliding;
    byte floor;
    /**
     * Tile code of the cursor cell, refreshed on each cursor move and cycled by the draw key; 0 is
     * a hole and 1 to 8 draw elementImages[code - 1].
     */
    byte element;
    /**
     * Obstacle code of the cursor cell, refreshed on each move; 0 is none, 1 the start, 6 the end,
     * and codes draw obstacleImages[code - 1].
     */
    byte obstacle;
    /**
     * Cursor column and row in the 6 by 6 grid, with floor from 0 to 2; moving past the left or
     * right column edge changes floor.
     */
    byte column;
    byte row;
    /**
     * Selected options entry: 0 save, 1 play, 2 reset, 3 main menu, 4 back, matching the rows
     * drawn by drawLevel.
     */
    byte menuIndex;
    /**
     * Frame counters advanced once per paint; their parity picks the look of the blinking saving
     * text and edge hints.
     */
    byte savingTicks;
    byte blinkTicks;
    /**
     * Grid geometry: the top-left cell starts at 15,15 and each cell is 16 pixels, so the grid
     * spans x and y from 15 to 111.
     */
    int originX;
    int originY;
    int cellWidth;
    int cellHeight;
    /**
     * Slide animation frame, 0 to 13 while sliding; frames 0 to 7 scroll 16 pixels each and frames
     * 8 to 13 hold the new floor.
     */
    int slideFrame;
    /**
     * Offscreen renderings of floors 0, 1 and 2, redrawn every paint so a slide can show two
     * current floors at once.
     */
    Image bgFirst;
    Image bgSecond;
    Image bgThird;
    Graphics bgFirstGraphics;
    Graphics bgSecondGraphics;
    Graphics bgThirdGraphics;
    /**
     * Sprites indexed by code minus one, so code 0 never draws anything.
     */
    Image[] obstacleImages = new Image[6];
    Image[] elementImages = new Image[8];
    /**
     * Level data indexed [floor][column][row]; each array is 3 by 6 by 6, the 108 bytes that are
     * stored per array.
     */
    byte[][][] elements;
    byte[][][] obstacles;
    /**
     * Stores named after the level number, each keeping its data in record 1; they are opened and
     * closed around every load and save.
     */
    RecordStore elementStore;
    RecordStore obstacleStore;
    RecordStore timerStore;
    String elementStoreName;
    String obstacleStoreName;
    String timerStoreName;
    /**
     * Status line under the grid, set to the name of the last tile, obstacle or theme chosen, or
     * to a single space after a cursor move.
     */
    String statusText = "";
    /**
     * Pixel width of helpText, cached so the scrolling banner knows when it has fully left the
     * screen.
     */
    int helpTextWidth;
    int helpScrollX;
    String helpText = "PRESS 1 TO TOGGLE ENVIRONMENT.  PRESS 3 TO TOGGLE ELEMENTS.  PRESS 5/JOYSTICK TO DRAW A TILE.";


    /**
     * Loads sprites and saved data for one level number; any exception is printed and leaves the
     * editor partly set up. The level number also becomes GameCanvas.currentLevel and is part of
     * all three store names, so each level keeps separate data.
     */
    public LevelEditor(int width, int height, int level, GameCanvas game) {
        try {
            this.width = width;
            this.height = height;
            this.game = game;


            // Obstacle sprites in code order 1 to 6, so code 1 draws pug.png and code 6 draws
            // end.png.
            obstacleImages[0] = Image.createImage("/pug.png");
            obstacleImages[1] = Image.createImage("/bone.png");
            obstacleImages[2] = Image.createImage("/apple.png");
            obstacleImages[3] = Image.createImage("/jump.png");
            obstacleImages[4] = Image.createImage("/pipe.png");
            obstacleImages[5] = Image.createImage("/end.png");


            // Tile sprites for codes 1 to 8.
            elementImages[0] = Image.createImage("/tile1.png");
            elementImages[1] = Image.createImage("/tile2.png");
            elementImages[2] = Image.createImage("/tile3.png");
            elementImages[3] = Image.createImage("/tile4.png");
            elementImages[4] = Image.createImage("/tile5.png");
            elementImages[5] = Image.createImage("/tile6.png");
            elementImages[6] = Image.createImage("/tile7.png");
            elementImages[7] = Image.createImage("/tile8.png");


            // Three mutable images the size of the screen; drawLevel paints into them through the
            // Graphics objects fetched below.
            bgFirst = Image.createImage(this.width, this.height);
            bgSecond = Image.createImage(this.width, this.height);
            bgThird = Image.createImage(this.width, this.height);


            bgFirstGraphics = bgFirst.getGraphics();
            bgSecondGraphics = bgSecond.getGraphics();
            bgThirdGraphics = bgThird.getGraphics();

            // Both grids start all zero, which is also their content if loading fails before
            // copying.
            elements = new byte[3][6][6];
            obstacles = new byte[3][6][6];
            originX = 15;
            originY = 15;
            cellWidth = 16;
            cellHeight = 16;
            slideFrame = 0;
            obstacle = 0;

            floor = 0;
            element = 0;
            column = 0;
            obstacle = 0;
            row = 0;
            menuIndex = 0;
            hasStart = false;
            hasEnd = false;
            menuOpen = false;
            timerOpen = false;
            savingShown = false;
            sliding = false;
            savingTicks = 0;
            blinkTicks = 0;


            // Level 3, for example, uses the stores MAP3, OBST3 and TIME3.
            elementStoreName = "MAP" + level;
            obstacleStoreName = "OBST" + level;
            timerStoreName = "TIME" + level;


            GameCanvas.currentLevel = (byte) level;
            // Defaults used if the timer record cannot be read; loadRecords overwrites them when
            // it can.
            timer = 30;
            environment = 2;


            // helpScrollX starts at 0, so the banner begins at the left edge.
            helpTextWidth = game.measureText(helpText);
            helpScrollX = 0;


            try {
                // loadRecords already sets hasStart and hasEnd while copying; the scan below sets
                // them again from the finished grid.
                loadRecords();


                // A cell with obstacle 1 marks a start and 6 marks an end; one of each on any
                // floor is enough.
                for (int i1 = 0; i1 < 3; i1++) {
                    for (int j1 = 0; j1 < 6; j1++) {
                        for (int k2 = 0; k2 < 6; k2++) {
                            if (obstacles[i1][j1][k2] == 1) {
                                hasStart = true;
                            }


                            if (obstacles[i1][j1][k2] == 6) {
                                hasEnd = true;
                            }
                        }
                    }
                }
            } catch (Exception ex1) {
                // Load or scan failures are printed and editing continues with whatever the grids
                // hold.
                System.out.println("kjsd " + ex1.toString());
            }


            // Searches all 108 tile cells for any nonzero code; the three breaks leave the nested
            // loops at the first hit.
            boolean hasTiles = false;
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 6; j++) {
                    for (int k = 0; k < 6; k++) {
                        if (elements[i][j][k] != 0) {
                            hasTiles = true;
                            break;
                        }
                    }
                    if (hasTiles) {
                        break;
                    }
                }
                if (hasTiles) {
                    break;
                }
            }
            // No stored tiles: build a default level with a start and an end and save it
            if (!hasTiles) {
                // Both grids are wiped first, since obstacles may have loaded even though every
                // tile is a hole.
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 6; j++) {
                        for (int k = 0; k < 6; k++) {
                            elements[i][j][k] = 0;
                            obstacles[i][j][k] = 0;
                        }
                    }
                }


                // Fills row 0 of floor 0 with big flat tiles across all six columns.
                elements[0][0][0] = 1;
                elements[0][1][0] = 1;
                elements[0][2][0] = 1;
                elements[0][3][0] = 1;
                elements[0][4][0] = 1;
                elements[0][5][0] = 1;


                // The start sits on column 0 and the end on column 5 of that same row, so the
                // default level has both and can be saved and played.
                obstacles[0][0][0] = 1;
                obstacles[0][5][0] = 6;

                hasStart = true;
                hasEnd = true;

                // Theme 0 and a 100 second timer go into the stores with the default level.
                environment = 0;
                timer = 100;

                // Saving now means the next open finds tiles and keeps this level instead of
                // rebuilding it.
                saveRecords();
            }

        } catch (Exception ex) {
            System.out.println("Error " + ex.toString());
        }
    }

    /**
     * Handles one frame of key input. Most branches clear the key flag they used so a held key
     * acts once; up and down in the timer popup leave their flags set, so holding them keeps
     * changing the timer every frame. Cursor moves run before the draw and obstacle keys, so those
     * act on the new cell within the same frame.
     */
    public final void update() {
        // No input is read during a floor slide, so the cursor and floor stay fixed until paint
        // ends the animation.
        if (sliding) {
            return;
        }

        // Up moves the menu selection, raises the timer or moves the cursor up one row, depending
        // on the mode.
        if (LevelScene.isKeyDown(LevelScene.keyNeg1)) {
            if (menuOpen) {
                // Java's remainder keeps the sign, so from 0 the result is -1, which is wrapped to
                // 4 below.
                menuIndex = (byte) (((menuIndex - 1) % 5));
                if (menuIndex < 0) {
                    menuIndex = 4;
                }
                LevelScene.keyState[LevelScene.keyNeg1] = false;
            } else if (timerOpen) {
                // Each up step adds 10 seconds, capped at 900.
                timer += 10;
                if (timer > 900) {
                    timer = 900;
                }


            } else {
                // Row 0 minus 1 gives -1 here, wrapped to 5 below, so moving up from the top row
                // lands on the bottom row.
                row = (byte) (((row - 1) % 6));
                LevelScene.keyState[LevelScene.keyNeg1] = false;
                if (row < 0) {
                    row = 5;
                }


                // Caches the new cell's codes so the next draw or obstacle press cycles from that
                // cell's current value.
                element = elements[floor][column][row];
                obstacle = obstacles[floor][column][row];
                statusText = " ";
            }
        }


        // Down moves the menu selection, lowers the timer or moves the cursor down one row.
        if (LevelScene.isKeyDown(LevelScene.keyNeg2)) {
            if (menuOpen) {
                // Down wraps from entry 4 back to 0.
                menuIndex = (byte) ((menuIndex + 1) % 5);
                LevelScene.keyState[LevelScene.keyNeg2] = false;
            } else if (timerOpen) {
                // Each down step subtracts 10 seconds, floored at 30.
                timer -= 10;
                if (timer < 30) {
                    timer = 30;
                }


            } else {
                // Row 5 plus 1 wraps to 0.
                row = (byte) (((row + 1) % 6));
                LevelScene.keyState[LevelScene.keyNeg2] = false;


                element = elements[floor][column][row];
                obstacle = obstacles[floor][column][row];
                statusText = " ";
            }
        }


        // Moving right off column 5 wraps to column 0 of the next floor, floor 2 wrapping to 0,
        // and starts the slide animation.
        if (LevelScene.isKeyDown(LevelScene.keyNeg4) && !menuOpen && !timerOpen) {
            column = (byte) (((column + 1) % 6));
            LevelScene.keyState[LevelScene.keyNeg4] = false;
            if (column == 0) {
                floor = (byte) (((floor + 1) % 3));
                sliding = true;
            }


            element = elements[floor][column][row];
            obstacle = obstacles[floor][column][row];
            statusText = " ";
        }


        if (LevelScene.isKeyDown(LevelScene.keyNeg3) && !menuOpen && !timerOpen) {
            // Moving left off column 0 gives -1, which switches to the previous floor, wraps floor
            // -1 to 2, puts the cursor on column 5 and starts the slide.
            column = (byte) (((column - 1) % 6));
            LevelScene.keyState[LevelScene.keyNeg3] = false;
            if (column < 0) {
                floor = (byte) (((floor - 1) % 3));
                if (floor < 0) {
                    floor = 2;
                }


                column = 5;
                sliding = true;
            }


            element = elements[floor][column][row];
            obstacle = obstacles[floor][column][row];
            statusText = " ";
        }


        // The draw key has two codes that act alike; in the menu it runs the selected entry,
        // outside both popups it cycles the cursor cell's tile, and while the timer popup is open
        // it does nothing.
        if (LevelScene.isKeyDown(LevelScene.keyNeg5) || LevelScene.isKeyDown(LevelScene.key5)) {
            if (menuOpen) {
                switch (menuIndex) {
                    case 0: {
                        // Saving needs both a start and an end; then the timer popup opens, and
                        // confirming it there performs the save. Without them the game switches to
                        // screen state 26 instead.
                        if (hasStart && hasEnd) {
                            menuOpen = false;
                            timerOpen = true;
                        } else {
                            GameCanvas.screenState = 26;
                            LevelScene.keyState[LevelScene.keyNeg5] = false;
                            LevelScene.keyState[LevelScene.key5] = false;
                            menuOpen = false;
                        }
                        LevelScene.keyState[LevelScene.keyNeg5] = false;
                        LevelScene.keyState[LevelScene.key5] = false;
                        break;
                    }


                    case 1: {
                        try {
                            // Play also needs a start and an end. In two-player mode it only
                            // switches to screen state 22; otherwise it marks a custom level, sets
                            // world type -1, restarts the level logic at 1 and switches to screen
                            // state 3.
                            if (hasStart && hasEnd) {
                                if (game.twoPlayerMode) {
                                    GameCanvas.screenState = 22;
                                } else {
                                    game.customLevel = true;
                                    GameCanvas.worldType = -1;
                                    GameCanvas.playingLevel = false;
                                    game.level.reset();
                                    game.level.startLevel(1);
                                    GameCanvas.screenState = 3;


                                    // After stopping all music, plays sound 13, 14 or 15 for theme
                                    // 0, 1 or 2, each set to loop count -1.
                                    switch (environment) {
                                        case 0: {
                                            game.stopAllMusic();


                                            GameCanvas.sounds[13].stop();
                                            GameCanvas.sounds[13].setLoopCount(-1);
                                            GameCanvas.sounds[13].playInBackground();
                                            break;
                                        }


                                        case 1: {
                                            game.stopAllMusic();


                                            GameCanvas.sounds[14].stop();
                                            GameCanvas.sounds[14].setLoopCount(-1);
                                            GameCanvas.sounds[14].playInBackground();
                                            break;
                                        }


                                        case 2: {
                                            game.stopAllMusic();


                                            GameCanvas.sounds[15].stop();
                                            GameCanvas.sounds[15].setLoopCount(-1);
                                            GameCanvas.sounds[15].playInBackground();
                                            break;
                                        }
                                    }
                                }
                            } else {
                                GameCanvas.screenState = 26;
                                LevelScene.keyState[LevelScene.keyNeg5] = false;
                                LevelScene.keyState[LevelScene.key5] = false;
                            }
                            menuOpen = false;
                        } catch (Exception ex) {
                        }
                        // Key flags are cleared here as well, so the entry does not fire again
                        // next frame even when starting play threw.
                        LevelScene.keyState[LevelScene.keyNeg5] = false;
                        LevelScene.keyState[LevelScene.key5] = false;
                        break;
                    }


                    case 2: {
                        // Reset empties every cell of all three floors in memory only; the stores
                        // keep the old level until the next save.
                        for (int i2 = 0; i2 < 3; i2++) {
                            for (int i = 0; i < 6; i++) {
                                for (int j2 = 0; j2 < 6; j2++) {
                                    obstacles[i2][j2][i] = 0;
                                    elements[i2][j2][i] = 0;
                                }
                            }
                        }


                        // With the grid empty no start or end remains, so save and play are
                        // refused until both are placed again.
                        hasStart = false;
                        hasEnd = false;
                        LevelScene.keyState[LevelScene.keyNeg5] = false;
                        LevelScene.keyState[LevelScene.key5] = false;
                        menuOpen = false;
                        break;
                    }


                    case 3: {
                        LevelScene.keyState[LevelScene.keyNeg5] = false;
                        LevelScene.keyState[LevelScene.key5] = false;


                        // Leaving for the main menu drops the sprites and grids first; this
                        // instance has no data to draw or edit afterwards.
                        releaseImages();

                        Runtime.getRuntime().gc();
                        System.gc();

                        // Screen state 2 with menu entry 0 hands control back to the game's main
                        // menu.
                        GameCanvas.screenState = 2;
                        GameCanvas.menuIndex = 0;
                        menuOpen = false;
                        break;
                    }
                    case 4: {
                        LevelScene.keyState[LevelScene.keyNeg5] = false;
                        LevelScene.keyState[LevelScene.key5] = false;
                        menuOpen = false;
                        break;
                    }
                }
            } else if (!timerOpen) {
                // Both draw key codes are cleared first so one press advances the tile once.
                LevelScene.keyState[LevelScene.key5] = false;
                LevelScene.keyState[LevelScene.keyNeg5] = false;

                if (obstacles[floor][column][row] == 0) {
                    // Tile codes cycle 0 to 8 and back to 0.
                    element = (byte) (((element + 1) % 9));
                } else {
                    // Slopes cannot carry an obstacle, so skip them
                    element = (byte) (((element + 1) % 9));
                    // Example: with an obstacle on the cell, tile 1 advances to 2 and is bumped to
                    // 6, so codes 2 to 5 are never placed under an obstacle.
                    if (element == 2 || element == 3 || element == 4 || element == 5) {
                        element = 6;
                    }
                }


                // The new code goes straight into the grid; it is only kept across runs by a later
                // save.
                elements[floor][column][row] = element;
                // Status text names the tile code just placed.
                switch (element) {
                    case 0: {
                        statusText = "HOLE";
                        break;
                    }


                    case 1: {
                        statusText = "BIG FLAT TILE";
                        break;
                    }


                    case 2: {
                        statusText = "SLOPE TILE NORTH";
                        break;
                    }


                    case 3: {
                        statusText = "SLOPE TILE EAST";
                        break;
                    }


                    case 4: {
                        statusText = "SLOPE TILE SOUTH";
                        break;
                    }


                    case 5: {
                        statusText = "SLOPE TILE WEST";
                        break;
                    }


                    case 6: {
                        statusText = "SMALL FLAT TILE";
                        break;
                    }


                    case 7: {
                        statusText = "HORIZONTAL TILE";
                        break;
                    }


                    case 8: {
                        statusText = "VERTICAL TILE";
                        break;
                    }
                }
            }
        }


        // Key 1 cycles the theme 0, 1, 2 and reloads the shared background image and clear colour
        // in GameCanvas; a failed image load is ignored and the theme stays changed.
        if (LevelScene.isKeyDown(LevelScene.key1) && !menuOpen && !timerOpen) {
            LevelScene.keyState[LevelScene.key1] = false;
            environment = (environment + 1) % 3;
            try {
                switch (environment) {
                    case 0: {
                        GameCanvas.background = null;

                        GameCanvas.background = Image.createImage("/bgW.png");


                        GameCanvas.clearColor = 0xff73ade7;
                        statusText = "TROPICAL";
                        break;
                    }


                    case 1: {
                        GameCanvas.background = null;

                        GameCanvas.background = Image.createImage("/bg.png");


                        GameCanvas.clearColor = 0xff73ade7;
                        statusText = "ICY";
                        break;
                    }


                    case 2: {
                        GameCanvas.background = null;

                        GameCanvas.background = Image.createImage("/bgL.png");
                        // Only the lava theme loads the three lava strips that drawLevel draws for
                        // theme 2.
                        GameCanvas.lavaImage1 = Image.createImage("/lava1.png");
                        GameCanvas.lavaImage2 = Image.createImage("/lava2.png");
                        GameCanvas.lavaImage3 = Image.createImage("/lava3.png");
                        GameCanvas.clearColor = 0xff000000;
                        statusText = "LAVA";
                        break;
                    }
                }
            } catch (Exception ex2) {
            }
        }


        // A slope cell refuses obstacles; the early return also skips the options-key handling
        // below for this frame.
        if (LevelScene.isKeyDown(LevelScene.key3)) {
            if (elements[floor][column][row] == 2 || elements[floor][column][row] == 3 || elements[floor][column][row] == 4 || elements[floor][column][row] == 5) {
                statusText = "ELEMENTLESS SLOPES";
                return;
            }


            if (!menuOpen && !timerOpen) {
                // If the cell already holds the start or the end, the flag is cleared first so
                // this cell can cycle past that code and that code can later be chosen again.
                if (obstacles[floor][column][row] == 1) {
                    hasStart = false;
                }


                if (obstacles[floor][column][row] == 6) {
                    hasEnd = false;
                }


                // Only one start and one end position may exist
                obstacle = (byte) (((obstacle + 1) % 7));
                // Skips the start when one already exists elsewhere.
                if (obstacle == 1 && hasStart) {
                    obstacle = 2;
                }


                // Skips the end the same way, wrapping to no obstacle. Example: the cell holds 5
                // while another cell holds the end, so 6 becomes 0.
                if (obstacle == 6 && hasEnd) {
                    obstacle = 0;
                }


                // Written only after both skips, so a second start or end never reaches the grid.
                obstacles[floor][column][row] = obstacle;
                LevelScene.keyState[LevelScene.key3] = false;

                // Placing code 1 or 6 records that a start or an end now exists.
                if (obstacle == 1) {
                    hasStart = true;
                }


                if (obstacle == 6) {
                    hasEnd = true;
                }


                // Status text names the obstacle code just placed.
                switch (obstacle) {
                    case 0: {
                        statusText = "NO OBSTACLE";
                        break;
                    }


                    case 1: {
                        statusText = "START POSITION";
                        break;
                    }


                    case 2: {
                        statusText = "BONE";
                        break;
                    }


                    case 3: {
                        statusText = "APPLE";
                        break;
                    }


                    case 4: {
                        statusText = "JUMP PAD";
                        break;
                    }


                    case 5: {
                        statusText = "HYDRANT";
                        break;
                    }


                    case 6: {
                        statusText = "END POSITION";
                        break;
                    }
                }
            }
        }


        // The options key opens the menu, runs the selected entry while the menu is open, and in
        // the timer popup saves the level and starts the saving box.
        if (LevelScene.isKeyDown(LevelScene.keyNeg6)) {
            if (menuOpen) {
                switch (menuIndex) {
                    case 0: {
                        // Mirrors the draw-key menu handling, clearing the options key flag
                        // instead of the draw keys' flags.
                        if (hasStart && hasEnd) {
                            menuOpen = false;
                            timerOpen = true;
                        } else {
                            GameCanvas.screenState = 26;
                            LevelScene.keyState[LevelScene.keyNeg6] = false;
                            menuOpen = false;
                        }
                        LevelScene.keyState[LevelScene.keyNeg6] = false;
                        break;
                    }


                    case 1: {
                        try {
                            if (hasStart && hasEnd) {
                                if (game.twoPlayerMode) {
                                    GameCanvas.screenState = 22;
                                } else {
                                    game.customLevel = true;
                                    GameCanvas.worldType = -1;
                                    GameCanvas.playingLevel = false;
                                    game.level.reset();
                                    game.level.startLevel(1);
                                    GameCanvas.screenState = 3;


                                    switch (environment) {
                                        case 0: {
                                            game.stopAllMusic();


                                            GameCanvas.sounds[13].stop();
                                            GameCanvas.sounds[13].setLoopCount(-1);
                                            GameCanvas.sounds[13].playInBackground();
                                            break;
                                        }


                                        case 1: {
                                            game.stopAllMusic();


                                            GameCanvas.sounds[14].stop();
                                            GameCanvas.sounds[14].setLoopCount(-1);
                                            GameCanvas.sounds[14].playInBackground();
                                            break;
                                        }


                                        case 2: {
                                            game.stopAllMusic();


                                            GameCanvas.sounds[15].stop();
                                            GameCanvas.sounds[15].setLoopCount(-1);
                                            GameCanvas.sounds[15].playInBackground();
                                            break;
                                        }
                                    }
                                }
                            } else {
                                GameCanvas.screenState = 26;
                                LevelScene.keyState[LevelScene.keyNeg6] = false;
                            }
                            menuOpen = false;
                        } catch (Exception ex3) {
                        }
                        LevelScene.keyState[LevelScene.keyNeg6] = false;
                        break;
                    }


                    case 2: {
                        for (int l2 = 0; l2 < 3; l2++) {
                            for (int j = 0; j < 6; j++) {
                                for (int i3 = 0; i3 < 6; i3++) {
                                    obstacles[l2][i3][j] = 0;
                                    elements[l2][i3][j] = 0;
                                }
                            }
                        }


                        hasStart = false;
                        hasEnd = false;
                        LevelScene.keyState[LevelScene.keyNeg6] = false;
                        menuOpen = false;
                        break;
                    }


                    case 3: {
                        LevelScene.keyState[LevelScene.keyNeg6] = false;


                        releaseImages();


                        Runtime.getRuntime().gc();
                        System.gc();


                        GameCanvas.screenState = 2;
                        GameCanvas.menuIndex = 0;
                        menuOpen = false;
                        break;
                    }


                    case 4: {
                        menuOpen = false;
                        break;
                    }
                }
            } else if (timerOpen) {
                // Confirming the timer popup is the only path in update that calls saveRecords,
                // writing the grids, timer and theme together.
                saveRecords();
                timerOpen = false;
                savingShown = true;
            } else {
                // Outside both popups the key just opens the menu, with the last selected entry
                // still highlighted.
                menuOpen = true;
            }
            // Cleared after every branch so one press performs one action.
            LevelScene.keyState[LevelScene.keyNeg6] = false;
        }
    }

    /**
     * Redraws all three floors offscreen every frame, so whichever pair a slide needs is current,
     * then copies one or two of them to the screen. Anchor 20 is TOP|LEFT in MIDP, so each image
     * is placed by its top-left corner.
     */
    public final void paint(Graphics g2) {


        drawLevel(bgFirstGraphics, (byte) 0);


        drawLevel(bgSecondGraphics, (byte) 1);


        drawLevel(bgThirdGraphics, (byte) 2);


        // Black fill first so any area not covered by a sliding image stays black.
        g2.setColor(0);
        g2.fillRect(0, 0, width, height);

        if (sliding) {
            // Scroll between the pre-rendered floor images
            if (slideFrame < 8) {
                // Column 0 during a slide means the cursor moved right to the next floor: the
                // floor left behind scrolls left while the new one enters from the right edge.
                // Example: at frame 4 the old floor is at x -64 and the new one at width - 64.
                if (column == 0) {
                    switch (floor) {
                        case 0: {
                            // floor already holds the new floor, so for floor 0 the floor being
                            // left is floor 2, drawn from bgThird.
                            g2.drawImage(bgThird, 0 - slideFrame * 16, 0, 20);


                            g2.drawImage(bgFirst, width - slideFrame * 16, 0, 20);
                            break;
                        }


                        case 1: {
                            g2.drawImage(bgFirst, 0 - slideFrame * 16, 0, 20);


                            g2.drawImage(bgSecond, width - slideFrame * 16, 0, 20);
                            break;
                        }


                        case 2: {
                            g2.drawImage(bgSecond, 0 - slideFrame * 16, 0, 20);


                            g2.drawImage(bgThird, width - slideFrame * 16, 0, 20);
                            break;
                        }
                    }
                } else {
                    // Otherwise the cursor moved left onto column 5 of the previous floor: the
                    // floor left behind scrolls right and the new one enters from the left,
                    // starting one image width off screen.
                    switch (floor) {
                        case 0: {
                            // For floor 0 the floor being left is floor 1, drawn from bgSecond.
                            g2.drawImage(bgSecond, slideFrame * 16, 0, 20);


                            g2.drawImage(bgFirst, slideFrame * 16 - bgFirst.getWidth(), 0, 20);
                            break;
                        }


                        case 1: {
                            g2.drawImage(bgThird, slideFrame * 16, 0, 20);


                            g2.drawImage(bgSecond, slideFrame * 16 - bgFirst.getWidth(), 0, 20);
                            break;
                        }


                        case 2: {
                            g2.drawImage(bgFirst, slideFrame * 16, 0, 20);


                            g2.drawImage(bgThird, slideFrame * 16 - bgFirst.getWidth(), 0, 20);
                            break;
                        }
                    }
                }
            } else {
                // Frames 8 to 13 show the new floor still before input resumes.
                switch (floor) {
                    case 0: {
                        g2.drawImage(bgFirst, 0, 0, 20);
                        break;
                    }


                    case 1: {
                        g2.drawImage(bgSecond, 0, 0, 20);
                        break;
                    }


                    case 2: {
                        g2.drawImage(bgThird, 0, 0, 20);
                        break;
                    }
                }
            }


            // After frame 13 the slide ends, 14 frames in all.
            slideFrame++;
            if (slideFrame == 14) {
                slideFrame = 0;
                sliding = false;
            }


            // drawLevel skips this label while sliding, so paint draws it over the slide itself.
            if (!menuOpen && !timerOpen) {
                game.drawText(GameCanvas.fontHighlight, 5, height - game.lineHeight, "OPTIONS", g2);
            }
        } else {
            // Outside a slide only the current floor's image is shown.
            switch (floor) {
                case 0: {
                    g2.drawImage(bgFirst, 0, 0, 20);
                    return;
                }


                case 1: {
                    g2.drawImage(bgSecond, 0, 0, 20);
                    return;
                }


                case 2: {
                    g2.drawImage(bgThird, 0, 0, 20);
                    break;
                }
            }
        }
    }

    /**
     * Paints one floor into g: background, lava strips for theme 2, floor title, grid, tiles,
     * obstacles, cursor, status and help lines, then the menu or the timer popup, or else the edge
     * hints and saving box. The floor parameter hides the field; counters advance only when it
     * equals the cursor floor, so they move once per paint although paint calls this three times.
     */
    public final void drawLevel(Graphics g, byte floor) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.drawImage(GameCanvas.background, 0, 0, 20);


        if (environment == 2) {
            // Lava strips at y 78, 87 and 117, computed in integer arithmetic as 130*60/100,
            // 145*60/100 and 195*60/100.
            g.drawImage(GameCanvas.lavaImage1, 0, 130 * 60 / 100, 20);
            g.drawImage(GameCanvas.lavaImage2, 0, 145 * 60 / 100, 20);
            g.drawImage(GameCanvas.lavaImage3, 0, 195 * 60 / 100, 20);
        }


        // k1 is reused as the y of each text row; it starts at 4 for the title.
        int k2 = 0;
        int k1 = 4;
        g.setColor(25, 25, 25);
        switch (floor) {
            case 0: {
                // Each title is centred by subtracting half its measured width from the screen
                // centre.
                game.drawText(GameCanvas.fontHighlight, width / 2 - game.measureText("FIRST FLOOR") / 2, k1, "FIRST FLOOR", g);
                break;
            }


            case 1: {
                game.drawText(GameCanvas.fontHighlight, width / 2 - game.measureText("SECOND FLOOR") / 2, k1, "SECOND FLOOR", g);
                break;
            }


            case 2: {
                game.drawText(GameCanvas.fontHighlight, width / 2 - game.measureText("THIRD FLOOR") / 2, k1, "THIRD FLOOR", g);
                break;
            }
        }


        g.setColor(0);
        // Seven lines in each direction bound six cells: x runs from 15 to 15 + 6*16 = 111.
        for (int k = 0; k < 7; k++) {
            k2 = originX + k * cellWidth;
            g.drawLine(k2, originY, k2, originY + 6 * cellHeight);
        }


        for (int i = 0; i < 7; i++) {
            int i2 = originY + i * cellHeight;
            g.drawLine(originX, i2, originX + 6 * cellWidth, i2);
        }


        for (int k3 = 0; k3 < 6; k3++) {
            for (int k5 = 0; k5 < 6; k5++) {
                // Anchor 3 is HCENTER|VCENTER in MIDP, so each sprite is centred in its cell;
                // column 2, row 3 is centred at x 15+32+8 = 55, y 15+48+8 = 71.
                if (elements[floor][k3][k5] != 0) {
                    g.drawImage(elementImages[elements[floor][k3][k5] - 1], originX + k3 * cellWidth + cellWidth / 2, originY + k5 * cellHeight + cellHeight / 2, 3);
                }
            }
        }


        // Obstacles are drawn after tiles so they sit on top.
        for (int l3 = 0; l3 < 6; l3++) {
            for (int l5 = 0; l5 < 6; l5++) {
                if (obstacles[floor][l3][l5] != 0) {
                    g.drawImage(obstacleImages[obstacles[floor][l3][l5] - 1], originX + l3 * cellWidth + cellWidth / 2, originY + l5 * cellHeight + cellHeight / 2, 3);
                }
            }
        }


        // Stroke style 1 is DOTTED in MIDP; three dotted lines at y 142 to 144 and three at y 128
        // to 130 surround the help text row at y 132.
        g.setStrokeStyle(1);


        g.drawLine(0, 151 - 9, width, 151 - 9);
        g.drawLine(0, 152 - 9, width, 152 - 9);
        g.drawLine(0, 153 - 9, width, 153 - 9);


        g.drawLine(0, 136 - 8, width, 136 - 8);
        g.drawLine(0, 137 - 8, width, 137 - 8);
        g.drawLine(0, 138 - 8, width, 138 - 8);


        // Back to solid strokes for the red cursor, drawn as one rectangle on the cell edge and
        // one inset by 2 pixels.
        g.setStrokeStyle(0);
        g.setColor(0xffff4545);
        g.drawRect(originX + column * cellWidth, originY + row * cellHeight, cellWidth, cellHeight);
        g.drawRect(originX + column * cellWidth + 2, originY + row * cellHeight + 2, cellWidth - 4, cellHeight - 4);
        // Status text is centred at y 115 and the help text drawn at y 132.
        k1 = 121 - 6;
        game.drawText(GameCanvas.fontNormal, width / 2 - game.measureText(statusText) / 2, k1, statusText, g);
        k1 = 142 - 10;


        // Help text scrolls only when no popup is open and no slide runs.
        if (!menuOpen && !timerOpen && !sliding) {
            game.drawText(GameCanvas.fontHighlight, helpScrollX, k1, helpText, g);


            // Scrolls 4 pixels per paint; once the text's right end passes x 0 it restarts at x
            // 160.
            if (floor == this.floor) helpScrollX -= 4;
            if (helpScrollX < -helpTextWidth) {
                helpScrollX = 160;
            }
        }


        if (!sliding && !menuOpen && !timerOpen) {
            game.drawText(GameCanvas.fontHighlight, 5, height - game.lineHeight, "OPTIONS", g);
        }


        // Menu entries sit at y 30 to 110 in steps of 20; the selected one gets a darker 25 pixel
        // bar starting 10 pixels above its text, at y 20 + 20 * menuIndex.
        if (menuOpen) {
            k1 = 0;
            g.setColor(128, 128, 128);
            // Panel inset a quarter of the width from each side, raised 20 pixels, and 25 pixels
            // taller than half the height.
            g.fillRect(width / 2 - width / 4, height / 2 - height / 4 - 20, width / 2, height / 2 + 25);


            game.drawText(GameCanvas.fontNormal, width / 2 - game.measureText("SAVE") / 2, k1 + 30, "SAVE", g);
            game.drawText(GameCanvas.fontNormal, width / 2 - game.measureText("PLAY") / 2, k1 + 50, "PLAY", g);
            game.drawText(GameCanvas.fontNormal, width / 2 - game.measureText("RESET") / 2, k1 + 70, "RESET", g);
            game.drawText(GameCanvas.fontNormal, width / 2 - game.measureText("MAIN MENU") / 2, k1 + 90, "MAIN MENU", g);
            game.drawText(GameCanvas.fontNormal, width / 2 - game.measureText("BACK") / 2, k1 + 110, "BACK", g);


            switch (menuIndex) {
                case 0: {
                    g.setColor(100, 100, 100);
                    g.fillRect(width / 2 - width / 4, k1 + 20, width / 2, 25);


                    game.drawText(GameCanvas.fontHighlight, width / 2 - game.measureText("SAVE") / 2, k1 + 30, "SAVE", g);
                    break;
                }


                case 1: {
                    g.setColor(100, 100, 100);
                    g.fillRect(width / 2 - width / 4, k1 + 40, width / 2, 25);


                    game.drawText(GameCanvas.fontHighlight, width / 2 - game.measureText("PLAY") / 2, k1 + 50, "PLAY", g);
                    break;
                }


                case 2: {
                    g.setColor(100, 100, 100);
                    g.fillRect(width / 2 - width / 4, k1 + 60, width / 2, 25);


                    game.drawText(GameCanvas.fontHighlight, width / 2 - game.measureText("RESET") / 2, k1 + 70, "RESET", g);
                    break;
                }


                case 3: {
                    g.setColor(100, 100, 100);
                    g.fillRect(width / 2 - width / 4, k1 + 80, width / 2, 25);


                    game.drawText(GameCanvas.fontHighlight, width / 2 - game.measureText("MAIN MENU") / 2, k1 + 90, "MAIN MENU", g);
                    break;
                }


                case 4: {
                    g.setColor(100, 100, 100);
                    g.fillRect(width / 2 - width / 4, k1 + 100, width / 2, 25);


                    game.drawText(GameCanvas.fontHighlight, width / 2 - game.measureText("BACK") / 2, k1 + 110, "BACK", g);
                    break;
                }
            }


            // Returning here leaves out the edge hints and saving box while the menu is open.
            game.drawText(GameCanvas.fontHighlight, 5, height - game.lineHeight, "SELECT", g);
            return;
        }


        // Timer popup: instruction lines, an up arrow while below 900, a down arrow while above
        // 30, and the current value on a dark bar.
        if (timerOpen) {
            k1 = 0;
            g.setColor(128, 128, 128);
            g.fillRect(width / 2 - width / 4 - 15, height / 2 - height / 4 - 20, width / 2 + 32, height / 4 + 55 + 25);


            game.drawText(GameCanvas.fontNormal, width / 2 - game.measureText("TIMER") / 2, k1 + 30, "TIMER", g);
            game.drawText(GameCanvas.fontNormal, width / 2 - game.measureText("USE UP/DOWN") / 2, k1 + 45, "USE UP/DOWN", g);
            game.drawText(GameCanvas.fontNormal, width / 2 - game.measureText("KEYS TO") / 2, k1 + 60, "KEYS TO", g);
            game.drawText(GameCanvas.fontNormal, width / 2 - game.measureText("CHANGE IT") / 2, k1 + 75, "CHANGE IT", g);


            if (timer < 900) {
                g.drawImage(GameCanvas.scrollUp, width / 2, 115 - 20, 3);
            }


            if (timer > 30) {
                g.drawImage(GameCanvas.scrollDown, width / 2, 152 - 20, 3);
            }


            g.setColor(45, 45, 45);
            g.fillRect(width / 2 - width / 4 + 15, 125 - 20, width / 2 - 25, 20);


            // Concatenating with an empty string turns the int into its decimal text for measuring
            // and drawing.
            game.drawText(GameCanvas.fontHighlight, width / 2 - game.measureText("" + timer) / 2, 130 - 20, "" + timer, g);


            game.drawText(GameCanvas.fontHighlight, width / 2 + width / 4 - 10, 130 - 20, "SEC.", g);
            game.drawText(GameCanvas.fontHighlight, 5, height - game.lineHeight, "OK", g);
            // Like the menu, the popup returns before the hints and saving box.
            return;
        }


        if (!sliding) {
            // Blinking hints toward the neighbouring floors at the grid edges
            if (column == 0) {
                // On column 0 the number shown is the floor reached by moving left, counted from
                // 1: floor 0 shows 3, floor 1 shows 1, floor 2 shows 2. The marker below
                // alternates between highlight and normal font with blinkTicks parity.
                if (blinkTicks % 2 == 0) {
                    switch (floor) {
                        case 0: {
                            game.drawText(GameCanvas.fontHighlight, game.charWidth - 7, height / 2 - game.lineHeight - 5 - 30, "3", g);
                            game.drawText(GameCanvas.fontHighlight, game.charWidth - 7, height / 2 - 30, "_", g);
                            break;
                        }


                        case 1: {
                            game.drawText(GameCanvas.fontHighlight, game.charWidth - 7, height / 2 - game.lineHeight - 5 - 30, "1", g);
                            game.drawText(GameCanvas.fontHighlight, game.charWidth - 7, height / 2 - 30, "_", g);
                            break;
                        }


                        case 2: {
                            game.drawText(GameCanvas.fontHighlight, game.charWidth - 7, height / 2 - game.lineHeight - 5 - 30, "2", g);
                            game.drawText(GameCanvas.fontHighlight, game.charWidth - 7, height / 2 - 30, "_", g);
                            break;
                        }
                    }
                } else {
                    switch (floor) {
                        case 0: {
                            game.drawText(GameCanvas.fontHighlight, game.charWidth - 7, height / 2 - game.lineHeight - 5 - 30, "3", g);
                            game.drawText(GameCanvas.fontNormal, game.charWidth - 7, height / 2 - 30, "_", g);
                            break;
                        }


                        case 1: {
                            game.drawText(GameCanvas.fontHighlight, game.charWidth - 7, height / 2 - game.lineHeight - 5 - 30, "1", g);
                            game.drawText(GameCanvas.fontNormal, game.charWidth - 7, height / 2 - 30, "_", g);
                            break;
                        }


                        case 2: {
                            game.drawText(GameCanvas.fontHighlight, game.charWidth - 7, height / 2 - game.lineHeight - 5 - 30, "2", g);
                            game.drawText(GameCanvas.fontNormal, game.charWidth - 7, height / 2 - 30, "_", g);
                            break;
                        }
                    }
                }
                if (floor == this.floor) ++blinkTicks;
            }


            // On column 5 the number is the floor reached by moving right: floor 0 shows 2, floor
            // 1 shows 3, floor 2 shows 1.
            if (column == 5) {
                if (blinkTicks % 2 == 0) {
                    switch (floor) {
                        case 0: {
                            game.drawText(GameCanvas.fontHighlight, width - game.charWidth - 3, height / 2 - game.lineHeight - 5 - 30, "2", g);
                            game.drawText(GameCanvas.fontHighlight, width - game.charWidth - 1, height / 2 - 30, "^", g);
                            break;
                        }


                        case 1: {
                            game.drawText(GameCanvas.fontHighlight, width - game.charWidth - 3, height / 2 - game.lineHeight - 5 - 30, "3", g);
                            game.drawText(GameCanvas.fontHighlight, width - game.charWidth - 1, height / 2 - 30, "^", g);
                            break;
                        }


                        case 2: {
                            game.drawText(GameCanvas.fontHighlight, width - game.charWidth - 3, height / 2 - game.lineHeight - 5 - 30, "1", g);
                            game.drawText(GameCanvas.fontHighlight, width - game.charWidth - 1, height / 2 - 30, "^", g);
                            break;
                        }
                    }
                } else {
                    switch (floor) {
                        case 0: {
                            game.drawText(GameCanvas.fontHighlight, width - game.charWidth - 3, height / 2 - game.lineHeight - 5 - 30, "2", g);
                            game.drawText(GameCanvas.fontNormal, width - game.charWidth - 1, height / 2 - 30, "^", g);
                            break;
                        }


                        case 1: {
                            game.drawText(GameCanvas.fontHighlight, width - game.charWidth - 3, height / 2 - game.lineHeight - 5 - 30, "3", g);
                            game.drawText(GameCanvas.fontNormal, width - game.charWidth - 1, height / 2 - 30, "^", g);
                            break;
                        }


                        case 2: {
                            game.drawText(GameCanvas.fontHighlight, width - game.charWidth - 3, height / 2 - game.lineHeight - 5 - 30, "1", g);
                            game.drawText(GameCanvas.fontNormal, width - game.charWidth - 1, height / 2 - 30, "^", g);
                            break;
                        }
                    }
                }
                if (floor == this.floor) ++blinkTicks;
            }
        }


        // The saving box stays for 21 paints after a save: savingTicks counts once per paint, the
        // text alternates between two and four dots, and once it passes 20 the box is hidden and
        // the counter reset.
        if (savingShown) {
            if (floor == this.floor) ++savingTicks;
            g.setColor(45, 45, 45);


            // Box sized to the longer text plus 15 pixels on each side and 40 pixels tall, centred
            // on the screen.
            g.fillRect(width / 2 - game.measureText("SAVING....") / 2 - 15, height / 2 - 20, game.measureText("SAVING....") + 30, 40);
            if (savingTicks % 2 == 0) {
                game.drawText(GameCanvas.fontHighlight, width / 2 - game.measureText("SAVING..") / 2, height / 2, "SAVING..", g);
            } else {
                game.drawText(GameCanvas.fontHighlight, width / 2 - game.measureText("SAVING....") / 2, height / 2, "SAVING....", g);
            }
            if (savingTicks > 20) {
                savingTicks = 0;
                savingShown = false;
            }
        }
    }

    /**
     * Reads the three stores for this level into the grids, timer and theme, then loads the
     * matching background. Every store error is swallowed; when a record cannot be read the shared
     * buffer keeps its earlier bytes, zeros for tiles or the tile bytes for obstacles.
     */
    public final void loadRecords() {
        // 108 bytes is 3 floors times 6 by 6 cells, one byte per cell.
        byte[] data = new byte[108];
        try {
            // Opening with create set to true makes an empty store when none exists; record 1 is
            // then missing and getRecord throws.
            elementStore = RecordStore.openRecordStore(elementStoreName, true);
        } catch (RecordStoreException ex1) {
        }
        int j1 = 0;
        try {
            elementStore.getRecord(1, data, 0);
        } catch (RecordStoreException ex2) {
        }
        int i2 = 0;
        // Bytes go floor by floor, then row by row, then column: cell [floor][column][row] comes
        // from index floor*36 + row*6 + column, so floor 1, column 2, row 3 is byte 56.
        for (int k2 = 0; k2 < 3; k2++) {
            for (int k1 = 0; k1 < 6; k1++) {
                for (int i = 0; i < 6; i++) {
                    elements[k2][i][k1] = data[i2];
                    i2++;
                }
            }
        }
        // Each store is closed after reading; close errors are ignored.
        try {
            elementStore.closeRecordStore();
        } catch (Exception ex3) {
        }


        try {
            obstacleStore = RecordStore.openRecordStore(obstacleStoreName, true);
        } catch (RecordStoreException ex4) {
        }
        try {
            obstacleStore.getRecord(1, data, 0);
        } catch (RecordStoreException ex5) {
        }


        j1 = 0;


        // Obstacles are copied with the same layout as tiles, from the same buffer.
        for (int k3 = 0; k3 < 3; k3++) {
            for (int i3 = 0; i3 < 6; i3++) {
                for (int l2 = 0; l2 < 6; l2++) {
                    obstacles[k3][l2][i3] = data[j1];
                    if (obstacles[k3][i3][l2] == 1) {
                        hasStart = true;
                    }


                    if (obstacles[k3][i3][l2] == 6) {
                        hasEnd = true;
                    }
                    j1++;
                }
            }
        }


        try {
            obstacleStore.closeRecordStore();
        } catch (Exception ex6) {
        }


        try {
            timerStore = RecordStore.openRecordStore(timerStoreName, true);
        } catch (RecordStoreException ex7) {
        }
        // The timer record holds two big-endian ints written by DataOutputStream, 8 bytes in all:
        // the timer then the theme.
        byte[] data2 = new byte[8];
        try {
            timerStore.getRecord(1, data2, 0);
        } catch (RecordStoreException ex8) {
        }
        // Reads from the fixed 8 byte buffer, whose bytes stay zero where no record bytes were
        // copied.
        ByteArrayInputStream bais2 = new ByteArrayInputStream(data2);
        DataInputStream dis2 = new DataInputStream(bais2);
        try {
            timer = dis2.readInt();


            environment = dis2.readInt();
            // A timer of 0, as read when no record bytes were copied, becomes 100 seconds.
            if (timer == 0) {
                timer = 100;
            }
        } catch (Exception ex9) {
        }
        try {
            timerStore.closeRecordStore();
        } catch (Exception ex10) {
        }


        try {
            // Sets the shared background and clear colour for the loaded theme, as the key 1
            // handler in update does, without touching the status text.
            switch (environment) {
                case 0: {
                    GameCanvas.background = null;

                    GameCanvas.background = Image.createImage("/bgW.png");
                    GameCanvas.clearColor = 0xff73ade7;
                    break;
                }


                case 1: {
                    GameCanvas.background = null;

                    GameCanvas.background = Image.createImage("/bg.png");
                    GameCanvas.clearColor = 0xff73ade7;
                    break;
                }


                case 2: {
                    GameCanvas.background = null;

                    GameCanvas.background = Image.createImage("/bgL.png");
                    GameCanvas.lavaImage1 = Image.createImage("/lava1.png");
                    GameCanvas.lavaImage2 = Image.createImage("/lava2.png");
                    GameCanvas.lavaImage3 = Image.createImage("/lava3.png");
                    GameCanvas.clearColor = 0xff000000;
                    break;
                }
            }
        } catch (Exception ex11) {
        }
    }

    /**
     * Rewrites all three stores for this level in the byte layout loadRecords reads. For each
     * store it closes every open handle, deletes the store, reopens it empty and adds the data as
     * record 1; if the delete fails it overwrites record 1 of the existing store instead. Errors
     * inside each step are swallowed, and any other exception ends the save at the outer catch.
     */
    public final void saveRecords() {
        try {
            // Grid buffer of 108 bytes, filled with tiles and then reused for obstacles.
            byte[] key = new byte[108];
            int i2 = 0;
            // Collects the timer and theme ints for the third store.
            ByteArrayOutputStream os2 = new ByteArrayOutputStream();
            DataOutputStream dos2 = new DataOutputStream(os2);
            try {
                // Opened here and then closed by the loop below; the data is written only after
                // the store is deleted and reopened.
                elementStore = RecordStore.openRecordStore(elementStoreName, true);
            } catch (RecordStoreException ex2) {
            }
            // Index floor*36 + row*6 + column, the inverse of the copy in loadRecords.
            for (int k2 = 0; k2 < 3; k2++) {
                for (int k1 = 0; k1 < 6; k1++) {
                    for (int i = 0; i < 6; i++) {
                        key[i2] = elements[k2][i][k1];
                        i2++;
                    }
                }
            }


            // Close until the store reports it is no longer open
            boolean done = false;
            while (!done) {
                try {
                    elementStore.closeRecordStore();
                } catch (RecordStoreException ex3) {
                    done = true;
                }
            }
            // MIDP refuses to delete a store that is still open, so the delete comes after the
            // loop; done now records whether it succeeded.
            done = false;
            try {
                RecordStore.deleteRecordStore(elementStoreName);
                done = true;
            } catch (RecordStoreException ex4) {
            }


            try {
                elementStore = RecordStore.openRecordStore(elementStoreName, true);
            } catch (RecordStoreException ex5) {
            }
            // After a successful delete the reopened store is empty and addRecord creates record
            // 1; otherwise record 1 of the old store is overwritten.
            if (done) {
                try {
                    elementStore.addRecord(key, 0, key.length);
                } catch (RecordStoreException ex6) {
                }
            } else {
                try {
                    elementStore.setRecord(1, key, 0, key.length);
                } catch (RecordStoreException ex7) {
                }
            }
            try {
                elementStore.closeRecordStore();
            } catch (Exception ex22) {
            }


            try {
                obstacleStore = RecordStore.openRecordStore(obstacleStoreName, true);
            } catch (RecordStoreException ex8) {
            }
            i2 = 0;
            // Obstacles are serialised with the same index formula as tiles.
            for (int k3 = 0; k3 < 3; k3++) {
                for (int i3 = 0; i3 < 6; i3++) {
                    for (int l2 = 0; l2 < 6; l2++) {
                        key[i2] = obstacles[k3][l2][i3];
                        i2++;
                    }
                }
            }
            done = false;
            // Same close, delete, reopen and write sequence as for the tile store.
            while (!done) {
                try {
                    obstacleStore.closeRecordStore();
                } catch (RecordStoreException ex9) {
                    done = true;
                }
            }
            done = false;
            try {
                RecordStore.deleteRecordStore(obstacleStoreName);
                done = true;
            } catch (RecordStoreException ex10) {
            }


            try {
                obstacleStore = RecordStore.openRecordStore(obstacleStoreName, true);
            } catch (RecordStoreException ex11) {
            }
            if (done) {
                try {
                    obstacleStore.addRecord(key, 0, key.length);
                } catch (RecordStoreException ex12) {
                }
            } else {
                try {
                    obstacleStore.setRecord(1, key, 0, key.length);
                } catch (RecordStoreException ex13) {
                }
            }
            try {
                obstacleStore.closeRecordStore();
            } catch (Exception ex23) {
            }


            try {
                timerStore = RecordStore.openRecordStore(timerStoreName, true);
            } catch (RecordStoreException ex14) {
            }
            done = false;
            // Same sequence for the timer store.
            while (!done) {
                try {
                    timerStore.closeRecordStore();
                } catch (RecordStoreException ex15) {
                    done = true;
                }
            }
            done = false;
            try {
                RecordStore.deleteRecordStore(timerStoreName);
                done = true;
            } catch (RecordStoreException ex16) {
            }
            try {
                timerStore = RecordStore.openRecordStore(timerStoreName, true);
            } catch (RecordStoreException ex17) {
            }
            try {
                // Two ints give the 8 bytes that loadRecords reads back with two readInt calls.
                dos2.writeInt(timer);


                dos2.writeInt(environment);
            } catch (Exception ex18) {
            }


            byte[] data2 = os2.toByteArray();
            if (done) {
                try {
                    timerStore.addRecord(data2, 0, data2.length);
                } catch (RecordStoreException ex19) {
                }
            } else {
                try {
                    timerStore.setRecord(1, data2, 0, data2.length);
                } catch (RecordStoreException ex20) {
                }
            }
            try {
                timerStore.closeRecordStore();
            } catch (Exception ex24) {
            }


        } catch (Exception ex21) {
        }
    }


    /**
     * Drops the sprite arrays and both grids and asks the runtime to collect garbage; the main
     * menu entry in update requests collection again afterwards before switching screens.
     */
    public final void releaseImages() {
        obstacleImages = null;
        elementImages = null;
        elements = null;
        obstacles = null;


        Runtime.getRuntime().gc();
        System.gc();
    }
}
