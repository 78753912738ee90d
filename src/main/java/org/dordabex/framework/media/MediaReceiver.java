package org.dordabex.framework.media;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.dordabex.framework.access.AccessHandler;
import org.dordabex.framework.dataManagement.TransactionManager;
import org.dordabex.framework.dataModel.AccessResult;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.MediaResult;
import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.dataModel.TxnPackage;
import org.dordabex.framework.service.MediaService;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.HTTPUtil;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.TimeUtil;

/** The interface between the stateless HTTP servlet and framework. */
public class MediaReceiver extends MediaService
{
  String     mediaStatus = null;
  String     sentValues;
  String     indent = "\n  ";

  /**
   ** The Media API controller.
   * This controller is the framework's interface wrapped inside the HTTP
   * interface. The HTTP servlet calls this controller as a part of the
   * processing sequence for responding to an HTTP request.
   * This method coordinates the tasks of
   * <ul>
   *   <li> Converting a HTTP request to a Query, that is suitable for 
   *     calling an AccessHandler.
   *   <li> Calling the proper Access Handler
   *   <li> Converting the AccessResult from the Access Handler to a
   *     MediaResult.
   *   <li> Creating a TransactionPackage for logging.
   * </ul>
   *
   * @param    req  The HTTP request
   * @param    transactionID  The transaction ID of this request
   *
   * @return   A MediaResult which includes or identifies the content specified
   *           in the request, If the request is successful, or, if 
   *           unsuccessful, the 
   *           request will return an error code and error message describing
   *           the failure.
   */
  protected MediaResult handle(
    HttpServletRequest req,
    TransactionID      transactionID) 
  {
    String          requestType = "";
    TxnPackage     tp = new TxnPackage();
    tp.setStarTime(TimeUtil.getCurrentTime());
    if(transactionID != null)
      tp.setTransactionID(transactionID.toString());
    tp.setAPI("media");
    MediaResult      mediaResult = new MediaResult();
    
    try 
    {         
      // Make the default disposition (in the content-disposition header)
      // be "attachment". This could be overrided by a value in the request
      String disp = req.getParameter("disposition");
      // Any value other than "inline" or "attachment", including a missing one, falls back to
      // "attachment", so only those two words can reach the Content-disposition header.
      if(disp == null) disp = "attachment";
      disp = disp.trim();
      if(!disp.equalsIgnoreCase("inline") && !disp.equalsIgnoreCase("attachment"))
        disp = "attachment";
      
      // Get the query object from the prepareForHandler() method.
      Query query = prepareForHandler(req);
      // prepareForHandler throws the FrameworkException of a failed token check and returns null
      // when the request can't otherwise be turned into a Query; this call then throws a
      // NullPointerException, which the generic catch reports as status 1100.
      requestType = query.getRequestType();
      
      query.setTransactionID(transactionID);
      
      // The transaction package is filled before the handler runs, so a failed request is still
      // logged with its target, user, service and request type.
      if((query.getObjectID()) != null)
        tp.setTargetID(query.getObjectID().toString()); 
      tp.setVersionID(query.getVersion());
      tp.setUserID(query.getConsumerID());
      tp.setService(query.getService());
      tp.setRequestType(query.getRequestType());
       
      // Get the AccessResult
      AccessResult accessResult = callHandler(query);
      
      // Test that there is at least one component in the result 
      // and that the component has a stream.
      IPComponent comp = accessResult.getComponent(0);
      // A handler that returns without throwing but with no first component, or with a component
      // that has no stream, is treated as failure 112, so the caller never gets a result without
      // content.
      if(comp == null || comp.getIoStream() == null)
        throw new FrameworkException(112,
         "No returned component but no exception");
      mediaResult.setIoStream(comp.getIoStream());
      
      // Set the mime type.
      if(comp.getMimeType() == null || comp.getMimeType().length() <= 0)
      {
        // When the component has no MIME type, the type is guessed from its name; if no guess is
        // found, no Content-Type header is set at all.
        String defMime = HTTPUtil.filenameToDefaultContentType(comp.getName());
        if(defMime != null)
          mediaResult.setHeader("Content-Type", defMime);
      }
      else
        mediaResult.setHeader("Content-Type", comp.getMimeType());
      
      // set the content-disposition, assuming the caller passed in a disposition
      if(comp.getName() != null)
        mediaResult.setHeader("Content-disposition", disp+"; filename=\""+ comp.getName()+"\"");
        
      // If there was no exception, then we assume that everything was successful.
      tp.setStatus(0);
      tp.setStatusMessage("success");
      mediaResult.setStatus(0);
      mediaResult.setStatusMsg("success");
      m_framework.getLogger().flush();
    }
    // A FrameworkException indicates an error, logged already.
    // This information is returned.
    catch(FrameworkException fe)
    {
      // FrameworkException is caught before Exception so that its own status and description reach
      // both the caller and the transaction log.
      String errMsg = fe.getDescription() + ": " + fe.getMessage();
      tp.setStatusMessage(errMsg);
      tp.setStatus(fe.getStatus());   
      m_framework.getLogger().logMessage("MediaReceiver: FrameworkException status=" 
       + fe.getStatus() + "msg=" + errMsg, 10);
      
      mediaResult.setStatus(fe.getStatus());
      mediaResult.setStatusMsg(errMsg);  
    }
    // This is a generic error from which we can't recover. 
    // Let the caller know.
    catch(Exception e)
    {        
      m_framework.getLogger().logMessage("MediaReceiver: trace: " +
       StringUtil.stackTrace(e), 10);
      
      String errMsg =  
       "Media Receiver was unable to handle the request. Exception: " + e;
      tp.setStatusMessage(errMsg);
      // Any exception that is not a FrameworkException is reported to the caller and the
      // transaction log as status 1100.
      tp.setStatus(1100);
      mediaResult.setStatus(1100);
      mediaResult.setStatusMsg(errMsg);    
    }
    
    // Transaction logging runs after both success and failure, and its own failure is only logged,
    // so the caller always gets the MediaResult built above.
    try 
    {
      tp.setEndTime(TimeUtil.getCurrentTime());
      TransactionManager m_transaction = m_framework.getTransactionManager();
      m_transaction.logTransaction(tp);
    } 
    catch (Exception ex)
    {
      m_framework.getLogger().logError("Exception in transaction handling:"
        + ex, 0);
    }
    
    m_framework.getLogger().flush();
    return mediaResult;
  }
  
  /** 
   * Pre-process the HTTP request into a Query object.
   * Since this class is coupled with the HTTP interface, parameters 
   * from the HTTP request are extracted.
   * The result is a Properties object wrapped inside a Query object.
   */
  private Query prepareForHandler(HttpServletRequest req) 
    throws FrameworkException
  {  
    Logger logger = m_framework.getLogger();
    logger.logMessage("MediaReceiver: prepareForController method called.",
      10);
      
    Query query = null;
      
    try 
    {                 
      // Get the properties (name value pairs) from the request
      // and store them in a Properties object.  
      Properties properties = PropertiesUtil.addRequestToProperties(req);
      // The access token is pulled into the properties before the Query is built, so the Query
      // carries it; a missing Security Manager makes this throw, and the Query stays null.
      extractAccessToken(properties);
      
      // Create the query object.
      query = new Query(properties);
      logger.logMessage("MediaReceiver: Query Object was created", 10);
    } 
    catch (Exception ex) 
    {     
      // A FrameworkException keeps its status; other errors are logged and give null.
      this.logString = (ex.toString());

      logger.logError("MediaReceiver: Unable to create Query: ," +
                         this.logString + ".", 0);
      if (ex instanceof FrameworkException) throw (FrameworkException) ex;
    }

    return query;
  }


  //-----------------------------------------------------------
  // Service should return the actual name of the service 
  // that is being implemented.
  //-----------------------------------------------------------
  public String getServiceName()
  {
    String m_serviceName = "MediaService";
    return m_serviceName;
  }

  /**
   ** Calls the proper Handler to process this Query
   */
  private AccessResult callHandler(Query query) 
    throws FrameworkException  
  {      
    Logger logger = m_framework.getLogger();
    logger.logMessage("MediaReceiver: callHandler method called:" +
       query.getRequestType(), 10);

    try {
      // Get the Handler that corresponds to the request type. 
      String requestType = query.getRequestType();
      // The request type of the Query decides which AccessHandler serves it.
      AccessHandler accessHandler = m_framework.getAccessHandler(requestType);
      
      //Redirect the Query to the proper Handler
      AccessResult accessResult = accessHandler.handle(query);
      logger.flush();     
      return accessResult;
     } 
     catch ( FrameworkException fe) {
       logger.flush();
       // FrameworkExceptions are passed on unchanged so their status reaches handle(); anything
       // else is logged and turned into status 1100.
       throw fe;
     }
     catch (Exception ex) 
     {     
       this.logString = (ex.toString());
       
       logger.logError("MediaReceiver: " +
                         this.logString + ".", 2);
       logger.flush();
       throw new FrameworkException(1100, 
         "");
     }

  }
  
  private void extractAccessToken(Properties prop) 
    throws FrameworkException 
  {
    org.dordabex.framework.security.SecurityManager securityManager = 
       m_framework.getSecurityManager();
     if(securityManager == null) 
     {
        throw new FrameworkException(130, "Unable " +
                                     "to locate Security Manager");
     }
    securityManager.extractAccessToken(prop);    
  }
  

}
