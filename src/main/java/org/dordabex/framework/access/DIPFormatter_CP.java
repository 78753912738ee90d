package org.dordabex.framework.access;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dordabex.framework.dataManagement.FileManager;
import org.dordabex.framework.dataModel.DIPFormatResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DIPFormatter_CP {accept DIPackage and transforms it into a CP format zipped DIP.
 * 
 */

public class DIPFormatter_CP implements DIPFormatter
{
    /**
     * Internal description of one zip entry, filled by addZip and written by addZipFile. A length
     * of 0 marks a folder entry; otherwise exactly one of value or ioStream supplies the content.
     */
    private class ZipElement
    {
        public String dirName = null;
        public String prefix = null;
        public long length = -1;
        public InputStream ioStream = null;
        public String value = null;
    }

    protected Framework m_fw = null;
    private static final long    maxEntry = 300;
    protected FileManager m_fileManager;
    
   /**
    * Implementation specific initialization.
    * @param fw Framework object, holding all framework-related classes,
    * such as filemanager, parameters, logger, etc.
    */
    public void initialize(Framework fw) 
    { 
        m_fw = fw;
        try
        {
            m_fileManager = fw.getFileManager();
        }
        catch ( Exception ex )
        {

        }
    }

    /**
    * Format a DIPackage and returns result with a contentType and InputStream.
    * It uses meta data and component information to format a zipped DIP, which will
    * be used to create the application/zip MIME-part result of the MergedMultipartResult 
    * output stream.
    * 
    * @param dip DIPackage with all meta data, components, etc. to format
    * @return A DIPFormatResult with all left over meta data, including the formatted stream
    * @exception FrameworkException
    */
    public DIPFormatResult format(DIPackage dip) throws FrameworkException
    {
       
        if( dip == null )
        {
           throwError(1001, "DIPFormatter-format: missing dip");
        }
        try
        {
            DIPFormatResult result      = new DIPFormatResult();
            result.setContentType("application/zip"); 
            String          objectid    = dip.getObjectIDString(); 
            int versionid = dip.getVersionID();
            
            if ( versionid <= 0)
            {
               throwError(114, "DIPFormatter-format: version data required for Formatter:" + objectid);              
            }
            
            
            if( objectid == null )
            {
               throwError(1001, "DIPFormatter-format: objectid is missing");
            }            
            
            // Entries are written to the zip in the order they are added here, so the metadata
            // files come before the component files.
            ArrayList zipList = new ArrayList<ZipElement>(100);
            
            // Entry paths follow the form objectid/versionid/; for example, object "abc" at
            // version 2 gives "abc/2/metadata/" and "abc/2/components/".
            String versionDir   = objectid + "/" + versionid + "/";
            String metaDir = versionDir + "metadata/";
            String compDir = versionDir + "components/";
            
            if( dip.getObjectArchiveProperties() != null )
            {
                Properties      prop = dip.getObjectArchiveProperties().getProperties();
                
                addZip(zipList, objectid + "/" + "archive.properties",  PropertiesUtil.buildPropertiesFile(prop));
                result.setObjectArchiveProperties(prop);
            }
            
            // A null content string is skipped by addZip, so a missing metadata document produces
            // no entry.
            addZip(zipList, metaDir + "dublincore.xml", dip.getDcXML());
            addZip(zipList, metaDir + "sip.xml", dip.getSipMetadata());
            addZip(zipList, metaDir + "aip.xml", dip.getAipMetadata());
            // dip.xml starts with the AIP text as its content. It is replaced by the generated DIP
            // XML once the component paths are known; if no stylesheet is configured or the AIP is
            // empty, the AIP text stays.
            addZip(zipList, metaDir + "dip.xml", dip.getAipMetadata());
            
            if( dip.getVersionArchiveProperties() != null )
            {
                Properties      prop = dip.getVersionArchiveProperties().getProperties();
                
                addZip(zipList, metaDir + "archive.properties",  PropertiesUtil.buildPropertiesFile(prop));
                result.setVersionArchiveProperties(prop);
            }            
             
            Vector<IPComponent> components = dip.getComponents();
            IPComponent                 component = null;            

            if(components != null && components.size() > 0)
            {
                for(int i=0; i < components.size(); i++)
                {
                    component = components.get(i);
                    component.getUsageType();
                    
                    // Each component must be added before getDIPXml runs, because resetFLocat
                    // rewrites hrefs using the dirName and prefix recorded here.
                    addZip(zipList, compDir, component);
                    if( component.getTechinfo() != null )
                    {
                        // Dots in the component name become dashes, so "a.tif" yields
                        // "metadata/jhove-a-tif.xml". The component's own extension therefore
                        // never reaches the jhove file name.
                        addZip(zipList, metaDir + "jhove-" + component.getName().replace('.', '-') + ".xml",  
                                DOMParser.documentToString(component.getTechinfo()));
                    }
                }   
            }
            
            // reset the zipList in search of DIP.xml file. This was deferred because it couldn't be created 
            // until the zipEntries' dirnames are known to point to the generated XML files.
            ZipElement element = null;
            // Only the first entry whose path contains "dip.xml" is updated. If none exists, the
            // loop ends without generating any DIP XML.
            int lft = 0;
            while ( lft < zipList.size() )
            {
                element = (ZipElement)zipList.get(lft);
                
                // This is a substring match, so any entry path that contains "dip.xml", including
                // a component name, would match.
                if ( element.dirName.indexOf("dip.xml") < 0 )
                {
                    lft++;
                    continue;
                }
                
                String      dipXML = getDIPXml(zipList, dip, compDir);
                if( dipXML != null )
                {
                    element.value = dipXML;
                }
                break;               
            }

            // The stream is built only after the dip.xml content has been replaced, because
            // buildZip reads value at write time.
            result.setInputStream(buildZip(zipList));
            
            m_fw.getLogger().logMessage("DIPFormatter_CP: archive.properties:" + PropertiesUtil.dumpProperties("properties",result.getArchiveProperties()),10);
            result.setName(objectid + ".zip");
            return result;
        } 
        catch(FrameworkException fe)
        {
            fe.logException(m_fw, 10);
             throw fe;
        }        
        catch(Exception ex)
        {
            FrameworkException fe = new FrameworkException(ex);
            fe.logException(m_fw, 10);
            throw fe;
        }        
    }
    
    /**
    * Add a ZipEntry to the zipList. The object is either a component or a String.
    * Depending on the type, add the ZipEntry and update the fields accordingly.
    * 
    * @param zipList ArrayList that will hold ZipElements, the internal representation of ZipEntries
    * @param directory for placing the file in hierarchical manner
    * @param element either a String, holding the content of the file, or an IPComponent
    */
    private void addZip(ArrayList zipList, String directory, Object element)
    {
        m_fw.getLogger().logMessage("DIPFormatter_CP-addZip: name=" + directory, 10);
        ZipElement zip = new ZipElement();

        IPComponent component = null;
        
        // The IPComponent branch is checked first, so a component is never treated as a folder,
        // even when directory ends with '/'.
        if ( element != null && element instanceof IPComponent )
        {
            zipList.add(zip);
            component = (IPComponent)element;
            zip.dirName = directory + component.getName();
            // Component length only feeds the size estimate and the folder test. If a component
            // reports length 0, addZipFile writes it as an empty folder-style entry and never
            // reads its stream.
            zip.length =   component.length();
            zip.ioStream = component.getIoStream();
            zip.prefix = getPrefix(zip.dirName);
        }
        else if ( directory.charAt(directory.length()-1) == '/' )  // folder only
        {
            zipList.add(zip);
            zip.dirName = directory;
            zip.length = 0;
        }
        else if ( element == null )  // no content, nothing to add
        {
            return;
        }
        else 
        {
            zipList.add(zip);
            zip.value = (String)element;
            zip.dirName = directory  ;
            // This counts characters, not UTF-8 bytes, so it is only an estimate for the buffer
            // size.
            zip.length = zip.value.length();
        }
        
        return;
    }
    
  /**
    * Build the zip Output Stream holding the DIP info.
    * Depending on the size, the zip is built in memory or in a temporary file.
    * 
    * @param zipList ArrayList that will hold ZipElements, the internal
    * representation of ZipEntries
    * @throws FrameworkException
    * @return either a ByteArrayInputStream or a FileInputStream, 
    * representing the zipped output Stream.
    */
    private InputStream buildZip(ArrayList zipList) throws FrameworkException
    {
        long                 allocLen = getZipLength(zipList);
        
        
        // An empty zipList gives 0, which is reported as an error instead of producing an empty
        // zip.
        if( allocLen <= 0 )
        {
            throwError(1001, "DIPFormatter-buildZip: no allocation length found");
            return null;
        }
        try
        {
            long                 tempLen = -1L;
            String               tempLenS = m_fw.getProperty("DIPFormatter.useTempFile");

            
            if( tempLenS == null )
            {
                // Below this threshold (1,000,000 by default, or the "DIPFormatter.useTempFile"
                // property) the zip is built in memory; at or above it, a temp file is used. A
                // property value that is not a number throws NumberFormatException, which is
                // wrapped.
                tempLen = 1000000L;
            }
            else
            {
                tempLen = Long.parseLong(tempLenS);
            }
            if( allocLen < tempLen )
            {
                return buildZipByte(zipList, allocLen);
            }
            return buildZipFile(zipList, allocLen);
        }
        catch(FrameworkException fe)
        {
            throw fe;
        }
        catch(Exception ex)
        {
            throw new FrameworkException(ex);
        }
    }
    
  /**
    * Build the zip Output Stream, using a ByteArrayOutputStream.
    * to hold the zipped content.
    * Then use a extract method to take the ZipElement info and move the data
    * into the ZipOutputStream. The convert to byte[] 
    * 
    * @param zipList ArrayList that will hold ZipElements, the internal
    * representation of ZipEntries
    * @param allocLen long field of the estimated length of the resultant
    * zipped stream, used to initialize the ByteArrayOutputStream
    * @throws FrameworkException
    * @return a ByteArrayInputStream, representing the zipped output Stream.
    */
    private InputStream buildZipByte(ArrayList zipList, long allocLen) throws FrameworkException
    {
        try
        {
            m_fw.getLogger().logMessage("DIPFormatter_CP - buildZipByte processing:" + allocLen, 10);
            // The cast to int needs allocLen to stay under Integer.MAX_VALUE. This holds because
            // this path is only taken below the temp-file threshold, unless that threshold is
            // configured larger. The value is only the initial capacity, and the buffer grows as
            // needed.
            ByteArrayOutputStream baos = new ByteArrayOutputStream((int)allocLen);
            ZipOutputStream zipOut = new ZipOutputStream(baos);
            buildZipExtract(zipList, zipOut);
            // buildZipExtract closes zipOut first, so the central directory is already in baos
            // when it is read.
            byte[] byteBuf =  baos.toByteArray();
            return new ByteArrayInputStream(byteBuf);
        }
        catch(FrameworkException fe)
        {
            throw fe;
        }        
        catch(Exception ex)
        {
            throw new FrameworkException(ex);
        }        
    }
    
  /**
    * Build the zip Output Stream, using a temporary file
    * to hold the zipped content.
    * Then use a extract method to take the ZipElement info and move the data
    * into the ZipOutputStream.
    * 
    * @param zipList ArrayList that will hold ZipElements, the internal
    * representation of ZipEntries
    * @param allocLen long field of the estimated length of the resultant
    * zipped stream, used for logging
    * @throws FrameworkException
    * @return a FileInputStream, representing the zipped output Stream.
    */
    private InputStream buildZipFile(ArrayList zipList, long allocLen) throws FrameworkException
    {
        try
        {
            m_fw.getLogger().logMessage("DIPFormatter_CP - buildZipFile processing:" + allocLen, 10);
            File temp = m_fileManager.createTempFile(); 
            FileOutputStream os = new FileOutputStream(temp); 
            ZipOutputStream zipOut = new ZipOutputStream(os);
            buildZipExtract(zipList, zipOut);
            // zipOut is already closed by buildZipExtract, which also closes os. This second close
            // has no further effect.
            os.close();
            return new FileInputStream(temp);
        }
        catch(FrameworkException fe)
        {
            throw fe;
        }
        catch(Exception ex)
        {
            throw new FrameworkException(ex);
        }
    }
    
    /**
    * Extract information from the ZipElements of the zipList
    * and adds each ZipEntry to the zipOutput Stream, then closes it.
     * 
    * @param zipList ArrayList that will hold ZipElements, the internal
    * representation of ZipEntries
    * @param zipOut ZipOutputStream receiving the entries
    * @throws FrameworkException
    */
    private void buildZipExtract(ArrayList zipList, ZipOutputStream zipOut) throws FrameworkException
    {
        try
        {
             
            ZipElement element = null;
            for( int i = 0; i < zipList.size() ; i++)
            {
                 element = (ZipElement)zipList.get(i);
                 addZipFile(zipOut, element);
            }
             
            // Closing writes the zip central directory. Without it the output would not be a
            // readable archive.
            zipOut.close();
             
        }
        catch(FrameworkException fe)
        {
            throw fe;
        }
        catch(Exception ex)
        {
            throw new FrameworkException(ex);
        }
        
    }
    
     /**
    * Add an zip file to the ZipOutputsStream, using information from the ZipElement.
    * If the ZipElement has a String value, the value will define the content for the entry.
    * If the ZipElement has the InputStream, then read the stream's info and place in the ZipOutputStream.
     * 
    * @param out ZipOutputStream receiving the entry
    * @param element ZipElement describing the entry
    * @throws FrameworkException
    */
    private void addZipFile(ZipOutputStream out, ZipElement element) throws FrameworkException
    {
        if ( element == null )
        {
            return;
        }
        
        String str = "DIPFormatter_CP-addZipFile: name=" + element.dirName;

        try
        {
            // A zero length is taken as a folder, whatever value or ioStream holds. Note that no
            // closeEntry follows here; the next putNextEntry or the final close ends the entry.
            if ( element.length == 0 )
            {
                out.putNextEntry(new ZipEntry(element.dirName));
                str = str + " = directory";
            }
            else if ( element.value != null )
            {
                out.putNextEntry(new ZipEntry(element.dirName));
                // Strings are stored as UTF-8 bytes.
                byte[] barr = element.value.getBytes("utf-8");      
                out.write(barr, 0, barr.length); 
                out.closeEntry();              
                str = str + " = String";
            }
            else if ( element.ioStream != null )
            {
                out.putNextEntry(new ZipEntry(element.dirName));
                byte[] buf = new byte[1024];
                int len;
                // The loop stops on a read of 0 as well as -1, so a stream that returns 0 bytes
                // ends the copy early.
                while ((len = element.ioStream.read(buf)) > 0) 
                {
                    out.write(buf, 0, len);
                }
                // The component stream is consumed and closed here, so the zipList can only be
                // written once.
                element.ioStream.close();
                out.closeEntry();
                str = str + " = ioStream";
            }
            else
            {
                str = str + " = dropped";
            } 

            m_fw.getLogger().logMessage(str, 10);            
        }
        catch(Exception ex)
        {
           throw new FrameworkException(ex); 
        }        
    }

    /**
    * Calculate the total length of the zipped output stream by summing
    * the dirName.length and the content length. For folders, just add the dirname.length
    * 
    * @param zipList ArrayList that will hold ZipElements, the internal
    * representation of ZipEntries
    * @return longt field of the total length of the resultant
    * zipped stream, used to initialize the ByteArrayInputStream
    */
    private long getZipLength(ArrayList zipList)
    {
        long size = 0;
        ZipElement element = null;
        // Each entry adds a fixed 100 to its path length and content length as a header allowance.
        // For example, a 20-character path with 500 bytes of content counts as 620.
        long factor = 100; // zip overhead
        
        for( int i = 0; i < zipList.size(); i++ )
        {
            element = (ZipElement)zipList.get(i);
             
             if ( element.length == 0 )  // directory
             {
                size += (element.dirName.length() + factor);
             }
             else
             {
                size += (element.dirName.length() + element.length + factor);
             }
        }
        
        return(size);
    }
    
    /**
    * Use the aip and zipList to build the dip.xml.
    * The zipList tells us where each item was placed. 
    * Then use the StyleSheet to transform DIP.xml from actual AIP and user info.
    * 
    * @param zipList ArrayList that will hold ZipElements, the internal representation of ZipEntries
    * @param dip DIPackage holding all info. associated with the object being formatted
    * @param docPath root dir. of the documents/objects being archived 
    * @return a String of the transformed DIP.xml
    */
    public String getDIPXml(ArrayList zipList, DIPackage dip, String docPath) throws FrameworkException
    {
        String                  message   = "DIPFormatter_CP.getDIPXml:";
        try
        {
            // The XML processor settings from the framework properties are applied before parsing
            // and transforming.
            XMLUtil.setXMLProcessors(m_fw.getProperties());
            
            // Look up the DIP stylesheet
            String converterName = m_fw.getProperty("dIPFormatter.aip2dipcpStyleSheet");
            if( converterName == null )
            {
                return null;
            }
            m_fw.getLogger().logMessage("DIPFormatter_CP - getDIPXml: xslt sheet name:" + converterName, 10);
            
            String aip = dip.getAipMetadata();
            if ( aip == null || aip.length() == 0 )
            {
                 return null;
            }
            // The AIP is parsed fresh and its FLocat hrefs are pointed at the zip paths before the
            // stylesheet sees it. docPath is passed along but is not used by resetFLocat.
            Document aipDoc = this.resetFLocat(aip, docPath, zipList);
            DOMSource sourceXML = new DOMSource(aipDoc);
            StringWriter writerString = new StringWriter();
            StreamResult resultXML = new StreamResult(writerString);
            InputStream converterIn = m_fw.getResource(converterName);
            if (converterIn == null)
            {
                throwError(1001, message + "Unable to resolve:" + converterName);
            }
            m_fw.getLogger().logMessage(message + "getResource",10);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();

            // A new Transformer is compiled from the stylesheet resource on every call.
            Transformer transformer = transformerFactory.newTransformer(new StreamSource(converterIn));
             
            transformer.transform(sourceXML, resultXML);
            String result =  writerString.toString();
            m_fw.getLogger().logMessage(message + "Generated DIP.xml:" + result,10);
            return(result);
        }
        catch(FrameworkException fe)
        {
            throw fe;
        }  
        catch(Exception e)
        {
            m_fw.getLogger().logMessage("DIPFormatter_CP: Exception - message=" + e.getMessage(),10);
            FrameworkException fe = new FrameworkException(e);
            fe.logException(m_fw, 3);
            throw fe;
        }        
         
    }
    /**
    * Use the AIP to determine if the FLocat entries need to be changed.
    * The FLocat entries are modified to match their zip directory entry.
    * 
    * @param aip String of the AIP metadata
    * @param path String for the root directory of the objects being archived
    * @param zipList ArrayList of the zipped entries
    * @return Document rapresentation of the adjusted AIP doc
    */ 
    private Document resetFLocat(String aip, String path, ArrayList zipList) throws FrameworkException 
    {
        try
        {
             
            Document aipDoc = DOMParser.getDocument(aip);
            Element aipNode = aipDoc.getDocumentElement();
            Element fileGrp = DOMParser.getFirstNode(aipNode, "fileGrp", m_fw.getLogger());
            if ( fileGrp == null )
            {
                return(aipDoc);
            }
              
            ZipElement zipEle = null;
            Element item = null;
            String newHref = null;
           
            String  expression = null;
            for( int i = 0; i < zipList.size(); i++ )
            {
                zipEle = (ZipElement)zipList.get(i);
                // just process ioStreams, the ones with content      
                if ( zipEle.ioStream != null && zipEle.prefix != null )
                {
                    String prefix = zipEle.prefix;
                    // getPrefix keeps the '/' that precedes the name. It is removed here so the
                    // prefix can match a METS file ID; for example, "abc/2/components/img1.tif"
                    // gives "img1".
                    if ( prefix.charAt(0) == '/' )
                    {
                        prefix = prefix.substring(1, prefix.length());
                    }
                    item = getFLocat(fileGrp, prefix);
                    m_fw.getLogger().logMessage("DIPFormatter_CP: resetFLocat - processing:" + prefix, 10);
                    if (item != null)
                    {
                        newHref = zipEle.dirName;
                       // reset the FLocat href attribute - remove then add
                        item.removeAttribute("xlink:href");
                        item.setAttribute("xlink:href", newHref);
                        m_fw.getLogger().logMessage("DIPFormatter_CP: resetFLocat - href:" + newHref, 10);
                    }
                 }
            }
             
            return(aipDoc);
        }
        catch(FrameworkException fe)
        {
            throw fe;
        }  
        catch(Exception e)
        {
            m_fw.getLogger().logMessage("DIPFormatter_CP: Exception - message=" + e.getMessage(),10);
            FrameworkException fe = new FrameworkException(e);
            fe.logException(m_fw, 3);
            throw fe;
        }        

    }
    /**
    * Returns the Element node for the fileGrp, selected by the
    * prefix, ie. filename without the extension.
    * The target object is the FLocat Element.
    * 
    * @param fileGrp Element that is the head of a list of File nodes
    * @param prefix String of the first part of the filename
    */    
    
    private Element getFLocat(Element fileGrp, String prefix)
    {
        // This searches all descendant "file" elements of the first fileGrp only. The first one
        // whose ID matches wins.
        NodeList fileNL = fileGrp.getElementsByTagName("file");
        if(fileNL == null || fileNL.getLength() == 0)
        {
           return null;
        }
         
        for(int n=0; n < fileNL.getLength(); n++)
        {
            Element fileEle = (Element)fileNL.item(n);
            String idAttr = fileEle.getAttribute("ID");
            if ( idAttr != null && idAttr.equals(prefix) )
            {
                NodeList flocatNL = fileEle.getElementsByTagName("FLocat");
                if(flocatNL == null || flocatNL.getLength() == 0)
                {
                   return null;
                }
                for(int loc=0; loc < flocatNL.getLength(); loc++)
                {
                    Element flocatEle = (Element)flocatNL.item(loc);
                    // This reads the attribute from the file element, not from the FLocat, and
                    // getAttribute returns "" rather than null when it is missing. In practice the
                    // first FLocat is returned.
                    String href = fileEle.getAttribute("xlink:href");
                    if ( href != null )
                    {
                        return(flocatEle);
                    }
                }
            }          
        }
        return null;
    }

    /**
    * Returns the name before the first extension in the name field,
    * starting at the last '/'. Returns null for a null or empty name.
     * 
    * @param name String of the first part of the filename
    */    
    private String getPrefix(String name)
    {
         if ( name == null || name.length() == 0 )
         {
            return null;
         }
         int pos = name.lastIndexOf('/');
         if ( pos >= 0 )
         {
             // The substring starts at the slash itself, so the result keeps a leading '/'.
             name = name.substring(pos);
         }
         // The name is cut at the first dot, so "a.b.tif" gives "/a". Two components that share a
         // first segment produce the same prefix.
         pos = name.indexOf('.');
         if ( pos < 0 )
         {
            return(name);
         }
         return(name.substring(0,pos));
    }
        
    /**
    * Standard way to log an exception.
    * Then throw the the exception.
     * 
    * @param status int value for this FrameWork Exception
    * @param msg Result of all the test
    */
    public void throwError(int status, String msg) throws FrameworkException
    {
        // A status of 0 is passed to logException here, while the format methods log with 10.
        FrameworkException fe = new FrameworkException(status, msg);
        if(m_fw != null)
        {
            fe.logException(m_fw, 0);
        }
        throw fe;
    }
    /**
    * Gets the template parameters from the hashtable
    * and assigns them to the transform process.
     * 
    * @param transform Transformer object to hold the template parameters
    * @param table a hashtable of key/value pairs for the XSLT template
    */ 
    private void setParms(Transformer transform,  Hashtable table)
    {
        if ( table == null || transform == null )
        {
            return;
        }
        String name = null;
        String value = null;
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) 
        {
            name = (String) keys.nextElement();
            value = (String)table.get(name);
            transform.setParameter(name, value);
        }
        
    }
    /**
    * Reads an InputStream into a String.
     * 
    * @param is InputStream to be read into a String
    * @return String of the InputStream content
    */
    private String inputStreamToString(InputStream is) throws IOException
    {
        InputStream ioStream = is;
        StringBuffer sbuf = new StringBuffer(10000);
        byte[] buff = new byte[1024];
        
        int read = 0;
        while ( (read = ioStream.read(buff)) != -1 ) 
        { 
           // Each chunk is decoded with the platform charset, one chunk at a time, so a multi-byte
           // character split across a 1024-byte boundary is garbled.
           String tstring = new String(buff, 0, read);
           sbuf.append(tstring);
          
        }
        return(sbuf.toString());
    }
    
}
