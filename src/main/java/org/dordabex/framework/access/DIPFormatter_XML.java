/*
 * Wraps one metadata string of a DIPackage as a text/xml DIPFormatResult. format checks the object
 * id and version, picks the SIP or Dublin Core string by DIP type, turns it into a UTF-8 byte
 * stream through setXML, and copies any object and version archive properties onto the result.
 * Errors are logged, then rethrown as FrameworkException.
 */
package org.dordabex.framework.access;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.dordabex.framework.dataModel.DIPFormatResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/**
 * DIPFormatter_XML if the DIP is an XML file, then just return the xml stream and properties.

 * 
 */

public class DIPFormatter_XML implements DIPFormatter
{
    /**
     * Set by initialize, which must run before format because every error path passes it to
     * logException; throwError skips logging when it is null.
     */
    private Framework m_fw;
    public void initialize(Framework fw)
    {
           m_fw = fw;
    }    

    public DIPFormatResult format(DIPackage dip) throws FrameworkException
    {
       
        if( dip == null )
        {
           throwError(1001, "DIPFormatter-format: missing dip");
        }
        try
        {
            DIPFormatResult result          = new DIPFormatResult();
            result.setContentType("text/xml");
            String          objectid        = dip.getObjectIDString(); 
            int versionid = dip.getVersionID();
            
            // A version of zero or below counts as missing, so versionid 0 is rejected just like a
            // null object id.
            if( objectid == null || versionid <= 0 )
            {
               throwError(1001, "DIPFormatter-format: objectid or version is missing");
            }            
            
            // DIP_FULL and DIP_META both yield sip.xml, DIP_SUMMARY yields dublincore.xml, and any
            // other type, such as DIP_ARCHIVE, sets no stream or name, so that result carries only
            // archive properties.
            switch(dip.getDIPType())
            {
                case DIPackage.DIP_FULL:
                case DIPackage.DIP_META:
                    // When the SIP metadata is null, setXML returns null, so the name is set but
                    // the stream stays null.
                    result.setInputStream(setXML(dip.getSipMetadata()));
                    result.setName("sip.xml");
                    break;
                case DIPackage.DIP_SUMMARY:
                    result.setInputStream(setXML(dip.getDcXML()));
                    result.setName("dublincore.xml");
                    break;
                default: 
                    break;
            }


            if( dip.getObjectArchiveProperties() != null )
            {
                Properties      prop = dip.getObjectArchiveProperties().getProperties();
                
                result.setObjectArchiveProperties(prop);
            }

            if( dip.getVersionArchiveProperties() != null )
            {
                Properties      prop = dip.getVersionArchiveProperties().getProperties();
                
                result.setVersionArchiveProperties(prop);
            }
            
            return result;
        } 
        catch(FrameworkException fe)
        {
            // Errors raised by throwError were already logged at level 0 and are logged again here
            // at level 10.
            fe.logException(m_fw, 10);
             throw fe;
        }        
        catch(Exception ex)
        {
            // Any other exception is wrapped, so callers only ever see FrameworkException.
            FrameworkException fe = new FrameworkException(ex);
            fe.logException(m_fw, 10);
            throw fe;
        }        
    }
    
    private InputStream setXML(String xml) throws FrameworkException
    {
        try
        {
            if ( xml == null )
            {
                return(null);
            }
            // Always UTF-8, whatever encoding the XML text may declare; for example "é" becomes
            // two bytes.
            byte[] barr = xml.getBytes("utf-8"); 
            ByteArrayInputStream bais = new ByteArrayInputStream(barr);
            return(bais);
        }  catch(Exception ex)
        {
            FrameworkException fe = new FrameworkException(ex);
            fe.logException(m_fw, 10);
            throw fe;
        }
   }

     /**
    * Standard way to log an exception.
    * Then throw the the exception.
    * 
    * @param status int value for this FrameWork Exception
    * @param msg Result of all the test
    */
    private void throwError(int status, String msg) throws FrameworkException
    {
        FrameworkException fe = new FrameworkException(status, msg);
        if(m_fw != null)
        {
            fe.logException(m_fw, 0);
        }
        throw fe;
    }


}
