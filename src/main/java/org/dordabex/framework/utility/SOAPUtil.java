package org.dordabex.framework.utility;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.ResultPackage;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  This API can be used in building, transforming, parsing, and processing trees
 *  of SOAPElements.  These classes are needed to construct a SOAP Message.
 *  This class can be used for both RPC calls and synchronous messaging
 *  calls.
 *
 *
 * @see PropertiesUtil
 */

public class SOAPUtil
{
    /**
     *  This method creates an attachment for a SOAP message
     *
     *@param  soapMessage SOAP message to which the attachment is to be added
     *@param  theBytes    Byte array containing binary information
     *@param  contentType Content type for the binary content
     *@param  contentID   Unique ID for this attached information
     *@exception  FrameworkException  General FrameworkException
     */
    public static void attachBytes(
        SOAPMessage soapMessage,
        byte[] theBytes,
        String contentType,
        String contentID
        )
        throws FrameworkException
    {
        // Passing a null logger means failures are only rethrown, not logged.
        attachBytes(soapMessage, theBytes, contentType, contentID, null);
    }

    /**
     *  This method creates an attachment for a SOAP message
     *
     *@param  soapMessage SOAP message to which the attachment is to be added
     *@param  theBytes    Byte array containing binary information
     *@param  contentType Content type for the binary content
     *@param  contentID   Unique ID for this attached information
     *@param  logger      Used for logging errors
     *@exception  FrameworkException  General FrameworkException
     */
    public static void attachBytes(
        SOAPMessage soapMessage,
        byte[] theBytes,
        String contentType,
        String contentID,
        Logger logger
        )
        throws FrameworkException
    {
        try
        {
            AttachmentPart attachment = soapMessage.createAttachmentPart();
            // A null byte array makes the ByteArrayInputStream constructor throw, which is
            // reported as 1070.
            attachment.setContent(new ByteArrayInputStream(theBytes), contentType);
            attachment.setContentId(contentID);
            soapMessage.addAttachmentPart(attachment);
        }
        catch (Exception e)
        {
            // Any SAAJ failure is logged when a logger is given and then rethrown as
            // FrameworkException 1070, the code used throughout this class.
            if (logger != null)
                logger.logError("SOAPUtil.attachBytes: " + e.toString(), 0);
            throw new FrameworkException(1070, "SOAPUtil.attachBytes: " + e.toString());
        }
    }


    /**
     *  This method creates an attachment for a SOAP message
     *
     *@param  soapMessage  SOAP message to which the attachment is to be added
     *@param  content      String containing the content for the attachment.
     *@param  contentID    Name given to the attachment.
     *@exception  FrameworkException  General FrameworkException
     */
    public static void attachString(
        SOAPMessage soapMessage,
        String content,
        String contentID
        )
        throws FrameworkException
    {
        attachString(soapMessage, content, contentID, null);
    }
    
    /**
     *  This method creates an attachment for a SOAP message
     *
     *@param  soapMessage  SOAP message to which the attachment is to be added
     *@param  content      String containing the content for the attachment.
     *@param  contentID    Name given to the attachment.
     *@param  logger       Used for logging errors
     *@exception  FrameworkException  General FrameworkException
     */
    public static void attachString(
        SOAPMessage soapMessage,
        String content,
        String contentID,
        Logger logger
        )
        throws FrameworkException
    {
        try
        {
            AttachmentPart attachment = soapMessage.createAttachmentPart();
            // The content type is always text/plain in this overload.
            attachment.setContent(content, "text/plain");
            attachment.setContentId(contentID);
            soapMessage.addAttachmentPart(attachment);
        }
        catch (Exception e)
        {
            if (logger != null)
                logger.logError("SOAPUtil.attachString: " + e.toString(), 0);
            throw new FrameworkException(1070, "SOAPUtil.attachString: " + e.toString());
        }
    }
    
    
    /**
     *  This method creates an attachment for a SOAP message
     *
     *@param  soapMessage SOAP message to which the attachment is to be added
     *@param  strContent    String containing the content for the attachment.
     *@param  mimeType    String MIME type of the content
     *@param  name   String ID for the content
     *@param  uri URI (optional) content location.
     *@param  logger      Used for logging errors
     *@exception  FrameworkException  General FrameworkException
     */
    public static void attachString(
        SOAPMessage soapMessage,
        String strContent,
        String mimeType,
        String name,
        URI uri, 
        Logger logger
        )
        throws FrameworkException
    {
        try
        {
            URI m_uri = uri;
            String m_mime = mimeType;
            // The content is encoded as UTF-8 bytes. A null string throws and is reported as 1070.
            InputStream ioStream = new ByteArrayInputStream(strContent.getBytes("utf-8"));
            long length = ((ByteArrayInputStream) ioStream).available();
            IPComponent ipComponent = new IPComponent(name, mimeType, m_uri,ioStream,length);
            // The inner call has no logger, so a failure there is logged here once, wrapped in
            // this method's message.
            attachInputStream(soapMessage, ipComponent);
        }
        catch (Exception e)
        {
            if (logger != null)
                logger.logError("SOAPUtil.attachString: " + e.toString(), 0);
            throw new FrameworkException(1070, "SOAPUtil.attachString: " + e.toString());
        }
    }
    
    /**
     *  This method creates an attachment for a SOAP message
     *
     *@param  soapMessage SOAP message to which the attachment is to be added
     *@param  urlLocation URL of the location of the content for the attachment
     *@param  contentID   Name given to the attachment
     *@exception  FrameworkException  General FrameworkException
     */
    public static void attachUrlContents(
        SOAPMessage soapMessage,
        String urlLocation,
        String contentID
        )
        throws FrameworkException
    {
        attachUrlContents(soapMessage, urlLocation, contentID, null);
    }

    /**
     *  This method creates an attachment for a SOAP message
     *
     *@param  soapMessage SOAP message to which the attachment is to be added
     *@param  urlLocation URL of the location of the content for the attachment
     *@param  contentID   Name given to the attachment
     *@param  logger      Used for logging errors
     *@exception  FrameworkException  General FrameworkException
     */
    public static void attachUrlContents(
        SOAPMessage soapMessage,
        String urlLocation,
        String contentID,
        Logger logger
        )
        throws FrameworkException
    {
        try
        {
            // A malformed URL throws here and is wrapped as 1070. The DataHandler reads the URL
            // only when the attachment data is requested, so an unreachable URL may not fail at
            // this point.
            URL url = new URL(urlLocation);
            AttachmentPart attachment = soapMessage.createAttachmentPart(new DataHandler(url));
            attachment.setContentId(contentID);
            // The content location records the source URL next to the content ID.
            attachment.setContentLocation(urlLocation);
            soapMessage.addAttachmentPart(attachment);

            // This is the only attach method here that calls saveChanges, so the message headers
            // reflect the new part right away. The other attach methods leave saving to the
            // caller.
            soapMessage.saveChanges();
        }
        catch (Exception e)
        {
            if (logger != null)
            {
                logger.logError("SOAPUtil.attachUrlContents: Error in adding attachment from URL " + urlLocation, 0);
                logger.logError("SOAPUtil.attachUrlContents: " + e.toString(), 0);
            }
            throw new FrameworkException(1070, "SOAPUtil.attachUrlContents: " + e.toString());
        }
    }


    /**
     *  This method displays information about a SOAP message attachment.
     *
     *@param  soapMessage SOAP message containing attachments
     *@return String containing information about the attachments
     *@exception  FrameworkException  General FrameworkException
     */
    public static String getAttachmentReport(
        SOAPMessage soapMessage
        )
        throws FrameworkException
    {
        try
        {
            int numOfAttachments = soapMessage.countAttachments();
            // Attributes that are absent are printed as the text "null".
            Iterator attachments = soapMessage.getAttachments();
            AttachmentPart attachment;
            StringBuffer buf = new StringBuffer("Number of attachments: ");
            buf.append(numOfAttachments);
            while (attachments.hasNext())
            {
                buf.append("\n--------------------------------------------\n");
                attachment = (AttachmentPart) attachments.next();
                buf.append("\nContent Location: " + attachment.getContentLocation());
                buf.append("\nContent Id: " + attachment.getContentId());
                buf.append("\nContent Size: " + attachment.getSize());
                buf.append("\nContent Type: " + attachment.getContentType());
            }
            return buf.toString();
        }
        catch (Exception e)
        {
            throw new FrameworkException(1070, "SOAPUtil " + e.toString());
        }
    }

    /**
     *  This method extracts attachments from a SOAPMessage and places
     *  them in a HashMap.  The method returns a HashMap containing the
     *  extracted attachments.
     *
     *@param  soapMessage Soap message containing attachments
     *@return A hashmap with attachments (if any)
     *@exception  FrameworkException  General FrameworkException
     */
    public static HashMap putAttachments(SOAPMessage soapMessage)
        throws FrameworkException
    {
        try
        {
            int numOfAttachments = soapMessage.countAttachments();
            HashMap attachments = new HashMap(numOfAttachments);
            Iterator attachmentsIterator = soapMessage.getAttachments();
            AttachmentPart attachment;
            Hashtable headers;
            int size;
            String sizeString;
            while (attachmentsIterator.hasNext())
            {
                attachment = (AttachmentPart) attachmentsIterator.next();
                headers = new Hashtable(4);
                // Hashtable rejects null values, so when the attachment has no Content-Location
                // the put throws and the fallback below stores an empty string instead.
                try
                {
                    headers.put("ContentLocation", attachment.getContentLocation());
                }
                catch (Exception e)
                {
                    headers.put("ContentLocation", "");
                }
                // Same null guard as above: a missing Content-ID is stored as an empty string.
                try
                {
                    headers.put("ContentID", attachment.getContentId());
                }
                catch (Exception e)
                {
                    headers.put("ContentID", "");
                }

                size = attachment.getSize();
                sizeString = String.valueOf(size);

                headers.put("ContentSize", sizeString);
                // There is no fallback here: if the content type is null, Hashtable throws and the
                // whole call fails with error 1070.
                headers.put("ContentType", attachment.getContentType());

                // The key is the header table and Hashtable compares by content. Two attachments
                // with equal location, ID, size and type share one key, so only the last is kept.
                // Changing a key after it is returned breaks lookups.
                attachments.put(headers, attachment);
            }
            return attachments;
        }
        catch (Exception e)
        {
            throw new FrameworkException(1070,
                "SOAPUtil: putAttachments: " + e.toString());
        }
    }

    /**
     *  This method creates a file from an attachment part
     *
     *@param  attachment  Attachment from a SOAPMessage
     *@param  filePath    Directory name in which to store the file
     *@return String containing the full path and name of the file
     *@exception  FrameworkException  General FrameworkException
     */
    public static String writeAttachmentToFile(
        AttachmentPart attachment,
        String filePath
        )
        throws FrameworkException
    {
        return writeAttachmentToFile(attachment, filePath, null);
    }

    /**
     *  This method creates a file from an attachment part
     *
     *@param  attachment  Attachment from a SOAPMessage
     *@param  filePath    Directory name in which to store the file
     *@param  logger      Used for error logging
     *@return String containing the full path and name of the file
     *@exception  FrameworkException  General FrameworkException
     */
    public static String writeAttachmentToFile(
        AttachmentPart attachment,
        String filePath,
        Logger logger
        )
        throws FrameworkException
    {
        try
        {
            String contentType = attachment.getContentType();
            String contentID = attachment.getContentId();
            // The file extension is the MIME subtype. For example, "image/png" gives "png", and a
            // type with no slash keeps "UNK". A null content type throws and fails the call with
            // 1070.
            String[] parts = contentType.split("/");
            String fileExt = "UNK";
            if (parts.length > 1)
                fileExt = parts[1];

            // A null content ID is concatenated as the text "null", giving a name like "null.png".
            String fileName = contentID + "." + fileExt;
            // The check runs before filePath is prepended, because filePath itself normally
            // contains separators. It stops the content ID from naming a subdirectory or an
            // absolute path. Both separators are refused on every platform.
            if (hasPathSeparator(fileName))
                throw new FrameworkException(1070,
                    "SOAPUtil.writeAttachmentToFile: invalid attachment file name " + fileName);
            InputStream is = attachment.getDataHandler().getInputStream();
            // filePath is prepended as-is with no separator added, so it must end with one. For
            // example, "/tmp/out/" plus "scan1.png" gives "/tmp/out/scan1.png". Without a filePath
            // the file is written relative to the working directory.
            if (StringUtil.isNotEmpty(filePath))
                fileName = filePath + fileName;
            // FileOutputStream truncates an existing file of the same name, so a repeated content
            // ID overwrites the earlier file.
            FileOutputStream os = new FileOutputStream(fileName);

            int read = 0;
            byte[] buff = new byte[1024];
            // The stream is copied in 1024-byte blocks until read returns -1 at end of stream.
            while ((read = is.read(buff)) != -1)
            {
                os.write(buff, 0, read);

            } // end while
            os.flush();
            os.close();

            return fileName;
        }
        catch (Exception e)
        {
            if (logger != null)
                logger.logError("SOAPUtil.writeAttachmentToFile: " + e.toString(), 0);
            throw new FrameworkException(1070, "SOAPUtil.writeAttachmentToFile: " + e.toString());
        }
    }

    /**
     *  Tells whether a file name contains a directory separator
     *
     *@param  name  File name
     *@return true if the name contains '/' or '\'
     */
    private static boolean hasPathSeparator(String name)
    {
        return name.indexOf('/') >= 0 || name.indexOf('\\') >= 0;
    }

    /**
     *  This method extracts the attachments from a SOAP message and places
     *  them as IPComponent objects in a vector.
     *
     *@param  soapMessage  The soap message containing the attachment
     *@return Vector containing the (IPComponent) attachments
     *@exception  FrameworkException  General FrameworkException
     */
    public static Vector unpackAttachments(SOAPMessage soapMessage)
        throws FrameworkException
    {
        return unpackAttachments(soapMessage, null);
    }


    /**
     *  This method extracts the attachments from a SOAP message and places
     *  them as IPComponent objects in a vector.
     *
     *@param  soapMessage  The soap message containing the attachment
     *@param  logger       Used for error logging
     *@return Vector containing the (IPComponent) attachments
     *@exception  FrameworkException  General FrameworkException
     */
    public static Vector unpackAttachments(SOAPMessage soapMessage, Logger logger)
        throws FrameworkException
    {
        Vector attachments = null;

        try
        {
            // When there are no attachments this returns null, not an empty Vector, so callers
            // must check for null.
            if (soapMessage.countAttachments() > 0)
            {
                int numOfAttachments = soapMessage.countAttachments();
                attachments = new Vector(numOfAttachments);
                Iterator attachmentsIterator = soapMessage.getAttachments();
                AttachmentPart attachment = null;
                URI  contentLocation;
                String name;
                String mimeType;
                String locationString;
                InputStream ioStream;
                long length;
                IPComponent ipComponent = null;

                while (attachmentsIterator.hasNext())
                {
                    attachment = (AttachmentPart) attachmentsIterator.next();
                    // A missing location makes new URI(null) throw, and a malformed one throws
                    // URISyntaxException. Both are caught and leave the component with a null URI
                    // rather than failing the unpack.
                    try
                    {
                        locationString = attachment.getContentLocation();
                        contentLocation = new URI(locationString);
                    }
                    catch (Exception e)
                    {
                        contentLocation = null;
                    }

                    try
                    {
                        name = attachment.getContentId();
                    }
                    catch (Exception e)
                    {
                        name = "";
                    }

                    // AttachmentPart.getSize returns -1 when the size cannot be determined, and
                    // that value is passed on unchanged as the length.
                    length = attachment.getSize();
                    mimeType = attachment.getContentType();
                    ioStream = attachment.getDataHandler().getInputStream();
                    ipComponent = new IPComponent(name, mimeType, contentLocation, ioStream);
                    ipComponent.setLength(length);
                    attachments.add(ipComponent);
                }
            }
            return attachments;
        }
        catch (Exception e)
        {
            if (logger != null)
                logger.logError("SOAPUtil.unpackAttachments: " + e.toString(), 0);
            throw new FrameworkException(1070, 
                "SOAPUtil.unpackAttachments: " + e.toString());
        }
    }

    /**
     *  This method inserts into a SOAPMessage a vector containing
     *  IPComponent objects.  The method returns a SOAPMessage with
     *  the IPComponents as they were added into the SOAP Message.
     *
     *@param  attachments  Vector of with (IPComponent) attachments
     *@param  soapMessage  SOAP message into which attachments are added
     *@return  SOAPMessage
     *@exception  FrameworkException  General FrameworkException
     */
    public static SOAPMessage packAttachments(
        Vector attachments,
        SOAPMessage soapMessage
        )
        throws FrameworkException
    {
        return packAttachments(attachments, soapMessage, null);
    }


    /**
     *  This method inserts into a SOAPMessage a vector containing
     *  IPComponent objects.  The method returns a SOAPMessage with
     *  the IPComponents as they were added into the SOAP Message.
     *
     *@param  attachments  Vector of with (IPComponent) attachments
     *@param  soapMessage  SOAP message into which attachments are added
     *@param  logger       Used for error logging
     *@return  SOAPMessage
     *@exception  FrameworkException  General FrameworkException
     */
    public static SOAPMessage packAttachments(
        Vector attachments,
        SOAPMessage soapMessage,
        Logger logger
        )
        throws FrameworkException
    {
        try
        {
            IPComponent ipComponent;

            // A null vector, or any element that is not an IPComponent, fails with 1070.
            // Attachments added before the failing element stay in the message.
            for (int x = 0; x < attachments.size(); x++)
            {
                ipComponent = (IPComponent) attachments.get(x);
                attachInputStream(soapMessage, ipComponent);
            }
            return soapMessage;
        }
        catch (Exception e)
        {
            if (logger != null)
                logger.logError("SOAPUtil.packAttachments: " + e.toString(), 0);
            throw new FrameworkException(1070, "SOAPUtil.packAttachments: " + e.toString());
        }
    }

    /**
     *  This method packages a table of rows and columns into a SOAPMessage.
     *  Each row is represented as a Properties object.  All of the rows for
     *  for the table are stored in an array.  This method inserts into a
     *  SOAPMessage an array of Properties objects.  The method returns a
     *  SOAPMessage with the Properties objects packaged as child elements
     *  of the SOAP message.
     *
     *@param  properties   An array of Properties objects.
     *@param  soapMessage  The SOAP message to which the rows are added
     *@param  tableName    The name of the table
     *@param  rowName      The name for each row
     *@param  logger       Used for error logging
     *@return SOAPMessage
     *@exception  FrameworkException  General FrameworkException
     */
    public static SOAPMessage packTable(
        Properties[] properties,
        SOAPMessage soapMessage,
        String tableName,
        String rowName,
        Logger logger
        )
        throws FrameworkException
    {
        try
        {
            if (properties == null)
                return soapMessage;

            if (properties.length < 1)
                return soapMessage;

            SOAPPart sp = soapMessage.getSOAPPart();
            SOAPEnvelope se = sp.getEnvelope();
            SOAPBody body = se.getBody();
            Iterator elements = body.getChildElements();
            if (!elements.hasNext())
                return soapMessage;

            // The table is added under the first element already in the body, so the caller must
            // add that element first. An empty body, or a null or empty array, returns the message
            // unchanged without error.
            SOAPElement topElement = (SOAPElement) elements.next();

            Name elementName = se.createName(tableName);
            SOAPElement tableElement = topElement.addChildElement(elementName);

            Name rowElementName = se.createName(rowName);
            SOAPElement rowElement;
            SOAPElement columnElement;
            Properties row;
            String key;
            String value;
            Name columnName;
            Enumeration keys;
            for (int i = 0; i < properties.length; i++)
            {
                // The same row Name is reused for every row, so all rows share one tag.
                rowElement = tableElement.addChildElement(rowElementName);
                row = properties[i];
                // Properties.keys follows hash order and skips default values, so column order is
                // not preserved. Each key and value must be a String, or the cast fails with 1070.
                keys = row.keys();
                while (keys.hasMoreElements())
                {
                    key = (String) keys.nextElement();
                    // Each key becomes an element name, so it must be a legal XML name. Use
                    // packEncodeTable when it may not be.
                    columnName = se.createName(key);
                    columnElement = rowElement.addChildElement(columnName);
                    value = (String) row.get(key);
                    columnElement.addTextNode(value);
                }
            }
            return soapMessage;
        }
        catch (Exception e)
        {
            if (logger != null)
                logger.logError("SOAPUtil.packTable: " + e.toString(), 0);
            throw new FrameworkException(1070, "SOAPUtil.packTable: " + e.toString());
        }
    }

    /**
     * This method extracts row/columns out of a SOAPMessage object and
     * returns the contents as a vector containing Properties
     * objects.  Each row in the original table is a Properties object in
     * the vector returned by this method.
     *
     *@param  soapMessage   A SOAPMessage object containing row/colum data
     *@param  tableName     The name given to the table in which the row/column data
     *		                is stored
     *@param  rowName       The name given to the row in which the column data is stored
     *@param  logger        Used for error logging
     *@return Vector        Properties objects, each containing the column data
     *		                for one row
     *@exception  FrameworkException  General FrameworkException
     */
    public static Vector unpackTable(
        SOAPMessage soapMessage,
        String tableName,
        String rowName,
        Logger logger
        )
        throws FrameworkException
    {
        try
        {
            SOAPPart sp = soapMessage.getSOAPPart();
            SOAPEnvelope se = sp.getEnvelope();
            SOAPBody body = se.getBody();
            Iterator elements = body.getChildElements();
            // Each missing part (body element, table, rows) returns null rather than an empty
            // Vector.
            if (!elements.hasNext())
                return null;

            SOAPElement topElement = (SOAPElement) elements.next();
            Element tableElement = DOMParser.getFirstNode(topElement, tableName, logger);
            if (tableElement == null)
                return null;

            Vector rowElements = DOMParser.getChildList(tableElement, rowName, logger);
            if (rowElements == null)
                return null;
            if (rowElements.size() < 1)
                return null;

            // The Vector starts with room for 10 rows and grows by 10 at a time.
            Vector rows = new Vector(10, 10);
            Element rowElement;
            Element colElement;
            Properties row;
            Vector colElements;

            for (int i = 0; i < rowElements.size(); i++)
            {
                rowElement = (Element) rowElements.get(i);
                colElements = DOMParser.getChildList(rowElement, null, logger);
                row = new Properties();
                // The row is added before its columns are read, so a row without columns still
                // appears as an empty Properties and row positions match the source order.
                rows.add(row);
                if (colElements != null)
                {
                    String name;
                    String content;
                    for (int j = 0; j < colElements.size(); j++)
                    {
                        colElement = (Element) colElements.get(j);
                        name = colElement.getTagName();
                        content = DOMParser.getSimpleElementText(colElement, logger);
                        // Properties rejects null, so a null column text ends the call with 1070.
                        // A repeated column name keeps the last value.
                        row.put(name, content);
                    }
                }
            }
            return rows;
        }
        catch (Exception e)
        {
            if (logger != null)
                logger.logError("SOAPUtil.unpackTable: " + e.toString(), 0);
            throw new FrameworkException(1070, "SOAPUtil.unpackTable: " + e.toString());
        }
    }

    /**
     * This method inserts into a SOAPMessage an array containing
     * Properties objects.  The method returns a SOAPMessage with
     * the Properties objects. The properties in each Properties object
     * are encoded so that the attribute name or value can be represented
     * in XML format.
     *
     *@param  properties   An array of Properties objects
     *@param  soapMessage  SOAP message to insert the Properties objects into
     *@param  tableName    Name given to the table in which the Properties
     *		                objects will be placed
     *@param  rowName      Name given to each Properties object in the table
     *@param  logger       Used for error logging
     *@return SOAPMessage
     *@exception  FrameworkException  General FrameworkException
     */
    public static SOAPMessage packEncodeTable(
        Properties[] properties,
        SOAPMessage soapMessage,
        String tableName,
        String rowName,
        Logger logger
        )
        throws FrameworkException
    {
        // Names and values are encoded before packing so that they form legal XML. Read such
        // tables back with unpackDecodeTable.
        properties = PropertiesUtil.encodeTable(properties);
        return packTable(properties, soapMessage, tableName, rowName, logger);
    }

    /**
     * This method returns the rows of a table in a vector, with the
     * encoded names and values decoded.
     * Each row is a Properties object holding its column names and values.
     * For example, <TAG Name="sample" Rank="12" /> would be returned in a
     * Properties object as both Name/sample and Rank/12.
     * All Properties objects are returned in a vector in the order they are listed
     * in the table.
     *
     *@param  soapMessage   SOAP message containing the list of elements
     *@param  tableName     Name of the table in which the Properties objects are stored
     *@param  rowName       Name given to each object
     *@param  logger        Used for error logging
     *@return Vector        Vector of Properties objects
     *@exception  FrameworkException  General FrameworkException
     */
    public static Vector unpackDecodeTable(
        SOAPMessage soapMessage,
        String tableName,
        String rowName,
        Logger logger
        )
        throws FrameworkException
    {
        // unpackTable returns null when the body, the table or its rows are missing, and that null
        // is handed to decodeTable as is.
        return PropertiesUtil.decodeTable(unpackTable(soapMessage, tableName, rowName, logger));
    }



    /**
     *  This method returns namespace Uniform Resource Identifiers (URIs) for
     *  a SOAPELement
     *
     *@param  soapElement SOAP element
     *@return Hashtable with namespace URIs as keys and prefixes as values
     *@exception  FrameworkException  General FrameworkException
     */
    public static Hashtable getNamespaceURIs(SOAPElement soapElement)
        throws FrameworkException
    {
        try
        {
            Iterator nameSpaces = soapElement.getNamespacePrefixes();
            String nameSpaceURI = null;
            String prefix = null;
            Hashtable URIs = new Hashtable(100);
            while (nameSpaces.hasNext())
            {
                prefix = (String) nameSpaces.next();
                nameSpaceURI = soapElement.getNamespaceURI(prefix);
                // The map is keyed by URI, so when two prefixes are bound to the same URI only the
                // last prefix is kept.
                URIs.put(nameSpaceURI, prefix);
            } //  end while
            return URIs;
        }
        catch (Exception e)
        {
            throw new FrameworkException(1070,
                "SOAPUtil.getNamespaceURIs: " + e.toString());
        }
    }

    /**
     *  This method returns a list of all namespace URIs for a SOAP element
     *
     *@param  soapElement SOAP element
     *@return String containing URIs
     *@exception  FrameworkException  General FrameworkException
     */
    public static String getNamespaceURIsAsString(
        SOAPElement soapElement
        )
        throws FrameworkException
    {
        try
        {
            Iterator nameSpaces = soapElement.getNamespacePrefixes();
            String nameSpaceURI = null;
            String prefix = null;
            int z = 0;
            StringBuffer buf = new StringBuffer("Namespaces:\n");
            while (nameSpaces.hasNext())
            {
                z++;
                prefix = (String) nameSpaces.next();
                nameSpaceURI = soapElement.getNamespaceURI(prefix);
                // Entries are numbered from 1 in iteration order.
                buf.append("\n" + z + ". " + prefix + ": " + nameSpaceURI);
            } //  end while
            return buf.toString();
        }
        catch (Exception e)
        {
            throw new FrameworkException(1070,
                "SOAPUtil.getNamespaceURIsAsString: " + e.toString());
        }
    }

    /**
     *  This method returns visible namespace Uniform Resource Identifiers (URIs) for
     *  a SOAPELement
     *
     *@param  soapElement SOAP element
     *@return Hashtable with namespace URIs as keys and prefixes as values
     *@exception  FrameworkException  General FrameworkException
     */
    public static Hashtable getVisibleNamespaceURIs(
        SOAPElement soapElement
        )
        throws FrameworkException
    {
        try
        {
            // Visible prefixes also include those declared on ancestors that are in scope here.
            Iterator nameSpaces = soapElement.getVisibleNamespacePrefixes();
            String nameSpaceURI = null;
            String prefix = null;
            Hashtable URIs = new Hashtable(100);
            while (nameSpaces.hasNext())
            {
                prefix = (String) nameSpaces.next();
                nameSpaceURI = soapElement.getNamespaceURI(prefix);
                URIs.put(nameSpaceURI, prefix);
            } //  end while
            return URIs;
        }
        catch (Exception e)
        {
            throw new FrameworkException(1070,
                "SOAPUtil.getVisibleNamespaceURIs: " + e.toString());
        }
    }

    /**
     *  This method returns a list of all visible namespace URIs for a SOAP element
     *
     *@param  soapElement SOAP element
     *@return String containing URIs
     *@exception  FrameworkException  General FrameworkException
     */
    public static String getVisibleNamespaceURIsAsString(SOAPElement soapElement)
        throws FrameworkException
    {
        try
        {
            Iterator nameSpaces = soapElement.getVisibleNamespacePrefixes();
            String nameSpaceURI = null;
            String prefix = null;
            int z = 0;
            StringBuffer buf = new StringBuffer("Namespaces:\n");
            while (nameSpaces.hasNext())
            {
                z++;
                prefix = (String) nameSpaces.next();
                nameSpaceURI = soapElement.getNamespaceURI(prefix);
                buf.append("\n" + z + ". " + prefix + ": " + nameSpaceURI);
            } //  end while
            return buf.toString();
        }
        catch (Exception e)
        {
            throw new FrameworkException(1070,
                "SOAPUtil.getVisibleNamespaceURIsAsString: " + e.toString());
        }
    }

    /**
     *  This method returns the the contents of an iterator of SOAP elements
     *
     *@param  iterator Iterator pointing to element contents
     *@param  indent   Left indentation
     *@return String with element contents
     *@exception  FrameworkException  General FrameworkException
     */
    public static String getContents(Iterator iterator, String indent)
        throws FrameworkException
    {
        String m_sentValues = "";
        try
        {
            Name name;
            Name attrName;
            String content;
            SOAPElement element;
            Iterator attrs;
            // Every item must be a SOAPElement. An iterator that yields Text nodes, such as
            // whitespace from getChildElements, fails with 1070.
            while (iterator.hasNext())
            {
                element = (SOAPElement) iterator.next();
                name = element.getElementName();
                // Entries are separated only by the indent string, so the indent must carry any
                // line break.
                m_sentValues += indent + "Name is " + name.getQualifiedName();

                // getValue is null unless the element's content is a single text node, so only
                // elements with text get a content line.
                content = element.getValue();
                if (content != null)
                {
                    m_sentValues += indent + "Content is " + content;
                }
                attrs = element.getAllAttributes();
                while (attrs.hasNext())
                {
                    attrName = (Name) attrs.next();
                    m_sentValues += indent + " Attribute name is " + attrName.getQualifiedName();
                    m_sentValues += indent + " Attribute value is " + element.getAttributeValue(attrName);
                } //end while
                element.getChildElements();
            }
            return m_sentValues;
        }
        catch (Exception e)
        {
            throw new FrameworkException(1070,
                "SOAPUtil.getContents: " + e.toString());
        }
    }

    /**
     *  This method finds the values matching an XPath expression in the SOAP body
     *
     *@param  XPathKey    XPath expression for the desired values
     *@param  m_message   SOAP Message
     *@return Array of String with the matching values
     *@exception  FrameworkException  General FrameworkException
     */
    public static String[] parseBodyValues(
        String XPathKey,
        SOAPMessage m_message
        )
        throws FrameworkException
    {
        return parseBodyValues(XPathKey, m_message, null);
    }

    /**
     *  This method finds the values matching an XPath expression in the SOAP body
     *
     *@param  XPathKey    XPath expression for the desired values
     *@param  m_message   SOAP Message
     *@param  logger      Used for error logging
     *@return Array of String with the matching values
     *@exception  FrameworkException  General FrameworkException
     */
    public static String[] parseBodyValues(
        String XPathKey,
        SOAPMessage m_message,
        Logger logger
        )
        throws FrameworkException
    {
        String foundNodeString = null;
        String[] desiredValues = null;
        String expression = null;
        try
        {
            SOAPBody rBody = m_message.getSOAPBody();
            // The XPath search is rooted at item(0), the body's first child.
            NodeList nodeList = rBody.getChildNodes();
            Node rootNode = nodeList.item(0);
            expression = XPathKey;
            desiredValues = DOMParser.findValues(rootNode, expression);
            return desiredValues;
        }
        catch (Exception e)
        {
            if (logger != null)
                logger.logError("SOAPUtil.parseBodyValues " + e.toString() , 0);
            throw new FrameworkException(1070, "SOAPUtil.parseBodyValues " + e.toString());
        }
    }


    /**
     *  This method returns the SOAP message name.
     *
     *@param  m_message   SOAP Message
     *@return String with name of the SOAP message
     *@exception  FrameworkException  General FrameworkException
     */
    public static String getMessageName(SOAPMessage m_message)
        throws FrameworkException
    {
        return getMessageName(m_message, null);
    }


    /**
     *  Returns the mesage name by extracting it from the XML in the SOAPBody
     *
     *@param  m_message               The message
     *@param  logger                  Used for error logging
     *@return                         Message name
     *@exception  FrameworkException  Framework exception
     */
    public static String getMessageName(SOAPMessage m_message, Logger logger)
        throws FrameworkException
    {
        Node topElement;
        try
        {
            SOAPBody rBody = m_message.getSOAPBody();
            // Leading non-element nodes such as whitespace text are skipped to reach the message
            // element. A body with no element throws, which is reported as 1070.
            topElement = rBody.getFirstChild();
            while (topElement != null && topElement.getNodeType() != Node.ELEMENT_NODE)
                topElement = topElement.getNextSibling();
            return topElement.getLocalName();
        }
        catch (Exception ex)
        {
            if (logger != null)
                logger.logError("SOAPUtil.getMessageName: " + ex.getMessage(), 0);
            throw new FrameworkException(1070, 
                "SOAPUtil.getMessageName: " + ex.getMessage());
        }
    }

    /**
     *  This method returns the contents of a SOAP message as a string.
     *
     *@param  reply       SOAP Message to be saved in the log
     *@return String representation of the SOAP message
     *@exception  FrameworkException  General FrameworkException
     */
    public static String writeToLog(SOAPMessage reply) throws FrameworkException
    {
        return writeToLog(reply, null);
    }


    /**
     *  This method writes the contents of a SOAP message to the log.
     *
     *@param  reply       SOAP Message to be saved in the log
     *@param  logger      Used for logging the message and errors
     *@return String representation of the SOAP message
     *@exception  FrameworkException  General FrameworkException
     */
    public static String writeToLog(SOAPMessage reply, Logger logger) throws FrameworkException
    {
        String logString = "";
        try
        {
            SOAPPart sp = reply.getSOAPPart();
            logString = DOMParser.documentToString(sp);
            // The XML is decoded before logging so the text is readable. It is logged at level 3
            // and still returned when there is no logger.
            logString = XMLUtil.decodeXML(logString,logger);
            if (logger != null)
                logger.logMessage(logString,3);
            return logString;
        }
        catch (Exception e)
        {
            if (logger != null)
                logger.logError("SOAPUtil.writeToLog: " + e.toString(), 0);
            throw new FrameworkException(1070, "SOAPUtil.writeToLog: " + e.toString());
        }
    }



    /**
     *  This method attaches an IPComponent to a SOAP Message
     *
     *@param  soapMessage The soap message
     *@param  ipComponent The attachment to add
     *@exception  FrameworkException  General FrameworkException
     */
    public static void attachInputStream(SOAPMessage soapMessage, IPComponent ipComponent)
        throws FrameworkException
    {
        attachInputStream(soapMessage, ipComponent, null);
    }


    /**
     *  This method attaches an IPComponent to a SOAP Message
     *
     *@param  soapMessage The soap message
     *@param  ipComponent The attachment to add
     *@param  logger      Used for error logging
     *@exception  FrameworkException  General FrameworkException
     */
    public static void attachInputStream(SOAPMessage soapMessage, IPComponent ipComponent, Logger logger)
        throws FrameworkException
    {
        try
        {
            // The single-argument DataHandler constructor is used with IPComponent as its
            // DataSource. The content is taken from the component when the attachment data is
            // read, not copied here.
            AttachmentPart attachment = soapMessage.createAttachmentPart(new DataHandler(ipComponent));
            attachment.setContentId(ipComponent.getName());
            URI uri = ipComponent.getURI();
            // Content-Location is set only when a URI exists. An attachment unpacked with a
            // missing or malformed location therefore comes back without one.
            if (uri != null)
                attachment.setContentLocation(uri.toString());
            soapMessage.addAttachmentPart(attachment);
        }
        catch (Exception e)
        {
            if (logger != null)
                logger.logError("SOAPUtil.attachInputStream: " + e.toString(), 0);
            throw new FrameworkException(1070, "SOAPUtil.attachInputStream: " + e.toString());
        }
    }

    /**
     * Unpackages the response parameters from the SOAP body into the
     * ResultPackage
     *
     *@param  rp                      A ResultPackage contain processing information
     *@param  soapMessage             The soap message
     *@return                         The ResultPackage
     *@exception  FrameworkException  General FrameworkException
     */
    public static ResultPackage unpackResponseParameters(
        ResultPackage rp,
        SOAPMessage soapMessage
        )
        throws FrameworkException
    {
        return unpackResponseParameters(rp, soapMessage, null);
    }


    /**
     * Unpackages the response parameters from the SOAP body into the
     * ResultPackage
     *
     *@param  rp                      A ResultPackage contain processing information
     *@param  soapMessage             The soap message
     *@param  logger                  Used for error logging
     *@return                         The ResultPackage
     *@exception  FrameworkException  General FrameworkException
     */
    public static ResultPackage unpackResponseParameters(
        ResultPackage rp,
        SOAPMessage soapMessage,
        Logger logger
        )
        throws FrameworkException
    {
        rp.setResultProp(unpackParameters(soapMessage, logger));
        return rp;
    }


    /**
     *  This method extracts the child elements of the first element in the
     *  SOAP body as name/value pairs.
     *
     *@param  soapMessage  The soap message containing the parameters
     *@param  logger       Used for error logging
     *@return Properties with the parameters, or null if the body is empty
     *@exception  FrameworkException  General FrameworkException
     */
    public static Properties unpackParameters(SOAPMessage soapMessage, Logger logger)
        throws FrameworkException
    {
        try
        {
            SOAPPart sp = soapMessage.getSOAPPart();
            SOAPEnvelope se = sp.getEnvelope();
            SOAPBody body = se.getBody();
            Iterator elements1 = body.getChildElements();
            Iterator elements = null;

            Properties properties = new Properties();

            // This returns null when the body has no elements; getStatus depends on that. Only the
            // direct children of the first body element are read; whitespace text is skipped.
            Object top = null;
            while (elements1.hasNext() && !((top = elements1.next()) instanceof SOAPElement))
                top = null;
            if (top == null)
                return null;
            elements = ((SOAPElement) top).getChildElements();

            SOAPElement element = null;
            Name rawName;
            String name;
            String content;
            while (elements.hasNext())
            {
                Object child = elements.next();
                if (!(child instanceof SOAPElement))
                    continue;
                element = (SOAPElement) child;
                rawName = element.getElementName();
                // The qualified name is the key, so a prefixed element is stored as "ns:status"
                // and not as "status".
                name = rawName.getQualifiedName();
                content = element.getValue();
                if (StringUtil.isNotEmpty(name))
                {
                    // Elements without text, including those with only child elements, are stored
                    // with an empty string so that the name is still present. If a name repeats,
                    // the last value wins.
                    if (StringUtil.isNotEmpty(content))
                        properties.setProperty(name, content);
                    else
                        properties.setProperty(name, "");
                }
            }
            return properties;
        }
        catch (Exception e)
        {
            if (logger != null)
                logger.logError("SOAPUtil.unpackParameters: " + e.toString(), 0);
            throw new FrameworkException(1070, "SOAPUtil.unpackParameters: " + e.toString());
        }
    }
    
    public static String getStatus(SOAPMessage message, Logger logger)
    {
        String status = null;

        try
        {
            // An empty body makes unpackParameters return null. The resulting NullPointerException
            // is caught below, so this method never throws and returns null both for a missing
            // status and for a failure.
            Properties properties = unpackParameters(message, logger);
            status = properties.getProperty("status");
        }
        catch (Exception e)
        {
            if (logger != null)
                logger.logError("SOAPUtil.getStatus: " + e.toString(), 0);
        }
        return status;
    }



    public static String getLotIDFromMessage(SOAPMessage m_message, Logger logger)
        throws FrameworkException
    {
        try
        {
            // This matches a lotID element at any depth, and only the first match is used.
            String expression = "//lotID";
    		String lotID = "";
            String[] desiredValues = parseBodyValues(expression, m_message, logger);
            // An empty result array makes index 0 throw. That is caught below, and "" is returned,
            // as it is for any other failure, so this method never actually throws.
            if (desiredValues != null)
                lotID = desiredValues[0];
            else
                lotID = "";
            return lotID;
        }
        catch (Exception ex)
        {
            if (logger != null)
            {
                logger.logError("SOAPUtil.getLotIDFromMessage: " + ex, 0);
            }
            return "";
        }
    }
    
    
}
