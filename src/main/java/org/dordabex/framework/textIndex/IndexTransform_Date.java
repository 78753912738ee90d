package org.dordabex.framework.textIndex;

import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.dataModel.EraNormalize;
import org.dordabex.framework.dataModel.IndexTransformData;
import org.dordabex.framework.dataModel.RangeNormalize;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The IndexTransform_Date class creates a date.decade in a document
 * corresponding to the normalize dates
 *
 */
public class IndexTransform_Date 
    extends IndexTransform
    implements FrameworkComponent
{

    //------------------------------------------------------
    //instance constants
    //------------------------------------------------------
    private static final String NAME = "IndexTransform_Date";
    /**
     * Prefix for log lines and exception messages, so each can be traced to this transform.
     */
    private static final String message = NAME + ":";
    private static final String ERATAG = "date.era";

    private EraNormalize m_eraNormalize = null;

    //------------------------------------------------------
    //concrete implementation
    //------------------------------------------------------

    /**
     * In this method, the EraNormalize instance is created 
     * so it doesn't need to be regenerated for each
     * document in the AccessPoint.  
     *
     */
    public void initialize(Framework fw) {
        // The base class sets m_framework here; everything below reads properties and the logger
        // through it.
        super.initialize(fw);
        Properties eraProp = 
            PropertiesUtil.getSubsetNameValue("era", 
                                         m_framework.getProperties());

        // With no "era" properties m_eraNormalize stays null, and addEras then does nothing, so
        // documents get decade and tokens but no date.era entries.
        if (eraProp == null) {
            m_framework.getLogger().logError("WARNING-era property missing", 10);
        } else {
            // Built once per initialize and reused for every document this instance transforms.
            m_eraNormalize = new EraNormalize(eraProp);
        }
    }

    /**
     * This method reads the document from the IndexTransformData object, 
     * does the normalization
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
        // The null check on m_framework comes after the logger call above has already used it. A
        // null document with a framework present passes on to stringToDOM.
        if (documentS == null && m_framework == null)
        {
            throw new FrameworkRuntimeException(131, 
                "IndexTranform_Date: no Framework provided");
        }

        try {
            //domify the document
            Document document = DOMParser.stringToDOM(documentS, 
                                  m_framework.getLogger());

            //set the date normalization
            setDate(document);

            //domify the doctument back to a string
            documentS = DOMParser.documentToString(document);

            //save the document to the request
            transformData.setDocument(documentS);
        }
        catch (FrameworkException fe) {
            // Framework errors are rethrown unchanged so their codes survive; anything else is
            // logged and wrapped as code 801.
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
        // A null document adds nothing and raises nothing.
        if (metadata == null) {
            return;
        }

        try {
//            <date.normalize>1966</date.normalize>
//            <date.normalize>1985/1988</date.normalize>
//            <date.normalize>1986/1988</date.normalize>
//            <date.normalize>after 1987</date.normalize>

            Element dcNode = metadata.getDocumentElement();
            Element qdc = dcNode;

            // getElementsByTagName searches all descendants, so date.normalize elements at any
            // depth are collected, in document order.
            NodeList nl = qdc.getElementsByTagName("date.normalize");
            Vector dateArray = new Vector(100);

            //for each date - get its text
            for (int n = 0; n < nl.getLength(); n++) {
                Element element = (Element)nl.item(n);
                String normDate = DOMParser.getSimpleElementText(element);                
                // Every date.normalize value goes into one list, so RangeNormalize sees all of
                // them together, not one at a time.
                dateArray.add(normDate);    
            }

            // With no date.normalize elements the document is left unchanged: no date.decade,
            // date.tokens or date.era is added.
            if (dateArray.size() > 0) {
                //get the decade
                RangeNormalize rn = new RangeNormalize();

                //create the decade vector
                Vector decadeList = new Vector(10);

                // The empty array only supplies the element type, so toArray returns a String[]
                // that the cast accepts.
                String[] dummy = new String[0];
                String[] dates  = (String[])dateArray.toArray(dummy);
        
                // setMetadata must run before the decade and token getters, because both read from
                // the dates set here.
                rn.setMetadata(dates);
                String decadeDate = rn.getNormalizeDecade();
                String tokenDate = rn.getNormalizeYearTokens();

                //add in the decade date
                DOMParser.addKeyValuePair(metadata, qdc, "date.decade",
                    decadeDate,  m_framework.getLogger());
                    
                //add in the tokens
                DOMParser.addKeyValuePair(metadata, qdc, "date.tokens",
                    tokenDate,  m_framework.getLogger());

                // Eras are worked out from the same RangeNormalize after decade and tokens have
                // been read.
                addEras(metadata, rn);

                m_framework.getLogger().logMessage(
                    "setDate decade=" + decadeDate + " token=" + tokenDate, 10);
            }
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

    private void addEras (Document metadata, RangeNormalize rn) 
         throws FrameworkException
    {
        try {
            // No era configuration means no date.era changes at all; any existing date.era
            // elements are also kept.
            if (m_eraNormalize == null) return;
    
            Element metadataEle = metadata.getDocumentElement();
    
            //(re)move all date.eras - the list is live, so walk it backwards
            NodeList nodes = metadataEle.getElementsByTagName(ERATAG);
            // The NodeList is live. Removing while walking backwards keeps the indexes of the
            // nodes still to visit valid.
            for (int i=nodes.getLength()-1; i>=0; i--) {
              Node node = nodes.item(i);           
              // Old date.era elements are dropped first so a document that goes through again does
              // not collect duplicate eras.
              node.getParentNode().removeChild(node);
            }
    
            //get the new date.eras
            Vector eras = new Vector(10);
            // addErasBrowse fills the eras vector with strings that start with the tag and one
            // separator character.
            m_eraNormalize.addErasBrowse(rn, ERATAG, eras);
    
            //save the date.eras as key:value pairs
            if (eras.size() <= 0) return;
                   
            String era = null;
            String value = null; 
            for (int i=0; i<eras.size(); i++) {
                era = (String) eras.get(i);
    
                //create the property
                value = era.substring(ERATAG.length()+1);
                DOMParser.addKeyValuePair(metadata, metadataEle, ERATAG, 
                    value,  m_framework.getLogger());
    
                m_framework.getLogger().logMessage(
                  "add " + ERATAG + "=" + value, 11);
            }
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
