/*
 * Searches a text index. initialize fetches the "searchObject" text-index manager. handle reads
 * the query text from the request stream as UTF-8. setQuery parses it with the QueryParser
 * selected by the "queryType" property into a DOM Document. That document is serialized back to a
 * string and passed to search, and the TextSearchResult is returned inside a TextIndexResult
 * carrying the transaction id.
 */
package org.dordabex.framework.textIndex;

import java.io.InputStream;
import java.util.Properties;

import org.dordabex.framework.dataManagement.QueryParser;
import org.dordabex.framework.dataManagement.TextIndexManager;
import org.dordabex.framework.dataModel.SearchQueryResult;
import org.dordabex.framework.dataModel.TextIndexRequest;
import org.dordabex.framework.dataModel.TextIndexResult;
import org.dordabex.framework.dataModel.TextSearchResult;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;

/**
   Execute a search. Use QueryParser to figure out the correct query.
   Use TextIndexManager
*/

public class HandlerSearch
  extends TextIndexHandler
{


  private TextIndexManager m_textIndexManager;



  @Override
public void initialize(Framework fw)
{
  super.initialize(fw);
  try {
      // A failure is only logged; a later search on the null manager is reported by handle as
      // status 1100.
      m_textIndexManager = fw.getTextIndexManager("searchObject");
   } 

  catch (Exception e)
   {
      fw.getLogger().logError("HandlerSearch: Failed to initialize. Exception: " + e, 0);
   }
} // initialize

  @Override
public TextIndexResult handle(TextIndexRequest textIndexRequest)
  throws FrameworkException
{
  String indexID = textIndexRequest.getIndexID();
  InputStream queryStream = textIndexRequest.getInputStream();
  TransactionID transactionID = textIndexRequest.getTransactionID();
  String message = "HandlerSearch: Search of text index failed.";

  try {
      String query = StringUtil.streamToString(queryStream, "utf-8");
      m_framework.getLogger().logMessage("HandlerSearch: Input query=" + query, 5);

      // Transform if needed.

      Properties prop = textIndexRequest.getProperties();
      
      // setQuery returns null for an empty query, a null parse result, a missing document, or any
      // exception while parsing, and each of these becomes status 1002 here.
      Document queryDoc = setQuery(query, prop);
      if (queryDoc == null) 
      {
          throw new FrameworkException(1002,
                   "HandlerSearch: search query missing");
      }

      // The serialized, transformed document, not the raw input, is what reaches the index.
      query = DOMParser.documentToString(queryDoc);
      m_framework.getLogger().logMessage("HandlerSearch: Transformed query=" + query, 5);

      TextSearchResult searchResult = m_textIndexManager.search(indexID, query);
      TextIndexResult result = new TextIndexResult(transactionID);
      result.setTextSearchResult(searchResult);
      return result;
}

  catch (FrameworkException fe)
    {
      m_framework.getLogger().logError(message, 0);
      throw fe;
    } 

  catch (Exception e)
    {
        m_framework.getLogger().logError(message, 0);
      throw new FrameworkException(1100, "HandlerSearch: " + 
	    			   e.getMessage());
    }
} // handle



    /**
     Set (in transformative mode) the query.
    */

    public Document
      setQuery
      (String query,
       Properties prop)
    {
      Logger logger = m_framework.getLogger();

      // prop must not be null: this read sits outside the try, so a null prop throws out of
      // setQuery and handle reports status 1100.
      String queryType = prop.getProperty("queryType");

      Document queryDoc = null;

      if (query == null || (query.length() == 0))
          {
              logger.logMessage("SearchAction-setQuery - no query", 5);
              return null;
          }

      logger.logMessage("SearchAction-setQuery - query=" + query, 5);

      try
          {

      // Set up query parser.

      if (queryType == null || (queryType.length() == 0))
          {
              // With no queryType property, the "CROSS" parser is used.
              queryType = "CROSS";
          }

      logger.logMessage("SearchAction-setQuery - registry=" + queryType, 10);

      QueryParser parser = m_framework.getQueryParser(queryType);

      SearchQueryResult searchQueryResult = parser.parse(query, prop, logger);


      if (searchQueryResult == null)
        {
          return null;
        }

      queryDoc = searchQueryResult.getQuery();

      if (queryDoc == null)
        {
          return null;
        }

      logger.logMessage("SearchAction-setQuery - derived query=" + query, 10);

          }

      catch (Exception ex)
        {
              logger.logError("SearchAction-setQuery - exception:" + ex, 10);
              logger.logError("stackTrace:" + StringUtil.stackTrace(ex), 10);
              // The exception is swallowed and null returned, so handle reports 1002 instead of
              // passing the cause on.
              return null;
        }


      return queryDoc;


    }


}
