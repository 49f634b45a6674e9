/*
 * Tests the game's pause menu, whose highlighted entry is the static menuIndex: entries 0 to 2
 * change delay, sensitivity and detail, 3 is Quit Game and 4 resumes. Each test saves best 17,
 * delay 30 and sensitivity 2, starts a 1 Player game and leaves it with Quit Game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 6: the pause menu

public class PauseTest{
	
	@BeforeClass
	public static void startToList(){
		Host.startToList();
	}
	
	/**
	 * Moves the highlight with Down and Up until menuIndex equals entry.
	 */
	private static void select(int entry){
		Host.reach(() -> Host.game("menuIndex"), entry, Host.DOWN, Host.UP);
	}
	
	@Test
	public void pauseStopsTheClockAndQuitSavesDelayAndSensitivity() throws Exception{
		
		MainMidlet.settings.saveSettings(17, 30, 2);
		PuzzleCanvas game = (PuzzleCanvas) Host.choose(0);
		
		// Waiting past second 0 tells a stopped clock apart from one that has not begun.
		Host.waitFor(() -> Host.seconds() > 0);
		Host.hold(Canvas.KEY_STAR, () -> Host.flag(game, "menuOpen"));
		
		int seconds = Host.seconds();
		// 1.5 seconds lets a running clock tick at least once, so an unchanged count shows the
		// pause stopped it.
		Host.sleep(1500);
		assertEquals(seconds, Host.seconds());
		
		// Delay goes from the saved 30 down to 28 and sensitivity from 2 up to 4, values that Quit
		// must write to the store.
		Host.reach(() -> Host.game("gameDelay"), 28, Host.RIGHT, Host.LEFT);
		select(1);
		Host.reach(() -> Host.game("keySensitivity"), 4, Host.RIGHT, Host.LEFT);
		
		// Back resumes the clock, and the Menu command pauses again ...
		
		select(4);
		Host.hold(Host.FIRE, () -> !Host.flag(game, "menuOpen"));
		Host.waitFor(() -> Host.seconds() > seconds);
		
		Host.command(game.menuCommand);
		assertTrue(Host.flag(game, "menuOpen"));
		
		select(3);
		Host.hold(Host.FIRE, () -> Host.current() instanceof MenuScreen);
		
		Settings saved = Host.saved();
		assertEquals(17, saved.getBestScore());
		assertEquals(28, saved.getGameDelay());
		assertEquals(4, saved.getKeySensitivity());
	}
	
	@Test
	public void hidingPausesAndEachSettingStopsAtItsBounds() throws Exception{
		
		MainMidlet.settings.saveSettings(17, 30, 2);
		PuzzleCanvas game = (PuzzleCanvas) Host.choose(0);
		
		// Showing another screen, then the game again, hides the canvas, and the game pauses
		// itself in answer.
		Host.display().setCurrent(new Form("Call"));
		Host.display().setCurrent(game);
		Host.waitFor(() -> Host.flag(game, "menuOpen"));
		
		String[] names = {"gameDelay", "keySensitivity", "detail"};
		int[] lowest = {1, 0, 1};
		int[] highest = {30, 15, 2};
		
		for(int entry = 0; entry < 3; entry++){
			
			String name = names[entry];
			select(entry);
			
			// Each setting is driven to its highest, then its lowest value. One more 300 ms press
			// past each bound must leave it there, so delay stays 30 after an extra Right.
			Host.reach(() -> Host.game(name), highest[entry], Host.RIGHT, Host.LEFT);
			Host.press(Host.RIGHT, 300);
			assertEquals(highest[entry], Host.game(name));
			
			Host.reach(() -> Host.game(name), lowest[entry], Host.RIGHT, Host.LEFT);
			Host.press(Host.LEFT, 300);
			assertEquals(lowest[entry], Host.game(name));
		}
		
		Host.quit(game);
	}
}
