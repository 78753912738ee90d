/*
 * Sends a GetObjectPreview request to the access service and returns the reply as a ResultPackage.
 * The request method follows the inherited AccessRequester sequence of descriptor, message
 * creation, package copy and send to the accessClient.ServiceURL address, but unlike the GetObject
 * requester it adds no requestType text node. The reply is first searched for image/jpeg
 * attachments, then unpacked into response parameters, general attachments and the resultRows
 * table.
 */
package org.dordabex.framework.access;

import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

/** RequesterGetObjectPreview object retrieves object previews from the server.
 * 
 */
public class RequesterGetObjectPreview extends AccessRequester { 

    /**
    @param thisPackage specifies the object to get.
    @return a package containing any values that came back
    */
    public ResultPackage request (RequestPackage thisPackage) throws FrameworkException 
    {
        Logger logger = m_framework.getLogger();
        try
        {
            setMessageDescriptor("GetObjectPreview");
            SOAPMessage msg = makeMessage();
            msg = prepareMessage(msg, thisPackage);
            // The service address comes from the framework property accessClient.ServiceURL, the
            // same key the other access requesters read.
            URL url = getServiceURLFromProperty(m_framework,
                    "accessClient.ServiceURL");
            SOAPMessage reply_msg = send( msg, url);
    
            logger.logMessage("RequesterGetObjectPreview() Reply message has the following attachments: "
                + SOAPUtil.getAttachmentReport(reply_msg),3);
    
            // -----------------------------------------------------
            //   Unpack SOAP message
            // -----------------------------------------------------
            
            SOAPPart sp = reply_msg.getSOAPPart();
            SOAPEnvelope se = sp.getEnvelope();
    
            se.getBody();
            
            // getAttachments returns only the parts whose MIME headers match these, so the
            // iterator yields just attachments with a Content-Type of image/jpeg.
            MimeHeaders jpegMimeHeaders = new MimeHeaders();
            jpegMimeHeaders.addHeader("Content-Type", "image/jpeg");  // a jpeg
            Iterator attIt = reply_msg.getAttachments(jpegMimeHeaders);
            if(attIt.hasNext()) {
                AttachmentPart jpegAp = (AttachmentPart)attIt.next();
            }
    
    
            // -----------------------------------------------------
            // First let's deal with the response parameters in the body,
            // then the attachments.
            // -----------------------------------------------------
            
            ResultPackage resultPackage = new ResultPackage();
    
            // Body parameters are unpacked before attachments; each step returns the package it
            // filled, so the reassigned reference is carried forward to the next step.
            resultPackage = SOAPUtil.unpackResponseParameters(resultPackage, reply_msg);
            resultPackage = receiveAttachments(reply_msg, resultPackage);
    
            // next deal with the table data
            Vector resultRows = SOAPUtil.unpackDecodeTable(reply_msg, "resultRows","resultRow", m_framework.getLogger());
            if (resultRows==null || resultRows.size()==0)
                logger.logMessage("RequesterGetObjectPreview() Reply message has no rows",3);
            else
                logger.logMessage("RequesterGetObjectPreview() Reply message has rows:" + resultRows.size(),3);      
                
            // The rows are stored as returned, so callers may find a null or empty vector when the
            // reply had no table.
            resultPackage.setResultRows(resultRows);
                
            return resultPackage;
    
        } catch (SOAPException e) {
            // Only SOAPException is translated here, to status 1100 with the original kept as the
            // cause; a FrameworkException from the inherited helpers and runtime exceptions pass
            // through unchanged.
            logger.logError("RequesterGetObjectPreview got SOAPException: " + e.getMessage(),3);
            FrameworkException fe = new FrameworkException(1100, "SOAP exception.");
            fe.initCause(e);
            throw fe;
        }
    }
}
