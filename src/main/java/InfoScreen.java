import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// Information Screen for Quick

// Shows a titled text form with a Back command that returns to the menu

public final class InfoScreen implements CommandListener{
	
	Command backCommand = null;
	Command startCommand = null;
	
	MainMidlet midlet = null;
	
	Form form = null;
	
	boolean soundOnReturn;
	
	public InfoScreen(MainMidlet engine){
		
		midlet = engine;
		
		backCommand = null;
		startCommand = null;
		
		backCommand = new Command("Back", Command.BACK, 1);
		// Created but never added to any form, so the Start branch in commandAction is never
		// reached.
		startCommand = new Command("Start", Command.OK, 1);
	}
	
	public final Form buildForm(String title, String text, boolean sound){
		
		form = null;
		form = new Form(title);
		
		form.append(text);
		
		// Add the back command ...
		
		form.addCommand(backCommand);
		form.setCommandListener(this);
		
		// Carries the sound setting so Back rebuilds the menu with the same music state.
		soundOnReturn = sound;
		
		return form;
	}
	
	public final void commandAction(Command command, Displayable displayable){
		
		// Return to the menu ...
		
		if(command == backCommand)
			midlet.showMenu(soundOnReturn);
		
		if(command == startCommand)
			midlet.openScreen(4, false);
	}
}
