/*
 * Checks an archival package's envelope against the framework's admin managers. The submitter must
 * be a known USER, the service a known SERVICE and the agreement a known AGREEMENT. The envelope
 * values are first collected into a Properties table and then read back for each lookup.
 * initialize must be called before validateEnvelope. Any check that fails inside the try is caught
 * and replaced, so the caller always gets code 210 with the generic admin-failure message.
 */
package org.dordabex.framework.ingest;

import java.util.Properties;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

public class AIPValidatorCore
{

    /**
     * Protected, so subclasses can read the framework stored by initialize.
     */
    protected Framework m_framework;

    public void initialize(Framework fw)
    {
        m_framework = fw;
    }

    /**
     * Returns normally only when all three lookups succeed. collectionID and accessGroupID are put
     * in the table, but neither is checked against an admin manager.
     */
    public void validateEnvelope(AIPackage aip)
        throws FrameworkException
    {

        /*
            Checks that the submitter, service and agreement named in the
            AIP envelope are known to the admin managers.
        */
        

        //test to make sure that the required elements are present in the objects envelope

        final String eAdminFail = "Failed to get AdminManager";
        
        final String eNoElementUID = "submitterID element does not exist for AIP";
        final String eNoElementAGID = "accessGroupID element does not exist for AIP";
        final String eNoElementSID = "service element does not exist for AIP";
        
        //collection id
        final String eNoElementCID = "collectionID element does not exist for AIP";
        //agreement id
        final String eNoElementAID = "agreementID element does not exist for AIP";
        
        

        
        String submitterID = aip.getSubmitterID();
        String agreementID = aip.getAgreementID();
        String collectionID = aip.getCollectionID();
        String accessGroupID = aip.getAccessGroupID();
        String service = aip.getService();

        Properties keys= null;
        
        try
            {
            
                keys = new Properties();
                
                
                // Properties rejects null values, so a value is stored only when present. An
                // absent value makes getProperty return null for its lookup below.
                if(submitterID != null)
                    keys.setProperty("userid",submitterID);
                        
                if(agreementID != null)
                    keys.setProperty("agreementid",agreementID);
                
                
                if(collectionID != null)
                    keys.setProperty("collectionid",collectionID);
                
                if(accessGroupID != null)
                    keys.setProperty("accessGroupid",accessGroupID);
                
                if (service != null) 
                    keys.setProperty("service",service);
                       
 
                //check userid's validity
                m_framework.getAdminManager("USER");
                // An absent submitter and an unknown submitter both raise the same "does not
                // exist" error.
                if(!m_framework.getAdminManager("USER").exists(keys.getProperty("userid")))
                    {
                        m_framework.getLogger().logError("AIPValidatorCore: " + eNoElementUID + " : " + aip.getObjectID(), 0);
                        throw new FrameworkException(210, eNoElementUID);
                    }
                
                //check service ids validity
                
                if(!m_framework.getAdminManager("SERVICE").exists(keys.getProperty("service")))
                    {
                        m_framework.getLogger().logError("AIPValidatorCore: " + eNoElementSID + " : " + aip.getObjectID(), 0);
                        throw new FrameworkException(210, eNoElementSID);
                    }    
                
                //check agreementid's validity
                //need to remove accessGroupid and service to check the AGREEMENT
                keys.remove("service");                
                keys.remove("accessGroupid");
                
                if( !(m_framework.getAdminManager("AGREEMENT").exists(keys.getProperty("agreementid"))))
                    {
                        m_framework.getLogger().logError("AIPValidatorCore: " + eNoElementAID + " : " + aip.getObjectID(), 0);                      
                        // Unlike the two checks above, this throws a plain Exception. All three
                        // end in the same catch, so the caller sees no difference.
                        throw new Exception(eNoElementAID);
                    }
        }
        
        catch(Exception e)
            {
                // The specific reason survives only in this log line, through e.getMessage(); the
                // thrown exception always carries eAdminFail.
                m_framework.getLogger().logError("AIPValidatorCore: " + eAdminFail + "Exception: " + e.getMessage(), 0);
                throw new FrameworkException(210, eAdminFail);
            }
        return;
           
    }

};
