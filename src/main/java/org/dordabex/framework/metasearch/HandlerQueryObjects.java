package org.dordabex.framework.metasearch;

import java.util.Properties;

import org.dordabex.framework.access.DIPRetriever;
import org.dordabex.framework.dataModel.ArchiveProperties;
import org.dordabex.framework.dataModel.DIPRetrievalResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.MetasearchQuery;
import org.dordabex.framework.dataModel.MetasearchResult;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * Receive the results of the request from the DIPRetriever,
 * and return it to the metasearch.
 */
public class HandlerQueryObjects extends MetasearchHandler 
{

  /**
   ** Handles a MetasearchQuery: authenticates the user, queries the
   ** DIPRetriever for the query's service and returns the archive
   ** properties of each matching object.
   **/
  public MetasearchResult handle (MetasearchQuery query) 
    throws FrameworkException
  {
    try
    {
      org.dordabex.framework.security.SecurityManager securityManager = 
         m_framework.getSecurityManager();
      if(securityManager == null) 
      {
        throw new FrameworkException(130, "Unable " +
                                     "to locate Security Manager");
      }
     
      // Check security
      String userID = query.getUserID();
      String authCode = query.getAuthCode();
      securityManager.authenticateUser(userID, authCode);
      
      // Create the return object.
      MetasearchResult metasearchResult = new MetasearchResult();
      
      // Find the appropriate DIPRetriever
      DIPRetriever dipRetriever = m_framework.getDIPRetriever(query.getService());
      // The retriever is initialized on every request, before it is queried.
      dipRetriever.initialize(m_framework);
      
      // Get the list of matches
      DIPRetrievalResult dipRetrievalResult = 
        dipRetriever.getQueryObjects(query);
      
      // Get the archive properties for the results
      DIPackage[] diPackage = dipRetrievalResult.getDips();
      // getArchives can return null for a package with no archive properties, and that null is
      // still added as a row, so the row count always matches the number of packages.
      for(int i=0; i<diPackage.length; i++)
      {
         DIPackage dip = diPackage[i];
         Properties retProp = getArchives(dip);
         metasearchResult.addResultRow(retProp);
      }
      m_framework.getLogger().logMessage("HandlerQueryObjects: Got objects:" +
       diPackage.length, 10);

      // Set the properties for the return packet.
      metasearchResult.setResultProp(dipRetrievalResult.getProperties());
      return metasearchResult;
    }
    catch(FrameworkException fe)
    { 
      // Authentication failures and FrameworkExceptions from the retriever are rethrown unchanged;
      // anything else is wrapped with status 1100.
      m_framework.getLogger().logError("HandlerGetObject: FrameworkException:" + 
        fe.toString(), 0);
        
      throw fe; 
    }
    catch(Exception e)
    {   
      m_framework.getLogger().logError("HandlerQueryObjects: Exception:" + 
        e.toString(), 0);
         
      String stack = StringUtil.stackTrace(e);
      m_framework.getLogger().logMessage("HandlerQueryObjects: Trace:" + stack,
       3);
       
      throw new FrameworkException(1100, e.getMessage());
    }
  }
 
  /**
   * Extracts the data archive properties for this DIPackage
   * @return The data archive properties, or null if there are none.
   */
  private Properties getArchives(DIPackage dip)
  {
    Properties retProp = new Properties();
    Properties objectProp = null;
    Properties versionProp = null;
      
    // Get the Object Archive.
    ArchiveProperties objectArchive = dip.getObjectArchiveProperties();
    if(objectArchive != null)
    {    
      objectProp = objectArchive.getProperties();
      // Version archive properties are copied after the object ones, so on a shared key the
      // version value wins.
      retProp = PropertiesUtil.copyProperties(
        retProp, "", objectProp);
    }
    
    // Get the Version Archive properties.
    ArchiveProperties versionArchive = dip.getVersionArchiveProperties();
    if(versionArchive != null)
    {    
      versionProp = versionArchive.getProperties();
      retProp = PropertiesUtil.copyProperties(
        retProp, "", versionProp);
     }
            
     if(retProp .size() == 0)
       return null;
     // The rename is done after the merge, so the dc and profilename keys are renamed whichever
     // archive they came from.
     PropertiesUtil.rename (retProp, "dc", "version_dc");
     PropertiesUtil.rename (retProp, "profilename", 
      "version_profilename");
     return retProp;
  }
  
}
