package org.dordabex.framework.dataManagement;

import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.utility.CountQueue;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
 * define functions that all accessors will need
 */
public abstract class EnrichmentManager
    implements FrameworkComponent
{

    protected CountQueue  m_countQueue = null;
    /**
     * initialize must run before any counter or exception helper, since they use these fields.
     */
    protected Framework  m_framework;  // set by initialize
    protected Logger        m_logger      = null;
    
    public void initialize(Framework fw)
    {
        m_framework = fw;
        // initialize declares no checked exceptions, so a null Framework is rejected with a
        // runtime exception.
        if( m_framework == null )
        {
            throw new FrameworkRuntimeException(
                131,
                "EnrichmentManager - no Framework");
        }
        m_logger = fw.getLogger();
        // Each initialize starts with a fresh, empty set of counters.
        m_countQueue = new CountQueue();

    }  // end of initialize
    
    /**
     * Enrich the passed ObjectIDs.  Enrichment data is obtained from
     * the given context.
     * @param context context name
     * @param objects objects to enrich
     * @throws FrameworkException
     */
    public abstract void enrichObject(
        String context,
       ObjectID[] objects)
    throws FrameworkException;
    
   /**
    * Throw an exception
    * 
    * @param ex Exception
    * @param routine name
    * @throws FrameworkException 
    */
    protected void throwException(
        Exception ex,
        String routine)
        throws FrameworkException
    {
    // convert to a FrameworkException
    // report exception
    // throw the exception up for processing..
    // if already a FrameworkException just re-throw it
        if( ex instanceof FrameworkException )
        {
            // Passed on unchanged and without logging, assuming it was already reported where it
            // was raised.
            throw (FrameworkException)ex;
        }
        //wrap exception with framework exception
        String msg = "EnrichmentManager-" + routine +
            ":" + ex.toString();
        m_framework.getLogger().logError( 
            msg + " " + StringUtil.stackTrace(ex),
            3 );
        // Flushed so the stack trace is written before the exception propagates.
        m_framework.getLogger().flush();
        // Every non-framework failure is reported as status 801, with its original text in the
        // message.
        throw new FrameworkException(
            801, 
            msg);
    } // end of throwException

    
   /**
    * Bump a counter
    * @param name key
    */
    protected void bumpCnt( String name )
    {
        m_countQueue.bump(name);
    }
    
    /**
     * Clear the counter
     */
    protected void clearCnt()
    {
     m_countQueue.clear();
    }
    
    /**
     * Dump the counter
     * @return counter dump
     */
    protected String dumpCnt()
    {
        return m_countQueue.dump();
    }
}  // end of EnrichmentManager
