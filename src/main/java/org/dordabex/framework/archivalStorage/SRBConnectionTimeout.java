/*
 * Opens an SRB file system connection for a given account inside run() and keeps the result for
 * getFileSystem(). Any exception is logged and leaves the connection null instead of escaping
 * run().
 */
package org.dordabex.framework.archivalStorage;

import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import org.dordabex.framework.utility.Framework;

/**
 * Runnable that opens an SRB file system connection;
 * getFileSystem() returns null if the connection failed.
 */
public class SRBConnectionTimeout
implements Runnable

{      

  protected Framework m_framework;

  /**
   * Stays null until run() succeeds.
   */
  private SRBFileSystem m_fileSystem; 
  
  private SRBAccount m_account;
    

  public SRBConnectionTimeout(SRBAccount account, Framework fw) {  
     
     m_account = account;
     m_framework = fw; 
  }

  
  public void run() {
    
    try 
    {
      
        m_fileSystem = new SRBFileSystem( m_account );

    }
    catch (Exception e)
    {

      m_framework.getLogger().logError("SRBConnectionTimeout: Unable to establish SRB connection. Exception: "
      + e, 1);


        // Lets getFileSystem() report a failed connection as null.
        m_fileSystem = null;

    }
  

  }

  public SRBFileSystem getFileSystem() {
      
      return m_fileSystem; 
  }
}
