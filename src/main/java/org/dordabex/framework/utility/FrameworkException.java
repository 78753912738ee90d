package org.dordabex.framework.utility;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;

/**
 * The Common Component class FrameworkException. Component
 * developers will throw FrameworkException whenever an error is
 * encountered. The distinguishing characteristic of FrameworkException is that
 * it has a status or mnemonic code associated with it. The status can be
 * interpreted by the appropriate framework components in the correct way. For
 * example, the IngestService may return a 200 status to reflect a parsing error
 * when ingesting a file, and the Log may write it to disk using that 200
 * status.
 * 
 * @see Exception
 */
@SuppressWarnings("serial")
public class FrameworkException extends Exception 
{
    /** Attempt to Add Inconsistent Object */
    public static final int ATTEMPT_TO_ADD_INCONSISTENT_OBJECT =100; 
    /** Invalid Agreement ID */
    public static final int INVALID_AGREEMENT_ID               =101; 
    /** Invalid Collection ID */
    public static final int INVALID_COLLECTION_ID              =102; 
    /** Invalid Service ID */
    public static final int INVALID_SERVICE_ID                 =103; 
    /** Invalid Access Group ID */
    public static final int INVALID_ACCESS_GROUP_ID            =104; 
    /** Invalid User ID */
    public static final int INVALID_USER_ID                    =105; 
    /** Object Does Not Exist */
    public static final int OBJECT_DOES_NOT_EXIST              =110; 
    /** Identifier Conversion Error */
    public static final int IDENTIFIER_CONVERSION_ERROR        =111; 
    /** Component Does Not Exist */
    public static final int COMPONENT_DOES_NOT_EXIST           =112; 
    /** Client Get Components Error */
    public static final int CLIENT_GET_COMPONENTS_ERROR        =113; 
    /** version data must exist for this operation */
    public static final int NO_VERSION_FOUND                   =114; 
    /** SQL Exception */
    public static final int SQL_EXCEPTION                      =120; 
    /** Instantiation Error */
    public static final int INSTANTIATION_ERROR                =130; 
    /** Error during object Initialize */
    public static final int INITIALIZE_ERROR                   =131; 
    /** Storage Manager Copy Error */
    public static final int STORAGEMANAGER_COPY_ERROR          =140; 
    /** Storage Manager Write Error */
    public static final int STORAGEMANAGER_WRITE_ERROR         =141; 
    /** Storage Manager Read Error */
    public static final int STORAGEMANAGER_READ_ERROR          =142; 
    /** Storage Manager Remove Error */
    public static final int STORAGEMANAGER_REMOVE_ERROR        =143; 
    /** Unable to Connect to the Storage Manager */
    public static final int STORAGEMANAGER_CONNECTION_ERROR    =144; 
    /** Could Not Create Temporary File */
    public static final int FILEMANAGER_CREATE_TEMP_ERROR      =150; 
    /** User not authorized */
    public static final int USER_NOT_AUTHORIZED                =160; 
    /** User not authenticated */
    public static final int USER_NOT_AUTHENTICATED             =161; 
    /** Ingest Parse Error */
    public static final int INGEST_PARSE_ERROR                 =200; 
    /** Query Parse Error */
    public static final int QUERY_PARSE_ERROR                  =300;
    /** Ingest Validation Error */
    public static final int INGEST_VALIDATION_ERROR            =210;
    /** Ingest Ingestor Error */
    public static final int INGEST_INGESTOR_ERROR              =230; 
    /** General Metasearch Exception */
    public static final int METASEARCH_MISC_ERROR              =501; 
    /** Metasearch Timeout or Bad XML Exception */
    public static final int METASEARCH_GLOBAL_ERROR            =510; 
    /** Invalid Metasearch XML Response */
    public static final int METASEARCH_RESPONSE_ERROR          =515; 
    /** Metasearch XML Request Exception */
    public static final int METASEARCH_LOCAL_ERROR             =520; 
    /** Metasearch Session Timeout */
    public static final int METASEARCH_TIMEOUT                 =530; 
    /** General Text Indexing Exception */
    public static final int TEXT_GENERAL_EXCEPTION             =801; 
    /** Text For Indexing is Missing */
    public static final int TEXT_MISSING_INPUT                 =802; 
    /** Invalid Value in Text Indexing Map */
    public static final int TEXT_INVALID_MAP                   =804; 
    /** General Enrichment Indexing Exception */
    public static final int ENRICHMENT_GENERAL_EXCEPTION       =851; 
    /** Client Misc Error */
    public static final int CLIENT_MISC_ERROR                  =901; 
    /** Client Create Object Error */
    public static final int CLIENT_CREATE_OBJECT_ERROR         =902; 
    /** Client Get Object Error */
    public static final int CLIENT_GET_OBJECT_ERROR            =903; 
    /** Client Side Requester Not Found */
    public static final int CLIENT_REQUESTER_NOT_FOUND         =905; 
    /** Client Side Requester Parameter Misc Error */
    public static final int CLIENT_REQUESTER_PARAMETER_MISC_ERROR  =910;
    /** Client Requester Misc Error */
    public static final int CLIENT_REQUESTER_MISC_ERROR        =915; 
    /** Client Received Badly Formed SOAP */
    public static final int CLIENT_RECEIVED_BADLY_FORMED_SOAP  =970; 
    /** Client Received SOAP Fault */
    public static final int CLIENT_RECEIVED_SOAP_FAULT         =980; 
    /** Client Received Server Timeout */
    public static final int CLIENT_RECEIVED_SERVER_TIMEOUT     =990; 
    /** Unimplemented Code */
    public static final int UNIMPLEMENTED_CODE                =1000; 
    /** invalid parameter */
    public static final int INVALID_PARM                      =1001; 
    /** required parameter missing */
    public static final int REQUIRED_PARM_MISSING             =1002; 
    /** required property missing */
    public static final int REQUIRED_PROPERTY_MISSING         =1003; 
    /** SOAP Exception */
    public static final int SOAP_EXCEPTION                    =1070; 
    /** ID Manager Could Not Mint an Identifier */
    public static final int IDMANAGER_MINT_ERROR              =1080; 
    /** Invalid URL */
    public static final int INVALID_URL                       =1089; 
    /** Error in HTTP Connection */
    public static final int HTTP_ERROR                        =1090; 
    /** General Exception */
    public static final int GENERAL_EXCEPTION                 =1100; 
    /** Unknown Error: reported as a General Exception */
    public static final int UNKNOWN                           =1100; 

    
    // Mnemonic descriptions.
    private static Hashtable messages = new Hashtable(100);
    /**
     * Each status code needs its own put here. getDescription returns null for any code without
     * one, which includes CLIENT_CREATE_OBJECT_ERROR and CLIENT_GET_OBJECT_ERROR. The codes are
     * all distinct, so no put overwrites another.
     */
    static
    {
        messages.put(new Integer(ATTEMPT_TO_ADD_INCONSISTENT_OBJECT), "Attempt to Add Inconsistent Object");
        messages.put(new Integer(INVALID_AGREEMENT_ID),               "Invalid Agreement ID");            
        messages.put(new Integer(INVALID_COLLECTION_ID),              "Invalid Collection ID");           
        messages.put(new Integer(INVALID_SERVICE_ID),                 "Invalid Service ID");              
        messages.put(new Integer(INVALID_ACCESS_GROUP_ID),            "Invalid Access Group ID");         
        messages.put(new Integer(INVALID_USER_ID),                    "Invalid User ID");                 
        messages.put(new Integer(OBJECT_DOES_NOT_EXIST),              "Object Does Not Exist");           
        messages.put(new Integer(IDENTIFIER_CONVERSION_ERROR),        "Identifier Conversion Error");     
        messages.put(new Integer(COMPONENT_DOES_NOT_EXIST),           "Component Does Not Exist");        
        messages.put(new Integer(CLIENT_GET_COMPONENTS_ERROR),        "Client Get Components Error");              
        messages.put(new Integer(NO_VERSION_FOUND),                   "version data must exist for this operation");
        messages.put(new Integer(SQL_EXCEPTION),                      "SQL Exception");                   
        messages.put(new Integer(INSTANTIATION_ERROR),                "Instantiation Error");             
        messages.put(new Integer(INITIALIZE_ERROR),                   "Error during object Initialize");             
        messages.put(new Integer(STORAGEMANAGER_COPY_ERROR),          "Storage Manager Copy Error");      
        messages.put(new Integer(STORAGEMANAGER_WRITE_ERROR),         "Storage Manager Write Error");            
        messages.put(new Integer(STORAGEMANAGER_READ_ERROR),          "Storage Manager Read Error");      
        messages.put(new Integer(STORAGEMANAGER_REMOVE_ERROR),        "Storage Manager Remove Error");    
        messages.put(new Integer(STORAGEMANAGER_CONNECTION_ERROR),    "Unable to Connect to the Storage Manager");    
        messages.put(new Integer(FILEMANAGER_CREATE_TEMP_ERROR),      "Could Not Create Temporary File"); 
        messages.put(new Integer(USER_NOT_AUTHORIZED),                "User not authorized");             
        messages.put(new Integer(USER_NOT_AUTHENTICATED),             "User not authenticated");          
        messages.put(new Integer(INGEST_PARSE_ERROR),                 "Ingest Parse Error");              
        messages.put(new Integer(QUERY_PARSE_ERROR),                  "Query Parse Error");              
        messages.put(new Integer(INGEST_VALIDATION_ERROR),            "Ingest Validation Error");         
        messages.put(new Integer(INGEST_INGESTOR_ERROR),              "Ingest Ingestor Error");           
        messages.put(new Integer(METASEARCH_MISC_ERROR),              "General Metasearch Exception");    
        messages.put(new Integer(METASEARCH_GLOBAL_ERROR),            "Metasearch Timeout or Bad XML Exception"); 
        messages.put(new Integer(METASEARCH_RESPONSE_ERROR),          "Invalid Metasearch XML Response"); 
        messages.put(new Integer(METASEARCH_LOCAL_ERROR),             "Metasearch XML Request Exception");    
        messages.put(new Integer(METASEARCH_TIMEOUT),                 "Metasearch Session Timeout");      
        messages.put(new Integer(TEXT_GENERAL_EXCEPTION),             "General Text Indexing Exception"); 
        messages.put(new Integer(TEXT_MISSING_INPUT),                 "Text For Indexing is Missing");    
        messages.put(new Integer(TEXT_INVALID_MAP),                   "Invalid Value in Text Indexing Map"); 
        messages.put(new Integer(ENRICHMENT_GENERAL_EXCEPTION),       "General Enrichment Indexing Exception");         
        messages.put(new Integer(CLIENT_MISC_ERROR),                  "Client Misc Error");               
        messages.put(new Integer(CLIENT_REQUESTER_NOT_FOUND),         "Client Side Requester Not Found");  
        messages.put(new Integer(CLIENT_REQUESTER_MISC_ERROR),        "Client Requester Misc Error");       
        messages.put(new Integer(CLIENT_REQUESTER_PARAMETER_MISC_ERROR), "Client Side Requester Parameter Misc Error");            
        messages.put(new Integer(CLIENT_RECEIVED_BADLY_FORMED_SOAP),  "Client Received Badly Formed SOAP"); 
        messages.put(new Integer(CLIENT_RECEIVED_SOAP_FAULT),         "Client Received SOAP Fault");      
        messages.put(new Integer(CLIENT_RECEIVED_SERVER_TIMEOUT),     "Client Received Server Timeout");  
        messages.put(new Integer(UNIMPLEMENTED_CODE),                 "Unimplemented Code");               
        messages.put(new Integer(INVALID_PARM),                       "Invalid Parameter");               
        messages.put(new Integer(REQUIRED_PARM_MISSING),              "Required Parameter Missing");             
        messages.put(new Integer(REQUIRED_PROPERTY_MISSING),          "Required Property Missing");          
        messages.put(new Integer(SOAP_EXCEPTION),                     "SOAP Exception");                         
        messages.put(new Integer(IDMANAGER_MINT_ERROR),               "ID Manager Could Not Mint an Identifier"); 
        messages.put(new Integer(INVALID_URL),                        "Invalid URL");                              
        messages.put(new Integer(HTTP_ERROR),                         "Error in HTTP Connection");         
        messages.put(new Integer(GENERAL_EXCEPTION),                  "General Exception");         
    }
    
    protected int m_status;
    protected String m_trace = "";
    protected String m_exceptionName = "";
    protected String m_detail = "";
    
    /** 
     * The list of other messages, e.g. from SRW response from collections 
     */
    protected Hashtable m_extended = null;
    
    /**
     * Private, so callers always pick a status through one of the public constructors.
     */
    private FrameworkException()
    {
        super();
    }

    private FrameworkException(String msg)
    {
        super(msg);
    }
    
    /**
     * Creates a FrameworkException with a specified status.
     */
    public FrameworkException(int status)
    {
        super();
        m_status = status;
    }
    
    /**
     * Creates a FrameworkException from another exception with a specified status.
     */
    public FrameworkException(int status, Exception ex)
    {
        // ex must not be null. Its toString becomes this message, so wrapping nests prefixes. For
        // example, wrapping a FrameworkException whose toString is "status=1100,
        // org.dordabex.framework.utility.FrameworkException: x" with status 120 prints "status=120,
        // org.dordabex.framework.utility.FrameworkException: status=1100,
        // org.dordabex.framework.utility.FrameworkException: x".
        super(ex.toString());
        
        m_status = status;
        
        // A wrapped FrameworkException keeps its trace and name, but the status passed here
        // replaces its own. Only FrameworkException is matched. A FrameworkRuntimeException takes
        // the else branch and is recorded under its own class name and stack trace.
        if( ex instanceof FrameworkException )
        {
            FrameworkException fe = (FrameworkException)ex;
            m_trace = fe.getTrace();
            m_status = status;
            m_exceptionName = fe.getExceptionName();
        }
        else
        {
            m_status = status;
            m_trace = StringUtil.stackTrace(ex);
            Class cl = ex.getClass();
            m_exceptionName = cl.getName();
        }
        
    }
    
    /**
     * Creates a FrameworkException from any other exception.
     */
    public FrameworkException(Exception ex)
    {
        // ex must not be null. Its toString becomes this message, as in the status-taking
        // constructor.
        super(ex.toString());
        
        // The status carries over only from a FrameworkException. Anything else, including a
        // FrameworkRuntimeException, gets GENERAL_EXCEPTION (1100).
        if( ex instanceof FrameworkException )
        {
            FrameworkException fe = (FrameworkException)ex;
            m_trace = fe.getTrace();
            m_status = fe.getStatus();
            m_exceptionName = fe.getExceptionName();
        }
        else
        {
            // Set default status code.
            m_status = GENERAL_EXCEPTION;
            m_trace = StringUtil.stackTrace(ex);
            Class cl = ex.getClass();
            m_exceptionName = cl.getName();
        }
    }
    
    /**
     * Creates a FrameworkException with a specified message and status.
     */
    public FrameworkException(int status, String msg)
    {
        super(msg);
        m_status = status;
    }
    
    /**
     * Gets the exceptionName of this FrameworkException.
     *
     * @return The exceptionName of this FrameworkException.
     */
    public String getExceptionName()
    {
        // Constructors that take no exception leave the name empty, so those instances report
        // "FrameworkException" even from a subclass.
        if( StringUtil.isEmpty(m_exceptionName) )
            return "FrameworkException";
        else
            return m_exceptionName;
    }
    
    /**
     * Gets the status of this FrameworkException.
     *
     * @return The status of this FrameworkException.
     */
    public int getStatus()
    {
        return m_status;
    }
        
    /**
     * Gets the trace of this FrameworkException.
     *
     * @return The trace of this FrameworkException.
     */
    public String getTrace()
    {
        // Only a null trace falls back to this exception's own stack. The empty default kept by
        // the constructors without an exception is returned as is.
        if( m_trace == null )
            return StringUtil.stackTrace(this);
        else
            return m_trace;
    }

    /**
     * Writes the contents of this FrameworkException to an error log.
     *
     * @param fw The Framework instance to use (for default logging).
     * @param logLevel The level of logging.
     */
    public void logException(Framework fw, int logLevel)
    {
        fw.getLogger().logError(getLogDisplay(fw, logLevel), logLevel);
    }
    
    /**
     * Gets the String to display for logging.
     *
     * @param fw The Framework instance to use (for default logging).
     * @param logLevel The level of logging.
     * 
     * @return The string message to display for logging.
     */
    public String getLogDisplay(Framework fw, int logLevel)
    {
        StringBuffer buf = new StringBuffer(200);
    
        // This reads the raw field, not getExceptionName, so an instance built from a status alone
        // prints "[]" here.
        if( m_exceptionName != null )
            buf.append("[" + m_exceptionName + "]");
        else
            buf.append("FrameworkException");
            
        buf.append("(" + m_status + "):" + toString() + "\"");
        
        // The trace is added only when logLevel is at most the configured maximum. With
        // fileLogger.trace.maximumLevel=3, levels 0 to 3 get it and 4 does not. With the property
        // missing or not a number the limit is -1, so no non-negative level gets a trace.
        if( logLevel <= getTraceLevel(fw) )
            buf.append("\n" + getTrace());
        
        return buf.toString();
    }
        
    /**
     * Gets the string version of FrameworkException.
     *
     * @return The FrameworkException as a string.
     */
    @Override
    public String toString()
    {
        // super.toString() is the runtime class name, then ": " and the message when there is one.
        // Example: "status=110, org.dordabex.framework.utility.FrameworkException: no such object,
        // detail=conv 7".
        String returnString = "status=" + m_status + ", " + super.toString();
        
        // Add in the detail if there is one.
        if( StringUtil.isNotEmpty(m_detail) )
        {
            returnString += ", detail=" + m_detail;
        }

        return returnString;
    }
    
    private int getTraceLevel(Framework fw)
    {
        // Returned when the property is absent or not an integer. It lies below every non-negative
        // log level, so it turns traces off.
        final int NOLOG = -1;
        
        String sTraceLevel = fw.getProperty("fileLogger.trace.maximumLevel");
        if( sTraceLevel == null )
            return NOLOG;
        
        try
        {
            // Only should give trace if it's a logging level that's
            //  currently being logged.
            int retval = Integer.parseInt(sTraceLevel);
            return retval;
        } 
        catch( Exception ex )
        {
            return NOLOG;
        }
    }
    
    /** 
     * retrieve the standard mnemonic message for this FrameworkException
     * 
     * @param mnemonic mnemonic code whose description we need
     * 
     * @return description for mnemonic
     */
    public static String getDescription( int mnemonic )
    {
        // Hashtable.get returns null for an unknown code rather than throwing, so the caller gets
        // null there, not the empty string.
        try
        {
            return (String)messages.get(new Integer(mnemonic));
        }
        catch( Exception e )
        {
            return "";
        }
    }
    
    /** 
     * retrieve the standard mnemonic message that corresponds to the given
     * numeric mnemonic string represent by mnemonic
     * 
     * @param mnemonic String mnemonic code whose description we need
     * 
     * @return description for mnemonic
     */
    public static String getDescription( String mnemonic )
    {
        // Integer.parseInt throws on null or non-numeric input, which gives "". A number with no
        // entry still gives null. For example, "abc" gives "", "110" gives "Object Does Not
        // Exist", and "999" gives null.
        try
        {
            return getDescription( Integer.parseInt(mnemonic) );
        }
        catch( Exception e )
        {
            // default if the mnemonic is not a number
            return "";
        }
    }
    
    /** 
     * retrieve the standard mnemonic message for this FrameworkException
     * 
     * @return description for the status of this FrameworkException
     */
    public String getDescription()
    {
        // The same lookup for this instance's status; null when that status has no entry.
        try
        {
            int mnemonic = getStatus();
            return getDescription( mnemonic );
        }
        catch( Exception e )
        {
            return "";
        }
    }
    
    /**
     * Add additional details about this exception. 
     * 
     * This would be the place to add conversation ID, etc.
     * 
     * @param detail The detail describing the exception.
     */
    public void setDetail(String detail)
    {
        // toString appends this after the status and message only when StringUtil.isNotEmpty
        // accepts it.
        m_detail = detail;
    }

    public String getDetail()
    {
        return m_detail;
    }

    
    /**
     * add a document element to the extended message hashtable
     * 
     * @param extended
     * @param logger
     */
    public void addDocumentToExtendedMessage(Document extended, Logger logger)
    {
        // m_extended starts null, so setExtendedMessage must supply a table first. Otherwise the
        // NullPointerException is caught here and only logged, like any other failure. The key is
        // the root element's name, so a later document with the same root replaces the earlier
        // one.
        try
        {
            m_extended.put( extended.getDocumentElement().getNodeName(), 
                           DOMParser.documentToString(extended) );
        }
        catch(Exception e)
        {            
            // With a null logger, a failed add passes without any trace.
            if (logger != null)
            {
                logger.logMessage("FrameworkException.addDocumentToExtendedMessage: "+e, 0);
            }
        }
    }
    
    /**
     * Add a string to the extended messages hashtable
     * @param extended
     * @param key
     */
    public void addStringToExtendedMessage(String extended, String key)
    {
        // m_extended starts null, so setExtendedMessage must supply a table first. Hashtable
        // rejects a null key or value with NullPointerException, and a repeated key replaces its
        // earlier value.
        m_extended.put(key, extended);
    }

    /**
     * Add the passed in Hashtable to this hashtable
     * 
     * @param extended
     */
    public void addHashtableToExtendedMessage(Hashtable extended)
    {
        // Both the passed table and m_extended must be non-null. Entries are copied one by one,
        // and keys already present take the passed table's value.
        Enumeration keySet = extended.keys();
        Object key = null;
        
        while( keySet.hasMoreElements() )
        {
            key = keySet.nextElement();
            m_extended.put(key, extended.get(key));
        }
    }

    /**
     * set the extended message Hashtable
     * 
     * @param extended Hashtable
     */
    public void setExtendedMessage(Hashtable extended)
    {
        // The table is kept by reference, not copied. The add methods write into the caller's
        // table, and the caller's later changes show here too.
        m_extended = extended;
    }

    /**
     * get the extended message Hashtable
     * 
     * @return the extended message Hashtable
     */
    public Hashtable getExtendedMessages()
    {
        // Returns the live table, or null before setExtendedMessage.
        return m_extended;
    }
}
