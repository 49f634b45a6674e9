import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Test;

// Job 9: the record store QuickSaveRMS, kept in files as the emulator's window keeps it

public class SettingsTest{
	
	@Test
	public void savedSettingsAreThereWhenTheProgramStartsAgain() throws Exception{
		
		// A new, empty home directory, so the file store starts empty.
		System.setProperty("user.home", Files.createTempDirectory("quick").toString());
		MainMidlet midlet = Host.startToList("--rms", "file");
		
		// The menu found the store empty and wrote the defaults ...
		
		Settings saved = Host.saved();
		assertEquals(0, saved.getBestScore());
		assertEquals(30, saved.getGameDelay());
		assertEquals(2, saved.getKeySensitivity());
		
		// Written to the store here, and read back only after the restart.
		MainMidlet.settings.saveSettings(7, 20, 3);
		Host.exit(midlet);
		
		// Started again, the menu and the game load what was saved ...
		
		Host.startToList("--rms", "file");
		assertEquals(7, Host.number(Host.current(), "bestScore"));
		
		Host.choose(0);
		assertEquals(20, Host.game("gameDelay"));
		assertEquals(3, Host.game("keySensitivity"));
	}
}
