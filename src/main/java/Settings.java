import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

// Settings class for Quick
// Stores game settings for the user

public final class Settings extends RecordStoreBase{
  
  // Player Settings ...
  
  private int bestScore = 0;
  private int gameDelay = 30;
  private int keySensitivity = 2;
  
  public Settings(String settingsStoreName){
    
    // Create the RecordStoreBase ...
    
    super(settingsStoreName);
  }
  
  /**
   * Opens and closes the store only to fill the fields; an empty store is seeded with the current
   * field values.
   */
  public final void loadSettings() throws Exception{
    
    try{
      
      // Open the settings RecordStore ...
      
      open();
      
      if(getStore() != null)
        close();
    }
    catch(Exception error){
      // Close the RecordStore, which the failed step left open ...
      
      close();
      throw new Exception("Error loading Settings" + error);
    }
  }
  
  public final int getBestScore(){
    
    // Return the Player's best score ...
    
    return bestScore;
  }
  
  public final int getGameDelay(){
    
    // Return the game delay ...
    
    return gameDelay;
  }
  
  public final int getKeySensitivity(){
    
    // Return the key sensitivity ...
    
    return keySensitivity;
  }
  
  /**
   * Fields are changed only after open succeeds, so a failed open leaves the cached values as they
   * were.
   */
  public final void saveSettings(int best, int delay, int sensitivity) throws Exception{
      
      try{
          
      // Open the settings RecordStore ...
      
      open();
      
      // Update settings ...
      
      bestScore = best;
      gameDelay = delay;
      keySensitivity = sensitivity;
        
      // Update the RMS instance to store settings ...
      
      updateData();
      
      // Close the RecordStore ...
      
      if(getStore() != null)
        close();
    }
    catch(Exception error){
      // Close the RecordStore, which the failed step left open ...
      
      close();
      throw new Exception(getName() + "::updateSettings::" + error);
    }
  }
  
  protected final void load() throws Exception{
    
    try{
        
      // Load settings ...
      
      RecordStore store = getStore();
      
      // Record IDs begin at 1, and createDefault adds exactly one record, so the settings always
      // live in record 1.
      byte[] recData = store.getRecord(1);
      
      DataInputStream data = new DataInputStream(new ByteArrayInputStream(recData, 0, recData.length));
      
      // The read order must match the write order in createDefault and updateData: best score,
      // delay, sensitivity.
      bestScore = data.readInt();
      gameDelay = data.readInt();
      keySensitivity = data.readInt();
    }
    catch(Exception error){
      throw new Exception(getName() + "::loadData::" + error);
    }
  }
  
  protected final void createDefault() throws Exception{
    
    try{
      
      // Create new data for the Player ...
      
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream(byteOut);
	  
      data.writeInt(bestScore);
      data.writeInt(gameDelay);
      data.writeInt(keySensitivity);
	  
      data.flush();
      data.close();
      
      byte[] recData = byteOut.toByteArray();
	  
      RecordStore store = getStore();
	  
      store.addRecord(recData, 0, recData.length);
    }
    catch(Exception error){
      throw new Exception(getName() + "::createDefaultData::" + error);
    }
  }
  
  private void updateData() throws Exception{
      
    // Write the settings over the first record ...
    
    try{
      
      // Save main data ...
      
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream(byteOut);
	  
      data.writeInt(bestScore);
      data.writeInt(gameDelay);
      data.writeInt(keySensitivity);
      
      data.flush();
      data.close();
      
      byte[] recData = byteOut.toByteArray();
	  
      RecordStore store = getStore();
	  
      // Overwrites the record that open either loaded or created, so a record 1 always exists
      // here.
      store.setRecord(1, recData, 0, recData.length);
    }
    catch(Exception error){
      throw new Exception(getName() + "::updateData::" + error);
    }
  }
}
