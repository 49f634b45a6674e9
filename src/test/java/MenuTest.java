/*
 * Tests the item list and its Help, Instructions and About forms in one emulator session started
 * once for the class, so both tests share the MIDlet and the static MenuScreen.selected. Each test
 * starts and ends on the item list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 2: the main menu; job 7: the Help, Instructions and About forms

public class MenuTest{
	
	private static MainMidlet midlet;
	
	@BeforeClass
	public static void startToList(){
		midlet = Host.startToList();
	}
	
	@Test
	public void upAndDownMoveTheSelectionAndWrapAtBothEnds() throws Exception{
		
		MenuScreen menu = (MenuScreen) Host.current();
		
		// Up from the first item wraps to the last, 5, and Down then wraps back to 0 before moving
		// on to 1.
		Host.hold(Host.UP, () -> MenuScreen.selected == 5);
		Host.hold(Host.DOWN, () -> MenuScreen.selected == 0);
		Host.hold(Host.DOWN, () -> MenuScreen.selected == 1);
		
		// The label is typed again and the underline grows ...
		
		Host.waitFor(() -> Host.number(menu, "typedChars") == "2 Players".length());
		Host.waitFor(() -> Host.number(menu, "underlineWidth") >= 50);
		
		// A saved best time shows under 1 Player on the next menu ...
		
		MainMidlet.settings.saveSettings(17, 30, 2);
		// Opening Help, item 2, and going Back builds a new menu, which reads the best time 17
		// saved just before and starts with the selection back on 0.
		Host.choose(2);
		Host.command(midlet.infoScreen.backCommand);
		
		assertEquals(0, MenuScreen.selected);
		assertEquals(17, Host.number(Host.current(), "bestScore"));
	}
	
	@Test
	public void helpInstructionsAndAboutGoBackToTheListWithTheSameSound(){
		
		// Sound is turned on once, and each pass checks that Back from a form keeps it on and the
		// menu tune playing.
		Host.command(((MenuScreen) Host.current()).soundCommand);
		String[] titles = {"Help", "Instructions", "About"};
		
		// Items 2 to 4 map to titles 0 to 2, so item 3 expects Instructions.
		for(int item = 2; item < 5; item++){
			
			Form form = (Form) Host.choose(item);
			assertEquals(titles[item - 2], form.getTitle());
			
			Host.command(midlet.infoScreen.backCommand);
			MenuScreen menu = (MenuScreen) Host.current();
			
			assertEquals(2, Host.number(menu, "state"));
			assertTrue(menu.soundOn);
			assertTrue(Host.playing(MenuScreen.music));
		}
	}
}
