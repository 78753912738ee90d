package org.dordabex.framework.utility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Provider of utility functions for Jhove XML metadata.
 *
 */
public class JhoveUtil {
    private Framework m_framework;
    private Logger m_logger;
    /**
     * All lookups run against this root, so the document must stay unchanged while this object is
     * in use.
     */
    private Element root;

    /**
     * Structure-specific constructor.
     *
     * This constructor is intended for use by Jhove.
     * <p>
     * It assumes that the XML document already satisfies the XML Schema
     * for the jhove format. </p>
     *
     * @param doc A Document object containing XML metadata in the Jhove format.
     * @param fw The framework providing the logger
     */
    public JhoveUtil(Document doc, Framework fw) {
        m_framework = fw;
        m_logger = m_framework.getLogger();
        root = doc.getDocumentElement();
    }

    /**
     * Extract the MimeType or throw an exception
     * <p>
     * This will extract JHOVE Mimetype
     * </p>
     *
     * @return JHOVE MIME type or null when not found
     * @throws FrameworkException if MIME type cannot be extracted
     */
    public String getMimeType() throws FrameworkException {
        // Extract the desired field value from the techinfo
        try {
            // Todo: throw exception if no value found
            return DOMParser.getFirstValue(root, "mimeType", m_logger);

        } catch (Exception e) {
            m_logger.logError("JhoveUtil:getMimeType() " +
                    "Could not extract MIME type", 3);

            throw new FrameworkException(1100,
                "Cannot extract MimeType" + e.getMessage());
        }
    }


    /**
     * Extract the Format Name or throw an exception
     * <p>
     * This will extract JHOVE format
     * </p>
     *
     * @return JHOVE Format or null when not found
     * @throws FrameworkException if format cannot be extracted
     */
    public String getFormat() throws FrameworkException {
        // Extract the desired field value from the techinfo
        try {
            // Todo: throw exception if no value found
            return DOMParser.getFirstValue(root, "format", m_logger);

        } catch (Exception e) {
            m_logger.logError("JhoveUtil:getFormat() " +
                    "Could not extract format", 3);

            throw new FrameworkException(1100,
                "Cannot extract format" + e.getMessage());
        }
    }


    /**
     * Extract the size (in bytes) of the object or return null
     * <p>
     * This will extract JHOVE size
     * </p>
     *
     * @return Size of the object in bytes or null if not found
     * @throws FrameworkException if size cannot be extracted
     */
    public Long getSize() throws FrameworkException {
        // Extract the desired field value from the techinfo
        try {
            // Todo: throw exception if no value found
            Long size = null;
            // Returns the first "size" value in the document; a non-numeric value throws when
            // parsed and is reported as a FrameworkException.
            String charSize = DOMParser.getFirstValue(root, "size", m_logger);

            // If we found one, parse it
            if (charSize != null) 
            {
                size =  new Long(charSize);
            }
            return size;

        } catch (Exception e) {
            m_logger.logError("JhoveUtil:getSize() " +
                    "Could not extract component size.", 3);

            throw new FrameworkException(1100,
                "Cannot extract component size." + e.getMessage());
        }
    }


    /**
     * Extract the checksum of the given type or return null
     * <p>
     * This will extract JHOVE checksum
     * </p>
     *
     * @param checksumType The checksum type e.g. "MD5"
     * @return String The String representation of the checksum
     * @throws FrameworkException if checksum cannot be extracted
     */
    public String getCheckSum(String checksumType) throws FrameworkException {
        // Extract the desired field value from the techinfo
        try {
            // Todo: throw exception if no value found
            String checksum = null;

            // The path matches on local names so it works whatever namespace prefix the document
            // uses; the type is inserted unescaped, so it must not contain a single quote.
            String xPath = "/*[local-name()='jhove']" +
                            "/*[local-name()='repInfo']"+
                            "/*[local-name()='checksums']"+
                            "/*[local-name()='checksum']" +
                            "[@type='" + checksumType + "']";

            String[] desiredValues
                = DOMParser.findValues(root, xPath, m_logger);

            // When several checksums of the same type exist, only the first is returned.
            if (desiredValues != null) 
            {
                checksum = desiredValues[0];
            }
            return checksum;

        } catch (Exception e) {
            m_logger.logError("JhoveUtil:getCheckSum() " +
                    "Could not extract checksum type:" + checksumType, 3);

            throw new FrameworkException(1100,
                "Cannot extract checksum type for components" + e.getMessage());
        }
    }

}
