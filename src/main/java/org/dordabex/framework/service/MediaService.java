package org.dordabex.framework.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dordabex.framework.dataModel.MediaResult;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
 * This servlet is the standard form for receiving service requests from a
 * variety of clients. All of the underlying aspects of communication
 * are handled by this class. The subclasses of this one are responsible
 * for handling specifics.
 *
 */

public abstract class MediaService extends HttpServlet {

    /**
     * The framework is built once in init from the five property files and then shared by every
     * request this servlet instance serves.
     */
    protected Framework m_framework;
    protected String logString;
    protected String serviceName;

    public String[] desiredValues;

    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);

        String defaultFile = servletConfig.getInitParameter("defaultPropertyFile");
        String serviceDefaultFile = servletConfig.getInitParameter("serviceDefaultPropertyFile");
        String componentFile = servletConfig.getInitParameter("componentPropertyFile");
        String serviceFile = servletConfig.getInitParameter("servicePropertyFile");
        String localFile = servletConfig.getInitParameter("localPropertyFile");
        // The files are passed in this fixed order; any init parameter left out of the servlet
        // configuration is passed as null in its slot.
        String[] propertyFiles = {defaultFile, serviceDefaultFile, componentFile, serviceFile, localFile};

        serviceName = this.getServiceName();
        m_framework = new Framework(propertyFiles, serviceName);
        
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        
        // Set up a transactionID.
        TransactionID transactionID = null;
        try {
            System.out.println("MEDIA entered");
            // Each GET gets its own transaction ID, named after the service, so that its log lines
            // can be tied together.
            transactionID = (TransactionID)m_framework.getIDManager("Transaction").provideID(serviceName + "Transaction");
            m_framework.getLogger().logMessage(serviceName + ": Beginning transaction ID " + transactionID, 10);
            
            // prepare for input
            InputStream is = req.getInputStream();
            
            String errorString = null;
            // Let the subclass handle the request.
            MediaResult result = handle(req, transactionID);
                       
            m_framework.getLogger().logMessage(serviceName + ": status=" + result.getStatus(), 10);
            
            // Content is streamed only when the status is 0 and a stream is present; any other
            // result is answered with 204 and no body.
            if (result.getStatus() == 0 && result.getIoStream() != null) {
                // OK
                resp.setStatus(HttpServletResponse.SC_OK);
               
                // set headers
               
                putHeaders(result.getHeaders(), resp, m_framework.getLogger());
                
                InputStream inStream = result.getIoStream();
                try {
                OutputStream os = resp.getOutputStream();
                
                // The body is copied in 8192-byte chunks, so a large result never has to be held
                // in memory at once.
                byte[] buf = new byte[8192];
                int len = 0;
                
                // The loop stops on any read result that is not positive, which covers -1 at end
                // of stream.
                while ((len=inStream.read(buf)) > 0) {
                    os.write(buf, 0, len);
                }
                os.flush();
                } finally {
                    inStream.close();
                }
                
            } else {
                // problem
                    resp.sendError(HttpServletResponse.SC_NO_CONTENT, "Unable to process request");
            }
            
            m_framework.getLogger().flush();

        } catch (Exception ex) {
            // Any failure is logged at two levels, the short message at 3 and the full stack trace
            // at 10, then rethrown as a ServletException that keeps only the text of the cause.
            m_framework.getLogger().logError("MediaService: Exception -" + ex, 3);
            m_framework.getLogger().logError("trace:" + StringUtil.stackTrace(ex), 10);
            m_framework.getLogger().flush();
            throw new ServletException(serviceName + ": GET failed, " + ex.toString());
        }
    }

    /******* Utility Methods **********************************/
    
    // I do not handle Hop-by-Hop headers or Gateway specific headers
    
    static void putHeaders(Properties headers, HttpServletResponse res, Logger logger) {
        // put Headers received from processing method into response
     
        Enumeration e = headers.propertyNames();
        String key = null;
        String value = null;
        
        logger.logMessage("Media - putHeaders", 10);
        
        // Every property becomes one response header; setHeader replaces any earlier value under
        // the same name, so each header ends up with a single value.
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            value = headers.getProperty(key);
            res.setHeader(key, value);
            logger.logMessage("Media - header: " + key + ": " + value, 10);
        }  
    }
    
    /******* Abstract Methods **********************************/

    /**
     * This returns the name associated with this API for use in log files.
     */
    public abstract String getServiceName();
    

    /**
     * This servlet will call this method to process the request.
     * The returned result carries the status, the headers and the
     * stream to send back to the client.
     */

    protected abstract MediaResult handle(HttpServletRequest req, TransactionID transactionID);

    

}
