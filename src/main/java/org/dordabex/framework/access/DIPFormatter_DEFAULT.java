package org.dordabex.framework.access;

import java.util.Properties;

import org.dordabex.framework.dataModel.DIPFormatResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/**
 * DIPFormatter_DEFAULT returns only the archive properties of the DIP.
 * 
 */

public class DIPFormatter_DEFAULT implements DIPFormatter
{
    private Framework m_fw;
    
   /**
    * Implementation specific initialization.
    * @param fw Framework object, holding all framework-related classes,
    * such as filemanager, parameters, logger, etc.
    */
    public void initialize(Framework fw)
    {
           m_fw = fw;
    }    
    
    /**
    * Format a DIPackage and returns result holding its archive properties.
    * Types 1 to 3 are rejected; type 4 requires archive properties.
     * 
    * @param dip DIPackage with all meta data, components, etc. to format
    * @return A DIPFormatResult with the archive properties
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
            DIPFormatResult result          = new DIPFormatResult();
            String          objectid        = dip.getObjectIDString(); 
            // The version is read but not checked here, unlike in the CP and XML formatters.
            dip.getVersionID();
            
            if( objectid == null )
            {
               throwError(1001, "DIPFormatter-default: objectid or version is missing");
            }            
            
            // Types 1 to 3 always fail, and type 4 needs at least one set of properties. Any other
            // type passes through with whatever properties exist.
            switch(dip.getDIPType())
            {
                case DIPackage.DIP_FULL:
                case DIPackage.DIP_META:
                case DIPackage.DIP_SUMMARY:
                    throwError(1001, "DIPFormatter-default: format type is missing");
                // This break cannot be reached, because throwError always throws.
                break;
                case DIPackage.DIP_ARCHIVE: 
                    // Type 4 is rejected only when both the object and version properties are
                    // absent. One set is enough.
                    if( dip.getObjectArchiveProperties() == null &&
                        dip.getVersionArchiveProperties() == null )
                    {
                        throwError(1001, "DIPFormatter-default: DIP_ARCHIVE requested but no properties found");
                    }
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
