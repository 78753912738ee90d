/*
 * Wraps a remote X-Server metasearch service behind the MetasearchManager interface, sending XML
 * requests as HTTP POST bodies and parsing the XML replies into DOM elements. initialize reads the
 * user, password and URL properties and sends a login. Each later request method opens a fresh
 * connection, writes the header, one formatted request and the footer, then calls
 * getXServerResponse on that same connection. getXServerResponse raises errors, checks the root
 * tag and saves any session_id into m_sessionID, which later requests embed, so initialize must
 * run first. Status flags are written back into the framework's properties, where the get*Status
 * getters read them.
 */
package org.dordabex.framework.dataManagement;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.dataModel.MetasearchQuery;
import org.dordabex.framework.dataModel.MetasearchResult;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
<p>
 * MetasearchManager_METALIB talks to the X-Server interface of the
 * METALIB product.  It sends the following METALIB requests:  <ul>
 *  <li> login_request
 *  <li> bor_authentication_request 
 *  <li> retrieve_quick_sets_request
 *  <li> retrieve_resources_by_quick_sets_request
 * </ul>
 * The search calls are present but not implemented and return null.
 **/
public class MetasearchManager_METALIB
implements MetasearchManager, Runnable
{
    /**
     * Supplies configuration and the logger, and stores the connected, authorized and version
     * flags this class writes.
     */
    protected Framework      m_framework = null;
    protected String         m_serviceUser     = null;
    protected String         m_servicePassword = null;
    /**
     * Target of every POST; set once by initialize, and each request method opens a new connection
     * to it, so it must be set before any of them runs.
     */
    protected String         m_serviceURL      = null;
    /**
     * Set by getXServerResponse from any session_id in a reply and cleared on a global error;
     * siteAuth, getSets and searchResources format it into their requests.
     */
    protected String         m_sessionID       = null;
    protected String         m_lastSessionID   = null;
    /**
     * Filled by siteAuth from the bor_id element of a reply whose auth value is Y.
     */
    protected String         m_borID           = null;
    protected Logger         m_logger = null;
    /**
     * Replaced by each request method; getXServerResponse reads from whatever connection is stored
     * here, so calls from two threads at once on one instance would share it.
     */
    protected HttpURLConnection  metalibConnection = null;
    protected OutputStreamWriter m_requestWriter   = null;

    /**
     * The following are the xml requests used to communicate with the
     * METALIB server.
    **/
    private final static String xmlHeader        = "xml=<?xml version=\"1.0\" encoding=\"UTF-8\" ?><x_server_request>";
    /**
     * Every request is written as header, one formatted request element, then this footer; the
     * header begins with the xml= parameter name, so the POST body is that single form parameter.
     */
    private final static String xmlFooter        = "</x_server_request>";
    /**
     * Login to a Metalib installation.
    **/
    private final static MessageFormat xmlLoginRequest = 
                           new MessageFormat("<login_request>" +
                                                "<user_name>{0}</user_name>" +
                                                "<user_password>{1}</user_password>" +
                                             "</login_request>");
    /**
     * Shared by siteAuth and getSets: placeholders 0 to 2 take user ID, password and campus, each
     * XML-escaped first, and the result fills placeholder 0 of the outer template.
     */
    private final static MessageFormat xmlSiteAssociation  = 
                           new MessageFormat("<source_id>{0}</source_id>" +
                                             "<verification>{1}</verification>" +
                                             "<institute>{2}</institute>");

    /**
     * Check the login user for a given site.
    **/
    private final static MessageFormat xmlBorAuthenticationRequest  = 
                           new MessageFormat("<bor_authentication_request>" +
                                               "{0}" +
                                               "<session_id>{1}</session_id>" +
                                             "</bor_authentication_request>");
    /**
     * Get the quick sets for a given site.
    **/
    private final static MessageFormat xmlGetQuickSetsRequest = 
                           new MessageFormat("<retrieve_quick_sets_request>" +
                                               "<quick_sets_association>{0}</quick_sets_association>" +
                                               "<session_id>{1}</session_id>" +
                                             "</retrieve_quick_sets_request>");
    /**
     * Get the resources associated with a quick set.
    **/
    private final static MessageFormat xmlRetrieveResourcesByQuickSetsRequest = 
                           new MessageFormat("<retrieve_resources_by_quick_sets_request>" +
                                               "<session_id>{0}</session_id>" +
                                               "<quick_sets_id>{1}</quick_sets_id>" +
                                               "<source_full_info_flag>{2}</source_full_info_flag>" +
                                             "</retrieve_resources_by_quick_sets_request>");

    /**
     * One placeholder, the requester's IP address.
     */
    private final static MessageFormat xmlClientIP  = 
                           new MessageFormat("<requester_ip>{0}</requester_ip>");
    private final static MessageFormat xmlFilterSourceAuth  = 
                           new MessageFormat("<filter_source_authorization>" +
                                                xmlClientIP +
                                                "<institute>" +
                                                "{1}" +
                                                "</institute>" +
                                                "<user_group>" +
                                                "{2}" +
                                                "</user_group>" +
                                             "</filter_source_authorization>");


    /**
     * Does no setup; initialize must be called before any request method.
     */
    public MetasearchManager_METALIB() 
    {
    }

    /**
     * Each call opens its own POST connection; no connection is held open.
     * The sessionID is dropped when the METALIB service reports a global error.
    **/
    public void initialize(Framework fw)
    {
        // Collects any failure so that one FrameworkRuntimeException with code 131 is thrown after
        // the try; the missing-property exceptions raised inside the try are caught and rewrapped
        // the same way.
        String     exMsg   = null;
        m_framework = fw;
        m_logger = fw.getLogger();
        try {
            /**
             * Get the login credentials and URL of the Metasearch service
             * and test the connection with a login request.
             * The response provides the auth status and version info.
            **/
            m_serviceUser = m_framework.getProperty("metasearchManager_METALIB.user");
            // Each of the three properties is required, and they are checked before any network
            // traffic.
            if (m_serviceUser == null)
                throw new FrameworkRuntimeException(1003, 
                             "Metasearch: property MetasearchManager_METALIB.user is missing.");
            m_servicePassword = m_framework.getProperty("metasearchManager_METALIB.password");
            if (m_servicePassword == null)
                throw new FrameworkRuntimeException(1003, 
                             "Metasearch: property MetasearchManager_METALIB.password is missing.");
            m_serviceURL = m_framework.getProperty("metasearchManager_METALIB.url");
            if (m_serviceURL == null)
                throw new FrameworkRuntimeException(1003, 
                             "Metasearch: property MetasearchManager_METALIB.url is missing.");
            /**
             * Set up the service request. In this case, we are simply
             * using HttpURLConnection to perform the calls.
            **/
            metalibConnection = (HttpURLConnection) new URL(m_serviceURL).openConnection();
            // Output must be enabled before getOutputStream is called, and POST is used because
            // the XML travels in the request body.
            metalibConnection.setDoOutput(true);
            metalibConnection.setDoInput(true);
            metalibConnection.setRequestMethod("POST");
            // Opening the output stream starts the request; the writer must be closed after the
            // footer so the body is complete before getXServerResponse reads the reply.
            m_requestWriter = new OutputStreamWriter(metalibConnection.getOutputStream());
            m_requestWriter.write(xmlHeader);
            Object[] requestArgs = {m_serviceUser, m_servicePassword};
            m_requestWriter.write(xmlLoginRequest.format(requestArgs));
            m_requestWriter.write(xmlFooter);
            m_requestWriter.flush();
            m_requestWriter.close();
            // Besides returning the root, this also stores any session_id from the login reply,
            // which later requests send back.
            Element respRoot = getXServerResponse();
            /**
             * Get the version and auth status.
            **/
            boolean respHasAttrib = respRoot.hasAttributes();
            respHasAttrib = true;
            if (respHasAttrib != false)
            {
                // getAttribute returns an empty string when the attribute is absent, so the stored
                // version is then just the prefix.
                String metalibVersion = "Metalib:" + respRoot.getAttribute("metalib_version");
                m_framework.setProperty("metasearchManager_METALIB.version", metalibVersion);
            }
            // connected becomes Y only when the first auth value in the reply is exactly Y; any
            // other value gives N.
            m_framework.setProperty("metasearchManager_METALIB.connected", 
                   DOMParser.getFirstValue(respRoot, "auth", m_logger).equals("Y") ?  "Y" : "N");
        } catch (Exception ex) {
            exMsg = ex.toString();
        }

        if (exMsg != null)  {
            throw new FrameworkRuntimeException(131,
                       "MetasearchManager_METALIB - initialize failed:" + exMsg );
        }
    }

    /**
     * Sends a bor_authentication_request for the given user, password and campus under the current
     * session and returns true when the reply's auth value is Y. The Y or N result is also saved
     * as the authorized property that getAuthStatus reads. Any HTTP, parse or service failure
     * becomes a FrameworkRuntimeException with code 131.
     */
    public boolean siteAuth(String userID, String password, String campus) throws FrameworkException
    {
        String     exMsg   = null;
        String     authorized  = null;
        Element    respRoot    = null;
        try {
            /**
             * Set up the service request.
            **/
            metalibConnection = (HttpURLConnection) new URL(m_serviceURL).openConnection();
            metalibConnection.setDoOutput(true);
            metalibConnection.setDoInput(true);
            metalibConnection.setRequestMethod("POST");
            m_requestWriter = new OutputStreamWriter(metalibConnection.getOutputStream());
            m_requestWriter.write(xmlHeader);
            // Escaping before formatting keeps characters such as & or < in a password from
            // altering the XML structure.
            Object[] requestArgs = {escapeXml(userID), escapeXml(password), escapeXml(campus)};
            String siteAssociation = xmlSiteAssociation.format(requestArgs);
            Object[] requestArgs2 = {siteAssociation, m_sessionID};
            // The whole inner request is URL-encoded as UTF-8 before writing, while the header and
            // footer around it are written as they are.
            m_requestWriter.write(URLEncoder.encode(xmlBorAuthenticationRequest.format(requestArgs2), "UTF-8"));
            m_requestWriter.write(xmlFooter);
            m_requestWriter.flush();
            m_requestWriter.close();
            respRoot = getXServerResponse();
            authorized = DOMParser.getFirstValue(respRoot, "auth", m_logger).equals("Y") ?  "Y" : "N";
            m_framework.setProperty("metasearchManager_METALIB.authorized", authorized);
        } catch (Exception ex) {
            exMsg = ex.toString();
        }

        if (exMsg != null)  {
            throw new FrameworkRuntimeException(131,
                       "MetasearchManager_METALIB - Site authorization failed:" + exMsg );
        }
        // authorized is non-null here, because every path that leaves it null sets exMsg and
        // throws above.
        if (authorized.equals("Y"))
        {
            if (respRoot != null)
                m_borID = DOMParser.getFirstValue(respRoot, "bor_id", m_logger);
            return true;
        }
        return false;
    }

    /**
     * Fetches the quick sets for a user and campus and returns one row per set_info element, each
     * row mapping child tag names to their text. For example, a set holding
     * <id>5</id><name>Arts</name> gives the row id=5, name=Arts. Returns null when the reply has
     * no retrieve_quick_sets_response element.
     */
    public MetasearchResult getSets(String userID, String password, String campus) throws FrameworkException
    {
        String          exMsg   = null;
        try {
            Element         respRoot    = null;
            Element         setsResp    = null;
            /**
             * Set up the service request.
            **/
            metalibConnection = (HttpURLConnection) new URL(m_serviceURL).openConnection();
            metalibConnection.setDoOutput(true);
            metalibConnection.setDoInput(true);
            metalibConnection.setRequestMethod("POST");
            m_requestWriter = new OutputStreamWriter(metalibConnection.getOutputStream());
            m_requestWriter.write(xmlHeader);
            Object[] requestArgs = {escapeXml(userID), escapeXml(password), escapeXml(campus)};
            String siteAssociation = xmlSiteAssociation.format(requestArgs);
            Object[] requestArgs2 = {siteAssociation, m_sessionID};
            m_requestWriter.write(URLEncoder.encode(xmlGetQuickSetsRequest.format(requestArgs2), "UTF-8"));
            m_requestWriter.write(xmlFooter);
            m_requestWriter.flush();
            m_requestWriter.close();
            respRoot = getXServerResponse();
            /**
             * Walk the response; one result row per set, its fields by name.
             * A Null means something is wrong.
            **/
            setsResp = DOMParser.getFirstNode(respRoot, "retrieve_quick_sets_response", m_logger);
            if (setsResp == null)
                return null;
            MetasearchResult setsResult = new MetasearchResult();
            // With no set_info children the loop is skipped and an empty result is returned, not
            // null.
            Vector setList = DOMParser.getChildList(setsResp, "set_info", m_logger);
            for (int i = 0;  i < setList.size();  i++)
            {
                Element   set = (Element) setList.elementAt(i);
                // A null tag name asks for every child element, so each field of the set becomes a
                // property.
                Vector    setContents = DOMParser.getChildList(set, null, m_logger);
                Properties setRow = new Properties();
                for (int j = 0;  j < setContents.size();  j++)
                {
                    Element setField = (Element) setContents.elementAt(j);
                    String field = setField.getTagName();
                    String fieldVal = DOMParser.getSimpleElementText(setField);
                    // A tag repeated within one set keeps only its last value, since Properties
                    // holds one value per key.
                    setRow.setProperty(field, fieldVal);
                }
                setsResult.addResultRow(setRow);
            }
            return setsResult;
        } catch (Exception ex) {
            exMsg = ex.toString();
        }

        // Reached only on failure, because the try returns on every path that completes.
        if (exMsg != null)  {
            throw new FrameworkRuntimeException(131,
                       "MetasearchManager_METALIB - Site authorization failed:" + exMsg );
        }
        return null;
    }

    /**
     * Returns null for every input without contacting the service.
     */
    public MetasearchResult getSets(String ipAddr) throws FrameworkException 
    { 
        return (MetasearchResult) null;
    }

    /**
     * Returns null for every input without contacting the service.
     */
    public MetasearchResult getSets(String internalUserID, String password) throws FrameworkException 
    { 
        return (MetasearchResult) null;
    }

    /**
     * Requests the resources of one quick set, with the full-info flag set to N. After a
     * successful exchange the method returns null, just as it does when the response element is
     * missing. Only HTTP, parse or service errors produce an exception, with code 131.
     */
    public MetasearchResult searchResources(String quickSetsID) throws FrameworkException
    {
        String          exMsg   = null;
        try {
            Element         respRoot    = null;
            Element         resourcesResp    = null;
            /**
             * Set up the service request.
            **/
            metalibConnection = (HttpURLConnection) new URL(m_serviceURL).openConnection();
            metalibConnection.setDoOutput(true);
            metalibConnection.setDoInput(true);
            metalibConnection.setRequestMethod("POST");
            m_requestWriter = new OutputStreamWriter(metalibConnection.getOutputStream());
            m_requestWriter.write(xmlHeader);
            // Argument order follows the template: the session ID is placeholder 0, the quick set
            // ID is placeholder 1. The literal "N" fills source_full_info_flag.
            Object[] requestArgs = {m_sessionID, escapeXml(quickSetsID),  "N"};
            m_requestWriter.write(xmlRetrieveResourcesByQuickSetsRequest.format(requestArgs));
            m_requestWriter.write(xmlFooter);
            m_requestWriter.flush();
            m_requestWriter.close();
            respRoot = getXServerResponse();
            /**
             * Walk the response; no MetasearchResult is built yet.
             * A Null means something is wrong.
            **/
            resourcesResp = DOMParser.getFirstNode(respRoot, "retrieve_resource_by_quick_set_response", m_logger);
            if (resourcesResp == null)
                return null;
            Vector resourceList = DOMParser.getChildList(resourcesResp, "source_info", m_logger);
            for (int i = 0;  i < resourceList.size();  i++)
            {
                Element      resource = (Element) resourceList.elementAt(i);
                Vector       resourceContents = DOMParser.getChildList(resource, null, m_logger);
                for (int j = 0;  j < resourceContents.size();  j++)
                {
                    String field = resource.getTagName();
                    String fieldVal = DOMParser.getSimpleElementText(resource);
                    
                }
            }
        } catch (Exception ex) {
            exMsg = ex.toString();
        }

        if (exMsg != null)  {
            throw new FrameworkRuntimeException(131,
                       "MetasearchManager_METALIB - Site authorization failed:" + exMsg );
        }
        return null;
    }

    /**
     * Returns null without contacting the service; the other search variants and metasearchResult
     * behave the same.
     */
    public MetasearchResult search(MetasearchQuery query) throws FrameworkException
    { 
        return (MetasearchResult) null;
    }

    public MetasearchResult search(MetasearchQuery query, boolean status) throws FrameworkException
    { 
        return (MetasearchResult) null;
    }

    public MetasearchResult search(MetasearchQuery query, String groupID, boolean merge) throws FrameworkException
    { 
        return (MetasearchResult) null;
    }

    public MetasearchResult metasearchResult(MetasearchQuery query) throws FrameworkException
    { 
        return (MetasearchResult) null;
    }

    /**
     * Does nothing; session state changes only as a side effect of getXServerResponse.
     */
    public void sessionStatus() throws FrameworkException
    { 
    }

    /**
     * A ping is a full login round trip through systemStatus, so it updates the connected property
     * and may replace m_sessionID.
     */
    public void ping() throws FrameworkException
    {
        systemStatus();
    }

    /**
     * Sends a login request and records the connection status.
    **/
    public void systemStatus() throws FrameworkException
    {
        // Failures are gathered here and rethrown after the try as one code-131 exception.
        String     exMsg   = null;
        try {
            /**
             * Set up the service request.
            **/
            metalibConnection = (HttpURLConnection) new URL(m_serviceURL).openConnection();
            metalibConnection.setDoOutput(true);
            metalibConnection.setDoInput(true);
            metalibConnection.setRequestMethod("POST");
            m_requestWriter = new OutputStreamWriter(metalibConnection.getOutputStream());
            m_requestWriter.write(xmlHeader);
            Object[] requestArgs = {m_serviceUser, m_servicePassword};
            m_requestWriter.write(xmlLoginRequest.format(requestArgs));
            m_requestWriter.write(xmlFooter);
            m_requestWriter.flush();
            m_requestWriter.close();
            Element respRoot = getXServerResponse();
            // Uses the same Y-or-N rule as initialize, so a failed login leaves connected at N
            // rather than throwing, unless the reply carries error elements.
            m_framework.setProperty("metasearchManager_METALIB.connected", 
                   DOMParser.getFirstValue(respRoot, "auth", m_logger).equals("Y") ?  "Y" : "N");
        } catch (Exception ex) {
            exMsg = ex.toString();
        }

        if (exMsg != null)  {
            throw new FrameworkRuntimeException(131,
                       "MetasearchManager_METALIB - System Status failed:" + exMsg );
        }
    }

    /**
     * The admin flag is ignored; both forms send the same login request.
     */
    public void systemStatus(boolean admin) throws FrameworkException
    {
        systemStatus();
    }

    /**
     * A query property must be present; without it, setException logs the message and a
     * FrameworkException with status 1002 is thrown.
     */
    public MetasearchResult process(MetasearchQuery query) throws FrameworkException
    {
        String cmd = query.getProperty("query");
        if (cmd != null)
        {
            return processMetasearch(query);
        }
        throw setException(1002, 
            "query parameter required for this process");
    }

    private MetasearchResult processMetasearch(MetasearchQuery query) throws FrameworkException
    {

        try
        {
            String metalibQuery = query.getProperty("metasearch");
            String indexID = query.getProperty("indexID");
            RequestPackage request = new RequestPackage();
            request.setRequestProp("metasearch", metalibQuery);
            request.setRequestProp("indexID", indexID);
            request.setRequestProp("requestType", "Search");
            Properties[] rows = null;
            if ((rows == null) ||(rows.length == 0))
            {
                throw setException(110, 
                    "MetasearchManager_METALIB: no objects found");
            }

            Properties row = null;
            String objectid = null;
            MetasearchResult metasearchResult = new MetasearchResult();
            return metasearchResult;
        }
        catch (FrameworkException fe)
        {
            // A FrameworkException raised in the try is logged again here and rethrown as the same
            // object, so its status is kept.
            throw setException(fe);
        }
        catch (Exception ex)
        {
            throw setException(ex);
        }
    }

    /**
     * Logs at level 10 and flushes before returning the exception; callers throw the returned
     * value themselves.
     */
    private FrameworkException setException(int status, String msg)
    throws FrameworkException
    {
        m_framework.getLogger().logError(msg, 10);
        m_framework.getLogger().flush();
        return new FrameworkException(status, msg);
    }

    /**
     * A FrameworkException is returned as is, so its status survives; any other exception is
     * wrapped with status 1100. In both cases the toString text is logged first.
     */
    private FrameworkException setException(Exception ex)
    throws FrameworkException
    {
        String msg = "MetasearchManager_METALIB exception:" +
            ex.toString();
        m_framework.getLogger().logError(msg, 10);
        m_framework.getLogger().flush();
        if (ex instanceof FrameworkException)
        {
            return (FrameworkException)ex;
        }
        return new FrameworkException(
            1100, ex);
    }

    /**
     * Replaces the five XML special characters, e.g. a&b<c becomes a&amp;b&lt;c. Null is returned
     * as null rather than an empty string.
     */
    private static String escapeXml(String s)
    {
        if (s == null)
            return null;
        // Sized to the input length; each entity makes the buffer grow beyond that as needed.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0;  i < s.length();  i++)
        {
            char c = s.charAt(i);
            // Only these five characters change; all others, including non-ASCII ones, pass
            // through unchanged.
            switch (c)
            {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Empty body, so running this object on a thread does no work.
     */
    public void run()
    {
    }

    /**
     * Reads the reply from the current connection, parses it and returns the root element. It
     * throws a FrameworkRuntimeException for a failed read (510), for error elements (510 or 520)
     * or for a wrong root tag (515).
     */
    protected Element getXServerResponse() throws FrameworkException
    {
        StringBuffer responseBuffer = new StringBuffer();
        String       exMsg = null;
        try {
            BufferedReader responseReader = new BufferedReader(
                new InputStreamReader(metalibConnection.getInputStream(), "UTF-8"));
            String responseLine = null;
            // readLine drops line breaks, so the lines are joined with nothing between them before
            // parsing.
            while (null != (responseLine = responseReader.readLine()))
            {
                responseBuffer.append(responseLine);
            }
        } catch (Exception ex) {
            throw new FrameworkRuntimeException(510, 
              "MetasearchManager_METALIB - System Status: Http input failed:" + ex.toString());
        }

        /**
         * Extract the xServer response XML from HTTP reponse.
        **/
        Document xsDoc = DOMParser.stringToDOM(responseBuffer.toString());
        Element xsRoot = xsDoc.getDocumentElement();

        /**
         * Throw an exception if there is an error in the return,
         * collecting all <local_error> and <global_error> info.
         * For a global error (timeout or bad data) the session ID is
         * also removed from the manager.
        **/
        NodeList xsErrorNL = DOMParser.getNodeList(xsRoot, "//local_error|//global_error");
        // The XPath union matches local_error and global_error elements anywhere in the tree, in
        // document order.
        if (xsErrorNL != null && xsErrorNL.getLength() > 0)
        {
            // Only the first match decides the kind. For example, matches [global_error,
            // local_error] give code 510 and clear the session, while [local_error, global_error]
            // give 520 and keep it.
            boolean globalError = true;
            StringBuffer metalibError = new StringBuffer();
            for (int i = 0;  i < xsErrorNL.getLength();  i++)
            {
                Node    n = xsErrorNL.item(i);
                String  key = n.getNodeName();
                if (i == 0)
                    if (!key.equals("global_error"))
                        globalError = false;
                metalibError.append(key + ": ");
                NodeList errorChildren = n.getChildNodes();
                StringBuffer errorDesc = new StringBuffer();
                for (int j = 0;  j < errorChildren.getLength();  j++)
                {
                    Node nc = errorChildren.item(j);
                    String ckey = nc.getNodeName();
                    // Skips text, comment and other nodes whose names start with #, so only child
                    // elements are reported as key='value' pairs.
                    if (ckey.charAt(0) == '#')
                        continue;
                    String cvalue = DOMParser.getSimpleElementText(nc, null);
                    metalibError.append(ckey + "='" + cvalue + "'; ");
                }
            }
            if (globalError)
            {
                // Later requests stop carrying the old session ID until some reply supplies a new
                // one.
                m_sessionID = null;
                throw new FrameworkRuntimeException(510, 
                  "MetasearchManager_METALIB - Timeout or bad XML:" + metalibError);
                
            }
            else
                throw new FrameworkRuntimeException(520, 
                  "MetasearchManager_METALIB - XML Request failed:" + metalibError);
                
        }

        /**
         * If no errors, make sure we are accepting a response not a request.
        **/
        if (xsRoot.getTagName().equals("x_server_response") == false)
        {
            // Error elements are checked first, so an error reply with another root tag reports
            // its error details rather than this code.
            throw new FrameworkRuntimeException(515, 
              "MetasearchManager_METALIB - Invalid XML Response: " +
              "expected <x_server_response>, but got <" + xsRoot.getTagName() + ">");
                
        }

        /**
         * Keep the session ID if the response has one.
        **/
        String sessionID = DOMParser.getFirstValue(xsRoot, "session_id", m_logger);
        // A reply without session_id leaves the stored value in place, so one login can serve
        // later calls.
        if (sessionID != null) m_sessionID = sessionID;
        return xsRoot;
    }

    public String getSessionID() 
    { 
        return m_sessionID;
    }

    /**
     * Reads the flag written by siteAuth, passing N as the default for when none has been stored.
     */
    public String getAuthStatus() 
    { 
        return m_framework.getProperty("metasearchManager_METALIB.authorized", "N");
    }

    /**
     * Reads the version string stored by initialize, passing N as the default.
     */
    public String getMetasearchServiceVersion() 
    { 
        return m_framework.getProperty("metasearchManager_METALIB.version", "N");
    }

    public String getConnectedStatus() 
    { 
        // Reads the flag written by initialize and systemStatus, passing N as the default.
        return m_framework.getProperty("metasearchManager_METALIB.connected", "N");
    }

}
