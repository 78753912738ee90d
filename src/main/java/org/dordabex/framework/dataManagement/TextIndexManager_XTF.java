/*
 * Keeps full-text indexes, one per index ID, by means of XML text processors, and answers XML
 * queries against them. The write methods addObject, removeObject and optimize each get a
 * processor for the ID from provideProcessor and change the index. They then reset the cache of
 * the shared query processor so that later searches see the change. These three methods are
 * synchronized on the instance, while search and objectIsIndexed are not. A search parses the
 * query into a DOM, builds a request against the index path configured for the ID and wraps the
 * result in a TextSearchResult_XTF. Every failure goes to throwException with the name of the
 * calling method.
 */
package org.dordabex.framework.dataManagement;

import java.io.File;
import java.io.InputStream;

import javax.xml.transform.dom.DOMSource;

import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.TextSearchResult;
import org.dordabex.framework.dataModel.TextSearchResult_XTF;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.xtf.servletBase.StylesheetCache;
import org.dordabex.xtf.textEngine.QueryRequest;
import org.dordabex.xtf.textEngine.QueryRequestParser;
import org.dordabex.xtf.textEngine.QueryResult;
import org.dordabex.xtf.textIndexer.IndexSource;
import org.dordabex.xtf.textIndexer.XMLIndexSource;
import org.dordabex.xtf.textIndexer.XMLTextProcessor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

//****************************************************************************************
//****************************************************************************************

public class TextIndexManager_XTF extends TextIndexManagerXTF 
  implements TextIndexManager 
{
    
//** Variables ***************************************************************************
    
    public static StylesheetCache stylesheetCache =
        new StylesheetCache(10, 30, false);
    
    

//** Public Methods **********************************************************************

  public synchronized void addObject( String  indexID,
                                      ObjectID  objectID, 
                                      InputStream  inStream,
                                      boolean      append )
    throws FrameworkException
  {
        // Both inputs are checked before any processor is opened, so a bad call leaves the index
        // untouched. A missing ID gives code 1002 and a missing stream gives code 802.
        if(objectID == null) {
            m_framework.getLogger().logError("TextIndexManager_XTF: Object ID for indexing is missing", 0);
            throw new FrameworkException(1002, "Object ID for indexing is missing");
        }
        
        if(inStream == null) {
            m_framework.getLogger().logError("TextIndexManager_XTF: Text for indexing is missing", 0);
            throw new FrameworkException(802, "Text for indexing is missing");
        }
        
        XMLTextProcessor processor = null;
        
        try 
        {
            processor = provideProcessor(indexID); 
            
            // When append is false, any document already stored under this object ID is removed
            // first. Adding the same object again then replaces it instead of leaving two copies.
            if(!append) {
                m_framework.getLogger().logMessage("TextIndexManager_XTF: Removing previous indexing...", 10);
                processor.removeSingleDoc(null,objectID.getObjectID());
            }
            
            m_framework.getLogger().logMessage("TextIndexManager_XTF: Indexing stream...", 10);
            // The object ID string goes in with the source, and it is the same value that
            // removeObject and objectIsIndexed later pass to the processor for this object.
            IndexSource indexSource = new XMLIndexSource( new InputSource(inStream),
                                                          objectID.getObjectID() );
            // The text is queued and then processed at once, so indexing finishes within this
            // call, before the processor is closed below.
            processor.queueText(indexSource);
            processor.processQueuedTexts();
                
        } catch(Exception e) {
            throwException(e,"addObject");
        } finally {
            // This block runs on success and on failure. Errors while closing are swallowed so
            // they cannot replace the exception already raised through throwException.
            if(processor != null)    {
                try {
                    m_framework.getLogger().logMessage("TextIndexManager_XTF: Closing processor...", 10);
                    // A closed processor leaves the cache, so the next call opens the index again.
                    m_processors.remove(indexID);
                    processor.close();
                    // The reset comes after the close so that later searches do not keep results
                    // gathered before this change.
                    m_queryProcessor.resetCache();
                } catch(Exception e) {}
            }
            // The log is flushed on every exit path, including when indexing failed.
            logWriter.flush();
        }
  }

  public void addObject( String       indexID, 
                         String       indexProfile,
                         ObjectID     objectID, 
                         InputStream  stream )
    throws FrameworkException
  {
      // This always throws code 1000 and touches no index. Callers must use the form that takes a
      // stream and an append flag.
      throw new FrameworkException(1000,
                                   "TextIndexManager_XTF does not support non-append addObject");
      
  }
  
  public synchronized void updateObject( String indexID,
                                         String indexProfile,
                                         ObjectID   objectID[] )
    throws FrameworkException
  {
      // This always throws code 1000, so no update happens through this manager.
      throw new FrameworkException(1000,
                                   "TextIndexManager_XTF does not support updateObject");
  }

  public synchronized boolean removeObject( String   indexID,
                               ObjectID objectID )
    throws FrameworkException
  {
    boolean retVal = false;

    try
    {
      XMLTextProcessor processor = provideProcessor(indexID);
      // Returns the processor's own answer for this object ID. Unlike addObject, this method
      // neither closes the processor nor removes it from m_processors.
      retVal = processor.removeSingleDoc(null, objectID.getObjectID());
      m_queryProcessor.resetCache();
      logWriter.flush();
      return retVal;

    } catch(Exception e)
    {
      throwException (e, "removeObject");
      return false;    //should never be an actual return
    }

  }

  public synchronized void optimize( String indexID )
    throws FrameworkException
  {
    try
    {
      XMLTextProcessor processor = provideProcessor(indexID);
      processor.optimizeIndex();
      // The cache is reset after optimizing, just as after the other writes.
      m_queryProcessor.resetCache();
      logWriter.flush();

    } catch(Exception e)
    {
      throwException (e, "optimize");
    }
  }

  public TextSearchResult search( String indexID,  String query )
    throws FrameworkException
  {
    try
    {
      // The query string is turned into a DOM and handed to the private search, the same path that
      // the stream form takes.
      Document queryDoc = DOMParser.stringToDOM(
                                                          query, 
                                                          m_framework.getLogger() );
      return search(indexID, queryDoc);

    } catch(Exception e)
    {
      throwException (e, "search");
      return null;    //should never be an actual return
    }
  }

  public TextSearchResult search( String indexID,  InputStream query )
    throws FrameworkException
  {
    try
    {
      Document queryDoc = DOMParser.doParse(
                                                      query, 
                                                      m_framework.getLogger() );
      
      return search(indexID, queryDoc);
      
    } catch(Exception e)
    {
      throwException (e, "search");
      return null;    //should never be an actual return
    }
  }
  
  private TextSearchResult search( String indexID, Document queryDoc )
    throws FrameworkException
  {
    QueryResult             result;
    
    try 
    {
        // The index location comes from a property keyed by the index ID. For example, indexID
        // "main" reads textIndexManager_XTF.indexPath.main.
        String indexPath = m_framework.getProperty("textIndexManager_XTF.indexPath." + indexID);

        // Only the document's first child becomes the query. The query element must therefore come
        // first, with nothing placed before it.
        Node   queryNode = queryDoc.getFirstChild();
        DOMSource domSource = new DOMSource(queryNode);
        QueryRequestParser qrp = new QueryRequestParser();

        QueryRequest qr = qrp.parseRequest(domSource, (File) null, indexPath);
        
        // Runs on the same query processor whose cache the write methods reset.
        result = m_queryProcessor.processRequest(qr);
        logWriter.flush();
        TextSearchResult textResult = new TextSearchResult_XTF(result);

        return textResult;
      
    } catch(Exception e)
    {
      throwException (e, "search");
      return null;    //should never be an actual return
    }
  }


  public  boolean  objectIsIndexed(String indexID, ObjectID objectID)
    throws FrameworkException
  {
    boolean isIndexed = false;

    try
    {
      XMLTextProcessor processor = provideProcessor(indexID);
      // This is only a lookup by object ID: the processor is not closed, and the query cache is
      // left as it is.
      isIndexed = processor.docExists(objectID.getObjectID());
      logWriter.flush();
      return isIndexed;

    } catch(Exception e)
    {
      throwException (e, "objectIsIndexed");
      return false;    //should never be an actual return
    }
  }



}

//****************************************************************************************
//****************************************************************************************
