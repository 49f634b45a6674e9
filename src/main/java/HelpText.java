// Help Text class for Quick

// Contains and provides Help Text for Quick's In Game Help

public final class HelpText{
  
  // HelpText variables ...
  
  private static String text = null;
  
  /**
   * Returns help line number which, 0 to 29, by storing it in the shared static text and returning
   * that. An index outside 0 to 29 matches no case, so it returns whatever line was stored last,
   * or null before any valid call.
   */
  public static String getLine(int which){
    
    // Return a line of text depending on input ...
    
    switch(which){
      
      case 0 : text = "Use the direction keys to";
               break;
      
      case 1 : text = "move the cursor and the";
               break;
      
      case 2 : text = "Fire key to select a";
               break;
      
      case 3 : text = "Block. Press the Fire";
               break;
      
      case 4 : text = "key again to place the";
               break;
      
      case 5 : text = "block. The object is to";
               break;
      
      case 6 : text = "place all of the blocks";
               break;
      
      case 7 : text = "in their correct";
               break;
      
      case 8 : text = "positions in the grid.";
               break;
      
      case 9 : text = "A block can only be"; 
               break;
      
      case 10 : text = "placed in an empty";
                break;
      
      case 11 : text = "square in the grid.";
                break;
       
      case 12 : text = "Each block has 4";
                break; 
      
      case 13 : text = "colours on its sides.";
                break; 
                
      case 14 : text = "In the grid, a block";
                break;
                
      case 15 : text = "can only be placed";
                break; 
                
      case 16 : text = "next to another block";
                break;
                
      case 17 : text = "if their adjacent";
                break;
                
      case 18 : text = "sides are the same";
                break; 
                
      case 19 : text = "colour.";
                break;
                
      case 20 : text = "- Player 1's Turn -";
                break;
      
      // An empty line gives a blank row under the first player's heading.
      case 21 : text = "";
                break;
                
      case 22 : text = "Try to solve the";
                break; 
                
      case 23 : text = "puzzle in the least";
                break;
                
      case 24 : text = "possible time.";
                break; 
                
      case 25 : text = "- Player 2's Turn -";
                break;
                
      case 26 : text = "Try to solve the";
                break;
          
      case 27 : text = "puzzle quicker than";
                break; 
                
      case 28 : text = "Player 1's time of";
                break;
                
      // Built again on every call from the current PuzzleCanvas.targetSeconds, so it shows the
      // time to beat as it is now; for example, 42 gives "42 seconds".
      case 29 : text = "" + PuzzleCanvas.targetSeconds + " seconds";
                break;
    }
    
    return text;
  }
}
