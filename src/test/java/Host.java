import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: runs Quick in MicroEmulator, headless and in this JVM, and drives it as the host
// does, holding each key until the game's state changes

final class Host{
	
	/**
	 * The game is steered with number keys: 2, 8, 4 and 6 move, 5 fires.
	 */
	static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8,
		LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6;
	
	private Host(){}
	
	/**
	 * Starts the emulator, which builds MainMidlet and calls startApp; options go before the
	 * MIDlet's name. A MIDlet that has ended may be started again in the same JVM.
	 */
	static MainMidlet start(String... options){
		
		// Kept so that a restart in the same JVM waits for the new MIDlet, not the ended one.
		Object before = MIDletBridge.getCurrentMIDlet();
		// The options come first, then three entries for the class loader switch and the MIDlet's
		// name.
		String[] arguments = Arrays.copyOf(options, options.length + 3);
		
		arguments[options.length] = "--appclassloader";
		arguments[options.length + 1] = "system";
		arguments[options.length + 2] = "MainMidlet";
		
		// The emulator runs on its own thread; the test goes on and polls for the MIDlet.
		new Thread(() -> Headless.main(arguments)).start();
		
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof MainMidlet && MIDletBridge.getCurrentMIDlet() != before);
		// The menu is the first screen; until it shows, current() may still be null.
		waitFor(() -> current() instanceof MenuScreen);
		
		return (MainMidlet) MIDletBridge.getCurrentMIDlet();
	}
	
	/**
	 * Starts the emulator and passes the two splash images with Fire.
	 */
	static MainMidlet startToList(String... options){
		
		MainMidlet midlet = start(options);
		passSplash();
		
		return midlet;
	}
	
	/**
	 * From the first splash image: Fire twice, to the item list.
	 */
	static void passSplash(){
		
		Displayable menu = current();
		
		// State 0 is the first splash, 1 the second, 2 the item list.
		hold(FIRE, () -> number(menu, "state") == 1);
		hold(FIRE, () -> number(menu, "state") == 2);
	}
	
	/**
	 * The phone's display, or null while the host is between MIDlets.
	 */
	static DisplayAccess display(){
		
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess();
	}
	
	/**
	 * What the phone shows, or null while the host is between MIDlets.
	 */
	static Displayable current(){
		
		DisplayAccess display = display();
		return display == null ? null : display.getCurrent();
	}
	
	static void waitFor(BooleanSupplier condition){
		
		// Every wait fails the test after 30 seconds instead of hanging it.
		long end = System.currentTimeMillis() + 30000;
		
		while(!condition.getAsBoolean()){
			assertTrue("timed out waiting for the game", System.currentTimeMillis() < end);
			sleep(2);
		}
	}
	
	static void sleep(long millis){
		try{
			Thread.sleep(millis);
		}
		catch(InterruptedException error){
			// An interrupt fails the test rather than being lost.
			throw new AssertionError(error);
		}
	}
	
	/**
	 * Waits until the host has delivered every key event sent so far.
	 */
	static void flush(){
		
		CountDownLatch delivered = new CountDownLatch(1);
		// callSerially runs after the events already queued, so the latch counts down only once
		// earlier key events are delivered.
		display().getDisplay().callSerially(delivered::countDown);
		
		try{
			assertTrue(delivered.await(30, TimeUnit.SECONDS));
		}
		catch(InterruptedException error){
			throw new AssertionError(error);
		}
	}
	
	/**
	 * Holds a key until the condition holds, then releases it.
	 */
	static void hold(int key, BooleanSupplier condition){
		
		// Releasing only after the change means the game saw the key down for at least one frame,
		// whatever its frame rate or key delay.
		display().keyPressed(key);
		flush();
		waitFor(condition);
		display().keyReleased(key);
		flush();
	}
	
	/**
	 * Holds a key for a while, for a key that should change nothing.
	 */
	static void press(int key, long millis){
		
		// Nothing changes to wait on here, so a fixed time decides how long the key is down.
		display().keyPressed(key);
		sleep(millis);
		display().keyReleased(key);
		flush();
	}
	
	/**
	 * Steps a value to the target, one change per press, using more to raise it and less to lower
	 * it; a step too far is stepped back.
	 */
	static void reach(IntSupplier value, int target, int more, int less){
		
		// Each press waits for any change, so a step past the target is answered by the other key
		// on the next pass. A target the value can never reach ends in the 30-second timeout.
		while(value.getAsInt() != target){
			
			int from = value.getAsInt();
			hold(from < target ? more : less, () -> value.getAsInt() != from);
		}
	}
	
	/**
	 * Picks a command as the host does, and waits for the screen it shows.
	 */
	static void command(Command command){
		
		// The host passes the shown screen as the command's source.
		display().commandAction(command, current());
		flush();
	}
	
	/**
	 * Reads a field, private ones too; owner is the object, or the class for a static field.
	 */
	static Object field(Object owner, String name){
		
		try{
			// A Class owner means a static field, read with no instance; getDeclaredField finds
			// only fields declared on that exact class, not inherited ones.
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		}
		catch(ReflectiveOperationException error){
			throw new AssertionError(error);
		}
	}
	
	/**
	 * Sets a static field, private ones too, as a failed load would leave it.
	 */
	static void set(Class<?> type, String name, Object value){
		
		try{
			Field field = type.getDeclaredField(name);
			
			field.setAccessible(true);
			field.set(null, value);
		}
		catch(ReflectiveOperationException error){
			throw new AssertionError(error);
		}
	}
	
	/**
	 * Waits for the "Oops!" form and checks that it stays, not rebuilt each frame; then Back, to
	 * the item list.
	 */
	static void oops(){
		
		waitFor(() -> current() instanceof Form);
		Form error = (Form) current();
		
		assertEquals("Oops!", error.getTitle());
		// After 300 ms the same Form must still be shown; a form rebuilt each frame would be a new
		// object.
		sleep(300);
		assertSame(error, current());
		
		command(((MainMidlet) MIDletBridge.getCurrentMIDlet()).infoScreen.backCommand);
		// State 2 is the item list.
		assertEquals(2, number(current(), "state"));
	}
	
	static int number(Object owner, String name){
		// Only for int fields: the value is cast to Integer, and anything else throws.
		return (Integer) field(owner, name);
	}
	
	static boolean flag(Object owner, String name){
		return (Boolean) field(owner, name);
	}
	
	/**
	 * From the item list: selects the item and opens it with Fire.
	 */
	static Displayable choose(int item){
		
		Displayable menu = current();
		
		// MenuScreen.selected is static, so it is read from the class, not the screen.
		reach(() -> MenuScreen.selected, item, DOWN, UP);
		hold(FIRE, () -> current() != menu);
		
		// A game reads its keys from its first frame on, under the help too, so wait until the
		// help, if it has any, is drawn ...
		
		Displayable shown = current();
		
		if(shown instanceof PuzzleCanvas)
			waitFor(() -> flag(shown, "overlayShown") == flag(shown, "showingHints"));
		
		return shown;
	}
	
	/**
	 * Whether the sound player's tune is playing: its Player has started.
	 */
	static boolean playing(SoundPlayer sound){
		
		Player player = sound == null ? null : (Player) field(sound, "player");
		// Only a Player in the STARTED state counts as playing; a missing sound or Player counts
		// as silent.
		return player != null && player.getState() == Player.STARTED;
	}
	
	/**
	 * What the record store holds now, read by a new Settings.
	 */
	static Settings saved() throws Exception{
		
		// A new Settings reads the record store itself, not the copy held in MainMidlet.settings.
		Settings settings = new Settings("QuickSaveRMS");
		settings.loadSettings();
		
		return settings;
	}
	
	/**
	 * From the item list: Exit, until the host has ended the MIDlet and shows its launcher.
	 */
	static void exit(MainMidlet midlet){
		
		// Item 5 is the last on the list, Exit.
		reach(() -> MenuScreen.selected, 5, DOWN, UP);
		// A non-null screen after the MIDlet has changed means the host shows its launcher.
		hold(FIRE, () -> MIDletBridge.getCurrentMIDlet() != midlet && current() != null);
	}
	
	// The game ...
	
	/**
	 * One of the game's static fields, which the running canvas shares.
	 */
	static int game(String name){
		return number(PuzzleCanvas.class, name);
	}
	
	static int cursorX(){
		// Offset by one so it compares with block and cell x values, which moveTo is given.
		return game("cursorX") + 1;
	}
	
	static int cursorY(){
		return game("cursorY") + 1;
	}
	
	static int boardX(int slot){
		// Cells are 24 pixels wide, three slots to a row. Slot 5 is column 2, row 1: boardX + 48,
		// boardY + 24.
		return game("boardX") + 24 * (slot % 3);
	}
	
	static int boardY(int slot){
		return game("boardY") + 24 * (slot / 3);
	}
	
	static PuzzleBlock[] blocks(PuzzleCanvas game){
		return (PuzzleBlock[]) field(game, "tiles");
	}
	
	static int[] slots(PuzzleCanvas game){
		return (int[]) field(game, "slotTiles");
	}
	
	static int held(){
		return game("selectedTile");
	}
	
	static int seconds(){
		return game("elapsedSeconds");
	}
	
	/**
	 * Waits until a new puzzle is dealt, which puts the cursor back on the top-left cell.
	 */
	static void dealt(){
		// The top-left cell of the 5x5 area is one cell up and left of slot 0.
		waitFor(() -> cursorX() == boardX(0) - 24 && cursorY() == boardY(0) - 24);
	}
	
	/**
	 * Moves the cursor onto the cell whose block would stand at x, y.
	 */
	static void moveTo(int x, int y){
		
		reach(Host::cursorX, x, RIGHT, LEFT);
		reach(Host::cursorY, y, DOWN, UP);
	}
	
	/**
	 * Fire on the game, waiting until a frame has read it.
	 */
	static void fire(PuzzleCanvas game){
		// keysDown[0] clears once a frame has read Fire; a refused drop gives no other sign.
		hold(FIRE, () -> !((boolean[]) field(game, "keysDown"))[0]);
	}
	
	/**
	 * Picks a block up and drops it on the cell at x, y.
	 */
	static void moveBlock(PuzzleCanvas game, int block, int x, int y){
		
		moveTo(blocks(game)[block].getX(), blocks(game)[block].getY());
		// held() is -1 while nothing is held.
		hold(FIRE, () -> held() == block);
		
		moveTo(x, y);
		hold(FIRE, () -> held() == -1);
	}
	
	/**
	 * The first empty cell around the board, as {x, y}.
	 */
	static int[] freeCell(PuzzleCanvas game){
		
		// Rows and columns -1 to 3 cover the 5x5 area. Board cells, 0 to 2, never count as free,
		// so only the ring is searched, row by row from the top-left.
		for(int row = -1; row < 4; row++)
			for(int column = -1; column < 4; column++){
				
				int x = boardX(0) + 24 * column;
				int y = boardY(0) + 24 * row;
				boolean empty = row < 0 || row > 2 || column < 0 || column > 2;
				
				for(PuzzleBlock block : blocks(game))
					if(block.isVisible() && block.getX() == x && block.getY() == y)
						empty = false;
				
				if(empty)
					return new int[]{x, y};
			}
		
		throw new AssertionError("no empty cell");
	}
	
	/**
	 * Solves the board as a player would: blocks in the wrong slot go off the board, then block i
	 * goes into slot i. The last drop waits until the clock reads lastDropAt.
	 */
	static void solve(PuzzleCanvas game, int lastDropAt){
		
		// Every wrongly filled slot is emptied first, so each block's own slot is free when its
		// turn comes.
		for(int slot = 0; slot < 9; slot++)
			if(slots(game)[slot] != -1 && slots(game)[slot] != slot){
				int[] cell = freeCell(game);
				moveBlock(game, slots(game)[slot], cell[0], cell[1]);
			}
		
		for(int slot = 0; slot < 9; slot++)
			if(slots(game)[slot] != slot){
				
				// Only the last drop solves the board, so waiting before it makes the solve time
				// lastDropAt or later.
				if(slot == 8)
					waitFor(() -> seconds() >= lastDropAt);
				
				moveBlock(game, slot, boardX(slot), boardY(slot));
			}
		
		assertTrue(flag(game, "solved"));
	}
	
	/**
	 * Pauses the game with * and picks Quit Game.
	 */
	static MenuScreen quit(PuzzleCanvas game){
		
		// * opens the pause menu; entry 3 is Quit Game.
		hold(Canvas.KEY_STAR, () -> flag(game, "menuOpen"));
		reach(() -> game("menuIndex"), 3, DOWN, UP);
		hold(FIRE, () -> current() instanceof MenuScreen);
		
		return (MenuScreen) current();
	}
}
