package org.dordabex.framework.metasearch;

import java.util.Date;
import java.util.Properties;

import org.dordabex.framework.dataManagement.MetasearchManager;
import org.dordabex.framework.dataModel.MetasearchQuery;
import org.dordabex.framework.dataModel.MetasearchResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 **  Respond to session connection request and return the version numbers
 **  and OK.
 **/
public class HandlerConnection extends MetasearchHandler
{
	/**
	 * Logging levels passed to the Logger: 0 is used for errors that are rethrown, 5 for success
	 * and 10 for information.
	 */
	public static final short successMessage = 5;
	public static final short informationOnly = 10;
	public static final short severeThrowException = 0;
	public static final short severeReturnNull = 1;
    private MetasearchManager m_metasearchManager; 

  /** 
   * Initialize the handler object.
   */
  public void initialize(Framework fw)
  {
    super.initialize(fw);
    try
    {
    	// If getting the manager fails, the error is only logged and m_metasearchManager stays
    	// null, so every later handle() call fails and is reported as status 1100.
    	m_metasearchManager = fw.getMetasearchManager("connection"); 
    }
    catch (Exception e)
    {
	      fw.getLogger().logError(
        	"HandlerConnection: Failed to initialize. Exception: " +e, 0);
    }
  }

  /**
   ** Handle an request.
   * @param   query  The Metasearch query.
   * @return  A metasearch result.
   */
  public MetasearchResult handle (MetasearchQuery query) 
    throws FrameworkException
  {
    String userID;
    String password;
    String campus;
    String siteID;
    int    pageSize;
    int    currentPage;
    int    objectParts;
    String sessionID;
    boolean isLogin = false;
  	
    Logger logger = m_framework.getLogger();
    try
    {
    	userID = query.getUserID();
    	password = query.getAuthCode();
    	query.getClientIPAddr();
    	campus = query.getClientCampusAsString();
    	siteID = query.getSiteID();
    	objectParts = query.getObjectParts();
    	pageSize = query.getPageSize();
    	currentPage = query.getCurrentPage();
    	
  		// Get the Metasearch manager system status.
  		m_metasearchManager.systemStatus();

  		// Get the Metasearch manager session status.
  		sessionID = m_metasearchManager.getSessionID();
			// A user that fails site authorization is not rejected; it is carried on as "guest"
			// for the getSets call below.
			boolean site = m_metasearchManager.siteAuth(userID, password, campus);
  		if ( !site ) {
  			userID = "guest";
  		}
  		// Sets are fetched only when objectParts is 1.
  		MetasearchResult sets = null;
  		if ( objectParts == 1 ) {
  			// Get the Metasearch manager list of sets.
  			sets = m_metasearchManager.getSets(userID, password, campus);
  		}
    	
      // Create and fill the return object with the property values requested.
      MetasearchResult metasearchResult = new MetasearchResult();

      // One row per set, encoded as HandlerPing encodes its row
      Properties[] setRows = (sets == null) ? null : sets.getResultRows();
      for (int i = 0; (setRows != null) && (i < setRows.length); i++)
        metasearchResult.addResultRow(PropertiesUtil.encodeProperties(setRows[i]));

      // Obtain the timestamp
      metasearchResult.setResultProp("connection.Timestamp", 
      	new Date().toString());

    	// Obtain the framework version
      metasearchResult.setResultProp("framework.Version", 
      	m_framework.getProperty("framework.Version", "[EMPTY]"));

    	// Obtain Metasearch version
      metasearchResult.setResultProp("metasearchManager.version", 
      	m_metasearchManager.getMetasearchServiceVersion());
            
    	// Obtain authorization status 
      metasearchResult.setResultProp("metasearchManager.authorized",
      	m_metasearchManager.getAuthStatus());
      	     	
    	// Obtain session status 
      metasearchResult.setResultProp("metasearchManager.transactionID",
      	m_metasearchManager.getSessionID());   
      
      String msg = "metasearch/HandlerConnection:  responded successfully to \"connection\"";
      logger.logMessage(msg, successMessage);   	
      
    	// FrameworkExceptions are logged and rethrown unchanged; any other exception is logged and
    	// wrapped with status 1100, so callers only ever see FrameworkException.
    	return metasearchResult;
  	}
  	
  	// must not just catch FrameworkException because then there's no auditing of non-FrameworkExceptions
  	catch (FrameworkException fe)
  	{
  		String msg = "metasearch/HandlerConnection:  FrameworkException caught:  \"" + fe.getMessage() + "\", stack trace = \"" + StringUtil.stackTrace(fe) + "\"";
  		logger.logError(msg, severeThrowException);
  		throw fe;
  	}
  	catch (Exception e)
    {
  		String msg = "metasearch/HandlerConnection:  Exception caught:  \"" + e.getMessage() + "\", stack trace = \"" + StringUtil.stackTrace(e) + "\"";
  		logger.logError(msg, severeThrowException);
  		throw new FrameworkException(1100, msg);
    }
  }

}
