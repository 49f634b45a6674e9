/*
 * Starts the MIDlet to the item list, picks Exit, then checks the host no longer runs MainMidlet
 * and the menu loop stopped.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Job 8: Exit ends the MIDlet

public class ExitTest{
	
	@Test
	public void exitEndsTheMidlet(){
		
		MainMidlet midlet = Host.startToList();
		MenuScreen menu = (MenuScreen) Host.current();
		
		Host.exit(midlet);
		
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet);
		assertFalse(menu.running);
	}
}
