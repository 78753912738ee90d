package org.dordabex.framework.utility;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;

/**
 * Unchecked twin of FrameworkException with the same fields and behaviour. It takes its status
 * codes from FrameworkException and has no description lookup. It does not extend
 * FrameworkException, so the wrapping constructors of both classes treat it as a foreign
 * exception.
 */
@SuppressWarnings("serial")
public class FrameworkRuntimeException extends RuntimeException 
{
    
    protected int m_status;
    protected String m_trace = "";
    protected String m_exceptionName = "";
    protected String m_detail = "";
    
    /** 
     * The list of other messages, e.g. from SRW response from collections 
     */
    protected Hashtable m_extended = null;
    
    /**
     * Private, so every instance gets a status through a public constructor.
     */
    private FrameworkRuntimeException()
    {
        super();
    }

    private FrameworkRuntimeException(String msg)
    {
        super(msg);
    }
    
    /**
     * Creates a FrameworkRuntimeException with a specified status.
     */
    public FrameworkRuntimeException(int status)
    {
        super();
        m_status = status;
    }
    
    /**
     * Creates a FrameworkRuntimeException from another exception with a specified status.
     */
    public FrameworkRuntimeException(int status, Exception ex)
    {
        // ex must not be null; its toString becomes this message.
        super(ex.toString());
        
        m_status = status;
        
        // Only FrameworkException is matched. A wrapped FrameworkRuntimeException falls to the
        // else branch and is recorded under its class name and stack trace. The status passed here
        // replaces any inner status.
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
     * Creates a FrameworkRuntimeException from any other exception.
     */
    public FrameworkRuntimeException(Exception ex)
    {
        super(ex.toString());
        
        // The status carries over only from a FrameworkException. Other exceptions, this class
        // included, get GENERAL_EXCEPTION (1100).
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
            m_status = FrameworkException.GENERAL_EXCEPTION;
            m_trace = StringUtil.stackTrace(ex);
            Class cl = ex.getClass();
            m_exceptionName = cl.getName();
        }
    }
    
    /**
     * Creates a FrameworkRuntimeException with a specified message and status.
     */
    public FrameworkRuntimeException(int status, String msg)
    {
        super(msg);
        m_status = status;
    }
    
    /**
     * Gets the exceptionName of this FrameworkRuntimeException.
     *
     * @return The exceptionName of this FrameworkRuntimeException.
     */
    public String getExceptionName()
    {
        // The default is "FrameworkException", not this class's name.
        if( StringUtil.isEmpty(m_exceptionName) )
            return "FrameworkException";
        else
            return m_exceptionName;
    }
    
    /**
     * Gets the status of this FrameworkRuntimeException.
     *
     * @return The status of this FrameworkRuntimeException.
     */
    public int getStatus()
    {
        return m_status;
    }
        
    /**
     * Gets the trace of this FrameworkRuntimeException.
     *
     * @return The trace of this FrameworkRuntimeException.
     */
    public String getTrace()
    {
        if( m_trace == null )
            return StringUtil.stackTrace(this);
        else
            return m_trace;
    }

    /**
     * Writes the contents of this FrameworkRuntimeException to an error log.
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
    
        if( m_exceptionName != null )
            buf.append("[" + m_exceptionName + "]");
        else
            buf.append("FrameworkException");
            
        buf.append("(" + m_status + "):" + toString() + "\"");
        
        // The trace is added only when logLevel is at most fileLogger.trace.maximumLevel. A
        // missing or non-numeric setting counts as -1.
        if( logLevel <= getTraceLevel(fw) )
            buf.append("\n" + getTrace());
        
        return buf.toString();
    }
        
    /**
     * Gets the string version of FrameworkRuntimeException.
     *
     * @return The FrameworkRuntimeException as a string.
     */
    @Override
    public String toString()
    {
        // Example: "status=1100, org.dordabex.framework.utility.FrameworkRuntimeException:
        // java.io.IOException: x".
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
     * Add additional details about this exception. 
     * 
     * This would be the place to add conversation ID, etc.
     * 
     * @param detail The detail describing the exception.
     */
    public void setDetail(String detail)
    {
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
        try
        {
            // m_extended starts null, so setExtendedMessage must supply a table first. Otherwise
            // the failure is only logged.
            m_extended.put( extended.getDocumentElement().getNodeName(), 
                           DOMParser.documentToString(extended) );
        }
        catch(Exception e)
        {            
            if (logger != null)
            {
                // The prefix names FrameworkException, so log lines from both classes read alike.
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
        // setExtendedMessage must supply a table first. Hashtable rejects a null key or value.
        m_extended.put(key, extended);
    }

    /**
     * Add the passed in Hashtable to this hashtable
     * 
     * @param extended
     */
    public void addHashtableToExtendedMessage(Hashtable extended)
    {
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
        // Kept by reference, so the add methods change the caller's table.
        m_extended = extended;
    }

    /**
     * get the extended message Hashtable
     * 
     * @return the extended message Hashtable
     */
    public Hashtable getExtendedMessages()
    {
        return m_extended;
    }
}
