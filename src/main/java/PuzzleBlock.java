import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// PuzzleBlock class for Quick

public final class PuzzleBlock{
  
  private Sprite[] smallSprites = null;
  private Sprite mainSprite = null;
  
  /**
   * Each block is a 24 by 24 main sprite with four 10 by 10 edge sprites, one per side.
   */
  public PuzzleBlock(Image mainImage, Image smallImage){
    
    // Create main sprite ...
    
    mainSprite = new Sprite(mainImage, 24, 24);
    mainSprite.setFrame(0);
    mainSprite.setVisible(false);
    
    // Create small sprites ...
    
    smallSprites = new Sprite[4];
    
    for(int i = 0; i < 4; i++){
      
      smallSprites[i] = new Sprite(smallImage, 10, 10);
      smallSprites[i].setVisible(false);
    }
    
    // Rotate small sprites ...
    
    smallSprites[0].setTransform(Sprite.TRANS_NONE);     
    // Rotations order the edges top, right, bottom, left, matching the positions set in
    // setPosition.
    smallSprites[1].setTransform(Sprite.TRANS_ROT90);
    smallSprites[2].setTransform(Sprite.TRANS_ROT180);
    smallSprites[3].setTransform(Sprite.TRANS_ROT270);
    
    // Set the default frame ...
    
    setFrames(0, 0, 0, 0);
    
    // Set starting position ...
    
    setPosition(0, 0);
  }
  
  public final void setVisible(boolean visible){
    
    // Set sprite visibility ...
    
    mainSprite.setVisible(visible);
    
    for(int i = 0; i < 4; i++)
      smallSprites[i].setVisible(visible);
  }
  
  public final boolean isVisible(){
    
    // Return sprite visibility ...
    
    return mainSprite.isVisible();
  }
  
  /**
   * The frame of each edge sprite selects that side's colour; f0 to f3 run top, right, bottom,
   * left.
   */
  public final void setFrames(int f0, int f1, int f2, int f3){
    
    // Initialize sprite frames ...
    
    smallSprites[0].setFrame(f0);
    smallSprites[1].setFrame(f1);
    smallSprites[2].setFrame(f2);
    smallSprites[3].setFrame(f3);
  }
  
  /**
   * Returns -1 for indexes outside 0 to 3.
   */
  public final int getFrame(int index){
    
    // Check index and return frame ...
    
    if(index >= 0 && index < 4)
      return smallSprites[index].getFrame();
    else
      return -1;
  }
  
  public final void setPosition(int x, int y){
    
    // Set sprite positions ...
    
    mainSprite.setPosition(x, y);
    
    // Set sprite small sprite positions ...
    
    smallSprites[0].setPosition(x + 7, y);
    // Offsets 7 and 14 centre each 10 pixel edge sprite along a side of the 24 pixel block: 7 + 10
    // + 7 = 24.
    smallSprites[1].setPosition(x + 14, y + 7);
    smallSprites[2].setPosition(x + 7, y + 14);
    smallSprites[3].setPosition(x, y + 7);
  }
  
  public final int getX(){
    
    // Return the main sprite x position ...
    
    return mainSprite.getX();
  }
  
  public final int getY(){
    
    // Return the main sprite y position ...
    
    return mainSprite.getY();
  }
  
  public final void paint(Graphics graphics){
    
    // Paint the Puzzle Block sprites to the graphics context ...
    
    mainSprite.paint(graphics);
    
    smallSprites[0].paint(graphics);
    smallSprites[1].paint(graphics);
    smallSprites[2].paint(graphics);
    smallSprites[3].paint(graphics);
  }
  
  public final void release(){
    
    // Release the Puzzle Block objects ...
    
    smallSprites = null;
    // Any call after this throws a NullPointerException.
    mainSprite = null;
  }
}
