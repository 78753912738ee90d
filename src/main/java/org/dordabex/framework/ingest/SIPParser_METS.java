package org.dordabex.framework.ingest;

import java.io.InputStream;
import java.net.URI;
import java.util.Hashtable;
import java.util.Vector;

import org.dordabex.framework.dataManagement.IDManager_ARK;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.SIPParseResult;
import org.dordabex.framework.dataModel.SIPackage;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.ExceptionUtil;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.HTTPUtil;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.OptionUtil;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * This subclass of SIPParser contains the methods for parsing the
 * metadata document for the METS profile SIP format. 
 *
 **/

public class SIPParser_METS extends SIPParser {

    /**
     * Set only by initialize, so initialize must run before parse or any getter. Every method here
     * dereferences it.
     */
    protected Framework m_framework;



    ////////////////////////
    // PUBLIC METHODS
    ////////////////////////

    public void    initialize(Framework fw){
        m_framework = fw;
    }



    //----------------------------------------------------------------------
    /**
     * Convert a SIP into an AIP.
     *
     * @param siPackage A SIP to be parsed.
     *
     **/

    public SIPParseResult parse(SIPackage siPackage)  throws FrameworkException
    {
        // A FrameworkException is rethrown unchanged. Any other exception, including a
        // NullPointerException from a missing metadata document, is logged and wrapped with code
        // 200.
        try {
            Logger logger = m_framework.getLogger();

            // If the SIP is not present, we fail.

            if( siPackage == null ){
                String errorMessage = "SIPParser_METS: Internal error: SIP is not present.";
                logger.logError( errorMessage, 0 );
                throw new FrameworkException( 200, errorMessage );
            }

            // create a new AIP in memory

            AIPackage aiPackage = createAIP( siPackage, m_framework );

            // Get the metadata document and store it in the AIP.

            Document doc   =   null;
            Vector   attach =  null;

            attach = siPackage.getAttachments(  );

            // A null attachment list is fatal. An empty list passes the loop with doc still null,
            // and parsing then fails later in getProfile.
            if( attach == null ){
                String  errorMessage = "SIPParser_METS: No attachments found.";
                logger.logError( errorMessage, 0 );
                throw new FrameworkException( 200, errorMessage);
            }
            // doc is declared outside this loop and is never reset, so a document parsed for one
            // attachment is still set when the next attachment is examined.
            for( int x = 0;  x < attach.size();  x++ ) {
                IPComponent ipComponent = (IPComponent) attach.get( x );
                m_framework.getLogger().logMessage("SIPParser_METS: Processing metadata in attachment: " + x + " Component: " + ipComponent,10);

                // loop through the components, /metadata/ is our metadata, the rest are payload components

                if ( ipComponent.getName().equalsIgnoreCase( "metadata" )) {

                    // test mimetype
                    String mimeTypeString = ipComponent.getMimeType(  );
                    // A mismatched mimetype is logged and tolerated. The document is parsed here
                    // so that a parse failure can report the bad mimetype as well.
                    if ( ! StringUtil.matchRegex(mimeTypeString, "text/xml") ) {
                        m_framework.getLogger().logError("SIPParser_METS: invalid mimetype on METS document " + ipComponent.getURI() + ": " + mimeTypeString + ". Attempting to continue", 10);

                        // attempt to continue by parsing the document anyway
                        try {
                            doc = makeDoc(ipComponent.getIoStream(), m_framework.getLogger());
                        } catch (Exception ex) {
                            m_framework.getLogger().logError("SIPParser_METS: invalid mimetype " + mimeTypeString + " and invalid XML: " + ex, 0);
                            throw new FrameworkException ( 200, "SIPParser_METS: invalid mimetype on METS document " + ipComponent.getURI() + ": " + mimeTypeString + " and invalid XML: " + ex);
                        }
                        // The parser returning null is treated as an empty document.
                        if (doc == null) {
                            throw new FrameworkException ( 200, "SIPParser_METS: invalid mimetype on METS document " + ipComponent.getURI() + ": " + mimeTypeString + ", appears to be empty");                                    
                        }
                        // end attempt to continue
                    }

                    // The URI is used only in log text, so any failure to read it falls back to a
                    // placeholder instead of aborting.
                    String uri = "";
                    try {
                        uri = ipComponent.getURI().toString();
                    } catch (Exception e) {
                        uri = "no URI";
                    }
                    m_framework.getLogger().logMessage("SIPParser_METS: METS URL: " + uri, 10);

                    try {
                        // This skips a second parse when the mimetype branch above has already
                        // built the document, so the stream is parsed once.
                        if (doc == null) {
                            doc = makeDoc(ipComponent.getIoStream(), m_framework.getLogger());
                        }
                    } catch (Exception ex) {
                        m_framework.getLogger().logError("SIPParser_METS: unable to parse METS file: " + ex, 0);
                        throw new FrameworkException ( 200, "SIPParser_METS: unable to parse METS file: " + ex);
                    } 

                    String validOption = "validation.leniency.general";
                    // Schema validation runs only when testOptionThreshold returns true for this
                    // option pair. Otherwise it is logged as omitted and the document is accepted
                    // unchecked.
                    boolean validate = OptionUtil.testOptionThreshold(validOption, "validation.threshold.metsSchema.off", m_framework, null);

                    if (validate) {
                        // test schema of this attachment
                        String schemaNamespace = m_framework.getProperty("schema.namespace.mets");
                        String schemaValue = m_framework.getProperty("schema.value.mets");

                        m_framework.getLogger().logMessage("SIPParser_METS: Validating schema for metadata: " + uri, 10);

                        Vector results = new Vector();
                        results = DOMParser.validateSchemaReport(doc, m_framework.getLogger(), schemaNamespace, schemaValue, m_framework, 0, true);

                        // a non-empty report means the schema validation failed
                        if (!(results == null || results.size() < 1)) {
                            m_framework.getLogger().logError("SIPParser_METS: schema validation failure:" + ipComponent.getURI() , 3);
                            FrameworkException fe = new FrameworkException( 200, "SIPParser_METS: schema validation failure: " + ipComponent.getURI() );

                            // The individual validation messages travel in the extended message,
                            // not in the exception text.
                            Hashtable map = new Hashtable( 2 );
                            String separator = "";
                            String extended = "";
                            try {
                                // If the separator property cannot be read, the messages are
                                // joined with an empty separator.
                                separator = m_framework.getProperty("userMessage.separator");
                            } catch (Exception e) {}
                            extended = ExceptionUtil.concatenateUserMessages(results, separator);
                            map.put("METS schema validation messages", extended);
                            fe.setExtendedMessage( map );

                            throw fe;
                        }
                        else {
                            m_framework.getLogger().logMessage("SIPParser_METS: schema validation success: " + ipComponent.getURI() , 10);
                        }
                    } else {
                        m_framework.getLogger().logMessage("SIPParser_METS: Omitting validation for metadata " + uri, 5);
                    }
                }
            }


            // set the attachments, metadata, transactionID, objectIDs, authCode,
            // submission date, profile and datetime on the aiPackage
            aiPackage.setAttachments( attach );
            aiPackage.setMetaData( doc );
            aiPackage.setTransactionID( siPackage.getTransactionID(  ) );
            // the objectID is set by createAIP (an ARK altObjectID without an objectID becomes
            // the objectID); without an altObjectID the METS altRecordID is taken
            if ( StringUtil.isEmpty(siPackage.getAltObjectID()) ) {
                // getAltOBJID never throws. It yields an empty string when there is no altRecordID
                // or no document.
                aiPackage.setAltObjectID( getAltOBJID( doc ) );
            } else if ( siPackage.getObjectID() != null ) {
                aiPackage.setAltObjectID( siPackage.getAltObjectID( ) );
            }
            aiPackage.setAuthCode( siPackage.getAuthCode(  ) );
            aiPackage.setSubmissionDate( siPackage.getSubmissionDate() );
            // The profile is mandatory. This is also where a SIP with no metadata attachment
            // fails, because doc is null and the resulting exception is wrapped by the outer
            // catch.
            aiPackage.setProfile( getProfile( doc ) );
            aiPackage.setDatetime( getDatetime(doc) );

            // store the text of the original SIP in the AIP
            String mdString = "";
            // The serialized METS is kept in the AIP only if serialization produced text.
            mdString = DOMParser.documentToString( doc );
            if (StringUtil.isNotEmpty(mdString)) {
                aiPackage.setSip(mdString, "METS");
            }

            // get the components that comprise the object and
            // store them into the AIP.

            getMetsIPComponents( doc, aiPackage );

            ObjectID objectID = aiPackage.getObjectID();
            // altObjectID is captured here, after the altRecordID fallback above, so OBJID only
            // fills it when both the SIP and altRecordID left it empty.
            String altObjectID = aiPackage.getAltObjectID();
            String requestType = siPackage.getRequestType();

            // The configured ID manager must be an IDManager_ARK. Any other type causes a
            // ClassCastException, which is wrapped as a parse failure.
            IDManager_ARK idManager = (IDManager_ARK) m_framework.getIDManager();

            // if no objectID is set, take it from OBJID when that is a valid ARK,
            // otherwise use OBJID as altObjectID if none is set
            if (doc != null && objectID == null) {
                String objid = getOBJID( doc );
                // OBJID is an empty string when the attribute is absent. An empty or non-ARK OBJID
                // therefore goes to the altObjectID branch.
                if (idManager.isID( objid ) && idManager.isValidID( objid )) {             
                    // The ID stored is the usableNoid form of OBJID, not OBJID itself.
                    aiPackage.setObjectID( new ObjectID(idManager.usableNoid( new ObjectID( objid ))) );
                    logger.logMessage( "SIPParser_METS: Setting ObjectID from OBJID: " + objid, 10 );
                } else {
                    if (StringUtil.isEmpty( altObjectID )) {
                        aiPackage.setAltObjectID( objid );
                        logger.logMessage( "SIPParser_METS: Setting altObjectID from OBJID: " + objid, 10 );              
                    }
                }
            }

            m_framework.getLogger().logMessage("SIPParser_METS: Components added to AIP: " + aiPackage.getComponentNames().length, 10);

            // No errors occurred. Return the resulting AIP.

            SIPParseResult sipParseResult = new SIPParseResult( aiPackage );
            return sipParseResult;

        } catch ( FrameworkException fe ) {
            throw fe;
        } catch (Exception e) {
            m_framework.getLogger().logError("SIPParser_METS: Failed to parse SIP. Exception: "+e,0);
            throw new FrameworkException(200, "Encountered exception: " + e);
        }
    }



    //----------------------------------------------------------------------
    public String    getProfile( Document doc )  throws FrameworkException
    {
        Logger logger = m_framework.getLogger();

        // The profile key is looked up as a property. For example, PROFILE="abc" reads property
        // "profile.abc". An absent attribute and an unmapped value both throw code 200.
        Element root = doc.getDocumentElement();
        String profileFull = root.getAttribute("PROFILE");
        String profileID = "";

        if (StringUtil.isEmpty(profileFull)) {
            String errorMessage = "SIPParser_METS: Profile missing in METS.";
            logger.logError( errorMessage, 0 );
            throw new FrameworkException( 200, errorMessage);
        }

        profileID = m_framework.getProperty("profile." + profileFull);

        if (StringUtil.isEmpty(profileID)) {
            String errorMessage = "SIPParser_METS: Unknown profile in METS: ";
            errorMessage += profileFull;
            logger.logError( errorMessage, 0 );
            throw new FrameworkException( 200, errorMessage);
        }

        return profileID;

    }

    public String getOBJID(Document doc) {
        Element root = doc.getDocumentElement();
        // DOM getAttribute returns an empty string, not null, when OBJID is missing.
        String objid = root.getAttribute("OBJID");
        return objid;
    }

    //----------------------------------------------------------------------
    public String    getAltOBJID( Document doc )
    {
        String altId = "";
        try {
            Element root = doc.getDocumentElement();
            // This takes the first altRecordID in any namespace. Any exception, including one
            // caused by no match, is logged at level 4 and yields an empty string.
            altId = DOMParser.getSimpleElementText((Element) root.getElementsByTagNameNS("*", "altRecordID").item(0));
        } catch (Exception e) {
            m_framework.getLogger().logError("SIPParser_METS: Failed to get altRecordID. Exception: "+e,4);
            altId="";
        }
        return altId;
    }


    //----------------------------------------------------------------------
    public String    getDatetime( Document doc )
    {
        String datetime ="";

        try {
            Element root = doc.getDocumentElement();
            // If there is no metsHdr, item(0) is null and the exception handler returns an empty
            // string. A missing LASTMODDATE also gives an empty string. The value is returned as
            // raw attribute text, not parsed as a date.
            NodeList nl = root.getElementsByTagNameNS("*", "metsHdr");

            if ( Node.ELEMENT_NODE == nl.item(0).getNodeType()) {
                Element fc = (Element)nl.item(0);
                datetime = fc.getAttribute("LASTMODDATE");
            }
        } catch (Exception e) {
            m_framework.getLogger().logError("SIPParser_METS: Failed to get date and time. Exception: "+e,4);
            datetime="";
        }
        return datetime;
    }


    //----------------------------------------------------------------------
    /**
     * Add the components listed in the METS file section to the AIP.
     *
     * Query the parsed XML for the file elements, in the order given
     * in the SIP. This default version for mets obtains from
     * /mets/fileSec/fileGrp/file/@ID the string
     * in the ID field of the component, then obtains
     * from mets/fileSec/fileGrp/file/FLocat/@xlink:href
     * the URL.
     *
     * @param  doc         The Document of the metadata.
     * @param  aiPackage   The aip structure, into which components are to be
     *                     loaded.

     *
     **/

    public void    getMetsIPComponents( Document     doc,
                                 AIPackage aiPackage )  throws FrameworkException
    {

        try {
            Element root = doc.getDocumentElement();

            NodeList list = null;

            // The path is matched by local name, so any namespace prefix works, but the root
            // element must be mets. Files are taken in document order.
            list = DOMParser.getNodeList( root, "/*[local-name()='mets']/*[local-name()='fileSec']/*[local-name()='fileGrp']/*[local-name()='file']", m_framework.getLogger() );

            String fileID = "", fLocatURL = "", fileMimeType = "";

            Element fileNode   = null;
            Element fLocatNode = null;

            String flocatpath;
            NodeList nl;

            // Walk through the list of file elements

            int size = list.getLength();

            // This holds every FLocat URI seen so far, so that duplicate files can be detected
            // across all fileGrp elements.
            Vector URIs = new Vector(size);

            for( int i = 0; i < size; i++ )
            {
                fileNode    = (Element) list.item(i);
                fileID      = fileNode.getAttribute("ID"); 

                // For each file element, get a list of FLocat elements.
                // We take the first element found.

                flocatpath = "(/*[local-name()='mets']/*[local-name()='fileSec']/*[local-name()='fileGrp']/*[local-name()='file'])[" + (i + 1) + "]/*[local-name()='FLocat']";
                // XPath positions are 1-based, so the file at list index 0 is addressed as [1].
                // This pairs each FLocat lookup with list.item(i) only while both queries walk the
                // same node set in document order.
                nl = DOMParser.getNodeList(root, flocatpath, m_framework.getLogger());

                // A file with no FLocat makes item(0) null. The resulting exception aborts the
                // whole component list.
                if ( Node.ELEMENT_NODE == nl.item(0).getNodeType()) {
                    fLocatNode = (Element) nl.item(0);
                }

                // Get the URL from xlink:href

                URI fLocatURI = new URI( fLocatNode.getAttribute("xlink:href") );
                // The attribute is read by its qualified name, so the href must use the literal
                // prefix xlink. A malformed URI throws and aborts parsing.
                fLocatURL = fLocatURI.toString();
                m_framework.getLogger().logMessage("SIPParser_METS: URI from metadata is: " + fLocatNode.getAttribute("xlink:href"), 10);

                // URI.equals decides duplicates. The FrameworkException thrown here is caught by
                // this method's own catch and rethrown with the "failed to get components" prefix.
                if (URIs.contains(fLocatURI)) {
                    Logger logger = m_framework.getLogger();
                    String errorMessage = "SIPParser_METS: File object is not unique in METS: ";
                    errorMessage += fLocatURL;

                    logger.logError( errorMessage, 0 );
                    throw new FrameworkException( 200, errorMessage);

                } else {
                    URIs.addElement(fLocatURI);
                }

                // Get the extension. First we try getting it in the 
                // file name in the URL. If that is missing, get it from
                // @MIMETYPE from the file node.

                String fileExtension = "";

                // do not use the filename extension if it's in the query string
                // or is a REST query, i.e. .../pft?q=
                if (fLocatURL.lastIndexOf('?') < 0) {
                    // With no slash, lastSlashLoc is 0, so a dot at position 0 never counts as an
                    // extension.
                    int lastSlashLoc = fLocatURL.lastIndexOf('/');
                    if (lastSlashLoc < 0) {
                        lastSlashLoc = 0;
                    }
                    // there's a '.' after the last slash
                    // that's in the last 5 characters. 
                    int dotLoc = fLocatURL.lastIndexOf('.');
                    // Only extensions of 1 to 3 characters pass. For "a/b.jpg" (length 7), the dot
                    // is at 3 > 2, so "jpg" is taken. For "a/b.jpeg" (length 8), the dot is at 3,
                    // which is not > 3, so MIMETYPE is used instead.
                    if (dotLoc > lastSlashLoc && dotLoc < fLocatURL.length() - 1  && dotLoc > fLocatURL.length() - 5) {
                        fileExtension = fLocatURL.substring(dotLoc+1);
                    }
                }

                String ftype = "";
                ftype = fileNode.getAttribute("MIMETYPE");

                if (StringUtil.isEmpty(fileExtension) && StringUtil.isNotEmpty(ftype)) {
                    fileExtension = HTTPUtil.contentTypeToExtension(ftype);
                    // A null from contentTypeToExtension is normalised to an empty extension.
                    if (StringUtil.isEmpty(fileExtension)) {
                        fileExtension = "";
                    }

                }

                // if the file element does not contain a @USE attribute
                // check the parent fileGrp element
                // if the parent doesn't have the USE attribute, check
                // xlink:role attribute of the fLocat element
                // as a last ditch, use the file ID to indicate the file purpose
                
                String usageType = "";
                Element fGrp = null;
                Element parentFGrp = null;

                usageType = fileNode.getAttribute("USE");              
                // Calling equalsIgnoreCase on the literal tolerates a null local name, which the
                // parent node has when the document is not parsed namespace-aware.
                if (StringUtil.isEmpty(usageType) && "fileGrp".equalsIgnoreCase(fileNode.getParentNode().getLocalName())) {

                    fGrp = (Element) fileNode.getParentNode();
                    if (fGrp.hasAttribute("USE")) {
                        usageType = fGrp.getAttribute("USE");
                    }

                }
                if (StringUtil.isEmpty(usageType) && fLocatNode.hasAttribute("xlink:role")) {
                    usageType = fLocatNode.getAttribute("xlink:role");
                }
                if (StringUtil.isEmpty(usageType)) {
                    usageType = fileID;
                }

                // ftype is an empty string when the file has no MIMETYPE attribute. Components are
                // added in METS order.
                aiPackage.addComponent( fileID,
                                        fileExtension,
                                        ftype,
                                        usageType,
                                        fLocatURI
                                      );               

                m_framework.getLogger().logMessage("SIPParser_METS: Added component to AIP: " +
                                fileID +  " " +
                                fileExtension + " " + 
                                ftype + " " +
                                usageType + " " +
                                fLocatURI ,10);

            }    // for

        } catch (Exception e) {
            m_framework.getLogger().logError("SIPParser_METS: Failed to get component URLs. Exception: "+e,4);
            throw new FrameworkException(200,"SIPParser_METS failed to get components: " + e);
        }

    }


    /**
     * Returns whatever DOMParser.doParse returns. Callers treat null as an empty document.
     */
    private Document makeDoc(InputStream is, Logger logger) throws FrameworkException {

        Document doc = null;
        // parse the stream into a DOM document

        try {
            doc = DOMParser.doParse(is, logger, false, true, false);
        } catch (FrameworkException fe) {
            throw fe;     
        }
        return doc;
    }

}
