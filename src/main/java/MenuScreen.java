import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// MenuScreen class for Quick

public final class MenuScreen extends GameCanvas implements Runnable, CommandListener{
  
  boolean running = false;
  boolean keyHeld = false;
  boolean soundOn = false;
  boolean loading = false;
  boolean fireHeld = false;
  
  MainMidlet midlet = null;
  
  /**
   * Static, so the values set by the newest MenuScreen are seen by every instance.
   */
  static int width, selected, height, menuTop;
  
  // Music Player ...
  
  public static SoundPlayer music = null;
  
  // Command objects ...
  
  Command soundCommand = null;
  
  // Constants ...
  
  static final int lineHeight = Resources.defaultFont.getHeight();
  /**
   * Half a line of spacing between menu items; with a 14 pixel font this is 7.
   */
  static final int lineGap = lineHeight/2;
  
  private int itemCount = 6;
  private int firstItem = 0;
  private int underlineWidth = 0;
  private int typedChars = 0;
  /**
   * 0 and 1 are the two splash images advanced by Fire; 2 is the item list with the bouncing dot.
   */
  private int state = 0;
  private int bestScore; // The player's best score ...
  
  static final String[] menuItems = {
    
    "1 Player",
    "2 Players",
    "Help",
    "Instructions",
    "About",
    "Exit",
  };
  
  // Bouncing dot position and speed ...
  
  private int logoX = 0;
  private int logoY = 0;
  private int dx = 0;
  private int dy = 0;
  
  // Strings ...
  
  private StringBuffer textBuffer = null;
  private char[] charBuffer = null;
  
  // Thread ...
  
  Thread thread;
  
  // Background ...
  
  private static Image backgroundImage = null;
  private static Image buttonImage = null;
  private static Image lightImage = null;
  private static final Image logoFrame = Resources.loadImage("/a.png");
  
  public MenuScreen(MainMidlet engine, int menuState, boolean sound, Settings settings){
    // false keeps keyPressed and keyReleased events flowing, which the fire and key flags rely on.
    super(false);
    
    // Initialize variables ...
    
    reset();
    
    // Set after reset, because reset writes state back to 0.
    this.state = menuState;
    midlet = engine;
    soundOn = sound;
    
    // Create the Music Player and start the music ...
    
    if(soundOn)
      if(music == null){
      
        music = new SoundPlayer();

        // 0 selects MIDI in SoundPlayer.load.
        music.load("/a.mid", (byte) 0);
        
        while(!music.isReady());
        
        // -1 makes the tune loop without end.
        music.play(-1);
      }
    
    // Set this Canvas to Full Screen Mode ...
    
    setFullScreenMode(true);
    
    // Get the width and the height ...
      
    width = getWidth();
    height = getHeight();
    
    // Create Command objects ...
    
    soundCommand = new Command("Sound", Command.BACK, 1);
    addCommand(soundCommand);
    
    setCommandListener(this);
    
    try{
    
      // Load Graphics ...
      
      backgroundImage = Resources.loadImage("/c.png");
      lightImage = Resources.loadImage("/l.png");
      buttonImage = Resources.loadImage("/b.png");
    
      // Create StringBuffer to hold the text ...
      
      if(textBuffer == null)
        textBuffer = new StringBuffer();
      
      // Create char array buffer to hold the text chars ...
      
      if(charBuffer == null)
        charBuffer = new char[128];
      
      // Load custom settings for the Player ...
      
      settings.loadSettings();
      bestScore = settings.getBestScore();
    }
    catch(Exception error){
      midlet.showError("menuScreen", error);
    }
    
    // Number of menu items and first menu item ...
    
    itemCount = 6;
    firstItem = 0;
    
    // Get the pixel for menu to start drawing from top of Midlet drawing surface ...
    
    menuTop = (lineHeight * itemCount) + ((itemCount - 1) * lineGap);
    // Centres the block vertically and drops it 5 pixels: six items of 14 pixels with 7 pixel gaps
    // give 119, so a 208 high screen gives (208-119)/2+5 = 49.
    menuTop = ((height - menuTop)/2) + 5;
  
    // Start from the top menu item ...
    
    selected = firstItem;
  }
  
  private void reset(){
    
    fireHeld = false;
    loading = false;
    keyHeld = false;
    running = false;
    // This drops the static reference without releasing the player; stop releases it first.
    music = null;
    soundCommand = null;
    itemCount = 6;
	state = 0;
    firstItem = 0;
    underlineWidth = 0;
    typedChars = 0;
    logoX = 0;
    logoY = 0;
    dx = 0;
    dy = 0;
    textBuffer = null;
    charBuffer = null;
    lightImage = null;
	buttonImage = null;
    backgroundImage = null;
  }
  
  public final void start(){
    
    // Start a seperate Thread for the Midlet ...
    
    thread = new Thread(this);
    running = true;
    thread.start();
  }
  
  public final void stop(){
    
    // Stop and release the music, then reset the screen ...
    
    if(music != null){
      music.stop();
      music.release();
    }
    
    // Clearing running inside reset is what ends the run loop after its current frame.
    reset();
    thread = null;
  }
  
  public final void run(){
    
    while(running){
      
      // Plain old run Thread method ...
      
      try{
        draw(getGraphics());
        flushGraphics();
        
        try{
          // Roughly 33 frames per second; the underline and typing animations advance once per
          // frame.
          Thread.sleep(30);
        }
        catch(Exception error){}
      }
      catch(Exception error){
        logError(error);
      }
    }
  }
  
  private static void logError(Exception error){
    System.out.println(error.getMessage());
    System.out.println(error);
    error.printStackTrace();
  }
  
  private void drawText(String text, int x, int y, int anchor, Graphics graphics){
    
    if(text != null && graphics != null && textBuffer != null && charBuffer != null){
      
      // Delete all of the characters in the StringBuffer ...
      
      textBuffer.delete(0, textBuffer.length());
      
      // Append text to StringBuffer ...
      
      textBuffer.append(text);
      
      // Put the characters into the char array ...
      
      textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
      
      // Draw the text from the char array ...
      
      graphics.drawChars(charBuffer, 0, textBuffer.length(), x, y, anchor);
    }
  }
  
  private void draw(Graphics graphics){
  
    try{
	    // Draw the background Image to the offscreen buffer ...
      
		for(int y = 0; y < height; y += 128)
			for(int x = 0; x < width; x += 128)
				graphics.drawImage(backgroundImage, x, y, Graphics.TOP|Graphics.LEFT);
  
      // Draw the menu on the offscreen buffer ...
      
      if(loading){
        
        // Stop the thread ...
        
        stop();
        
        // Open the puzzle screen ...
        
        midlet.openScreen(selected, soundOn);
        return;
      }
	  else if(state == 0){
          
          graphics.setColor(0x000000);
          graphics.fillRect(0, (height/2) -64, width - 1, 128);
          
          graphics.drawImage(buttonImage, width/2, height/2, Graphics.HCENTER|Graphics.VCENTER);
          
          // keyHeld demands a release between presses, so a single held Fire advances only one
          // state.
          if(fireHeld && !keyHeld){
            fireHeld = false;
            keyHeld = true;
            state++;
          }
      }
	  else if(state == 1){
          
          graphics.setColor(0x000000);
          graphics.fillRect(0, (height/2) -64, width - 1, 128);
          
          graphics.drawImage(lightImage, width/2, height/2, Graphics.HCENTER|Graphics.VCENTER);
          
          if(fireHeld && !keyHeld){
            fireHeld = false;
            keyHeld = true;
            state++;
          }
      }
      else{
        
        // The dot is treated as 16 pixels wide when bouncing; speed reverses at each edge in 8
        // pixel steps.
        if(logoX + 16 >= width)
            dx = -8;
        if(logoX <= 0)
            dx = 8;

        if(logoY + 16 >= height)
            dy = -8;
        if(logoY <= 0)
            dy = 8;
            
        logoX += dx;
        logoY += dy;

        graphics.setColor(0xFFFFFF);
        graphics.drawLine(logoX, logoY, logoX, logoY);
		
		if(state == 2){
          
          // Draw the menu items and the title shadow ...
      
          for(int item = firstItem; item < itemCount; item++){	  
            
            // Mark the selected item and draw the title above the menu items ...
            
            graphics.setFont(Resources.boldFont);
            
            graphics.setColor(0x000000);
            // Drawn once per item, offset by item pixels, building a diagonal shadow under the
            // white title drawn after the loop.
            drawText("Q u i c k", (width/2) - item, item, Graphics.TOP|Graphics.HCENTER, graphics);
                      
            graphics.setFont(Resources.defaultFont);
            
            if(item == selected){
              
              graphics.setColor(0x6666FF);
              
              // Draw lines arrow animation ...
                  
              if(underlineWidth < 50)
                  underlineWidth += 4;
              
              graphics.fillRect((width/2), menuTop + (item * lineHeight) + lineGap, underlineWidth, lineHeight -1);
              graphics.fillRect((width/2) - underlineWidth, menuTop + (item * lineHeight) + lineGap, underlineWidth, lineHeight -1);
              
              // The best score shows only while 1 Player is selected and after a score above zero
              // has been saved.
              if(selected == 0 && bestScore > 0){
                
                graphics.fillRect(0, height - lineHeight, underlineWidth + 5, lineHeight -1);
                graphics.setColor(0xFFFFFF);
                drawText("Best : " + bestScore, 2, height, Graphics.BOTTOM|Graphics.LEFT, graphics);
              }
              
              graphics.setColor(0xCCFF00);
              
              // Reveals one more character of the label each frame; arrows reset typedChars to 0
              // to replay it.
              if(typedChars < menuItems[item].length())
                  typedChars++;
              else
                  typedChars = menuItems[item].length();
                  
              drawText(menuItems[item].substring(0, typedChars), (width/2), menuTop + (item * lineHeight) + lineGap, Graphics.TOP|Graphics.HCENTER, graphics);
            }
            else{
              
              graphics.setColor(0x33FF00);
              drawText(menuItems[item], (width/2), menuTop + (item * lineHeight) + lineGap, Graphics.TOP|Graphics.HCENTER, graphics);
            }    
          }
            
          graphics.setFont(Resources.boldFont);
          graphics.setColor(0xFFFFFF);
          
          // Draw the menu title above the drawn menu ...
          
          drawText("Q u i c k", width/2, 0, Graphics.TOP|Graphics.HCENTER, graphics);
          
          // Check for a keypress and if it is a Fire Button ...
		  
          if(fireHeld && !keyHeld){
            
            fireHeld = false;
            keyHeld = true;
            
            // Stop the thread and go to the menu option ...
			
            if(selected == 0 || selected == 1){
              
              // Games wait one frame so Loading can show; info screens and Exit open at once.
              loading = true;
              
              graphics.setColor(0);
              graphics.fillRect(0, 0, width, height);
              graphics.setColor(0xCCFF00);
              drawText("Loading...", width/2, (height/2) - 8, Graphics.TOP|Graphics.HCENTER, graphics);
            }
            else{
			  
              stop();
              midlet.openScreen(selected, soundOn);
			}
          }
        }
      }
  
      // Draw the frame image in the bottom-right corner ...
	  
	  graphics.drawImage(logoFrame, width, height, Graphics.BOTTOM|Graphics.RIGHT);
    }
    
    catch(Exception error){
      // Stop the thread, so the error is shown once and not again each frame ...
      stop();
      midlet.showError("draw2D", error);
    }
  }
  
  /**
   * Toggles music; turning it on only builds a player when none exists.
   */
  public final void commandAction(Command command, Displayable displayable){
    
    // Toggle the sound ...
    
    if(command == soundCommand){
      
      if(soundOn == false){
        
        soundOn = true;
        
        // Create and start the Music Player ...
        
        if(music == null){
          
          music = new SoundPlayer();

          music.load("/a.mid", (byte) 0);
          
          while(!music.isReady());
		  
          music.play(-1);
		  
		  return;
        }
      }
      else{
        
        soundOn = false;
        
        // Stop and release the Music Player ...
        
        if(music != null){
          
          music.stop();
          music.release();
          
          music = null;
        }
      }
    }
  }
  
  protected final void keyPressed(int key) {
    
	if(state > 1){
		
		if(getGameAction(key) == Canvas.UP || key == Canvas.KEY_NUM2){

		  // Moving up from the first item wraps to the last, and down from the last wraps to the
		  // first.
		  if(state == 2 && selected - 1 >= firstItem)
			  selected--;
		  else if(state == 2 && selected - 1 < firstItem)
			  selected = itemCount - 1;
      
		  // Reset the underline width ...
		  
		  underlineWidth = 0;
		  typedChars = 0;
		}
		else if(getGameAction(key) == Canvas.DOWN || key == Canvas.KEY_NUM8){

		  if(state == 2 && selected + 1 < itemCount)
			  selected++;
		  else if(state == 2 && selected + 1 >= itemCount)
			  selected = firstItem;
      
		  underlineWidth = 0;
		  typedChars = 0;
		}
	}
    
    // Fire is recorded in every state so the splash images can be skipped.
    if(getGameAction(key) == Canvas.FIRE || key == Canvas.KEY_NUM5)
      fireHeld = true;
  }
  
  protected final void keyReleased(int key){
    
    if(getGameAction(key) == Canvas.FIRE || key == Canvas.KEY_NUM5)
      keyHeld = false;
  }
  
  public final void showNotify(){}
  public final void hideNotify(){}
}
