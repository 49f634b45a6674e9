/*
 * Tests the 2 Players game. Player 1 solves a dealt puzzle, and that time becomes player 2's
 * target, shown as the last help line, while player 2 gets the same puzzle. A solve within the
 * target is won, and a clock past it ends the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 5: the 2 Players game

public class TwoPlayerTest{
	
	@BeforeClass
	public static void startToList(){
		Host.startToList();
	}
	
	/**
	 * The blocks' places and side colours.
	 */
	private static String puzzle(PuzzleCanvas game){
		
		// Records each block's x, y and four side frames, so equal strings mean the same layout
		// and colours.
		StringBuilder text = new StringBuilder();
		
		for(PuzzleBlock block : Host.blocks(game)){
			
			text.append(block.getX()).append(',').append(block.getY());
			
			for(int side = 0; side < 4; side++)
				text.append(',').append(block.getFrame(side));
			
			text.append(' ');
		}
		
		return text.toString();
	}
	
	/**
	 * Player 1's help and solve, then player 2's help with the target; returns the target.
	 */
	private static int playerOne(PuzzleCanvas game, int lastDropAt){
		
		assertEquals(20, Host.game("hintStart"));
		assertEquals(24, Host.game("hintEnd"));
		Host.hold(Host.FIRE, () -> !Host.flag(game, "showingHints"));
		
		Host.solve(game, lastDropAt);
		int time = Host.seconds();
		
		Host.hold(Host.FIRE, () -> Host.flag(game, "showingHints"));
		Host.dealt();
		
		assertEquals(time, PuzzleCanvas.targetSeconds);
		assertEquals(25, Host.game("hintStart"));
		assertEquals(29, Host.game("hintEnd"));
		// A 12 second solve gives the line "12 seconds".
		assertEquals(time + " seconds", HelpText.getLine(29));
		
		Host.hold(Host.FIRE, () -> !Host.flag(game, "showingHints"));
		
		return time;
	}
	
	@Test
	public void playerTwoWinsOnTheSamePuzzleWithinTheTarget(){
		
		PuzzleCanvas game = (PuzzleCanvas) Host.choose(1);
		String puzzle = puzzle(game);
		
		// Player 1's last drop waits until second 12, leaving player 2 room to finish within the
		// target.
		int target = playerOne(game, 12);
		assertEquals(puzzle, puzzle(game));
		
		Host.solve(game, 0);
		
		assertFalse(Host.flag(game, "gameOver"));
		assertTrue(Host.seconds() <= target);
		
		Host.hold(Host.FIRE, () -> Host.current() instanceof MenuScreen);
	}
	
	@Test
	public void playerTwoPastTheTargetLoses(){
		
		PuzzleCanvas game = (PuzzleCanvas) Host.choose(1);
		// A quick player 1 solve gives a short target that player 2 overshoots without moving.
		int target = playerOne(game, 0);
		
		Host.waitFor(() -> Host.flag(game, "gameOver"));
		// The game ends as soon as the clock passes the target, so a 5 second target leaves it
		// reading 6.
		assertEquals(target + 1, Host.seconds());
		
		Host.hold(Host.FIRE, () -> Host.current() instanceof MenuScreen);
	}
}
