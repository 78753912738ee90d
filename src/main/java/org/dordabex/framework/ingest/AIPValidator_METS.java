/*
 * Checks an AIP's METS metadata against best-practice rules by running XSLT stylesheets over it
 * and reading their output as a list of errors. initialize compiles an optional generic stylesheet
 * once from a configured resource. validate first requires a profile, metadata and a METS element,
 * then runs the generic stylesheet and the profile's "bpc" stylesheet from the stylesheet manager,
 * passing each output to metsValidate. metsValidate turns each child of an output root into a
 * configured message, and validate gathers both message sets into one exception, so the AIP passes
 * only when neither pass reports anything.
 */
package org.dordabex.framework.ingest;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.dordabex.framework.dataModel.AIPValidatorResult;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * AIPValidator implementation that runs METS Best Practice Checking, first with a
 * generic stylesheet and then with the stylesheet for the AIP's profile.
 */
public class AIPValidator_METS implements AIPValidator {

    private Framework m_framework;
    /**
     * Compiled once in initialize and reused by every validate call. It stays null when the
     * configured property is empty or compilation fails, and then the general pass below cannot
     * create a transformer.
     */
    private Templates m_genericStylesheet;

    /**
     * Failures here are logged rather than thrown, so a bad stylesheet resource only shows up
     * later, when validate runs.
     */
    public void initialize(Framework fw) {
        m_framework = fw;
        try {
            String ssName = m_framework.getProperty("aipValidator_METS.genericValidatorStylesheet");
            if (! StringUtil.isEmpty(ssName)) {
                InputStream genericSS = m_framework.getResource(ssName);
                TransformerFactory factory = TransformerFactory.newInstance();
                m_genericStylesheet = factory.newTemplates(new StreamSource(genericSS));
            }
        } catch (Exception e) {
            m_framework.getLogger().logError("AIPValidator_METS: Failed to initialize. Exception: " + e, 3);
        }
    }

    /**
     * Returns an AIPValidatorResult wrapping the AIP unchanged when no errors are reported. A
     * missing profile, metadata or METS element, and any reported best-practice error, throw code
     * 210; a failure of the general pass throws code 1003.
     */
    public AIPValidatorResult validate(AIPackage aip) throws FrameworkException {
        String message = "Failed to validate METS metadata file for best practices.";
        String extendedMessage = "";
        Document bpcOutput = null;
        DOMSource source = null;
        try
        {
            XMLUtil.setXMLProcessors(m_framework.getProperties());
            TransformerFactory factory = TransformerFactory.newInstance();
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

            String profile = aip.getProfile();
            if (StringUtil.isEmpty(profile)) {
                throw new FrameworkException(210, message + " Exception: No profile in AIP");
            }

            Document metadata = aip.getMetaData();
            if ((metadata == null) || (! metadata.hasChildNodes())) {
                throw new FrameworkException(210, message + " Exception: No metadata in AIP");
            }

            // The XPath match on local-name accepts a mets root in any namespace; the tag name
            // lookup below (by local name) is a fallback for documents where that finds no text.
            String[] mets = DOMParser.findValues(metadata.getDocumentElement(), "/*[local-name()='mets']/*", m_framework.getLogger());
            // Only reached when the XPath yields nothing; the namespace-wildcard lookup then
            // accepts a mets element anywhere in the document, not only as the root.
            if ((mets == null) || (mets.length < 1)) {
                NodeList m = metadata.getElementsByTagNameNS("*", "mets");
                if ((m == null) || (m.getLength() < 1)) {
                    throw new FrameworkException(210, message + " Exception: No METS tag in metadata.");
                }
            }
            // General BPC
            FrameworkException feProp = new FrameworkException(1003,
                                                               "METS Validation Error: Failure retrieving Best Practice Checking stylesheet");
            try {
                // Any failure in this block, including a null generic stylesheet, is logged and
                // replaced by feProp, so validation stops before the profile pass.
                Transformer transformer = m_genericStylesheet.newTransformer();
                DOMResult result = new DOMResult();
                // Kept in the outer variable because the profile pass transforms the same metadata
                // again.
                source = new DOMSource(metadata);
                transformer.transform(source, result);
                bpcOutput = (Document)result.getNode();
                
            } catch (Exception e) {
                m_framework.getLogger().logError("AIPValidator_METS: METS General BPC stylesheet unavailable or missing - non-fatal error. " + e, 3);
                throw feProp;
            }
            FrameworkException feFinal = new FrameworkException(210, "METS Validation Error: METS validation failed Best Practice Checking");
            Hashtable extended = null;
            if (bpcOutput != null) {
                extendedMessage = metsValidate(bpcOutput, "General");            
            }
            if (StringUtil.isNotEmpty(extendedMessage)) {
                extended = new Hashtable(10);
                extended.put("METSGenericValidationError", extendedMessage);
            }
            // Profile Specific BPC
            extendedMessage = "";
            try {
                // Cleared before the lookup so that if getStyleSheet throws, the generic output
                // is not validated a second time under the profile label.
                bpcOutput = null;
                // Only FrameworkException from this block is downgraded to a logged message; any
                // other exception, such as a transform error, reaches the outer catch and fails
                // validation with code 210.
                Templates stylesheet = m_framework.getStyleSheetManager().getStyleSheet(profile, "bpc");
                Transformer transformer = stylesheet.newTransformer();
                DOMResult result2 = new DOMResult();
                transformer.transform(source, result2);
                bpcOutput = (Document)result2.getNode();
            } catch (FrameworkException fe) {
                    m_framework.getLogger().logError("AIPValidator_METS: METS Profile Specific BPC stylesheet unavailable or missing - non-fatal error. " + fe, 3);
            }
            if (bpcOutput != null) {
                extendedMessage = metsValidate(bpcOutput, "Profile Specific");            
            }
            if (StringUtil.isNotEmpty(extendedMessage)) {
                if (extended == null) extended = new Hashtable(10);
                // The key embeds the profile, e.g. profile "abc" gives
                // "METSProfile_abc_ValidationError", so callers can tell generic and profile
                // errors apart in the same table.
                extended.put("METSProfile_"+profile+"_ValidationError", extendedMessage);
            }
            // Both passes finish before anything is thrown, so one exception carries the errors
            // from either or both passes under their own keys.
            if (extended != null) {
                feFinal.setExtendedMessage(extended);
                throw feFinal;
            }
        } catch (FrameworkException fe) {
            // Rethrown unchanged so the specific codes and extended messages above are not
            // rewrapped by the generic catch below.
            throw fe;
        } catch (Exception e) {
            m_framework.getLogger().logError("AIPValidator_METS: " + message + " Exception: " + e, 3);
            throw new FrameworkException(210,  message + " Exception: " + e);
        }
        m_framework.getLogger().logMessage("AIPValidator_METS: No METS Best Practice errors reported", 0);
        return new AIPValidatorResult(aip);
    }

    public String getValidatorName() {
        return "AIPValidator_METS";
    }

    /**
     * Treats each child node of the output root as one error. Its node name selects the property
     * aipValidator_METS.bpcError.<name>, whose value is logged and appended with "; ". For
     * example, a root r with two children gives r's open tag, "m1; m2; ", then r's close tag. A
     * root with no children yields an empty string, which the caller reads as a pass.
     */
    private String metsValidate(Document doc, String bpcVersion) throws FrameworkException {
        try {
            String message = "";
            String extendedMessage = "";

            Element root = doc.getDocumentElement();
            if (root.hasChildNodes()) {
                extendedMessage = XMLUtil.openXMLTag(root.getNodeName());
                NodeList nl = root.getChildNodes();
                for (int i = 0; i < nl.getLength(); i++) {
                    // getChildNodes also returns text and comment nodes, so whitespace between
                    // elements is looked up under the name #text like any other child.
                    message = m_framework.getProperty("aipValidator_METS.bpcError." + nl.item(i).getNodeName());
                    m_framework.getLogger().logError(bpcVersion + " METS Validation Error: " + message, 7);
                    extendedMessage = extendedMessage + message + "; ";
                }
                extendedMessage = extendedMessage + XMLUtil.closeXMLTag(root.getNodeName());
                m_framework.getLogger().logMessage("AIPValidator_METS: Performed METS Best Practice Checking for " + bpcVersion + " METS", 10);
            }
            m_framework.getLogger().logMessage("AIPValidator_METS: METS Best Practice Checking for " + bpcVersion + " METS successful", 1);
            return extendedMessage;
        } catch (Exception e) {
            m_framework.getLogger().logError("AIPValidator_METS: METS Best Practice Checker failed." + e, 3);
            throw new FrameworkException(210, "AIPValidator_METS.metsValidate: METS BPC Failed: " + e);
        }
    }

}
