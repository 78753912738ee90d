/*
 * Rewrites an AIP's Dublin Core document in place. Elements tagged date.era and cdl.collectionID
 * are removed. Then the text of the first cdl.accessGroupID element that has text is copied into a
 * new cdl.collectionID element beside it. transform checks its inputs, runs removeElements before
 * addElements, then serializes the edited document into the DIP and sets the same Document back on
 * the AIP. Failures other than FrameworkException are logged and rethrown as FrameworkException
 * code 851.
 */
package org.dordabex.framework.enrichment;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.EnrichmentTransformData;
import org.dordabex.framework.dataModel.EraNormalize;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * <pre>
 * Updates application specific metadata 
 *   1. removes eras and cdl.collectionID
 *   2. copies cdl.accessGroupID to cdl.collectionID
 *   
 * </pre>
 * 
 */


public class EnrichmentTransform_AmwestFix 
extends   EnrichmentTransform 
implements FrameworkComponent 
{
    /**
     * Returned by getTransformName and used, with a trailing colon, as the prefix of every log and
     * error message here.
     */
    private static final String NAME = "EnrichmentTransform_AmwestFix";
    private static final String message = 
        NAME+":";
    
    //application specific
    private  static final String COLLECTIONID = "cdl.collectionID"; 
    
    //instance values
    private EraNormalize   m_eraNormalize = null;
    
    

    public void initialize(Framework fw) 
    {
        super.initialize(fw);
    }

    
    public void transform(EnrichmentTransformData transformData) 
    throws FrameworkException
    {
        //init
        transformData.init();
        
        //set up
        Logger logger = m_framework.getLogger();
        logger.logMessage(message+"entered",4);
        
        //get the info
        DIPackage dip = transformData.getDip();
        // A missing DIP, or an AIP lacking an object ID or Dublin Core, is reported as an
        // unchecked FrameworkRuntimeException with code 131 before any edit is made.
        if (dip == null) {
            throw new FrameworkRuntimeException (
                131,
                message+"no DIP provided"
            );
        }
        
        AIPackage aip = transformData.getAip();
        if ((aip == null ) 
            ||(aip.getObjectID() == null)
            || (aip.getDublinCore() == null)
        ) {
            throw new FrameworkRuntimeException (
                131,
                message+"no AIP provided"
            );
        }
        
        try {
            Document document = aip.getDublinCore();
            
            // Removal must come first: cdl.collectionID is one of the removed tags, so running
            // addElements first would delete the element it had just created.
            removeElements(document);
            
            // If no cdl.accessGroupID element has text, nothing is added and the document is left
            // without any cdl.collectionID.
            addElements(document);
            
            //success
            transformData.setStatName("success");

            //log it
            String documentS = DOMParser.documentToString(document);
            // The DIP gets the serialized text while the AIP gets the edited Document object, so
            // both carry the same content.
            dip.setDcXML(documentS);
            aip.setDublinCore(document);
            logger.logMessage(
                message+"metadata:"+documentS, 10
            );
        }
        
        //framework exception
        catch (FrameworkException fe) {
            // Rethrown untouched so framework errors keep their own code instead of being
            // rewrapped as 851.
            throw fe;
        }
        
        //general exception
        catch (Exception ex) {
            // The short message is logged at level 3 and the full stack trace only at the more
            // verbose level 10.
            m_framework.getLogger().logError(
                message+" Exception: "+ex, 3
            );
            m_framework.getLogger().logError(
                message+" StackTrace: "+StringUtil.stackTrace(ex), 10
            );
            throw new FrameworkException(
                851,
                message+" Exception: "+ex
            );
        }
    }
    
    
    public String getTransformName() 
    {
        return NAME;
    }
    
   
    
    //=====================================
    //private methods
    //=====================================
    
    
    private void removeElements(Document document) 
    throws FrameworkException
    {
        try {
            // Each call names one tag; the shared COLLECTIONID constant keeps this tag identical
            // to the one written by addElements.
            DOMParser.removeNode(
                document, "date.era", m_framework.getLogger()
            );
            
            DOMParser.removeNode(
                document, COLLECTIONID, m_framework.getLogger()
            );
        }
        
        //general exception
        catch (Exception ex) {
            m_framework.getLogger().logError(
                message+" Exception: "+ex, 3
            );
            m_framework.getLogger().logError(
                message+" StackTrace: "+StringUtil.stackTrace(ex), 10
            );
            // A failure from either removal is logged and turned into a FrameworkException with
            // code 851.
            throw new FrameworkException(
                851,
                message+" Exception: "+ex
            );
        }
    }
    
    
    private void addElements(Document document) 
    throws FrameworkException
    {
        try {
            // Source tag first, destination tag second: the value flows from cdl.accessGroupID
            // into a new cdl.collectionID element.
            copyNode(
                document, "cdl.accessGroupID", COLLECTIONID, m_framework.getLogger()
            );
            
        }
        
        //framework exception
        catch (FrameworkException fe) {
            throw fe;
        }
        
        //general exception
        catch (Exception ex) {
            m_framework.getLogger().logError(
                message+" Exception: "+ex, 3
            );
            m_framework.getLogger().logError(
                message+" StackTrace: "+StringUtil.stackTrace(ex), 10
            );
            throw new FrameworkException(
                851,
                message+" Exception: "+ex
            );
        }
    }
    
    
    //this will implant the value of the fromName into a new
    //node with tag of toName under the parent of the selected node.
    public void copyNode (
        Document document,
        String   fromName,
        String   toName,
        Logger   logger) 
    throws FrameworkException
    {
    
        //local values
        NodeList    accessNodes = null;
        Text        dcTextNode = null;
        Element     selectElement = null;
        Node        parentNode = null;
        
        
        //find the set of access nodes
        accessNodes = document.getElementsByTagName(fromName);

        //no node found to match name
        if ((accessNodes == null) 
        ||  (accessNodes.getLength() <= 0)) {
            // No element with the source tag means nothing is copied and no error is raised.
            return;
        }
        
        Node testNode = null;
        String dcText = null;
        
        //examine nodes for text value (probably only one)
        for (int i=0; i<accessNodes.getLength(); ++i) {
            // Elements are visited in document order, and the loop stops at the first one whose
            // simple text is not null, leaving testNode pointing at it.
            testNode = accessNodes.item(i);
            dcText = DOMParser.getSimpleElementText(
                testNode, m_framework.getLogger()
            );
            if (dcText != null) {
                break;
            }
        }
        
        //if text found
        if (dcText != null) {
            // Example: for <dc><cdl.accessGroupID>abc</cdl.accessGroupID></dc> with toName
            // cdl.collectionID, the steps below append <cdl.collectionID>abc</cdl.collectionID> as
            // the last child of dc.
            dcTextNode = document.createTextNode(dcText);
            // The new element goes under the source element's parent, so it becomes a sibling of
            // the source rather than its child.
            parentNode = testNode.getParentNode();
            selectElement = document.createElement(toName);
            selectElement.appendChild(dcTextNode);
            parentNode.appendChild(selectElement);
        }
    }
    
        
        
}
