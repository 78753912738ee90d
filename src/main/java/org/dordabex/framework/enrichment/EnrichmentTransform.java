package org.dordabex.framework.enrichment;

import org.dordabex.framework.dataModel.EnrichmentTransformData;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;

/**
 * EnrichmentTransform  Interface
 */
abstract public class EnrichmentTransform
{
    // used to pass the factory
    protected Framework m_framework = null;
    
    // any profile specific information
    protected String m_profile = null;
    
    /**
     * enrichment transform initialization
     * @param   fw      Framework object
     */
    public void initialize (Framework fw)
    {
        // The field is assigned before the null check, so a null Framework leaves m_framework null
        // when the exception is thrown.
        m_framework = fw;
        if (m_framework == null)
        {
            throw new FrameworkRuntimeException (131, 
                "IndexTranform: no Framework provided");
        }
    }
    
    /**
     * set the profile
     * @param   profile     String
     */
    public void setProfile (String profile)
    {
        // The profile may be null; this class does not check it.
        m_profile = profile;
    }
    
    
    /**
     * enrichment transform method
     * @param   transformData       information needed to process
     * @throws FrameworkException 
     */
    abstract public void transform (EnrichmentTransformData transformData)
        throws FrameworkException;

    /** 
     * Get transform name
     * @return transformer name for logging
     *
     */
    abstract public String getTransformName();

}
