/*
 * MIDlet entry point: the constructor builds the game canvas and startApp shows it. pauseApp acts
 * only when GameCanvas.screenState is 3 and the level is not already paused; it then sets
 * LevelScene's pause flag and records the canvas's elapsed time as the pause start.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BestFriend extends MIDlet {
	GameCanvas gameCanvas;
	
	public BestFriend() {
		
		try {
			
			gameCanvas = new GameCanvas(this);
			
		} catch (Exception ex){
			
		}
	}

	public final void startApp() {
		
		try {
			
			Display display = Display.getDisplay(this);
			
			display.setCurrent(gameCanvas);
		
		} catch (Exception ex){
			
		}
	
	
	}

	
	public final void pauseApp() {
		
		if (GameCanvas.screenState == 3) {
		
			if (!LevelScene.paused) {
		
				LevelScene.paused = true;
				LevelScene.pauseStart = gameCanvas.elapsedMs;
			}
		}
	}
	

	
	public final void destroyApp(boolean unconditional) {}

	
	final void quit() {
		
		notifyDestroyed();
	
	}
}
