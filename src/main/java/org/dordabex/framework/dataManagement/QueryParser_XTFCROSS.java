package org.dordabex.framework.dataManagement;

import java.util.Properties;

import org.dordabex.framework.dataModel.SearchQueryResult;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.XTFUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Accepts an already-formed XTF crossQuery XML string and only adjusts its facets and paging
 * attributes.
 */
public class QueryParser_XTFCROSS extends QueryParser
  implements FrameworkComponent
{
  StyleSheetManager m_styleSheetManager = null;
    /** parse an XTF crossQuery string without framework properties */
    public SearchQueryResult parse(String query, Logger logger)
    throws FrameworkException
    {
        return parse(query,new Properties(),logger);
    }

  /**
   * parse an XTF crossQuery XML string
   * <br>
   * @param query XTF crossQuery XML string
   * @param frameProp framework properties (facets and paging)
   * @return resulting SearchQueryResult
   * @exception FrameworkException - parsing prolems
   **/
  public SearchQueryResult parse(String query, Properties frameProp,
                                 Logger logger)
  throws FrameworkException
  {
    SearchQueryResult searchQueryResult = new SearchQueryResult();
    String msg = "XTFQueryParser_CROSS - ";

    // check for required parameters
    if (query == null || query.length() == 0) {
      throwException(msg + "Exception: missing required parameter:",1002);
    }

    try {
      // set the facets
      String facets = frameProp.getProperty(FACET);
      query = XTFUtil.setFacet(query,facets);
      m_framework.getLogger().logMessage
          (msg +" facets="+facets+ " query="+query,10);


      // get the document for the query update
      Document queryDoc = DOMParser.getDocument(query,logger);
      Element queryEle = queryDoc.getDocumentElement();

      // do we have the required query values?
      Properties crossProp = getCrossQueryProperties(frameProp,logger);
      String startDoc = crossProp.getProperty(STARTDOC);
      String maxDocs = crossProp.getProperty(MAXDOCS);
      // getCrossQueryProperties always sets both values, so these attributes are always written
      // and override any already in the query.
      if (startDoc != null) {
          queryEle.setAttribute(STARTDOC,""+startDoc);
      }
      if (maxDocs != null) {
          queryEle.setAttribute(MAXDOCS,""+maxDocs);
      }
      searchQueryResult.setQuery(queryDoc);

      return searchQueryResult;
    }
    catch (Exception ex) {
      throwException(ex);
      return null;
    }
  }
}
