package org.dordabex.framework.account;

import java.util.Vector;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * <dl>
 * <dt>
 * Purpose:  Framework Account "Ping" Requester
 * </dt>
 * <dt>
 * Responsibilities:
 * </dt>
 * <dd>
 * Handles framework account ping calls by wrapping and unwrapping query and results
 * </dd>
 * <dt>
 * Style of use:
 * </dt>
 * <dd>
 * Called from framework
 * </dd>
 * <dt>
 * Comments:
 * </dt>
 * <dd>
 * See ping details described in HandlerPing.java
 * </dd>
 * </dl>
 */
public class RequesterPing
  extends AccountRequester {
  /** Log level for the success message */
  public static final short successMessage = 5;

  /** Log level for discretionary information */
  public static final short informationOnly = 10;

  /** Log level for a severe message followed by an exception */
  public static final short severeThrowException = 0;

  /** Log level for a severe message followed by a null return */
  public static final short severeReturnNull = 1;

  /**
   * Sends the common "ping" message to service provider and gets a response
   */
  public ResultPackage request (RequestPackage theRequestPackage)
    throws FrameworkException {
    //01.  Establish variables
    Logger logger = m_framework.getLogger();

    //Start try block
    try {
      //02.  Create request type
      String requestType = "Ping";
      // "Ping" is used both as the message descriptor and as the requestType value sent below.
      setMessageDescriptor (requestType);

      //03.  Create request Soap Message, using "prepareMessage", "makeTextNode"
      SOAPMessage request = makeMessage();
      request = prepareMessage (request, theRequestPackage);
      // requestType must be stored in the package before makeTextNode, which is given the package
      // and that key name.
      theRequestPackage.setRequestProp ("requestType", requestType);
      request = makeTextNode (request,theRequestPackage, "requestType");

      //04.  Send the request
      SOAPMessage reply =
        send (request, getServiceURLFromProperty (m_framework,
         "accountClient.ServiceURL"));
      String logMessage = "account/RequesterPing:  Reply received";
      // Only the arrival of the reply is logged, at informationOnly (10); neither message body is
      // written out.
      logger.logMessage (logMessage, informationOnly);

      //05.  "Unpack", add "resultRow"s; return
      ResultPackage theResult = new ResultPackage();
      // This call passes no logger, unlike the table unpacking on the next line.
      theResult = SOAPUtil.unpackResponseParameters (theResult, reply);
      Vector theRows = SOAPUtil.unpackTable (reply, "resultRows", "resultRow", logger);
      // A null table and an empty one both log "no rows". The vector, possibly null, is still
      // stored in the result.
      if (theRows == null || theRows.size() == 0) {
        logMessage = "account/RequesterPing:  Reply has no rows";
      }
      else {
        logMessage = "account/RequesterPing:  Reply has " + theRows.size() + " row(s)";
      }
      logger.logMessage (logMessage, successMessage);
      theResult.setResultRows (theRows);
      return theResult;
    }

    //06.  Catch "FrameworkException", return it
    catch (FrameworkException fe) {
      // FrameworkException is rethrown without logging, keeping its code.
      throw fe;
    }

    //07.  Catch "other exceptions"; log error; return "FrameworkException"
    catch (Exception ex) {
      String excText = "account/RequesterPing:  Exception caught:  \"" +
                       ex.getMessage() + "\", stack trace = \"" +
                       StringUtil.stackTrace (ex) + "\"";
      logger.logError (excText, severeThrowException);
      // Other exceptions are logged with a stack trace and wrapped as 1100, not the 902 used by
      // the other account requesters.
      throw new FrameworkException (1100, excText);
    }

  } //request()

}
