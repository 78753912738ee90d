/*
 * Holds the parameters of one metasearch request, built from explicit constructor arguments, from
 * a Properties map, or field by field through setters. The Properties constructor reads each
 * recognised key into a typed field and then removes it, so only unrecognised keys stay behind for
 * getProperty. String setters normalise their input: version and page size fall back to -1, the
 * current page falls back to 1, and service falls back to "METASEARCH". Object parts and client
 * campus are stored as int codes, which getObjectPartsAsString and getClientCampusAsString turn
 * back into names.
 */
package org.dordabex.framework.dataModel;

import java.util.Date;
import java.util.Properties;

import org.dordabex.framework.utility.PropertiesUtil;
import org.w3c.dom.Document;

/**
 * This class represents a query that is sent via the metasearch query service
 */
public class MetasearchQuery {
    private String m_accessToken = null;

    private String m_userID;
    
    private String m_authCode;

    private String m_clientIPAddr = null;
    
    /**
     * Set through setMetasearchType, which the Properties constructor feeds from the lowercase key
     * "querytype".
     */
    private String m_queryType = null;
   
    /**
     * Holds one of the campus codes GUEST to UCOP; the initial 0 is GUEST.
     */
    private int m_clientCampus = 0;

    private String m_service;

    private int m_version;

    /**
     * Holds NOSETS or LISTSETS when set through setObjectParts, and 5 when set by the component
     * constructor.
     */
    private int m_objectParts;

    private String m_deliveryFormat;

    private Date m_submissionDate;

    private TransactionID m_transactionID;

    private String m_requestType;

    private ObjectID m_objectID;

    private String m_componentID = null;
    
    /**
     * Stays null unless the Properties constructor or setProperties sets it, which is why
     * getProperty checks it for null.
     */
    private Properties m_properties = null;

    private String m_accessGroupID;
    
    private String m_altObjectID;
    
    private String m_siteID = null;
    
    /**
     * Set to -1 by the String setter when the value is missing or not a number.
     */
    private int m_pageSize;
    
    /**
     * Set to 1 by the String setter when the value is missing or not a number, while the
     * no-argument constructor leaves it at 0.
     */
    private int m_currentPage;
    
    //Query Parts Integer constants
    public static final int NOSETS = 0;
    /**
     * setObjectParts and getObjectPartsAsString must stay in step with these two codes.
     */
    public static final int LISTSETS = 1;
    
    //Campus Codes Integer constants
    public static final int GUEST = 0;
    /**
     * Codes run from 0 to 11 in order, and each one needs a matching branch in setClientCampus and
     * a matching case in getClientCampusAsString.
     */
    public static final int UCB = 1;
    public static final int UCLA = 2;
    public static final int UCD = 3;
    public static final int UCSF = 4;
    public static final int UCR = 5;
    public static final int UCI = 6;
    public static final int UCSC = 7;
    public static final int UCSD = 8;
    public static final int UCSB = 9;
    public static final int UCM = 10;
    public static final int UCOP = 11;
    
    private Document m_metadata;

    /**
     * objectParts goes through setObjectParts, so null or any text other than "LISTSETS" becomes
     * NOSETS. m_properties stays null here, so getProperty returns null for every key.
     */
    public MetasearchQuery(String userID, 
                          String authCode,
                          String service, 
                          ObjectID objectID, 
                          int version,
                          String objectParts, 
                          String deliveryFormat, 
                          Date submissionDate,
                          Document metadata) 
    {    
       m_userID               = userID;
       m_authCode             = authCode;
       m_service              = service;
       m_objectID             = objectID;
       m_version              = version;
       setObjectParts(objectParts);
       m_deliveryFormat       = deliveryFormat;
       m_submissionDate       = submissionDate;
       m_metadata             = metadata;
    }
    
    /**
     * Fixes the service to "COMPONENT" and sets object parts directly to 5 without going through
     * setObjectParts; delivery format, metadata and properties stay null.
     */
    public MetasearchQuery(String userID,
                          String authCode,
                          ObjectID objectID,
                          int version, 
                          String componentID, 
                          Date submissionDate)
    {
       m_userID               = userID;
       m_authCode             = authCode;
       m_service              = "COMPONENT";
       m_objectID             = objectID;
       m_version              = version;
       m_componentID          = componentID;
       m_objectParts          = 5;
       
       m_submissionDate       = submissionDate;       
    }

    public MetasearchQuery(Properties properties)
    {
       // Every read and remove below acts on the object returned here, not on the argument.
       m_properties             = PropertiesUtil.copyNonnullProperties(properties);
       // The submission date is the time of construction.
       m_submissionDate         = new Date();
       // Each recognised key is read and then removed, so that after construction m_properties
       // holds only the keys this constructor does not know.
       setUserID(        m_properties.getProperty("userID"));
       m_properties.remove("userID");
       setAccessToken(   m_properties.getProperty("accessToken"));
       m_properties.remove("accessToken");
       setAuthCode(m_properties.getProperty("authCode"));
       m_properties.remove("authCode");
       setAccessGroupID( m_properties.getProperty("accessGroupID"));
       m_properties.remove("accessGroupID");
       // A missing "service" key arrives as null, which setService turns into "METASEARCH".
       setService(       m_properties.getProperty("service"));
       m_properties.remove("service");
       // The String overload always builds an ObjectID, even from a missing key; an ObjectID
       // wrapping null prints as "" because its toString catches the failure.
       setObjectID(      m_properties.getProperty("objectID"));
       m_properties.remove("objectID");
       setAltObjectID(   m_properties.getProperty("altObjectID"));
       m_properties.remove("altObjectID");
       // Uses the String overload, so a missing or non-numeric version such as "v2" becomes -1,
       // while "2" becomes 2.
       setVersion(       m_properties.getProperty("version"));
       m_properties.remove("version");
       setObjectParts(   m_properties.getProperty("objectParts"));
       m_properties.remove("objectParts");
       setDeliveryFormat(m_properties.getProperty("deliveryFormat"));
       m_properties.remove("deliveryFormat");
       setComponentID(   m_properties.getProperty("componentID"));
       m_properties.remove("componentID");
       // The key is the lowercase "querytype", while the field is exposed as the metasearch type.
       setMetasearchType(m_properties.getProperty("querytype"));
       m_properties.remove("querytype");
       setRequestType(   m_properties.getProperty("requestType"));
       m_properties.remove("requestType");
       // The capitalised "RequestType" key is removed without being read, so only the lowercase
       // key's value reaches m_requestType and neither spelling is left among the extra
       // properties.
       m_properties.remove("RequestType");
       setClientIPAddr(   m_properties.getProperty("clientIPAddr"));
       m_properties.remove("clientIPAddr");
       // An unknown or missing campus name gives GUEST.
       setClientCampus(   m_properties.getProperty("clientCampus"));
       m_properties.remove("clientCampus");
       setSiteID(m_properties.getProperty("siteID"));
       m_properties.remove("siteID");
       // A missing page size gives -1 and a missing current page gives 1, so callers can tell "no
       // page size" apart from a real size.
       setPageSize(     m_properties.getProperty("pageSize"));
       m_properties.remove("pageSize");
       setCurrentPage(     m_properties.getProperty("currentPage"));
       m_properties.remove("currentPage");
       
    }
    
    /**
     * Leaves every field at its initial value: service null, version 0, campus GUEST and current
     * page 0.
     */
    public MetasearchQuery() {
    }

    public void setMetasearchType(String in) {
        this.m_queryType = in;
    }
    
    public void setUserID(String userID) {
       m_userID = userID;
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
    
    /**
     * Only null is replaced with "METASEARCH"; an empty string is stored as it is.
     */
    public void setService(String service) {
       if (service == null) {
          service = "METASEARCH";
       }
       m_service = service;
    }

    public void setVersion(int version) {
       m_version = version;
    }

    /**
     * Integer.parseInt rejects surrounding spaces, so " 3" also gives -1.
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
       // The reset comes first, so a null or unrecognised value clears any earlier LISTSETS
       // instead of keeping it.
       m_objectParts = NOSETS;  //Default;
        
       if (objectParts == null) {
          return;
       }

       // The match ignores case, so "listsets" also selects LISTSETS.
       if ("LISTSETS".equalsIgnoreCase(objectParts)) {
          m_objectParts = LISTSETS;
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
    
    public void setClientIPAddr(String clientIPAddr) {
        m_clientIPAddr = clientIPAddr;
    }
    
    public void setClientCampus(String clientCampus) {
        // The reset comes first, so an unknown name overwrites an earlier campus with GUEST. For
        // example, "ucla" gives UCLA (2) and "XYZ" gives GUEST (0).
        m_clientCampus = GUEST;  //Default;
        
        if (clientCampus == null)
            return;
       if("UCB".equalsIgnoreCase(clientCampus))
           m_clientCampus = UCB;
       else if ("UCLA".equalsIgnoreCase(clientCampus))
           m_clientCampus = UCLA;
       else if ("UCD".equalsIgnoreCase(clientCampus))
           m_clientCampus = UCD;
       else if ("UCSF".equalsIgnoreCase(clientCampus))
           m_clientCampus = UCSF;
       else if ("UCR".equalsIgnoreCase(clientCampus))
           m_clientCampus = UCR;
       else if ("UCI".equalsIgnoreCase(clientCampus))
           m_clientCampus = UCI;
       else if ("UCSC".equalsIgnoreCase(clientCampus))
           m_clientCampus = UCSC;
       else if ("UCSD".equalsIgnoreCase(clientCampus))
           m_clientCampus = UCSD;
       else if ("UCSB".equalsIgnoreCase(clientCampus))
           m_clientCampus = UCSB;
       else if ("UCM".equalsIgnoreCase(clientCampus))
           m_clientCampus = UCM;
       else if ("UCOP".equalsIgnoreCase(clientCampus))
           m_clientCampus = UCOP;
       
    }
    
    public void setSiteID(String siteID) {
        m_siteID = siteID;
    }
    
    public void setPageSize(int pageSize) {
        m_pageSize = pageSize;
    }

    /**
     * Works the same way as setVersion(String): null or unparsable text gives -1.
     */
    public void setPageSize(String pageSizeStr) {
        if (pageSizeStr == null) {
            this.m_pageSize = -1;
            return;
        }
        
        try {
            this.m_pageSize = Integer.parseInt(pageSizeStr);
        } catch (Exception ex) {
            this.m_pageSize = -1;
        }
    }
    public void setCurrentPage(int currentPage) {
        m_currentPage = currentPage;
    }

    /**
     * Unlike the page size, the fallback is 1, so a missing current page means the first page.
     */
    public void setCurrentPage(String currentPageStr) {
        if (currentPageStr == null) {
            this.m_currentPage = 1;
            return;
        }
        
        try {
            this.m_currentPage = Integer.parseInt(currentPageStr);
        } catch (Exception ex) {
            this.m_currentPage = 1;
        }
    }

    public String getUserID() {
       return m_userID;
    }

    public String getAuthCode() {
        return m_authCode;
     }
    
    public String getComponentID() {
        return m_componentID;
     }
    
    public String getService() {
       return m_service;
    }

    public int getVersion() {
       return m_version;
    }

    public int getObjectParts() {
        return m_objectParts;
    }
    
    /**
     * Returns null for any code other than NOSETS and LISTSETS, such as the 5 set by the component
     * constructor.
     */
    public String getObjectPartsAsString() {
        switch (m_objectParts) {
            case NOSETS:     return "NOSETS";
            case LISTSETS:   return "LISTSETS";
        }
        return null;
     }

    public String getAccessToken() {
       return m_accessToken;
    }

    public String getAccessGroupID() {
       return m_accessGroupID;
    }
    
    public String getMetasearchType() {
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

    /**
     * Sees only the keys the Properties constructor did not consume, or whatever map setProperties
     * supplied.
     */
    public String getProperty(String key) {
        if (m_properties == null) {
            return null;
        }
        return m_properties.getProperty(key);
    }
    
    public String getClientIPAddr() {
        return this.m_clientIPAddr;
    }
    
    public int getClientCampus() {
        return this.m_clientCampus;
    }
    
    public String getClientCampusAsString() {
        // m_clientCampus is assigned only by its initialiser and by setClientCampus, both of which
        // give 0 to 11, so one of these cases always matches.
        switch (m_clientCampus) {

            case GUEST:
                return "GUEST";
            case UCB:
                return "UCB";
            case UCLA:
                return "UCLA";
            case UCD:
                return "UCD";
            case UCSF:
                return "UCSF";
            case UCR:
                return "UCR";
            case UCI:
                return "UCI";
            case UCSC:
                return "UCSC";
            case UCSD:
                return "UCSD";
            case UCSB:
                return "UCSB";
            case UCM:
                return "UCM";
            case UCOP:
                return "UCOP";
        }
        return null;
    }
    
    public String getSiteID() {
        return this.m_siteID;
    }
    
    public int getPageSize() {
        return this.m_pageSize;
    }
    
    public int getCurrentPage() {
        return this.m_currentPage;
    }
}
