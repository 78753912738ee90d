/*
 * Describes one component of a package (name, extension, mime type, URI or source URL, checksum,
 * size, technical metadata document and an optional content stream) and exposes it as a read-only
 * JavaBeans Activation DataSource. Content flows from the stream given to a constructor or
 * setIoStream into writeOutputStream, which both getBytes and writeAttachmentToFile use. That copy
 * reads the stream to its end and closes the output, so each stream supplied can be drawn once.
 * dumpStream also reads the stream, so calling it before writing leaves nothing to write. String
 * getters turn null into an empty string, while getContentType and getURI return the fields as
 * stored.
 */
package org.dordabex.framework.dataModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;

import javax.activation.DataSource;

import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;

/**
 * <pre>
 * IPComponent:
 * A single component with its name, mime type, URI, checksum and content stream.
 * </pre>
 */
public class IPComponent implements DataSource {


    /**
     * A value that setUsageType can take; nothing in this class acts on it.
     */
    public static final String USAGE_TYPE_REMOTE_RESOURCE = "remote-resource";

    public IPComponent(){};
 
    public IPComponent(
            String name,
            String mimeType,
            URI   uri) {
        m_name = name;
        m_uri = uri;
        m_mimeType = mimeType;
    }
    
    public IPComponent(
            String name,
            String extension,
            String mimeType,
            URI   uri) {
        m_name = name;
        m_extension = extension;
        m_uri = uri;
        m_mimeType = mimeType;
    }

    public IPComponent(
            String name,
            String extension,
            String mimeType,
            String usageType,
            URI   uri) {
        m_name = name;
        m_extension = extension;
        m_uri = uri;
        m_mimeType = mimeType;
        m_usageType = usageType;
    }
    
    public IPComponent(
            String name,
            String mimeType,
            URI   uri,
            InputStream ioStream) {
        m_name = name;
        m_uri = uri;
        m_mimeType = mimeType;
        m_ioStream = ioStream;
    }

    public IPComponent(
            String name,
            String mimeType,
            URI   uri, 
            InputStream ioStream,
            long    length) {
        m_name = name;
        m_uri = uri;
        m_mimeType = mimeType;
        m_ioStream = ioStream;
        m_length = length;
    }

    public IPComponent(
            String name,
            String mimeType,
            InputStream ioStream) {
        m_name = name;
        m_mimeType = mimeType;
        m_ioStream = ioStream;
    }
     
    /**
     * Builds a one-line summary of only the fields that are set, with the techinfo document
     * serialized on its own lines; a serialization failure is swallowed, so the summary just lacks
     * techinfo.
     */
    public String dump(){
        StringBuffer buf = new StringBuffer(1000);
        if (StringUtil.isNotEmpty(m_name)) 
            buf.append(" name=\"" + m_name+ "\"");
        if (StringUtil.isNotEmpty(m_extension)) 
            buf.append(" extension=\"" + m_extension+ "\"");
        if (StringUtil.isNotEmpty(m_mimeType)) 
            buf.append(" MimeType=\"" + m_mimeType+ "\"");
        if (StringUtil.isNotEmpty(m_checksum)) 
            buf.append(" Checksum=\"" + m_checksum+ "\"");
        if (StringUtil.isNotEmpty(m_checksumType)) 
            buf.append(" Checksum Type=\"" + m_checksumType+ "\"");
        if (StringUtil.isNotEmpty(m_usageType)) 
            buf.append(" Usage type=\"" + m_usageType+ "\"");
        if (m_indexProfile != 0) 
            buf.append(" Index Profile =\"" + m_indexProfile+ "\"");
        if (m_uri != null) 
            buf.append(" URI=\"" + m_uri+ "\"");
        
        if (m_techinfo != null)  try{
            String EOL = System.getProperty("line.separator");
            String  techinfo = DOMParser.documentToString(m_techinfo);
            buf.append(EOL+ " techinfo=\"" + techinfo+ "\"" + EOL);
        } catch (Exception ex) { } // ignore the errors
        return buf.toString();
    }
    
    /**
     * Measures the stream by reading it in 10000-byte chunks, stopping at the first read shorter
     * than the buffer; e.g. a 25000-byte stream whose reads fill the buffer yields 10000, 10000
     * and 5000, giving " objsize=25000". The stream is consumed by this, and a read error is
     * reported in the returned text instead of thrown.
     */
    public String dumpStream(){
        String EOL = System.getProperty("line.separator");
        if(m_ioStream == null) return " no iostream set ";
        StringBuffer buf = new StringBuffer(10000);
        byte[] barr = new byte[10000];
        
        try{
            int size = 0;
            int totsize=0;
            int i = 0;
           
            while (true) {
                size = m_ioStream.read(barr, 0, 10000);
                // A read returning -1 at end of stream is not added, so the total counts only
                // bytes actually read.
                if (size > 0) totsize += size;
                if(size < 10000){
                    buf.append(" objsize=" + totsize);
                    break;
                }
                i++;
            }
            
        } catch (Exception ex) {
             buf.append("Exception reading:" +ex.toString());
        }
        return buf.toString();
    }

    public InputStream getIoStream() {
        return m_ioStream;
    }
    public File getLocalFile() {
        return m_localFile;
    }
    public String getExtension() {
        if (m_extension == null) return "";
        return m_extension;
    }
    public String getName() {
        if (m_name == null) return "";
        return m_name;
    }
    public URI getURI() {
        return m_uri;
    }
    public URL getSourceURL() {
        return m_sourceURL;
    }
    public String getMimeType() {
        if(m_mimeType==null)return "";
        return m_mimeType;
    }
    /**
     * Returns 0 when no size was set, whereas getSize returns the null as stored.
     */
    public long size() {
        if(m_size==null)return 0;
        return m_size;
    }
    public Long getSize() {
        return m_size;
    }
    public String getChecksum() {
        if(m_checksum==null)return "";
        return m_checksum;
    }
    public String getChecksumType() {
        if(m_checksumType==null)return "";
        return m_checksumType;
    }
    
    /**
     * Stream length given to a constructor or setLength; it is -1 when never set, which getBytes
     * treats as unknown.
     */
    public long length(){
        return m_length;
    }
  
    /**
     * Returns the same document as getTechinfo; setComponent and setTechinfo both write this one
     * field.
     */
    public Document getComponent() {
        return m_techinfo;
    }
    public Document getTechinfo() {
        return m_techinfo;
    }
    
     public String getUsageType() {
         if(m_usageType==null)return "";
        return m_usageType;
    }
      
     public int getIndexProfile() {
        return m_indexProfile;
    }
      
     public int getXAxis() {
        return m_xAxis;
    }
    public int getYAxis() {
        return m_yAxis;
    }
    public boolean getIsThumbnail() {
        return m_isThumbnail;
    }


// setters   
    public void setIoStream(InputStream ioStream) {
        m_ioStream = ioStream;
    }
    public void setLocalFile(File localFile) {
        m_localFile = localFile;
    }
    public void setLength(long inLength){
        m_length = inLength;
    }
    public void setExtension( String extension) {
        m_extension = extension;
    }
    public void setName(String name) {
        m_name = name;
    }

    public void setComponent(Document component) {
        m_techinfo = component;
    }
    public void setTechinfo(Document component) {
        m_techinfo = component;
    }
    public void setUsageType(String usageType) {
        m_usageType = usageType;
    }
    public void setIndexProfile(int indexProfile) {
        m_indexProfile = indexProfile;
    }
    public void setURI(URI uri) {
        m_uri = uri;
    }
    public void setSourceURL(URL sourceURL) {
        m_sourceURL = sourceURL;
    }
    /**
     * A null string is ignored, and a string that URI cannot parse is dropped silently, leaving
     * the previous URI in place.
     */
    public void setURI(String uri) {
        if(uri == null) return;
        try{
            m_uri = new URI(uri);
        } catch (Exception ex){}
        
    }
    public void setMimeType(String mimeType) {
        m_mimeType = mimeType;
    }
    public void setSize(Long size) {
        m_size = size;
    }
    public void setChecksum(String checksum) {
        m_checksum = checksum;
    }
    public void setChecksumType(String checksumType) {
        m_checksumType = checksumType;
    }
    public void setXAxis(int xAxis) {
        m_xAxis = xAxis;
    }
    public void setYAxis(int yAxis) {
        m_yAxis = yAxis;
    }
    public void setIsThumbnail(boolean isThumbnail) {
            m_isThumbnail = isThumbnail;
    }


    @Override
    public String toString(){
        // Reports m_length, not m_size, as the stream length.
        return "IPComponent [name="+getName()+",mimeType="+getMimeType()+",uri="+m_uri+", stream length="+m_length+"]";
    }

    /**
     * DataSource view of the mime type; unlike getMimeType, it returns null when unset.
     */
    public String getContentType() {
        return m_mimeType;
    }

    public InputStream getInputStream() {
        return m_ioStream;
    }
    
     /**
      * DataSource requires this method; the component can only be read, so writes always fail.
      */
     public OutputStream getOutputStream() throws IOException {
         throw new IOException("Not supported");
     }
     
   /**
    * Names the file after m_name with the mime subtype as extension, e.g. name "scan1" and
    * "image/jpeg" give "scan1.jpeg"; a mime type with no slash gives "UNK". The path is prefix
    * plus file name with no separator added, so a directory needs a trailing one, as in
    * "/tmp/out/".
    */
   public void writeAttachmentToFile(String filePath) throws IOException {

        // make up a filename
        String contentType = getMimeType();
        String[] parts = contentType.split("/");
        
        String fileExt = "UNK";
        if(parts.length > 1 )fileExt = parts[1];
        
        String contentID = m_name;
        String fileName = contentID + "." + fileExt;
        
        String prefix = "";
        if(StringUtil.isNotEmpty(filePath))
            prefix = filePath;
        
        // The stream opened here is closed by writeOutputStream once the copy finishes.
        FileOutputStream os = new FileOutputStream(resolveWithin(prefix, fileName));
        
        writeOutputStream(os);
    }

    /**
     * Rejects a name that would land outside the directory of prefix. The base is the canonical
     * parent of prefix + "_", so "/tmp/out/" gives "/tmp/out" and "" gives the working directory.
     * With "/tmp/out/", the name "a.pdf" resolves to "/tmp/out/a.pdf" and passes, while a name
     * whose ".." climbs above "/tmp/out" fails the prefix test.
     */
    private static File resolveWithin(String prefix, String fileName) throws IOException {
        File base = new File(prefix + "_").getAbsoluteFile().getParentFile().getCanonicalFile();
        File target = new File(prefix + fileName).getCanonicalFile();
        // A target equal to the base itself is refused too, so the result is always a path
        // strictly below the base.
        if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
            throw new IOException("Attachment file name resolves outside target directory: " + fileName);
        }
        return target;
    }
   
    /**
     * Copies m_ioStream in 1024-byte chunks until end of stream and then closes os. The input is
     * left at its end, so a second copy needs a new stream from setIoStream.
     */
    public void writeOutputStream(OutputStream os) throws IOException {

        InputStream ioStream = m_ioStream;

        // Copy the input stream to the output stream, then close it
        byte[] buff = new byte[1024];
        int read = 0;
        while ((read = ioStream.read(buff)) != -1) {
            os.write(buff, 0, read);
        }
        os.flush();
        os.close();
    }
    
    /**
     * Sizes the buffer as the known length plus 1000, or 1000000 bytes when the length is unknown;
     * e.g. a length of 5000 gives 6000. The buffer grows as needed either way.
     */
    public byte[] getBytes() throws IOException{
        // will flush itself
        ByteArrayOutputStream outStream=null;
        if(m_length > 0) outStream = new ByteArrayOutputStream((int)m_length + 1000);
        else outStream = new ByteArrayOutputStream(1000000) ;
        
        // writeOutputStream closes the buffer, which has no effect on a ByteArrayOutputStream, so
        // toByteArray still returns the copied bytes.
        writeOutputStream(outStream);
        return outStream.toByteArray();
    }


    private String m_name;
    private URI  m_uri;
    private URL  m_sourceURL = null;
    private String m_mimeType;
    private Long m_size;
    private String m_checksum;
    private String m_checksumType;
    private InputStream m_ioStream = null;
    private File m_localFile = null;
    /**
     * -1 marks an unknown length.
     */
    private long m_length = -1;
    private String m_extension;
    /**
     * 0 is the default, and dump omits it.
     */
    private int    m_indexProfile=0;    // which index profile to use
    private String m_usageType;
    private Document m_techinfo;
    private int m_xAxis;
    private int m_yAxis;
    private boolean m_isThumbnail;
   
}
