/*
 * Serves SRU requests over HTTP and returns the handler's formatted output. handle starts a
 * TxnPackage with the start time and transaction id, then prepareForHandler turns the request
 * parameters, plus a host and port parsed from the request URL, into an SRRequest. callHandler
 * passes that request to the SRHandler the framework registers for its request type. handle then
 * wraps the formatted result as a UTF-8 stream with an XML content type. Any failure is written as
 * a status and message to both the TxnPackage and the MediaResult, and the transaction is logged
 * with its end time in every case.
 */
package org.dordabex.framework.sr;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.dordabex.framework.dataManagement.TransactionManager;
import org.dordabex.framework.dataModel.MediaResult;
import org.dordabex.framework.dataModel.SRRequest;
import org.dordabex.framework.dataModel.SRResult;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.dataModel.TxnPackage;
import org.dordabex.framework.service.MediaService;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.RegexUtil;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.TimeUtil;

/**
   SRU media service: turns an HTTP request into an SRRequest and
   passes it to the matching SRHandler.
*/

public class SRUReceiver
  extends MediaService
{

  private final static String NAME = "SRUReceiver";
  /**
   * Prefix that logFlush puts in front of every message it writes.
   */
  private final static String message = NAME + ": ";

  String mediaStatus  = null;

String sentValues;
  String indent = "\n  ";



public SRUReceiver ()
{  
}



  
/**
 * Satisfy a request
 * 
*/

protected MediaResult handle(HttpServletRequest req,
             TransactionID            transactionID)
{

  // Initialize

  logFlush ("handle entered", 10);

  // Set once the SRRequest exists, so the catch blocks can see how far the request got.
  String requestType = "";

  TxnPackage tp = new TxnPackage();
  // The start time is taken before any parsing, so the logged duration includes building the
  // request.
  tp.setStarTime(TimeUtil.getCurrentTime());
  if (transactionID != null) tp.setTransactionID(transactionID.toString());

  SRResult srResult = null;

  MediaResult mediaResult = null;


  // Execute the handler
  try

    {
      String disposition = req.getParameter("disposition");
      if (disposition == null) disposition = "attachment";
      // If prepareForHandler catches an error it returns null; request.getRequestType() then
      // throws a NullPointerException, which the generic catch below reports as status 1100.
      SRRequest request = prepareForHandler(req);
      requestType = request.getRequestType();
      request.setTransactionID(transactionID);
      tp.setService(request.getService());
      tp.setRequestType(request.getRequestType());
      tp.setAPI("sru");

      // A null result leaves mediaResult null and the TxnPackage without a status, so handle
      // returns null in that case.
      srResult = callHandler(request);

      if (srResult != null)
	{

	  mediaResult = new MediaResult();

	  String out = srResult.getFormattedResult();

	  // Show result document

	  if ((out == null) || (out.length() == 0))

	    {

	      m_framework.getLogger().logMessage(NAME + ": Format result not found", 10);

	    }

	  else

	    {

	      m_framework.getLogger().logMessage(NAME + ": Format result found size=" + 
                                                   out.length(), 10);

	    }

	  m_framework.getLogger().flush();



	  // The stream is encoded as UTF-8 to match the output; the Content-Type header set next has
	  // no charset.
	  mediaResult.setIoStream(StringUtil.stringToStream(out, "utf-8"));

	  mediaResult.setHeader("Content-Type", "text/XML");



	  // Status 0 marks success on both the transaction record and the media result.
	  tp.setStatus(0);
	  tp.setStatusMessage("success");

	  mediaResult.setStatus(0);
	  mediaResult.setStatusMsg("success");

	}

      m_framework.getLogger().flush();

    } 

  catch (FrameworkException fe)
    {
      String errMsg = fe.getDescription() + ": " + fe.getMessage();
      tp.setStatusMessage(errMsg);
      tp.setStatus(fe.getStatus());

      m_framework.getLogger().logMessage(NAME + ": FrameworkException status=" +
					     fe.getStatus() + "msg=" +
					     errMsg, 10);

      // Reuses the MediaResult if it was created before the failure, so the response object is not
      // replaced.
      if (mediaResult == null) mediaResult = new MediaResult();
      mediaResult.setStatus(fe.getStatus());
      mediaResult.setStatusMsg(errMsg);
    } 

  catch (Exception e)
    {
      m_framework.getLogger().logMessage(NAME + ": trace: " + StringUtil.stackTrace(e), 10);

      String errMsg = NAME + ": was unable to handle the request. Exception: " + e;

      tp.setStatusMessage(errMsg);

      // Unexpected exceptions get status 1100, the same code callHandler uses when it wraps
      // non-framework errors.
      tp.setStatus(1100);

      if (mediaResult == null) mediaResult = new MediaResult();
      mediaResult.setStatus(1100);

      mediaResult.setStatusMsg(errMsg);

    }


  // Store the transaction

  try {
      tp.setEndTime(TimeUtil.getCurrentTime());
      TransactionManager m_transaction = 
                         m_framework.getTransactionManager();
      // Runs after both success and failure paths. If logging fails, the error is only written to
      // the log, so it cannot replace the result already built.
      m_transaction.logTransaction(tp);
   } 

 catch (Exception ex)
   {
      m_framework.getLogger().logError("Exception in transaction handling:" + ex, 0);
   }


  // Return whatever we've accomplished - if anything.

  m_framework.getLogger().flush();

  // May be null when the handler returned no result.
  return mediaResult;

} // handle




/**
 * Prepare for call to SRHandler
 * 
*/

private SRRequest prepareForHandler(HttpServletRequest req)
  throws FrameworkException
{
  Logger   logger  = m_framework.getLogger();

  logger.logMessage(NAME + ": prepareForController method called.",10);
  logFlush("prepareForHandler entered", 10);

  SRRequest request = null;

  try 
    {

      // Initialize the Properties object from the HttpServletRequest.
      // Extract host name and port

      Properties properties = PropertiesUtil.addRequestToProperties(req);

      // But there's a special case

      if (properties == null || properties.size() == 0) 
	{
	  properties = new Properties();
	  // An empty parameter set still yields a request, with operation set to "missing", so the
	  // handler can reject it instead of getting no properties.
	  properties.setProperty("operation", "missing");
	}
      
      // Get host name and port

      StringBuffer localURLBuf = req.getRequestURL();
      String localURL = localURLBuf.toString();
      String[] matches = RegexUtil.listPattern(localURL, "(?:.*?://)?(.*?)\\:(\\d+)(.*)");
      // With no explicit port, the full URL is kept as the host name and the port falls back to
      // "80".
      String    hostName = localURL;
      String    hostPort = "80";
      if (matches != null && matches.length == 4)
	{
	  hostName = matches[1];
	  hostPort = matches[2];
	}

      properties.setProperty("hostName", hostName);
      properties.setProperty("hostPort", hostPort);

      // Construct the request

      request = new SRRequest(properties);

      logger.logMessage(NAME + ": Query Object was created", 10);

    } 

  catch (Exception ex)
    {
      // Errors are logged but not rethrown, so the caller receives null instead of an exception.
      logString = ex.toString();
      logger.logError(NAME + ": Unable to create Query: ," + logString + ".", 0);
    }


  return request;

} // prepareForHandler



/**
 * Returns the fixed service name "SRUService" whatever the request.
 */
public String getServiceName () {
String m_serviceName = "SRUService";
 return m_serviceName;
}



/**
 * Call SRHandler
 * 
*/

private SRResult callHandler(SRRequest request) throws FrameworkException
{
  Logger logger = m_framework.getLogger();

  logger.logMessage(NAME + ": callHandler method called:" + request.getRequestType(), 10);

  try
    {
      String requestType = request.getRequestType();
      // The handler is chosen by request type, so each SRU operation can go to a different
      // SRHandler.
      SRHandler srHandler = m_framework.getSRHandler(requestType);
      SRResult result = srHandler.handle(request);
      logger.flush();
      return result;
    }

  catch (FrameworkException fe) 
    {
        logger.flush();
      // Framework exceptions pass through unchanged, keeping their status for handle to report.
      throw fe;
    } 

  catch(Exception ex)
    {
      logger.logError(NAME + ": " + ex + ".", 2);

      logger.flush();

      // Any other exception is logged and replaced by status 1100 with an empty message.
      throw new FrameworkException(1100, "");
    }

} // callHandler



/**
   Helper methods.
*/





private void extractAccessToken(Properties prop)
  throws FrameworkException
{
  org.dordabex.framework.security.SecurityManager securityManager = m_framework.getSecurityManager();
  if (securityManager == null)
    {
      // Status 130 when no security manager is configured, before any token extraction is
      // attempted.
      throw new FrameworkException(130, "Unable to locate Security Manager" );
    }
  securityManager.extractAccessToken(prop);
} // extractAccessToken






 private void logFlush(String msg, int logLevel)
{
  m_framework.getLogger().logMessage (message + msg, logLevel);
  // Each message is flushed at once, so it is written even if a later step fails.
  m_framework.getLogger().flush();
}



} // end SRUReceiver
