/*
 * Client side of adding a member to an access group. request packs the caller's RequestPackage
 * into a SOAP message tagged with the request type "CreateAccessMember", sends it to the URL held
 * in the "accountClient.ServiceURL" framework property, and unpacks the reply into a
 * ResultPackage. The descriptor, the prepared message and the requestType text node are built in
 * that order before the send. The reply's parameters and its "resultRow" table are then read into
 * the result.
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
 * <p>Title: RequesterCreateAccessMember</p>
 * <p>Description: adds a member to an access group</p>
 */
public class RequesterCreateAccessMember  extends AccountRequester {
    public RequesterCreateAccessMember() {
        super();
    }


  /**
   * Adds a member to an access group
   *
   * @param theRequestPackage
   *            all parameters to use
   * @return Result Object
   *
   */
  public ResultPackage request(RequestPackage theRequestPackage)
                                    throws FrameworkException {

    Logger l = m_framework.getLogger();
      try {
          // The same string serves as the message descriptor and, below, as the requestType
          // property, so the two always match.
          String theMsgDescriptor = "CreateAccessMember";
          setMessageDescriptor(theMsgDescriptor);

          //Populate the message, Prepare, and add the request type
          SOAPMessage request = makeMessage();
          request = prepareMessage(request, theRequestPackage);
          // This writes into the caller's RequestPackage, so the requestType key stays set on it
          // after the call returns; makeTextNode then reads the value back from the package by
          // that key.
          theRequestPackage.setRequestProp("requestType",theMsgDescriptor);
          request = makeTextNode(request,theRequestPackage, "requestType");

          //For debugging Output text message to log
          String textMessage = SOAPUtil.writeToLog(request, m_framework.getLogger());
          // The full request text is logged, including every parameter placed in the message.
          l.logMessage("requestCreateAccessMember() Populate message consists of the following: " + textMessage,3);

          SOAPMessage reply =
                      send(request, getServiceURLFromProperty(m_framework,
                                        "accountClient.ServiceURL"));

          //Verbose Logger
          textMessage = SOAPUtil.writeToLog(reply, m_framework.getLogger());
          l.logMessage("RequestCreateAccessMember() Reply message consists of the following: " + textMessage,3);

          //Unwrap the result
          ResultPackage theResult = new ResultPackage();
          theResult = SOAPUtil.unpackResponseParameters(theResult,reply, m_framework.getLogger());
          // Rows are read from each "resultRow" element under "resultRows" and attached after the
          // response parameters are unpacked.
          Vector theRows = SOAPUtil.unpackTable(reply, "resultRows", "resultRow",m_framework.getLogger());
          theResult.setResultRows(theRows);

          return theResult;
      } catch (FrameworkException fe) {
          // A FrameworkException passes through unchanged and keeps its own code; any other
          // exception is logged and rethrown with code 902 and the original message.
          throw fe;
      } catch (Exception ex) {
        l.logError("RequestCreateAccessMember() Exception: "+ex.getMessage(),3);
        throw new FrameworkException(902,
                          "RequestCreateAccessMember() " + ex.getMessage());
      }
    }//request()

}//RequesterCreateAccessMember
