/*
 * Turns a CQL query string into an XTF query document. The CQL text is parsed into XCQL, and the
 * XCQL is run through the "cqlParser" stylesheet of the "xtf" set held by the style sheet manager.
 * Facets are merged into the output, and the resulting XML is parsed into a DOM, which is stored
 * in a SearchQueryResult with the XCQL. initialize must run first, because it supplies the
 * framework used for logging and properties and the style sheet manager that runIt needs. Paging
 * and sort values reach the stylesheet as parameters only when framework properties are passed.
 */
package org.dordabex.framework.dataManagement;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dordabex.framework.dataModel.SearchQueryResult;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.XMLUtil;
import org.dordabex.framework.utility.XTFUtil;
import org.w3c.dom.Document;
import org.z3950.zing.cql.CQLNode;
import org.z3950.zing.cql.CQLParser;

public class QueryParser_XTFCQL extends QueryParser
  implements FrameworkComponent
{
     /**
      * Set by initialize and dereferenced by runIt and testItVersion2, so parsing before
      * initialize ends in a FrameworkException with code 1100.
      */
     StyleSheetManager m_styleSheetManager = null;

    /**
     * initialize
     * @param fw Framework context
     * @exception FrameworkRuntimeException - configuration problems
     **/
    public void initialize(Framework fw)
    {

      System.out.println("XTFQueryParser_CQL.initialize called");
      // The base call stores fw in m_framework and rejects a null framework with code 1001 before
      // the manager lookup below uses fw.
      super.initialize(fw);
      // make sure we got what we should have
      try {
        m_styleSheetManager =
            fw.getStyleSheetManager("CLASS");
      }
      catch (Exception ex) {
        // Any failure of the lookup, whatever its type, is reported as a configuration problem
        // with code 1001.
        throw new FrameworkRuntimeException(1001,
            "XTFQueryParaser_CQL: styleSheetManager missing");
      }

    }

    /** parse a CQL query string without framework properties */
    public SearchQueryResult parse(String query, Logger logger)
    throws FrameworkException
    {
        // With null properties, runIt sets no stylesheet parameters and passes null facets.
        return parse(query,null,logger);
    }
  /**
   * parse a CQL query string
   * <br>
   * @param query CQL query string
   * @param frameProp optional XTF specific properties
   * @param logger working Logger
   * @return resulting SearchQueryResult
   * @exception FrameworkException - parsing prolems
   **/
  public SearchQueryResult parse
  (String query, Properties frameProp, Logger logger)
  throws FrameworkException
  {
    SearchQueryResult searchQueryResult = new SearchQueryResult();
    String msg = "XTFQueryParser_CQL - ";

    // check for required parameters
    if (query == null || query.length() == 0) {
      // throwException(String,int) always throws, so a null or empty query never reaches the CQL
      // parser.
      throwException(msg + "Exception: missing required parameter:",1002);
    }

    try {

      // Called with the "Saxon" setting for the conversion. The success path and the catch block
      // both call it again with only the framework properties, before the DOM parse or the
      // rethrow.
      XMLUtil.setXMLProcessors(m_framework.getProperties(),"Saxon");

      // create the cqlParser check the query
      CQLParser cqlParser = new CQLParser();
      // CQLParser.parse throws on malformed CQL, and that exception is handled by the catch below.
      CQLNode cql = cqlParser.parse(query);
      String xCql = cql.toXCQL(0);
      // An XML declaration is prepended when the toXCQL output lacks one, so the stylesheet input
      // starts with a declaration in either case.
      if (!xCql.substring(0,5).equals("<?xml")) {
          xCql = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xCql;
      }
      searchQueryResult.setXcql(xCql);
      logger.logMessage
          ("XTFQueryParser_CQL: XCQL:"+xCql,10);

      // convert the XCQL to the XTF version
      String testOut = runIt("cqlParser",frameProp,xCql);

      // A null conversion result gives the caller null rather than a SearchQueryResult, so callers
      // must handle both outcomes.
      if (testOut == null) {
        return null;
      }

      // Reset to the framework's own processor setting before the XTF query string is parsed into
      // a DOM.
      XMLUtil.setXMLProcessors(m_framework.getProperties());
      Document retDoc = DOMParser.getDocument(testOut,logger);
      searchQueryResult.setQuery(retDoc);
      logger.flush();
      return searchQueryResult;
    }
    catch (Exception ex) {
      logger.logError("XTFQueryParser_CQL: exception:"+ex,3);
      logger.logError("XTFQueryParser_CQL: stack:"
      + StringUtil.stackTrace(ex),10);
      logger.flush();

      XMLUtil.setXMLProcessors(m_framework.getProperties());
      // FrameworkExceptions, including the code 1100 ones from runIt, are rethrown unchanged. Any
      // other exception is logged again and wrapped with code 1100.
      throwException(ex);
      // Not reached, because throwException throws on every path.
      return null;
    }
  }


  private String runIt (String fileID, Properties frameProp, String query)
  throws FrameworkException
  {
    Logger logger = m_framework.getLogger();
    String msg = "QueryParser_XTFCQL - testIt:";
    try {
      // get the stylesheet
      Templates template = m_styleSheetManager.getStyleSheet("cqlParser","xtf");
      Transformer xformer = template.newTransformer();
      Class cls = xformer.getClass();
      logger.logMessage("XTFQueryParser_CQL: transformer class:"
          +cls.getName(), 3);
      logger.logMessage("XTFQueryParser_CQL: TransformerFactory:"
      +System.getProperty("javax.xml.parsers.TransformerFactory"), 3);

      // set up the output
      StringWriter writerString = new StringWriter();
      StreamResult resultXML = new StreamResult(writerString);

      // set up the input
      logger.logMessage(msg + " query="+query,10);
      StringReader readerXML = new StringReader(query);
      Source source = new StreamSource(readerXML);

      // set  parameters
      if (frameProp != null) {
          // Turns paging into stylesheet parameters. For example, currentPage 3 and pageSize 20,
          // with no startDoc or maxDocs, give startDoc 41 and maxDocs 20. sortDocsBy defaults to
          // relevance, and query is added only when non-empty.
          Properties crossProp = getCrossQueryProperties(frameProp,logger);
          XMLUtil.setParms(xformer,crossProp);
      }

      // go for it
      xformer.transform(source,resultXML);

      // get the output
      String xtfQuery = writerString.toString();
      if (xtfQuery == null || xtfQuery.length() == 0) {
        // This exception is raised inside the try, so the catch below replaces it with one of code
        // 1100 carrying the "XSLT Conversion Exception" message.
        throwException(msg + "Exception: CQL transformation failed",210);
      }

      // set the facets
      String facets = (frameProp != null) ? frameProp.getProperty(FACET) : null;
      // Facets come from the xtfFacets property, and null is passed when no properties were given.
      xtfQuery = XTFUtil.setFacet(xtfQuery,facets);
      logger.logMessage
          (msg +" facets="+facets+ " query="+xtfQuery,10);

      logger.flush();
      return xtfQuery;
    }
    catch (Exception ex) {
      logger.logError("Exception:"+ex,3);
      logger.logError("trace:"+StringUtil.stackTrace(ex),10);
      logger.flush();
      // Every failure here, whether stylesheet lookup, transformation or the empty-output check,
      // leaves this method with code 1100.
      throw new FrameworkException(1100,"XSLT Conversion Exception:"+ex);
    }
  }

  /**
   * Performs the same XCQL-to-XTF transformation as runIt, but sets no stylesheet parameters and
   * adds no facets, and returns the raw transformer output, which may be empty.
   */
  private String testItVersion2 (String fileID, String query)
  throws FrameworkException
  {
    Logger logger = m_framework.getLogger();
    String msg = "QueryParser_XTFCQL - testIt:";
    try {
      // get the file
     String m_fileBase =
          m_framework.getProperty("styleSheetManager_FILE.fileBase");
      // get the stylesheet
      Templates template = m_styleSheetManager.getStyleSheet("cqlParser","xtf");
      Transformer xformer = template.newTransformer();

      // set up the output
      StringWriter writerString = new StringWriter();
      StreamResult resultXML = new StreamResult(writerString);
      DOMResult domResult = new DOMResult();

      // set up the input
      logger.logMessage(msg + " query="+query,10);
      StringReader readerXML = new StringReader(query);
      Source source = new StreamSource(readerXML);

      // go for it
      xformer.transform(source,resultXML);

      // get the output
      String result = writerString.toString();
      logger.logMessage(msg + " result="+result,10);
      logger.flush();
      return result;
    }
    catch (Exception ex) {
      logger.logError("Exception:"+ex,3);
      logger.logError("trace:"+StringUtil.stackTrace(ex),10);
      logger.flush();
      throw new FrameworkException(1100,"XSLT Conversion Exception:"+ex);
    }
  }


  private String testItVersion1 (String fileID, String query)
  throws FrameworkException
  {
    Logger logger = m_framework.getLogger();
    String msg = "QueryParser_XTFCQL - testIt:";
    try {
      // get the file
      String m_fileBase =
          m_framework.getProperty("styleSheetManager_FILE.fileBase");
      // The stylesheet is read from disk instead of from the manager. With fileBase "/styles" and
      // fileID "cqlParser", the path is "/styles/cqlParser.xsl".
      String filePath = m_fileBase + "/" + fileID + ".xsl";
      File file = new File(filePath);
      FileInputStream fis = new FileInputStream(file);
      logger.logMessage(msg + " file found for:"+filePath, 10);

      // setup the transformer
      TransformerFactory factory = TransformerFactory.newInstance();
      Templates template = factory.newTemplates(new StreamSource(fis));
      Transformer xformer = template.newTransformer();

      // set up the output
      StringWriter writerString = new StringWriter();
      StreamResult resultXML = new StreamResult(writerString);

      // set up the input
      logger.logMessage(msg + " query="+query,10);
      StringReader readerXML = new StringReader(query);
      Source source = new StreamSource(readerXML);

      // go for it
      xformer.transform(source,resultXML);

      // get the output
      String result = writerString.toString();
      logger.logMessage(msg + " result="+result,10);
      logger.flush();
      return result;
    }
    catch (Exception ex) {
      logger.logError("Exception:"+ex,3);
      logger.logError("trace:"+StringUtil.stackTrace(ex),10);
      logger.flush();
      throw new FrameworkException(1100,"XSLT Conversion Exception:"+ex);
    }
  }
}
