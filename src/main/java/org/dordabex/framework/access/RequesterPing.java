/*
 * Sends a Ping request to the access service and returns the reply as a ResultPackage, following
 * the same inherited build, fill, send and unpack sequence as the other access requesters. The
 * request type is used both as the message descriptor and as a requestType text node added to the
 * message. Log calls pass the class's named level constants rather than bare numbers.
 */
package org.dordabex.framework.access;

import java.util.Vector;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * RequesterPing sends a Ping request to the server.
 *
 */
public class RequesterPing extends AccessRequester 
{
    /**
     * Levels passed as the second argument to the logger: 5 for the row count, 10 for the
     * attachment report and 0 for the exception report.
     */
    static public final short successMessage = 5;
    static public final short informationOnly = 10;
    static public final short severeThrowException = 0;
    static public final short severeReturnNull = 1;
    
    public ResultPackage request(RequestPackage thisPackage) throws FrameworkException
    {
        Logger logger = m_framework.getLogger();
        try{
            String requestType = "Ping";
            setMessageDescriptor(requestType);
            SOAPMessage msg = makeMessage();
            msg = prepareMessage(msg, thisPackage);
            // Set before makeTextNode, which is given the package and the requestType key to build
            // the node from.
            thisPackage.setRequestProp("requestType", requestType);
            msg = makeTextNode(msg, thisPackage, "requestType");
            SOAPMessage reply_msg = send( msg, getServiceURLFromProperty(m_framework,
                "accessClient.ServiceURL"));
            String logString = 
                "access/RequesterPing:  Reply has the following attachments:  \"" +
                SOAPUtil.getAttachmentReport(reply_msg) +
                "\"";
            logger.logMessage(logString, informationOnly);
            
            // Unpack SOAP message.
            //     First let's deal with the response parameters in the body,
            //     then the attachments.
            ResultPackage resultPackage = new ResultPackage();
            resultPackage = SOAPUtil.unpackResponseParameters(resultPackage, reply_msg);
            resultPackage = receiveAttachments(reply_msg, resultPackage);
    
            // next deal with the table data
            Vector resultRows = SOAPUtil.unpackDecodeTable(reply_msg, "resultRows","resultRow", logger);
            if (resultRows == null || resultRows.size() == 0) {
                logString = "access/RequesterPing:  Reply has no rows";
            } else {
                logString = 
                    "access/RequesterPing:  Reply has " + resultRows.size() + " row(s)";
            }
            logger.logMessage(logString, successMessage);
            resultPackage.setResultRows(resultRows);
            return resultPackage;
        } catch (FrameworkException fe) {
            // Rethrown unchanged so a FrameworkException keeps its status; any other exception is
            // logged with its stack trace and rethrown as status 1100, carrying that same log text
            // as its message.
            throw fe;
        } catch (Exception ex) {
            String logString = 
                "access/RequesterPing:  Exception caught:  \"" +
                ex.getMessage() + "\", stack trace = \"" +
                StringUtil.stackTrace(ex) + "\"";
            logger.logError(logString, severeThrowException);
            throw new FrameworkException(1100, logString);
        }
    }
}
