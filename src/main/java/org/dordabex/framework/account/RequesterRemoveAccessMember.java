/*
 * Client side of removing a member from an access group, built the same way as the other account
 * requesters. request wraps the caller's RequestPackage in a SOAP message tagged
 * "RemoveAccessMember" and sends it to the URL held in the "accountClient.ServiceURL" framework
 * property. It then turns the reply's parameters and its "resultRow" table into a ResultPackage.
 * Both the outgoing request and the reply are written to the log in full.
 */
package org.dordabex.framework.account;

import java.util.Vector;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

/**
 * <p>Title: RequesterRemoveAccessMember</p>
 * <p>Description: removes a user from the group</p>
 */
public class RequesterRemoveAccessMember extends AccountRequester {

  public RequesterRemoveAccessMember() {
    super();
  }

  /**
   * Removes a member from an access group
   *
   * @param theRequestPackage
   *            all parameters to use
   * @return Result Object
   *
   */
  public ResultPackage request(RequestPackage theRequestPackage) throws
      FrameworkException {
    Logger l = m_framework.getLogger();
    try {
      // The descriptor must be set before makeMessage and prepareMessage build the request, and
      // the same string is reused as the requestType value.
      String theMsgDescriptor = "RemoveAccessMember";
      setMessageDescriptor(theMsgDescriptor);

      //Populate the message, Prepare, and add the request type
      SOAPMessage request = makeMessage();
      request = prepareMessage(request, theRequestPackage);
      // This mutates the caller's package, so requestType remains on it after the call;
      // makeTextNode then copies that property into the message as a text node.
      theRequestPackage.setRequestProp("requestType", theMsgDescriptor);
      request = makeTextNode(request, theRequestPackage, "requestType");

      //For debugging Output text message to log
      String textMessage = SOAPUtil.writeToLog(request,
                                               m_framework.getLogger());
      // Every parameter in the prepared message appears in this log line.
      l.logMessage(
          "requestRemoveAccessMember() Populate message consists of the following: " +
          textMessage, 3);

      // The target URL is looked up from framework properties on every call, not stored on the
      // requester.
      SOAPMessage reply =
          send(request, getServiceURLFromProperty(m_framework,
          "accountClient.ServiceURL"));

    //Verbose Logger
    textMessage = SOAPUtil.writeToLog(reply, m_framework.getLogger());
    l.logMessage(
        "RequestRemoveAccessMember() Reply message consists of the following: " +
        textMessage, 3);

    //Unwrap the result
    ResultPackage theResult = new ResultPackage();
    theResult = SOAPUtil.unpackResponseParameters(theResult, reply,
                                                  m_framework
                                                  .getLogger());
    // The returned Vector becomes the result rows, one entry per "resultRow" element found under
    // "resultRows".
    Vector theRows = SOAPUtil.unpackTable(reply, "resultRows",
                                          "resultRow",
                                          m_framework.getLogger());
    theResult.setResultRows(theRows);

    return theResult;
  }
  catch (FrameworkException fe) {
    // The framework error is passed on as is, so callers see the code it was raised with instead
    // of 902.
    throw fe;
  }
  catch (Exception ex) {
    // Any other failure, such as a send or parse error, is logged and then wrapped with code 902
    // and the original message.
    l.logError("RequestRemoveAccessMember() Exception: " + ex.getMessage(),
               3);
    throw new FrameworkException(902,
                                 "RequestRemoveAccessMember() " +
                                 ex.getMessage());
  }
}//request()

}
