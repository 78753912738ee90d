package org.dordabex.framework.dataManagement;

import java.io.InputStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.utility.CountQueue;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.xtf.textEngine.QueryProcessor;
import org.dordabex.xtf.textIndexer.IndexInfo;
import org.dordabex.xtf.textIndexer.XMLTextProcessor;
import org.dordabex.xtf.util.Trace;

/**
 * Abstract base for text index managers that use the XTF engine.
 */


public abstract class TextIndexManagerXTF
{
    protected Framework m_framework;
    protected LoggingWriter logWriter;
    protected QueryProcessor m_queryProcessor = null;//the queryProcessor obtained from the Framework
    protected Logger m_logger = null;//our framework logger

    //provides caching of object specific XMLProcessors
    protected Hashtable m_processors = new Hashtable(10,2);

    /**
     * Created in initialize; bumpCnt, clearCnt and dumpCnt depend on initialize having run first.
     */
    protected CountQueue m_countQueue = null;//extra busy server stats!



    // routes XTF trace output to the Framework logger, one line at a time
   protected static class LoggingWriter extends Writer {

       private Logger logger;
       private StringBuffer buf;
       private final TextIndexManagerXTF owner;

       public LoggingWriter(TextIndexManagerXTF owner,Logger logger)
       {
           this.owner = owner;
           this.buf = new StringBuffer();
           this.logger = logger;
       }

       public void write(char[] chars, int start, int len)
       {
           // Characters are buffered until a newline, so each log entry is one whole line. '\r' is
           // dropped so CRLF output leaves no trailing carriage return. Text with no final newline
           // waits for flush or close.
           for( int i = 0; i < len; i++ )
           {
               char c = chars[start + i];
               if( c == '\n' )
                   flush();
               else if( c != '\r' )
                   buf.append(c);
           } // for
       }

       public void flush() {
           // An empty buffer logs nothing, so repeated newlines produce no blank log entries.
           if( buf.length() > 0 ) {
               logger.logMessage(buf.toString(), 5);
               buf.setLength(0);
           } // if
       }

       public void close() {
           flush();
       }

   } // class

    /**
     * This is the method is used to initialize the component
     */
    public void initialize(Framework fw)
    {
        m_framework = fw;
        m_logger = fw.getLogger();
        // getQueryProcessor reads m_framework and m_logger, so both must be assigned before this
        // call. On failure it leaves the field null.
        m_queryProcessor = getQueryProcessor();

        logWriter = new LoggingWriter(this, m_framework.getLogger());
        Trace.setWriter(logWriter);
        Trace.setOutputLevel(8);

        //xtf extra stats!
        m_countQueue = new CountQueue();
    }


    /**
     * method used to add an object to the text index - not supported here
     * @param indexID the name of the index
     * @param objectID the id of the object to be added to the text index
     * @param inStream the inputstream representation of the object's content
     */
    public synchronized void addObject(String indexID,
    ObjectID objectID,InputStream inStream)
    throws FrameworkException
    {
        // This method and the flag variant below always throw status 1000; a subclass that needs
        // them must override them.
        throw new FrameworkException(1000,
            "TextIndexManager - wrong object called this addObject not supported");
    }


    /**
     * method used to add an object to the text index - not supported here
     * @param indexID the name of the index
     * @param objectID the id of the object to be added to the text index
     * @param inStream the inputstream representation of the object's content
     * @param val implementation specific flag
     */
    public synchronized void addObject(String indexID,
    ObjectID objectID,InputStream inStream, boolean val)
    throws FrameworkException
    {
        throw new FrameworkException(1000,
            "TextIndexManager - wrong object called this addObject not supported");
    }



    /**
     * method used to bulk insert - not supported here
     * @param indexID specifies which physical indexer will be updated
     * @param objects the ids of the object containing the content which will be added to the text index
     */
    public synchronized void updateObject(String indexID,ObjectID[] objects)
    throws FrameworkException
    {
          throw new FrameworkException(1000,
            "TextIndexManager - wrong object called this updateObject not supported");
    }



    /**
     * utility to get the query processor from the Framework
     */
    public QueryProcessor getQueryProcessor()
    {
        // get the name of the query processor we need to use
        String entity = getType();
        // getName returns "java.lang.System", which has no '_'. Unless getName is overridden,
        // getType yields "DEFAULT" and the key becomes "TextIndexManager.queryProcessor.DEFAULT".
        String registryKey = "TextIndexManager.queryProcessor." + entity;
        QueryProcessor queryProcessor = null;

        // get the query processor
        try
        {
            // A failed lookup is logged and null is returned, not thrown.
            queryProcessor = (QueryProcessor) m_framework.getSingleInstance(registryKey);
            return queryProcessor;
        }
        catch (Exception e)
        {
            m_logger.logError("Framework: Failed to get the TextIndexManager.queryProcessor for entity: "
            +entity+"-name:"+System.class.getName(),0);
        }
        return null;
    } //getQueryProcessor



     /**
     * Get an XMLTextprocessor so that we can open an index and add, search,
     * update, remove and optimized.
     */
    protected XMLTextProcessor provideProcessor(String indexID) throws FrameworkException
    {
        try
        {
          XMLTextProcessor processor = (XMLTextProcessor)m_processors.get(indexID);

          // One processor per indexID is opened on first use and then reused. Its path comes from
          // the property "textIndexManager_XTF.indexPath." plus the indexID.
          if (processor == null){
            String indexPath = m_framework.getProperty("textIndexManager_XTF.indexPath."+indexID);
            IndexInfo idxInfo = new IndexInfo(indexID, indexPath);
            processor = new XMLTextProcessor();
            m_framework.getLogger().logMessage("TextIndexManager_XTF: Opening processor for index "+indexID+" with path "+indexPath, 10);
            processor.open(null,idxInfo,false);
            m_processors.put(indexID,processor);
          }
          else{
            m_framework.getLogger().logMessage("TextIndexManager_XTF: Using cached processor for index "+indexID, 10);
          }

          return processor;
        }//try

        catch (Exception e)
        {
          // Any failure replaces the whole cache with an empty table, so every index is reopened
          // on its next use.
          m_processors = new Hashtable(10,2);
          throwException(e,"provideConnection");
        }
        // Reached only to satisfy the compiler; throwException always throws.
        return null;
    }

    /**
     * Get an XMLTextprocessor in the passed cache so that we can open an index and add, search,
     * update, remove and optimized.
     */
    protected XMLTextProcessor provideProcessor(String indexID,Hashtable processors) throws FrameworkException
    {
        // Same as above but uses the caller's table; on failure that table is left as it was.
        try
        {
          XMLTextProcessor processor = (XMLTextProcessor)processors.get(indexID);

          if (processor == null){
            String indexPath = m_framework.getProperty("textIndexManager_XTF.indexPath."+indexID);
            IndexInfo idxInfo = new IndexInfo(indexID, indexPath);
            processor = new XMLTextProcessor();
            m_framework.getLogger().logMessage("TextIndexManager_XTF: Opening processor for index "+indexID+" with path "+indexPath, 10);
            processor.open(null,idxInfo,false);
            processors.put(indexID,processor);
          }
          else{
            m_framework.getLogger().logMessage("TextIndexManager_XTF: Using cached processor for index "+indexID, 10);
          }

          return processor;
        }//try

        catch (Exception e)
        {
          throwException(e,"provideConnection");
        }
        return null;
    }

    //manually close each processor that may be cached
    protected void closeProcessors()
    {
      try{
        // Entries stay in m_processors after close. The first exception ends the loop and is only
        // logged.
        Enumeration ids = m_processors.keys();
        String key = null;
        XMLTextProcessor processor = null;
        while (ids.hasMoreElements())
        {
          key = (String) ids.nextElement();
          processor = (XMLTextProcessor)m_processors.get(key);
          m_framework.getLogger().logMessage("TextIndexManager_XTF -  close processor:"+key, 10);
          processor.close();
        }
      }
      catch (Exception ex)
      {
        m_framework.getLogger().logError("TextIndexManagerXTF - closeProcessors- close processor:"+ex, 3);
      }
    }

    //log an exception and throw an FrameworkException
    protected void throwException(Exception ex,String routine)
    throws FrameworkException
    {
        // A FrameworkException passes through without logging; any other exception is logged with
        // its stack trace and wrapped as status 801.
        if (ex instanceof FrameworkException)
        {
            throw (FrameworkException)ex;
        }
        else
        {
            String msg = "TextIndexManager_XTF-"+routine+":"+ex.toString();
            m_framework.getLogger().logError(msg+" "+StringUtil.stackTrace(ex), 3);
            m_framework.getLogger().flush();
            throw new FrameworkException(801,msg);
        }//else
    }


    /**
     * utility methods for dealing with message logging and caching
     */
    public String getName()
    {
        return System.class.getName();
    }//getName()

    //return a hashtable with key=indexID and value XMLProcessor
    public Hashtable getProcessors(){
      // Returns the live table, not a copy, so callers' changes affect the processor cache.
      return m_processors;
    }


    //return the tail component of the name after the last '_'
    private String getType()
    {
        String name = getName();
        int pos = name.lastIndexOf('_');
        // For example, "Foo_XTF" gives "XTF"; a name without '_' gives "DEFAULT".
        if (pos < 0) return "DEFAULT";
        return name.substring(pos+1);
    }//getType

    //record a count key
    protected void bumpCnt(String name)
    {
      m_countQueue.bump(name);
    }

    //clear the stats queue
    protected void clearCnt()
    {
      m_countQueue.clear();
    }

    //write the stats queue
    protected String dumpCnt()
    {
      return m_countQueue.dump();
    }

}//TextIndexManagerXTF
