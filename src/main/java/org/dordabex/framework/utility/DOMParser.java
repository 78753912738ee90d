package org.dordabex.framework.utility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xalan.processor.StylesheetHandler;
import org.apache.xalan.processor.TransformerFactoryImpl;
import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * Static helpers for building, querying, printing, copying and validating W3C DOM trees. Most
 * methods come in pairs where the shorter one passes a null logger. The longer one logs when it
 * has a logger, rethrows a FrameworkException unchanged, and wraps any other failure in
 * FrameworkException 1100 with the method name in the message.
 */
public class DOMParser {

    /*
     * JAXP property used to select the schema language for validation
     */
    private static final String JAXP_SCHEMA_LANGUAGE =
            "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

    /**
     * Value for JAXP_SCHEMA_LANGUAGE. With it set, a validating builder checks against W3C XML
     * Schema rather than a DTD.
     */
    private static final String W3C_XML_SCHEMA =
            "http://www.w3.org/2001/XMLSchema";

    
   /**
     * Sets up the parser for validation etc.
     * 
     * @return  The DocumentBuilder
     */
    public static DocumentBuilder setup() 
        throws FrameworkException
    {
        return setup(null);
    }
     
   /**
     * Sets up the parser for validation etc.
     * @param logger message display object
     * @return  The DocumentBuilder
     */
    public static DocumentBuilder setup(Logger logger) 
        throws FrameworkException
    {
        // Defaults: no validation, namespace aware, entity references not expanded.
        return setup(logger, false, true, false);
    }
    
   /**
     * Sets up the parser for validation etc.
     * @param logger message display object
     * @param validate set to true to do parser validation
     * @param nsAware set to true so that namespaces are preserved
     * @param expandEntities set to true so that external entities are expanded.
     * @return  The DocumentBuilder
     */
    public static DocumentBuilder setup(Logger logger, boolean validate, boolean nsAware, boolean expandEntities) 
        throws FrameworkException
    {
        // No Framework here, so the logger comes only from the argument, and the validation error
        // handler is built with a null Framework.
        return setup(null, logger, validate, nsAware, expandEntities);
    }

    /**
     * Sets up the parser for validation etc.
     * @param fw Framework object
     * @param logger message display object
     * @param validate set to true to do parser validation
     * @param nsAware set to true so that namespaces are preserved
     * @param expandEntities set to true so that external entities are expanded.
     * @return  The DocumentBuilder
     */
    public static DocumentBuilder setup(Framework fw, Logger logger, boolean validate, boolean nsAware, boolean expandEntities) 
        throws FrameworkException
    {
        DocumentBuilder db = null;
        
        // An explicit logger wins; the Framework's logger is only a fallback.
        if ((logger == null) && (fw != null)) {
            logger = fw.getLogger();
        }
        
        try {
            DocumentBuilderFactory dbf
                = DocumentBuilderFactory.newInstance();

            if (logger != null) {
                logger.logMessage("DOMParser.setup: validate is " + validate, 15);
                logger.logMessage("DOMParser.setup: nsAware is " + nsAware, 15);
            }
            
            // Each option is set in its own try so that a parser which rejects one option still
            // gets the others. Such failures are only logged at level 3, and the builder is still
            // returned.
            try {
                dbf.setValidating(validate);
            } catch (Exception v) {
                if (logger != null) logger.logError("DOMParser.setup: unable set validate: " + v, 3);
            }
            
            try {
                dbf.setNamespaceAware(nsAware);
            } catch (Exception n) {
                if (logger != null) logger.logError("DOMParser.setup: unable set nsAware: " + n, 3);
            }
            
            // do not resolve external entities from parsed input
            try {
                // These two features are turned off whatever expandEntities says; expandEntities
                // only controls whether entity reference nodes are replaced in the tree.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception x) {
                if (logger != null) logger.logError("DOMParser.setup: unable to disable external entities: " + x, 3);
            }
            
            // The schema language has to go on the factory before newDocumentBuilder. Without
            // validation it is left unset.
            if (validate == true) {
                try {
                    dbf.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
                } catch (Exception c) {
                    if (logger != null) logger.logError("DOMParser.setup: unable set schema: " + c, 3);
                }
            }
            
            // Unlike the options above, a failure here is not caught locally and ends in
            // FrameworkException 1100 from the outer catch.
            dbf.setExpandEntityReferences(expandEntities);

            if (logger != null) logger.logMessage("DOMParser.setup: done setting options ", 15);
            
            // Every factory setting must come before this call; changes made to dbf afterwards do
            // not affect db.
            db = dbf.newDocumentBuilder();
            
            if (validate == true) {
                try {
                    // Set only when validating, with the Framework possibly null.
                    SAXErrorHandler seh = new SAXErrorHandler(fw, false);
                    db.setErrorHandler(seh);
                } catch (Exception d) {
                    logger.logError("DOMParser.setup: unable set errorhandler: " + d, 3);
                }
            }
            
            return db;
            
        } catch (Exception ex) {
            if (logger != null) logger.logError("DOMParser.setup: " + ex,
                0);
            if (ex instanceof FrameworkException) throw ((FrameworkException) ex);
            throw new FrameworkException(1100, "DOMParser.setup: " + ex);
        }
    }
    
    /**
     * Find elements in an Element object and extract them into a Vector list
     * of values. Assumes that if the first node of the element contains text, 
     * then either one element was found.
     * @param elem element to search for 'getElementsByTagName' match
     * @param name search tag
     * @return extracted values in a Vector
     */
    public static Vector extractList(Element elem, String name) 
        throws FrameworkException
    {
        return extractList(elem, name, null);
    }
    
    /**
     * Find elements in an Element object and extract them into a Vector list
     * of values. Assumes that if the first node of the element contains text, 
     * then either one element was found.
     * @param elem element to search for 'getElementsByTagName' match
     * @param name search tag
     * @param logger message display object 
     * @return extracted values in a Vector
     */
    public static Vector extractList(Element elem, String name, Logger logger) 
        throws FrameworkException
    {
        try {
            // getElementsByTagName searches all descendants in document order, not just direct
            // children, and "*" matches every element.
            NodeList nl = elem.getElementsByTagName(name);
            Element element = null;
            Vector values = new Vector(nl.getLength());
            String retval = null;
            for(int n = 0; n < nl.getLength(); n++) {
                element = (Element) nl.item(n);
                // For a found element this is never null, so an element with no direct text adds
                // an empty string. Text inside CDATA sections or nested elements is not included.
                retval = getSimpleElementText(element);
                if (retval != null) {
                    values.addElement(retval);
                }
            }
            return values;
        } catch(Exception ex) {
            if (logger != null) logger.logError(ex.getMessage(), 0);
            if (ex instanceof FrameworkException) throw ((FrameworkException) ex);
            throw new FrameworkException(1100, "DOMParser.extractList: " + ex.getMessage());
        }
    }


    /**
     * Find multiple elements within the  element and add each one to a vector list
     * @param elem element to search for 'getElementsByTagName' match
     * @param name name of element to find
     * @return extracted element in a Vector
     */
    public static Vector extractElementList(Element elem, String name) 
        throws FrameworkException
    {
        return extractElementList(elem, name, null);
    }

    /**
     * Find multiple elements within the  element and add each one to a vector list
     * @param elem element to search for 'getElementsByTagName' match
     * @param name name of element to find
     * @param logger message display object 
     * @return extracted element in a Vector
     */
    public static Vector extractElementList(Element elem, String name, Logger logger) 
        throws FrameworkException
    {
        try {
            // Same descendant search as extractList. The elements themselves are returned, so
            // changes to them change the source tree.
            NodeList nl = elem.getElementsByTagName(name);
            Element element = null;
            Vector values = new Vector(nl.getLength());
            String retval = null;
            for(int n = 0; n < nl.getLength(); n++) {
                element = (Element) nl.item(n);
                if (element != null) {
                    values.addElement(element);
                }
            }
            return values;
        } catch(Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.extractElementList: " + e.getMessage());
        }
    }    

    /**
     * Finds the nth instance of aa name starting with the given element. Assume
     * that one node with the sought name is found or none.
     * @param elem name search starting point
     * @param name element to find
     * @param inx number to return (0 based)
     * @return String representation of the element or null if instance not found.
     */
    public static String getNodeString(Element elem, String name, int inx) 
        throws FrameworkException
    {
        return getNodeString(elem, name, inx, null);
    }

    /**
     * Finds the nth instance of aa name starting with the given element. Assume
     * that one node with the sought name is found or none.
     * @param elem name search starting point
     * @param name element to find
     * @param inx number to return (0 based)
     * @param logger message display object 
     * @return String representation of the element or null if instance not found.
     */
    public static String getNodeString(Element elem, String name, int inx, Logger logger) 
        throws FrameworkException
    {
        try {
            // The index is 0 based over all descendants named name, in document order. An inx past
            // the end returns null below. A negative inx also yields null, because NodeList.item
            // returns null out of range and getSimpleElementText returns null for null.
            NodeList nl = elem.getElementsByTagName(name);
            
            // if equal then instance asked for does not exist
            if (inx >= nl.getLength()) {
                return null;
            }
            
            Element element = null;
            String retval = null;
            
            // return the string at the index passed in
            element = (Element) nl.item(inx);
            // Returns "" rather than null when the element exists but has no direct text, so
            // callers can tell a missing element from an empty one.
            return getSimpleElementText(element);
            
        } catch(Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.getNodeString: " + e.getMessage());
        }
    }

    /**
     * Get the child elements of element and return them in a vector.
     * @param elem element to get children from
     * @param elementName only add children with this name (null for all)
     * @return childList list of child elements, or null if none
     */
    public static Vector getChildList(Element elem, String elementName)  
        throws FrameworkException
    {
        return getChildList(elem, elementName, null);
    }

    /**
     * Get the child elements of element and return them in a vector.
     * @param elem element to get children from
     * @param elementName only add children with this name (null for all)
     * @param logger message display object 
     * @return childList list of child elements, or null if none
     */
    public static Vector getChildList(Element elem, String elementName, Logger logger)  
        throws FrameworkException
    {
        try {
            // Only direct children are examined, unlike the getElementsByTagName methods. The
            // result is null, never an empty Vector, when elem is null or nothing matches, so
            // callers must check for null. The name match compares the full tag name including any
            // prefix, so "dc:title" does not equal "title".
            if (elem == null) return null;
            NodeList nl = elem.getChildNodes();
            if (nl == null) return null;

            Element element = null;
            Vector retlist = new Vector(100);
            for(int n = 0; n < nl.getLength(); n++) {
                
                // only element nodes are added
                if (nl.item(n).getNodeType() == Node.ELEMENT_NODE) {

                    element = (Element) nl.item(n);
                    if (elementName == null) {
                        retlist.addElement(element);
                    } else {
                        if (elementName.equals(element.getTagName())) {
                            retlist.addElement(element);
                        }
                    }
                }
                
            }
            
            if (retlist.size() != 0) {
                return retlist;
            }
            return null;
        } catch(Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.getChildList: " + e.getMessage());
        }
    }
    
    /**
     * Get the child list starting with element and put them into a hash
     * @param elem element to get children from
     * @param elementName only add children with this name
     * @param attrName the child attribute whose value is the hash key
     * @return childList hash of child elements keyed by attribute value
     */
    public static Hashtable getChildHash(Element elem, String elementName, String attrName)  
        throws FrameworkException
    {
        return getChildHash(elem, elementName, attrName, null);
    }

    /**
     * Get the child list starting with element and put them into a hash
     * @param elem element to get children from
     * @param elementName only add children with this name
     * @param attrName the child attribute whose value is the hash key
     * @param logger message display object 
     * @return childList hash of child elements keyed by attribute value
     */
    public static Hashtable getChildHash(Element elem, String elementName, 
        String attrName, Logger logger)  
        throws FrameworkException
    {
        try {
            if (elem == null) return null;
            NodeList nl = elem.getChildNodes();
            if (nl == null) return null;

            Node child = null;
            Element element = null;
            Hashtable retlist = new Hashtable(100);
            for(int n = 0; n < nl.getLength(); n++) {
                
                child = nl.item(n);
                // only element nodes are added
                if (child.getNodeType() == Node.ELEMENT_NODE) {

                    element = (Element) child;
                    // elementName is required here. A null name fails with FrameworkException 1100
                    // rather than matching all children.
                    if (elementName.equals(element.getTagName())) {
                        // getAttribute returns an empty string, not null, for a missing attribute,
                        // so children without it are stored under the empty key. When keys repeat,
                        // the later child replaces the earlier one.
                        String keyValue = element.getAttribute(attrName);
                        if (keyValue != null) {
                            retlist.put(keyValue, element);
                        }
                    }
                }
            }
            
            if (retlist.size() != 0) {
                return retlist;
            }
            return null;
        } catch(Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.getChildHash: " + e.getMessage());
        }
    }
    
    /**
     * Get the child list starting with element and put them into a hash
     * @param elem element to get children from (keys are the child tag names)
     * @return childList hash of key value pairs from child elements
     */
    public static Hashtable getChildHash(Element elem)  
        throws FrameworkException
    {
        return getChildHash(elem, null);
    }

    /**
     * Get the child list starting with element and put them into a hash
     * @param elem element to get children from (keys are the child tag names)
     * @param logger message display object 
     * @return childList hash of key value pairs from child elements
     */
    public static Hashtable getChildHash(Element elem, Logger logger)  
        throws FrameworkException
    {
        try {
            if (elem == null) return null;
            NodeList nl = elem.getChildNodes();
            if (nl == null) return null;

            Node child = null;
            Element element = null;
            String key = null;
            String value = null;
            // Keyed by tag name, so for repeated tags such as <a>1</a><a>2</a> only the last
            // value, "2", is kept. The value is never null, which Hashtable requires, since
            // getSimpleElementText returns "" for elements without text.
            Hashtable retlist = new Hashtable(nl.getLength());
            for(int n = 0; n < nl.getLength(); n++) {
                
                child = nl.item(n);
                // if element node then add tag name and text
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    element = (Element) child;
                    key = element.getTagName();
                    value = getSimpleElementText(element);
                    
                    retlist.put(key, value);
                } 
            }
            
            if (retlist.size() != 0) {
                return retlist;
            }
            return null;
        } catch(Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.getChildHash: " + e.getMessage());
        }
    }
    
    /**
     * Finds the first instance of a name starting with the given element.
     * @param elem name search starting point
     * @param name element to find
     * @return Element from the search or null if not found
     */
    public static Element getFirstNode(Element elem, String name) 
        throws FrameworkException
    {
        return getFirstNode(elem, name, null);
    }
    
    /**
     * Returns the first element named name anywhere below elem in document order, which can be a
     * deeper descendant rather than a direct child. Returns null when there is none.
     */
    public static Element getFirstNode(Element elem, String name, Logger logger) 
        throws FrameworkException
    {
        try {
            NodeList nl = elem.getElementsByTagName(name);
            
            // just return 1st node, return null if none found
            int n = 0;
            if (n >= nl.getLength()) {
                return null;
            }
            
            Element element = (Element) nl.item(n);
            return element;
        } catch(Exception e) {
            if(logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.getFirstNode: " + e.getMessage());
        }

    }
    
    /**
     * Given an element with a name, find the first attribute in a list
     * of them with the given attribute name= attribute value within the 
     * name element tag.  This is sort of a shallow search.
     * @param elem name search starting point
     * @param name element name to find
     * @param attrName look for this attribute name
     * @param attrValue attibute match string
     * @return Element name element or null if not found
     */
    public static Element getFirstElementAttribute(Element elem, String name, String attrName, String attrValue, Logger logger) 
        throws FrameworkException
    {
        // Any null argument means no search and a null result.
        if ((elem == null) || (attrName == null) || (attrValue == null) || (name == null)) {
            return null;
        }

        try {
            NodeList nl = elem.getElementsByTagName(name);
            
            Attr id = null;
            Node node = null;
            
            Element found = null;
            Element element = null;
            for(int n = 0; n < nl.getLength(); n++) {

                node = nl.item(n);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    element = (Element) nl.item(n);
                    // getAttributeNode returns null when the attribute is absent, so those
                    // elements are skipped. The value match is exact and case sensitive.
                    id = element.getAttributeNode(attrName);
                    
                    // return if found
                    if (id != null) {
                        if (id.getNodeValue().equals(attrValue)) {
                            // return the node
                            return element;
                        }
                    } 
                }
            }
            
        } catch(Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.getFirstNode: " + e.getMessage());
        }

        return null;
    }
    
      /**
       * get the element text that has a two level hierarchy
       */
    public static String getDoubleValue(Element elem, String name1, String name2) 
        throws FrameworkException
    {
        return getDoubleValue(elem, name1, name2, null);
    }
    
      /**
       * get the element text that has a two level hierarchy
       */
    public static String getDoubleValue(Element elem, String name1, String name2, Logger logger) 
        throws FrameworkException
    {
        try {
            // For example, with elem <r><b><c>x</c></b></r>, name1 "b" and name2 "c" return "x".
            // Both lookups search all descendants, so the first "c" is found at any depth below
            // the first "b". If either is absent the result is null.
            Element tmpele = getFirstNode(elem, name1, logger);
            if (tmpele == null) return null;
            return getFirstValue(tmpele, name2);
        } catch(Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.getDoubleValue: " + e.getMessage());
        }
    }
    
    
    /**
     * Finds the first instance of a name by the given element and returns
     * its text value.
     * @param elem name search starting point
     * @param name element to find
     * @return text of the element found or null if not found
     */
    public static String getFirstValue(Element elem, String name) 
        throws FrameworkException
    {
        return getFirstValue(elem, name, null);
    }
    
    /**
     * Null when no element named name exists below elem, and "" when it exists without direct
     * text.
     */
    public static String getFirstValue(Element elem, String name, Logger logger) 
        throws FrameworkException
    {
        try {
            String retval = getSimpleElementText(getFirstNode(elem, name));    
            return retval;
        } catch(Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.getFirstValue: " + e.getMessage());
        }
    }
    
    /**
     * Concatenate the values of the direct text children of the specified
     * node into a single returned string.
     * 
     * @param node The element whose text is desired.
     *
     * @return The text within that element, an empty string if the
     * element contained no text children, or null if node is null.
     */
    public static String getSimpleElementText(Element node) 
        throws FrameworkException
    {
        return getSimpleElementText(node, null);
    }
    
    /**
     * Only direct TEXT_NODE children count, so for <a>x<b>y</b>z</a> the result is "xz"; CDATA
     * sections and comments are skipped. This overload takes any Node. For a Document, whose
     * children are never text, it returns "".
     */
    public static String getSimpleElementText(Node node, Logger logger) 
        throws FrameworkException
        {

        try {
            if (node == null) return null;
            StringBuffer sb = new StringBuffer();
            NodeList children = node.getChildNodes();

            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);

                // Accumulate text data only
                if (child.getNodeType() == Node.TEXT_NODE) {
                    sb.append(child.getNodeValue());
                }
            }

            return sb.toString();
        } catch(Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.getSimpleElementText: " + e.getMessage());
        }
    }

    /**
     * Set DOM from XML
     * @param xml XML text (assume decoded)
     * @return xml element containing DOM data
     */
    public static Element setDOM(String xml) 
        throws FrameworkException
    {
        return setDOM(xml, null);
    }
    
    /**
     * Parses as UTF-8, namespace aware and without validation, and returns the root element.
     * Returns null only when xml is null.
     */
    public static Element setDOM(String xml, Logger logger) 
        throws FrameworkException
    {
        Document doc = stringToDOM(xml, logger, "utf-8", false, true, false);
        if (doc == null) return null;
        return doc.getDocumentElement();
    }

    /**
     * Set document from string.
     * @param response string to parse
     * @return parsed document
     */
    public static Document getDocument(String response) 
        throws FrameworkException
    {
        return getDocument(response, null);
    }
    
    /**
     * Same parse settings as setDOM, but returns the whole Document.
     */
    public static Document getDocument(String response, Logger logger) 
        throws FrameworkException
    {
        return stringToDOM(response, logger, "utf-8", false, true, false);
    }

    /**
     * Set DOM from string containing XML
     * @param xmlString string xml
     * @return document parsed document
     */
    public static Document stringToDOM(String xmlString) 
        throws FrameworkException
    {
        return stringToDOM(xmlString, null);
    }
    
    public static Document stringToDOM(String xmlString, Logger logger) 
        throws FrameworkException
    {
        return stringToDOM(xmlString, logger, "utf-8", false, true, false);
    }

    /**
     * Set DOM from string containing XML
     * @param xmlString string xml
     * @param logger message display object
     * @param ctype content type of field (e.g. 'utf-8')
     * @param validate should validation be done
     * @param nsAware is namespace preserved
     * @param expandEntities should entities be kept real or compacted
     * @return document parsed document
     */
    public static Document stringToDOM(String xmlString, Logger logger,
        String ctype, boolean validate, boolean nsAware, boolean expandEntities) 
        throws FrameworkException
    {
        Document doc = null;
        String xmlBuild = null;
        try {
            // A null string gives null rather than an exception.
            if (xmlString == null) return null;
            // The string is first turned into bytes with the platform default charset and passed
            // through StringUtil.byteArrToString, then encoded again with ctype below.
            xmlBuild = StringUtil.byteArrToString(xmlString.getBytes());
            // The parser detects the encoding from these bytes and any XML declaration, so
            // non-ASCII text comes through intact only when ctype agrees with the declared
            // encoding. An unknown ctype name throws UnsupportedEncodingException, which is
            // reported as FrameworkException 1100.
            ByteArrayInputStream iStream =
                new ByteArrayInputStream(xmlBuild.getBytes(ctype));
            doc = doParse(iStream, logger, validate, nsAware, expandEntities);
            if (doc != null) {
                return doc;
            }
        } catch(Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.stringToDOM: " + e.getMessage());
        }

        return null;
    }

    /**
     * Does the parse sequence to create the DOM from the given input
     * stream.
     * @param istream input stream for parsing
     * @return Document parsed document
     */
    public static Document doParse(InputStream istream) 
        throws FrameworkException
    {
        return doParse(istream, null);
    }
    
    /**
     * Defaults: no validation, namespace aware, entity references not expanded.
     */
    public static Document doParse(InputStream istream, Logger logger) 
        throws FrameworkException
    {
        return doParse(istream, logger, false, true, false);
    }
    
    /**
     * Does the parse sequence to create the DOM from the given input
     * stream.
     * @param istream input stream for parsing
     * @return Document parsed document
     */
    public static Document doParse(InputStream istream, Logger logger, 
        boolean validate, boolean nsAware, boolean expandEntities)
        throws FrameworkException
    {
        try {
            DocumentBuilder db = setup(logger, validate, nsAware, expandEntities);
            // Installed after setup and before parse, replacing the handler setup attached, so
            // validation reports go to the logger-based handler.
            if (validate == true) {
                db.setErrorHandler(new SAXErrorHandler(logger));
            }

            // SAX and I/O failures from the parse come back as FrameworkException 1100.
            return db.parse(istream);
        } catch(Exception e) {
            if (logger != null) logger.logError("DOMParser.doParse: " + e, 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.doParse: " + e);
        }
    }

    /**
     * Does the parse sequence to create the DOM from the given URL
     * stream. Note: XML should be encoded.
     * @param inurl url of input for parse
     * @return Document parsed document
     */
    public static Document doParse(String inurl, Logger logger, boolean validate, boolean nsAware, boolean expandEntities)
        throws FrameworkException
    {
        try {
            DocumentBuilder db = setup(logger, validate, nsAware, expandEntities);

            if (validate == true) {
                db.setErrorHandler(new SAXErrorHandler(logger));
            }
            
            // inurl is resolved as a URI and fetched by the parser; it is not XML text. Content
            // held in a string goes through stringToDOM instead.
            Document d = db.parse(inurl);

            return d;
        } catch(Exception e) {
            if (logger != null) logger.logError("DOMParser.doParse: " + e, 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.doParse: " + e);
        }
    }

    /**
     * This routine converts a Document into a string.
     * @param doc is the document object
     * @return String is the document as a string
     */
    public static String documentToString(Document doc)
        throws TransformerException
    {
        DOMSource domSource = new DOMSource(doc);
        StringWriter stringWriter = new StringWriter();
        StreamResult result = new StreamResult(stringWriter);

        TransformerFactory tFactory = 
            TransformerFactory.newInstance();

        Transformer transformer = tFactory.newTransformer();
        // Output is indented, so serializing and reparsing adds whitespace text nodes that the
        // source document may not have. Failures surface as TransformerException, not
        // FrameworkException.
        transformer.setOutputProperty(OutputKeys.INDENT,"yes");
        transformer.transform(domSource,result);

        return stringWriter.toString();
    }
    
    /**
     * Sets bindings and looks for nodelist in xml.
     *
     * @param node DOM node to search
     * @param expression  XPath expression
     * @param prefix prefix to use in search
     * @param uri uri to use in search
     *
     * @return NodeList containing the found Nodes values.
     */
    public static NodeList getNodeListWithBinding(Node node,
        String expression, String prefix, String uri) 
        throws FrameworkException
    {
        return getNodeListWithBinding(node, expression, prefix, uri, null);
    }
     
    /**
     * Sets bindings and looks for nodelist in xml.
     *
     * @param node DOM node to search
     * @param expression  XPath expression
     * @param prefix prefix to use in search
     * @param uri uri to use in search
     * @param logger message display object
     *
     * @return NodeList containing the found Nodes values.
     */
    public static NodeList getNodeListWithBinding(Node node,
        String expression, String prefix, String uri, Logger logger) 
        throws FrameworkException
    {
        NodeList foundNodes = null;

        try {
            TransformerFactoryImpl tfactim = new TransformerFactoryImpl();
            // The StylesheetHandler serves as the prefix resolver for XPathAPI.eval. Only the one
            // prefix to uri mapping registered on it is available to the expression; for example,
            // prefix "dc" lets the expression use dc:title.
            StylesheetHandler sh = new StylesheetHandler(tfactim);

            sh.startPrefixMapping(prefix, uri);
            XObject all = XPathAPI.eval(node, expression,sh);
            // nodelist() throws when the expression yields a string, number or boolean, and that
            // ends up as FrameworkException 1100.
            foundNodes = all.nodelist();
            
        } catch (Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.getNodeListWithBinding: " + e.getMessage());
        }
        
        return foundNodes;
    }

    /**
     * Looks for nodelist in xml.
     *
     * @param node DOM node to search
     * @param expression  XPath expression
     *
     * @return NodeList containing the found Nodes values.
     */
    public static NodeList getNodeList(Node node, String expression) 
        throws FrameworkException
    {
        return getNodeList(node, expression, null);
    }
          
    /**
     * Looks for nodelist in xml.
     *
     * @param node DOM node to search
     * @param expression  XPath expression
     *
     * @return NodeList containing the found Nodes values.
     */
    public static NodeList getNodeList(Node node, String expression, Logger logger) 
        throws FrameworkException
    {
        NodeList foundNodes = null;
        
        try {
            // Prefixes in the expression resolve against the namespace declarations in scope at
            // node.
            foundNodes = XPathAPI.selectNodeList(node, expression);
        } catch (Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.getNodeList: " + e.getMessage());
        }
        
        return foundNodes;
    }
    
    /**
     * Return NodeList as string
     */
    public static String nodeListToString(NodeList nl)
        throws FrameworkException
    {
        return nodeListToString(nl, null);
    }
    
    /**
     * Return NodeList as string
     * @return String
     */
    public static String nodeListToString(NodeList nl, Logger logger)
        throws FrameworkException
    {
        try {
            StringBuffer buf = new StringBuffer("");
            int len = nl.getLength();
            // Debug dump in an XML-like shape. Names and values are not escaped, so the output
            // need not be well formed. An empty list gives <nodelist len="0"></nodelist>.
            buf.append("<nodelist len=\"" + len + "\">");
            for (int i = 0; i < len; i++) {
                buf.append(nodeToString(nl.item(i)));
            }
            buf.append("</nodelist>");
            return buf.toString();
        } catch (Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            // Every failure, including a FrameworkException from nodeToString, is rewrapped with
            // code 1100.
            throw new FrameworkException(1100, "DOMParser.nodeListToString: " + e.getMessage());
        }
    }
    
    /**
     * Return Node as string.
     */
    public static String nodeToString(Node n)
        throws FrameworkException
    {
        return nodeToString(n, null);
    }
    
    /**
     * Return Node as string
     * @return String
     */
    public static String nodeToString(Node n, Logger logger)
        throws FrameworkException
    {
        try {
            StringBuffer buf = new StringBuffer("");
            // A null node is printed as a placeholder instead of failing.
            if (n == null) {
                buf.append("<node type=\"null\"></node>");
                return buf.toString();
            }
            buf.append("<node name=\"");
            buf.append(n.getNodeName());
            buf.append("\" type=\"");
            buf.append(nodeTypeToString(n.getNodeType()));
            buf.append("\" children=\"");
            buf.append(n.hasChildNodes());
            buf.append("\">");
            // Only elements have an attribute map; other node types return null here, which also
            // stops the recursion through nodeAttributesToString after one level.
            NamedNodeMap nnm = n.getAttributes();
            if (nnm != null) {
                buf.append(nodeAttributesToString(nnm));
            }
            // getNodeValue is null for elements, and StringBuffer.append prints that as "null".
            buf.append(n.getNodeValue());
            buf.append("</node>");
            return buf.toString();
        } catch (Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.nodeToString: " + e.getMessage());
        }
    }

    /**
     * Return Node attributes as string.
     */
    public static String nodeAttributesToString(NamedNodeMap nnm)
        throws FrameworkException
    {
        return nodeAttributesToString(nnm, null);
    }
    
    /**
     * Return Node attributes as string
     * @return String
     */
    public static String nodeAttributesToString(NamedNodeMap nnm, Logger logger)
        throws FrameworkException
    {
        try {
            StringBuffer buf = new StringBuffer("");
            if (nnm == null) {
                buf.append("<attrs/>");
                return buf.toString();
            }
            int len = nnm.getLength();
            buf.append("<attrs num=\"" + len + "\">");
            for (int i = 0; i < len; i++) {
                Node a = nnm.item(i);
                buf.append(nodeToString(a));
            }
            buf.append("</attrs>");
            return buf.toString();
        } catch (Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            if (e instanceof FrameworkException) throw ((FrameworkException) e);
            throw new FrameworkException(1100, "DOMParser.nodeAttributesToString: " + e.getMessage());
        }
    }
    
    /**
     * Return Node type as a string.
     * @return String
     */
    public static String nodeTypeToString(short t)
        throws FrameworkException
    {
        return nodeTypeToString(t, null);
    }
    
    /**
     * Return Node type as a string.
     * @return String
     */
    public static String nodeTypeToString(short t, Logger logger)
        throws FrameworkException
    {
        try {
            switch (t) {
              
              case Node.ELEMENT_NODE:
                  return "ELEMENT_NODE";
              case Node.ATTRIBUTE_NODE:
                  return "ATTRIBUTE_NODE";
              case Node.TEXT_NODE:
                  return "TEXT_NODE";
              case Node.CDATA_SECTION_NODE:
                  return "CDATA_SECTION_NODE";
              case Node.ENTITY_REFERENCE_NODE:
                  return "ENTITY_REFERENCE_NODE";
              case Node.ENTITY_NODE:
                  return "ENTITY_NODE";
              case Node.PROCESSING_INSTRUCTION_NODE:
                  return "PROCESSING_INSTRUCTION_NODE";
              case Node.COMMENT_NODE:
                  return "COMMENT_NODE";
              case Node.DOCUMENT_NODE:
                  return "DOCUMENT_NODE";
              case Node.DOCUMENT_TYPE_NODE:
                  return "DOCUMENT_TYPE_NODE";
              case Node.DOCUMENT_FRAGMENT_NODE:
                  return "DOCUMENT_FRAGMENT_NODE";
              case Node.NOTATION_NODE:
                  return "NOTATION_NODE";
            }
            // Codes outside the twelve DOM node types map to "#UNKNOWN".
            return "#UNKNOWN";
        } catch (Exception e) {
            if (logger != null) logger.logError(e.getMessage(), 0);
            throw new FrameworkException(1100, "DOMParser.nodeTypeToString: " + e.getMessage());
        }
    }
   
     
    /**
     * Selects the nodes matching the XPath expression and returns the text
     * of each selected text node and of the direct text children of each
     * selected node. This is used in circumstances like in the METS file
     * where there is something akin to:
     * 
     * <dmdSec>
     *   <mdWrap MDTYPE="DC">
     *     <xmlData>
     *       <dc:isPartOf>Example Collection</dc:isPartOf>
     *     </xmlData>
     *   </mdWrap>
     * </dmdSec>
     * 
     * @param node   the node to begin the search from
     * @param expression   the XPath to the node to find
     *
     * @return  result of search, or null if nothing was found.
     */
    public static String[] findValues(Node node, String expression) 
        throws FrameworkException
    {
        return findValues(node, expression, null);
    }

    
    /**
     * Selects the nodes matching the XPath expression and returns the text
     * of each selected text node and of the direct text children of each
     * selected node. This is used in circumstances like in the METS file
     * where there is something akin to:
     * 
     * <dmdSec>
     *   <mdWrap MDTYPE="DC">
     *     <xmlData>
     *       <dc:isPartOf>Example Collection</dc:isPartOf>
     *     </xmlData>
     *   </mdWrap>
     * </dmdSec>
     * 
     * @param node   the node to begin the search from
     * @param expression   the XPath to the node to find
     * @param logger message display object
     *
     * @return  result of search, or null if nothing was found.
     */
    public static String[] findValues(Node node, String expression, Logger logger) 
        throws FrameworkException
        {
        String[] stringValues = null;
        ArrayList values = new ArrayList();
        String found = null;
        Node eachNode = null;
        NodeList eachChildren = null;
        Node eachChild = null;
        
        try{
            // getNodeList gets no logger here; its failures are logged and rewrapped by the catch
            // below.
            NodeList foundNodes = getNodeList(node, expression);
            int length = foundNodes.getLength();
            int counter = 0;
            
            // Each matched node adds its own value if it is a text node, then the values of its
            // direct text children; deeper text is not collected. For example, selecting
            // <a>x<b>y</b></a> yields {"x"}. With no matches the result stays null.
            for(int i = 0; i < length; i++) {

                eachNode = foundNodes.item(i);
                if ((eachNode.getNodeType() == Node.TEXT_NODE) && (eachNode != null) && (eachNode.getNodeValue() != null)) {
                    found = eachNode.getNodeValue();
                    if (found != null) {
                        values.add(found);
                    }
                    counter++;
                }
                
                // see if additional children exist
                eachChildren = eachNode.getChildNodes();
                for (int z = 0; z<eachChildren.getLength();z++) {
                    eachChild = eachChildren.item(z);
                    if ((eachChild.getNodeType() == Node.TEXT_NODE) && (eachChild != null) && (eachChild.getNodeValue() != null)) {
                        found = eachChild.getNodeValue();
                        if (found != null) {
                            values.add(found);
                        }
                        counter++;
                    }
                }
                
                // Create the array that will be returned.
                stringValues = new String[values.size()];

                // XXX need to rework things so that multiple levels of children are handled

                // Add the found values into the array.
                for(int z = 0; z < values.size(); z++)	{
                    if (values.get(z) != null) {
                        stringValues[z] = (String) values.get(z);
                    }
                }
                if ((values.size() == 0) && (i == length - 1)) return null;
                
            }
        } catch(Exception e) {
            if(logger != null) logger.logError(e.getMessage(), 0);
            // Every failure, including a FrameworkException, is rewrapped with code 1100.
            throw new FrameworkException(1100, "DOMParser.findValues: " + e.getMessage());
        }
        return stringValues;
    }
    
    /**
     * Does a schema validation on the incoming Document.
     * @param document
     * @param logger
     * @param schemaNamespace namespace that will be searched for in doc.
     * @param schemaValue value representing where schema is located that
     *   corresponds to schemaNamespace.
     * @return true if the document validates, otherwise false.
     */
    public static boolean validateSchema(Document document, Logger logger,
                                        String schemaNamespace, String schemaValue) 
    {
        return validateSchema(document, logger, schemaNamespace, schemaValue, null, 0);
    }
    

    /**
     * Does a schema validation on the incoming Document. The boolean that is returned represents 
     * whether the schema passed or failed. 
     * @param document
     * @param logger
     * @param schemaNamespace namespace that will be searched for in doc.
     * @param schemaValue value representing where schema is located that
     *   corresponds to schemaNamespace.
     * @param fw Framework to use for SAXErrorHandler
     * @param validationLeniency validation leniency level (set to 0 for undefined)
     * @return true if the document validates, otherwise false.
     */
    public static boolean validateSchema(Document document, Logger logger,
                                        String schemaNamespace, String schemaValue, Framework fw, int validationLeniency) 
    {
        boolean schemaResult = true;
     
        try {
            // The document is serialized and reparsed because the Xerces parser validates while it
            // parses text, not an existing DOM tree.
            StringReader stringReader = new StringReader(DOMParser.documentToString(document));
            
            // report is off here and the returned findings are discarded. The result is false only
            // when validation throws, so findings the handler records without throwing leave it
            // true.
            schemaValidation(stringReader, schemaNamespace, schemaValue, fw, false, logger, validationLeniency,null);

        } catch (Exception e) {
            if (logger != null) {
                logger.logError("validateSchema: Failure in validating against schema.", 3);
            }
        
            schemaResult = false;
        }
        
        return schemaResult;
    }
    

    /**
     * Does a schema validation on the incoming Document. The Vector list that is returned represents 
     * any error(s) that are found. This Vector list should be checked for data being present.
     * In the case of the arg 'report' being true, all validations findings will be returned sorted as 
     * fatal, error and warning.
     * @param document
     * @param logger
     * @param schemaNamespace namespace that will be searched for in doc.
     * @param schemaValue value representing where schema is located that
     *   corresponds to schemaNamespace.
     * @param fw Framework to use for SAXErrorHandler
     * @param validationLeniency validation leniency level (set to 0 for undefined)
     * @param report should report be turned on?
     * @return 
     */
    public static Vector validateSchemaReport(Document document, Logger logger,
            String schemaNamespace, String schemaValue, Framework fw, int validationLeniency, boolean report) throws FrameworkException 
    {
        return validateSchemaReport(document, logger,
           schemaNamespace, schemaValue, fw, validationLeniency, null, report);
    }
            
   /**
    * Does a schema validation on the incoming Document. The Vector list that is returned represents 
    * any error(s) that are found. This Vector list should be checked for data being present.
    * In the case of the arg 'report' being true, all validations findings will be returned sorted as 
    * fatal, error and warning.
    * @param document
    * @param logger
    * @param schemaNamespace namespace that will be searched for in doc.
    * @param schemaValue value representing where schema is located that
    *   corresponds to schemaNamespace.
    * @param fw Framework to use for SAXErrorHandler
    * @param validationLeniency validation leniency level (set to 0 for undefined)
    * @param validationName name to be used for validation threshold result display
    * @param report should report be turned on?
    * @return 
    */
    public static Vector validateSchemaReport(Document document, Logger logger,
            String schemaNamespace, String schemaValue, Framework fw, int validationLeniency, 
            String validationName, boolean report) throws FrameworkException 
    {

        Vector results = new Vector();

        try {
            StringReader stringReader = new StringReader(DOMParser.documentToString(document));
            // The Framework logger is used only when no logger was passed.
            if ((logger == null) && (fw != null)) {
                logger = fw.getLogger();
            }

            results = schemaValidation(stringReader, schemaNamespace, schemaValue, fw, report, logger, validationLeniency,validationName);

        } catch (Exception e) {
            if (logger != null) {
                logger.logError("validateSchema: Failure in validating schema.", 3);
            }
            // Failures use code 210 here, not 1100, and the cause is kept.
            throw new FrameworkException(210,e);
        }

        return results;
    }
    
    /**
     * Parses the text with a new Xerces parser that has XML Schema validation on, routing findings
     * to a SAXErrorHandler whose collected errors are returned.
     */
    private static Vector schemaValidation(StringReader stringReader, String schemaNamespace, String schemaValue, Framework fw, boolean report, Logger logger, int validationLeniency, String validationName) throws Exception {
        Vector results = null;
        if (report == true) {
            results = new Vector();
        }
        
        org.apache.xerces.parsers.DOMParser xercesParser = new org.apache.xerces.parsers.DOMParser();
            
        // Both parts are needed to form the property's "namespace location" pair; for example "ns"
        // and "s.xsd" give "ns s.xsd". Without them the parser relies on schema hints in the
        // document itself.
        if ((StringUtil.isNotEmpty(schemaNamespace)) && (StringUtil.isNotEmpty(schemaValue))) {
            xercesParser.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation",
                    schemaNamespace + " " + schemaValue);
        }
        
        // Both features must be on: the SAX validation feature turns validation on, and the schema
        // feature makes it use XML Schema.
        xercesParser.setFeature("http://apache.org/xml/features/validation/schema", true);
        xercesParser.setFeature("http://xml.org/sax/features/validation", true);
        SAXErrorHandler seh = null;
        // Only the Framework-based handler receives the report flag; the logger-based one is built
        // without it.
        if (fw != null) {
            seh = new SAXErrorHandler(fw, report);
        }
        else {
            seh = new SAXErrorHandler(logger);
        }
        
        if(StringUtil.isNotEmpty(validationName)) {
            // For example, a validationName of "mets" gives the type
            // "validation.threshold.mets.off".
            seh.setType("validation.threshold."+validationName+".off");
            logger.logMessage("seh has type "+seh.getType(), 15);
        }
        
        // Leniency is applied only when NumUtil does not treat it as null; 0 is the value given
        // for undefined.
        if(!NumUtil.intIsNull(validationLeniency))
        {
        	seh.setLeniency(validationLeniency);
        }
        
        xercesParser.setErrorHandler(seh);
        
        InputSource is = new InputSource(stringReader);
        
        xercesParser.parse(is);
        // Whatever the handler collected replaces the Vector created above.
        results = seh.getErrors();
        
        return results;
    }
    
    
    /**
     * Copy the document passed in and return the new copy.
     * @param document document to copy
     * @param logger message log object
     */
    public static Document cloneDocument(Document document, Logger logger) {
    	
    	// A null document gives null, and so does any failure below, which is logged instead of
    	// thrown.
    	if (document==null) return null;
    
        try
        {
            TransformerFactory factory = TransformerFactory.newInstance() ;
            Transformer mIdentityTransformer = factory.newTransformer() ;
            // A DOMResult with no node makes the identity transform build a new Document, which is
            // the copy.
            DOMResult result = new DOMResult() ;
            mIdentityTransformer.transform(new DOMSource(document), result) ;
            return (Document)result.getNode() ;
        }
        catch(Exception ex)
        {
        	if (logger!=null) {
        		logger.logError("cloneDocument: exception:"+ex, 3);
        	}
            return null ;
        }
    }    

    /**
     * Copy the document passed in by serializing and reparsing it.
     * @param document document to copy
     * @param logger message log object
     */
    public static Document cloneDocumentString(Document document, Logger logger) {
        
        if (document==null) return null;
        
        try
        {
            // Goes through text, so the copy gets the whitespace from indented output and the
            // default stringToDOM settings: UTF-8, namespace aware, no validation.
            String docString = DOMParser.documentToString(document);
            if (logger != null) logger.logMessage("DOMParser.cloneDocument:"+docString, 10);
            return DOMParser.stringToDOM(docString,logger);
        }
        catch(Exception ex)
        {
            if (logger!=null) {
                logger.logError("cloneDocument: exception:"+ex, 3);
            }
            return null ;
        }
    }    

    /**
     * Deep copy the element passed in and return the new copy.
     * @param ele element to copy
     * @param logger message log object
     */
    public static Element cloneTree(Element ele, Logger logger) {

        if (ele==null) return null;

        try
        {
            // The deep copy belongs to the same document as ele but has no parent until it is
            // appended.
            Element dup = (Element) ele.cloneNode(true);
            return dup;
        }
        catch(Exception ex)
        {
            if (logger!=null) {
                logger.logError("cloneDocument: exception:"+ex, 3);
            }
            return null ;
        }
    }    

  /**
   * fill in key/value about the the designated element
   * @param doc: dom document
   * @param eleParent: parent element
   * @param lines: list of key value pairs of form key=value
   * @param logger: log file
   */
  public static void addKeyValueList(Document doc, Element eleParent, String[] lines, Logger logger) 
      throws FrameworkException
  {
    // Lines are added in order. The first invalid line throws, and elements from earlier lines
    // stay attached.
    if (lines==null) return;
    
    String line = null;

    for (int i=0;i<lines.length;i++)
    {
      line = lines[i];
      addKeyValueLine(doc, eleParent, line, logger);
    }
  }

  /**
   * fill in key/value about the the designated element
   * @param doc: dom document
   * @param eleParent: parent element
   * @param line: key value pair of form key=value
   * @param logger: log file
   */
  public static void addKeyValueLine(Document doc, Element eleParent, String line, Logger logger) 
      throws FrameworkException
  {
   try {
      String           title       = null;
      String           subject     = null;
      String           metsType    = null;
      String[]         part        = null;

      // Null or empty lines are rejected with FrameworkException 1100.
      if ((line == null) || (line.length() == 0))
      {
        throw new FrameworkException(1100,"IngestTool_METS: setFile - null file passed");
      }

      // break line apart
      part = line.split("[\\s]*+=[\\s]*+",2);
      // The split above stops at the first '=' and drops whitespace on both sides of it. Later '='
      // characters stay in the value, and whitespace before the key is kept. For example "title =
      // a=b" gives key "title" and value "a=b". "title=" gives an empty value, which
      // addKeyValuePair skips silently. A line without '=' gives one part and fails here.
      if (part.length == 1)
      {
        throw new FrameworkException(1100,"IngestTool_METS: setDublinCore - dc line invalid=" + line);
      }

      addKeyValuePair(doc, eleParent, part[0], part[1], logger);
    }
    catch (FrameworkException fe)
    {
       // A FrameworkException passes through unchanged; anything else is logged and wrapped.
       throw fe;
    }
    catch (Exception ex)
    {
      logger.logError("DOMParser:add Exception - message=" + ex.getMessage(),3);
      FrameworkException fe = new FrameworkException(ex);
      throw fe;
    }

  }
  
  /**
   * fill in key/value about the the designated element
   * @param doc: dom document
   * @param eleParent: parent element
   * @param key: key field
   * @param value: value field
   * @param logger: log file
   */
  public static void addKeyValuePair(Document doc, Element eleParent, String key, String value, Logger logger) 
      throws FrameworkException
  {
    try
    {
      // A null or empty key or value is skipped without error or log.
      if ( (key == null) || (key.length() == 0)
         || (value == null) || (value.length() == 0))
      {
              return;
      }

      // create element
      Element ele = doc.createElement(key);

      // add text
      Text text = doc.createTextNode(value);
      // The key becomes the element name, so createElement above throws a DOMException for a key
      // that is not a legal XML name, such as one with a space. eleParent must belong to doc, or
      // the append below fails. Both end up as FrameworkException.
      ele.appendChild(text);

      // attach to parent
      eleParent.appendChild(ele);

    }
    catch (Exception ex)
    {
      logger.logError("DOMParser:add Exception - message=" + ex.getMessage(), 3);
      FrameworkException fe = new FrameworkException(ex);
      throw fe;
    }
  }
  
  /**
   * Removes every element named name anywhere in the document, with its subtree. The match uses
   * the tag name as written, so "dc:title" and "title" are different.
   */
  public static void removeNode(Document document, String name, Logger logger) {

    NodeList accessNodes = document.getElementsByTagName(name);
    if (accessNodes != null && accessNodes.getLength() > 0) {
      Node removeNode = null;
      Node parentNode = null;
      // iterate backwards since the node list is live and shrinks on removal
      for(int i = accessNodes.getLength() - 1; i >= 0; i--) {
          removeNode = accessNodes.item(i);
          parentNode = removeNode.getParentNode();
          parentNode.removeChild(removeNode);
          if (logger != null) logger.logMessage("remove:"+name, 10);
      }
    }
  }
}
