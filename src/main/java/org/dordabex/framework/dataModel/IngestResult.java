package org.dordabex.framework.dataModel;

import java.util.Properties;
import java.util.Vector;

/**
 * <pre>
 * IngestResult:  Holds the results of a successful or failed ingest
 * transaction.
 *
 *
 * Users of values for the different fields should be aware that all
 * the fields may not have non-null values.  The general practice
 * should be to test isNull before using the value.
 *
 * </pre>
 */
public class IngestResult {
    /**
     * Construct all fields to be a <em>null</em> value.
     */
    public IngestResult() {}

    /**
      * <pre>
      * Construct IngestResult with required values.
      * </pre>
      * @param    objectID id for the object
      * @param    transactionID id
      */
    public IngestResult(ObjectID objectID, String transactionID) {
        // The properties list stays null until addProperties is first called.
        m_objectID = objectID;
        m_transactionID = transactionID;
        m_properties = null;
    }

    /**
      * <pre>
      * Construct IngestResult with required values.
      * </pre>
      * @param    objectID id for the object
      */
    public IngestResult(ObjectID objectID) {
        m_objectID = objectID;
        m_properties = null;
    }

    /**
      * <pre>
      * Getters.
      * </pre>
      */
    public ObjectID getObjectID() {
        return m_objectID;
    }
    public String getTransactionID() {
        return m_transactionID;
    }
    public String getAltObjectID() {
        return m_altObjectID;
    }
    public int getVersionID() {
        return m_versionID;
    }
    public String getTargetID() {
        return m_targetID;
    }
    public String getAgreementID() {
        return m_agreementID;
    }
    public String getCollectionID() {
        return m_collectionID;
    }
    public String getProducerID() {
        return m_producerID;
    }

    /**
      * <pre>
     * Returns the added properties, in the order added, or 
     * null if none have been added yet.
     * </pre>
     */
    public Properties[] getProperties() {
        // Null means nothing was ever added, which is distinct from an empty array. Each call
        // builds a new array, but the Properties objects in it are shared.
        if (m_properties == null) {
            return null;
        }

        Properties[] dummy=new Properties[0];
        return (Properties[])m_properties.toArray(dummy);
    }

 // Setters
   /*
     * <pre>
     * Object id Setter.
     * Set object value.
     * @param sObject  - ObjectID to set
     * </pre>
     */
    public void setObjectID(ObjectID sObject) {
        m_objectID = sObject;
    }

    /*
     * <pre>
     * Transaction Setter.
     * Set transaction value.
     * @param transactionID - transactionID to set
     * </pre>
     */
     public void setTransactionID(String transactionID) {
        m_transactionID = transactionID;
    }

    /*
     * <pre>
     * Alternative object id  Setter.
     * @param altObjectID   - string to set
     * </pre>
     */
    public void setAltObjectID(String altObjectID) {
        m_altObjectID = altObjectID;
    }


    /**
     * <pre>
     *  Version Setter.
     * @param versionID  - versionID to set
     * </pre>
     */
    public void setVersionID(int versionID) {
        m_versionID = versionID;
    }

    /**
     * <pre>
     * TargetID  Setter. 
     * @param targetID  - target id
     * </pre>
     */
    public void setTargetID(String targetID) {
        m_targetID =targetID;
    }

    /**
     * <pre>
     * Agreement Setter.
     * </pre>
     */
    public void setAgreementID(String agreementID) {
        m_agreementID =agreementID;
    }

    /**
     * <pre>
     * CollectionID Setter. 
     * </pre>
     */
    public void setCollectionID(String collectionID) {
        m_collectionID =collectionID;
    }

    /**
     * <pre>
     * ProducerID  Setter.
     * </pre>
     */
    public void setProducerID(String producerID) {
        m_producerID =producerID;
    }

    /**
     * <pre>
     *  Adds properties to the list of properties for this IngestResults.
     * </pre>
     * @param  properties - Properties to add to end of our list
     */
    public void addProperties(Properties properties) {
        // The list is created lazily, so getProperties can report "never added" as null.
        if (m_properties == null) {
            m_properties = new Vector(10);
        }
        m_properties.add(properties);
    }

    /**
     * Returns a string representation of this object.
     *
     * @return 	string representation of this object
     */
    public String toString() {
        String oid = "";
        String tid = "";
        String altid = "";

        if (m_objectID == null)
          oid = "<none>";
        else oid = m_objectID.getObjectID();

        if (m_transactionID == null)
          tid = "<none>";
        else tid = m_transactionID;

        if (m_altObjectID == null)
          altid = "<none>";
        else altid = m_altObjectID;

        return "ObjectID = \"" + oid + "\", transactionID = \"" +
                tid + "\", Alternate object I D= \"" +
                altid + "\"";
    }

    // fields
    private ObjectID m_objectID;
    private String m_transactionID;
    private String m_altObjectID;
    /**
     * Defaults to 0 when no version is set.
     */
    private int m_versionID;
    private String m_targetID;
    private String m_collectionID;
    private String m_producerID;
    private String m_agreementID;
    private Vector m_properties;
}
