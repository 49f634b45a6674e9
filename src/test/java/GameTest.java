import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 4: the 1 Player game, its board rules, its help and its best time

public class GameTest{
	
	@BeforeClass
	public static void startToList(){
		Host.startToList();
	}
	
	/**
	 * Solves the board, then Fire on "Puzzle Solved!" until the next puzzle is dealt.
	 */
	private static int solveAndGoOn(PuzzleCanvas game, int lastDropAt){
		
		// The clock is read at the moment of solving, before Fire moves on to the next puzzle.
		Host.solve(game, lastDropAt);
		int time = Host.seconds();
		
		// Fire is held until the solved flag drops, so the game is known to have read it.
		Host.hold(Host.FIRE, () -> !Host.flag(game, "solved"));
		Host.dealt();
		
		return time;
	}
	
	@Test
	public void onePlayerShowsHelpThenSolvesAndSavesTheBest() throws Exception{
		
		// A best time of 0 counts as none saved, which is what opens the help.
		MainMidlet.settings.saveSettings(0, 30, 2);
		PuzzleCanvas game = (PuzzleCanvas) Host.choose(0);
		
		// No best time yet: help lines 0 to 19, five a page, closed after the last ...
		
		assertTrue(Host.flag(game, "showingHints"));
		// hintEnd is the last help line itself, not one past it.
		assertEquals(19, Host.game("hintEnd"));
		
		for(int page = 5; page < 20; page += 5){
			int next = page;
			Host.hold(Host.FIRE, () -> Host.game("hintStart") == next);
			assertTrue(Host.flag(game, "showingHints"));
		}
		
		Host.hold(Host.FIRE, () -> !Host.flag(game, "showingHints"));
		
		int time = solveAndGoOn(game, 0);
		
		assertEquals(time, Host.saved().getBestScore());
		// -1 marks an empty slot: the newly dealt puzzle has no block in slot 0.
		assertEquals(-1, Host.slots(game)[0]);
		
		Host.quit(game);
	}
	
	@Test
	public void aSlowerSolveKeepsTheSavedBestAndAFasterOneReplacesIt() throws Exception{
		
		MainMidlet.settings.saveSettings(0, 30, 2);
		PuzzleCanvas game = (PuzzleCanvas) Host.choose(0);
		
		Host.hold(Canvas.KEY_NUM0, () -> !Host.flag(game, "showingHints"));
		
		// The last drop comes at 12 seconds or later, so a later solve can be faster.
		int slow = solveAndGoOn(game, 12);
		assertEquals(slow, Host.saved().getBestScore());
		
		// A solve ending at slow + 1 is slower and must not replace the saved best.
		assertTrue(solveAndGoOn(game, slow + 1) > slow);
		assertEquals(slow, Host.saved().getBestScore());
		
		int fast = solveAndGoOn(game, 0);
		assertTrue(fast < slow);
		assertEquals(fast, Host.saved().getBestScore());
		
		Host.quit(game);
	}
	
	@Test
	public void dropsOnATakenCellOrBesideAnotherColourAreRefused() throws Exception{
		
		MainMidlet.settings.saveSettings(0, 30, 2);
		PuzzleCanvas game = (PuzzleCanvas) Host.choose(0);
		
		// 0 closes the help at once ...
		
		Host.hold(Canvas.KEY_NUM0, () -> !Host.flag(game, "showingHints"));
		// hintStart is still on the first page, so 0 skipped the paging.
		assertEquals(0, Host.game("hintStart"));
		
		// The cursor stops at the edges of the 5x5 cells ...
		
		int left = Host.boardX(0) - 24;
		int top = Host.boardY(0) - 24;
		
		// The key is held 300 ms against the edge; the cursor must not move past it.
		Host.press(Host.UP, 300);
		Host.press(Host.LEFT, 300);
		assertEquals(left, Host.cursorX());
		assertEquals(top, Host.cursorY());
		
		// 96 is four cells: the bottom-right corner of the 5x5 area.
		Host.moveTo(left + 96, top + 96);
		Host.press(Host.DOWN, 300);
		Host.press(Host.RIGHT, 300);
		assertEquals(left + 96, Host.cursorX());
		assertEquals(top + 96, Host.cursorY());
		
		// A block whose bottom is not the colour of the centre block's top ...
		
		PuzzleBlock[] blocks = Host.blocks(game);
		// Slots run row by row, three to a row, so slot 4 is the centre.
		int centre = Host.slots(game)[4];
		int pick = 0;
		
		// Frame 2 is a block's bottom side and frame 0 its top; blocks that would match are
		// skipped.
		while(pick == centre || blocks[pick].getFrame(2) == blocks[centre].getFrame(0))
			pick++;
		
		int block = pick;
		Host.moveTo(blocks[block].getX(), blocks[block].getY());
		Host.hold(Host.FIRE, () -> Host.held() == block);
		
		// Refused on the taken centre and above the centre: the block stays held ...
		
		Host.moveTo(Host.boardX(4), Host.boardY(4));
		// Host.fire waits only for the key to be read, since a refused drop changes nothing else
		// to wait on.
		Host.fire(game);
		assertEquals(block, Host.held());
		
		// Slot 1 is the cell directly above the centre.
		Host.moveTo(Host.boardX(1), Host.boardY(1));
		Host.fire(game);
		assertEquals(block, Host.held());
		assertEquals(-1, Host.slots(game)[1]);
		
		// Off the board any empty cell takes it ...
		
		int[] cell = Host.freeCell(game);
		Host.moveTo(cell[0], cell[1]);
		Host.hold(Host.FIRE, () -> Host.held() == -1);
		
		assertEquals(cell[0], blocks[block].getX());
		assertEquals(cell[1], blocks[block].getY());
		
		Host.quit(game);
	}
	
	@Test
	public void anImageThatFailedToLoadShowsOneError(){
		
		PuzzleCanvas game = (PuzzleCanvas) Host.choose(0);
		
		// Clearing the static image as a failed load would leave it; the canvas must then show one
		// error form.
		Host.set(PuzzleCanvas.class, "backgroundImage", null);
		Host.oops();
		assertFalse(Host.flag(game, "running"));
	}
}
