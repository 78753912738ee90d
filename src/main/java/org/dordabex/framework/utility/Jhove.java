package org.dordabex.framework.utility;

import edu.harvard.hul.ois.jhove.App;
import edu.harvard.hul.ois.jhove.JhoveBase;
import edu.harvard.hul.ois.jhove.Module;
import edu.harvard.hul.ois.jhove.OutputHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.dataManagement.FileManager;
import org.dordabex.framework.dataModel.IPComponent;
import org.w3c.dom.Document;

/**
 * Wraps a JhoveBase engine configured from framework properties; one instance holds one App, one
 * engine and one output handler, reused for every component it characterizes.
 */
public class Jhove
{
    private Framework m_framework;
    private Logger logger;
    private Vector moduleList = null;
    private Properties configProps = new Properties();
    private FileManager fileManager;

    // Private Data

    private static final String NAME = "Jhove";
    private static final int[] DATE = { 2004, 7, 19 };
    private static final String RELEASE = "1.0 (beta 3)";
    private static final String USAGE = "";
    private static final String RIGHTS =
            "Copyright 2003-2004 by JSTOR and the President and " +
            "Fellows of Harvard College. Released under the GNU General " +
            "Public License.";
    private static final String PROPERTY = "edu.harvard.hul.ois.";
    private static final String DEFAULT_ENCODING = "UTF-8";
    private static final String TEMPDIR_PROPERTY = null;

    private JhoveBase je;
    private App app;
    private OutputHandler handler;

    public Jhove()
    {
    }

    public Jhove(Framework fw)
    {
        m_framework = fw;
        logger = m_framework.getLogger();

        // Set moduleList
        try 
        {
            moduleList = new Vector();
            moduleList.add(m_framework.getProperty("Jhove.Module.Jpeg"));
            moduleList.add(m_framework.getProperty("Jhove.Module.Gif"));
            moduleList.add(m_framework.getProperty("Jhove.Module.Tiff"));
            moduleList.add(m_framework.getProperty("Jhove.Module.Wave"));
            moduleList.add(m_framework.getProperty("Jhove.Module.Aiff"));
            moduleList.add(m_framework.getProperty("Jhove.Module.Xml"));
            moduleList.add(m_framework.getProperty("Jhove.Module.Pdf"));
            moduleList.add(m_framework.getProperty("Jhove.Module.Html"));
            moduleList.add(m_framework.getProperty("Jhove.Module.Jpeg2000"));
            moduleList.add(m_framework.getProperty("Jhove.Module.Mp3"));
            moduleList.add(m_framework.getProperty("Jhove.Module.Ascii"));
            moduleList.add(m_framework.getProperty("Jhove.Module.Utf8"));

            //Set config properties
            configProps.setProperty("Jhove.Handler",
                    m_framework.getProperty("Jhove.Handler"));
            configProps.setProperty("Jhove.Encoding",
                    m_framework.getProperty("Jhove.Encoding"));
            configProps.setProperty("Jhove.BufferSize",
                    m_framework.getProperty("Jhove.BufferSize"));

            configProps.setProperty("schema.namespace.Jhove",
                    m_framework.getProperty("schema.namespace.Jhove"));
            configProps.setProperty("schema.value.Jhove",
                    m_framework.getProperty("schema.value.Jhove"));


            fileManager = m_framework.getFileManager();
            String[] args =
            {
                "",
                ""
            };

            app = new App(NAME, RELEASE, DATE, USAGE, RIGHTS);
            je = new JhoveBase();

            // Map the framework message level onto a Jhove log level
            String logLevel = "SEVERE";
            // A missing or non-numeric level throws here, which the catch below turns into a
            // logged failure; the engine and handler are then left unset.
            int logLevelInt = Integer.parseInt(
                    m_framework.getProperty("fileLogger.message.maximumLevel"));

            // Maps the framework's numeric maximum message level onto a Jhove level name: 50 or
            // more gives ALL, 30 to 49 INFO, 10 to 29 WARNING, and anything below 10 keeps SEVERE.
            // For example, a maximum level of 35 yields INFO.
            if (logLevelInt >= 50)
                logLevel = "ALL";
            else if (logLevelInt >= 30)
                logLevel = "INFO";
            else if (logLevelInt >= 10)
                logLevel = "WARNING";

            m_framework.getLogger().logMessage("Jhove: LogLevel set to : " +
                    logLevel, 10);

            je.setLogLevel(logLevel);
            // The engine must be initialized with the module list and config before the handler is
            // built, since dispatch later relies on both.
            je.init(configProps, moduleList, "", m_framework);
            je.setChecksumFlag(true);
            // The handler class is loaded by name from configuration, so Jhove.Handler must name
            // an OutputHandler with a public no-argument constructor.
            Class cl = Class.forName(m_framework.getProperty("Jhove.Handler"));
            handler = (OutputHandler) cl.newInstance();
            handler.setApp(app);
            handler.setEncoding(m_framework.getProperty("Jhove.Encoding"));

        }
        catch (Exception e)
        {
            // Initialization errors are only logged, not rethrown, so a caller can still get an
            // instance whose je or handler is null; ParseObject would then fail inside dispatch.
            logger.logError("Jhove: Failed to initialize.", 3);
        }
    }

    /**
     * Characterize the specified component with Jhove.
     *
     * Checks that the component URL is reachable, builds the Jhove XML
     * document for it, validates it against the technical metadata schema
     * and sets techinfo, MIME type, checksum and size on the component.
     *
     * @param ipcomponent The component to characterize
     * @param shortCheck If true, Jhove module may limit extent of analysis.
     *
     * @return false if the MIME type or checksum could not be extracted, else true
     * @throws Exception if the component cannot be accessed, identified or validated
     */
    public boolean ParseObject(IPComponent ipcomponent, boolean shortCheck) 
        throws Exception
    {

        // Reachability is checked on a separate thread so a hanging connection cannot block beyond
        // the configured timeout.
        URL url = ipcomponent.getURI().toURL();
        String stringURL = url.toString();

        // escape any XML chars in string URL
        stringURL = XMLUtil.encodeXML(stringURL);

        Document doc;
        BufferedInputStream inputStream = null;

        // Open URL connection with timeout
        Thread urlThread = null;

        // Extract the desired access timeout  (multiply by 1000 to get millisec)
        String timeoutString = m_framework.getProperty("URL.connection.Timeout");

        // The timeout is in seconds and defaults to 10 when unset; a value of 15 makes the join
        // below wait at most 15000 ms.
        int timeout = (StringUtil.isEmpty(timeoutString)) ? 10 : Integer.parseInt(timeoutString);


        //Get a URL connection thread
        URLConnectionTimeout urlConnectionTimeout = null;

        try 
        {
            urlConnectionTimeout = new URLConnectionTimeout(url, m_framework);
            urlThread = new Thread( urlConnectionTimeout );
        
            // Start up the URL connection thread
            urlThread.start();

            // Now wait for thread.join to finish, max this functions waits is 'timeout'
            urlThread.join( timeout * 1000);

        }
        catch (Exception e) 
        {
            // Anything thrown by URLConnectionTimeout will cause a FrameworkException
            m_framework.getLogger().logError("Jhove: Could not access component URL: " + stringURL, 3);
            throw new FrameworkException(
                1100, "Jhove: Could not access component URL: " + stringURL);
        }

        // If thread was still alive, then request timed out
        if (urlThread.isAlive()) {
            // Kill the thread kindly
            urlThread.interrupt();
            // A thread still alive after the join means the connection did not finish within the
            // timeout; it is interrupted and the component is rejected.
            m_framework.getLogger().logError("Jhove: Could not access component URL: " + stringURL, 3);
            throw new FrameworkException(
                1100, "Jhove: Could not access component URL: " + stringURL);
        }

        // Unlikely scenario, thread is stopped but URLConnection object is not created
        if (urlConnectionTimeout.getURLConnection() == null) {
            // The thread finished but produced no connection, which also counts as unreachable.
            m_framework.getLogger().logError("Jhove: Could not access component URL: " + stringURL, 3);
            throw new FrameworkException(
                1100, "Jhove: Could not access component URL: " + stringURL);
        }  

        m_framework.getLogger().logMessage("Jhove: component URL reachable: " + stringURL, 10);

        boolean rc = true;

        // The input stream passed here is always null; the engine reads the component through the
        // URL string.
        doc = ParseObject(stringURL , inputStream, shortCheck, ipcomponent);

        // Verify that the document is locatable and satisfies the 
        // technical metadata schema
        if (doc != null) {
            m_framework.getLogger().logMessage("Jhove: Parse object success: " + stringURL, 10);


            // Techinfo is stored on the component only after the document passes schema
            // validation; a failing document raises an exception rather than returning false.
            if (DOMParser.validateSchema(doc, m_framework.getLogger(),
                configProps.getProperty("schema.namespace.Jhove"), 
                configProps.getProperty("schema.value.Jhove")) )
            {
                m_framework.getLogger().logMessage("Jhove: TechInfo schema validation success for object: " + stringURL, 10);
                ipcomponent.setTechinfo(doc);
            }
            else
            {
                m_framework.getLogger().logError("Jhove: Could not validate technical metadata schema for object: " + stringURL, 3);
                throw new FrameworkException(1100, 
                "Jhove: Could not validate technical metadata schema for object: " + stringURL);
            }


            JhoveUtil jhoveUtil = new JhoveUtil(doc, m_framework);

            // If ipcomponent has no mimetype, extract and set it
            if (ipcomponent.getMimeType().equals(""))
            {
                String mimeType = jhoveUtil.getMimeType();

                if (mimeType != null)
                {
                    m_framework.getLogger().logMessage("Jhove: Extracted MIME type: " + mimeType, 10);
                    ipcomponent.setMimeType(mimeType);
                }
                else
                {
                    m_framework.getLogger().logMessage("Jhove: Could not extract MIME type: ", 5);
                    rc = false;
                }
            }   

            // Get/Set the checksum
            String checksumType = "MD5";
            // Missing checksum returns false as well, while a missing size is only logged and does
            // not affect the result.
            String checksum = jhoveUtil.getCheckSum(checksumType);
            if (checksum != null)
            {
                m_framework.getLogger().logMessage("Jhove: Extracted " + checksumType + " checksum: " + checksum, 10);
                ipcomponent.setChecksum(checksum);
                ipcomponent.setChecksumType(checksumType);
            }
            else
            {
                m_framework.getLogger().logMessage("Jhove: Could not extract checksum type: " + checksumType , 5);
                rc = false;
            }

            Long size = jhoveUtil.getSize();

            if(size != null)
            {
                m_framework.getLogger().logMessage("Jhove: Extracted size: " + size , 10);
                ipcomponent.setSize(size);
            }
            else
            {
                m_framework.getLogger().logMessage("Jhove: Could not extract component size.", 5);
            }

            return rc;

        } 
        else
        {

            m_framework.getLogger().logError("Jhove: Could not identify object: " + stringURL, 3);
            throw new FrameworkException(1100, 
            "Jhove: Could not identify object: " + stringURL);
        }

    }

    /**
     * Runs the Jhove engine on the URI and returns its XML output as a DOM document, or null if
     * the engine produced none. The stream argument is ignored. Any engine error is logged and
     * rethrown as a plain Exception carrying only the URI.
     */
    public Document ParseObject(
        String stringURI,  InputStream stream, boolean shortCheck, IPComponent ipcomponent)
        throws Exception
    {
        try 
        {
            Document doc = null;
            // Output is written to this in-memory buffer, which is discarded; only the returned
            // document is used.
            ByteArrayOutputStream BAstream = new ByteArrayOutputStream();
            // Null module and about handler let the engine choose the module itself.
            Module module = null;
            OutputHandler about = null;
            //The stream that is processed in this application level method is ignored.
            doc = je.dispatch(app, module, about, handler, BAstream, stringURI, ipcomponent);

            return doc;

        } 
        catch (Exception e) 
        {
            logger.logError("Jhove: cannot process file: " +  stringURI, 3);
            throw new Exception(
                "Jhove: cannot process file: " + stringURI);
        }

    }
}
