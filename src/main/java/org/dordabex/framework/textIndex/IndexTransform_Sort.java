/*
 * Adds sort keys to a record that arrives as an XML string. The transform method parses it into a
 * DOM, copies the first date.normalize value into a sort-date element, and builds a sort-title
 * element from the first Title element. The converted title has a leading "a", "an" or "the" word
 * removed. Both new elements are appended under the root element, and the document is serialized
 * back into the IndexTransformData.
 */
package org.dordabex.framework.textIndex;

import org.dordabex.framework.dataModel.EraNormalize;
import org.dordabex.framework.dataModel.IndexTransformData;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The IndexTransform_Sort class adds a sort-date and a sort-title
 * to a document
 *
 */
public class IndexTransform_Sort 
    extends IndexTransform
    implements FrameworkComponent
{

    //------------------------------------------------------
    //instance constants
    //------------------------------------------------------
    private static final String NAME = "IndexTransform_Sort";
    private static final String message = NAME + ":";
    /**
     * Names of the two elements this transform appends under the root element.
     */
    private static final String DATE = "sort-date";
    private static final String TITLE = "sort-title";

    private EraNormalize m_eraNormalize = null;

    //------------------------------------------------------
    //concrete implementation
    //------------------------------------------------------

    /**
     * Initializes the transform with the framework.
     *
     */
    public void initialize(Framework fw) {
        // No setup is needed beyond the base class.
        super.initialize(fw);
    }

    /**
     * This method reads the document from the IndexTransformData object, 
     * adds the sort entries
     * and stores the resulting document back into it
     *
     * @param transformData the IndexTransformData object
     */
    public void transform(IndexTransformData transformData) 
        throws FrameworkException
    {
        Logger logger = m_framework.getLogger();
        logger.logMessage(message + " entered", 4);

        String documentS = transformData.getDocument();
        if (documentS == null && m_framework == null)
        {
            throw new FrameworkRuntimeException(131, 
                "IndexTranform_Date: no Framework provided");
        }

        // setDate and setTitle are independent; either one may find nothing to copy and add no
        // element, without affecting the other.
        try {
            //domify the document
            Document document = DOMParser.stringToDOM(documentS, 
                                  m_framework.getLogger());

            //set the date normalization
            setDate(document);

            //set the Title
            setTitle(document);

            //domify the doctument back to a string
            documentS = DOMParser.documentToString(document);

            //save the document to the request
            transformData.setDocument(documentS);
        }
        catch (FrameworkException fe) {
            // Framework errors pass through unchanged; any other exception is logged and wrapped
            // as error 801.
            throw fe;
        }
        catch (Exception ex) {
            m_framework.getLogger().logError(message + " Exception: " + ex, 3);
            m_framework.getLogger().logError(message + " StackTrace: " + 
                StringUtil.stackTrace(ex), 10);
            throw new FrameworkException(801, 
                message + " Exception: " + ex); 
        }
    }

    private void setDate(Document metadata)
        throws FrameworkException
    {
        if (metadata == null) {
            return;
        }

        String date = null;
        try {
//          <date.normalize>1940-1959</date.normalize>

            Element dcNode = metadata.getDocumentElement();
            Element qdc = dcNode;

            NodeList nl = qdc.getElementsByTagName("date.normalize");

            // With no date.normalize element, no sort-date element is written.
            if ((nl == null) || (nl.getLength() == 0)) return;

            // getElementsByTagName returns matches in document order, so only the first date
            // counts. Its text is copied verbatim: "1940-1959" becomes sort-date "1940-1959", with
            // no parsing.
            Element element = (Element)nl.item(0);
            date = DOMParser.getSimpleElementText(element);

            //add the sort date
            DOMParser.addKeyValuePair(metadata, qdc, DATE, date,  
                m_framework.getLogger());
        }
        catch (FrameworkException fe) {
            throw fe;
        }
        catch (Exception ex) {
            m_framework.getLogger().logError(message + " Exception: " + ex, 3);
            m_framework.getLogger().logError(message + " StackTrace: " + 
                StringUtil.stackTrace(ex), 10);
            throw new FrameworkException(801, 
                message + " Exception: " + ex); 
        }
    }

    private void setTitle(Document metadata)
        throws FrameworkException
    {
        if (metadata == null) {
            return;
        }

        String title = null;
        try {
//          <Title>Air Fun</Title>

            Element dcNode = metadata.getDocumentElement();
            Element qdc = dcNode;

            // The match is case-sensitive, so elements named "title" or "TITLE" are not found.
            NodeList nl = qdc.getElementsByTagName("Title");

            if ((nl == null) || (nl.getLength() == 0)) return;

            // Only the first Title element in document order is used, even when there are several.
            Element element = (Element)nl.item(0);
                title = DOMParser.getSimpleElementText(element);

            //get rid of English articles
            title = removeEnglishArticles(title);

            //add the sort title
            DOMParser.addKeyValuePair(metadata, qdc, TITLE, title,  
                m_framework.getLogger());
        }
        catch (FrameworkException fe) {
            throw fe;
        }
        catch (Exception ex) {
            m_framework.getLogger().logError(message + " Exception: " + ex,3);
            m_framework.getLogger().logError(message + " StackTrace: " + 
                StringUtil.stackTrace(ex), 10);
            throw new FrameworkException(801, 
                message + " Exception: " + ex); 
        }
    }

    /**
     * Returns the converted form of the field from StringUtil.convertToLowerAscii, with one
     * leading article word stripped when it is followed by more text; if anything throws, the
     * caller's field is returned unchanged.
     */
    private String removeEnglishArticles(String field) {
        try {
            String retField = null;
            // The article tests and the return value both use this converted text, so the result
            // is the converted text even when no article is removed.
            String lowerField =  StringUtil.convertToLowerAscii(field);
            retField = lowerField;
            // A limit of 2 splits only at the first space. For example, "the cat sat" gives
            // ["the", "cat sat"] and returns "cat sat".
            String[] arr = lowerField.split(" ", 2);

            // A single word such as "the", which has no space, yields one element and is kept as
            // it is. A leading space gives an empty first element, which matches no article.
            if (arr.length > 1) {
                String initial = arr[0];

                // Only whole first words match: "theater x" keeps "theater". The three tests
                // cannot match together, so at most one article is removed.
                if (initial.equals("a")) {
                    retField = arr[1];
                }
                if (initial.equals("an")) {
                    retField = arr[1];
                }
                if (initial.equals("the")) {
                    retField = arr[1];
                }
            }

            return retField;
        }
        catch (Exception ex) {
            m_framework.getLogger().logError(message + " Exception: " + ex,3);
            m_framework.getLogger().logError(message + " StackTrace: " + 
                StringUtil.stackTrace(ex), 10);
            // The fallback returns the field as it was passed in, without the conversion.
            return field;
        }
    }


    /**
     * returns a name that describes what this transform does
     *
     * @return a name for this object
     */
    public String getTransformName()
    {
        return NAME;
    }
}
