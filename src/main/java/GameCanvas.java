/*
 * Runs the whole game on one full-screen MIDP Canvas. The static byte screenState selects the
 * current screen: keyPressed moves between screens and starts levels, and renderScreen draws the
 * current screen into the off-screen frameBuffer that paint then copies to the display. The
 * constructor loads the 3D title model, images, the sixteen MidiPlayer slots and the saved
 * progress record, then starts a Timer. Every 100 ms the Timer updates the clock, advances the
 * LevelScene (state 3) or the LevelEditor (state 8), and forces a repaint. Input handling and
 * drawing share public static state such as currentLevel, menuIndex, playingLevel, twoPlayerMode
 * and the background images. Text goes through drawText and measureText, which use the bitmap font
 * strips and the charWidths table; sound slots 0 to 12 are switched by setSoundEnabled and the
 * looping world tunes in 13 to 15 by setMusicEnabled.
 */
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Many fields are static, so their values belong to the class rather than to one instance; the
 * constructor reassigns most of them during loading.
 */
final class GameCanvas extends Canvas
 {
	 /**
	  * Graphics of frameBuffer, fetched again at the start of every paint. keyPressed also draws
	  * through it, so it is null until the first paint has run.
	  */
	 public static Graphics screenGraphics;	 		

	 /**
	  * Store named PARAM, opened with create set to true. Record 1 holds the 186-byte progress
	  * block, which is read both in the constructor and again when the logo screen ends.
	  */
	 RecordStore recordStore;
	 /**
	  * True after CREATE LEVEL on the customize page; set false by PLAY LEVEL there and by the
	  * second custom-slot screen.
	  */
	 public boolean customLevel;
	 /**
	  * Rotating 3D title model. It is disposed and set to null when the title screen is left, so
	  * it must not be used once state 1 has been passed.
	  */
	 ModelObject titleModel;
	 /**
	  * Placed at z 300, looking along the negative z axis with y up (0x1000). Released and cleared
	  * on the exit prompt.
	  */
	 public static CameraTransform camera;
	 /**
	  * Dog model built by loadPlayer; released and cleared on the exit prompt.
	  */
	 public static DogPlayer player;
	 /**
	  * Set up at 300 by 300 in the constructor. The case comments name its background values 0
	  * water, 1 ice and 2 lava; that value picks the music, tile art and lava strips whenever a
	  * custom level is running, that is while playingLevel is false.
	  */
	 public static StageMap levelState;		 	 
	 /**
	  * Created at screen size in the constructor; set to null on the exit prompt together with
	  * effects.
	  */
	 public static ParticleSystem particles;
	 public static BoneRing effects;
	 public LevelEditor editor;
	 /**
	  * True while a built-in stage chosen from a world list is played, false for custom levels. It
	  * decides between startLevel(0) and startLevel(1) on retry and continue, and whether music
	  * and backdrops follow currentLevel or levelState.background.
	  */
	 public static boolean playingLevel;
	 /**
	  * Set by the 2 PLAYER menu path and cleared when that mode is left. It cuts attempts to 1,
	  * hides the MENU label on result screens, and sends wins and losses to the turn and compare
	  * screens instead of the menu.
	  */
	 public boolean twoPlayerMode;
	 /**
	  * In two-player mode, true when a tropical, icy or lava world was picked and false when the
	  * round uses the editor's level; the player-turn screens 22 and 23 branch on it.
	  */
	 public boolean builtInRound;
	 
	 /**
	  * Sixteen MIDI slots filled by loadMusic: 0 title, 1 cursor move, 2 confirm, 3 to 12 other
	  * effects, 13 to 15 looping water, ice and lava music. Every sound call here indexes these
	  * slots directly, so loadMusic must have run first.
	  */
	 public static MidiPlayer[] sounds = new MidiPlayer[16];
	 /**
	  * Width in pixels of the logo screen's loading bar. It starts at -10 and grows by 2 per
	  * rendered frame, but the bar is filled only once the value is at least 0, so nothing shows
	  * for the first 5 frames. It stops at 80, the width of the outline.
	  */
	 public int loadProgress=-10;
  
	 /**
	  * Index of the first of five text lines shown on the help page (state 13) and the
	  * editor-instructions page (state 20). It is reset to 0 when either page opens and clamped to
	  * 26 and 16 so the five-line window never runs past the end of its array.
	  */
	 public static byte helpPage=0;
	 /**
	  * Twenty-one lines for the editor-instructions page, shown five at a time from helpPage, so
	  * the highest start, 16, reaches the last index, 20.
	  */
	 String [] controlsText = {"PRESS 1 TO TOGGLE","ENVIRONMENT.", " ", 
		 						"PRESS 5/JOYSTICK","TO TOGGLE FLOORS.", " ",
		 						"PRESS 3 TO TOGGLE","OBSTACLES ON THE","FLOORS", " ",
		 						"USE UP/DOWN TO", "CYCLE BETWEEN THE", "GRID MAP CELLS", "AND TIMER.", 
		 						"USE THE LEFT/RIGHT","TO CHOOSE A","GRID CELL", " ",
		 						"WHEN ON THE GRID:","PRESS 5/JOYSTICK","TO DRAW A TILE.", };

	 /**
	  * Thirty-one lines for the help page; with helpPage capped at 26 the five-line window ends
	  * exactly at index 30.
	  */
	 String [] storyText = {"WHILE BRUCE WAS", "ASLEEP, WHISKERS", "THE CAT, STOLE ALL", "HIS BELOVED BONES", "AND SCATTERED THEM",  
				 			"AROUND LEVELS OF HIS", "OWN CREATION.", " ", "HELP BRUCE - ", "THE HUNGRY PUPPY,", 
				 			"TO MAKE IT THROUGH", "THESE LEVELS AND", "GET HIS BONES BACK!", " ", "CONTROLS:", "MOVE BRUCE USING", 
				 			"KEYS 2-8 AND 4-6", "OR 1-9 AND 3-7", "TO MOVE DIAGONALLY", "", "PRESS 5 TO JUMP.", 
				 			"* AND # TO CENTER", "THE CAMERA BEHIND ", "BRUCE. USE 0 TO", "ZOOM.", " ",
				 			"USE JOYSTICK AS", "ACTION KEY", " ", 
				 			"USE RIGHT SOFT KEY", "TO PAUSE THE GAME"};
		 
		 /**
		  * Ticks counted since fpsWindowStart. updateTimer zeroes it once more than a second has
		  * passed, and the title screen draws its prompt only when the count is a multiple of 3.
		  */
		 long framesThisSecond = 0L;
		 /**
		  * Start of the current one-second counting window; beginning at 0 makes the first
		  * updateTimer call restart the window at once.
		  */
		 long fpsWindowStart = 0L;
		 long now = 0L;
		 /**
		  * Time of the previous updateTimer call. It is first set before loading starts in the
		  * constructor, so the first delta, and with it elapsedMs, includes the time spent
		  * loading.
		  */
		 long lastTick;
		 /**
		  * Milliseconds accumulated since construction. The logo screen leaves after 8100, and
		  * hideNotify stores the value as the pause start.
		  */
		 long elapsedMs;
	/**
	 * Owning MIDlet; its quit is called from the exit prompt.
	 */
	public BestFriend midlet;
	/**
	 * Screen-sized off-screen image: renderScreen draws the whole frame into it and paint then
	 * copies it out in one call.
	 */
	public Image frameBuffer;
	/**
	 * Scene that runs a level. It also holds the progress fields (collected, collectedCount,
	 * bestStage1 to 3) that the saved record is loaded into.
	 */
	public LevelScene level;
	/**
	 * Two-player turn: 0 outside two-player rounds, 1 for player 1's run, 2 for player 2's. It
	 * decides which time the win screen shows and where the win, no-tries and turn-lost screens
	 * lead next.
	 */
	public int gameMode = 0;
	/**
	 * Times of player 1 and player 2, compared on the result screen: the smaller one wins and
	 * equal values draw.
	 */
	public int timeTaken1;
	public int timeTaken2;
	/**
	 * Canvas size read after full-screen mode is switched on; the layout of every screen is
	 * computed from these two values.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Built-in stage number 1 to 24: 1 to 8 tropical, 9 to 16 icy, 17 to 24 lava, which selects
	 * music slot 13, 14 or 15 and the backdrop. Custom rounds set it to 1 or 2.
	 */
	public static byte currentLevel;
	/**
	 * Tries left: 3 in single play, 1 per two-player turn.
	 */
	public static byte attempts;
	/**
	 * Gains 100 on each continue from the win screen, loses 50 on each retry after a loss, and
	 * returns to 0 whenever play goes back to the menu.
	 */
	public static int score;
	/**
	 * User settings stored in the record. hideNotify silences the players without changing these
	 * flags, so showNotify can restore the choice that was made.
	 */
	public static boolean sfxOn;
	public static boolean musicOn;
	/**
	 * False from construction; set true when a key is pressed on the life-lost or time-out screen.
	 */
	public static boolean gameStarted;
	/**
	 * Logo drawn by the loading screen. It is replaced by title.png when the sound prompt gets a
	 * key and dropped when the title screen is left.
	 */
	private Image titleImage;
	public Image boneImage, boneImage2;
	public Image appleImage;
	public Image timerImage;
	/**
	 * Full-screen world backdrop, swapped whenever a world or custom level is chosen; the result
	 * screens draw it behind their text.
	 */
	public static Image background;
	/**
	 * Frame centred behind every menu page and drawn at the origin on the prompt screens.
	 */
	public static Image uiFrame;
	/**
	 * Ground strip drawn along the bottom of the result screens. Menus swap it by world, and for
	 * custom levels the result screens reload it on every frame.
	 */
	public static Image tileImage;
	public static Image pugImage;
	/**
	 * Three lava strips drawn at y 78, 87 and 117 on the result screens when the stage or custom
	 * backdrop is lava.
	 */
	public static Image lavaImage1;
	public static Image lavaImage2;
	public static Image lavaImage3;
	/**
	 * Font strips for normal and highlighted text, cut into 9 by 9 glyph cells by drawText.
	 */
	public static Image fontNormal;
	public static Image fontHighlight;
	/**
	 * Arrows that appear on the help pages only while the text can scroll further up or down.
	 */
	public static Image scrollUp;
	public static Image scrollDown;
	/**
	 * 145 by 35 image whose opaque black pixels are made translucent in the constructor.
	 */
	public static Image demoImage;

    /**
     * Cursor shared by every menu. Each screen wraps it with its own entry count, and leaving a
     * page usually sets it to the entry that opened that page, so the cursor lands back where it
     * was.
     */
    public static byte menuIndex = 0;
  	/**
  	 * 0, 1 or 2 when a world is picked on the adventure page; -1 for custom levels and two-player
  	 * rounds.
  	 */
  	public static byte worldType = 0;
    /**
     * Current screen. Codes used here include 0 logo, 1 title, 2 main menu, 3 in level, 4 win, 5
     * life lost, 6 no tries, 7 all clear, 8 editor, 9 about, 10 settings, 11 world choice, 12
     * customize, 13 help, 14 two-player world choice, 15 to 17 stage lists, 22 and 23 player
     * turns, 24 result, 25 time out, 29 sound prompt, 92 exit prompt.
     */
    public static byte screenState = 0;
   	/**
   	 * ARGB clear colour set along with each backdrop: sky blue for water and ice, black for lava.
   	 */
   	public static int clearColor = 0xff73ade7;
    public static int lavaScroll1 = 0;
    public static int lavaScroll2 = 0;
	public static int lavaScroll3 = 0;
	/**
	 * Width and height in pixels of one glyph cell in the font strips; both are set to 9.
	 */
	int charWidth;	
	int lineHeight;
	/**
	 * Per-glyph trim for characters 32 (space) to 95 (underscore), indexed by the character minus
	 * 32; a glyph advances charWidth minus (entry minus 1) pixels. For example 'A' (index 33,
	 * entry 3) advances 9 - 2 = 7, and 'M' (entry 1) advances the full 9. Characters outside that
	 * range, such as lower case letters, index past the 64 entries and throw.
	 */
	public static byte[] charWidths = new byte[]{6,9,4,3,4,3,2,8,7,7,6,6,6,4,6,5,4,5,4,4,3,4,4,4,4,4,9,6,6,6,6,5,0,3,3,3,3,4,4,3,2,4,4,3,4,1,3,2,4,2,3,4,3,3,3,1,4,3,5,7,5,7,5,5};
	
   			/**
   			 * Loads everything the game needs and then starts the clock. resetGame leaves
   			 * screenState at 0, so the first frames show the logo and loading bar. An exception in
   			 * the outer block skips the rest of the loading, but the Timer is still started
   			 * afterwards.
   			 */
   			public GameCanvas(BestFriend midlet) throws IOException
   			{
   				this.midlet = midlet;
   				gameStarted = false;
   				customLevel = false;
   				lastTick = System.currentTimeMillis();
   				elapsedMs = 0L;
   				// Must come before getWidth and getHeight, so that the stored size is the
   				// full-screen one.
   				setFullScreenMode(true);
   				screenWidth = getWidth();
				screenHeight = getHeight();
				
				try
				{
					// The scene is built first because the grid loops below write into its
					// collected array.
					level = new LevelScene(screenWidth, screenHeight, this);
					level.loadModels();
					
					// Zero the 24 by 7 collected grid before any saved data is read; only entries
					// equal to 1 count later.
					for ( int z = 0; z < 24; z++ )					
						for ( int k = 0; k < 7; k++ )
							level.collected[z][k]=0;
					
					titleModel = new ModelObject("/title.mbac", "/title.mtra", 0);
					titleModel.setCenter(screenWidth/2, screenHeight/2);			
					// Near and far planes are 128 and 2000. The screen sizes are shifted left by
					// 12, which multiplies them by 4096, the same scale as the 0x1000 up vector
					// below.
					titleModel.setPerspective(128, 2000, screenWidth<<12, screenHeight<<12);
					camera = new CameraTransform(new Vector3D(0, 0, 300), new Vector3D(0, 0, -300), new Vector3D(0, 0x1000, 0));
					fontNormal = Image.createImage("/f1.png");
					fontHighlight = Image.createImage("/f1r.png");
					// Glyph cell size used by both drawText and measureText; it must be set before
					// any text is measured.
					charWidth = 9;
					lineHeight = 9;
					// Puts screenState at 0 (logo) and resets the level, tries, score and cursor.
					resetGame();
					frameBuffer = Image.createImage(screenWidth, screenHeight);
					titleImage = Image.createImage("/iglogo.png");					
					loadMusic();					
					currentLevel = 1;
					sfxOn = true;
					musicOn = true;
					playingLevel = false;
					twoPlayerMode=false;	
					builtInRound = false;
					
					// Inner block: if any asset here fails to load, the rest of the block is
					// skipped silently, including the progress load and the sound settings.
					try
					{					
						background = null;
						background = Image.createImage("/bgW.png");
						clearColor = 0xff73ade7;
						uiFrame = Image.createImage("/UI.png");					
						tileImage = Image.createImage("/WaterT.png");					
						boneImage = Image.createImage("/bone.png");
						boneImage2 = Image.createImage("/bone01.png");
						appleImage = Image.createImage("/apple.png");
						timerImage = Image.createImage("/timer.png");
						pugImage = Image.createImage("/Pug.png");
						
						scrollUp = Image.createImage("/scrollerU.png");
						scrollDown = Image.createImage("/scrollerD.png");
						
						demoImage = Image.createImage("/demo.png");
						// Copy the demo image's pixels as ARGB ints, row by row, using the image's
						// own width as the scan length.
						int[] rgbData = new int[demoImage.getWidth()*demoImage.getHeight()];
						demoImage.getRGB(rgbData,0,demoImage.getWidth(),0,0, demoImage.getWidth(), demoImage.getHeight());
						// make the opaque black pixels semi-transparent
						for (int x = 0; x < rgbData.length; x++)
						{
						  // Only fully opaque pure black matches. The colour bits are kept and
						  // alpha becomes 0x55, so 0xff000000 turns into 0x55000000.
						  if (rgbData[x] == 0xff000000)
						  {
							  rgbData[x] &= 0x00ffffff;
							  rgbData[x] |= 0x55000000;
						  }					  
						}
						// Dropping the reference and collecting first lets the old image be freed
						// before the new one is allocated.
						demoImage=null;
						Runtime.getRuntime().gc();
						System.gc();
						// Rebuilt with alpha processing on. The fixed 145 by 35 has to equal
						// demo.png's size, because rgbData was filled using the image's own width.
						demoImage = Image.createRGBImage(rgbData,145,35,true);		 				
						
						loadPlayer();
						levelState = new StageMap();
						levelState.setup(300, 300);					
						particles = new ParticleSystem(screenWidth, screenHeight);
						
						// Title music is not started here; it starts only when the sound prompt is
						// answered with sounds on.
						stopAllMusic();
						sounds[0].stop();			
						
						// 186 bytes: four ints (16), two booleans (2) and the 24 by 7 collected
						// grid (168).
						byte[] dataStore = new byte[186];
						int readSize = 0;
						try
						{
							// Opened with create set to true, so on a first run an empty store is
							// made.
							recordStore = RecordStore.openRecordStore( "PARAM", true ); 
						}
						catch(RecordStoreException ex)
						{
						}
						try
						{			
							// Reads record 1 into the buffer. If the record does not exist, the
							// exception is swallowed and readSize stays 0, which selects the
							// defaults below.
							readSize = recordStore.getRecord( 1 , dataStore , 0 );			
						}
						catch(RecordStoreException ex)
						{
						}
						ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream( dataStore );
						DataInputStream dataInputStream = new DataInputStream( byteArrayInputStream );	
						// Nothing was read: use defaults, with no progress and both sound groups
						// on.
						if ( readSize == 0 )
						{									
							level.collectedCount=0;
							level.bestStage1 = 0;
							level.bestStage2 = 0;
							level.bestStage3 = 0;
							sfxOn = true;
							musicOn = true;
							for ( int z = 0; z < 24; z++ )					
								for ( int k = 0; k < 7; k++ )
									level.collected[z][k]=0;
						}
						else
						{
							try
							{			
								// The order must match the layout the record was written in:
								// collectedCount, bestStage1 to 3, sfxOn, musicOn, then the grid
								// row by row.
								level.collectedCount = dataInputStream.readInt();									
								level.bestStage1 = dataInputStream.readInt();
								level.bestStage2 = dataInputStream.readInt();
								level.bestStage3 = dataInputStream.readInt();
								sfxOn = dataInputStream.readBoolean();
								musicOn = dataInputStream.readBoolean();
								for ( int z = 0; z < 24; z++ )
								{
									for ( int k = 0; k < 7; k++ )
									{										
										level.collected[z][k]=dataInputStream.readByte();										
									}								
								}
							}
							catch(Exception ex)
							{
								// A short or unreadable record falls back to the same defaults as
								// a missing one.
								System.out.println(ex.toString());
								level.collectedCount=0;
								level.bestStage1 = 0;
								level.bestStage2 = 0;
								level.bestStage3 = 0;
								sfxOn = true;
								musicOn = true;
								for ( int z = 0; z < 24; z++ )					
									for ( int k = 0; k < 7; k++ )
										level.collected[z][k]=0;
							}
						}
						// The stored count is replaced by a recount of the grid entries equal to
						// 1, so it always matches the grid.
						level.collectedCount = 0;
						for ( int z = 0; z < 24; z++ )
						{										
							for ( int k = 0; k < 7; k++ )
							{
								if ( level.collected[z][k] == 1 )
									level.collectedCount++;
							}
						}
						// Apply the loaded settings to the sound slots.
						setMusicEnabled(musicOn);
						setSoundEnabled(sfxOn);										
						Runtime.getRuntime().gc();
						System.gc();							
					}
					catch(Exception ex)
					{
					} // try/catch	
				}
				catch(Exception ex)
				{
					System.out.println(" EXCE "+ex.toString());
				}
				
				// Fixed-rate timer, one tick every 100 ms starting at once; with a fixed rate, a
				// late tick is followed by quicker ones that catch up. The ticks run on the
				// timer's thread, not on the thread that delivers key events.
				new Timer().scheduleAtFixedRate(new TimerTask()
				{
					public final void run()
					{
						updateTimer();
						// Only the level and editor screens have per-tick logic. Other screens
						// change only on key presses or inside renderScreen.
						if ( screenState == 3 )
							level.update();
						else if ( screenState == 8 )
							editor.update();
						// serviceRepaints blocks until the queued paint has run, so each tick's
						// update and its drawing finish before run returns.
						repaint();
						serviceRepaints();
						try
						{
							Thread.sleep(5);
						}
						catch (Exception ex)
						{
						}
					} // run
				}, 0, 100);													
		}	 // GameCanvas
		 
		/**
		 * Clears the display, draws the current screen into frameBuffer through renderScreen, then
		 * copies the finished image with a single drawImage, so this paint never shows a
		 * half-drawn frame.
		 */
		protected final void paint(Graphics g)
		{			
			g.setColor(0, 0, 0);
			g.fillRect(0,0,getWidth(),getHeight());
			// Fetched fresh on each paint and kept in screenGraphics for other code.
			screenGraphics = frameBuffer.getGraphics();
			renderScreen(screenGraphics);  
			g.drawImage(frameBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);						 		
			g.setColor(255, 255, 0);
		}							
		
		/**
		 * Adds the real time since the previous call to elapsedMs and counts the tick. For
		 * example, ticks at 0, 100 and 210 ms add 100 and then 110. When more than 1000 ms have
		 * passed since fpsWindowStart, the window restarts and the count drops to 0, so at 100 ms
		 * ticks it climbs to about 10.
		 */
		public final void updateTimer()
		{
			now = System.currentTimeMillis();
			framesThisSecond++;
			elapsedMs += now-lastTick;
			lastTick = now;
			if (now - fpsWindowStart > 1000L)
			{
				fpsWindowStart = now;
				framesThisSecond = 0L;
			}
		}
		
		/**
		 * Passes key releases to LevelScene only while a level or the editor is on screen. Both
		 * states share LevelScene's key table, which keyPressed fills for the same two states.
		 */
		protected final void keyReleased(int keyCode)
		{
			switch ( screenState )
			{
			case 3:
			case 8:
				LevelScene.setKeyUp(keyCode);
				break;
			}
		}
			
		/**
		 * Handles every key press according to screenState: cursor keys move menuIndex, and select
		 * or the soft keys change screenState, start levels, change the music and load images.
		 * Following the code's own comments, -1 is up, -2 down, -5 select, -6 the left soft key,
		 * -7 the right soft key and 53 the 5 key. Every case ends with break, so exactly one
		 * screen handles a press.
		 */
		protected final void keyPressed(int keyCode)
		{
			switch ( screenState )
			{
 		  	// Any key leaves the title. The logo image and the 3D model are released and
 		  	// collected, which frees memory for the menus.
 		  	case 1/*screen_title*/:
 		  		screenState = 2/*screen_mainmenu*/;
 		  		titleImage=null;
 		  		titleModel.dispose();
 		  		titleModel = null;
 		  		stopAllMusic();
 		  		Runtime.getRuntime().gc();
 		  		System.gc();
				break;
				
			// Sound prompt: the left soft key turns music and effects on, the right soft key turns
			// them off, and both move on to the title.
			case 29:
				switch (keyCode)
				{
				case -6:	
					musicOn = true;
					sfxOn = true;
					setMusicEnabled(musicOn);
					setSoundEnabled(sfxOn);
					screenState = 1/*screen_title*/;
					// The title tune sits in slot 0, which setSoundEnabled controls, so it is
					// started only when effects are on.
					if ( sfxOn )
					{
						sounds[0].setLoopCount(-1);
						sounds[0].playInBackground();
					}					
					break;
				case -7:
					musicOn = false;
					sfxOn = false;
					setMusicEnabled(musicOn);
					setSoundEnabled(sfxOn);
					screenState = 1/*screen_title*/;
					if ( sfxOn )
					{
						sounds[0].setLoopCount(-1);
						sounds[0].playInBackground();
					}					
					break;
				}
				// Runs for any key, even one that left the state at 29, so the title image is
				// loaded before state 1 draws it.
				try
				{
					titleImage=null;
					titleImage = Image.createImage("/title.png");
				}
				catch(Exception ex)
				{
				}
				break;
			
 		  	// Main menu with seven entries: 0 adventure (world choice, 11), 1 customize (12), 2
 		  	// two player (14), 3 help (13), 4 settings (10), 5 about (9), 6 exit prompt (92).
 		  	case 2/*screen_mainmenu*/:
 		  		switch (keyCode)
 		  		{
 		  		case -6://left soft key
 		  		case -5://select
 		  		case 53://key 5
 		  			sounds[2].playInBackground();
 		  			if ( menuIndex == 0 )
					{
 		 		  		try
 		 		  		{
 		 		  			menuIndex = 0;
 		 		  			twoPlayerMode=false;
 		 		  			// Clear the held flags for the 5 key in LevelScene's table, so this
 		 		  			// press is not still marked as down later.
 		 		  			LevelScene.keyState[LevelScene.key5] = false;
 		 					LevelScene.keyState[LevelScene.keyNeg5] = false;
 		 		  			screenState = 11/*Wpage*/;
 		 		  		}
 		 		  		catch(Exception ex)
 		 		  		{
 		 		  		}
					}
 		  			else if ( menuIndex == 1 )
 		  			{
 		  				menuIndex = 0;
 		  				twoPlayerMode=false;
 		 		  		screenState = 12/*Cpage*/;
 		  			}
 		  			else if ( menuIndex == 2 )
 		  			{
 		  				helpPage=0;
 		  				twoPlayerMode=true;
 		  				screenState = 14/*Mpage*/;
 		  				menuIndex = 0;
 		  			}
 		  			else if ( menuIndex == 3 )
 		  			{ 		  			
 		  				screenState = 13/*Hpage*/;
 		  			}
 		  			else if ( menuIndex == 4 )
 		  			{
 		  				menuIndex = 0;
 		  				screenState = 10/*Opage*/;
 		  			}
 		  			else if ( menuIndex == 5 )
 		  			{
 		  				screenState = 9/*Apage*/;
 		  			}
 		  			else if ( menuIndex == 6 )
 		  			{
 		  				screenState = 92/*exit page*/; 		 		  				
 		  			}
 		  			break;
 		  		case -2://down
 		  			// Down wraps forward: from 6, (6+1)%7 gives 0.
 		  			menuIndex=(byte)((menuIndex+1)%7);
 		  			sounds[1].playInBackground();
 		  			break;
 		  		case -1://up
 		  			// Java's % keeps the sign, so up from 0 gives (0-1)%7 = -1, which the check
 		  			// below turns into 6.
 		  			menuIndex=(byte)((menuIndex-1)%7);
 		  			sounds[1].playInBackground();
 		  			if ( menuIndex < 0 )
 		  				menuIndex = 6;
 		  			break;
 		  		}
 		  		
 		  		Runtime.getRuntime().gc();
 		  		System.gc();
 		  		
 		  		break;
 		  		
 		  	case 3/*screen_inlevel*/:
				LevelScene.setKeyDown(keyCode);
				break;
 		  	case 8/*screen_Minigame*/:
 		  			LevelScene.setKeyDown(keyCode);
 		  		break;
 		  	// Level-complete screen. The right soft key returns to the menu only outside
 		  	// two-player mode, matching where MENU is drawn; the left soft key or select
 		  	// continues.
 		  	case 4/*screen_win*/:
 		  		switch (keyCode)
 		  		{
 				case -7: // soft right
 					try
 					{
 						if ( !twoPlayerMode )
 						{
 							Runtime.getRuntime().gc();
 							System.gc();
 							stopAllMusic();
 							screenState = 2/*screen_mainmenu*/;
 	 						currentLevel = 1;
 	 						attempts = 3;
 	 						score = 0;
 	 						menuIndex = 0;
 						}
 					}
 					catch(Exception ex) {}
 					break;
 		  		case -6:
 		  		case -5:
 		  			try
 		  			{
 		  				if ( !twoPlayerMode )
 		  				{
 		  					// Single play on a custom level: the same level starts again with
 		  					// startLevel(1), and the backdrop and music are loaded for
 		  					// levelState.background.
 		  					if ( !playingLevel )
 		  					{ 		  					
 		  						playingLevel = false;
		 		  				level.reset();
	 							level.startLevel(1);										
								switch(levelState.background)
		 						{
		 						case 0://water
		 					  		background = null;
		 					  		background = Image.createImage("/bgW.png");
		 					  		clearColor = 0xff73ade7;
		 							stopAllMusic();
		 					  		sounds[13].stop();
		 					  		sounds[13].setLoopCount(-1);
		 					  		sounds[13].playInBackground();
		 					  		break;
		 						case 1://ice
		 					  		background = null;
		 					  		background = Image.createImage("/bg.png");
		 					  		clearColor = 0xff73ade7;
		 							stopAllMusic();
		 					  		sounds[14].stop();
		 					  		sounds[14].setLoopCount(-1);
		 					  		sounds[14].playInBackground();
		 					  		break;
		 						case 2://lava
		 					  		background = null;
		 					  		background = Image.createImage("/bgL.png");
		 					  		lavaImage1 = Image.createImage("/lava1.png");
		 					  		lavaImage2 = Image.createImage("/lava2.png");
		 					  		lavaImage3 = Image.createImage("/lava3.png");
		 					  		clearColor = 0xff000000;
		 							stopAllMusic();
		 					  		sounds[15].stop();
		 					  		sounds[15].setLoopCount(-1);
		 					  		sounds[15].playInBackground();
		 					  		break;
		 						}
		 	  					screenState = 3/*screen_inlevel*/;  		
 		  					}
 		  					else
 		  					{
		 		  				// Single play on a built-in stage: it starts with startLevel(0)
		 		  				// for the current currentLevel, then the music and backdrop are
		 		  				// chosen by that stage's world range.
		 		  				level.reset();
	 							level.startLevel(0);										
								// Music by world: 1 to 8 use slot 13, 9 to 16 slot 14, 17 to 24
								// slot 15. A value outside 1 to 24 matches no case and leaves the
								// music as it was.
								switch(currentLevel)
		 						{
		 						case 1:
		 						case 2:
		 						case 3:
		 						case 4:
		 						case 5:
		 						case 6:
		 						case 7:
		 						case 8:
									stopAllMusic();
									sounds[13].stop();
	 								sounds[13].setLoopCount(-1);
	 								sounds[13].playInBackground();
									break;
		 						case 9:
		 						case 10:
		 						case 11:
		 						case 12:
		 						case 13:
		 						case 14:
		 						case 15:
		 						case 16:
									stopAllMusic();
									sounds[14].stop();
		 							sounds[14].setLoopCount(-1);
		 							sounds[14].playInBackground();
									break;
		 						case 17:
		 						case 18:
		 						case 19:
		 						case 20:
		 						case 21:
		 						case 22:
		 						case 23:
		 						case 24:
									stopAllMusic();
									sounds[15].stop();
		 							sounds[15].setLoopCount(-1);
		 							sounds[15].playInBackground();
									break;
		 						}
								// The same ranges choose the backdrop; lava stages also load the
								// three strips that the result screens draw.
								switch(currentLevel)
		 						{
		 						case 1:
		 						case 2:
		 						case 3:
		 						case 4:
		 						case 5:
		 						case 6:
		 						case 7:
		 						case 8:
							  		background = null;
							  		background = Image.createImage("/bgW.png");
							  		clearColor = 0xff73ade7;
									break;
		 						case 9:
		 						case 10:
		 						case 11:
		 						case 12:
		 						case 13:
		 						case 14:
		 						case 15:
		 						case 16:
							  		background = null;
							  		background = Image.createImage("/bg.png");
							  		clearColor = 0xff73ade7;
									break;
		 						case 17:
		 						case 18:
		 						case 19:
		 						case 20:
		 						case 21:
		 						case 22:
		 						case 23:
		 						case 24:
							  		background = null;
							  		background = Image.createImage("/bgL.png");
							  		lavaImage1 = Image.createImage("/lava1.png");
							  		lavaImage2 = Image.createImage("/lava2.png");
							  		lavaImage3 = Image.createImage("/lava3.png");
							  		clearColor = 0xff000000;
									break;
		 						}
		 	  					screenState = 3/*screen_inlevel*/;
 		  					} // if		 	  					
 		  				} // if
		 	  			else
		 	  			{
		 	  				// Two-player: player 1's finish leads to player 2's turn screen, and
		 	  				// player 2's finish leads to the comparison.
		 	  				if ( gameMode == 1 )
		 	  				{
		 						screenState = 23/* Player 2 play */;	 			  	  					
		 	  				}
		 	  				else if ( gameMode == 2 )
		 	  				{
		 						screenState = 24/* compare level*/;	 			  	  					
		 	  				}
		 	  			}
 		 	  			// Runs for every continue, two-player included: one try per turn there,
 		 	  			// three otherwise, with 100 points added.
 		 	  			if ( twoPlayerMode )
 		 	  				attempts = 1;
 		 	  			else
 		 	  				attempts = 3;
 		  				score += 100;
 		 	  			Runtime.getRuntime().gc();
 		 	  			System.gc();
					}
					catch(Exception ex)
					{
					}
					break;
 		  		}
 		  		break;
 		  	// About page: both confirm keys return to the menu with the cursor on ABOUT (5).
 		  	case 9/*Apage*/:
				switch (keyCode)
				{
 		  		case -6://left soft key
 		  		case -5://select
 		  			menuIndex=5;
 		  			screenState = 2/*screen_mainmenu*/;
 		  			break;
				}
 		  		break;
 		  	// Settings page with two entries, music (0) and effects (1). Select flips the chosen
 		  	// flag and applies it to the players at once.
 		  	case 10/*Opage*/:
				switch (keyCode)
				{
 				case -6:
 				case -5:
 					sounds[2].playInBackground();
 		  			if ( menuIndex == 0 )
					{
 		  				musicOn=!musicOn;
 						setMusicEnabled(musicOn);
					}
 		  			else if ( menuIndex == 1 )
 		  			{
						 sfxOn=!sfxOn;
						setSoundEnabled(sfxOn);
 		  			}
 		  			
 		  			break;
 					
				case -2:	
					menuIndex=(byte)((menuIndex+1)%2);
		  			sounds[1].playInBackground();
					break;
					
				case -1:	
					menuIndex=(byte)((menuIndex-1)%2);
		  			sounds[1].playInBackground();
		  			if ( menuIndex < 0 )
		  				menuIndex = 1;
					break;
				// Only leaving with the right soft key writes the settings through
				// level.saveProgress; the cursor returns to SETTINGS (4).
				case -7:
					level.saveProgress();
					menuIndex=4;
 		  			screenState = 2/*screen_mainmenu*/;
	 				break;
				}
		  			
 		  		break;
 		  	// Adventure world choice with three entries. Tropical is always open; icy needs 8
 		  	// collected or bestStage1 equal to 8; lava needs 16 collected or bestStage2 equal to
 		  	// 8.
 		  	case 11/*Wpage*/:
				switch (keyCode)
				{
				case -7:
 		  			menuIndex=0;
 		  			screenState = 2/*screen_mainmenu*/;
					break;
 				case -6:
 				case -5:
 					sounds[2].playInBackground();
 		  			if ( menuIndex == 0 )
					{
 		 		  		try
 		 		  		{
 		 		  			menuIndex = 0;
 		 		  			worldType = 0;
 					  		// Drop the old images before loading the new ones, so both are not
 					  		// held at the same time.
 					  		background = null;
 					  		tileImage = null;
 					  		tileImage = Image.createImage("/WaterT.png");
 					  		background = Image.createImage("/bgW.png");
 					  		clearColor = 0xff73ade7;
 					  		screenState = 15/*tropical*/;
 		 		  		}
 		 		  		catch(Exception ex)
 		 		  		{
 		 		  		}
					}
 		  			else if ( menuIndex == 1 )
 		  			{
 		 		  		try
 		 		  		{
 		 		  			menuIndex = 0;
 		 		  			worldType = 1;
 					  		background = null;
 					  		tileImage = null;
 					  		// The tile art and backdrop are swapped even when the world stays
 					  		// locked and the screen does not change.
 					  		tileImage = Image.createImage("/IceT.png");
 					  		background = Image.createImage("/bg.png");
 					  		clearColor = 0xff73ade7;
 		 					// Example: with 5 collected and bestStage1 at 8 the icy list opens;
 		 					// with 5 collected and bestStage1 at 3 it stays shut.
 		 					if ( level.collectedCount >= 8 || level.bestStage1 == 8 )
 		 		 				screenState = 16/*icy*/;
 		 		  		}
 		 		  		catch(Exception ex)
 		 		  		{
 		 		  		}
 		  			}
 		  			else if ( menuIndex == 2 )
 		  			{
 		 		  		try
 		 		  		{
 		 		  			menuIndex = 0; 		
 		 		  			worldType = 2;
 					  		background = null;
 					  		tileImage = null;
 					  		tileImage = Image.createImage("/LavaT.png");
 					  		background = Image.createImage("/bgL.png");
 					  		lavaImage1 = Image.createImage("/lava1.png");
 					  		lavaImage2 = Image.createImage("/lava2.png");
 					  		lavaImage3 = Image.createImage("/lava3.png");
 					  		clearColor = 0;
 		 					if ( level.collectedCount >= 16 || level.bestStage2 == 8 )
 		 		 				screenState = 17/*Volcanic*/;
 		 		  		}
 		 		  		catch(Exception ex)
 		 		  		{
 		 		  		}
 		  			}
					break;
				case -2:	
					menuIndex=(byte)((menuIndex+1)%3);
		  			sounds[1].playInBackground();
					break;
				case -1:	
					menuIndex=(byte)((menuIndex-1)%3);
		  			sounds[1].playInBackground();
		  			if ( menuIndex < 0 )
		  				menuIndex = 2;
					break;
				}
 		  		break;
 		  	// Customize page: 0 opens a new editor in mode 1, 1 plays the custom level, 2 shows
 		  	// the editor instructions. The right soft key returns with the cursor on CUSTOMIZE.
 		  	case 12/*Cpage*/:
				switch (keyCode)
				{
				case -7: // soft right
		 	  		menuIndex=1;
					screenState = 2/*menu*/;
					break;
 				case -6:
 				case -5:
 					sounds[2].playInBackground();
 		  			if ( menuIndex == 0 )
					{
 						attempts = 3;
 						menuIndex = 0;
 						customLevel = true;
 						playingLevel = false;
 						editor = null;
 						editor = new LevelEditor(screenWidth,screenHeight,1, this);
 						screenState = 8/*Cmakescreen*/;
					}
 		  			else if ( menuIndex == 1 )
 		  			{
 		  				menuIndex = 0;
 		  				try
 		 		  		{
 		  					attempts = 3;
 		  					currentLevel = 1;
 		  					customLevel = false;
 		  					playingLevel = false;
 		 		  			// Custom levels start with startLevel(1). screenState is not set here,
 		 		  			// so music starts only if screenState reads 3 after startLevel
 		 		  			// returns.
 		 		  			level.reset();
 		 					level.startLevel(1);										
 							if ( screenState == 3 )
 		 					{
 								switch(levelState.background)
 		 						{
 		 						case 0:
 									stopAllMusic();
 									sounds[13].stop();
 			 						sounds[13].setLoopCount(-1);
 			 						sounds[13].playInBackground();
 		 							break;
 		 						case 1:
 									stopAllMusic();
 									sounds[14].stop();
 			 						sounds[14].setLoopCount(-1);
 			 						sounds[14].playInBackground();
 		 							break;
 		 						case 2:
 									stopAllMusic();
 									sounds[15].stop();
 			 						sounds[15].setLoopCount(-1);
 			 						sounds[15].playInBackground();
 		 							break;
 		 						}
 		 					}
 		 		  		}
 		 		  		catch(Exception ex)
 		 		  		{
 		 		  		}
 		 		  		// -1 marks a round that is not one of the three adventure worlds.
 		 		  		worldType = -1;
 		  			}
 		  			else if ( menuIndex == 2 )
 		  			{
 		  				helpPage=0;
 		  				screenState = 20/*CHpage*/;
 		  			}
					
					break;
				case -2://down
					menuIndex=(byte)((menuIndex+1)%3);
		  			sounds[1].playInBackground();
					break;
				case -1://up
					menuIndex=(byte)((menuIndex-1)%3);
		  			sounds[1].playInBackground();
		  			if ( menuIndex < 0 )
		  				menuIndex = 2;
					break;
				}
 		  		break;
 		  	// Help text: down and up scroll one line at a time, and 26 is the last start that
 		  	// still leaves five lines in storyText.
 		  	case 13/*Hpage*/:
				switch (keyCode)
				{
 				case -6:
 				case -5:
 		  			menuIndex=3;
 		  			helpPage=0;
 		  			screenState = 2/*menu*/;
 		  			break;
				case -2://down
					helpPage++;
					if ( helpPage > 26 ) helpPage=26;
					break;
				case -1://up
					helpPage--;
					if ( helpPage < 0 ) helpPage=0;
					break;
				}					
 		  		break;
 		  	// Two-player world choice: entries 0 to 2 pick a built-in world under the same unlock
 		  	// rules as the adventure page and set builtInRound; entry 3 opens the editor in mode 2
 		  	// for a custom round.
 		  	case 14/*Mpage*/:
 		  		switch (keyCode)
 		  		{
				case -7:
		 	  		menuIndex=2;
		 	  		twoPlayerMode = false;
					screenState = 2/*menu*/;
					break;
 		  		case -6:
 		  		case -5:
 		  		case 53:
						try
						{
	 			  			switch(menuIndex)
	 			  			{
	 			  			case 0://tropical		  				
	 							twoPlayerMode=true;
	 			  				background = null;
	 					  		tileImage = null;
	 					  		tileImage = Image.createImage("/WaterT.png");
	 					  		background = Image.createImage("/bgW.png");
	 					  		clearColor = 0xff73ade7;
	 					  		screenState = 15/*Wlevel*/;
	 					  		worldType=-1;
	 					  		builtInRound = true;
	 					  		menuIndex=0;
	 		 				  	break;
	 			  			case 1://ice
	 			  				twoPlayerMode=true;
	 			  				background = null;
	 					  		tileImage = null;
	 					  		tileImage = Image.createImage("/IceT.png");
	 					  		background = Image.createImage("/bg.png");
	 					  		clearColor = 0xff73ade7;
	 					  		worldType=-1;
	 					  		builtInRound = true;
	 					  		menuIndex=0;
	 							if ( level.collectedCount >= 8 || level.bestStage1 == 8 )
	 		 					 		screenState = 16/*Ilevel*/;
	 		 				  	break;
	 			  			case 2:	//Lava
	 			  				twoPlayerMode=true;
	 			  				background = null;
	 					  		tileImage = null;
	 					  		tileImage = Image.createImage("/LavaT.png");
	 					  		background = Image.createImage("/bgL.png");
	 					  		lavaImage1 = Image.createImage("/lava1.png");
	 					  		lavaImage2 = Image.createImage("/lava2.png");
	 					  		lavaImage3 = Image.createImage("/lava3.png");
	 					  		clearColor = 0;
	 					  		worldType=-1;
	 					  		builtInRound = true;
	 					  		menuIndex=0;
	 							if ( level.collectedCount >= 16 || level.bestStage2 == 8 )
	 			 					screenState = 17/*Vlevel*/;		
	 		 				  	break;
	 			  			case 3:	//Custom Levels
	 			  				editor = null;
	 			  				twoPlayerMode=true;
	 			  				editor = new LevelEditor(screenWidth,screenHeight,2, this);
	 			  				screenState = 8/*Cmakescreen*/;		
	 			  				builtInRound = false;
	 		 				  	break;
	 			  			}
						}			    		 	
						catch(Exception ex) {}
					break;
				case -2://down
					sounds[1].playInBackground();
					menuIndex=(byte)((menuIndex+1)%4);
					break;
				case -1://up
					menuIndex=(byte)((menuIndex-1)%4);
		  			sounds[1].playInBackground();
		  			if ( menuIndex < 0 )
		  				menuIndex = 3;
					break;
				}
 		  		break;
 		  	// Tropical stage list: entry n plays stage n+1. The right soft key goes back to
 		  	// whichever page opened the list, with the cursor on tropical.
 		  	case 15/*Wlevel*/:
 				switch (keyCode)
 				{
 				case -7: // soft right
		 	  		menuIndex=0;
		 	  		if (twoPlayerMode)
		 	  			screenState = 14/*Mpage*/;
		 	  		else
		 	  			screenState = 11/*Wpage*/;
 					break;
 				case -5: // select
 				case -6: // left soft key
 					sounds[2].playInBackground();
 					// Stages beyond bestStage1 are locked. With bestStage1 at 2, only entries 0 to
 					// 2 (stages 1 to 3) can be chosen; any other press only plays the confirm
 					// sound.
 					if ( level.bestStage1 < menuIndex )
 						return;
					if ( menuIndex == 0 )
					{
	 			  		try
	 			  		{
							playingLevel=true;
	 	 		  			currentLevel = 1;
							// Two-player turns go to the player 1 screen, where the stage is
							// started. Entry 0 calls startLevel only in the single-player branch,
							// while entries 1 to 7 call it before branching.
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;															
							}
							else
							{
								level.startLevel(0);
								stopAllMusic();
								sounds[13].stop();
								sounds[13].setLoopCount(-1);
								sounds[13].playInBackground();
								screenState = 3/*screen_inlevel*/;															
							}
	 			  		}
	 			  		catch(Exception ex)
	 			  		{
	 			  		}
	 			  			
					}
		  			else if ( menuIndex == 1 )
		  			{
	 			  		try
	 			  		{
							playingLevel=true;
	 		  				currentLevel = 2;
	 		 				level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;															
							}
							else
							{
								stopAllMusic();
								sounds[13].stop();
								sounds[13].setLoopCount(-1);
								sounds[13].playInBackground();
								screenState = 3/*screen_inlevel*/;
		
							}
	 			  		}
	 			  		catch(Exception ex)
	 			  		{
	 			  		}
		  			}
		  			else if ( menuIndex == 2 )
		  			{
	 			  		try
	 			  		{
							playingLevel=true;
		 		  			currentLevel = 3;
		 		 			level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;			 	  											
							}
							else
							{
								stopAllMusic();
								sounds[13].stop();
								sounds[13].setLoopCount(-1);
								sounds[13].playInBackground();
								screenState = 3/*screen_inlevel*/;
		 			  											
							}
	 			  		}
	 			  		catch(Exception ex)
	 			  		{
	 			  		}
		  			}
		  			else if ( menuIndex == 3 )
		  			{
	 			  		try
	 			  		{
							playingLevel=true;
	 			  			currentLevel = 4;
	 			 			level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;			 	  					
							}
							else
							{
								stopAllMusic();
								sounds[13].stop();
								sounds[13].setLoopCount(-1);
								sounds[13].playInBackground();
								screenState = 3/*screen_inlevel*/;
		
							}
	 			  		}
	 			  		catch(Exception ex)
	 			  		{
	 			  		}
		  			}
		  			else if ( menuIndex == 4 )
		  			{
		     	  		try
		     	  		{
							playingLevel=true;
							currentLevel = 5;						    	  		
							level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;			    	  							
							}
							else
							{
								stopAllMusic();
								sounds[13].stop();
								sounds[13].setLoopCount(-1);
								sounds[13].playInBackground();
				  					screenState = 3/*screen_inlevel*/;
	
							}
		     	  		}
		     	  		catch(Exception ex)
						{
		     	  		}
		  			}
		  			else if ( menuIndex == 5 )
		  			{
		     	  		try
		     	  		{
							playingLevel=true;
							currentLevel = 6;						    	  		
							level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;			    	  							
							}
							else
							{
								stopAllMusic();
								sounds[13].stop();
								sounds[13].setLoopCount(-1);
								sounds[13].playInBackground();
				  					screenState = 3/*screen_inlevel*/;
	
							}
		     	  		}
		     	  		catch(Exception ex)
						{
		     	  		}						    	  			
		  			}
		  			else if ( menuIndex == 6 )
		  			{
		     	  		try
		     	  		{
							playingLevel=true;
							currentLevel = 7;						    	  		
							level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;			    	  							
							}
							else
							{
								stopAllMusic();
								sounds[13].stop();
								sounds[13].setLoopCount(-1);
								sounds[13].playInBackground();
				  					screenState = 3/*screen_inlevel*/;
	
							}
		     	  		}
		     	  		catch(Exception ex)
						{
		     	  		}						    	  			
		  			}
		  			else if ( menuIndex == 7 )
		  			{
		     	  		try
		     	  		{
							playingLevel=true;
							currentLevel = 8;						    	  		
							level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;			    	  							
							}
							else
							{
								stopAllMusic();
								sounds[13].stop();
								sounds[13].setLoopCount(-1);
								sounds[13].playInBackground();
				  					screenState = 3/*screen_inlevel*/;
	
							}
		     	  		}
		     	  		catch(Exception ex)
						{
		     	  		}						    	  			
		  			}
					break;
				case -2://down
					menuIndex=(byte)((menuIndex+1)%8);
		  			sounds[1].playInBackground();
					break;
				case -1://up

					menuIndex=(byte)((menuIndex-1)%8);
		  			sounds[1].playInBackground();
		  			if ( menuIndex < 0 )
		  				menuIndex = 7;
					break;
 				}
 		  		break;
		  	// Icy stage list: entry n plays stage n+9 and is locked beyond bestStage2; the
		  	// branching is the same as in the tropical list.
		  	case 16/*Ilevel*/:
 				switch (keyCode)
 				{
				case -7: // soft right
		 	  		menuIndex=1;
		 	  		if (twoPlayerMode)
		 	  			screenState = 14/*Mpage*/;
		 	  		else
		 	  			screenState = 11/*Wpage*/;
					break;
 				case -5: // select
 				case -6: // left soft key
 					sounds[2].playInBackground();
 					if ( level.bestStage2 < menuIndex )
 						return;
					if ( menuIndex == 0 )
					{
	 			  		try
	 			  		{
							playingLevel=true;
	 		  				currentLevel = 9;
	 					  	level.startLevel(0);
	 	 					screenState = 3/*screen_inlevel*/;
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;															
							}
							else
							{
								stopAllMusic();
								sounds[14].stop();
								sounds[14].setLoopCount(-1);
								sounds[14].playInBackground();
		 		  					screenState = 3/*screen_inlevel*/;									
							}
	 			  		}
	 			  		catch(Exception ex)
	 			  		{
	 			  		}
					}
		  			else if ( menuIndex == 1 )
		  			{
	 			  		try
	 			  		{
							playingLevel=true;
	 		  				currentLevel = 10;
	 		 				level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;															
							}
							else
							{
								stopAllMusic();
								sounds[14].stop();
								sounds[14].setLoopCount(-1);
								sounds[14].playInBackground();
		 		  					screenState = 3/*screen_inlevel*/;	
							}
	 			  		}
	 			  		catch(Exception ex)
	 			  		{
	 			  		}
		  			}
		  			else if ( menuIndex == 2 )
		  			{
	 			  		try
	 			  		{
							playingLevel=true;
		 		  			currentLevel = 11;
		 		 			level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;															
							}
							else
							{
								stopAllMusic();
								sounds[14].stop();
								sounds[14].setLoopCount(-1);
								sounds[14].playInBackground();
		 		  					screenState = 3/*screen_inlevel*/;	
							}
	 			  		}
	 			  		catch(Exception ex)
	 			  		{
	 			  		}
		  			}
		  			else if ( menuIndex == 3 )
		  			{
	 			  		try
	 			  		{
							playingLevel=true;
	 			  			currentLevel = 12;
	 			 			level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;															
							}
							else
							{
								stopAllMusic();
								sounds[14].stop();
								sounds[14].setLoopCount(-1);
								sounds[14].playInBackground();
		 		  					screenState = 3/*screen_inlevel*/;	
							}
	 			  		}
	 			  		catch(Exception ex)
	 			  		{
	 			  		}
		  			}
		  			else if ( menuIndex == 4 )
		  			{
		     	  		try
		     	  		{
							playingLevel=true;
							currentLevel = 13;						    	  		
							level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;			    	  							
							}
							else
							{
								stopAllMusic();
								sounds[14].stop();
								sounds[14].setLoopCount(-1);
								sounds[14].playInBackground();
								screenState = 3/*screen_inlevel*/;
	
							}
		     	  		}
		     	  		catch(Exception ex)
						{
		     	  		}
		  			}
		  			else if ( menuIndex == 5 )
		  			{
		     	  		try
		     	  		{
							playingLevel=true;
							currentLevel = 14;						    	  		
							level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;			    	  							
							}
							else
							{
								stopAllMusic();
								sounds[14].stop();
								sounds[14].setLoopCount(-1);
								sounds[14].playInBackground();
								screenState = 3/*screen_inlevel*/;
	
							}
		     	  		}
		     	  		catch(Exception ex)
		     	  		{
		     	  		}
		  			}
		  			else if ( menuIndex == 6 )
		  			{
		     	  		try
		     	  		{
							playingLevel=true;
							currentLevel = 15;						    	  		
							level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;			    	  							
							}
							else
							{
								stopAllMusic();
								sounds[14].stop();
								sounds[14].setLoopCount(-1);
								sounds[14].playInBackground();
								screenState = 3/*screen_inlevel*/;
	
							}
		     	  		}
		     	  		catch(Exception ex)
		     	  		{
		     	  		}						    	  			
		  			}
		  			else if ( menuIndex == 7 )
		  			{
		     	  		try
		     	  		{
							playingLevel=true;
							currentLevel = 16;						    	  		
							level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;			    	  							
							}
							else
							{
								stopAllMusic();
								sounds[14].stop();
								sounds[14].setLoopCount(-1);
								sounds[14].playInBackground();
								screenState = 3/*screen_inlevel*/;
	
							}
		     	  		}
		     	  		catch(Exception ex)
		     	  		{
		     	  		}						    	  			
		  			}
					break;
				case -2://down
					menuIndex=(byte)((menuIndex+1)%8);
		  			sounds[1].playInBackground();
					break;
				case -1://up

					menuIndex=(byte)((menuIndex-1)%8);
		  			sounds[1].playInBackground();
		  			if ( menuIndex < 0 )
		  				menuIndex = 7;
					break;
 				}
		  		break;		  		
		  	// Lava stage list: entry n plays stage n+17 and is locked beyond bestStage3; for
		  	// example, entry 7 is stage 24.
		  	case 17/*Vlevel*/:
 				switch (keyCode)
 				{
				case -7: // soft right
		 	  		menuIndex=2;
		 	  		if (twoPlayerMode)
		 	  			screenState = 14/*Mpage*/;
		 	  		else
		 	  			screenState = 11/*Wpage*/;
					break;
 				case -5: // select
 				case -6: // left soft key
 					sounds[2].playInBackground();
 					if ( level.bestStage3 < menuIndex )
 						return;
					if ( menuIndex == 0 )
					{
	 			  		try
	 			  		{
							playingLevel=true;
	 		  				currentLevel = 17;
	 					  	level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;															
							}
							else
							{
								stopAllMusic();
								sounds[15].stop();
								sounds[15].setLoopCount(-1);
								sounds[15].playInBackground();
		 		  				screenState = 3/*screen_inlevel*/;									
							}
	 			  		}
	 			  		catch(Exception ex)
	 			  		{
	 			  		}
					}
		  			else if ( menuIndex == 1 )
		  			{
	 			  		try
	 			  		{
							playingLevel=true;
	 		  				currentLevel = 18;
	 		 				level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;															
							}
							else
							{
								stopAllMusic();
								sounds[15].stop();
								sounds[15].setLoopCount(-1);
								sounds[15].playInBackground();
		 		  				screenState = 3/*screen_inlevel*/;	
							}
	 			  		}
	 			  		catch(Exception ex)
	 			  		{
	 			  		}
		  			}
		  			else if ( menuIndex == 2 )
		  			{
	 			  		try
	 			  		{
							playingLevel=true;
		 		  			currentLevel = 19;
		 		 			level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;															
							}
							else
							{
								stopAllMusic();
								sounds[15].stop();
								sounds[15].setLoopCount(-1);
								sounds[15].playInBackground();
		 		  				screenState = 3/*screen_inlevel*/;	
							}
	 			  		}
	 			  		catch(Exception ex)
	 			  		{
	 			  		}
		  			}
		  			else if ( menuIndex == 3 )
		  			{
	 			  		try
	 			  		{
							playingLevel=true;
	 			  			currentLevel = 20;
	 			 			level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;															
							}
							else
							{
								stopAllMusic();
								sounds[15].stop();
								sounds[15].setLoopCount(-1);
								sounds[15].playInBackground();
		 		  				screenState = 3/*screen_inlevel*/;	
							}
	 			  		}
	 			  		catch(Exception ex)
	 			  		{
	 			  		}
		  			}
		  			else if ( menuIndex == 4 )
		  			{
		     	  		try
		     	  		{
							playingLevel=true;
							currentLevel = 21;						    	  		
							level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;			    	  							
							}
							else
							{
								stopAllMusic();
								sounds[15].stop();
								sounds[15].setLoopCount(-1);
								sounds[15].playInBackground();
								screenState = 3/*screen_inlevel*/;
							}
		     	  		}
		     	  		catch(Exception ex)
						{
		     	  		}
		  			}
		  			else if ( menuIndex == 5 )
		  			{
		     	  		try
		     	  		{
							playingLevel=true;
							currentLevel = 22;						    	  		
							level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;			    	  							
							}
							else
							{
								stopAllMusic();
								sounds[15].stop();
								sounds[15].setLoopCount(-1);
								sounds[15].playInBackground();
								screenState = 3/*screen_inlevel*/;
							}
		     	  		}
		     	  		catch(Exception ex)
		     	  		{
		     	  		}
		  			}
		  			else if ( menuIndex == 6 )
		  			{
		     	  		try
		     	  		{
							playingLevel=true;
							currentLevel = 23;						    	  		
							level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;			    	  							
							}
							else
							{
								stopAllMusic();
								sounds[15].stop();
								sounds[15].setLoopCount(-1);
								sounds[15].playInBackground();
								screenState = 3/*screen_inlevel*/;
							}
		     	  		}
		     	  		catch(Exception ex)
		     	  		{
		     	  		}						    	  			
		  			}
		  			else if ( menuIndex == 7 )
		  			{
		     	  		try
		     	  		{
							playingLevel=true;
							currentLevel = 24;						    	  		
							level.startLevel(0);
							if ( twoPlayerMode )
							{
								screenState = 22/*Play 1*/;			    	  							
							}
							else
							{
								stopAllMusic();
								sounds[15].stop();
								sounds[15].setLoopCount(-1);
								sounds[15].playInBackground();
								screenState = 3/*screen_inlevel*/;
							}
		     	  		}
		     	  		catch(Exception ex)
		     	  		{
		     	  		}						    	  			
		  			}
					break;
				case -2://down
					menuIndex=(byte)((menuIndex+1)%8);
		  			sounds[1].playInBackground();
					break;
				case -1://up
					menuIndex=(byte)((menuIndex-1)%8);
		  			sounds[1].playInBackground();
		  			if ( menuIndex < 0 )
		  				menuIndex = 7;
					break;
 				}
		  		break;
		  	// First custom-slot screen: only slot 0 acts, opening a new editor in mode 1; the
		  	// right soft key returns to customize.
		  	case 18/*custom1*/:
		  		switch (keyCode)
		  		{
				case -7: // soft right
		 	  		menuIndex=0;
		 	  		screenState = 12/*Cpage*/;
		 	  		break;
		  		case -6:
		  		case -5:
  					sounds[2].playInBackground();
		  			if ( menuIndex == 0 )
		  			{
		     	  		try
		     	  		{	
		 					playingLevel = false;
		    				editor = null;
		    				editor = new LevelEditor(screenWidth,screenHeight,1, this);
			  				screenState = 8/*Cmakescreen*/;
		     	  		}
		     	  		catch(Exception ex) {}
		  			}
		  			break;
		  		} // switch		  	
		  		break;
		  	// Second custom-slot screen: slot 0 plays the custom level the same way as PLAY LEVEL
		  	// on the customize page.
		  	case 19/*custom2*/:
		  		switch (keyCode)
		  		{
				case -7: // soft right
		 	  		menuIndex=1;
		 	  		screenState = 12/*Cpage*/;
		 	  		break;
		  		case -6:
		  		case -5:
  					sounds[2].playInBackground();
					customLevel = false;
		  			if ( menuIndex == 0 )
		  			{
		     	  		try
		     	  		{	
			 					currentLevel = 1;
			 					playingLevel = false;
		 			  			level.reset();
		 						level.startLevel(1);
			 					if ( screenState == 3 )
			 					{
				 					switch(levelState.background)
			 	 					{
			 	 					case 0:
			 							stopAllMusic();
			 							sounds[13].stop();
			 	  						sounds[13].setLoopCount(-1);
			 	  						sounds[13].playInBackground();
			 	 						break;
			 	 					case 1:
			 							stopAllMusic();
			 							sounds[14].stop();
			 	  						sounds[14].setLoopCount(-1);
			 	  						sounds[14].playInBackground();
			 	 						break;
			 	 					case 2:
			 							stopAllMusic();
			 							sounds[15].stop();
			 	  						sounds[15].setLoopCount(-1);
			 	  						sounds[15].playInBackground();
			 	 						break;
			 	 					}
			 					}
		     	  		}
		     	  		catch(Exception ex) {}
		  			}
		  			break;
		  		} // switch	
		  		break;
		  	// Life lost or time out: the right soft key resets to the menu with stage 1, three
		  	// tries and no score; the left soft key or select retries.
		  	case 5/*life lost*/:
		  	case 25/*time out*/:
 		  		gameStarted = true;
				switch (keyCode)
				{
				case -7:
		  			try
		  			{
	 					Runtime.getRuntime().gc();
	 		  			System.gc();		 					
	 					stopAllMusic();
	 					screenState = 2/*screen_mainmenu*/;
	 					currentLevel = 1;
	 					attempts = 3;
	 					score = 0;
	 					menuIndex = 0;
		 			}
		  			catch(Exception ex)
		  			{
		  			}
		  			break;
		  		case -6:
		  		case -5:	
		  			try
		  			{
		 		  		// Built-in stages restart with startLevel(0) and custom levels with
		 		  		// startLevel(1).
		 		  		if ( playingLevel )
		 		  		{		
		 		  			level.reset();
		 					level.startLevel(0);								
		 		  		}
		 		  		else
		 		  		{
			 		  		level.reset();
		 					level.startLevel(1);
		 		  		}
						// Music follows currentLevel's range, as on the win screen.
						switch(currentLevel)
						{
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:			
							stopAllMusic();
					 		sounds[13].stop();
					 		sounds[13].setLoopCount(-1);
							sounds[13].playInBackground();
							break;
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
							stopAllMusic();
							sounds[14].stop();
				  			sounds[14].setLoopCount(-1);
				  			sounds[14].playInBackground();
							break;
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
							stopAllMusic();
							sounds[15].stop();
				  			sounds[15].setLoopCount(-1);
				  			sounds[15].playInBackground();
							break;
						}
		 		  		screenState = 3/*screen_inlevel*/;
			  			// Each retry costs 50 points, so the score can go below zero, for example
			  			// to -50 on a first retry.
			  			score -= 50;								
		  			}
		  			catch(Exception ex)
		  			{
		  				screenGraphics.setColor(255, 0, 0);
		  		  		screenGraphics.drawString("Error Runtime 1", 10, 20, Graphics.TOP | Graphics.LEFT );
		  			}
		  			break;
		  		}
		  		break;
		  	// No tries left: in two-player play the next turn or the comparison follows, with
		  	// tries and score reset; in single play everything resets and the menu returns.
		  	case 6/*no tries left*/:
				switch (keyCode)
				{
 		  		case -5: // select
 		  		case -6: // left soft key
		  			try
		  			{
		 		  		if ( twoPlayerMode )
		 		  		{
		 		  			attempts = 3;
		 		  			score = 0;
		 		  			stopAllMusic();
		 		  			if ( gameMode == 1 )
		 		  			{
								screenState = 23/*Player 2 play*/;			 	  					
		 		  			}
		 		  			else if ( gameMode == 2 )
		 		  			{
								screenState = 24/*compare level*/;			 	  					
		 		  			}
		 		  		}
		 		  		else
		 		  		{
			  				Runtime.getRuntime().gc();
			  				System.gc();
			  				currentLevel = 1;
				 			attempts = 3;
				 			score = 0;
				 			menuIndex = 0;
	 					  	screenState = 2/*screen_mainmenu*/;
	 		  				stopAllMusic();		 		  			
		 		  		}
		  			}
		  			catch(Exception ex)
		  			{
		  			}
		  			break;
		  		}
				break;				
		  	// All clear: only the right soft key, where OK is drawn, is handled, and it returns to
		  	// the menu.
		  	case 7/*all clear*/:
				switch (keyCode)
				{
		  		case -7:
		  			try
		  			{
		  				Runtime.getRuntime().gc();
		  				System.gc();
		  				stopAllMusic();
		  				screenState = 2/*screen_mainmenu*/;
		  				currentLevel = 1;
		  				menuIndex = 0;
		  				attempts = 3;
		  				score = 0;
		  			}
		  			catch(Exception ex)
		  			{
		  			}
		  			break;
		  		}
		  		break;				
		  	// Editor instructions: 16 is the last start that still leaves five lines in
		  	// controlsText; both confirm keys return with the cursor on INSTRUCTIONS.
		  	case 20/*CHpage*/:
		  		switch (keyCode)
		  		{
				case -6:
				case -5:
		  			menuIndex=2;
		  			screenState = 12/*Cpage*/;
		  			break;
				case -2://down
					helpPage++;
					if ( helpPage > 16 ) helpPage=16;
					break;
				case -1://up
					helpPage--;
					if ( helpPage < 0 ) helpPage=0;
					break;
				}					
 		  		break;
		  	// The left soft key moves on to the first custom-slot screen.
		  	case 21/*custompage*/:
		  		switch (keyCode)
		  		{
		  		case -6:
		  			screenState = 18/*Cpage1*/;
		  			break;		  			
		  		} // switch
		  		break;
		  	// Player 1 turn screen: the right soft key abandons two-player play, and select starts
		  	// player 1's run with a single try.
		  	case 22/*Play 1*/:
		  		switch (keyCode)
		  		{
				case -7:
		 	  		menuIndex=2;
		 	  		twoPlayerMode = false;
					screenState = 2/*menu*/;
					break;
		  		case -6:
		  		case -5:
		  			try
		  			{
		  				attempts = 1;
		  				// Custom round: the editor's level is played with startLevel(1) under
		  				// currentLevel 2, and the music follows editor.environment, so the editor
		  				// must have been built on the two-player page; screenState is not changed
		  				// in this branch.
		  				if ( !builtInRound )
		  				{
							gameMode = 1;
							worldType = -1;
							currentLevel = 2;
	 					 	playingLevel=false;
	 		 			  	level.reset();
	 		 				level.startLevel(1);										
							switch(editor.environment)
	 						{
	 						case 0:
	 							stopAllMusic();
	 					  		sounds[13].stop();
	 					  		sounds[13].setLoopCount(-1);
	 					  		sounds[13].playInBackground();
	 							break;
	 						case 1:
	 							stopAllMusic();
	 					  		sounds[14].stop();
	 					  		sounds[14].setLoopCount(-1);
	 					  		sounds[14].playInBackground();
	 							break;
	 						case 2:
	 							stopAllMusic();
	 					  		sounds[15].stop();
	 					  		sounds[15].setLoopCount(-1);
	 					  		sounds[15].playInBackground();
	 							break;
	 						}			
		  				}
		  				else
		  				{
		  					// Built-in round: currentLevel was already set by the stage list. The
		  					// music ranges are written here as at most 8, at most 16, and
		  					// otherwise.
		  					gameMode = 1;
		  					worldType = -1;
		 					playingLevel=true;
	 		 			  	level.reset();
	 		 				level.startLevel(0);										
 		  					screenState = 3/*screen_inlevel*/;  		
 		  					if ( currentLevel <= 8 )
 		  					{
								stopAllMusic();
								sounds[13].stop();
 								sounds[13].setLoopCount(-1);
 								sounds[13].playInBackground();
 		  					}
 		  					else if ( currentLevel <= 16 )
 		  					{
								stopAllMusic();
								sounds[14].stop();
 		  						sounds[14].setLoopCount(-1);
 		  						sounds[14].playInBackground();
 		  					}
 		  					else
 		  					{
								stopAllMusic();
								sounds[15].stop();
 		  						sounds[15].setLoopCount(-1);
 		  						sounds[15].playInBackground();
 		  					}
		  				}
		  			}
		  			catch(Exception ex) {}
		  			break;
		  		}
		  		break;
		  	// Player 2 turn screen: the same as player 1 but with gameMode 2. attempts is not
		  	// touched here, so it keeps the value set by the screen that led here.
		  	case 23/*Play 2*/:
		  		switch (keyCode)
		  		{
				case -7:
		 	  		menuIndex=2;
		 	  		twoPlayerMode = false;
					screenState = 2/*menu*/;
					break;
		  		case -6:
		  		case -5:
		  			try
		  			{
		  				if ( !builtInRound )
		  				{
							gameMode = 2;
							worldType = -1;
							currentLevel = 2;
	 					 	playingLevel=false;
	 		 			  	level.reset();
	 		 				level.startLevel(1);										
							switch(editor.environment)
	 						{
	 						case 0:
	 							stopAllMusic();
	 					  		sounds[13].stop();
	 					  		sounds[13].setLoopCount(-1);
	 					  		sounds[13].playInBackground();
	 							break;
	 						case 1:
	 							stopAllMusic();
	 					  		sounds[14].stop();
	 					  		sounds[14].setLoopCount(-1);
	 					  		sounds[14].playInBackground();
	 							break;
	 						case 2:
	 							stopAllMusic();
	 					  		sounds[15].stop();
	 					  		sounds[15].setLoopCount(-1);
	 					  		sounds[15].playInBackground();
	 							break;
	 						}			
		  				}		
		  				else
		  				{
		  					gameMode = 2;
		  					worldType = -1;
		 					playingLevel=true;
	 		 			  	level.reset();
	 		 				level.startLevel(0);										
 		  					screenState = 3/*screen_inlevel*/;  		
 		  					if ( currentLevel <= 8 )
 		  					{
								stopAllMusic();
								sounds[13].stop();
 		  						sounds[13].setLoopCount(-1);
 		  						sounds[13].playInBackground();
 		  					}
 		  					else if ( currentLevel <= 16 )
 		  					{
								stopAllMusic();
								sounds[14].stop();
 		  						sounds[14].setLoopCount(-1);
 		  						sounds[14].playInBackground();
 		  					}
 		  					else
 		  					{
								stopAllMusic();
								sounds[15].stop();
 		  						sounds[15].setLoopCount(-1);
 		  						sounds[15].playInBackground();
 		  					}
		  				}
		  			}
		  			catch(Exception ex) {}
		  			break;
		  		}
		  		break;
		  	// Turn-lost screen: after player 1's turn (gameMode 1) it moves on to player 2,
		  	// otherwise to the comparison.
		  	case 66/*play pass/fail 1*/:
		  		switch (keyCode)
		  		{
 		  		case -6:
 		  		case -5:
 		  	 		if ( gameMode == 1 )
 	  	  				screenState = 23/*Player 2*/;
 	  	  			else
 	  					screenState = 24/*Level compare*/;
 	  	  				break;
		  		}
		  		break;
		  	// Result screen: the left soft key ends two-player play and returns with the cursor on
		  	// 2 PLAYER.
		  	case 24/*compare play*/:
		  		switch (keyCode)
		  		{
		  		case -6:
		  			try
		  			{
						twoPlayerMode = false;
						gameMode = 0;
			  			menuIndex=2;
		  	  			screenState = 2/*screen_mainmenu*/;
	  					break;
		  			}
		  			catch(Exception ex)
		  			{
		  			}
	  				break;
		  		}
		  		break;
		  	// Editor info page: the left soft key returns to the editor.
		  	case 26/*customize info*/:
		  		switch (keyCode)
		  		{
		  		case -6:
		  			screenState = 8/*Cmakescreen*/;			 	  					
		  			break;
		  		}
				break;
		  	// Custom-levels info page: the left soft key returns to the menu with the cursor on
		  	// CUSTOMIZE.
		  	case 27/*customize levels*/:
		  		switch (keyCode)
		  		{
		  		case -6:
		  			screenState = 2/*menu*/;
		  			menuIndex=1;
		  			break;
		  		}
				break;
		  	// Exit prompt: the left soft key (YES) releases the camera and dog model, drops the
		  	// particle and effect references and asks the MIDlet to quit; the right soft key
		  	// returns to the menu, where menuIndex still points at EXIT.
		  	case 92:
		  		switch (keyCode)
		  		{
				case -7:
					screenState = 2/*screen_mainmenu*/;
					break;					
		  		case -6:
					camera.release();
					camera = null;
					particles = null;
					effects = null; 
					player.release();
					player = null;		
					midlet.quit();
		  			break;
		  		}
				break;
 		  	} // switch 	    	    	
		}
		
		/** 
		 * Enables or disables the sound effects.
		 * @param enabled true to enable sound effects, false to disable them.
		 */
		public final void setSoundEnabled(boolean enabled)
		{
			// Covers slots 0 to 12, the title tune and the effects. ready is set on each slot, and
			// disabling also stops any that are playing; the music slots 13 to 15 are left alone.
			for ( int z = 0; z < 13; z++ )
			{
				sounds[z].ready = enabled;
				if ( !enabled )
					sounds[z].stop();
			}
		}

		/**
		 * Counterpart for the three looping world tunes in slots 13 to 15. It changes only the
		 * players' ready flags and stops them when disabling; sfxOn and musicOn are not changed
		 * here.
		 */
		public final void setMusicEnabled(boolean enabled)
		{
			sounds[13].ready = enabled;
			sounds[14].ready = enabled;
			sounds[15].ready = enabled;
			if ( !enabled )
			{
				sounds[13].stop();
				sounds[14].stop();
				sounds[15].stop();
			}
		}

		/**
		 * Called when the application is about to be suspended.
		 * Silences all sounds and pauses a running level.
		 */
		public final void hideNotify()
		{
			// The logo and title screens are skipped. The saved flags sfxOn and musicOn stay as
			// they are, which lets showNotify restore them.
			if ( screenState > 1 )
			{
				setMusicEnabled(false);
				setSoundEnabled(false);
				stopAllMusic();
				// A running level is paused only once, with elapsedMs recorded as the pause start;
				// a level that is already paused keeps its earlier start.
				if ( screenState == 3 && !LevelScene.paused )
				{
					LevelScene.paused = true;
					LevelScene.pauseStart = elapsedMs;
				}
			}
		}

	    /**
	     * Called when the application is resumed.
	     * Restores the sound settings and, if the level is paused, restarts its background music.
	     */
	    public final void showNotify()
	    {
			// Each group is re-enabled only if its saved flag is on.
			if ( screenState > 1 )
			{
				if ( sfxOn )
					setSoundEnabled(true);
				if ( musicOn )
					setMusicEnabled(true);
				// Music restarts only while a level is paused: custom levels pick the tune by
				// levelState.background, and built-in stages by currentLevel's range.
				if ( LevelScene.paused )
				{
					if ( !playingLevel )
					{ 		  					
	 					switch(levelState.background)
 						{
 						case 0:
 							stopAllMusic();
 	 						sounds[13].stop();
 	 						sounds[13].setLoopCount(-1);
 	 						sounds[13].playInBackground();
 	 						break;
 						case 1:
 							stopAllMusic();
 	 						sounds[14].stop();
 	 						sounds[14].setLoopCount(-1);
 	 						sounds[14].playInBackground();
 	 						break;
 						case 2:
 							stopAllMusic();
 	 						sounds[15].stop();
 	 						sounds[15].setLoopCount(-1);
 	 						sounds[15].playInBackground();
 	 						break;
 						}
					}
					else
					{
		  				switch(currentLevel)
 						{
 						case 1:
 						case 2:
 						case 3:
 						case 4:
 						case 5:
 						case 6:
 						case 7:
 						case 8:
 							stopAllMusic();
 					 		sounds[13].stop();
 					 		sounds[13].setLoopCount(-1);
 							sounds[13].playInBackground();
 							break;
 						case 9:
 						case 10:
 						case 11:
 						case 12:
 						case 13:
 						case 14:
 						case 15:
 						case 16:
 							stopAllMusic();
 							sounds[14].stop();
 				  			sounds[14].setLoopCount(-1);
 				  			sounds[14].playInBackground();
 							break;
 						case 17:
 						case 18:
 						case 19:
 						case 20:
 						case 21:
 						case 22:
 						case 23:
 						case 24:
 							stopAllMusic();
 							sounds[15].stop();
 				  			sounds[15].setLoopCount(-1);
 				  			sounds[15].playInBackground();
 							break;
 						}
					}
				}
			}
	    }
		
		/**
		 * Draws the current screen into g after clearing it to black; the logo screen also moves
		 * on to the sound prompt from here. The whole switch sits in a try with an empty catch, so
		 * an exception ends that frame's drawing where it occurred, and the next tick draws again.
		 */
		public final void renderScreen(Graphics g)
		{
			g.setColor(0x00);
			g.fillRect(0, 0, screenWidth, screenHeight);
			try
			{
			switch(screenState)
			{
			case 0/*screen_logo*/:	    	  				
				// After 8.1 s of elapsedMs the logo gives way to the sound prompt, and the saved
				// record is read again with the same layout and defaults as in the constructor.
				if ( elapsedMs > 8100 )
				{
					screenState = 29;
					byte[] dataStore = new byte[186];
					int readSize = 0;
					try
					{
						recordStore = RecordStore.openRecordStore( "PARAM", true ); 
					}
					catch(RecordStoreException ex)
					{
					}
					try
					{			
						readSize = recordStore.getRecord( 1 , dataStore , 0 );			
					}
					catch(RecordStoreException ex)
					{
					}
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream( dataStore );
					DataInputStream dataInputStream = new DataInputStream( byteArrayInputStream );	
					if ( readSize == 0 )
					{									
						level.collectedCount=0;
						level.bestStage1 = 0;
						level.bestStage2 = 0;
						level.bestStage3 = 0;
						sfxOn = true;
						musicOn = true;
						for ( int z = 0; z < 24; z++ )					
							for ( int k = 0; k < 7; k++ )
								level.collected[z][k]=0;
					}
					else
					{
						try
						{			
							level.collectedCount = dataInputStream.readInt();									
							level.bestStage1 = dataInputStream.readInt();
							level.bestStage2 = dataInputStream.readInt();
							level.bestStage3 = dataInputStream.readInt();
							sfxOn = dataInputStream.readBoolean();
							musicOn = dataInputStream.readBoolean();
							for ( int z = 0; z < 24; z++ )
							{
								for ( int k = 0; k < 7; k++ )
								{										
									level.collected[z][k]=dataInputStream.readByte();										
								}								
							}
						}
						catch(Exception ex)
						{
							System.out.println(ex.toString());
							level.collectedCount=0;
							level.bestStage1 = 0;
							level.bestStage2 = 0;
							level.bestStage3 = 0;
							sfxOn = true;
							musicOn = true;
							for ( int z = 0; z < 24; z++ )					
								for ( int k = 0; k < 7; k++ )
									level.collected[z][k]=0;
						}
					}
					// Recount from the grid, as in the constructor.
					level.collectedCount = 0;
					for ( int z = 0; z < 24; z++ )
					{										
						for ( int k = 0; k < 7; k++ )
						{
							if ( level.collected[z][k] == 1 )
								level.collectedCount++;
						}
					}
					// The saved settings are applied now; the sound prompt then overrides both of
					// them with its answer.
					setMusicEnabled(musicOn);
					setSoundEnabled(sfxOn);
				}
 			  	g.drawImage(titleImage, screenWidth/2, screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
 				// The bar stops being drawn 20 ms before the switch. At 100 ms ticks, loadProgress
 				// goes from -10 to 80 in 45 frames, about 4.5 s.
 				if ( elapsedMs < 8080 )
 				{
 					g.setColor(255, 0, 0);
 					if ( loadProgress >= 0 )
 						g.fillRect(screenWidth/2-40, 115, loadProgress, 10);
 					loadProgress+=2;
 					if ( loadProgress > 80 )
 						loadProgress = 80;
 					g.setColor(255, 255, 255);
 					g.drawRect(screenWidth/2-40, 115, 80, 10);
 				}
 				break;
				

	    	  // Title over the 3D preview. PRESS ANY KEY is drawn only on ticks where
	    	  // framesThisSecond is a multiple of 3, so it blinks. Text is centred by subtracting
	    	  // half of measureText from the middle of the screen.
	    	  case 1/*screen_title*/:
	    		  try
	    		  {
	    			  g.drawImage(titleImage, screenWidth/2, screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
					  level.renderPreview(g);
		    		  level.renderHappy(g);
					  if ( framesThisSecond%3 == 0 )
					  {
						  drawText(fontHighlight, screenWidth/2-measureText("PRESS ANY KEY")/2, 150, "PRESS ANY KEY", g);
					  }
	    		  }
	    		  catch(Exception ex)
	    		  {
	    			  System.out.println(ex.toString());
	    		  }
	    		  break;
	    	  // Seven entries 20 px apart from y 10, with the one at menuIndex drawn in
	    	  // fontHighlight; OK sits bottom left, over the left soft key.
	    	  case 2/*screen_mainmenu*/:
	    			g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
	    			if ( menuIndex == 0 )
	    			{
	    				drawText(fontHighlight, screenWidth/2-measureText("ADVENTURE")/2, 10, "ADVENTURE", g);
	    				drawText(fontNormal, screenWidth/2-measureText("CUSTOMIZE")/2, 30, "CUSTOMIZE", g);
	    				drawText(fontNormal, screenWidth/2-measureText("2 PLAYER")/2, 50, "2 PLAYER", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HELP")/2, 70, "HELP", g);
	    				drawText(fontNormal, screenWidth/2-measureText("SETTINGS")/2, 90, "SETTINGS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ABOUT")/2, 110, "ABOUT", g);
	    				drawText(fontNormal, screenWidth/2-measureText("EXIT")/2, 130, "EXIT", g);
	    			}
					else if ( menuIndex == 1 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("ADVENTURE")/2, 10, "ADVENTURE", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("CUSTOMIZE")/2, 30, "CUSTOMIZE", g);
	    				drawText(fontNormal, screenWidth/2-measureText("2 PLAYER")/2, 50, "2 PLAYER", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HELP")/2, 70, "HELP", g);
	    				drawText(fontNormal, screenWidth/2-measureText("SETTINGS")/2, 90, "SETTINGS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ABOUT")/2, 110, "ABOUT", g);
	    				drawText(fontNormal, screenWidth/2-measureText("EXIT")/2, 130, "EXIT", g);
					}
					else if ( menuIndex == 2 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("ADVENTURE")/2, 10, "ADVENTURE", g);
	    				drawText(fontNormal, screenWidth/2-measureText("CUSTOMIZE")/2, 30, "CUSTOMIZE", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("2 PLAYER")/2, 50, "2 PLAYER", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HELP")/2, 70, "HELP", g);
	    				drawText(fontNormal, screenWidth/2-measureText("SETTINGS")/2, 90, "SETTINGS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ABOUT")/2, 110, "ABOUT", g);
	    				drawText(fontNormal, screenWidth/2-measureText("EXIT")/2, 130, "EXIT", g);
					}
					else if ( menuIndex == 3 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("ADVENTURE")/2, 10, "ADVENTURE", g);
	    				drawText(fontNormal, screenWidth/2-measureText("CUSTOMIZE")/2, 30, "CUSTOMIZE", g);
	    				drawText(fontNormal, screenWidth/2-measureText("2 PLAYER")/2, 50, "2 PLAYER", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("HELP")/2, 70, "HELP", g);
	    				drawText(fontNormal, screenWidth/2-measureText("SETTINGS")/2, 90, "SETTINGS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ABOUT")/2, 110, "ABOUT", g);
	    				drawText(fontNormal, screenWidth/2-measureText("EXIT")/2, 130, "EXIT", g);
					}
					else if ( menuIndex == 4 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("ADVENTURE")/2, 10, "ADVENTURE", g);
	    				drawText(fontNormal, screenWidth/2-measureText("CUSTOMIZE")/2, 30, "CUSTOMIZE", g);
	    				drawText(fontNormal, screenWidth/2-measureText("2 PLAYER")/2, 50, "2 PLAYER", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HELP")/2, 70, "HELP", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("SETTINGS")/2, 90, "SETTINGS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ABOUT")/2, 110, "ABOUT", g);
	    				drawText(fontNormal, screenWidth/2-measureText("EXIT")/2, 130, "EXIT", g);
					}
					else if ( menuIndex == 5 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("ADVENTURE")/2, 10, "ADVENTURE", g);
	    				drawText(fontNormal, screenWidth/2-measureText("CUSTOMIZE")/2, 30, "CUSTOMIZE", g);
	    				drawText(fontNormal, screenWidth/2-measureText("2 PLAYER")/2, 50, "2 PLAYER", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HELP")/2, 70, "HELP", g);
	    				drawText(fontNormal, screenWidth/2-measureText("SETTINGS")/2, 90, "SETTINGS", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("ABOUT")/2, 110, "ABOUT", g);
	    				drawText(fontNormal, screenWidth/2-measureText("EXIT")/2, 130, "EXIT", g);
					}
					else if ( menuIndex == 6 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("ADVENTURE")/2, 10, "ADVENTURE", g);
	    				drawText(fontNormal, screenWidth/2-measureText("CUSTOMIZE")/2, 30, "CUSTOMIZE", g);
	    				drawText(fontNormal, screenWidth/2-measureText("2 PLAYER")/2, 50, "2 PLAYER", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HELP")/2, 70, "HELP", g);
	    				drawText(fontNormal, screenWidth/2-measureText("SETTINGS")/2, 90, "SETTINGS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ABOUT")/2, 110, "ABOUT", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("EXIT")/2, 130, "EXIT", g);
					}
					drawText(fontHighlight, 5, screenHeight-lineHeight, "OK", g);
					break;
      	     case 3/*screen_inlevel*/:
					level.render(g);
      	  		break;

      		// Level complete: backdrop, lava strips for lava stages, ground strip, message and
      		// soft-key labels, with the happy dog drawn last.
      		case 4/*screen_win*/:
    			g.setClip(0, 0, screenWidth, screenHeight);
    			g.setColor(0x00);
    			g.fillRect(0, 0, screenWidth, screenHeight);
	  			g.drawImage(background,0,0,Graphics.TOP | Graphics.LEFT);
	  			// && binds tighter than ||, so the strips are drawn for stages 17 to 24, or for a
	  			// custom level whose background is lava.
	  			if ( currentLevel >= 17 && currentLevel <= 24 ||
	  				 !playingLevel && levelState.background == 2 )
	  			{
	  				g.drawImage(lavaImage1, 0, 78, Graphics.TOP | Graphics.LEFT);
	  				g.drawImage(lavaImage2, 0, 87, Graphics.TOP | Graphics.LEFT);
	  				g.drawImage(lavaImage3, 0, 117, Graphics.TOP | Graphics.LEFT);
	  			}
	  			// For custom levels the ground strip for their background is reloaded on every
	  			// frame this screen is drawn.
	  			if ( !playingLevel )
  				{
				  switch(levelState.background)
				  {
				  case 0://water
					  tileImage = null;
	  					tileImage = Image.createImage("/waterT.png");
					  break;
				  case 1://ice
					  	tileImage = null;
	  					tileImage = Image.createImage("/iceT.png");
					  break;
				  case 2://lava
					  tileImage = null;
	  					tileImage = Image.createImage("/lavaT.png");
					  break;
				  }
  				}
  				// The ground strip is aligned with the bottom edge: y is the screen height minus
  				// the image height.
  				g.drawImage(tileImage, 0, screenHeight-tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				drawText(fontNormal, screenWidth/2-measureText("LEVEL UP!")/2, screenHeight/2-50, "LEVEL UP!", g);
				if ( twoPlayerMode )
				{
					// gameMode 1 shows player 1's time; any other value shows player 2's.
					if ( gameMode == 1 )
						drawText(fontNormal, screenWidth/2-measureText("TIME TAKEN : "+timeTaken1)/2, screenHeight/2+40, "TIME TAKEN : "+timeTaken1, g);
					else
						drawText(fontNormal, screenWidth/2-measureText("TIME TAKEN : "+timeTaken2)/2, screenHeight/2+40, "TIME TAKEN : "+timeTaken2, g);
				}
				drawText(fontHighlight, 5, screenHeight-lineHeight, "OK", g);
				if ( !twoPlayerMode )
					drawText(fontHighlight, screenWidth-5-measureText("MENU"), screenHeight-lineHeight, "MENU", g);
				level.renderHappy(g);
      			break;
      	     // Shared by life lost and time out: TIME OUT! is added for state 25, and CHANCE LOST
      	     // for a life lost in two-player play.
      	     case 5/*life lost*/:
    		 case 25/*time out*/:
    			g.setColor(0x00);
    			g.fillRect(0, 0, screenWidth, screenHeight);
	  			g.drawImage(background,0,0,Graphics.TOP | Graphics.LEFT);
	  			if ( currentLevel >= 17 && currentLevel <= 24 ||
	  				 !playingLevel && levelState.background == 2 )
	  			{
	  				g.drawImage(lavaImage1, 0, 78, Graphics.TOP | Graphics.LEFT);
	  				g.drawImage(lavaImage2, 0, 87, Graphics.TOP | Graphics.LEFT);
	  				g.drawImage(lavaImage3, 0, 117, Graphics.TOP | Graphics.LEFT);
	  			}
	  			if ( !playingLevel )
  				{
				  switch(levelState.background)
				  {
				  case 0://water
					  tileImage = null;
	  					tileImage = Image.createImage("/waterT.png");
					  break;
				  case 1://ice
					  	tileImage = null;
	  					tileImage = Image.createImage("/iceT.png");
					  break;
				  case 2://lava
					  tileImage = null;
	  					tileImage = Image.createImage("/lavaT.png");
					  break;
				  }
  				}
  				g.drawImage(tileImage, 0, screenHeight-tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
  				drawText(fontNormal, screenWidth/2-measureText("UH-OH!")/2, screenHeight/2-50, "UH-OH!", g);
    			if ( screenState == 25/*time out*/ )
    			{
  				drawText(fontNormal, screenWidth/2-measureText("TIME OUT!")/2, screenHeight/2-35, "TIME OUT!", g);
    			}
    			else if ( twoPlayerMode )
			  		drawText(fontNormal, screenWidth/2-measureText("CHANCE LOST")/2, screenHeight/2+40, "CHANCE LOST", g);
				drawText(fontHighlight, 5, screenHeight-lineHeight, "OK", g);
				if ( !twoPlayerMode )
					drawText(fontHighlight, screenWidth-5-measureText("MENU"), screenHeight-lineHeight, "MENU", g);
	    		level.renderSad(g);
      			break;
      	     // Both confirm keys lead on from here, so the left label reads OK in two-player play,
      	     // where play continues, and MENU otherwise.
      	     case 6/*no tries left*/:
    			g.setColor(0x00);
    			g.fillRect(0, 0, screenWidth, screenHeight);
	  			g.drawImage(background,0,0,Graphics.TOP | Graphics.LEFT);
	  			if ( currentLevel >= 17 && currentLevel <= 24 ||
	  				 !playingLevel && levelState.background == 2 )
	  			{
	  				g.drawImage(lavaImage1, 0, 78, Graphics.TOP | Graphics.LEFT);
	  				g.drawImage(lavaImage2, 0, 87, Graphics.TOP | Graphics.LEFT);
	  				g.drawImage(lavaImage3, 0, 117, Graphics.TOP | Graphics.LEFT);
	  			}
	  			if ( !playingLevel )
  				{
				  switch(levelState.background)
				  {
				  case 0://water
					  tileImage = null;
	  					tileImage = Image.createImage("/waterT.png");
					  break;
				  case 1://ice
					  	tileImage = null;
	  					tileImage = Image.createImage("/iceT.png");
					  break;
				  case 2://lava
					  tileImage = null;
	  					tileImage = Image.createImage("/lavaT.png");
					  break;
				  }
  				}
  				g.drawImage(tileImage, 0, screenHeight-tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				drawText(fontNormal, screenWidth/2-measureText("NO TRIES LEFT!")/2, screenHeight/2-50, "NO TRIES LEFT!", g);
				if ( twoPlayerMode )
					drawText(fontHighlight, 5, screenHeight-lineHeight, "OK", g);
				else
					drawText(fontHighlight, 5, screenHeight-lineHeight, "MENU", g);
	    		level.renderSad(g);
      			break;
      	     // OK is drawn on the right because only the right soft key is handled on this screen.
      	     case 7/*all clear*/:
    			g.setColor(0x00);
    			g.fillRect(0, 0, screenWidth, screenHeight);
	  			g.drawImage(background,0,0,Graphics.TOP | Graphics.LEFT);
				if ( currentLevel >= 17 && currentLevel <= 24 ||
	  				 !playingLevel && levelState.background == 2 )
	  			{
	  				g.drawImage(lavaImage1, 0, 78, Graphics.TOP | Graphics.LEFT);
	  				g.drawImage(lavaImage2, 0, 87, Graphics.TOP | Graphics.LEFT);
	  				g.drawImage(lavaImage3, 0, 117, Graphics.TOP | Graphics.LEFT);
	  			}
	  			if ( !playingLevel )
  				{
				  switch(levelState.background)
				  {
				  case 0://water
					  tileImage = null;
	  					tileImage = Image.createImage("/waterT.png");
					  break;
				  case 1://ice
					  	tileImage = null;
	  					tileImage = Image.createImage("/iceT.png");
					  break;
				  case 2://lava
					  tileImage = null;
	  					tileImage = Image.createImage("/lavaT.png");
					  break;
				  }
  				}
  				g.drawImage(tileImage, 0, screenHeight-tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				level.renderHappy(g);
	  			drawText(fontNormal, screenWidth/2-measureText("ALL CLEAR!")/2, screenHeight/2, "ALL CLEAR!", g);
				drawText(fontHighlight, screenWidth-5-measureText("OK"), screenHeight-lineHeight, "OK", g);
			break;				
      	     // Tropical list: eight names 15 px apart from y 30, with the current one highlighted.
      	     case 15/*Wlevel*/:
					g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
				drawText(fontHighlight, screenWidth/2-measureText("TROPICAL LEVELS")/2, 10, "TROPICAL LEVELS", g);
	    			if ( menuIndex == 0 )
	    			{
	    				drawText(fontHighlight, screenWidth/2-measureText("GOA")/2, 30, "GOA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("BARBADOS")/2, 45, "BARBADOS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("CARIBBEAN")/2, 60, "CARIBBEAN", g);
	    				drawText(fontNormal, screenWidth/2-measureText("TOBAGO")/2, 75, "TOBAGO", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ANTIGUA")/2, 90, "ANTIGUA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("DOMINICA")/2, 105, "DOMINICA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("SUNSHINE COAST")/2, 120, "SUNSHINE COAST", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HAWAII")/2, 135, "HAWAII", g);
	    			}
					else if ( menuIndex == 1 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("GOA")/2, 30, "GOA", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("BARBADOS")/2, 45, "BARBADOS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("CARIBBEAN")/2, 60, "CARIBBEAN", g);
	    				drawText(fontNormal, screenWidth/2-measureText("TOBAGO")/2, 75, "TOBAGO", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ANTIGUA")/2, 90, "ANTIGUA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("DOMINICA")/2, 105, "DOMINICA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("SUNSHINE COAST")/2, 120, "SUNSHINE COAST", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HAWAII")/2, 135, "HAWAII", g);
					}
					else if ( menuIndex == 2 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("GOA")/2, 30, "GOA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("BARBADOS")/2, 45, "BARBADOS", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("CARIBBEAN")/2, 60, "CARIBBEAN", g);
	    				drawText(fontNormal, screenWidth/2-measureText("TOBAGO")/2, 75, "TOBAGO", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ANTIGUA")/2, 90, "ANTIGUA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("DOMINICA")/2, 105, "DOMINICA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("SUNSHINE COAST")/2, 120, "SUNSHINE COAST", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HAWAII")/2, 135, "HAWAII", g);
					}
					else if ( menuIndex == 3 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("GOA")/2, 30, "GOA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("BARBADOS")/2, 45, "BARBADOS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("CARIBBEAN")/2, 60, "CARIBBEAN", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("TOBAGO")/2, 75, "TOBAGO", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ANTIGUA")/2, 90, "ANTIGUA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("DOMINICA")/2, 105, "DOMINICA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("SUNSHINE COAST")/2, 120, "SUNSHINE COAST", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HAWAII")/2, 135, "HAWAII", g);
					}
					else if ( menuIndex == 4 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("GOA")/2, 30, "GOA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("BARBADOS")/2, 45, "BARBADOS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("CARIBBEAN")/2, 60, "CARIBBEAN", g);
	    				drawText(fontNormal, screenWidth/2-measureText("TOBAGO")/2, 75, "TOBAGO", g);	    				
	    				drawText(fontHighlight, screenWidth/2-measureText("ANTIGUA")/2, 90, "ANTIGUA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("DOMINICA")/2, 105, "DOMINICA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("SUNSHINE COAST")/2, 120, "SUNSHINE COAST", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HAWAII")/2, 135, "HAWAII", g);
					}
					else if ( menuIndex == 5 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("GOA")/2, 30, "GOA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("BARBADOS")/2, 45, "BARBADOS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("CARIBBEAN")/2, 60, "CARIBBEAN", g);
	    				drawText(fontNormal, screenWidth/2-measureText("TOBAGO")/2, 75, "TOBAGO", g);	    				
	    				drawText(fontNormal, screenWidth/2-measureText("ANTIGUA")/2, 90, "ANTIGUA", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("DOMINICA")/2, 105, "DOMINICA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("SUNSHINE COAST")/2, 120, "SUNSHINE COAST", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HAWAII")/2, 135, "HAWAII", g);
					}
					else if ( menuIndex == 6 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("GOA")/2, 30, "GOA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("BARBADOS")/2, 45, "BARBADOS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("CARIBBEAN")/2, 60, "CARIBBEAN", g);
	    				drawText(fontNormal, screenWidth/2-measureText("TOBAGO")/2, 75, "TOBAGO", g);	    				
	    				drawText(fontNormal, screenWidth/2-measureText("ANTIGUA")/2, 90, "ANTIGUA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("DOMINICA")/2, 105, "DOMINICA", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("SUNSHINE COAST")/2, 120, "SUNSHINE COAST", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HAWAII")/2, 135, "HAWAII", g);
					}
					else if ( menuIndex == 7 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("GOA")/2, 30, "GOA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("BARBADOS")/2, 45, "BARBADOS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("CARIBBEAN")/2, 60, "CARIBBEAN", g);
	    				drawText(fontNormal, screenWidth/2-measureText("TOBAGO")/2, 75, "TOBAGO", g);	    				
	    				drawText(fontNormal, screenWidth/2-measureText("ANTIGUA")/2, 90, "ANTIGUA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("DOMINICA")/2, 105, "DOMINICA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("SUNSHINE COAST")/2, 120, "SUNSHINE COAST", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("HAWAII")/2, 135, "HAWAII", g);
					}
					// A locked entry gets bones on either side. Their centre y is
					// (menuIndex+1)*15+20, 5 px below the row top, so entry 0 gets 35 for the row
					// at 30. The x offset uses the width of SUNSHINE COAST as one fixed span for
					// every entry.
					if ( screenState == 15 && level.bestStage1 < menuIndex )
					{
						g.drawImage(boneImage,screenWidth/2-measureText("SUNSHINE COAST")/2-8,(menuIndex+1)*15+20, Graphics.HCENTER | Graphics.VCENTER);							
						g.drawImage(boneImage2,screenWidth/2-measureText("SUNSHINE COAST")/2-8,(menuIndex+1)*15+20, Graphics.HCENTER | Graphics.VCENTER);							
						g.drawImage(boneImage,screenWidth/2+measureText("SUNSHINE COAST")/2+8,(menuIndex+1)*15+20, Graphics.HCENTER | Graphics.VCENTER);							
						g.drawImage(boneImage2,screenWidth/2+measureText("SUNSHINE COAST")/2+8,(menuIndex+1)*15+20, Graphics.HCENTER | Graphics.VCENTER);							
					}
					drawText(fontHighlight, 5, screenHeight-lineHeight, "SELECT", g);
					drawText(fontHighlight, screenWidth-5-measureText("BACK"), screenHeight-lineHeight, "BACK", g);
	    		break;
      	     // Icy list, with the same layout as the tropical list.
      	     case 16/*Ilevel*/:
					g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
					if ( screenState == 16 )
					{
						drawText(fontHighlight, screenWidth/2-measureText("ICY LEVELS")/2, 10, "ICY LEVELS", g);
					}
	    			if ( menuIndex == 0 )
	    			{
	    				drawText(fontHighlight, screenWidth/2-measureText("ARCTIC")/2, 30, "ARCTIC", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ANTARTICA")/2, 45, "ANTARTICA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ALASKA")/2, 60, "ALASKA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("GREENLAND")/2, 75, "GREENLAND", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ICELAND")/2, 90, "ICELAND", g);
	    				drawText(fontNormal, screenWidth/2-measureText("BLUE ALPS")/2, 105, "BLUE ALPS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("MONGOLIA")/2, 120, "MONGOLIA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HIMALAYAS")/2, 135, "HIMALAYAS", g);
	    			}
					else if ( menuIndex == 1 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("ARCTIC")/2, 30, "ARCTIC", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("ANTARTICA")/2, 45, "ANTARTICA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ALASKA")/2, 60, "ALASKA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("GREENLAND")/2, 75, "GREENLAND", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ICELAND")/2, 90, "ICELAND", g);
	    				drawText(fontNormal, screenWidth/2-measureText("BLUE ALPS")/2, 105, "BLUE ALPS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("MONGOLIA")/2, 120, "MONGOLIA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HIMALAYAS")/2, 135, "HIMALAYAS", g);
					}
					else if ( menuIndex == 2 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("ARCTIC")/2, 30, "ARCTIC", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ANTARTICA")/2, 45, "ANTARTICA", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("ALASKA")/2, 60, "ALASKA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("GREENLAND")/2, 75, "GREENLAND", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ICELAND")/2, 90, "ICELAND", g);
	    				drawText(fontNormal, screenWidth/2-measureText("BLUE ALPS")/2, 105, "BLUE ALPS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("MONGOLIA")/2, 120, "MONGOLIA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HIMALAYAS")/2, 135, "HIMALAYAS", g);
					}
					else if ( menuIndex == 3 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("ARCTIC")/2, 30, "ARCTIC", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ANTARTICA")/2, 45, "ANTARTICA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ALASKA")/2, 60, "ALASKA", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("GREENLAND")/2, 75, "GREENLAND", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ICELAND")/2, 90, "ICELAND", g);
	    				drawText(fontNormal, screenWidth/2-measureText("BLUE ALPS")/2, 105, "BLUE ALPS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("MONGOLIA")/2, 120, "MONGOLIA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HIMALAYAS")/2, 135, "HIMALAYAS", g);
					}
					else if ( menuIndex == 4 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("ARCTIC")/2, 30, "ARCTIC", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ANTARTICA")/2, 45, "ANTARTICA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ALASKA")/2, 60, "ALASKA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("GREENLAND")/2, 75, "GREENLAND", g);	    				
	    				drawText(fontHighlight, screenWidth/2-measureText("ICELAND")/2, 90, "ICELAND", g);
	    				drawText(fontNormal, screenWidth/2-measureText("BLUE ALPS")/2, 105, "BLUE ALPS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("MONGOLIA")/2, 120, "MONGOLIA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HIMALAYAS")/2, 135, "HIMALAYAS", g);
					}
					else if ( menuIndex == 5 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("ARCTIC")/2, 30, "ARCTIC", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ANTARTICA")/2, 45, "ANTARTICA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ALASKA")/2, 60, "ALASKA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("GREENLAND")/2, 75, "GREENLAND", g);	    				
	    				drawText(fontNormal, screenWidth/2-measureText("ICELAND")/2, 90, "ICELAND", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("BLUE ALPS")/2, 105, "BLUE ALPS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("MONGOLIA")/2, 120, "MONGOLIA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HIMALAYAS")/2, 135, "HIMALAYAS", g);
					}
					else if ( menuIndex == 6 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("ARCTIC")/2, 30, "ARCTIC", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ANTARTICA")/2, 45, "ANTARTICA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ALASKA")/2, 60, "ALASKA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("GREENLAND")/2, 75, "GREENLAND", g);	    				
	    				drawText(fontNormal, screenWidth/2-measureText("ICELAND")/2, 90, "ICELAND", g);
	    				drawText(fontNormal, screenWidth/2-measureText("BLUE ALPS")/2, 105, "BLUE ALPS", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("MONGOLIA")/2, 120, "MONGOLIA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("HIMALAYAS")/2, 135, "HIMALAYAS", g);
					}
					else if ( menuIndex == 7 )
					{
	    				drawText(fontNormal, screenWidth/2-measureText("ARCTIC")/2, 30, "ARCTIC", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ANTARTICA")/2, 45, "ANTARTICA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("ALASKA")/2, 60, "ALASKA", g);
	    				drawText(fontNormal, screenWidth/2-measureText("GREENLAND")/2, 75, "GREENLAND", g);	    				
	    				drawText(fontNormal, screenWidth/2-measureText("ICELAND")/2, 90, "ICELAND", g);
	    				drawText(fontNormal, screenWidth/2-measureText("BLUE ALPS")/2, 105, "BLUE ALPS", g);
	    				drawText(fontNormal, screenWidth/2-measureText("MONGOLIA")/2, 120, "MONGOLIA", g);
	    				drawText(fontHighlight, screenWidth/2-measureText("HIMALAYAS")/2, 135, "HIMALAYAS", g);
					}
					// The same bone marker, here for stages beyond bestStage2.
					if ( screenState == 16 && level.bestStage2 < menuIndex )
					{
						g.drawImage(boneImage,screenWidth/2-measureText("SUNSHINE COAST")/2-8,(menuIndex+1)*15+20, Graphics.HCENTER | Graphics.VCENTER);							
						g.drawImage(boneImage2,screenWidth/2-measureText("SUNSHINE COAST")/2-8,(menuIndex+1)*15+20, Graphics.HCENTER | Graphics.VCENTER);							
						g.drawImage(boneImage,screenWidth/2+measureText("SUNSHINE COAST")/2+8,(menuIndex+1)*15+20, Graphics.HCENTER | Graphics.VCENTER);							
						g.drawImage(boneImage2,screenWidth/2+measureText("SUNSHINE COAST")/2+8,(menuIndex+1)*15+20, Graphics.HCENTER | Graphics.VCENTER);							
					}
					drawText(fontHighlight, 5, screenHeight-lineHeight, "SELECT", g);
					drawText(fontHighlight, screenWidth-5-measureText("BACK"), screenHeight-lineHeight, "BACK", g);
	    		break;
      	     // Lava list, with the same layout.
      	     case 17/*Vlevel*/:
					g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
					if ( screenState == 17 )
					{
						drawText(fontHighlight, screenWidth/2-measureText("LAVA LEVELS")/2, 10, "LAVA LEVELS", g);
					}
	    				if ( menuIndex == 0 )
	    				{
	    					drawText(fontHighlight, screenWidth/2-measureText("ARARAT")/2, 30, "ARARAT", g);
	    					drawText(fontNormal, screenWidth/2-measureText("KILIMANJARO")/2, 45, "KILIMANJARO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("NAVAJO")/2, 60, "NAVAJO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("SNAKE RIVER")/2, 75, "SNAKE RIVER", g);
	    					drawText(fontNormal, screenWidth/2-measureText("LOLO")/2, 90, "LOLO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("WALO")/2, 105, "WALO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("VESUVIUS")/2, 120, "VESUVIUS", g);
	    					drawText(fontNormal, screenWidth/2-measureText("ETNA")/2, 135, "ETNA", g);	    				
	    				}
						else if ( menuIndex == 1 )
						{
	    					drawText(fontNormal, screenWidth/2-measureText("ARARAT")/2, 30, "ARARAT", g);
	    					drawText(fontHighlight, screenWidth/2-measureText("KILIMANJARO")/2, 45, "KILIMANJARO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("NAVAJO")/2, 60, "NAVAJO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("SNAKE RIVER")/2, 75, "SNAKE RIVER", g);
	    					drawText(fontNormal, screenWidth/2-measureText("LOLO")/2, 90, "LOLO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("WALO")/2, 105, "WALO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("VESUVIUS")/2, 120, "VESUVIUS", g);
	    					drawText(fontNormal, screenWidth/2-measureText("ETNA")/2, 135, "ETNA", g);	    				
						}
						else if ( menuIndex == 2 )
						{
	    					drawText(fontNormal, screenWidth/2-measureText("ARARAT")/2, 30, "ARARAT", g);
	    					drawText(fontNormal, screenWidth/2-measureText("KILIMANJARO")/2, 45, "KILIMANJARO", g);
	    					drawText(fontHighlight, screenWidth/2-measureText("NAVAJO")/2, 60, "NAVAJO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("SNAKE RIVER")/2, 75, "SNAKE RIVER", g);
	    					drawText(fontNormal, screenWidth/2-measureText("LOLO")/2, 90, "LOLO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("WALO")/2, 105, "WALO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("VESUVIUS")/2, 120, "VESUVIUS", g);
	    					drawText(fontNormal, screenWidth/2-measureText("ETNA")/2, 135, "ETNA", g);	    				
						}
						else if ( menuIndex == 3 )
						{
	    					drawText(fontNormal, screenWidth/2-measureText("ARARAT")/2, 30, "ARARAT", g);
	    					drawText(fontNormal, screenWidth/2-measureText("KILIMANJARO")/2, 45, "KILIMANJARO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("NAVAJO")/2, 60, "NAVAJO", g);
	    					drawText(fontHighlight, screenWidth/2-measureText("SNAKE RIVER")/2, 75, "SNAKE RIVER", g);
	    					drawText(fontNormal, screenWidth/2-measureText("LOLO")/2, 90, "LOLO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("WALO")/2, 105, "WALO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("VESUVIUS")/2, 120, "VESUVIUS", g);
	    					drawText(fontNormal, screenWidth/2-measureText("ETNA")/2, 135, "ETNA", g);	    				
						}
						else if ( menuIndex == 4 )
						{
	    					drawText(fontNormal, screenWidth/2-measureText("ARARAT")/2, 30, "ARARAT", g);
	    					drawText(fontNormal, screenWidth/2-measureText("KILIMANJARO")/2, 45, "KILIMANJARO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("NAVAJO")/2, 60, "NAVAJO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("SNAKE RIVER")/2, 75, "SNAKE RIVER", g);	    				
	    					drawText(fontHighlight, screenWidth/2-measureText("LOLO")/2, 90, "LOLO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("WALO")/2, 105, "WALO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("VESUVIUS")/2, 120, "VESUVIUS", g);
	    					drawText(fontNormal, screenWidth/2-measureText("ETNA")/2, 135, "ETNA", g);	    				
						}
						else if ( menuIndex == 5 )
						{
	    					drawText(fontNormal, screenWidth/2-measureText("ARARAT")/2, 30, "ARARAT", g);
	    					drawText(fontNormal, screenWidth/2-measureText("KILIMANJARO")/2, 45, "KILIMANJARO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("NAVAJO")/2, 60, "NAVAJO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("SNAKE RIVER")/2, 75, "SNAKE RIVER", g);
	    					drawText(fontNormal, screenWidth/2-measureText("LOLO")/2, 90, "LOLO", g);
	    					drawText(fontHighlight, screenWidth/2-measureText("WALO")/2, 105, "WALO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("VESUVIUS")/2, 120, "VESUVIUS", g);
	    					drawText(fontNormal, screenWidth/2-measureText("ETNA")/2, 135, "ETNA", g);	    				
						}
						else if ( menuIndex == 6 )
						{
	    					drawText(fontNormal, screenWidth/2-measureText("ARARAT")/2, 30, "ARARAT", g);
	    					drawText(fontNormal, screenWidth/2-measureText("KILIMANJARO")/2, 45, "KILIMANJARO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("NAVAJO")/2, 60, "NAVAJO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("SNAKE RIVER")/2, 75, "SNAKE RIVER", g);
	    					drawText(fontNormal, screenWidth/2-measureText("LOLO")/2, 90, "LOLO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("WALO")/2, 105, "WALO", g);
	    					drawText(fontHighlight, screenWidth/2-measureText("VESUVIUS")/2, 120, "VESUVIUS", g);
	    					drawText(fontNormal, screenWidth/2-measureText("ETNA")/2, 135, "ETNA", g);	    				
						}
						else if ( menuIndex == 7 )
						{
	    					drawText(fontNormal, screenWidth/2-measureText("ARARAT")/2, 30, "ARARAT", g);
	    					drawText(fontNormal, screenWidth/2-measureText("KILIMANJARO")/2, 45, "KILIMANJARO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("NAVAJO")/2, 60, "NAVAJO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("SNAKE RIVER")/2, 75, "SNAKE RIVER", g);
	    					drawText(fontNormal, screenWidth/2-measureText("LOLO")/2, 90, "LOLO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("WALO")/2, 105, "WALO", g);
	    					drawText(fontNormal, screenWidth/2-measureText("VESUVIUS")/2, 120, "VESUVIUS", g);
	    					drawText(fontHighlight, screenWidth/2-measureText("ETNA")/2, 135, "ETNA", g);	    				
						}
						// Bones for stages beyond bestStage3, set 10 px from the span instead of
						// 8.
						if ( screenState == 17 && level.bestStage3 < menuIndex )
						{
							g.drawImage(boneImage,screenWidth/2-measureText("SUNSHINE COAST")/2-10,(menuIndex+1)*15+20, Graphics.HCENTER | Graphics.VCENTER);							
							g.drawImage(boneImage2,screenWidth/2-measureText("SUNSHINE COAST")/2-10,(menuIndex+1)*15+20, Graphics.HCENTER | Graphics.VCENTER);							
							g.drawImage(boneImage,screenWidth/2+measureText("SUNSHINE COAST")/2+10,(menuIndex+1)*15+20, Graphics.HCENTER | Graphics.VCENTER);							
							g.drawImage(boneImage2,screenWidth/2+measureText("SUNSHINE COAST")/2+10,(menuIndex+1)*15+20, Graphics.HCENTER | Graphics.VCENTER);							
						}
						drawText(fontHighlight, 5, screenHeight-lineHeight, "SELECT", g);
						drawText(fontHighlight, screenWidth-5-measureText("BACK"), screenHeight-lineHeight, "BACK", g);
	    		break;
      	     // Two slots at y 40 and 60; the cursor shows which one is highlighted.
      	     case 18/*Cpage1*/:
				g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
				drawText(fontHighlight, screenWidth/2-measureText("CUSTOM LEVELS")/2, 20, "CUSTOM LEVELS", g);
				
	    			if ( menuIndex == 0 )
	    			{
						drawText(fontHighlight, screenWidth/2-measureText("SLOT 1")/2, 40, "SLOT 1", g);
						drawText(fontNormal, screenWidth/2-measureText("SLOT 2")/2, 60, "SLOT 2", g);
	    			}
					else if ( menuIndex == 1 )
					{
						drawText(fontNormal, screenWidth/2-measureText("SLOT 1")/2, 40, "SLOT 1", g);
						drawText(fontHighlight, screenWidth/2-measureText("SLOT 2")/2, 60, "SLOT 2", g);
					}
				drawText(fontHighlight, 5, screenHeight-lineHeight, "SELECT", g);
				drawText(fontHighlight, screenWidth-5-measureText("BACK"), screenHeight-lineHeight, "BACK", g);
      	    		break;
      	     case 19/*Cpage2*/:
    			g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
				drawText(fontHighlight, screenWidth/2-measureText("CUSTOM LEVELS")/2, 20, "CUSTOM LEVELS", g);
	    			if ( menuIndex == 0 )
	    			{
						drawText(fontHighlight, screenWidth/2-measureText("SLOT 1")/2, 40, "SLOT 1", g);
						drawText(fontNormal, screenWidth/2-measureText("SLOT 2")/2, 60, "SLOT 2", g);
	    			}
					else if ( menuIndex == 1 )
					{
						drawText(fontNormal, screenWidth/2-measureText("SLOT 1")/2, 40, "SLOT 1", g);
						drawText(fontHighlight, screenWidth/2-measureText("SLOT 2")/2, 60, "SLOT 2", g);
					}
					drawText(fontHighlight, 5, screenHeight-lineHeight, "SELECT", g);
					drawText(fontHighlight, screenWidth-5-measureText("BACK"), screenHeight-lineHeight, "BACK", g);
	    			break;
      	     // Arrows show only when the window can move that way: up above 0 and down below 16.
      	     // Five lines starting at helpPage sit 15 px apart from y 40.
      	     case 20/*CHpage*/:
					g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
					if ( helpPage > 0 )
						g.drawImage(scrollUp,screenWidth/2,20, Graphics.HCENTER | Graphics.VCENTER);												
					if ( helpPage < 16 )
						g.drawImage(scrollDown,screenWidth/2,125, Graphics.HCENTER | Graphics.VCENTER);												
	    			drawText(fontNormal, screenWidth/2-measureText(controlsText[helpPage])/2, 40, controlsText[helpPage], g);
	    			drawText(fontNormal, screenWidth/2-measureText(controlsText[helpPage+1])/2, 55, controlsText[helpPage+1], g);
	    			drawText(fontNormal, screenWidth/2-measureText(controlsText[helpPage+2])/2, 70, controlsText[helpPage+2], g);
	    			drawText(fontNormal, screenWidth/2-measureText(controlsText[helpPage+3])/2, 85, controlsText[helpPage+3], g);
	    			drawText(fontNormal, screenWidth/2-measureText(controlsText[helpPage+4])/2, 100, controlsText[helpPage+4], g);
					drawText(fontHighlight, 5, screenHeight-lineHeight, "OK", g);
      	    		break;
      	     // Fixed credit lines, centred and 15 px apart.
      	     case 9/*Apage*/:
					g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
	    			drawText(fontNormal, screenWidth/2-measureText("HUNGRY PUPPY 1.1.9")/2, 10, "HUNGRY PUPPY 1.1.9", g);
	    			drawText(fontNormal, screenWidth/2-measureText("05/2005")/2, 25, "05/2005", g);
	    			drawText(fontNormal, screenWidth/2-measureText("SAMPLE STUDIO")/2, 40, "SAMPLE STUDIO", g);
	    			drawText(fontNormal, screenWidth/2-measureText("(C) SAMPLE STUDIO")/2, 55, "(C) SAMPLE STUDIO", g);
	    			drawText(fontNormal, screenWidth/2-measureText("2005")/2, 70, "2005", g);
	    			drawText(fontNormal, screenWidth/2-measureText("ALL RIGHTS RESERVED.")/2, 85, "ALL RIGHTS RESERVED.", g);
	    			drawText(fontNormal, screenWidth/2-measureText("SUPPORT@")/2, 100, "SUPPORT@", g);
	    			drawText(fontNormal, screenWidth/2-measureText("SAMPLESTUDIO.EXAMPLE")/2, 115, "SAMPLESTUDIO.EXAMPLE", g);
	    			drawText(fontNormal, screenWidth/2-measureText("WWW.SAMPLESTUDIO.EXAMPLE")/2, 130, "WWW.SAMPLESTUDIO.EXAMPLE", g);
					drawText(fontHighlight, 5, screenHeight-lineHeight, "OK", g);
      	    		break;
      	     // The labels read the current flags, so the text changes as soon as select flips one.
      	     case 10/*Opage*/:
					g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
		  			if ( menuIndex == 0 )
					{
		  				if ( musicOn )
			  				drawText(fontHighlight, screenWidth/2-measureText("MUSIC ON")/2, 40, "MUSIC ON", g);	    					
	    				else
			  				drawText(fontHighlight, screenWidth/2-measureText("MUSIC OFF")/2, 40, "MUSIC OFF", g);	    					
		  				if ( sfxOn )
			  				drawText(fontNormal, screenWidth/2-measureText("SFX ON")/2, 60, "SFX ON", g);	    					
	    				else
			  				drawText(fontNormal, screenWidth/2-measureText("SFX OFF")/2, 60, "SFX OFF", g);	    					
					}
	  				else if ( menuIndex == 1 )
					{
		  				if ( musicOn )
			  				drawText(fontNormal, screenWidth/2-measureText("MUSIC ON")/2, 40, "MUSIC ON", g);	    					
	    				else
			  				drawText(fontNormal, screenWidth/2-measureText("MUSIC OFF")/2, 40, "MUSIC OFF", g);	    					
		  				if ( sfxOn )
			  				drawText(fontHighlight, screenWidth/2-measureText("SFX ON")/2, 60, "SFX ON", g);	    					
	    				else
			  				drawText(fontHighlight, screenWidth/2-measureText("SFX OFF")/2, 60, "SFX OFF", g);	    					
					}
					drawText(fontHighlight, 5, screenHeight-lineHeight, "SELECT", g);
					drawText(fontHighlight, screenWidth-5-measureText("BACK"), screenHeight-lineHeight, "BACK", g);
      	    		break;
      	     // The unlock hints show while collectedCount is below 8 or 16, whatever the bestStage
      	     // values are.
      	     case 11/*Wpage*/:
					g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
	    			if ( menuIndex == 0 )
	    			{
	  					drawText(fontHighlight, screenWidth/2-measureText("TROPICAL")/2, 20, "TROPICAL", g);	    					
	  					drawText(fontNormal, screenWidth/2-measureText("ICY")/2, 35, "ICY", g);	    					
	  					drawText(fontNormal, screenWidth/2-measureText("LAVA")/2, 50, "LAVA", g);	    					
	    			}
	    			else if ( menuIndex == 1 )
	    			{
	  					drawText(fontNormal, screenWidth/2-measureText("TROPICAL")/2, 20, "TROPICAL", g);	    					
	  					drawText(fontHighlight, screenWidth/2-measureText("ICY")/2, 35, "ICY", g);	    					
	  					drawText(fontNormal, screenWidth/2-measureText("LAVA")/2, 50, "LAVA", g);	    					
	    				if ( level.collectedCount < 8 )
	    				{
							drawText(fontNormal, screenWidth/2-measureText("YOU NEED 8 TO")/2, 90, "YOU NEED 8 TO", g);	    					
							drawText(fontNormal, screenWidth/2-measureText("UNLOCK ICY!")/2, 105, "UNLOCK ICY!", g);	    					
	    				}
	    			}
	    			else if ( menuIndex == 2 )
	    			{
	  					drawText(fontNormal, screenWidth/2-measureText("TROPICAL")/2, 20, "TROPICAL", g);	    					
	  					drawText(fontNormal, screenWidth/2-measureText("ICY")/2, 35, "ICY", g);	    					
	  					drawText(fontHighlight, screenWidth/2-measureText("LAVA")/2, 50, "LAVA", g);	    					
	    				if ( level.collectedCount < 16 )
	    				{
							drawText(fontNormal, screenWidth/2-measureText("YOU NEED 16 TO")/2, 90, "YOU NEED 16 TO", g);	    					
							drawText(fontNormal, screenWidth/2-measureText("UNLOCK LAVA!")/2, 105, "UNLOCK LAVA!", g);	    					
	    				}
	    			}
					// Counts of 0 and 1 both use the singular APPLE.
					if ( level.collectedCount <= 1 )
							drawText(fontNormal, screenWidth/2-measureText("YOU HAVE "+ level.collectedCount + " APPLE.")/2, 70, "YOU HAVE "+ level.collectedCount + " APPLE.", g);	    					
					else
							drawText(fontNormal, screenWidth/2-measureText("YOU HAVE "+ level.collectedCount + " APPLES.")/2, 70, "YOU HAVE "+ level.collectedCount + " APPLES.", g);	    					
					drawText(fontHighlight, 5, screenHeight-lineHeight, "SELECT", g);
					drawText(fontHighlight, screenWidth-5-measureText("BACK"), screenHeight-lineHeight, "BACK", g);
	    			break;
      	     // Three entries 20 px apart from y 20, in the order the customize key handler uses.
      	     case 12/*Cpage*/:
    			g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
	    			if ( menuIndex == 0 )
	    			{
	  					drawText(fontHighlight, screenWidth/2-measureText("CREATE LEVEL")/2, 20, "CREATE LEVEL", g);	    					
	  					drawText(fontNormal, screenWidth/2-measureText("PLAY LEVEL")/2, 40, "PLAY LEVEL", g);	    					
	  					drawText(fontNormal, screenWidth/2-measureText("INSTRUCTIONS")/2, 60, "INSTRUCTIONS", g);	    					
	    			}
	    			else if ( menuIndex == 1 )
	    			{
	  					drawText(fontNormal, screenWidth/2-measureText("CREATE LEVEL")/2, 20, "CREATE LEVEL", g);	    					
	  					drawText(fontHighlight, screenWidth/2-measureText("PLAY LEVEL")/2, 40, "PLAY LEVEL", g);	    					
	  					drawText(fontNormal, screenWidth/2-measureText("INSTRUCTIONS")/2, 60, "INSTRUCTIONS", g);	    					
	    			}
	    			else if ( menuIndex == 2 )
	    			{
	  					drawText(fontNormal, screenWidth/2-measureText("CREATE LEVEL")/2, 20, "CREATE LEVEL", g);	    					
	  					drawText(fontNormal, screenWidth/2-measureText("PLAY LEVEL")/2, 40, "PLAY LEVEL", g);	    					
	  					drawText(fontHighlight, screenWidth/2-measureText("INSTRUCTIONS")/2, 60, "INSTRUCTIONS", g);	    					
	    			}
					drawText(fontHighlight, 5, screenHeight-lineHeight, "SELECT", g);
					drawText(fontHighlight, screenWidth-5-measureText("BACK"), screenHeight-lineHeight, "BACK", g);
      	    		break;
      	     // The same scrolling layout as the instructions page, over storyText, with 26 as the
      	     // last start.
      	     case 13/*Hpage*/:
					g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
					if ( helpPage > 0 )
						g.drawImage(scrollUp,screenWidth/2,20, Graphics.HCENTER | Graphics.VCENTER);												
					if ( helpPage < 26 )
						g.drawImage(scrollDown,screenWidth/2,125, Graphics.HCENTER | Graphics.VCENTER);												
	    			drawText(fontNormal, screenWidth/2-measureText(storyText[helpPage])/2, 40, storyText[helpPage], g);
	    			drawText(fontNormal, screenWidth/2-measureText(storyText[helpPage+1])/2, 55, storyText[helpPage+1], g);
	    			drawText(fontNormal, screenWidth/2-measureText(storyText[helpPage+2])/2, 70, storyText[helpPage+2], g);
	    			drawText(fontNormal, screenWidth/2-measureText(storyText[helpPage+3])/2, 85, storyText[helpPage+3], g);
	    			drawText(fontNormal, screenWidth/2-measureText(storyText[helpPage+4])/2, 100, storyText[helpPage+4], g);
					drawText(fontHighlight, 5, screenHeight-lineHeight, "OK", g);
      	    		break;
      	     // Two-player world choice: four entries 20 px apart from y 60 under a fixed heading.
      	     case 14/*Mpage*/:
					g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
					drawText(fontHighlight, screenWidth/2-measureText("CHOOSE YOUR LEVEL")/2, 20, "CHOOSE YOUR LEVEL", g);	    					
	    			if ( menuIndex == 0 )
	    			{
		  				drawText(fontHighlight, screenWidth/2-measureText("TROPICAL")/2, 60, "TROPICAL", g);	    					
		  				drawText(fontNormal, screenWidth/2-measureText("ICY")/2, 80, "ICY", g);	    					
		  				drawText(fontNormal, screenWidth/2-measureText("LAVA")/2, 100, "LAVA", g);	    					
		  				drawText(fontNormal, screenWidth/2-measureText("CUSTOMIZE")/2, 120, "CUSTOMIZE", g);	    					
	    			}
	    			else if ( menuIndex == 1 )
	    			{
		  				drawText(fontNormal, screenWidth/2-measureText("TROPICAL")/2, 60, "TROPICAL", g);	    					
		  				drawText(fontHighlight, screenWidth/2-measureText("ICY")/2, 80, "ICY", g);	    					
		  				drawText(fontNormal, screenWidth/2-measureText("LAVA")/2, 100, "LAVA", g);	    					
		  				drawText(fontNormal, screenWidth/2-measureText("CUSTOMIZE")/2, 120, "CUSTOMIZE", g);	    					
	    				// Bones mark icy or lava while the collected count is short. Their centre
	    				// is (menuIndex+2)*20+25, so ICY (entry 1, row 80) gets 85.
	    				if ( level.collectedCount < 8 )
	    				{
		    				g.drawImage(boneImage,screenWidth/2-measureText("SUNSHINE COAST")/2-10,(menuIndex+2)*20+25, Graphics.HCENTER | Graphics.VCENTER);							
		    				g.drawImage(boneImage2,screenWidth/2-measureText("SUNSHINE COAST")/2-10,(menuIndex+2)*20+25, Graphics.HCENTER | Graphics.VCENTER);																		
		    				g.drawImage(boneImage,screenWidth/2+measureText("SUNSHINE COAST")/2+10,(menuIndex+2)*20+25, Graphics.HCENTER | Graphics.VCENTER);							
		    				g.drawImage(boneImage2,screenWidth/2+measureText("SUNSHINE COAST")/2+10,(menuIndex+2)*20+25, Graphics.HCENTER | Graphics.VCENTER);																		
	    				}
	    			}
	    			else if ( menuIndex == 2 )
	    			{
		  				drawText(fontNormal, screenWidth/2-measureText("TROPICAL")/2, 60, "TROPICAL", g);	    					
		  				drawText(fontNormal, screenWidth/2-measureText("ICY")/2, 80, "ICY", g);	    					
		  				drawText(fontHighlight, screenWidth/2-measureText("LAVA")/2, 100, "LAVA", g);	    					
		  				drawText(fontNormal, screenWidth/2-measureText("CUSTOMIZE")/2, 120, "CUSTOMIZE", g);	    					
	    				if ( level.collectedCount < 16 )
	    				{
		    				g.drawImage(boneImage,screenWidth/2-measureText("SUNSHINE COAST")/2-10,(menuIndex+2)*20+25, Graphics.HCENTER | Graphics.VCENTER);							
		    				g.drawImage(boneImage2,screenWidth/2-measureText("SUNSHINE COAST")/2-10,(menuIndex+2)*20+25, Graphics.HCENTER | Graphics.VCENTER);																		
		    				g.drawImage(boneImage,screenWidth/2+measureText("SUNSHINE COAST")/2+10,(menuIndex+2)*20+25, Graphics.HCENTER | Graphics.VCENTER);							
		    				g.drawImage(boneImage2,screenWidth/2+measureText("SUNSHINE COAST")/2+10,(menuIndex+2)*20+25, Graphics.HCENTER | Graphics.VCENTER);																		
	    				}
	    			}
	    			else if ( menuIndex == 3 )
	    			{
		  				drawText(fontNormal, screenWidth/2-measureText("TROPICAL")/2, 60, "TROPICAL", g);	    					
		  				drawText(fontNormal, screenWidth/2-measureText("ICY")/2, 80, "ICY", g);	    					
		  				drawText(fontNormal, screenWidth/2-measureText("LAVA")/2, 100, "LAVA", g);	    					
		  				drawText(fontHighlight, screenWidth/2-measureText("CUSTOMIZE")/2, 120, "CUSTOMIZE", g);	    					
	    			}
					drawText(fontHighlight, 5, screenHeight-lineHeight, "OK", g);
					drawText(fontHighlight, screenWidth-measureText("MENU"), screenHeight-lineHeight, "MENU", g);
      	    		break;
      	     // Drawing of the editor screen is handed to the editor.
      	     case 8/*Cmakescreen*/:
					g.setColor(0, 0, 0);
					editor.paint(g);
      	    		break;
      	     case 26/*Custom Info1*/:
					g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
	    	    	drawText(fontNormal, screenWidth/2-measureText("SELECT THE DOG")/2, screenHeight/2-50, "SELECT THE DOG", g);
	    	    	drawText(fontNormal, screenWidth/2-measureText("START POSITION AND")/2, screenHeight/2-35, "START POSITION AND", g);
	    	    	drawText(fontNormal, screenWidth/2-measureText("LEVEL END POSITION")/2, screenHeight/2-20, "LEVEL END POSITION", g);
	    	    	drawText(fontNormal, screenWidth/2-measureText("TO SAVE AND PLAY")/2, screenHeight/2-5, "TO SAVE AND PLAY", g);
	    	    	drawText(fontNormal, screenWidth/2-measureText("THE GAME")/2, screenHeight/2+10, "THE GAME", g);
					drawText(fontHighlight, 5, screenHeight-lineHeight, "OK", g);
      	    		break;
      	     case 27/*Custom Levels Info*/:
					g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
	    	    	drawText(fontNormal, screenWidth/2-measureText("CUSTOMIZE YOUR OWN")/2, screenHeight/2-50, "CUSTOMIZE YOUR OWN", g);
	    	    	drawText(fontNormal, screenWidth/2-measureText("LEVEL TO PLAY")/2, screenHeight/2-35, "LEVEL TO PLAY", g);
					drawText(fontHighlight, 5, screenHeight-lineHeight, "OK", g);
      	    		break;
					
      	     // YES sits over the left soft key and NO over the right, matching how state 29
      	     // handles -6 and -7.
      	     case 29/*SOUNDS*/:
    			g.setClip(0, 0, screenWidth, screenHeight);
    			g.setColor(0x00);
    			g.fillRect(0, 0, screenWidth, screenHeight);
 				g.drawImage(uiFrame,0,0,Graphics.TOP | Graphics.LEFT);
				drawText(fontHighlight, screenWidth/2-measureText("ENABLE SOUNDS?")/2, screenHeight/2, "ENABLE SOUNDS?", g);
		  		drawText(fontHighlight, 5, screenHeight-lineHeight, "YES", g);
		  		drawText(fontHighlight, screenWidth-5-measureText("NO"), screenHeight-lineHeight, "NO", g);
      	    		break;
      	     // Turn lost in two-player play, drawn like the other loss screens.
      	     // LevelScene.gameOver chooses between TIME OUT and YOU LOST and is cleared after it
      	     // has been drawn once.
      	     case 66/*play pass/fail 1*/:
				g.setColor(0x00);
				g.fillRect(0, 0, screenWidth, screenHeight);
  				g.drawImage(background,0,0,Graphics.TOP | Graphics.LEFT);
	  			if ( currentLevel >= 17 && currentLevel <= 24 ||
	  				 !playingLevel && levelState.background == 2 )
	  			{
	  				g.drawImage(lavaImage1, 0, 78, Graphics.TOP | Graphics.LEFT);
	  				g.drawImage(lavaImage2, 0, 87, Graphics.TOP | Graphics.LEFT);
	  				g.drawImage(lavaImage3, 0, 117, Graphics.TOP | Graphics.LEFT);
	  			}
	  			if ( !playingLevel )
	  			{
				  switch(levelState.background)
				  {
				  case 0://water
					  tileImage = null;
	  					tileImage = Image.createImage("/waterT.png");
					  break;
				  case 1://ice
					  	tileImage = null;
	  					tileImage = Image.createImage("/iceT.png");
					  break;
				  case 2://lava
					  tileImage = null;
	  					tileImage = Image.createImage("/lavaT.png");
					  break;
				  }
	  			}
	  			g.drawImage(tileImage, 0, screenHeight-tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	  			drawText(fontNormal, screenWidth/2-measureText("UH-OH!")/2, screenHeight/2-50, "UH-OH!", g);
	  			if ( LevelScene.gameOver )
	  			{
	  				drawText(fontNormal, screenWidth/2-measureText("TIME OUT")/2, screenHeight/2+40, "TIME OUT", g);
	  				LevelScene.gameOver = false;
	  			}
		  		else
		  			drawText(fontNormal, screenWidth/2-measureText("YOU LOST")/2, screenHeight/2+40, "YOU LOST", g);
				drawText(fontHighlight, 5, screenHeight-lineHeight, "OK", g);
	  			if ( !twoPlayerMode )
		  			drawText(fontHighlight, screenWidth-5-measureText("MENU"), screenHeight-lineHeight, "MENU", g);
	    		level.renderSad(g);
      	    		break;
			// Exit prompt, with YES on the left (-6, quit) and NO on the right (-7, back to the
			// menu).
			case 92:
    			g.setClip(0, 0, screenWidth, screenHeight);
    			g.setColor(0x00);
    			g.fillRect(0, 0, screenWidth, screenHeight);
 				g.drawImage(uiFrame,0,0,Graphics.TOP | Graphics.LEFT);
				drawText(fontHighlight, screenWidth/2-measureText("DO YOU WANT")/2, screenHeight/2, "DO YOU WANT", g);
				drawText(fontHighlight, screenWidth/2-measureText("TO EXIT?")/2, screenHeight/2+15, "TO EXIT?", g);
		  		drawText(fontHighlight, 5, screenHeight-lineHeight, "YES", g);
		  		drawText(fontHighlight, screenWidth-5-measureText("NO"), screenHeight-lineHeight, "NO", g);
      	    		break;
      	     // Player turn pages: OK starts the turn and MENU leaves two-player play.
      	     case 23/*Play 2*/:
					g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
	  				drawText(fontNormal, screenWidth/2-measureText("PLAYER 2")/2, 40, "PLAYER 2", g);
	  				drawText(fontNormal, screenWidth/2-measureText("PLAY LEVEL!")/2, 80, "PLAY LEVEL!", g);
					drawText(fontHighlight, 5, screenHeight-lineHeight, "OK", g);
					drawText(fontHighlight, screenWidth-measureText("MENU"), screenHeight-lineHeight, "MENU", g);
      	    		break;
      	     case 22/*Play 1*/:
					g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
	  				drawText(fontNormal, screenWidth/2-measureText("PLAYER 1")/2, 40, "PLAYER 1", g);
	  				drawText(fontNormal, screenWidth/2-measureText("PLAY LEVEL!")/2, 80, "PLAY LEVEL!", g);
					drawText(fontHighlight, 5, screenHeight-lineHeight, "OK", g);
					drawText(fontHighlight, screenWidth-measureText("MENU"), screenHeight-lineHeight, "MENU", g);
					break;
      	     // The lower time wins: with timeTaken1 at 40 and timeTaken2 at 55 PLAYER 1 is shown,
      	     // and equal times read MATCH DRAWN.
      	     case 24/*compare play*/:
					g.drawImage(uiFrame,screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);							
		  			if ( timeTaken1 == timeTaken2 )
		  				drawText(fontNormal, screenWidth/2-measureText("MATCH DRAWN")/2, 40, "MATCH DRAWN", g);
		  			else
		  			{
		  				drawText(fontNormal, screenWidth/2-measureText("AND, THE WINNER IS...")/2, 40, "AND, THE WINNER IS...", g);
		  				if ( timeTaken1 < timeTaken2 )
		  					drawText(fontNormal, screenWidth/2-measureText("PLAYER 1")/2, 80, "PLAYER 1", g);
			  			else
		  					drawText(fontNormal, screenWidth/2-measureText("PLAYER 2")/2, 80, "PLAYER 2", g);
		  			}
					drawText(fontHighlight, 5, screenHeight-lineHeight, "OK", g);
					break;
				} // switch
			}
			catch(Exception ex)
			{
			}
		}
		
		/**
		 * Creates and loads the dog model.
		 */
		private void loadPlayer() throws IOException
		{
			// Any failure is swallowed, so a load error leaves player unassigned or only partly
			// set up.
			try
			{
				player = new DogPlayer(screenWidth, screenHeight);
				player.loadModels();		
				player.setModelState(0);
			}
			catch(Exception ex)
			{
			}
		}

		/**
		 * Fills all sixteen slots. The order fixes the split that setSoundEnabled (0 to 12) and
		 * setMusicEnabled (13 to 15) rely on, and this must run before any other sound call.
		 */
		public final void loadMusic()
		{
			sounds[0] = new MidiPlayer("/title.mid");
			sounds[1] = new MidiPlayer("/selectupdown.mid");
			sounds[2] = new MidiPlayer("/select.mid");
			sounds[3] = new MidiPlayer("/appleC.mid");
			sounds[4] = new MidiPlayer("/boneC.mid");
			sounds[5] = new MidiPlayer("/bounce.mid");
			sounds[6] = new MidiPlayer("/braking.mid");
			sounds[7] = new MidiPlayer("/falling.mid");
			sounds[8] = new MidiPlayer("/jump.mid");
			sounds[9] = new MidiPlayer("/jumpPad.mid");
			sounds[10] = new MidiPlayer("/slopeslip.mid");
			sounds[11] = new MidiPlayer("/gameover.mid");
			sounds[12] = new MidiPlayer("/youwin.mid");
			sounds[13] = new MidiPlayer("/bgwater.mid");
			sounds[14] = new MidiPlayer("/bgice.mid");
			sounds[15] = new MidiPlayer("/bglava.mid");
		}
		
		/**
		 * Stops every slot, effects and music alike, without changing their ready flags; callers
		 * run it before starting a world tune so that only one tune plays.
		 */
		public final void stopAllMusic()
		{
			sounds[0].stop();
			sounds[1].stop();
			sounds[2].stop();
			sounds[3].stop();
			sounds[4].stop();
			sounds[5].stop();
			sounds[6].stop();
			sounds[7].stop();
			sounds[8].stop();
			sounds[9].stop();
			sounds[10].stop();
			sounds[11].stop();
			sounds[12].stop();
			sounds[13].stop();
			sounds[14].stop();
			sounds[15].stop();
		}
		
		/**
		 * Pixel width of text in the bitmap font, the sum of the same per-glyph advances that
		 * drawText uses. For example, OK is O (entry 2, advance 8) plus K (entry 3, advance 7) =
		 * 15, so centring it at screenWidth/2 starts it 7 px left of the middle.
		 */
		public final int measureText(String text)
		{
			int single = 0;
			int len = text.length();
			for (int r=0;r<len;r++)
			{
				single = single + charWidth-(charWidths[text.charAt(r)-32]-1);
			}
			return single;
		}

		// draws text glyph by glyph from a font strip image, clipping each cell
		public final void drawText(Image f, int x, int y, String text, Graphics g)
		{
			int x0 = x;
			int y0 = y;
			int charW = charWidth;
			int charH = lineHeight;
			int len = text.length();
			for (int r=0;r<len;r++)
			{
				int c = text.charAt(r)-32;
				int x1 = x0;
				int y1 = y0;
			
				int imageH = f.getHeight();
			
				int offsetX = 0;
				
				// The strip holds glyphs in columns of imageH/charH cells, filled column after
				// column; the column is c*charH divided by the usable height, and the row is the
				// remainder. For a 72 px strip (8 rows), 'A' is c 33: 33*9 = 297, 297/72 = column
				// 4 so offsetX is 36, and 297%72 = 9 so the image is drawn 9 px higher, putting
				// the cell for 'A' at (x, y).
				offsetX = (c*charH/((imageH/charH)*charH));
				offsetX = offsetX*charW;
			
				int drawY = y1;
				drawY = drawY-(c*charH%((imageH/charH)*charH));
				
				int newx = (x1-offsetX);
						    	
				// The clip limits drawing to this glyph's 9 by 9 cell, so only one glyph of the
				// whole strip shows.
				g.setClip(x1, y1, charW, charH);			
				g.drawImage(f, newx, drawY, Graphics.TOP | Graphics.LEFT);
				
				// Advance by the trimmed width from charWidths rather than the full cell, so
				// narrow glyphs sit closer together.
				x0 += charW-(charWidths[text.charAt(r)-32]-1);
				
			}
			// Reset to the full screen; this also discards any clip the caller had set.
			g.setClip(0,0,screenWidth,screenHeight);
		}
		
		public final void resetGame()
		{
			// Back to the logo screen (0) with stage 1, three tries, no score and the cursor at
			// the top; it is called from the constructor.
			currentLevel = 1;
			attempts = 3;
			score = 0;
			screenState = 0;
			menuIndex = 0;
		}
 }
