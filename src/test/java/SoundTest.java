import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 3: the Sound command, the menu tune and the game tune

public class SoundTest{
	
	@Test
	public void soundPlaysTheMenuTuneThenTheGameTuneAndStopsWhenChosenAgain(){
		
		Host.startToList();
		MenuScreen menu = (MenuScreen) Host.current();
		
		Host.command(menu.soundCommand);
		SoundPlayer menuTune = MenuScreen.music;
		assertTrue(Host.playing(menuTune));
		
		// A game plays its own tune, and the menu's is released ...
		
		PuzzleCanvas game = (PuzzleCanvas) Host.choose(0);
		SoundPlayer gameTune = PuzzleCanvas.midiPlayer;
		
		assertTrue(Host.playing(gameTune));
		// Opening the game releases the menu tune's Player.
		assertNull(Host.field(menuTune, "player"));
		
		// Back in the menu, the menu tune plays again ...
		
		menu = Host.quit(game);
		// Quitting builds a new menu tune, so it is read again.
		menuTune = MenuScreen.music;
		
		assertNull(Host.field(gameTune, "player"));
		assertTrue(Host.playing(menuTune));
		
		Host.command(menu.soundCommand);
		
		assertFalse(menu.soundOn);
		// Turning sound off drops the menu tune altogether.
		assertNull(MenuScreen.music);
		assertNull(Host.field(menuTune, "player"));
	}
}
