import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import org.junit.Test;

// Minimizing and restoring the window on the menu: the host calls pauseApp, then startApp

public class RestoreTest{
	
	@Test
	public void restoringTheMenuStopsTheOldMenuAndItsTuneAndAGameStillOpens() throws Exception{
		
		Host.startToList();
		PuzzleCanvas game = restoreAndPlay();
		
		// The same after a game is left with Quit Game ...
		
		Host.quit(game);
		restoreAndPlay();
	}
	
	/**
	 * From the item list: sound on, minimize and restore, then 1 Player from the new menu.
	 */
	private static PuzzleCanvas restoreAndPlay() throws Exception{
		
		MenuScreen old = (MenuScreen) Host.current();
		// Kept before restoring, since the new menu replaces the screen and its thread.
		Thread thread = old.thread;
		
		Host.command(old.soundCommand);
		SoundPlayer tune = MenuScreen.music;
		assertTrue(Host.playing(tune));
		
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		// pauseApp then startApp, as the host calls them on minimize and restore.
		access.pauseApp();
		access.startApp();
		Host.waitFor(() -> Host.current() != old);
		
		// The old menu's thread must end, and its tune must release its Player.
		thread.join(30000);
		assertFalse(thread.isAlive());
		assertNull(Host.field(tune, "player"));
		
		MenuScreen menu = (MenuScreen) Host.current();
		// The new menu starts over at the first splash.
		assertEquals(0, Host.number(menu, "state"));
		
		// Past the splash, 1 Player opens a game that stays on screen ...
		
		Host.passSplash();
		
		PuzzleCanvas game = (PuzzleCanvas) Host.choose(0);
		// 300 ms later the game must still be shown, not replaced by a menu.
		Host.sleep(300);
		assertSame(game, Host.current());
		
		return game;
	}
}
