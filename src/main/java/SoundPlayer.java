/*
 * Wraps one media Player for each instance. load creates and prefetches it from a resource, play
 * sets the volume and loop count and starts it, stop halts it while it is started, and release
 * closes it. A failed load clears enabled, after which play and stop do nothing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

//  SoundPlayer Class

public final class SoundPlayer{
	
    // Player definitions
	
	public VolumeControl volumeControl;
	
	private int volume;
	private boolean volumeOverridden = false;
	private boolean enabled = true;
	private Player player;
	
	public SoundPlayer(){
		volume = 50;
	}
	
	public final void load(String name, byte type){
		
		// Closes any earlier player first, so loading again does not leave the old one open.
		if(player != null)
			release();
		
		try{
			// Type 0 is MIDI at volume 50 and type 1 is WAV at 100. Any other type leaves player
			// null, so realize throws and enabled is cleared.
			switch(type){
				case 0 : if(!volumeOverridden)
						 volume = 50;

						 player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
						 break;

				case 1 : if(!volumeOverridden)
						 volume = 100;
									
						 player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/x-wav");
						 break;
			}
			
			// Realize the player ...
			
			player.realize();
			
			// Prefetch resources ...
			
			player.prefetch();
			
			// Obtain volume control ...
			
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
		}
		catch(Exception error){
			System.out.println(error);
			enabled = false;
		}
	}
	
	/**
	 * True only once load has reached PREFETCHED.
	 */
	public final boolean isReady(){
		if(player.getState() == Player.PREFETCHED)
			return true;
		else
			return false;
	}
	
	/**
	 * A loop of -1 repeats the sound until it is stopped.
	 */
	public final void play(int loop){
		if(enabled)
			if(player != null)
				try{
					if(volumeControl != null)
						volumeControl.setLevel(volume);
					
					// Set loop count ...
					
					player.setLoopCount(loop);
					
					// Start the player ...
					
					player.start();
				}
				catch(Exception error){
					System.out.println(error);
				}
	}
	
	public final void stop(){
		if(enabled)
			if(player != null)
				if(player.getState() == Player.STARTED)
					try{
						player.stop();
					}
					catch(Exception error){
						System.out.println(error);
					}
	}
	
	public final void release(){
		if(player != null){
			stop();
			
			// Waits until the player has left STARTED before closing it.
			while(player.getState() == Player.STARTED){}
			
			player.close();
			player = null;
		}
	}
}
