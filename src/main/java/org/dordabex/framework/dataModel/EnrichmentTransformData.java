package org.dordabex.framework.dataModel;

import java.util.Hashtable;

import org.dordabex.framework.utility.CountQueue;

/**
 * Stores data that will be used by EnrichmentTransformCommands
 */
public class EnrichmentTransformData {

    private TransactionID m_transactionID;
    private ObjectID m_objectID;
    private String m_enrichmentID = null;
    private AIPackage m_aip = null;
    private DIPackage m_dip = null;
    private Hashtable m_table = new Hashtable(100);
    private String m_statName = "default";
    /**
     * A fresh counter per instance; the copy constructor does not share it, so copies count
     * separately.
     */
    private CountQueue m_countQueue = new CountQueue();
    private boolean m_stop = false;

    // Empty constructor
    //
    public EnrichmentTransformData() {
    }

    // Copy constructor
    //
    public EnrichmentTransformData(EnrichmentTransformData copy) {
        // The copy shares the same object table, so saves in one are visible in the other; AIP,
        // stat name and stop flag take their defaults.
        m_transactionID = copy.m_transactionID;
        m_objectID = copy.m_objectID;
        m_enrichmentID = copy.m_enrichmentID;
        m_dip = copy.m_dip;
        m_table = copy.m_table;
    }

    // Add statistic
    //
    public synchronized void addStat(String name, int amount) {
        m_countQueue.bump(name, amount);
    }

    // Get AIP to process
    //
    public AIPackage getAip() {
        return (m_aip);
    }

    // Get statistics 
    //
    public CountQueue getStat() {
        return (m_countQueue);
    }

    // Get DIP to process
    //
    public DIPackage getDip() {
        return (m_dip);
    }

    // Get enrichment profile 
    //
    public String getEnrichmentID() {
        return (m_enrichmentID);
    }

    // Get object ID to process
    //
    public ObjectID getObjectID() {
        return (m_objectID);
    }

    // Gets under processing statistics name
    //
    public String getStatName() {
        return (m_statName);
    }

    // Get Transaction ID
    //
    public TransactionID getTransactionID() {
        return (m_transactionID);
    }

    // Retrieve object
    //
    public Object retrieveObject(String name) {
        return (m_table.get(name));
    }

    // Save information
    //
    public void saveObject(String name, Object object) {
        // Null or empty names and null objects are silently skipped, so an entry cannot be removed
        // by saving null.
        if (name == null) {
            return;
        }

        if (name.length() == 0) {
            return;
        }

        if (object == null) {
            return;
        }

        m_table.put(name, object);
    }

    // Initialize 
    //
    public void init() {
        // Resets to "fail" so a run that never sets its stat name is counted as a failure.
        m_statName = "fail";
        m_stop = false;
    }

    // sets aip to process
    //
    public void setAip(AIPackage aip) {
        m_aip = aip;
    }

    // sets dip to process
    //
    public void setDip(DIPackage dip) {
        m_dip = dip;
    }

    // sets enrichment id to process
    //
    public void setEnrichmentID(String in) {
        m_enrichmentID = in;
    }

    // sets indexing profile to process
    //
    public void setIndexProfile(String enrichmentID) {
        // Writes the same field as setEnrichmentID.
        m_enrichmentID = enrichmentID;
    }

    // sets object id to process
    //
    public void setObjectID(String objectID) {
        if (objectID != null) {
            m_objectID = new ObjectID(objectID);
        }
    }

    // sets under-process stat
    //
    public void setStatName(String statName) {
        m_statName = statName;
    }

    // sets stop processes
    //
    public void setStop(boolean in) {
        m_stop = in;
    }

    //  sets Transaction ID for enrichment process
    //
    public void setTransactionID(TransactionID transactionID) {
        m_transactionID = transactionID;
    }

    // determines if we should stop processes
    //
    public boolean stopProcess() {
        return (m_stop);
    }
}
