/*
 * Holds the parameters of one query for the preserve service, built from explicit arguments, from
 * a Properties map, or through setters. The Properties constructor reads each recognised key into
 * a typed field and removes it, leaving only unrecognised keys for getProperty. Object parts are
 * stored as DIPackage codes, which setObjectParts maps from names and getObjectPartsAsString maps
 * back; a missing service becomes "PRESERVE" and a bad version becomes -1.
 */
package org.dordabex.framework.dataModel;

import java.util.Date;
import java.util.Properties;

import org.dordabex.framework.utility.PropertiesUtil;
import org.w3c.dom.Document;

/**
 * This class represents a query that is sent via the Preserver Query Service
 */
public class Query {
    private String m_accessToken = null;

    private String m_consumerID;
    
    private String m_authCode;

    private String m_queryType = null;
    
    private String m_service;

    private int m_version;

    private int m_objectParts;

    private String m_deliveryFormat;

    private Date m_submissionDate;

    private TransactionID m_transactionID;

    private String m_requestType;

    private ObjectID m_objectID;

    private String m_componentID = null;
    
    private Properties m_properties = null;

    private String m_accessGroupID;
    
    private String m_altObjectID;
    
    private String m_objectPreviewID;

    private Document m_metadata;

    /**
     * Create a query for an object
     * @param consumerID consumer ID
     * @param service service name
     * @param objectID object ID
     * @param objectParts object parts name
     * @param deliveryFormat delivery format
     * @param submissionDate submission date
     * @param metadata metadata document
     */
    public Query(String consumerID, 
                          String authCode,
                          String service, 
                          ObjectID objectID, 
                          int version,
                          String objectParts, 
                          String deliveryFormat, 
                          Date submissionDate,
                          Document metadata) 
    {    
       // objectParts goes through setObjectParts, so null or an unknown name leaves the field at
       // its initial 0. m_properties stays null, so getProperty returns null.
       m_consumerID               = consumerID;
       m_authCode             = authCode;
       m_service              = service;
       m_objectID             = objectID;
       m_version              = version;
       setObjectParts(objectParts);
       m_deliveryFormat       = deliveryFormat;
       m_submissionDate       = submissionDate;
       m_metadata             = metadata;
    }
    
    public Query(String consumerID,
                          String authCode,
                          ObjectID objectID,
                          int version, 
                          String componentID, 
                          Date submissionDate)
    {
       // Fixes the service to "COMPONENT" and sets the parts code directly to
       // DIPackage.DIP_COMPONENT; delivery format and metadata stay null.
       m_consumerID               = consumerID;
       m_authCode             = authCode;
       m_service              = "COMPONENT";
       m_objectID             = objectID;
       m_version              = version;
       m_componentID          = componentID;
       m_objectParts          = DIPackage.DIP_COMPONENT;
       
       m_submissionDate       = submissionDate;       
    }

    public Query(Properties properties)
    {
       // Every read and remove below acts on the object returned here, not on the argument.
       m_properties             = PropertiesUtil.copyNonnullProperties(properties);
       // The submission date is the time of construction.
       m_submissionDate         = new Date();
       // The consumer ID is read from the key "userID", and that key is removed like every other
       // recognised key.
       setConsumerID(m_properties.getProperty("userID"));
       m_properties.remove("userID");
       setAccessToken(   m_properties.getProperty("accessToken"));
       m_properties.remove("accessToken");
       setAuthCode(m_properties.getProperty("authCode"));
       m_properties.remove("authCode");
       setAccessGroupID( m_properties.getProperty("accessGroupID"));
       m_properties.remove("accessGroupID");
       setService(       m_properties.getProperty("service"));
       m_properties.remove("service");
       // The String overload always builds an ObjectID, even when the key is missing.
       setObjectID(      m_properties.getProperty("objectID"));
       m_properties.remove("objectID");
       setAltObjectID(   m_properties.getProperty("altObjectID"));
       m_properties.remove("altObjectID");
       // A missing or non-numeric version becomes -1 through the String overload.
       setVersion(       m_properties.getProperty("version"));
       m_properties.remove("version");
       setObjectParts(   m_properties.getProperty("objectParts"));
       m_properties.remove("objectParts");
       setDeliveryFormat(m_properties.getProperty("deliveryFormat"));
       m_properties.remove("deliveryFormat");
       setComponentID(   m_properties.getProperty("componentID"));
       m_properties.remove("componentID");
       setObjectPreviewID(   m_properties.getProperty("objectPreviewID"));
       m_properties.remove("objectPreviewID");
       // The key is the lowercase "querytype".
       setQueryType(m_properties.getProperty("querytype"));
       m_properties.remove("querytype");
       setRequestType(   m_properties.getProperty("requestType"));
       m_properties.remove("requestType");
       // The capitalised "RequestType" is removed without being read, so neither spelling is left
       // among the extra properties.
       m_properties.remove("RequestType");
       
    }
    
    /**
     * Leaves every field at its initial value, including a null service and object parts 0.
     */
    public Query() {
    }

    public void setQueryType(String in) {
        this.m_queryType = in;
    }
    
    public void setConsumerID(String consumerID) {
       m_consumerID = consumerID;
    }

    public void setAccessToken(String accessToken) {
       m_accessToken = accessToken;
    }

    public void setAccessGroupID(String accessGroupID) {
       m_accessGroupID = accessGroupID;
    }
    
    public void setAuthCode(String authCode) {
        m_authCode = authCode;
     }
    
    public void setComponentID(String componentID) {
       m_componentID = componentID;
    }
    
    public void setObjectPreviewID(String myObjectPreviewID) {
        m_objectPreviewID = myObjectPreviewID;
     }
    public void setService(String service) {
       // Only null is replaced with "PRESERVE"; an empty string is stored as it is.
       if (service == null) {
          service = "PRESERVE";
       }
       m_service = service;
    }

    public void setVersion(int version) {
       m_version = version;
    }

    /**
     * Null or text that Integer.parseInt rejects gives -1; for example "4" gives 4 and "four"
     * gives -1.
     */
    public void setVersion(String in) {
        if (in == null) {
            this.m_version = -1;
            return;
        }
        try {
            this.m_version = Integer.parseInt(in);
        } catch (Exception ex) {
            this.m_version = -1;
        }
    }

    public void setObjectParts(String objectParts) {
       // There is no reset, so null or an unrecognised name keeps whatever code was stored before.
       if (objectParts == null) {
          return;
       }

       // Names match without regard to case, so "metadata" selects DIPackage.DIP_META.
       if ("FULL".equalsIgnoreCase(objectParts)) {
          m_objectParts = DIPackage.DIP_FULL;
       } else if ("METADATA".equalsIgnoreCase(objectParts)) {
          m_objectParts = DIPackage.DIP_META;
       } else if ("SUMMARY".equalsIgnoreCase(objectParts)) {
          m_objectParts = DIPackage.DIP_SUMMARY;
       } else if ("ARCHIVE".equalsIgnoreCase(objectParts)) {
          m_objectParts = DIPackage.DIP_ARCHIVE;
       } else if ("COMPONENT".equalsIgnoreCase(objectParts)) {
           m_objectParts = DIPackage.DIP_COMPONENT;
        }
    }

    public void setDeliveryFormat(String deliveryFormat) {
       m_deliveryFormat = deliveryFormat;
    }

    public void setProperties(Properties in) {
       m_properties = in;
    }

    public void setObjectID(ObjectID objectID) {
       m_objectID = objectID;
    }

    /**
     * Wraps the string in a new ObjectID even when it is null.
     */
    public void setObjectID(String objectid) {
       m_objectID = new ObjectID(objectid);
    }
    
    public void setAltObjectID(String altObjectID) {
       m_altObjectID = altObjectID;
    }
    
    public void setTransactionID(TransactionID transactionID) {
       m_transactionID = transactionID;
    }

    public void setRequestType(String requestType) {
       m_requestType = requestType;
    }

    public void setMetadata(Document metadata) {
       m_metadata = metadata;
    }

    public void setSubmissionDate(Date submissionDate) {
       m_submissionDate = submissionDate;
    }

    public String getConsumerID() {
       return m_consumerID;
    }

    public String getAuthCode() {
        return m_authCode;
     }
    
    public String getComponentID() {
        return m_componentID;
     }
    
    public String getObjectPreviewID(){return m_objectPreviewID;}
    
    public String getService() {
       return m_service;
    }

    public int getVersion() {
       return m_version;
    }

    public int getObjectParts() {
        return m_objectParts;
    }
    
    public String getObjectPartsAsString() {
        // Returns null for any code that matches none of the five names accepted by
        // setObjectParts.
        switch (m_objectParts) {
            case DIPackage.DIP_FULL:  return "FULL";
            case DIPackage.DIP_META:  return "METADATA";
            case DIPackage.DIP_SUMMARY:  return "SUMMARY";
            case DIPackage.DIP_ARCHIVE:  return "ARCHIVE";
            case DIPackage.DIP_COMPONENT:  return "COMPONENT";
        }
        return null;
     }

    public String getAccessToken() {
       return m_accessToken;
    }

    public String getAccessGroupID() {
       return m_accessGroupID;
    }
    
    public String getQueryType() {
        return this.m_queryType;
    }
    
    public String getDeliveryFormat() {
       return m_deliveryFormat;
    }

    public ObjectID getObjectID() {
       return m_objectID;
    }

    public String getAltObjectID() {
       return m_altObjectID;
    }
    
    public Date getSubmissionDate() {
       return m_submissionDate;
    }

    public Document getMetadata() {
       return m_metadata;
    }

    public TransactionID getTransactionID() {
       return m_transactionID;
    }

    public String getRequestType() {
       return m_requestType;
    }

    public Properties getProperties() {
       return m_properties;
    }

    public String getProperty(String key) {
        // m_properties is null unless the Properties constructor or setProperties set it.
        if (m_properties == null) {
            return null;
        }
        // Sees only the keys the Properties constructor did not consume, or whatever map
        // setProperties supplied.
        return m_properties.getProperty(key);
    }
}
