import javax.microedition.rms.RecordStore;

// Abstract Base class for Record Stores

public abstract class RecordStoreBase{
  
  private String storeName;
  private RecordStore store;
  
  RecordStoreBase(String storeName){
    
    this.storeName = storeName;
  }
  
  /**
   * Opens or creates the store, then loads when it already has records or writes defaults when it
   * is empty; failures are rethrown with the store name and step prefixed.
   */
  public final void open() throws Exception{
    
    try{      
      
      // Open or create the RecordStore for the Player ...
      
      store = RecordStore.openRecordStore(storeName, true);
      
      // Check if data can be loaded ...
      
      if(store.getNumRecords() > 0){
        
        // Load the data as user data ...
        
        load();
      }
      else{
        
        // Create initial (default) data for the user ...
        
        createDefault();
      }
    }
    catch(Exception error){
      // The cause survives only as text, since a new Exception is built from the message.
      throw new Exception(storeName + "::open::" + error);
    }
  }
  
  /**
   * Safe to call before open; it does nothing while store is null.
   */
  public final void close() throws Exception{
    
    // Close the RecordStore ...
    
    if(store != null){
      
      try{        
        store.closeRecordStore();
      }
      catch(Exception error){
        throw new Exception(storeName + "::close::" + error);
      }
    }
  }
  
  public final RecordStore getStore(){
    
    // Return the RecordStore ...
    
    return store;
  }
  
  public final String getName(){
    
    return storeName;
  }
  
  // Implemented methods in derived classes ...
  
  abstract void load() throws Exception;
  /**
   * Runs on an open, empty store and must add the first record so a later load finds it.
   */
  abstract void createDefault() throws Exception;
}
