/*
 * Accepts a free-text query and rewrites it into CQL by joining space-separated terms with a
 * configured boolean operator. It then converts the CQL to XCQL and runs the XCQL through the
 * "cqlParser" stylesheet of the "xtf" set. Facets are merged in, and the result is parsed into a
 * DOM held in a SearchQueryResult together with the XCQL. initialize must run first to supply the
 * framework, the style sheet manager and the operator that getCQL inserts. Paging and sort
 * parameters reach the stylesheet only when framework properties are passed.
 */
package org.dordabex.framework.dataManagement;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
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

public class QueryParser_XTFRANK extends QueryParser
  implements FrameworkComponent
{
    StyleSheetManager m_styleSheetManager = null;
    /**
     * Read from the required framework property XTFQueryParser_XTFRANK.defaultBoolean. getCQL
     * places it between terms, so the CQL parser accepts the rewritten query only if this value is
     * a CQL boolean such as and or or.
     */
    String m_defaultBoolean = null;

    /**
     * initialize
     * @param fw Framework context
     * @exception FrameworkRuntimeException - configuration problems
     **/
    public void initialize(Framework fw)
    {
      System.out.println("XTFQueryParser_XTFRANK.initialize called");
      super.initialize(fw);
      // make sure we got what we should have
      try {
        m_styleSheetManager =
            fw.getStyleSheetManager("CLASS");
      }
      catch (Exception ex) {
        throw new FrameworkRuntimeException(1001,
            "XTFQueryParser_XTFRANK: styleSheetManager missing");
      }
      // Checked after the manager lookup. A missing property stops initialization with code 1001,
      // just as a missing manager does.
      m_defaultBoolean =
          fw.getProperty("XTFQueryParser_XTFRANK.defaultBoolean");
      if (m_defaultBoolean == null) {
        throw new FrameworkRuntimeException(1001,
            "XTFQueryParser_XTFRANK.defaultBoolean missing");
      }
    }

    /** parse a query string without framework properties */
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
  public SearchQueryResult parse(String query, Properties frameProp,
                                 Logger logger)
  throws FrameworkException
  {
    SearchQueryResult searchQueryResult = new SearchQueryResult();
    String msg = "XTFQueryParser_XTFRANK - ";

    // check for required parameters
    if (query == null || query.length() == 0) {
      // throwException(String,int) always throws, so a null or empty query never reaches getCQL.
      throwException(msg + "Exception: missing required parameter:",1002);
    }

    try {
      // The Saxon setting applies only to the conversion. Both the success path and the catch
      // block reset it to the framework properties alone.
      XMLUtil.setXMLProcessors(m_framework.getProperties(),"Saxon");

      // create the cqlParser check the query
      query = getCQL(query);

      logger.logMessage
        ("XTFQueryParser_XTFRANK: CQL:"+query,10);
      CQLParser cqlParser = new CQLParser();
      // Parse errors, including those from text the rewrite produced, are caught below and wrapped
      // by throwException.
      CQLNode cql = cqlParser.parse(query);
      String xCql = cql.toXCQL(0);
      if (!xCql.substring(0,5).equals("<?xml")) {
          xCql = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xCql;
      }
      searchQueryResult.setXcql(xCql);
      logger.logMessage
          ("XTFQueryParser_XTFRANK: XCQL:"+xCql,10);

      // convert the XCQL to the XTF version
      String testOut = runIt("cqlParser",frameProp,xCql);

      // A null conversion result gives the caller null rather than a SearchQueryResult.
      if (testOut == null) {
        return null;
      }

      XMLUtil.setXMLProcessors(m_framework.getProperties());
      Document retDoc = DOMParser.getDocument(testOut,logger);
      searchQueryResult.setQuery(retDoc);
      logger.flush();
      return searchQueryResult;
    }
    catch (Exception ex) {
      logger.logError("XTFQueryParser_XTFRANK: exception:"+ex,3);
      logger.logError("XTFQueryParser_XTFRANK: stack:"
      + StringUtil.stackTrace(ex),10);
      logger.flush();
      XMLUtil.setXMLProcessors(m_framework.getProperties());

      // FrameworkExceptions from runIt pass through unchanged, and any other exception is wrapped
      // with code 1100.
      throwException(ex);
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
      logger.logMessage("XTFQueryParser_XTFRANK: transformer class:"
          +cls.getName(), 3);
      logger.logMessage("XTFQueryParser_XTFRANK: TransformerFactory:"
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
          // Paging becomes stylesheet parameters. For example, currentPage 2 and pageSize 50 give
          // startDoc 51 and maxDocs 50, with sortDocsBy defaulting to relevance.
          Properties crossProp = getCrossQueryProperties(frameProp,logger);
          XMLUtil.setParms(xformer,crossProp);
      }

      // go for it
      xformer.transform(source,resultXML);

      // get the output
      String xtfQuery = writerString.toString();
      if (xtfQuery == null || xtfQuery.length() == 0) {
        // Raised inside the try, so the catch below replaces it with code 1100.
        throwException(msg + "Exception: CQL transformation failed",210);
      }

      // set the facets
      String facets = (frameProp != null) ? frameProp.getProperty(FACET) : null;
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
      throw new FrameworkException(1100,"XSLT Conversion Exception:"+ex);
    }
  }

  /**
   * Leading spaces are dropped, and quoted phrases are copied verbatim with their quotes. Each run
   * of spaces between terms becomes the default operator, and a minus right after such a run
   * becomes not. With operator and, the text cat  dog -fish becomes cat and dog and  not fish.
   * Trailing spaces add nothing, and text made only of spaces gives an empty string.
   */
  private String getCQL(String query) {
      if (query == null) return null;
      // right now just logically go through
      int pos = -1;
      int i;
      StringBuffer buf = new StringBuffer(200);
      // Leaves i on the first non-space character, or at the length when the text is all spaces.
      for (i = 0; i < query.length(); i++) {
          char c = query.charAt(i);
          if (c == ' ') {
              continue;
          }
          else {
              break;
          }
      }
      while (i < query.length()) {
         char c = query.charAt(i);
         // Parentheses are copied unchanged.
         if ("()".indexOf(c) > 0) {
             buf.append(c);
         }
         else if (c == '"') {
             buf.append(c);
             i++;
             // Copies up to and including the closing quote. The break leaves i on that quote, so
             // the increment at the end of the main loop steps past it. An unclosed quote copies
             // the rest of the text.
             while (i < query.length()) {
                 c = query.charAt(i);
                 if (c == '"') {
                     buf.append(c);
                     break;
                 }
                 else {
                     buf.append(c);
                 }
                 i++;
             }
         }
         // if its a space we put in the default operator
         else if (c == ' ') {
             i++;
             spaceLoop: while (i < query.length()) {
                 c = query.charAt(i);
                 if (c == ' ') {
                     i++;
                 }
                 else {
                     buf.append(" " + m_defaultBoolean + " ");
                     // A minus directly after the spaces is written as not and consumed here,
                     // because i is not stepped back.
                     if (c == '-') {
                         buf.append(" not ");
                     }
                     else {
                         // Stepping back one lets the main loop's closing increment land on this
                         // character, so a quote or parenthesis here is still handled by its own
                         // branch.
                         i--;
                     }
                     break spaceLoop;
                 }
             }
         }
         // everything else is relay
         else {
             // All other characters are copied unchanged, including a minus that does not follow a
             // space.
             buf.append(c);
         }
         // on to the next
         i++;
      }
      return buf.toString();
  }
}
