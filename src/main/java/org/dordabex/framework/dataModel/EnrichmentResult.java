package org.dordabex.framework.dataModel;

import java.util.Properties;
import java.util.Vector;

/**
 * Holds results of an enrichment transaction
 */

public class EnrichmentResult
{
    private ObjectID m_objectID;
    private TransactionID m_transactionID;
    /**
     * Holds only non-empty Properties sets, in order added.
     */
    private Vector m_properties = new Vector(10);
   
    // Empty Constructor
    //
    public EnrichmentResult() 
    {
    }
    
    
    // Constructor
    //
    public EnrichmentResult(
        ObjectID objectID,
        TransactionID transactionID)

    {
        m_objectID = objectID;
        m_transactionID = transactionID;
    }
  
    
    // Constructor
    //
    public EnrichmentResult( TransactionID transactionID)
    {
        m_transactionID = transactionID;
    }


    /**
     * Add properties to EnrichmentResults
     *
     */
    public void addProperties(Properties properties)
    {
        if (properties == null)
            return;

        if (properties.size() == 0)
            return;

        m_properties.add(properties);
    }


    // Get ObjectID for results set
    //
    public ObjectID getObjectID()
    {
        return(m_objectID);
    }
    
    
    // Get properties added to the results
    //
    public Properties[] getProperties()
    {
        // The zero-length typed array gives a Properties[] sized to the contents; empty results
        // give an empty array, not null.
        Properties[] dummy = new Properties[0];

        return((Properties[])m_properties.toArray(dummy));
    }
    
    
    // Get TransactionID for results set
    //
    public TransactionID getTransactionID()
    {
        return(m_transactionID);
    }

    
    // Sets ObjectID for results set
    //
    public void setObjectID(ObjectID sObject)
    {

        m_objectID = sObject;
    }


    // Sets TransactionID for results set
    //
    public void setTransactionID(TransactionID transactionID)
    {
        m_transactionID = transactionID;
    }


}
