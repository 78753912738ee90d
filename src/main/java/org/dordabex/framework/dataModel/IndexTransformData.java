package org.dordabex.framework.dataModel;

/**
 * <pre>
 * IndexTransformData:  data for an index transform.
 * ObjectID, TransactionID  ...
 * </pre>
 */
public class IndexTransformData {

    public IndexTransformData(){}

    /**
     * Shallow copy: the ids and the DIPackage are shared with the original, not duplicated.
     */
    public IndexTransformData(IndexTransformData copy){
        m_transactionID = copy.m_transactionID;
        m_objectID = copy.m_objectID;
        m_versionID = copy.m_versionID;
        m_document = copy.m_document;
        m_indexProfile = copy.m_indexProfile;
        m_dip = copy.m_dip;
    }

    /**
     * return Object-level transaction id
     * @return TransactionID object
     */
    public TransactionID getTransactionID(){
        return m_transactionID;
    }

    /**
     * return  Object id
     * @return ObjectID
     */
    public ObjectID getObjectID(){
        return m_objectID;
    }

    /**
     * return DIPackage associated with transaction.
     * @return Dip
     */
    public DIPackage getDip(){
        return m_dip;
     }

    /**
     * return  document to be indexed.
     * @return String document
     */
    public String getDocument(){
        return m_document;
     }

    /**
     * return index profile
     * @return String profile id
     */
    public String getIndexProfile(){
        return m_indexProfile;
     }

    /**
     * @return Object version id
     */
    public int getVersionID(){return m_versionID;}


    /**
     * provide  DIPackage associated with transaction..
     */
    public void setDip(DIPackage dip){
        m_dip = dip;
     }

    /**
     * provide document to be indexed.
     */
    public void setDocument(String document){
        m_document = document;
     }


    /**
     * set index profile
     */
    public void setIndexProfile(String indexProfile){
        m_indexProfile = indexProfile;
     }

    /**
     * set the object id
     */
    public void setObjectID(String objectID){
        // A null string is ignored and keeps the current ObjectID. Any other string is wrapped in
        // a new ObjectID.
        if(objectID != null) m_objectID = new ObjectID(objectID);
    }

    /**
     * set the transaction id.
     */
     public void setTransactionID(TransactionID transactionID){
        m_transactionID = transactionID;
    }

    /**
     * set the version id.
     */
    public void setVersionID(String versionID){
        // A null string keeps the current version. A non-numeric string throws
        // NumberFormatException and leaves the version unchanged.
        if(versionID != null) m_versionID = Integer.parseInt(versionID);
     }

    // fields
   // request-level user data
    private TransactionID m_transactionID;
    private ObjectID m_objectID;
    /**
     * Version 0 stands for a version that has not been set.
     */
    private int m_versionID = 0;
    private DIPackage m_dip = null;
    private String m_document = null;
    private String m_indexProfile = null;
}
