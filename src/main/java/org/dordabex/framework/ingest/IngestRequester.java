package org.dordabex.framework.ingest;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.client.SOAPClient;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.HTTPUtil;
import org.dordabex.framework.utility.SOAPUtil;

/**
 * Ingest requester is the super class for other ingest clients (that do unique jobs)
 * it has a few usefull methods such as adding attachments
 *
 * @see  org.dordabex.framework.ingest
 */

public abstract class IngestRequester  extends SOAPClient
{
/**
 * Request sends an ingest request to the Ingest service
 * @return ResultPackage
 * @param request RequestPackage
 *
 * Method request
 *
 */
    public abstract ResultPackage request(RequestPackage request) throws FrameworkException;
    protected SOAPMessage addAttachments(SOAPMessage m, RequestPackage request) throws FrameworkException
    {
        try
        {
            // With no attachments the request must carry a metadataURL; it is tested first and its
            // contents attached under the name "metadata".
            if (request.getAttachmentsSize() > 0)
                {//if there are any attachments add them
                IPComponent attch = null;
                IPComponent[] attchs = request.getAttachments();
                for (int i=0; i<attchs.length; i++){
                 attch = attchs[i];
                 SOAPUtil.attachInputStream(m, attch, m_framework.getLogger());
                 }
                }
                 else // there are no attachments in this case must be URL
                {
                String metadataURL = request.getRequestProp().getProperty("metadataURL");
                HTTPUtil.testURL(metadataURL, m_framework.getLogger());
                SOAPUtil.attachUrlContents(m, metadataURL, "metadata", m_framework.getLogger());
            }
            return m;
            }
            catch (FrameworkException fe)
            {
                throw fe;
            }
            catch (Exception ex)
            {
                m_framework.getLogger().logError("IngestRequester: Unable to add attachments. Exception: " +
                ex.toString(),1);
                throw new FrameworkException(915, ex.toString());
            }
    }
/**
 * Gets the client name
 * @return String
 * <pre>
 *
 * Method getClientName
 * </pre>
 */
    public String getClientName()
    {
        final String m_clientName = "IngestRequester";
        return m_clientName;
    }
/**
 * gets the API name
 * @return String
 *
 * Method getApiName
 *
 */
    public String getApiName()
    {
        final String m_clientName = "ingest";
        return m_clientName;
    }
}
