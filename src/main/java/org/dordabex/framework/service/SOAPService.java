package org.dordabex.framework.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.SOAPUtil;

/**
 * This servlet is the standard form for receiving service requests from a
 * variety of clients. All of the underlying aspects of communication
 * are handled by this class. The subclasses of this one are responsible
 * for handling specifics.
 *
 */

public abstract class SOAPService extends HttpServlet {

    /**
     * The factory is static, so it is shared by every SOAPService subclass, and each init call
     * replaces it. If creation fails only an error is logged and the factory stays as it was,
     * possibly null, which makes later requests fail.
     */
    public static MessageFactory fac = null;

    protected Framework m_framework;
    protected String logString;
    protected String serviceName;

    public DOMParser dp;
    public String[] desiredValues;

    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);

        String defaultFile = servletConfig.getInitParameter("defaultPropertyFile");
        String serviceDefaultFile = servletConfig.getInitParameter("serviceDefaultPropertyFile");
        String componentFile = servletConfig.getInitParameter("componentPropertyFile");
        String serviceFile = servletConfig.getInitParameter("servicePropertyFile");
        String localFile = servletConfig.getInitParameter("localPropertyFile");
        String[] propertyFiles = {defaultFile, serviceDefaultFile, componentFile, serviceFile, localFile};

        serviceName = this.getServiceName();
        m_framework = new Framework(propertyFiles, serviceName);

        try {
            fac = MessageFactory.newInstance();
        } catch (Exception ex) {
            m_framework.getLogger().logError(serviceName + ": Unable to create MessageFactory.", 2);
        }
    }

    /**
     * Every outcome, including errors, is answered with HTTP 200; a failure is reported inside the
     * SOAP body, either as a statusSummary element or as an ErrorResponse.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Following a posting, the service must process the soap message
        // passing it off to the appropriate engines and then send an
        // HTTP 200 back to indicate that the message has been understood and
        // processed.

        SOAPMessage reply = null;
        // The headers are read before the try block, so the error handlers can still see them.
        MimeHeaders headers = this.getHeaders(req);

        // Set up a transactionID.
        TransactionID transactionID = null;

        try {
            transactionID = (TransactionID) m_framework.getIDManager("Transaction").provideID(serviceName + "Transaction");
            m_framework.getLogger().logMessage(serviceName + ": Beginning transaction ID " + transactionID, 10);

            // prepare for input
            InputStream is = req.getInputStream();

            // The request headers are handed to the factory together with the body stream, because
            // the content type they carry decides how the message is parsed.
            SOAPMessage msg = fac.createMessage(headers, is);

            String errorString = null;

            // This is the call that does the non-trivial work.
            reply = handle(msg, transactionID);
            // A null reply is turned into status 1100, which the FrameworkException handler below
            // sends back as an ErrorResponse.
            if (reply == null) {
                m_framework.getLogger().logError(serviceName + ": message is null", 0);
                m_framework.getLogger().flush();
                throw new FrameworkException(1100, "The service did not respond.");
            } else if (reply.saveRequired()) {
                reply.saveChanges();
            }

            // check the status in the reply. If there is an error,
            // add a status summary to the message.

            String finalStatus = SOAPUtil.getStatus(reply, m_framework.getLogger());
            // The status is compared as a string; any value other than "0", in any letter case,
            // counts as an error.
            if (!finalStatus.equalsIgnoreCase("0")) {
                m_framework.getLogger().logMessage(this.getServiceName() + ": Message has error status " + finalStatus, 10);
                SOAPPart sp = reply.getSOAPPart();
                SOAPEnvelope env = sp.getEnvelope();
                SOAPBody sb = env.getBody();
                Name statusDescriptionName = env.createName("statusSummary");
                // The summary is added under the body's first child, which must therefore be an
                // element; a text or whitespace node first in the body makes the cast fail, and
                // the general handler then replies with status 1100.
                SOAPBodyElement sbe = (SOAPBodyElement) sb.getFirstChild();
                SOAPElement statusDescriptionElement = sbe.addChildElement(statusDescriptionName);
                statusDescriptionElement.addTextNode(FrameworkException.getDescription(finalStatus));
                // Saving again after the element is added keeps the MIME headers in step with the
                // changed message.
                reply.saveChanges();
            }

            // send the response -- Note I am forcing this to be HTTP OK.

            resp.setStatus(HttpServletResponse.SC_OK);
            putHeaders(reply.getMimeHeaders(), resp);
            // These are the request's Content-type values, not the reply's. getHeader returns null
            // when the request has none, so the loop then throws and the general handler replies
            // with status 1100.
            String[] contentHeaders = headers.getHeader("Content-type");
            for (int i = 0; i < contentHeaders.length; i++) {
                m_framework.getLogger().logMessage("SOAPService: Content-type in header is: " + headers.getHeader("Content-type")[i], 10);
            }
            OutputStream os = resp.getOutputStream();
            // The reply is written only after its headers have been set on the response.
            reply.writeTo(os);
            os.flush();
            os.close();
            resp.flushBuffer();

            m_framework.getLogger().logMessage(serviceName + ": End transaction ID " + transactionID, 10);
            m_framework.getLogger().flush();
        } catch (FrameworkException fe) {
            try {
                m_framework.getLogger().logError(serviceName + ": Encountered error during handling of the request: " + fe, 0);
                sendGeneralErrorMessage(fe, resp, headers, transactionID);
            } catch (Exception e) {
                m_framework.getLogger().flush();
                throw new ServletException(serviceName + ": SAAJ POST failed, " + e.toString());
            }
        } catch (Exception ex) {
            try {
                FrameworkException fe = new FrameworkException(1100, "The service could not handle the request.");
                m_framework.getLogger().logError(serviceName + ": Encountered error during handling of the request: " + ex, 0);
                sendGeneralErrorMessage(fe, resp, headers, transactionID);
            } catch (Exception e) {
                m_framework.getLogger().flush();
                throw new ServletException(serviceName + ": SAAJ POST failed, " + e.toString());
            }
        }
    }

    /******* Utility Methods **********************************/
    static MimeHeaders getHeaders(HttpServletRequest req) {
        Enumeration enumerate = req.getHeaderNames();
        MimeHeaders headers = new MimeHeaders();

        while (enumerate.hasMoreElements()) {
            String headerName = (String) enumerate.nextElement();
            String headerValue = req.getHeader(headerName);
            // A header value holding commas is split into separate trimmed values; for example "a,
            // b" becomes "a" and "b". Values that contain a comma inside quotes are split as well.
            StringTokenizer values = new StringTokenizer(headerValue, ",");
            while (values.hasMoreTokens()) {
                headers.addHeader(headerName, values.nextToken().trim());
            }
        }
        return headers;
    }

    static void putHeaders(MimeHeaders headers, HttpServletResponse res) {
        // getAllHeaders yields one entry per value, so a header name with several values is set
        // again for each of them; setHeader overwrites each time with the same joined result.
        Iterator it = headers.getAllHeaders();
        while (it.hasNext()) {
            MimeHeader header = (MimeHeader) it.next();
            String[] values = headers.getHeader(header.getName());
            if (values.length == 1) {
                res.setHeader(header.getName(), header.getValue());
            } else {
                // Several values are joined with ',' and no space; for example "a", "b" becomes
                // "a,b".
                StringBuffer concat = new StringBuffer();
                int i = 0;
                while (i < values.length) {
                    if (i != 0) {
                        concat.append(',');
                    }
                    concat.append(values[i++]);
                }
                res.setHeader(header.getName(), concat.toString());
            }
        }
    }

    /******* Abstract Methods **********************************/
    /**
     * This returns the name associated with this API for use in log files.
     */
    public abstract String getServiceName();

    /**
     * Returns the name of the API this service implements.
     */
    public abstract String getApiName();

    /**
     * This servlet will just decode the SOAP message and call this
     * method for processing. When the method returns, the body of
     * the message is expected to contain the response.
     */
    protected abstract SOAPMessage handle(SOAPMessage msg, TransactionID transactionID);

    /**
     * Sub classes must override this method
     * to provide appropriate formats that can be used
     * to indicate detailed fault messages to the client.
     */
    public abstract String readException(FrameworkException fe);

    /**
     * This builds a fresh reply that does not depend on the original message, so it can still be
     * sent when that message failed to parse or was null.
     */
    private void sendGeneralErrorMessage(FrameworkException fe, HttpServletResponse resp, MimeHeaders headers, TransactionID transactionID) throws Exception {
        m_framework.getLogger().logMessage("sendGeneralErrorMessage called", 10);
        try {
            /* Create a SOAP error response and send it back */
            resp.setHeader("Content-type", "text/xml; charset=\"utf-8\"");
            SOAPMessage reply = fac.createMessage();
            SOAPPart sp = reply.getSOAPPart();
            SOAPEnvelope env = sp.getEnvelope();
            SOAPBody sb = env.getBody();
            Name newBodyName = env.createName("ErrorResponse", "cdl", "http://schemas.dordabex.org/");
            SOAPBodyElement respond = sb.addBodyElement(newBodyName);

            Name statusName = env.createName("status");
            SOAPElement statusElement = respond.addChildElement(statusName);
            statusElement.addTextNode(Integer.toString(fe.getStatus()));

            Name statusDescriptionName = env.createName("statusSummary");
            SOAPElement statusDescriptionElement = respond.addChildElement(statusDescriptionName);
            statusDescriptionElement.addTextNode(FrameworkException.getDescription(fe.getStatus()));

            Name statusMessageName = env.createName("statusMessage");
            SOAPElement statusMessageElement = respond.addChildElement(statusMessageName);
            statusMessageElement.addTextNode(fe.getMessage());

            Name tIDName = env.createName("transactionID");
            SOAPElement tID = respond.addChildElement(tIDName);
            // Concatenating with "" writes the text "null" when no transaction ID was obtained.
            tID.addTextNode("" + transactionID);

            resp.setStatus(HttpServletResponse.SC_OK);
            reply.saveChanges();
            
            OutputStream os = resp.getOutputStream();

            reply.writeTo(os);
            os.flush();
            os.close();
            resp.flushBuffer();
        } catch (Exception e) {
            m_framework.getLogger().logError(this.getServiceName() + ": unable to send any message." + e.toString(), 0);
            // The exception is rethrown so that doPost can turn it into a ServletException.
            throw e;
        }
    }
}
