package org.dordabex.framework.dataModel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <pre>
 * ImageDerivative:
 *  Holds image bytes with mime type, dimensions and an optional id.
 *
 * </pre>
 */
public class ImageDerivative {

    /**
      * <pre>
      * Constructs an empty derivative.
      * </pre>
      */
     public ImageDerivative(){
         // Mime type and id default to "" rather than null, so getters return non-null unless a
         // setter passes null.
         m_mimeType = "";
         m_byteArray = null;
         m_xAxis = 0;
         m_yAxis = 0;
         m_id = "";
     }
    /**
      *
      * @param  byteArray = byte array of image
      */
    public ImageDerivative(byte[] byteArray){
        m_mimeType ="";
        m_byteArray = byteArray;
        m_xAxis = 0;
        m_yAxis = 0;
        m_id = "";
    }
    /**
     *
     * @param byteArray = byte array of image
     * @param xAxis = width in pixels
     * @param yAxis = height in pixels
     */
     public ImageDerivative(byte[] byteArray, int xAxis, int yAxis){
        m_mimeType ="";
        m_byteArray = byteArray;
        m_xAxis = xAxis;
        m_yAxis = yAxis;
        m_id = "";
    }
    /**
    *
    * @param byteArray = byte array of image
     * @param xAxis = width in pixels
     * @param yAxis = height in pixels
    * @param  id = (optional) identifier associated with the image
    */
    public ImageDerivative(byte[] byteArray, int xAxis, int yAxis, String id){
        m_mimeType ="";
        m_byteArray = byteArray;
        m_xAxis = xAxis;
        m_yAxis = yAxis;
        m_id = id;
    }

    /**
    *
    * @param byteArray = byte array of image
    * @param mimeType = format description
    */
    public ImageDerivative(byte[] byteArray, String mimeType){
        m_mimeType = mimeType;
        m_byteArray = byteArray;
        m_xAxis = 0;
        m_yAxis = 0;
        m_id = "";
    }

    /**
    *
    * @param byteArray = byte array of image
    * @param mimeType = format description
     * @param xAxis = width in pixels
     * @param yAxis = height in pixels
    * @param  id = (optional) identifier associated with the image
    */
    public ImageDerivative(byte[] byteArray, String mimeType, int xAxis, int yAxis, String id){
        m_mimeType = mimeType;
        m_byteArray = byteArray;
        m_xAxis = xAxis;
        m_yAxis = yAxis;
        m_id = id;
    }

    /**
     * @param header - descriptive string to preface log
     * @return String of log info
     */
    public String dump( String header){
        StringBuffer buf = new StringBuffer(500);
        // A null or empty header is skipped, so the output then starts directly with the
        // byte-array note.
        if (header != null && header.length()>0)buf.append(header + ": ");
        if (m_byteArray != null) buf.append("- byte Array present");
        else buf.append("- byte Array missing");
        
        // The null checks are there because setMimeType and setID accept null.
        if(m_mimeType != null) buf.append("- mimeType=" +m_mimeType);
        if(m_id != null) buf.append("- id=" +m_id);
        buf.append("- xAxis=" +m_xAxis);
        buf.append("- yAxis=" +m_yAxis);
    return buf.toString();
    }

    /**
     *
     * @return image byte array
     */
    public byte[] getByteArray(){
        return m_byteArray;
    }

    /**
     * Always throws; the derivative cannot be written through a stream.
     */
    public OutputStream getOutputStream() throws IOException {
         throw new IOException("Not supported");
     }
     
    /**
     * Returns the same value as getMimeType.
     */
    public String getContentType() {
        return m_mimeType;
    }
    /**
     *
     * @return image mimetype
     */
    public String getMimeType(){
        return m_mimeType;
    }
    /**
     *
     * @return image xAxis roughly equals a number of pixels
     */
    public int getXAxis(){
        return m_xAxis;
    }
    /**
     *
     * @return image yAxis roughly equals a number of pixels
     */
    public int getYAxis(){
        return m_yAxis;
    }
     /**
     *
     * @return ID
     */
    public String getID(){
        return m_id;
    }


     /**
     *
     * @param mimeType - set according to image byte array
     */
    public void setMimeType(String mimeType){
        m_mimeType = mimeType;
    }
      /**
     *
     * @param byteArray - image byte array
     */
    public void setByteArray(byte[] byteArray){
        // The array is stored as given, so later changes by the caller show through getByteArray.
        m_byteArray = byteArray;
    }
    /**
     *
     * @param xAxis - image xAxis roughly equals a number of pixels
     */
    public void setXAxis(int xAxis){
        m_xAxis = xAxis;
    }
    /**
     *
     * @param yAxis - image yAxis roughly equals a number of pixels
     */
    public void setYAxis(int yAxis){
        m_yAxis = yAxis;
    }

    /**
     *
     * @param id - image ID
     */
    public void setID(String id){
        m_id = id;
    }

    // fields
    private String m_mimeType;
    private byte[] m_byteArray = null;
    private int m_xAxis;
    private int m_yAxis;
    private String m_id;
}
