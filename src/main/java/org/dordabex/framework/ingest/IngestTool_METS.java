/*
 * Builds a METS XML record for one ingest item and, on the Dublin Core path, submits it through an
 * IngestClient. A shell document named by metadata type is read from the class path, then filled
 * with Dublin Core lines or an imported metadata element, optional admin lines, one file and
 * structure entry per file URL, and finally header attributes taken from the record's Properties.
 * The Properties act as shared state: the build steps add label, metsType, altObjectID and
 * objectID, and setHeader consumes and removes some of them, so it runs last. initialize must be
 * called first, since it sets the client and logger.
 */
package org.dordabex.framework.ingest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import org.dordabex.framework.client.IngestClient;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class IngestTool_METS
    implements IngestTool
{
    private Framework m_fw = null;
    /**
     * Created in initialize; getRecord and handleRecord use it and its logger, so calling them
     * before initialize ends in a NullPointerException.
     */
    private IngestClient m_client = null;
    /**
     * Framework logger set in initialize; loadFile refuses to run without it, and the
     * throwException helpers log only when it is set.
     */
    private Logger logger = null;
    /**
     * Set up the framework, ingest client and logger
     */
    public void initialize(Framework fw) {
        m_fw= fw;
        m_client=new IngestClient();
        logger = m_fw.getLogger();
    }
    /**
     * Process a single record given DublinCore and file info
     * @param propIn Properties of this record (may be subsequently augmented by
     * underlying software)
     * @param dc DublinCore
     * @param files FileInfo
     * @return ResultPackage
     * @throws FrameworkException if there's a problem
     */
    public ResultPackage processRecord(Properties propIn, String[] dc, String[] files)
                                        throws FrameworkException
    {
        // Delegates with no admin lines, so setAdmin leaves the shell's admin section untouched.
        return processRecord(propIn, null, dc, files);

    }
    /**
     * Process a single record given DublinCore and file info
     * @param propIn Properties of this record (may be subsequently augmented by
     * underlying software)
     * @param admin AdminInfo
     * @param dc DublinCore
     * @param files FileInfo
     * @return ResultPackage
     * @throws FrameworkException if there's a problem
     */
    public ResultPackage processRecord(Properties propIn, String[] admin, String[] dc,
                            String[] files)
                             throws FrameworkException
    {
        try {

            ResultPackage resultPackage =  new ResultPackage();
            // Status starts as failure so the early return below reports failure when the METS
            // could not be built.
            resultPackage.setResultProp("status","failure");
            // Later steps add and remove keys on prop, and prop is what handleRecord sends, so
            // those edits go to the result of copyNonnullProperties rather than to propIn itself.
            Properties prop = PropertiesUtil.copyNonnullProperties(propIn);
            // getRecord returns null rather than throwing when building fails after its argument
            // checks; missing arguments still throw.
            String mets = getRecord(prop, admin, dc, files);
            if (mets==null) {
                resultPackage.setResultProp("status","failure");
                return resultPackage;
            }
            logger.logMessage("IngestTool_METS processRecord METS:" + mets,
            3);
            // The submit result replaces the preset package, so its status comes from the ingest
            // service; the METS text is then added to it for the caller.
            resultPackage = handleRecord(prop, mets);
            if (resultPackage != null)
                resultPackage.setResultProp("mets", mets);
            logger.flush();
            return resultPackage;
        }
        catch (Exception ex) {
            // Logs and rethrows as FrameworkException; it never returns, and the return null below
            // exists only because the compiler cannot see that.
            throwException(ex);
            return null;
        }
    }
    /**
     * Build the METS for a single record given a metadata spec and the metadata
     * element in that spec.
     * @param propIn Properties of this record (may be subsequently augmented by
     * underlying software)
     * @param metatype specifies the type of metadata included in the metadata element
     * @param metadata metadata element of the specified type
     * @param admin AdminInfo
     * @param files Information about the file object
     * @return ResultPackage
     * @throws FrameworkException if there's a problem
     */
    public ResultPackage processRecord(Properties propIn, String metatype,
                                         Element metadata, String[] admin,
                                         String[] files)
                             throws FrameworkException
    {
        try {

            ResultPackage resultPackage =  new ResultPackage();
            resultPackage.setResultProp("status","failure");
            Properties prop = PropertiesUtil.copyNonnullProperties(propIn);
            // Builds from a shell chosen by metatype with the given element imported; see
            // getRecord for which failures give null.
            String mets = getRecord(prop, metatype, metadata, admin, files);
            if (mets==null) {
                resultPackage.setResultProp("status","failure");
                return resultPackage;
            }
            logger.logMessage("IngestTool_METS processRecord METS:" + mets,
            3);
            logger.flush();
            return resultPackage;
        }
        catch (Exception ex) {
            throwException(ex);
            return null;
        }
    }
    /**
     * handleRecord
     * @param prop Properties
     * @param mets String
     * @throws FrameworkException
     * @return ResultPackage
     */
    private ResultPackage handleRecord(Properties prop, String mets)
        throws FrameworkException
    {
        RequestPackage requestPackage = new RequestPackage();

        // addMETSAttachment throws status 1100 when the package refuses the attachment, so nothing
        // is sent without the METS.
        addMETSAttachment(requestPackage, mets);

        // The request properties are the edited copy, so values added during the build, such as
        // objectID and altObjectID, go with the request.
        requestPackage.setRequestProp(prop);

        ResultPackage resultPackage = m_client.request(requestPackage);

        m_client.getLogger().logMessage("IngestTool_METS handleRecord status="
            + resultPackage.getResultProperty("status"), 3);

        return resultPackage;
    }
    /**
     * setIPComponent
     * @param requestPackage RequestPackage
     * @param attach String
     * @throws FrameworkException
     */
    private void setIPComponent(RequestPackage requestPackage, String attach)
         throws FrameworkException
    {
        InputStream ioStream = null;
        URI uri = null;
        try {
            // The recorded length counts the UTF-8 bytes, not chars: "é" is 1 char but 2 bytes.
            ioStream = new ByteArrayInputStream(attach.getBytes("utf-8"));
            String url = requestPackage.getRequestProp("metadataURL");
            if (url != null) {
                uri = new URI(url);
            }
        }
        catch (Exception ex) {
            throwException(ex);
        }
        long length = ((ByteArrayInputStream) ioStream).available();
        IPComponent ipComponent = new IPComponent("metadata", "text/xml", uri, ioStream,
            length);
        requestPackage.addAttachment(ipComponent);
    }
    /**
     * addMETSAttachment
     * @param requestPackage RequestPackage
     * @param attach String
     */
    private void addMETSAttachment(RequestPackage requestPackage, String attach)
         throws FrameworkException
    {
        // The null check comes first so addMetadataAttachment is never called on a null package.
        if (requestPackage == null || !requestPackage.addMetadataAttachment(attach)) {
            throwException(1100, "Attaching METS fails");
        }
    }
    /**
     * getRecord
     * @param prop Properties
     * @param dc DublinCore
     * @param files FileInfo
     * @return String
     * @throws FrameworkException
     */
    public String getRecord(Properties prop, String[] dc, String[] files)
                                throws FrameworkException
    {
        // Delegates with admin null, so no admin lines are added.
        return getRecord(prop, null, dc, files);
    }
    /**
     * getRecord
     * @param prop Properties
     * @param admin AdminInfo
     * @param dc DublinCore
     * @param files FileInfo
     * @return String
     * @throws FrameworkException
     */
    public String getRecord(Properties prop, String[] admin, String[] dc,
                                String[] files)
                            throws FrameworkException
    {
        String textMessage = null;
        // Uses the client's logger rather than the field, the same logger handleRecord writes to.
        Logger logger = m_client.getLogger();
        logger.logMessage("IngestTool_METS:getMets entered", 0);
        // These argument checks sit outside the try, so they throw FrameworkException status 1002
        // to the caller instead of returning null.
        if (prop == null) {
            throwException(1002,
            "IngestTool_METS:getMets - required Properties not passed");
        }
        if (dc == null || dc.length == 0) {
            throwException(1002,
                "IngestTool_METS:getMets - required Dublin Core not passed");
        }
        if (files == null || files.length == 0) {
            throwException(1002,
               "IngestTool_METS:getMets - required required files not passed");
        }
        // Order matters: setDublinCore stores label and metsType in prop and setFiles stores
        // altObjectID, and setHeader reads them, so it must come after both. Any exception in
        // here, including FrameworkException from the set methods, is caught below and turned into
        // a null result.
        try {
            Document metsDoc = setDublinCore(dc, prop);
            metsDoc = setAdmin(metsDoc, admin);
            logger.logMessage("After IngestTool_METS setDublinCore", 3);

            setFiles(logger, metsDoc, files, prop);

            logger.logMessage("After IngestTool_METS setFiles", 3);
            setHeader(logger, metsDoc, prop);

            logger.logMessage("After IngestTool_METS setHeader", 3);
            logger.flush();

            return DOMParser.documentToString(metsDoc);
        }
        catch (Exception e) {
            // process the exceptions
            logger.logError("IngestToolMets: Unable to perform requested method. Exception: " +
                            e.getMessage(), 0);
            logger.flush();
            return null;

        }
    }
    /**
     * getRecord
     * @param prop Properties
     * @param metaType String
     * @param metadata Element
     * @param admin AdminInfo
     * @param files FileInfo
     * @throws FrameworkException
     * @return String
     */
    public String getRecord(Properties prop, String metaType, Element metadata,
                                String[] admin, String[] files)
                            throws FrameworkException
    {
        String textMessage = null;
        Logger logger = m_client.getLogger();
        logger.logMessage("IngestTool_METS:getRecord - metaType entered:" + metaType,
            0);
        if (prop == null) {
            throwException(1002,
                "IngestTool_METS:getRecord - required Properties not passed");
        }
        // There is no Dublin Core check on this path; metaType picks the shell file and metadata
        // is the element imported into it.
        if (metaType == null || metaType.length() == 0) {
            throwException(1002,
                "IngestTool_METS:getRecord - required metaType not passed");
        }
        if (metadata == null) {
            throwException(1002,
                "IngestTool_METS:getRecord - required metadata not passed");
        }

        if (files == null || files.length == 0) {
            throwException(1002,
               "IngestTool_METS:getRecord - required required files not passed");
        }
        // Same order as the Dublin Core path, but nothing here sets label or metsType, so
        // setHeader adds those attributes only if the caller's properties carry them.
        try {
            Document metsDoc = setMetadata(metaType, metadata, prop);
            logger.logMessage("After IngestTool_METS setMetadata", 3);

            metsDoc = setAdmin(metsDoc, admin);

            setFiles(logger, metsDoc, files, prop);

            logger.logMessage("After IngestTool_METS setFiles", 3);
            setHeader(logger, metsDoc, prop);

            logger.logMessage("After IngestTool_METS setHeader", 3);
            logger.flush();

            return DOMParser.documentToString(metsDoc);
        }
        catch (Exception ex) {
            // process the exceptions
            logger.logError("IngestToolMets: Unable to perform requested method. Exception: " +
                            ex.getMessage(), 0);
            // The stack trace is logged at level 10, apart from the one-line message at level 0.
            logger.logError(StringUtil.stackTrace(ex), 10);
            logger.flush();
            return null;
        }
    }
    /**
     * getShell
     * @param metaType String
     * @throws FrameworkException
     * @return Document
     */
    private Document getShell(String metaType) throws FrameworkException
    {
        try {
            if (metaType == null || metaType.length() == 0) {
                throw new FrameworkException(
                    1001,
                    "IngestTool_METS:getShell - metaType not provided");
            }
            // Example: metaType "dc" loads resources/stylesheet/metsshell-dc.xml; the shell must
            // already hold the sections later steps look up, such as dmdSec, fileGrp, structMap
            // and metsHdr.
            String fileName = "resources/stylesheet/metsshell-" + metaType + ".xml";
            InputStream metsShell = loadFile(fileName);
            // loadFile returns null when the resource is not on the class path, which is reported
            // here as status 1001.
            if (metsShell == null) {
                throw new FrameworkException(1001,
                    "IngestTool_METS:getMets - unable to locate shell file");
            }
            Document metsDoc = DOMParser.doParse(metsShell, logger, false, false,
                false);

            return metsDoc;
        }
        catch (FrameworkException fex) {
            // FrameworkExceptions pass through unchanged; anything else, such as a parse failure,
            // is wrapped with status 1100 below.
            throw fex;
        }
        catch (Exception ex) {
            throw new FrameworkException(1100,
                "IngestTool_METS - getShell exception:" + ex);
        }
    }
    /**
     * loadFile
     * @param fileName String
     * @return InputStream
     */
    public InputStream loadFile(String fileName) throws FrameworkException
    {
        // Checked first because the resource is found through the logger's class loader and the
        // failure path logs through it.
        if (logger == null) {
            String textMessage = "IngestTool_METS: loadFile - logger not passed";
            throw new FrameworkException(1100, textMessage);
        }

        if (fileName == null)
            throwException(1100,
                "IngestTool_METS: loadFile - fileName not passed");

        // The logger object's class loader decides which class path is searched for the resource
        // name.
        ClassLoader classLoader = logger.getClass().getClassLoader();

        try {
            String textMessage =
                "IngetstTool_METS:  Loading " + fileName;
            logger.logMessage(textMessage, 0);
            // getResourceAsStream returns null for a missing resource rather than throwing, so
            // callers must check the result.
            InputStream stream = classLoader.getResourceAsStream(fileName);
            return stream;
        }
        catch (Exception e) {
            String textMessage =
                "IngestTool_METS:  Warning:  Failed to load properties from file \"" +
                fileName + "\".  Exception:  \"" + e + "\", stack trace = \"" +
                StringUtil.stackTrace(e) + "\"";

            logger.logError(textMessage, 3);
            throw new FrameworkException(1100, textMessage);
        }
    }
    /**
     * setDublinCore
     * @throws FrameworkException
     * @param lines String[]
     * @param prop Properties
     * @return Document
     */
    private Document setDublinCore(String[] lines, Properties prop)
    throws FrameworkException
    {
        try {
            // The Dublin Core path always uses the "dc" shell.
            Document metsDoc = getShell("dc");

            Element metsNode = metsDoc.getDocumentElement();
            // Only the presence of the dmdSec with ID dc is checked; the qualifieddc container
            // below is searched from the root element, not from this section.
            Element dmdSec = DOMParser.getFirstElementAttribute(metsNode, "dmdSec",
                "ID", "dc", logger);
            if (dmdSec == null) {
                throwException(1100,
                    "IngestTool_METS: setDublinCore - dmdSec not found");
            }
            Element qdc = DOMParser.getFirstNode(metsNode, "cdl:qualifieddc",
                logger);
            if (qdc == null) {
                throwException(1100,
                    "IngestTool_METS: setDublinCore - cdl:qualifieddc not found");
            }

            String line = null;
            String title = null;
            String subject = null;
            String metsType = null;
            // Each line is one key=value pair and becomes a dc:key element holding the value as
            // text, appended in input order.
            for (int i = 0; i < lines.length; i++) {
                line = lines[i];
                if (line == null || line.length() == 0)
                    throwException(1100,
                        "IngestTool_METS: setFile - null file passed");

                // parse the key=value string
                String[] part = line.split("[\\s]*+=[\\s]*+", 2);
                // The split is at the first '=' with any whitespace around it, limit 2, so later
                // '=' stay in the value: "title = A = B" gives key "title" and value "A = B". A
                // line with no '=' gives one part and is rejected; "title=" gives an empty value
                // and is accepted.
                if (part.length == 1)
                    throwException(1100,
                        "IngestTool_METS: setDublinCore - dc line invalid=" + line);

                Element dcEle = metsDoc.createElement("dc:" + part[0]);
                Text dcText = metsDoc.createTextNode(part[1]);
                dcEle.appendChild(dcText);
                qdc.appendChild(dcEle);
                // Only the first title and, failing that, the first subject are kept for the
                // label; repeats are still written as elements.
                if (title == null && part[0].equalsIgnoreCase("title"))
                    title = part[1];
                else if (subject == null && part[0].equalsIgnoreCase("subject"))
                    subject = part[1];

                // The first type value becomes the METS TYPE attribute; setHeader reads it back
                // from prop.
                if (metsType == null && part[0].equalsIgnoreCase("type"))
                    metsType = part[1];
                }
            // set default label
            if (title != null)
                prop.setProperty("label", title);
            else if (subject != null)
                prop.setProperty("label", subject);
            // Without a type line, TYPE defaults to "oai".
            if (metsType == null)
                metsType = "oai";
            prop.setProperty("metsType", metsType);
            return metsDoc;
        }
        catch (FrameworkException fe) {
            throw fe;
        }
        catch (Exception ex) {
            // process the exceptions
            logger.logError(
                "IngestTool_METS:setFile: Exception - message=" + ex.getMessage(),
                3);
            FrameworkException fe = new FrameworkException(ex);
            throw fe;
        }
    }
    /**
     * setAdmin
     * @param metsDoc Document
     * @param lines String[]
     * @throws FrameworkException
     * @return Document
     */
    private Document setAdmin(Document metsDoc, String[] lines)
        throws FrameworkException
    {
        // administrative info is optional
        if (metsDoc == null || lines == null) {
            return metsDoc;
        }
        try {
            Element metsNode = metsDoc.getDocumentElement();
            // Admin lines need a dmdSec with ID admin-dc in the shell; unlike setDublinCore, the
            // qualifieddc container is searched inside that section.
            Element dmdSec = DOMParser.getFirstElementAttribute(metsNode, "dmdSec",
                "ID", "admin-dc", logger);
            if (dmdSec == null) {
                throwException(1100,
                    "IngestTool_METS: setAdmin - dmdSec not found");
            }
            Element qdc = DOMParser.getFirstNode(dmdSec, "cdl:qualifieddc",
                logger);
            if (qdc == null) {
                throwException(1100,
                    "IngestTool_METS: setAdmin - cdl:qualifieddc not found");
            }

            String line = null;
            for (int i = 0; i < lines.length; i++) {
                line = lines[i];
                if (line == null || line.length() == 0)
                    throwException(1100,
                        "IngestTool_METS: setFile - null file passed");

                // parse the key=value string
                String[] part = line.split("[\\s]*+=[\\s]*+", 2);
                if (part.length == 1)
                    throwException(1100,
                        "IngestTool_METS: setDublinCore - dc line invalid=" + line);

                // Admin keys become cdl:key elements where Dublin Core keys become dc:key; parsing
                // and rejection follow the same rules.
                Element dcEle = metsDoc.createElement("cdl:" + part[0]);
                Text dcText = metsDoc.createTextNode(part[1]);
                dcEle.appendChild(dcText);
                qdc.appendChild(dcEle);
            }
            return metsDoc;
        }
        catch (FrameworkException fe) {
            throw fe;
        }
        catch (Exception ex) {
            // process the exceptions
            logger.logError(
                "IngestTool_METS:setFile: Exception - message=" + ex.getMessage(),
                3);
            FrameworkException fe = new FrameworkException(ex);
            throw fe;
        }
    }
    /**
     * setMetadata
     * @param metaType String
     * @param metadata Element
     * @param prop Properties
     * @throws FrameworkException
     * @return Document
     */
    private Document setMetadata(String metaType, Element metadata, Properties prop)
        throws FrameworkException
    {
        try {
            Document metsDoc = getShell(metaType);
            Element metsNode = metsDoc.getDocumentElement();
            // The element goes into the first xmlData of the shell, so the shell for each metaType
            // must contain one.
            Element xmlData = DOMParser.getFirstNode(metsNode, "xmlData", logger);
            if (xmlData == null) {
                throwException(1100,
                    "IngestTool_METS: setMetadata - xmlData not found");
            }
            // deep clone
            Node cloneMetadata = metsDoc.importNode(metadata, true);
            // importNode is needed because metadata belongs to another Document; appending it
            // directly would raise a DOM wrong-document error. The caller's element stays where it
            // was.
            xmlData.appendChild(cloneMetadata);
            return metsDoc;
        }
        catch (FrameworkException fe) {
            throw fe;
        }
        catch (Exception ex) {
            // process the exceptions
            logger.logError(
                "IngestTool_METS:setMetadata: Exception - message=" + ex.getMessage(),
                3);
            logger.logError(
                    "IngestTool_METS:setMetadata:stack trace" + StringUtil.stackTrace(ex),
                    10);
           FrameworkException fe = new FrameworkException(ex);
            throw fe;
        }
    }
    /**
     * setFiles
     * @param logger Logger
     * @param metsDoc Document
     * @param files String[]
     * @param prop Properties
     */
    private void setFiles(Logger logger, Document metsDoc, String[] files,
                              Properties prop)
             throws FrameworkException
    {
        Element metsNode = metsDoc.getDocumentElement();
        try {
            String file = null;
            String fileid = null;
            for (int i = 0; i < files.length; i++) {
                file = files[i];
                // IDs follow input position, fileno0, fileno1 and so on; setFile and setStruct get
                // the same ID so each fptr points at its file.
                fileid = "fileno" + i;
                if (file == null || file.length() == 0)
                    throwException(1100,
                        "IngestTool_METS: setFile - null file passed");
                setFile(logger, metsDoc, fileid, file);
                setStruct(logger, metsDoc, fileid);
                if (i == 0) {
                    // Only the first file counts: altObjectID defaults to its URL unless prop
                    // already holds one, and setHeader later writes it as altRecordID.
                    String altobjid = prop.getProperty("altObjectID", file);
                    prop.setProperty("altObjectID", altobjid);
                }
            }
            return;
        }
        catch (FrameworkException fe) {
            throw fe;
        }
        catch (Exception ex) {
            // process the exceptions
            logger.logError(
                "IngestTool_METS:setFile: Exception - message=" + ex.getMessage(),
                3);
            FrameworkException fe = new FrameworkException(ex);
            throw fe;
        }
    }
    /**
     * setFile
     * @param logger Logger
     * @param metsDoc Document
     * @param fileid String
     * @param file String
     * @throws FrameworkException
     */
    private void setFile(Logger logger, Document metsDoc, String fileid, String file)
            throws FrameworkException
    {
        Element metsNode = metsDoc.getDocumentElement();
        try {
            // Every file goes into the first fileGrp of the shell, after any entries already
            // there.
            Element fileGrp = DOMParser.getFirstNode(metsNode, "fileGrp", logger);
            if (fileGrp == null) {
                throwException(1100,
                    "IngestTool_METS: setFile - fileGrp not found");
            }
            Element fileElement = metsDoc.createElement("file");
            fileElement.setAttribute("ID", fileid);
            fileElement.setAttribute("USE", "remote-resource");
            Element fLocat = metsDoc.createElement("FLocat");
            fLocat.setAttribute("LOCTYPE", "URL");
            // The file string becomes the FLocat link target exactly as given.
            fLocat.setAttribute("xlink:href", file);
            fileElement.appendChild(fLocat);
            fileGrp.appendChild(fileElement);
            return;
        }
        catch (FrameworkException fe) {
            throw fe;
        }
        catch (Exception ex) {
            // process the exceptions
            logger.logError(
                "IngestTool_METS:setFile: Exception - message=" + ex.getMessage(),
                3);
            FrameworkException fe = new FrameworkException(ex);
            throw fe;
        }
    }
    /**
     * setStruct
     * @param logger Logger
     * @param metsDoc Document
     * @param fileid String
     */
    private void setStruct(Logger logger, Document metsDoc, String fileid)
            throws FrameworkException
    {
        Element metsNode = metsDoc.getDocumentElement();
        try {
            Element structMap = DOMParser.getFirstNode(metsNode, "structMap", logger);
            if (structMap == null) {
                throwException(1100,
                    "IngestTool_METS: setFile - structMap not found");
            }
            // Each file gets its own child div labelled external under the first div of the first
            // structMap, holding one fptr naming the file ID.
            Element div = DOMParser.getFirstNode(structMap, "div", logger);
            if (div == null) {
                throwException(1100, "IngestTool_METS: setFile - div not found");
            }
            Element div2 = metsDoc.createElement("div");
            div2.setAttribute("LABEL", "external");
            Element fptr = metsDoc.createElement("fptr");
            fptr.setAttribute("FILEID", fileid);
            div2.appendChild(fptr);
            div.appendChild(div2);
            return;
        }
        catch (FrameworkException fe) {
            throw fe;
        }
        catch (Exception ex) {
            // process the exceptions
            logger.logError(
                "IngestTool_METS:setFile: Exception - message=" + ex.getMessage(),
                3);
            FrameworkException fe = new FrameworkException(ex);
            throw fe;
        }
    }
    /**
     * setHeader
     * @param logger Logger
     * @param metsDoc Document
     * @param prop Properties
     */
    private void setHeader(Logger logger, Document metsDoc, Properties prop)
            throws FrameworkException
    {
        Element metsNode = metsDoc.getDocumentElement();
        try {
            Element mets = metsNode;
            if (mets == null) {
                throwException(1100,
                    "IngestTool_METS: setHeader - mets not found");
            }
            // A caller-supplied objectID is used as given; otherwise the framework ID manager
            // mints one for service Ingest and it is written back to prop so the request carries
            // it.
            String objectID = prop.getProperty("objectID");
            if (StringUtil.isEmpty(objectID)) {
                String service = "Ingest";
                ObjectID objectid =
                    (ObjectID)m_fw.getIDManager().provideID(service);
                objectID = objectid.toString();
                prop.setProperty("objectID", objectID);
            }
            // Dashes become slashes and ark:/ is prefixed, e.g. "abc-123" becomes "ark:/abc/123";
            // prop keeps the form without the prefix.
            objectID = objectID.replace('-', '/');
            objectID = "ark:/" + objectID;
            mets.setAttribute("OBJID", objectID);
            String profile = prop.getProperty("profile");
            // A supplied profile is used and removed from prop; an empty or absent one falls back
            // to the fixed default.
            if (StringUtil.isEmpty(profile))
                profile = "http://ark.profiles.example/ark:/13030/kt4g5012g0";
            else
                prop.remove("profile");
            mets.setAttribute("PROFILE", profile);
            // label and metsType come from setDublinCore on that path; each becomes an attribute
            // only when non-empty and is then removed from prop, so handleRecord does not send it.
            String label = prop.getProperty("label");
            if (StringUtil.isNotEmpty(label)) {
                mets.setAttribute("LABEL", label);
                prop.remove("label");
                }
            String metsType = prop.getProperty("metsType");
            if (StringUtil.isNotEmpty(metsType)) {
                mets.setAttribute("TYPE", metsType);
                prop.remove("metsType");
                }
            String altObjectID = prop.getProperty("altObjectID");
            String altObjectIDType = prop.getProperty("altObjectType");
            // altRecordID needs both the ID and its type; only altObjectType is removed
            // afterwards, so altObjectID stays in the request properties.
            if (StringUtil.isNotEmpty(altObjectID) &&
                StringUtil.isNotEmpty(altObjectIDType)) {
                Element metsHdr = DOMParser.getFirstNode(metsNode, "metsHdr",
                    logger);
                if (metsHdr == null)
                    throwException(1100,
                        "IngestTool_METS: setHeader - metsHdr not found");
                Element altRecordID = metsDoc.createElement("altRecordID");
                altRecordID.setAttribute("TYPE", altObjectIDType);
                Text idText = metsDoc.createTextNode(altObjectID);
                altRecordID.appendChild(idText);
                metsHdr.appendChild(altRecordID);
                prop.remove("altObjectType");
            }
            mets.setAttribute("PROFILE", profile);
            return;
        }
        catch (FrameworkException fe) {
            throw fe;
        }
        catch (Exception ex) {
            // process the exceptions
            logger.logError(
                "IngestTool_METS:setFile: Exception - message=" + ex.getMessage(),
                3);
            FrameworkException fe = new FrameworkException(ex);
            throw fe;
        }
    }
    /**
     * throwException
     * @param status int
     * @param msg String
     * @throws FrameworkException
     */
    private void throwException(int status, String msg) throws FrameworkException
    {
        // Logging is skipped when the logger field is unset; the FrameworkException carrying
        // status and msg is thrown either way.
        if (logger != null) {
            logger.logError("IngestTool_METS: Exception - message=" + msg,
                3);

        }
        FrameworkException fe = new FrameworkException(status, msg);
        throw fe;
    }
    /**
     * throwException
     * @param ex Exception
     * @throws FrameworkException
     */
    private void throwException(Exception ex) throws FrameworkException
    {
        // Any exception, including a FrameworkException, is logged and then wrapped in a new
        // FrameworkException.
        if (logger != null) {
            logger.logError("IngestTool_METS: Exception:" + ex,
                3);

        }
        FrameworkException fe = new FrameworkException(ex);
        throw fe;
    }
}
