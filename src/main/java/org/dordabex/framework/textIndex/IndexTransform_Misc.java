/*
 * Adds identifying and access metadata to a record that arrives as an XML string. The transform
 * method parses the string into a DOM and runs four steps in a fixed order: the alternative object
 * id, the object id, access-group attributes read from an admin table, and finally a configured
 * view. Each step appends a key/value element under the root element, and the document is then
 * serialized back into the same IndexTransformData. Any exception that is not a FrameworkException
 * is logged and rethrown as FrameworkException 801.
 */
package org.dordabex.framework.textIndex;

import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.dataManagement.AdminManager;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.dataModel.DIPackage;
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
 * The IndexTransform_Misc class adds the object ids, the access group
 * attributes and the view to a document
 *
 */
public class IndexTransform_Misc 
    extends IndexTransform
    implements FrameworkComponent
{

    //------------------------------------------------------
    //instance constants
    //------------------------------------------------------
    private static final String NAME = "IndexTransform_Misc";
    private static final String message = NAME + ":";
    private static final String ERATAG = "date.era";
    /**
     * Element names this transform writes under the root element; VIEW is also the name setView
     * searches for before adding its own.
     */
    private static final String ALTOBJECTID = "cdl.altObjectID";
    private static final String OBJECTID = "cdl.objectID";
    private static final String VIEW = "cdl.view";

    private EraNormalize m_eraNormalize = null;

    //------------------------------------------------------
    //concrete implementation
    //------------------------------------------------------

    /**
     * Initializes the transform with the framework.
     *
     */
    public void initialize(Framework fw) {
        // Nothing beyond the base setup is needed, since this transform reads its view setting
        // from the framework on each call.
        super.initialize(fw);
    }

    /**
     * This method reads the document from the IndexTransformData object, 
     * adds the miscellaneous entries
     * and stores the resulting document back into it
     *
     * @param transformData the IndexTransformData object
     */
    public void transform(IndexTransformData transformData) 
        throws FrameworkException
    {
        Logger logger = m_framework.getLogger();
        logger.logMessage(message + " entered", 4);

        //get the DIP so we have access to the Ark id
        DIPackage dip = transformData.getDip();
        // Every step reads from the DIP, so a missing one is rejected before any parsing, as
        // runtime error 131.
        if (dip == null)
        {
            throw new FrameworkRuntimeException(131, 
                message + " no DIP provided");
        }

        String documentS = transformData.getDocument();
        // A missing document is also rejected up front, so the steps below always receive a parsed
        // DOM.
        if (documentS == null)
        {
            throw new FrameworkRuntimeException(131, 
                message + " no Document provided");
        }

        // Order matters for the last step: setView skips when any cdl.view element already exists.
        // For example, an access-attribute row with name "view" and an empty qualifier makes
        // extractAccessAttrib write cdl.view, and then the configured view is not added.
        try {
            //domify the document
            Document document = DOMParser.stringToDOM(documentS, 
                                  m_framework.getLogger());


            //set the alternative object id into the metadata
            setAltObjectID(dip, document);

            //set the object id into the metadata
            setObjectID(dip, document);

             //extract info from the access regime
            extractAccessAttrib(dip, document);
    
            //set the view
            setView(dip, document);

            //domify the doctument back to a string
            documentS = DOMParser.documentToString(document);

            //save the document to the request
            transformData.setDocument(documentS);
        }
        catch (FrameworkException fe) {
            // Rethrown unchanged so that framework error codes from the steps reach the caller
            // intact.
            throw fe;
        }
        catch (Exception ex) {
            // Other failures are logged at two levels, the message and then the full stack trace,
            // before being wrapped.
            m_framework.getLogger().logError(message + " Exception: " + ex, 3);
            m_framework.getLogger().logError(message + " StackTrace: " + 
                StringUtil.stackTrace(ex), 10);
            throw new FrameworkException(801, 
                message + " Exception: " + ex); 
        }
    }

    private void setAltObjectID(DIPackage dip, Document metadata)
        throws FrameworkException
    {
        // The null checks below return quietly rather than failing, so a missing input only skips
        // this element.
        m_framework.getLogger().logMessage(message + " setAltObjectID entered", 11);

        if (metadata == null) {
            m_framework.getLogger().logMessage(message + " metadata null", 11);
            return;
        }

        if (dip == null) {
            m_framework.getLogger().logMessage(message + " dip null", 11);
            return;
        }

        try {
//          <cdl.altObjectID>kn1000097</cdl.altObjectID>

            Element qdc = metadata.getDocumentElement();

            // A null id means no cdl.altObjectID element is written at all, rather than an empty
            // one.
            String altObjectID = dip.getAlternativeObjectID();
            m_framework.getLogger().logMessage(message + 
                " altObjectID=" + altObjectID, 10);
            if (altObjectID == null) return;

            // Appended directly under the document's root element.
            DOMParser.addKeyValuePair(metadata, qdc, ALTOBJECTID,
                altObjectID,  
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

    private void setObjectID(DIPackage dip, Document metadata)
        throws FrameworkException
    {
        m_framework.getLogger().logMessage(message + " setObjectID entered", 11);

        // Same quiet skip as setAltObjectID, but without logging which input was missing.
        if (metadata == null) return;

        if (dip == null) return;

        try {
//          <cdl.objectID>ark:/13030/flxxx</cdl.objectID>

            Element qdc = metadata.getDocumentElement();

            String objectID = dip.getObjectIDString();
            m_framework.getLogger().logMessage(message + 
                " objectID=" + objectID, 10);
            // A null object id leaves the document without a cdl.objectID element.
            if (objectID == null) return;

            DOMParser.addKeyValuePair(metadata, qdc, OBJECTID,
                objectID,  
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


    /*
      <cdl.PUBLIC>Y</cdl.PUBLIC>
      <cdl.TSW>Y</cdl.TSW>
      <cdl.SSW>Y</cdl.SSW>
      <cdl.RSC>Y</cdl.RSC>
      <cdl.LIA>Y</cdl.LIA>
    */
    private void extractAccessAttrib(DIPackage dip, Document metadata)
        throws FrameworkException
    {
        // There is no null check here, because transform has already rejected a null DIP.
        String accessgroupid = dip.getAccessGroupID();
    
        m_framework.getLogger().logMessage(message + 
            " extractAccessAttrib entered: accessgroupid=" + 
            accessgroupid, 11); 

        AdminManager accessGrpAttrib = null;

        try {
            //get the admin manager
            accessGrpAttrib = 
                m_framework.getAdminManager("ACCESSGRPATTRIB");

            Element qdc = metadata.getDocumentElement();

            //get a list of all mappings 
            Vector order = new Vector(10);
            // Rows come back sorted by group and then by seq, so the elements are appended in seq
            // order.
            order.addElement("accessgroupid");
            order.addElement("seq");
    
            Properties whereProp = new Properties();
            // Properties extends Hashtable, so a null access group id throws here; that error is
            // caught below and reported as error 801.
            whereProp.setProperty("accessgroupid", accessgroupid);

            //get the list of properties
            AdminManResult amr = accessGrpAttrib.getList(whereProp, order);
            Properties[] props = amr.getRows();
        
            // A group with no rows adds nothing and is not an error.
            if ((props == null) || (props.length == 0)) return;


            //process each mapping
            Properties prop = null;
            String name = null;
            String qualifier = null;
            String value = null; 
            // Each row becomes one element named "cdl." + name, optionally followed by "." +
            // qualifier, with the row's value as its text.
            for (int i=0; i<props.length; i++) {
                prop = props[i];
    
                //get the name
                name = prop.getProperty("name");

                //get the qualifier
                qualifier = prop.getProperty("qualifier");

                //get the value
                value = prop.getProperty("value");

                // An empty or absent qualifier leaves the bare name. For example, name "PUBLIC"
                // with qualifier "" gives cdl.PUBLIC, while name "PUBLIC" with qualifier "q" gives
                // cdl.PUBLIC.q.
                if ((qualifier != null) && (qualifier.length()>0)) {
                    name = name + '.' + qualifier;
                }

                //modify the qdc
                DOMParser.addKeyValuePair(metadata, qdc, "cdl." + name,
                    value,  
                    m_framework.getLogger());

                m_framework.getLogger().logMessage(message + 
                    "cdl." + name + "=" + value, 10); 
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











    private void setView(DIPackage dip, Document metadata)
        throws FrameworkException
    {
        // The view text comes from the framework property with this key, not from the DIP.
        String viewKey = "IndexTransform_Misc.cdlView";

        String cdlView = m_framework.getProperty(viewKey);
        // If the property is not set, no view is added.
        if (cdlView == null) {
            return;
        }
        
        try {
            //if it already exists, don't add it
            NodeList viewNodes = metadata.getElementsByTagName(VIEW);
            // The search covers the whole document, not just the root's direct children, so any
            // existing cdl.view, whether from the source record or an access attribute, blocks the
            // add.
            if ((viewNodes != null) && (viewNodes.getLength()>0)) {
                return;
            }
//          <cdl.view>server1</cdl.view>

            //add the view key in
            Element qdc = metadata.getDocumentElement();

            //save the mapping
            DOMParser.addKeyValuePair(metadata, qdc, VIEW,
                cdlView,  
                m_framework.getLogger());

            m_framework.getLogger().logMessage(message + 
                "cdl.view=" + cdlView, 10);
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
