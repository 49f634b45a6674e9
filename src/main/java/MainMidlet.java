/*
 * Runs the game as a MIDlet: it sets up the stored settings, then switches the one Display between
 * a menu canvas, a puzzle canvas and text forms. The menu and info screens call back into
 * showMenu, openScreen and quit, so control goes from the menu through openScreen to a game or a
 * form, and back through showMenu. inMenu tells startApp whether to show the menu or the puzzle
 * canvas when the MIDlet starts, and soundOn carries the sound choice from one screen to the next.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// Quick - A Puzzle Game

public class MainMidlet extends MIDlet{
	
	// Resources ...
	
	private Display display = null;
	/**
	 * Kept after a game opens so that case 6 can show the same canvas again to resume it.
	 */
	private PuzzleCanvas puzzleScreen = null;
	boolean soundOn = false;
	boolean inMenu = false;
	
	MenuScreen menuScreen = null;
	InfoScreen infoScreen = null;
	
	/**
	 * Static and created once in the constructor, then passed to every MenuScreen and
	 * PuzzleCanvas.
	 */
	static Settings settings = null;
	
	public MainMidlet(){
		
		try{
			// The Settings constructor only records the store name; the record store is opened
			// later, when loadSettings runs.
			settings = new Settings("QuickSaveRMS");
		}
		catch(Exception error){
			showError("main", error);
		}
				
		// Start with the menu canvas ...
		
		inMenu = true;
	}
	
	/* Start the MIDlet */
	
	protected void startApp() throws MIDletStateChangeException{
		
		// Get the Display for this MIDlet ...
		
		display = Display.getDisplay(this);
		
		// Show the starting Screen ...
		
		if(inMenu == true){
			
			// Stop a Menu Screen if one exists ...
			
			if(menuScreen != null)
				menuScreen.stop();
			
			menuScreen = null;
			// State 0 starts the menu at its first intro picture, while showMenu passes 2 to go
			// straight to the item list. The old menu is stopped first so that its thread and
			// music do not keep running.
			menuScreen = new MenuScreen(this, 0, soundOn, settings);
			menuScreen.start();
			
			display.setCurrent(menuScreen);
		}
		else
			display.setCurrent(puzzleScreen);
	}
	
	/**
	 * Stores the sound choice so that later screens opened from this menu keep it.
	 */
	protected final void showMenu(boolean sound){
		
		// Show the menu by creating another Screen to display ...
		
		soundOn = sound;
		
		menuScreen = null;
		menuScreen = new MenuScreen(this, 2, soundOn, settings);
		menuScreen.start();
		
		display.setCurrent(menuScreen);
		
		// Set so that a later startApp brings back the menu and not the puzzle canvas.
		inMenu = true;
	}
	
	protected final void quit(){
		
		// Leave the menu state ...
		
		inMenu = false;
		
		// Quit the game ...
		
		notifyDestroyed();
	}
	
	/**
	 * Back on this form calls showMenu with the current soundOn.
	 */
	protected final void showError(String in, Exception error){
		
		// Form for Info Screen ...
		
		infoScreen = null;
		infoScreen = new InfoScreen(this);
		
		// Display an error to the user ...
		
		display.setCurrent
		(
			infoScreen.buildForm
			(
				"Oops!", 
				"Quick has encountered the following error in " + in + ":\n\n"
					+ error + "\n\n"
					+ "Please report this error to Sam by sending an e-mail containing the message above to bugs@puzzle-studio.example",
				soundOn
			)
		);
	}
	
	/**
	 * which matches the MenuScreen item index: 0 and 1 open a new puzzle canvas, 2 to 4 show a
	 * text form, 5 exits and 6 resumes the existing game.
	 */
	public final void openScreen(int which, boolean sound){
		
		// Choose a screen to open ...
		
		try{
		
			switch(which){
			
				case 0 : // Open a Game Screen ...
						 
						 // Cleared so that startApp shows the puzzle canvas and not the menu.
						 inMenu = false;
						 
						 puzzleScreen = null;
						 display = Display.getDisplay(this);
						 puzzleScreen = new PuzzleCanvas(this, 0, settings, sound);
						 puzzleScreen.start();
						 
						 display.setCurrent(puzzleScreen);
						 break;
						 
				case 1 : // Open a Game Screen ...
				
						 inMenu = false;
				
						 puzzleScreen = null;
						 display = Display.getDisplay(this);
						 // Passes 1, the index of the "2 Players" menu item, where case 0 passes
						 // 0.
						 puzzleScreen = new PuzzleCanvas(this, 1, settings, sound);
						 puzzleScreen.start();
						 
						 display.setCurrent(puzzleScreen);
						 break;
						 
				case 2 : // Open the Info Screen (Help) ...
						 
						 // Text forms count as menu state, so a restart goes back to the menu and
						 // not to the form.
						 inMenu = true;
						 
						 infoScreen = null;
						 infoScreen = new InfoScreen(this);
						 
						 // The sound flag given to buildForm is handed back to showMenu when Back
						 // is pressed, so the choice survives the visit.
						 display.setCurrent
						 (
							infoScreen.buildForm
							(
								"Help",
								"The Controls...\n\nCursor Up: Push the UP (2) Key.\n\n"
									+ "Cursor Down: Push the DOWN (8) Key.\n\n"
									+ "Cursor Left: Push the LEFT (4) Key.\n\n"
									+ "Cursor Right: Push the RIGHT (6) Key.\n\n"
									+ "Select: Fire (5) Key.\n\n"
									+ "Skip Text: 0 Key.\n\n"
									+ "Pause Game: Press the asterisk (*) Key or the Right Soft Key to pause the game and show the pause menu. In this menu, you can change the game delay and key sensitivity (lower numbers give faster gameplay). Also, you can toggle the Level of Detail in the game and quit to the main menu.\n\n"
									+ "In the main menu, you can use the RIGHT SOFT KEY to toggle sound on and off.",
								sound
							)
						 );
						 break;
						 
				case 3 : // Open the Info Screen (Instructions) ...
						 
						 inMenu = true;
						 
						 infoScreen = null;
						 infoScreen = new InfoScreen(this);
						 
						 display.setCurrent
						 (
							infoScreen.buildForm
							(
								"Instructions",
								"Solve each puzzle by placing the blocks into the grid in their correct positions.\n\n"
									+ "Blocks can only be placed in empty squares on the grid. Each block has a colour on its four sides. A block can only be placed into the grid if the adjacent squares are empty or if it is placed next to another block which has the same colour on its side as this block's side.\n\n"
									+ "Blocks outside of the grid can be placed in any way.\n\n"
									+ "In a 2 player game, player 1 tries to solve the puzzle in the fastest time, then player 2 tries to beat this time.",
								sound
							)
						 );
						 break;
						 
				case 4 : // Open the Info Screen (About) ...		
						 
						 inMenu = true;
						 
						 infoScreen = null;
						 infoScreen = new InfoScreen(this);
						 
						 display.setCurrent
						 (
							infoScreen.buildForm
							(
								"About",
								"The Credits...\n\nQuick v:1.0\n"
									+ "2007 Sample Studio\n\n"
									+ "Programmer: Sam\n"
									+ "Sample Town\n\n"
									+ "A quick puzzle game born out of boredom to cure boredom!\n\n"
									+ "Please send any bug reports, comments or criticisms to bugs@puzzle-studio.example",
								sound
							)
						 );
						 break;
						 
				case 5 : // Exit the game ...
						 
						 // quit clears inMenu, then ends the MIDlet through notifyDestroyed.
						 quit();
						 break;
						 
				case 6 : // Resume the game ...
						 
						 inMenu = false;
						 // Shows the canvas kept in puzzleScreen, without building a new one, so
						 // the game goes on where it was paused.
						 display.setCurrent(puzzleScreen);
						 break;
			}
		}
		catch(Exception error){
			
			// Form for Info Screen ...
			
			infoScreen = null;
			// Any exception raised while building a screen ends up in this error form; its Back
			// command returns to the menu.
			infoScreen = new InfoScreen(this);
			 
			// Display an error to the user ...
			
			display.setCurrent
			(
				infoScreen.buildForm
				(
					"Oops!", 
					"Quick has encountered the following error:\n\n"
						+ error + "\n\n"
						+ "Please report this error to Sam by sending an e-mail containing the message above to bugs@puzzle-studio.example",
					sound
				)
			);
		}
	}
	
	/* Pause the MIDlet */
	
	protected void pauseApp(){
	}
	
	/* Terminate the application */
			
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException{
		  	
		// Quit ...
		
		notifyDestroyed();
	}
}
