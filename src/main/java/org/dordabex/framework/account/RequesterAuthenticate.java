package org.dordabex.framework.account;

import java.util.Vector;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

/**
 * <p>Title: RequesterAuthenticate</p>
 * <p>Description: Client request for enables password access for an account</p>
 */
public class RequesterAuthenticate extends AccountRequester {
    public RequesterAuthenticate() {
        super();
    }


  /**
   * Called to authenticate a user
   *
   * @param theRequestPackage
   *            all parameters to use
   * @return Used for verification and pass back password security code
   *
   */
  public ResultPackage request(RequestPackage theRequestPackage)
                                    throws FrameworkException {

    Logger l = m_framework.getLogger();
      try {
          String theMsgDescriptor = "Authenticate";
          // The same descriptor, "Authenticate", is also sent below as the requestType value.
          setMessageDescriptor(theMsgDescriptor);

          //Populate the message, Prepare, and add the request type
          SOAPMessage request = makeMessage();
          request = prepareMessage(request, theRequestPackage);
          // requestType must be stored in the package before makeTextNode, which is given the
          // package and that key name.
          theRequestPackage.setRequestProp("requestType",theMsgDescriptor);
          request = makeTextNode(request,theRequestPackage, "requestType");

          //For debugging note the prepared request in the log
          l.logMessage("requestAuthenticate() Populate message prepared for request type: " + theMsgDescriptor,3);

          // Unlike the other account requesters, neither message body is written to the log here;
          // only the request type and the fact of a reply are.
          SOAPMessage reply =
                      send(request, getServiceURLFromProperty(m_framework,
                                        "accountClient.ServiceURL"));

          //Verbose Logger
          l.logMessage("RequestAuthenticate() Reply message received",3);

          //Unwrap the result
          ResultPackage theResult = new ResultPackage();
          // Response parameters and the "resultRows"/"resultRow" table are both read from the same
          // reply.
          theResult = SOAPUtil.unpackResponseParameters(theResult,reply, m_framework.getLogger());
          Vector theRows = SOAPUtil.unpackTable(reply, "resultRows", "resultRow",m_framework.getLogger());
          theResult.setResultRows(theRows);

          return theResult;
      } catch (FrameworkException fe) {
          // FrameworkException passes through unchanged. Anything else is logged and wrapped as
          // 902 with only its message.
          throw fe;
      } catch (Exception ex) {
        l.logError("RequestAuthenticate() Exception: "+ex.getMessage(),3);
        throw new FrameworkException(902,
                          "RequestAuthenticate() " + ex.getMessage());
      }

    }//request()

}//RequesterAuthenticate
