import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

// Job 1: the splash images, then the item list

public class SplashTest{
	
	@Test
	public void twoFiresLeadFromTheSplashToTheItemList(){
		
		Host.start();
		MenuScreen menu = (MenuScreen) Host.current();
		
		assertEquals(0, Host.number(menu, "state"));
		// The button image is loaded on the first splash, the light image after the first Fire.
		assertNotNull(Host.field(MenuScreen.class, "buttonImage"));
		
		Host.hold(Host.FIRE, () -> Host.number(menu, "state") == 1);
		assertNotNull(Host.field(MenuScreen.class, "lightImage"));
		
		Host.hold(Host.FIRE, () -> Host.number(menu, "state") == 2);
		
		// The dot bounces over the list, and the frame image stands in the corner ...
		
		int x = Host.number(menu, "logoX");
		// A changing logoX shows that the menu loop keeps running.
		Host.waitFor(() -> Host.number(menu, "logoX") != x);
		
		assertNotNull(Host.field(MenuScreen.class, "logoFrame"));
		assertEquals(menu, Host.current());
		
		// An image that failed to load shows one error, and its Back leads to a new list ...
		
		Host.set(MenuScreen.class, "backgroundImage", null);
		Host.oops();
		// After Back, the old menu's thread is cleared.
		assertEquals(null, menu.thread);
	}
}
