package org.dordabex.framework.dataManagement;

import java.util.Properties;

import org.dordabex.framework.dataModel.SearchQueryResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * Base for parsers that turn an incoming query string into a SearchQueryResult; subclasses must
 * call initialize before parse, since the helpers below dereference m_framework.
 */
public abstract class QueryParser
{
    public static final String STARTDOC = "startDoc";
    public static final String MAXDOCS = "maxDocs";
    public static final String QUERY = "query";
    public static final String SORTDOCSBY = "sortDocsBy";
    public static final String FACET = "xtfFacets";
  protected Framework m_framework = null;

  /**
   * initialize
   * @param framework Framework context
   * @exception FrameworkRuntimeException - configuration problems
   **/
  public void initialize(Framework framework)
  {
      // Assigned before the null check, so a failed initialize still leaves the field null.
      m_framework = framework;
    // make sure we got what we should have
    if (m_framework == null)
    {
      throw new FrameworkRuntimeException(1001,
          "XTFQueryParaser_CQL: framework missing");
    }
  }

  /**
   * parse a query
   * <br>
   * @param query query to parse
   * @param logger current logger
   * @return resulting SearchQueryResult
   * @exception FrameworkException - parsing problems
   **/
  abstract public SearchQueryResult parse(String query, Logger logger)
  throws FrameworkException;

  /**
   * parse a query 
   * @param query query to parse
   * @param frameProp framework properties
   * @param logger current logger
   * @return resulting SearchQueryResult
   * @exception FrameworkException - parsing problems
  **/
  abstract public SearchQueryResult parse
          (String query, Properties frameProp, Logger logger)
          throws FrameworkException;

 /**
  * throws an updated exception if needed else rethow original
  **/
protected void throwException(Exception ex)
throws FrameworkException
{
  // see if need to rethrow
  if (ex instanceof FrameworkException) {
    // FrameworkExceptions pass through unchanged so their original error codes survive; anything
    // else is logged and wrapped with code 1100.
    throw((FrameworkException)ex);
  }
  // otherwise updated it
  if (m_framework == null) {
      System.out.println("XTFQueryParser throwException - null m_framework");
  }
  else {
      System.out.println("XTFQueryParser throwException - framework found");
  }
  if (ex == null) {
      System.out.println("XTFQueryParser throwException - null ex");
  }
  else {
      System.out.println("XTFQueryParser throwException - ex found");
  }

  // A null m_framework or null ex reaches this line and fails with NullPointerException; the
  // printouts above only report which case occurred.
  m_framework.getLogger().logError("XTFQueryParser:"+ex.toString(),3);
  m_framework.getLogger().logError
    ("XTFQueryParser: stack trace: " + StringUtil.stackTrace(ex),15);
  m_framework.getLogger().flush();
  throw new FrameworkException(1100,"XTFQueryParser exception:"+ex);
}

/**
 * create then throw a FrameworkException
 * @param msg message
 * @param errType numberic error type for FrameworkException
 * @exception FrameworkException -
 **/
protected void throwException(String msg, int errType)
throws FrameworkException
{
  // Requires initialize to have run; the caller's errType becomes the exception code.
  m_framework.getLogger().logError("XTFQueryParser exception:"+msg,3);
  m_framework.getLogger().flush();
  throw new FrameworkException(errType,"XTFQueryParser exception:"+msg);
}

/**
 *  get query properites for XTF crossQuery
 *  @param fwProp FW query properties to convert
 *  @param logger current logger
 *  @return Properties for the crossQuery
 **/
protected Properties getCrossQueryProperties(Properties fwProp, Logger logger)
{
    int startDoc = 1;
    int maxDocs = 100;
    Properties crossProp = new Properties();

    // do we have the values from crossQuery?
    String startDocS = fwProp.getProperty(STARTDOC);
    String maxDocsS = fwProp.getProperty(MAXDOCS);
    // Pagination values are only consulted when neither startDoc nor maxDocs was supplied; if
    // either one is present, a missing partner falls back to 1 or 100 instead.
    if (startDocS == null && maxDocsS == null)  {
        // if not see if we have pagination values
        int start = 0;
        int currentPage = 1;
        String currentPageS = fwProp.getProperty("currentPage");
        if (currentPageS != null && currentPageS.length() > 0) {
            // A non-numeric currentPage, pageSize, startDoc or maxDocs throws
            // NumberFormatException out of this method; callers wrap it in their own catch.
            currentPage = Integer.parseInt(currentPageS);
        }
        int pageSize = 100;
        String pageSizeS = fwProp.getProperty("pageSize");
        if (pageSizeS != null && pageSizeS.length() > 0) {
            pageSize = Integer.parseInt(pageSizeS);
        }
        // Page numbers are 1-based and startDoc is too, so currentPage 3 with pageSize 20 gives
        // startDoc 41 and maxDocs 20. A currentPage of 0 or less yields a startDoc at or below
        // zero; nothing here clamps it.
        startDoc = ((currentPage -1) * pageSize) + 1;
        maxDocs = pageSize;
    }
    else {
        // use values from crossQuery
        if (startDocS != null) {
            startDoc = Integer.parseInt(startDocS);
        }
        if (maxDocsS != null) {
            maxDocs = Integer.parseInt(maxDocsS);
        }
    }
    crossProp.setProperty(STARTDOC,""+startDoc);
    crossProp.setProperty(MAXDOCS,""+maxDocs);
    String query = fwProp.getProperty(QUERY);
    if (query != null && query.length() > 0) {
        // An empty query is left out entirely rather than passed through as an empty parameter.
        crossProp.setProperty(QUERY,query);
    }
    String sortDocsBy = fwProp.getProperty(SORTDOCSBY);
    if (sortDocsBy != null && sortDocsBy.length() > 0) {
        crossProp.setProperty(SORTDOCSBY,sortDocsBy);
    }
    else {
        // The sort order is always set, defaulting to relevance, so the stylesheet or crossQuery
        // never sees it absent.
        crossProp.setProperty(SORTDOCSBY,"relevance");
    }
    m_framework.getLogger().logMessage("QueryParser-getCrossQueryProperties:"
            + PropertiesUtil.dumpProperties("crossProp",crossProp), 10);
    return crossProp;
}

}
