package org.dordabex.framework.ingest;

import java.util.Vector;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;
import org.dordabex.framework.utility.StringUtil;

/**
  * <p>Description: Special class for pinging a 
  * DPR-based ingest service to make sure it's still running.</p>
  **/

public class RequesterPing extends IngestRequester
{

	//static constants for various reporting levels
	static public final short successMessage  = 5;
	/**
	 * These short values are passed as log levels: successMessage for the row count,
	 * informationOnly when a reply arrives.
	 */
	static public final short informationOnly  = 10;

	//severity of error - throw exception or return null
	static public final short severeThrowException = 0;
	/**
	 * Only severeThrowException is used here, as the level of the error log written before the
	 * exception is thrown.
	 */
	static public final short severeReturnNull = 1;

  /**
    * Sends a request to the Ingest service for a "Ping" service
	*
    * @param   rpkg RequestPackage
    * @return  Result returned via ResultPackage
    * @exception   FrameworkException    if there is a general Framework error.
    */

  public ResultPackage request(RequestPackage rpkg)
        throws FrameworkException
  {
    Logger logger;
    SOAPMessage msg;
    String msgText;

    logger = m_framework.getLogger();

    try {

		//set the request type to ping
		String requestType = "Ping";
		setMessageDescriptor(requestType);
	  
		//create a blank SOAPMessage
		msg = makeMessage();
	  
		//prepare the message from the request package
		msg = prepareMessage(msg, rpkg);

		//add the request type to the message
	    rpkg.setRequestProp("requestType", requestType);
	    // Unlike the other requesters, Ping also writes requestType into the caller's package and
	    // into the message as a text node, so rpkg is changed by this call.
	    msg = makeTextNode(msg, rpkg, "requestType");

		// Send message to Ingest service
		msg = send(msg, getServiceURLFromProperty(m_framework,"IngestClient.ServiceURL"));

		msgText = "ingest/RequesterPing:  Reply received";
		logger.logMessage(msgText,informationOnly);


      ResultPackage resultPackage = new ResultPackage();

      // Unpack response parameters
      resultPackage = SOAPUtil.unpackResponseParameters(resultPackage,msg);

      // Unpack resultRows
      Vector resultRows = SOAPUtil.unpackTable(msg,"resultRows","resultRow",logger);
			// A null or empty table from unpackTable is only logged; resultRows is stored as
			// returned, so it may be null.
			if (resultRows == null || resultRows.size() == 0)  {
				msgText = "ingest/RequesterPing:  Reply has no rows";
			} else {
				msgText = "ingest/RequesterPing:  Reply has "+resultRows.size() + " row(s)";
			}
      logger.logMessage(msgText,successMessage);

      resultPackage.setResultRows( resultRows );


      return(resultPackage);

    } catch(FrameworkException fe){
      // FrameworkException passes through unchanged, and other failures become code 1100 with the
      // message and stack trace in its text.
      throw fe;
    } catch(Exception ex){
      msgText = "ingest/RequesterPing:  Exception caught:  " 
			  + "\"" + ex.getMessage() + "\"" 
			  + ", stack trace = \"" + StringUtil.stackTrace(ex) + "\"";
	  logger.logError(msgText,severeThrowException);
	  throw new FrameworkException(1100,msgText);
    }
    
  }

}
