/*
 * Loads a MIDI resource into a realized MMAPI Player and starts it on a separate thread. ready
 * becomes true only when loading succeeds, so playInBackground does nothing after a failure.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/*

The MIDI player class supports music tracks 
in MIDI format. 

*/
public final class MidiPlayer {
	
	Player player;
	InputStream stream;
	public boolean ready;
	public MidiPlayer(String midFile){
		
		try {
			
			stream = getClass().getResourceAsStream(midFile);
			
			player = Manager.createPlayer(stream, "audio/midi");
			
			player.realize();
			
			ready = true;
			
		} catch (Exception ex) {
			
		}
		
	}
	
	public final void playInBackground(){
		
		try {
		
			if (ready){
				
				(new Thread() { public final void run(){  
					
					try {
						
						player.start();
					
					} catch (Exception ex) {
						
					}
					
					}}).start();
			}
			
		} catch (Exception ex) {
			
		}
		
	}
	
	public final void stop(){
		
		try {
			
			player.stop();
			
		} catch (Exception ex) {
			
		}
		
	}
	
		
	/**
	 * Unlike the other methods, this one lets player exceptions propagate, and player is null if
	 * creation failed.
	 */
	public final void setLoopCount(int loop){
		
		player.setLoopCount(loop);
		
	}
	
	
}
