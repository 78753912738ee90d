/*
 * Runs a searchRetrieve request. The request's query is parsed as CQL into an XML query document,
 * serialized, and searched in the configured text index, and the XML hits are formatted by the
 * srResultFormatter stylesheet. initialize must find the SR text index manager and the
 * HandlerSearchRetrieve.indexID property, or it stops with code 131. handle drives setQuery, which
 * parses after mapToCross adds paging names, then the index search, then formatResult.
 * formatResult passes the request properties and the query's XCQL to getFormatted as stylesheet
 * parameters.
 */
package org.dordabex.framework.sr;

import java.util.Properties;

import org.dordabex.framework.dataManagement.QueryParser;
import org.dordabex.framework.dataManagement.TextIndexManager;
import org.dordabex.framework.dataModel.SRRequest;
import org.dordabex.framework.dataModel.SRResult;
import org.dordabex.framework.dataModel.SearchQueryResult;
import org.dordabex.framework.dataModel.TextSearchResult;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;

public class HandlerSearchRetrieve extends SRHandler 
{
  private static final String NAME="HandlerSearchRetrieve";
  private static final String message=NAME+": ";
  private TextIndexManager m_textIndexManager;
  private String m_indexID=null;

  public void initialize(Framework fw)
  {
    super.initialize(fw);
    try 
    {
      // get text manager
      m_textIndexManager=fw.getTextIndexManager("SR");
      if (m_textIndexManager==null)
      {
        throw new FrameworkRuntimeException(131,
           message+"TextIndexManager not found");
      }
      // get name of default index
      m_indexID=fw.getProperty("HandlerSearchRetrieve.indexID");
      if (m_indexID==null)
      {
        throw new FrameworkRuntimeException(131,
           message+"indexID not found");
      }
    } catch (FrameworkRuntimeException fre){
      // A missing manager or index id is rethrown out of initialize. Any other exception is only
      // logged, which can leave either field null.
      throw fre;
    } catch (Exception e) {
      fw.getLogger().logError
        ("HandlerSearch: Failed to initialize. Exception: "+e,0);
    }
  }
  
  /**
   * Handles a search request
   * @param request info on the request
   * @return SRResult 
   *
   */

  public SRResult handle(SRRequest request)
  throws FrameworkException
  {
    TransactionID transactionID= request.getTransactionID();
    String message="HandlerSearch: Search of text index failed.";
    try 
    {
      // get query
      String query=request.getQuery();
      m_framework.getLogger().logMessage
         ("HandlerSearch: Input query="+query,5);

      // set query type
      Properties prop=request.getProperties();
      // This is set on the properties object that setQuery reads and formatResult later passes on
      // as stylesheet parameters, so both see queryType=CQL.
      prop.setProperty("queryType", "CQL");
      SearchQueryResult searchQueryResult=
         setQuery(query, prop);
      // setQuery returns null for an empty query and for any parse failure, so all of these
      // surface as code 1002 with the same message.
      if ((searchQueryResult==null)||
          (searchQueryResult.getQuery()==null))
        
      {
        throw new 
           FrameworkException(1002,
             "HandlerSearch: search query missing");
      }
      // get crosssearch query
      Document queryDoc=searchQueryResult.getQuery();
         query=DOMParser.documentToString(queryDoc); 
      m_framework.getLogger().logMessage
         ("HandlerSearch: Transformed query="+query,5);

      TextSearchResult searchResult=
         m_textIndexManager.search(m_indexID, query);
      SRResult srResult=new SRResult(transactionID);
      // With no search result, the SRResult is returned without a text search result or formatted
      // text being set.
      if (searchResult!=null)
      {
         srResult.setTextSearchResult(searchResult);
         // format XML result
         String response=searchResult.getXMLHits();
         String xCQL=searchQueryResult.getXcql();
         String srFormatted=formatResult(prop,xCQL,response);
         srResult.setFormattedResult(srFormatted);
      }
      return srResult;
    } catch (FrameworkException fe)
    {
        // Code 1002 and formatting errors are already FrameworkExceptions and pass through
        // unchanged; only exceptions of other types are logged and wrapped as 1100.
        throw fe;
    } catch (Exception e) {
      m_framework.getLogger().logError
        (message,0);
      throw new FrameworkException(1100,
                     "HandlerSearch: "+ e.getMessage());
    }
  }
  
 /**
  * Parses a query using the QueryParser for the query type
  * 
  * @param query
  *            user query
  * @param prop
  *            request properties
  * @return parsed query result, or null if none
  */
  public SearchQueryResult setQuery(
      String query, Properties prop) 
  {
      Logger logger=m_framework.getLogger();
      String queryType=
    		  prop.getProperty("queryType");
      
      Document queryDoc = null;
      // Null and an empty query are treated alike: nothing is parsed and the caller gets null.
      if (query==null||query.length()==0)
      {
         logger.logMessage("HandlerSearchRetrieve-setQuery - no query",5);
         return null;
      }
      logger.logMessage("HandlerSearchRetrieve-setQuery - query="+query,5);
      // parse query to build query XML doc
      try  
      {
   	      // A blank query type defaults to CQL, so the CQL parser is used even when a caller
   	      // outside handle passes no type.
   	      if ((queryType==null)||(queryType.length()==0))
          {
            queryType="CQL";
          }
          logger.logMessage("HandlerSearchRetrieve-setQuery - registry="+queryType,10);
          QueryParser parser=m_framework.getQueryParser(queryType);

          // This runs before parse so the parser already sees maxDocs and startDoc.
          mapToCross(prop);
          SearchQueryResult searchQueryResult=
              parser.parse(query, prop, logger);
          if (searchQueryResult==null)
          {
            return null;
          }
          queryDoc= searchQueryResult.getQuery();
          if (queryDoc==null)
          {
             return null;
          } 
          logger.logMessage("HandlerSearchRetrieve-setQuery - derived query="+query,10);     
          return searchQueryResult;
	} catch (Exception ex){
      logger.logError
         ("HandlerSearchRetrieve-setQuery - exception:"+ex,10);
      logger.logError
         ("stackTrace:"+StringUtil.stackTrace(ex),10);
      return null;
	}    
      
  }
 
  /**
   * Formats the search result with the result stylesheet
   * @param formatProp - format properties
   * @param xCQL - XCQL form of the query
   * @param crossQuery - result to format
   * @return formatted response
   */
  private String formatResult(Properties formatProp, 
                               String xCQL, String crossQuery)
  throws FrameworkException
  {
    Logger logger=m_framework.getLogger();
    try
    {
       // xcql is added only when non-empty; for example, an empty XCQL string leaves the
       // stylesheet without an xcql parameter.
       if (formatProp!=null&&xCQL!=null&&xCQL.length()>0)
       {
         formatProp.setProperty("xcql",xCQL);
       } 
       String formattedXML=
          getFormatted(formatProp, crossQuery, 
                       "srResultFormatter");
       return formattedXML;
    } catch (Exception ex){
      logger.logError(
            "Exception:"+ex, 3);
      logger.logError(
        "trace:"+StringUtil.stackTrace(ex), 10);
      logger.flush();
        // getFormatted's own FrameworkException is caught here too, so the message carries a
        // second "XSLT Conversion Exception:" prefix.
        throw new 
           FrameworkException(1100,
              "XSLT Conversion Exception:"+ex); 
    }
  }
  
  /**
   * Copies SRU paging parameters to their crossQuery names
   */
  private void mapToCross(Properties sruProp)
  {
     // Source and target are the same object, so the SRU names stay and the crossQuery names are
     // added beside them; for example, maximumRecords=20 also yields maxDocs=20.
     PropertiesUtil.copyNonNull(sruProp, sruProp,"maximumRecords","maxDocs",null);
     PropertiesUtil.copyNonNull(sruProp, sruProp,"startRecord","startDoc",null);
  }
}
