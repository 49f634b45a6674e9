import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Resources Class for Quick

// Contains static loading methods and resources for a j2me Game

public final class Resources{
	
  // Standard Font for the Game class ...
    
  public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
  public static final Font defaultFont = Font.getDefaultFont();
	  
  // Private constructor ...
	  
  private Resources(){}
  
  /**
   * Returns null when the resource cannot be loaded; callers draw that null, which fails inside
   * their own error handlers.
   */
  public static final Image loadImage(String resourceName){
    	
    // Create a Image object from a resource name ...

    Image image = null;

    try{
      image = Image.createImage(resourceName);
    }
    catch(Exception error){}
    
    return image;
  } 
}
