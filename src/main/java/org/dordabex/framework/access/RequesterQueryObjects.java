/*
 * Sends a QueryObjects request to the access service and returns the reply as a ResultPackage. The
 * caller's package is copied into the message as given, with no requestType node added, and sent
 * to the accessClient.ServiceURL address. Body parameters, attachments and the resultRows table
 * are then unpacked from the reply in that order.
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
 * RequesterQueryObjects sends a QueryObjects request to the server.
 *
 */
public class RequesterQueryObjects extends AccessRequester 
{
    /**
      @param thisPackage fully-formated query package
      @return result package
    */
    public ResultPackage request (RequestPackage thisPackage)
        throws FrameworkException
    {
        // Declared outside the try so the return after the catch blocks can read it.
        ResultPackage resultPackage = null;
        Logger logger = m_framework.getLogger();
        try
        {
            String method="QueryObjects";
            setMessageDescriptor(method);
            SOAPMessage msg = makeMessage();
            msg = prepareMessage(msg, thisPackage);
            SOAPMessage reply_msg = send(msg, getServiceURLFromProperty(
                m_framework, "accessClient.ServiceURL"));

            logger.logMessage("RequesterQueryObjects() Reply message has the following attachments: "
                + SOAPUtil.getAttachmentReport(reply_msg),3);

            // -----------------------------------------------------
            //   Unpack SOAP message
            // -----------------------------------------------------
        
            // First let's deal with the response parameters in the body, then the attachments
            resultPackage = new ResultPackage();

            resultPackage = SOAPUtil.unpackResponseParameters(resultPackage, reply_msg);
            resultPackage = receiveAttachments(reply_msg, resultPackage);

            // next deal with the table data
            Vector resultRows = SOAPUtil.unpackDecodeTable(reply_msg, "resultRows","resultRow", m_framework.getLogger());
            if (resultRows==null || resultRows.size()==0)
                logger.logMessage("RequesterQueryObjects() Reply message has no rows",3);
            else
                logger.logMessage("RequesterQueryObjects() Reply message has rows:" + resultRows.size(),3);      
                                
            resultPackage.setResultRows(resultRows);
        }
        catch (FrameworkException fe) {
            // A FrameworkException passes through unchanged; other exceptions are logged at level
            // 3, their stack trace at the detail level 10, and they are wrapped as status 903.
            throw fe;
        }
        catch (Exception ex)
        {
            logger.logError("RequesterQueryObjects() Exception: "
                +ex.getMessage(),3);
            logger.logMessage("RequesterQueryObjects() stackTrace"+
                StringUtil.stackTrace(ex), 10);
            throw new FrameworkException(903, "RequesterQueryObjects() "
                +ex.getMessage());
        }
        // Reached only when the try completes, since every catch block leaves by throwing, so the
        // log is flushed on the success path alone.
        logger.flush();
        return resultPackage;
    }
}
