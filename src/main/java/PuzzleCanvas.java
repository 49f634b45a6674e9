/*
 * Runs a nine-tile edge-matching puzzle on a full-screen game canvas, with one thread that
 * repeatedly handles input, advances game logic, draws a frame and counts seconds. startRound
 * deals tiles whose four edge values are generated so that neighbours in a 3x3 layout match, then
 * scatters them around a 3x3 board. handleInput lets the player carry tiles with a cursor and
 * drops them only where each board neighbour's touching edge matches. drawFrame picks the game
 * over, solved, play or pause screen from shared flags that the key callbacks and the timer in run
 * also set. In timed mode the same seed is dealt twice so a second player must beat the first
 * player's time, while untimed mode keeps a best time through Settings; much of the state is
 * static, so reset clears it before each new canvas and again in cleanup.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class PuzzleCanvas extends GameCanvas implements Runnable, CommandListener
{
    /**
     * Owning MIDlet, used to report errors and to return to its main menu when a game ends.
     */
    MainMidlet             midlet              = null;
    /**
     * Background music player, created only when music is enabled; cleanup stops and releases it.
     */
    public static SoundPlayer      midiPlayer          = null;
    /**
     * Persistent store for best score, game delay and key sensitivity, written on quit, on game
     * over and on a new untimed best time.
     */
    private static Settings        settings            = null;
    Thread                 thread              = null;
    private static HelpText        helpText            = null;
    /**
     * The nine puzzle pieces, indexed by their cell 0..8 (row-major) in the generated solution
     * layout, not by where they currently lie.
     */
    private PuzzleBlock[]  tiles               = null;
    /**
     * Sprite drawn under the cursor while a tile is carried; it takes the carried tile's edge
     * frames while that tile is hidden.
     */
    private PuzzleBlock    heldTile          = null;
    Command                menuCommand         = null;
    private static int             screenWidth         = 0;
    private static int             screenHeight        = 0;
    private static int             bestTime            = 0;
    /**
     * Top-left of the 25-pixel cursor box, kept one pixel up and left of the cell it frames, so
     * the cell's tile position is cursorX+1, cursorY+1.
     */
    private static int             cursorX             = 0;
    private static int             cursorY             = 0;
    /**
     * Milliseconds the loop sleeps after each frame; the pause menu keeps it within 1..30.
     */
    private static int             gameDelay           = 30;
    private static int             moveMode            = 0;
    /**
     * Frames a direction key must be held per cursor or menu step; the menu keeps it within 0..15,
     * and 0 or 1 both step every frame.
     */
    private static int             keySensitivity      = 2;
    /**
     * Frames counted toward keySensitivity, zeroed after each step and on key release.
     */
    private static int             keyRepeat           = 0;
    private static int             menuIndex           = 0;
    /**
     * First HelpText line of the current five-line hint page; pages advance by five until this
     * passes hintEnd, the last line of the range.
     */
    private static int             hintStart           = 0;
    private static int             hintEnd             = 0;
    /**
     * 1 draws a plain black background and 2 also tiles backgroundImage; the menu keeps it within
     * 1..2.
     */
    private static int             detail              = 2;
    /**
     * Pixel origin of the 72-pixel 3x3 board; every tile and cursor position is an offset in steps
     * of 24 from it.
     */
    private static int             boardX              = 0;
    private static int             boardY              = 0;
    /**
     * Index into tiles of the carried piece, or -1 when nothing is carried.
     */
    private static int             selectedTile        = -1;
    private static int             elapsedSeconds      = 0;
    /**
     * Player one's finishing time in timed mode; round two ends in game over once elapsedSeconds
     * exceeds it.
     */
    public static int             targetSeconds       = 0;
    /**
     * Seed of the first deal, kept so the timed second round can deal the same layout.
     */
    private static long            seed                = 0;
    /**
     * Start of the current one-second interval; 0 tells run to restart the interval on the next
     * frame.
     */
    private static long            startTime           = 0;
    private static long            elapsedMillis       = 0;
    private Random         random              = null;
    /**
     * Held flags indexed 0 fire, 1 up, 2 down, 3 left, 4 right; the fire flag is cleared by
     * whichever handler consumes it, not on release.
     */
    private boolean[]      keysDown            = null;
    private static final int       fontHeight          = Resources.smallFont.getHeight();
    /**
     * Board contents: slotTiles[k] is the tiles index lying in board slot k (row-major), or -1
     * when empty; the puzzle counts as solved when no slot is -1.
     */
    private int[]          slotTiles           = null;
    /**
     * Set by the timer when the second timed player runs past the target.
     */
    private boolean        gameOver            = false;
    /**
     * Latched when a fire press is consumed and cleared only on release, so one press acts once
     * even though it spans many frames.
     */
    private boolean        fireHeld            = false;
    private boolean        musicEnabled        = false;
    private boolean        solved              = false;
    /**
     * True while the hint or game-over overlay is up; it keeps handleInput from running and stops
     * the timer.
     */
    private boolean        overlayShown        = false;
    /**
     * Asks the next drawFrame to deal a new round before drawing; set once fire is pressed on the
     * solved screen.
     */
    private boolean        restartPending      = false;
    private boolean        menuOpen            = false;
    private boolean        showingHints        = false;
    /**
     * Loop flag for run; cleared by reset and by a drawFrame failure.
     */
    private boolean        running             = false;
    /**
     * Drop veto gathered by the placement checks; handleInput clears it after each drop attempt.
     */
    private boolean        blocked             = false;
    /**
     * Whether the cursor cell is one of the nine board slots, recomputed on each fire press.
     */
    private boolean        onBoard             = false;
    /**
     * Scratch result of the all-slots-filled scan, kept true between scans so each scan can only
     * lower it.
     */
    private boolean        slotsFilled         = true;
    private boolean        timedMode           = false;
    /**
     * In timed mode, true while player one plays and false for round two.
     */
    private boolean        firstRound          = false;
    /**
     * Reused by drawText as a copy area for each string it draws.
     */
    private StringBuffer   textBuffer          = null;
    private char[]         charBuffer          = null;
    private static Image           backgroundImage     = null;
   
    /**
     * gameMode 1 starts a timed two-player game and any other value an untimed one; settings are
     * loaded before the hint choice because a bestTime of 0 selects the full help.
     */
    public PuzzleCanvas(MainMidlet midlet,int gameMode,Settings settings, boolean enableMusic)
    {
        // Passing false keeps keyPressed and keyReleased events coming, which all input here
        // depends on.
        super(false);
        // Clears static state left by an earlier canvas; it must come first, since the lines below
        // set fields that reset would wipe.
        this.reset(); // First call Reset to all the variables
        this.midlet = midlet;
        this.musicEnabled = enableMusic;
        
        menuCommand = new Command("Menu", Command.BACK, 1);
        addCommand(menuCommand);
        setCommandListener(this);
        
        try{            
            PuzzleCanvas.settings = settings;            
            PuzzleCanvas.settings.loadSettings();   // Get hold of loaded settings data
            PuzzleCanvas.bestTime = settings.getBestScore(); // Update local fields with settings data
            PuzzleCanvas.gameDelay = settings.getGameDelay();
            PuzzleCanvas.keySensitivity = settings.getKeySensitivity();
        }
        catch(Exception e) {midlet.showError("Canvas Main", e);}
        
        
        // Size is read after switching to full screen so the board is centred on the whole
        // display.
        setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight(); 
        
        // Centres the 72-pixel board; for example, a 176x208 screen gives boardX 52 and boardY 68.
        boardX = screenWidth/2 - 36;
        boardY = screenHeight/2 - 36;
        
        random = new Random( System.currentTimeMillis() );
        textBuffer = new StringBuffer(128);
        charBuffer = new char[128];
        
        if(gameMode==1)
        {
            timedMode=true;
            targetSeconds=0;
            firstRound=true;
            showingHints=true;
            hintStart=20;
            hintEnd=24;
        }
        
        else
        {
            timedMode=false;
            firstRound=false;
            if(bestTime==0) // If time is zero, then it must be a new game so show help
            {
                showingHints=true;
                hintStart=0;
                hintEnd=19;
            }           
        }        
        // Must run last: it needs random, the buffers and the board origin set above, and it deals
        // the first round.
        loadResources(); // Load art resources onto screen buffer         
    }
    
    
    /*==================================================================================== */
    private void reset()
    {
        // Returns fields to their starting values; called at construction and from cleanup, it
        // leaves bestTime, the screen and board geometry, seed and the tile objects as they are.
        midiPlayer = null;
        settings = null;
        helpText = null;
        menuCommand = null;
        cursorX = 0;
        cursorY = 0;
        gameDelay = 30;
        moveMode = 0;
        keySensitivity = 2;
        keyRepeat = 0;
        menuIndex = 0;
        hintStart = 0;
        hintEnd = 0;
        detail = 2;
        selectedTile = -1;
        elapsedSeconds = 0;
        targetSeconds = 0;
        random = null;
        keysDown = null;
        gameOver = false;
        fireHeld = false;
        solved = false;
        overlayShown = false;
        restartPending = false;
        menuOpen = false;
        showingHints = false;
        running = false;
        blocked = false;
        onBoard = false;
        slotsFilled = true;
        timedMode = false;
        firstRound = false;
        textBuffer = null;
        charBuffer = null;
        slotTiles = null;
        backgroundImage = null;
    }
    
    
    
    /* ====================================================================================
     * Loads all game images and assets from storage onto RAM buffer.
     * Also initiates game engine and sets up all variables */
    private void loadResources()
    {        
        try
        {
            // Start playing the music file via method call
            if(musicEnabled && midiPlayer==null)
            {
                // Music is created only when none exists; reset has nulled midiPlayer before this
                // on each new canvas.
                midiPlayer = new SoundPlayer();                
                midiPlayer.load("/b.mid",(byte) 0);
                // Spin loop here and wait for it to load before we play
                while (!midiPlayer.isReady()) {}
                midiPlayer.play(-1);
            }            
            // Five held-key flags: fire, up, down, left, right.
            keysDown = new boolean[5]; // Input variable fire/up/down/left/right     
            
            slotTiles = new int[9];
            helpText = new HelpText(); // Load help text
            
            Image sprites = Image.createImage("/d.png");  // Create tiles on RAM
            Image highlight = Image.createImage("/e.png");  // Tile frames
            
            // All nine tiles and heldTile are built from the same two images.
            tiles = new PuzzleBlock[9];
            heldTile = new PuzzleBlock(sprites, highlight);
            
            for(int i=0;i<9;i++)
            {
               tiles[i] = new PuzzleBlock(sprites, highlight);
            }
        
            backgroundImage = Image.createImage("/c.png");
        }
        catch(Exception e) {logError(e); midlet.showError("setup", e);}        
        // The first seed is kept in seed so a timed second round can deal the same layout.
        seed=random.nextLong();
        startRound(seed);
    }
    
    
    
    /* ====================================================================================
     * Returns a random value between 0 and the integer value passed in. */
    private int randomIndex(int i)
    {
        // Takes nextInt() modulo i and flips negative remainders, giving 0..i-1; for example,
        // nextInt() of -17 with i = 9 gives -8, returned as 8. i must be positive.
        int newValue = random.nextInt() % i;
        if(newValue < 0) { newValue*=-1; } // Always return positive integers
        if(newValue==i) { newValue=i-1; } // Always return smaller than i
        return newValue;
    }
  
    
    
    /* ====================================================================================
     * Initializes a new game round with the passed in seed value.
     * The seed value is used to randomize the tile locations and order. */
    private void startRound(long seedValue)
    {
        // Re-seeding makes the whole deal depend only on seedValue, so the same seed always gives
        // the same edges and scatter.
        random.setSeed(seedValue);
        int tempIndex = randomIndex(9);
        int storeCenterTile = -1;
        elapsedSeconds = 0;
        startTime = 0;
        elapsedMillis = 0;
        
        // Edge frames go top, right, bottom, left with values 0..9; each tile copies its left edge
        // from the right edge of the tile before it in the row, and its top edge from the bottom
        // edge of the tile above, so tiles 0..8 laid out row-major always fit together.
        tiles[0].setFrames(randomIndex(10), randomIndex(10), randomIndex(10), randomIndex(10));
        tiles[1].setFrames(randomIndex(10), randomIndex(10), randomIndex(10), tiles[0].getFrame(1));
        tiles[2].setFrames(randomIndex(10), randomIndex(10), randomIndex(10), tiles[1].getFrame(1));
        
        tiles[3].setFrames(tiles[0].getFrame(2), randomIndex(10), randomIndex(10), randomIndex(10));
        tiles[4].setFrames(tiles[1].getFrame(2), randomIndex(10), randomIndex(10), tiles[3].getFrame(1));
        tiles[5].setFrames(tiles[2].getFrame(2), randomIndex(10), randomIndex(10), tiles[4].getFrame(1));
       
        tiles[6].setFrames(tiles[3].getFrame(2), randomIndex(10), randomIndex(10), randomIndex(10));
        tiles[7].setFrames(tiles[4].getFrame(2), randomIndex(10), randomIndex(10), tiles[6].getFrame(1));
        tiles[8].setFrames(tiles[5].getFrame(2), randomIndex(10), randomIndex(10), tiles[7].getFrame(1));
        
        // Hide all tiles before placing them
        for(int i=0;i<9;i++)
        {
            // Visibility doubles as the dealt marker, so every tile starts hidden.
            tiles[i].setVisible(false);
        }
        
        for(int i=0;i<9;i++)
        {
            // Each pass deals one undealt tile to the i-th spot of a 3x3 pattern spaced 48 pixels
            // apart around the board.
            slotTiles[i] = -1; // Clear all tile slots before running the loop
            
            // Re-draws until an undealt tile comes up; pass i has dealt only i tiles, so at least
            // one is always left.
            if( tiles[tempIndex].isVisible() ) 
            { 
                // Loop until we find a tile that is not visible and then place it!
                while( tiles[tempIndex].isVisible() )
                {
                    tempIndex = randomIndex(9);
                }
            }
           
            if( !tiles[tempIndex].isVisible() )
            {
                switch(i)
                {
                    // Spots sit at offsets -24, +24 and +72 on each axis; only the centre spot
                    // (+24,+24) is a board slot (slot 4), and the other eight lie in the ring
                    // outside the 0..48 board cells.
                    case 0:
                        tiles[tempIndex].setPosition( boardX-24, boardY-24 );                        
                        break;
                        
                    case 1:
                        tiles[tempIndex].setPosition( boardX+24 , boardY-24 );
                        break;
                        
                    case 2:
                        tiles[tempIndex].setPosition( boardX+72 , boardY-24 );
                        break;
                        
                    case 3:
                        tiles[tempIndex].setPosition( boardX-24, boardY+24 );
                        break;
                        
                    case 4:
                        tiles[tempIndex].setPosition( boardX+24, boardY+24 );                        
                        storeCenterTile = tempIndex;
                        break;
                        
                    case 5:
                        tiles[tempIndex].setPosition( boardX+72, boardY+24 );
                        break;
                        
                    case 6:
                        tiles[tempIndex].setPosition( boardX-24, boardY+72 );
                        break;
                        
                    case 7:
                        tiles[tempIndex].setPosition( boardX+24, boardY+72 );
                        break;
                        
                    case 8:
                        tiles[tempIndex].setPosition( boardX+72, boardY+72 );
                        break;
                        
                    default:
                        break;
                }
                tiles[tempIndex].setVisible( true );                
            }
        }
        // Records the tile dealt to the centre spot, the only one that starts on the board.
        slotTiles[4] = storeCenterTile; // The center tile starts on the board
        // The cursor starts on the top-left outer spot, one pixel up and left of its tile position
        // (boardX-24, boardY-24).
        cursorX = boardX - 24 - 1; 
        cursorY = boardY - 24 - 1;
    }
    
    
    
    /* ====================================================================================
     * Handles user key input and moves cursor, selects tiles and moves tiles around board! */
    private void handleInput()
    {
        // Org      00  01  02
        //          03  04  05
        //          06  07  08
        
        if(keysDown[1] && cursorY > boardY-24) 
        {           
            // Directions form an else-if chain checked before fire, so at most one step happens
            // per frame, and a direction held against the edge fails its bound and falls through.
            // The cursor moves over a 5x5 grid of 24-pixel cells, with cursorY running from
            // boardY-25 to boardY+71, paced by keyRepeat.
            keyRepeat++;
            if(keyRepeat >= keySensitivity) { cursorY -= 24; keyRepeat=0;  }           
        }
        else if(keysDown[2] && cursorY < boardY+48) 
        {            
            keyRepeat++;
            if(keyRepeat >= keySensitivity) { cursorY += 24; keyRepeat=0; }
        }
        else if(keysDown[3] && cursorX > boardX-24) 
        {           
            keyRepeat++;
            if(keyRepeat >= keySensitivity) { cursorX -= 24; keyRepeat=0; }
        }
        else if(keysDown[4] && cursorX < boardX+48) 
        {            
            keyRepeat++;
            if(keyRepeat >= keySensitivity) { cursorX += 24; keyRepeat=0; }
            
        }
        else if(keysDown[0] && !fireHeld) // Selected a tile
        {
            // Consumes the press; fireHeld blocks this branch until the key is released and
            // pressed again.
            keysDown[0] = false;
            fireHeld = true;
            // keyRepeat is zeroed so a following direction press starts a fresh count. The test
            // below sets onBoard when the cell's tile position lies within the board's 0..48
            // offsets on both axes.
            keyRepeat = 0;
            
            // Check if on playing field or not, so if we need to check for collisions or can just place it!
            if( (cursorX+1)>=boardX && (cursorX+1)<=(boardX+48) && 
                (cursorY+1)>=boardY && (cursorY+1)<=(boardY+48) )
                onBoard = true;
            else
                onBoard = false;
            
            
            // Check if a tile is selected or not, if not selected then see if cursor is actually on tile
            if(selectedTile==-1)
            {
                // Pick-up: finds the visible tile lying exactly at the cursor cell, and i=9 ends
                // the scan at the first match.
                for(int i=0;i<9;i++)
                {
                    // if cursorX+1/cursorY+1 equals tile x/y
                    if( (cursorX+1)==tiles[i].getX() && (cursorY+1)==tiles[i].getY() && tiles[i].isVisible() )
                    {
                        // The real tile is hidden and heldTile takes its frames and position, so
                        // only heldTile is drawn while the tile is carried.
                        tiles[i].setVisible(false); // Turn off in the drawing list and add to delegate tile
                        
                        heldTile.setFrames( tiles[i].getFrame(0), tiles[i].getFrame(1), tiles[i].getFrame(2), tiles[i].getFrame(3) );
                        heldTile.setVisible(true);
                        // Taking a tile off the board empties its slot in slotTiles on the next
                        // line, so neighbour checks and the solved scan no longer count it.
                        heldTile.setPosition( tiles[i].getX(), tiles[i].getY() );
                        
                        // We picked up a tile from the play field, remove it from slot array
                        if(onBoard) { slotTiles[ slotIndexAt(cursorX+1, cursorY+1) ] = -1; }
                        selectedTile=i;
                        i=9; // Force exit
                    }
                    else
                    {
                        // Runs only for tiles before any match, so selectedTile stays -1 when the
                        // cell is empty.
                        selectedTile=-1;
                    }                    
                }
            }
            else // Tile was selected, so place it!
            {
                // Neighbour tile indices stay -1 when the neighbour cell is off the board or its
                // slot is empty.
                int topTile = -1;
                int leftTile = -1;
                int rightTile = -1;
                int bottomTile = -1;
                
                // find out what tiles surround our new selected tile's position
                
                int topIndex = slotIndexAt(cursorX+1, cursorY-24+1);
                int leftIndex = slotIndexAt(cursorX-24+1, cursorY+1);
                int rightIndex = slotIndexAt(cursorX+24+1, cursorY+1);
                int bottomIndex = slotIndexAt(cursorX+1, cursorY+24+1);
                
                // slotIndexAt matches only the nine exact board positions; for example, a drop on
                // slot 0 has no top or left index, slot 1 to its right and slot 3 below.
                if(topIndex != -1) {     topTile = slotTiles[ slotIndexAt(cursorX+1, cursorY-24+1) ]; }
                if(leftIndex != -1) {     leftTile = slotTiles[ slotIndexAt(cursorX-24+1, cursorY+1) ]; }
                if(rightIndex != -1) {     rightTile = slotTiles[ slotIndexAt(cursorX+24+1, cursorY+1) ]; }
                if(bottomIndex != -1) {     bottomTile = slotTiles[ slotIndexAt(cursorX+1, cursorY+24+1) ]; }
                
                // Check if new position collides with any tile and if true then block movement
                for(int i=0;i<9;i++)
                {
                    // A drop is vetoed when another visible tile already sits at the target;
                    // heldTile.getX()+1 equals cursorX+1 because heldTile follows the cursor box
                    // each frame.
                    if(tiles[i].isVisible() && i != selectedTile) // check if it has been placed and is not current tile
                    {
                        // Check if held tile x+1/y+1 == tile x/y
                        if( (heldTile.getX()+1)==tiles[i].getX() && (heldTile.getY()+1)==tiles[i].getY() ) 
                        {
                            // Setting blocked = true blocks the drop
                            blocked = true;
                            i=9; // Force exit
                        } 
                        else
                        {
                            // Check if new drop position matched sides or not
                            if(onBoard)
                            {
                                // The tile above must have its bottom (frame 2) equal the held top
                                // (frame 0), the left one its right equal the held left, and so on
                                // round the tile. Only board drops are checked, and an empty
                                // neighbour slot imposes no rule.
                                if( topIndex!=-1 && topTile!=-1 ) { if(tiles[topTile].getFrame(2) != heldTile.getFrame(0)) { blocked = true;} }
                                if( leftIndex!=-1 && leftTile!=-1 ) { if(tiles[leftTile].getFrame(1) != heldTile.getFrame(3)) { blocked = true;} }
                                if( rightIndex!=-1 && rightTile!=-1 ) { if(tiles[rightTile].getFrame(3) != heldTile.getFrame(1)) { blocked = true;} }
                                if( bottomIndex!=-1 && bottomTile!=-1 ) { if(tiles[bottomTile].getFrame(0) != heldTile.getFrame(2)) { blocked = true;} }
                            }
                        }
                    }
                }
                
                
                // On success the tile reappears at the cell's tile position and, when on the
                // board, is recorded in slotTiles.
                if(!blocked) // Dropped tile is allowed and not blocked by side
                {
                    // Since we placed a tile, add it to slot array
                    if(onBoard) { slotTiles[ slotIndexAt(cursorX+1, cursorY+1) ] = selectedTile; }
                    
                    heldTile.setVisible(false);
                    tiles[selectedTile].setVisible(true);
                    tiles[selectedTile].setPosition(cursorX+1, cursorY+1);
                    
                    selectedTile = -1;
                                      
                    // Now check if all places have been filled, if so, then we have solved the puzzle!
                    for(int i=0;i<9;i++)
                    {
                        // Any empty slot clears slotsFilled and ends the scan.
                        if(slotTiles[i]==-1) {   slotsFilled=false;  i=9; }
                    }
                    
                    if(slotsFilled) { solved=true; }                    
                    // Restores slotsFilled to true for the next scan.
                    slotsFilled=true;
                }
                // blocked is cleared whether or not the drop happened, so a veto never carries
                // into the next attempt; after this, heldTile is moved to the cursor box corner,
                // one pixel up and left of cell positions, which the +1 in the overlap test allows
                // for.
                blocked = false;
            }
        }
        // Update tile position
        if(selectedTile!=-1) {  heldTile.setPosition(cursorX,cursorY); }
    }
    
    
    
    /* ====================================================================================
     * Returns the index value of where the current position lies */
    private static int slotIndexAt(int positionX, int positionY)
    {
        // .. 00 01 02
        // .. 03 04 05
        // .. 06 07 08
        
        if(positionX==boardX && positionY==boardY) { return 0; }
        else if(positionX==boardX+24 && positionY==boardY) { return 1; }
        else if(positionX==boardX+48 && positionY==boardY) { return 2; }
        else if(positionX==boardX && positionY==boardY+24) { return 3; }
        else if(positionX==boardX+24 && positionY==boardY+24) { return 4; }
        else if(positionX==boardX+48 && positionY==boardY+24) { return 5; }
        else if(positionX==boardX && positionY==boardY+48) { return 6; }
        else if(positionX==boardX+24 && positionY==boardY+48) { return 7; }
        else if(positionX==boardX+48 && positionY==boardY+48) { return 8; }
        else { return -1; }
    }
    
    
    
    /* ====================================================================================
     * Draw text on to the screen using low memory string buffer
     * @param text The text to draw
     * @param gc The graphics context
     */
    private void drawText(String text , int x, int y, int anchor, Graphics gc)
    {
        // Copies the text into a reused char buffer and draws the chars directly
        if(text != null && gc != null && textBuffer != null && charBuffer != null)
        {
            // Empties the shared buffer, copies the text into charBuffer and draws only its
            // length; text must fit the 128 chars of charBuffer, or getChars throws.
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(text);
            textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
            gc.drawChars(charBuffer, 0, textBuffer.length(), x, y, anchor);
        }
    }
    
    
    
    /* ====================================================================================
     * Main 2D frame renderer */
    private void drawFrame(Graphics g)
    {
        // Runs game logic as well as drawing. Screens are chosen in the order game over, solved,
        // play, pause, so game over hides all others, and any exception here clears running and
        // ends the loop.
        try
        {
            // The new deal happens at the start of the frame after fire was pressed on the solved
            // screen; timed mode re-deals seed so player two gets player one's layout, and untimed
            // mode deals a fresh seed.
            if(restartPending)
            {
                restartPending=false;
                solved=false;
                if(timedMode) { startRound(seed); } else { startRound( random.nextLong() );}
            }
            
            // Since the menu keeps detail within 1..2, the screen is cleared to black first, and
            // detail 2 then tiles the background in 128-pixel steps.
            if(detail < 3)
            {
                g.setColor(0x00000000);
                g.fillRect(0,0,screenWidth,screenHeight);
            }
            
            if(detail > 1) // Draw background image if detail flag is set correctly
            {
               for(int y=0;y<screenHeight;y+=128)
               {
                   for(int x=0;x<screenWidth;x+=128)
                   {
                       g.drawImage(backgroundImage, x, y, Graphics.TOP|Graphics.LEFT);
                   }
               } 
            }
            g.setFont(Resources.boldFont);
            
            // Game over only comes from the timer in timed round two and is shown as a win for
            // player one.
            if(gameOver)
            {
                // Stops input and the timer while the result is shown.
                overlayShown=true;
                
                g.setColor(0x00CCFF00);
                drawText( "Game Over!", screenWidth/2, 0, Graphics.HCENTER|Graphics.TOP, g ); 
                
                g.setFont(Resources.smallFont);
                g.setColor(0x00000000);
                // A header strip one font height tall ending at y=30 and a body five font heights
                // tall below it, the same layout the hint overlay uses.
                g.fillRoundRect(0, 30-fontHeight, screenWidth-1, fontHeight, 10, 10);
                g.fillRoundRect(0, 30 , screenWidth-1, fontHeight*5, 10, 10);
                g.setColor(0x00990099);
                g.drawRoundRect(0 ,  30, screenWidth-1 , fontHeight*5, 10 , 10 );
                g.drawRoundRect(0 ,  30-fontHeight, screenWidth-1 , fontHeight, 10 , 10 );
                g.setColor(0x0FFFFFFF);
                drawText( "Main Menu = 5", screenWidth/2, 30-fontHeight, Graphics.HCENTER|Graphics.TOP, g );
                
                g.setColor(0x00CCFF00);
                drawText( "Player 1 Wins!", screenWidth/2, 30+fontHeight*2, Graphics.HCENTER|Graphics.TOP, g );               
                
                // Fire saves the current delay and sensitivity with the stored best score
                // unchanged, then leaves to the menu.
                if(keysDown[0] && !fireHeld)
                {
                    keysDown[0] = false;
                    fireHeld = true;
                    overlayShown=false;
                    gameOver=false;
                    
                    try
                    {
                        settings.saveSettings(settings.getBestScore(), gameDelay, keySensitivity); 
                    }
                    catch(Exception e) {midlet.showError("Canvas Save", e);}
                    
                    // cleanup releases tiles and music and runs reset, which clears running so the
                    // loop ends after this frame.
                    cleanup();
                    midlet.showMenu(musicEnabled); // Return to Main Menu   
                }               
            }
            else if(solved)
            {                
                // Tiles keep drawing behind the result text; input and the timer have stopped now
                // that solved is set.
                for(int i=0;i<9;i++)
                {
                    tiles[i].paint(g);
                }
                
                // Reaching this in timed round two means player two finished with elapsedSeconds
                // at most targetSeconds, because exceeding it sets gameOver, which is checked
                // first.
                if(timedMode && !firstRound)
                {
                    g.setColor(0x00CCFF00);
                    drawText( "Game Over!", screenWidth/2, 0, Graphics.HCENTER|Graphics.TOP, g );
                    
                    g.setFont(Resources.smallFont);
                    g.setColor(0x00000000);
                    g.fillRoundRect(0, 30-fontHeight, screenWidth-1, fontHeight, 10, 10);
                    g.fillRoundRect(0, 30 , screenWidth-1, fontHeight*5, 10, 10);
                    g.setColor(0x00990099);
                    g.drawRoundRect(0 ,  30, screenWidth-1 , fontHeight*5, 10 , 10 );
                    g.drawRoundRect(0 ,  30-fontHeight, screenWidth-1 , fontHeight, 10 , 10 );
                    g.setColor(0x0FFFFFFF);
                    drawText( "Main Menu = 5", screenWidth/2, 30-fontHeight, Graphics.HCENTER|Graphics.TOP, g );
                    
                    g.setColor(0x00CCFF00);
                    drawText( "Player 2 Wins", screenWidth/2, 30+fontHeight, Graphics.HCENTER|Graphics.TOP, g );
                    drawText( "with a time of", screenWidth/2, 30+fontHeight*2, Graphics.HCENTER|Graphics.TOP, g );
                    drawText( elapsedSeconds+" seconds!", screenWidth/2, 30+fontHeight*3, Graphics.HCENTER|Graphics.TOP, g );
                }
                else
                {
                    g.setColor(0x00CCFF00);
                    drawText( "Puzzle Solved!", screenWidth/2, 10, Graphics.HCENTER|Graphics.TOP, g );
                    g.setColor(0x00FF0000);
                    drawText( "Time: "+elapsedSeconds, screenWidth/2, 25, Graphics.HCENTER|Graphics.TOP, g );
                    g.setColor(0x00FFFFFF);
                    drawText( "< PRESS FIRE >", screenWidth/2, screenHeight, Graphics.HCENTER|Graphics.BOTTOM, g );
                }
               
                if(keysDown[0] && !fireHeld)
                {
                    keysDown[0] = false;
                    fireHeld = true;
                   
                    // The re-deal waits for the next frame, so the loading text below shows in
                    // between.
                    restartPending=true;
                    
                    if(timedMode)
                    {
                        if(firstRound)
                        {
                            targetSeconds=elapsedSeconds;
                            // Start second round
                            firstRound=false;
                            
                            showingHints=true;
                            // Display player 2 hints
                            hintStart=25;
                            hintEnd=29;
                        }
                        else // Game ended after first and second round
                        {
                            // Both timed rounds are done, so the game leaves to the menu.
                            cleanup();
                            midlet.showMenu(musicEnabled); // Return to Main Menu
                        }
                    }
                    else // Untimed mode, save best time
                    {
                        // A bestTime of 0 means none is recorded; the new time is kept in memory
                        // only after saveSettings succeeds.
                        if( (elapsedSeconds < bestTime) || bestTime==0)
                        {
                            try
                            {
                               settings.saveSettings(elapsedSeconds, gameDelay, keySensitivity);     
                               bestTime = elapsedSeconds;
                            }
                            catch(Exception e) {midlet.showError("Canvas Save", e);} 
                        }
                    }
                    
                    g.setColor(0x00000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0x00CCFF00);
                    drawText( "Loading...", screenWidth/2, screenHeight/2-8, Graphics.HCENTER|Graphics.TOP, g );
                }
            }
            else if( !menuOpen ) // Main game in progress
            {                
                // Input is skipped while an overlay is up, but fire still reaches the overlay code
                // below.
                if(!overlayShown) { handleInput(); }
                
                g.setColor(0x00000000);
                // The board is 72 pixels square, with lines at offsets 24 and 48 splitting it into
                // three cells each way.
                g.fillRect(boardX,boardY,71,71); // Board Area
                
                g.fillRect(0,0,30,fontHeight); // Low HUD
                // Only round two shows the target time at the right of the HUD.
                if(timedMode && !firstRound) { g.fillRect(screenWidth-30,0,30,fontHeight); } // High HUD
                
                g.setColor(0x0FFFFFFF);
                g.drawRect(boardX,boardY,71,71); // Board Area
                g.drawLine(boardX+24,boardY,boardX+24,boardY+71);
                g.drawLine(boardX+48,boardY,boardX+48,boardY+71);
                g.drawLine(boardX,boardY+24,boardX+71,boardY+24);
                g.drawLine(boardX,boardY+48,boardX+71,boardY+48);            
               
                g.setFont(Resources.smallFont);
               
                drawText( elapsedSeconds+"", 2 , 0 , Graphics.LEFT|Graphics.TOP, g );
                if(timedMode && !firstRound) { drawText( targetSeconds+"", screenWidth , 0 , Graphics.RIGHT|Graphics.TOP, g ); }
                
                g.setColor(0x00990066);
                // Frame drawn 12 pixels outside the board.
                g.drawRect(boardX-12,boardY-12,95,95); // Extra board
               
                g.drawRect(0,0,30,fontHeight); // Low HUD
                if(timedMode && !firstRound) { g.drawRect(screenWidth-30,0,30,fontHeight); } // High HUD
                
                // Tiles are drawn before heldTile and the cursor so the carried piece and cursor
                // stay on top.
                for(int i=0;i<9;i++) // Draw tiles first update
                {
                    tiles[i].paint(g); 
                }
                
                if(heldTile.isVisible()) { heldTile.paint(g); }
                
                // The cursor is yellow-green when empty and takes a random colour each frame while
                // carrying; this consumes random, which startRound re-seeds before each deal.
                if(selectedTile==-1) {  g.setColor(0x00CCFF00); } else {  g.setColor(0x990099+random.nextInt());  }
                g.drawRect(cursorX,cursorY,25,25);
                               
                
                if(showingHints)
                {
                    // Stops gameplay input and the timer until the last page is passed or 0 is
                    // pressed.
                    overlayShown=true;
                    // Draw the help overlay
                    g.setFont(Resources.smallFont);
                    g.setColor(0x00000000);
                    g.fillRoundRect(0, 30-fontHeight, screenWidth-1, fontHeight, 10, 10);
                    g.fillRoundRect(0, 30 , screenWidth-1, fontHeight*5, 10, 10);
                    g.setColor(0x00990099);
                    g.drawRoundRect(0 ,  30, screenWidth-1 , fontHeight*5, 10 , 10 );
                    g.drawRoundRect(0 ,  30-fontHeight, screenWidth-1 , fontHeight, 10 , 10 );
                    g.setColor(0x0FFFFFFF);
                    drawText( "Next = 5 <|> 0 = Skip", screenWidth/2, 30-fontHeight, Graphics.HCENTER|Graphics.TOP, g );
                    g.setColor(0x00CCFF00);
                    // Shows up to five lines from hintStart, stopping past hintEnd; for example,
                    // the range 0..19 gives pages starting at 0, 5, 10 and 15, and the press on
                    // the page at 15 sets hintStart to 20, which closes the overlay.
                    for(int i=hintStart;i<hintStart+5;i++)
                    {                    
                       if(i < hintEnd+1)
                       {
                           drawText( HelpText.getLine(i), screenWidth/2, 30+fontHeight*(i-hintStart), Graphics.HCENTER|Graphics.TOP, g );
                       }
                    }
                    if(keysDown[0] && !fireHeld)
                    {
                        keysDown[0] = false;
                        fireHeld = true;
                        hintStart+=5;
                        if(hintStart > hintEnd) { overlayShown=false; showingHints=false; }
                    }
                }
            }
            else /* ============= Game Paused Menu ===================== */
            {      
                // Pause menu with items 0 Game Delay, 1 Key Sensitivity, 2 Detail, 3 Quit and 4
                // Back; it reads keys itself since handleInput is not called here, and the timer
                // stops while menuOpen is set.
                g.setColor(0x00FFFFFF);
                drawText( "< GAME PAUSED >", screenWidth/2, 0, Graphics.HCENTER|Graphics.TOP, g );
                
                if(menuIndex==0) { g.setColor(0x00CCFF00); } else { g.setColor(0x00CCFFFF); }
                drawText( "Game Delay: "+gameDelay, screenWidth/2, screenHeight/2-30, Graphics.HCENTER|Graphics.TOP, g );
                
                if(menuIndex==1) { g.setColor(0x00CCFF00); } else { g.setColor(0x00CCFFFF); }
                drawText( "Key Sensitivity: "+keySensitivity, screenWidth/2, screenHeight/2-15, Graphics.HCENTER|Graphics.TOP, g );
               
                if(menuIndex==2) { g.setColor(0x00CCFF00); } else { g.setColor(0x00CCFFFF); }
                drawText( "Detail: "+detail , screenWidth/2, screenHeight/2, Graphics.HCENTER|Graphics.TOP, g );
                
                if(menuIndex==3) { g.setColor(0x00CCFF00); } else { g.setColor(0x00CCFFFF); }
                drawText( "Quit Game", screenWidth/2, screenHeight/2+15, Graphics.HCENTER|Graphics.TOP, g );
                
                if(menuIndex==4) { g.setColor(0x00CCFF00); } else { g.setColor(0x00CCFFFF); }
                drawText( "Back", screenWidth/2, screenHeight/2+30, Graphics.HCENTER|Graphics.TOP, g );
                
                // Up and down share the keyRepeat pacing used for cursor moves.
                if(keysDown[1] && menuIndex>0)
                {
                    keyRepeat++;
                    if(keyRepeat >= keySensitivity) { menuIndex--; keyRepeat=0; }
                }
                if(keysDown[2] && menuIndex<4)
                {            
                    keyRepeat++;
                    if(keyRepeat >= keySensitivity) { menuIndex++; keyRepeat=0; }
                }
                g.setColor(0x00FFFF00);
                if(menuIndex==0 || menuIndex==1 || menuIndex==2) { drawText( "Use LEFT/RIGHT Keys", screenWidth/2, screenHeight, Graphics.HCENTER|Graphics.BOTTOM, g ); }
                if(menuIndex==3 || menuIndex==4) { drawText( "Use FIRE Key", screenWidth/2, screenHeight, Graphics.HCENTER|Graphics.BOTTOM, g ); }
                // Left and right adjust the selected value within its bounds; on Quit and Back
                // they only advance keyRepeat.
                if(keysDown[3])
                {
                    keyRepeat++;
                    if(keyRepeat >= keySensitivity)
                    {
                        if(menuIndex==0 && gameDelay>1) { gameDelay--; }
                        if(menuIndex==1 && keySensitivity>0) { keySensitivity--; }
                        if(menuIndex==2 && detail>1) { detail--; }
                        keyRepeat=0;
                    }                
                }
                if(keysDown[4])
                {
                    keyRepeat++;
                    if(keyRepeat >= keySensitivity)
                    {
                        if(menuIndex==0 && gameDelay<30) { gameDelay++; }
                        if(menuIndex==1 && keySensitivity<15) { keySensitivity++; }
                        if(menuIndex==2 && detail<2) { detail++; }
                        keyRepeat=0;
                    }
                }
                if(keysDown[0] && !fireHeld)
                {
                    keysDown[0] = false;
                    fireHeld = true;
                    keyRepeat=0;
                    // Quitting saves the current delay and sensitivity with the stored best score
                    // unchanged.
                    if(menuIndex==3)       // Quit game
                    {                  
                        try
                        {
                            settings.saveSettings(settings.getBestScore(), gameDelay, keySensitivity); 
                        }
                        catch(Exception e) {midlet.showError("Canvas Save", e);} 
                        cleanup();
                        midlet.showMenu(musicEnabled); // Return to Main Menu      
                    }
                    // Back closes the menu and resets the selection for the next pause.
                    if(menuIndex==4) { menuOpen=false; menuIndex=0; } // Back btn
                }
            }
        }
        catch(Exception e) {logError(e); running = false; midlet.showError("Canvas draw2D", e);} // Ends the loop, so the error shows once
    }
       
    
    
    /* ======================= MAIN GAME LOOP ============================================= */
    
    public final void start()
    {
        // running is set before the thread starts, since run loops only while it is true.
        thread = new Thread(this);
        running = true;
        thread.start();
    }

    public final void run()
    {
        // Errors from a frame are logged and the loop carries on, while drawFrame's own handler
        // stops the loop by clearing running.
        while(running)
        {
            try
            {
               // A startTime of 0 marks a new one-second interval that begins with this frame.
               if(startTime==0){ startTime = System.currentTimeMillis(); }
               Graphics g = this.getGraphics();
                
               drawFrame(g);
               flushGraphics();
               try 
               { 
                   // The sleep of gameDelay milliseconds paces the frame rate, and an interrupt
                   // only cuts it short.
                   Thread.sleep(gameDelay); 
               } 
               catch(Exception e) {}
               
               elapsedMillis = System.currentTimeMillis() - startTime; 
               // A second counts only during active play; while paused or under an overlay
               // startTime keeps its value, so a whole pause adds at most one second on resuming,
               // and milliseconds past 1000 are dropped when the interval restarts.
               if(elapsedMillis >= 1000 && !overlayShown && !menuOpen && !showingHints && !gameOver && !solved)
               {
                   startTime=0;
                   elapsedMillis=0;
                   elapsedSeconds++;
                   if(timedMode && !firstRound)
                   {
                       // In round two, passing player one's time ends the game; for example, a
                       // target of 40 sets gameOver when the count reaches 41.
                       if(elapsedSeconds > targetSeconds) { gameOver=true; }
                   }
               }
            }
            catch(Exception e) { logError(e); } 
        }
    }
    
    
    
    
    /* ====================================================================================
     * Prints error objects message, exception and information to the monitor */
    private static void logError(Exception e)
    {
        System.out.println(e.getMessage());
        System.out.println(e);
        e.printStackTrace();
    }
     

    
    /* ====================================================================================
     * Release screen buffered resources and reset the game state */
    private void cleanup()
    {
        // Called on the game thread from drawFrame just before the midlet shows its menu; reset at
        // the end also clears running, so run stops after the current frame.
        removeCommand(menuCommand);
        for(int i=0;i<9;i++) { tiles[i].release();}        
        heldTile.release();
        if(midiPlayer != null)
        {
            midiPlayer.stop();
            midiPlayer.release();
        }
        reset();
        thread=null;
    }
    
    
    
    /* ======================= KEY EVENTS =============================================== */
    
    protected final void keyPressed(int keyCode) 
    {         
        // Maps game actions and the 2, 4, 6, 8 and 5 number keys onto keysDown; the handlers poll
        // those flags each frame rather than acting here.
        if(moveMode==0)
        {
            if(getGameAction(keyCode) == Canvas.UP || keyCode == Canvas.KEY_NUM2)
            {
               keysDown[1] = true;
            }
            else if(getGameAction(keyCode) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
            {
                keysDown[2] = true;
            }
            else if(getGameAction(keyCode) == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
            {
                keysDown[3] = true;
            }
            else if(getGameAction(keyCode) == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
            {
                keysDown[4] = true;
            }
            // Fire is checked outside the direction chain, so it is detected whichever direction
            // branch matched.
            if(getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
            {
                keysDown[0] = true;
            }           
        }
        else
        {
            if(getGameAction(keyCode) == Canvas.UP || keyCode == Canvas.KEY_NUM2)
            {
               if(cursorY>0) { cursorY--; }
            }
            else if(getGameAction(keyCode) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
            {
                if(cursorY<screenHeight) { cursorY++; }
                
            }
            else if(getGameAction(keyCode) == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
            {
                if(cursorX>0) { cursorX--; }
            }
            else if(getGameAction(keyCode) == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
            {
                if(cursorX<screenWidth) { cursorX++; }
            }           
        }
        
        // Star opens the pause menu, as the Menu command and hideNotify also do.
        if(keyCode == Canvas.KEY_STAR && !menuOpen) { menuOpen=true; }  // Open Menu
        
        // Key 0 skips every remaining hint page at once.
        if(keyCode == Canvas.KEY_NUM0)    // Close hint overlays
        {
            if(showingHints) { showingHints=false; overlayShown=false; }           
        }
        
        // On these screens the flags are set whatever moveMode holds.
        if(menuOpen || solved || showingHints || gameOver) // Pause game button state changes
        {            
            if(getGameAction(keyCode) == Canvas.UP || keyCode == Canvas.KEY_NUM2)
            {
               keysDown[1] = true;
            }
            else if(getGameAction(keyCode) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
            {
                keysDown[2] = true;
            }
            else if(getGameAction(keyCode) == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
            {
                keysDown[3] = true;
            }
            else if(getGameAction(keyCode) == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
            {
                keysDown[4] = true;
            }
            else if(getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
            {
                keysDown[0] = true;
            }
        }
    }
    
    
    
    /* ====================================================================================
     * Event trigged when a key is released on the keypad */
    protected final void keyReleased(int keyCode) 
    {
        // Releasing a direction clears its flag and keyRepeat, so the next press starts a fresh
        // count; releasing fire clears only fireHeld, re-arming the next press.
        if(moveMode==0 || menuOpen || solved || showingHints || gameOver)
        {
            if(getGameAction(keyCode) == Canvas.UP || keyCode == Canvas.KEY_NUM2)
            {
               keysDown[1] = false; keyRepeat=0;
            }
            if(getGameAction(keyCode) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
            {
                keysDown[2] = false; keyRepeat=0;
            }
            if(getGameAction(keyCode) == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
            {
                keysDown[3] = false; keyRepeat=0;
            }
            if(getGameAction(keyCode) == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
            {
                keysDown[4] = false; keyRepeat=0;
            }
            if(getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
            {
                fireHeld=false;
            }
        }
    }
    
    /* ====================================================================================
     * Event trigged when application is suspended */
    public final void hideNotify()
    {
        // Opening the menu also stops the timer, since run skips counting while menuOpen is set.
        menuOpen=true; // Pause game
    }
    
    /* ====================================================================================
     * Event trigged when the canvas is shown (Currently does nothing!) */
    public final void showNotify()
    {
    }

    /* ====================================================================================
     * Event trigged when a command is selected */
    
    public final void commandAction(Command c, Displayable d)
    {
        // Selecting the Menu command pauses the game by opening the same menu as the star key.
        if (c==menuCommand) // Menu was selected
        {
            if(!menuOpen) { menuOpen=true; } // Opens game menu
        }
        
    }
    
}
