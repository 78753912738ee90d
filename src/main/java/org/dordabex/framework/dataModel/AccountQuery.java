/*
 * Carries one account request: auth code, access group, service, request type, table and user IDs,
 * a Properties set and a submission date. It is filled through the full constructor or the
 * no-argument one plus setters, and read back through getters, with the Properties returned by
 * getAccountQuery.
 */
package org.dordabex.framework.dataModel;

import java.util.Date;
import java.util.Properties;

public class AccountQuery {

    private Properties m_props;
    private String m_authCode;
    private String m_service;
    private String m_tableID;
    private String m_userID;
    private String m_accessGroupID;
    /**
     * Neither constructor sets the transaction ID, so it stays null until setTransactionID is
     * called.
     */
    private TransactionID m_transactionID;
    private String m_requestType;
    private Date m_submissionDate;

    /**
     * Stores every argument as given, so a null service stays null here; only setService
     * substitutes a default.
     */
    public AccountQuery(
        String authCode,
        String accessGroupID,
        String service,
        String requestType,
        String tableID,
        String userID,
        Properties props,
        Date submissionDate
      ) {
        m_authCode = authCode;
        m_accessGroupID = accessGroupID;
        m_service = service;
        m_requestType = requestType;
        m_tableID = tableID;
        m_userID = userID;
        m_props = props;
        m_submissionDate = submissionDate;
    }

    public AccountQuery() {

    }

    public void setAccessGroupID(String accessGroupID) {
        m_accessGroupID = accessGroupID;
    }
    public void setAuthCode(String authCode) {
        m_authCode = authCode;
    }
    /**
     * A null argument becomes "PRESERVE", so after this call getService does not return null.
     */
    public void setService(String service) {
        if (service == null) service = "PRESERVE";
        m_service = service;
    }
    public void setRequestType(String requestType) {
        m_requestType = requestType;
    }
    public void setTransactionID(TransactionID transactionID) {
        m_transactionID = transactionID;
    }    
    public void setTableID(String tableID) {
        m_tableID = tableID;
    }
    public void setUserID(String userID) {
        m_userID = userID;
    }
    public void setSubmissionDate(Date submissionDate) {
        m_submissionDate = submissionDate;
    }
    public void setProps(Properties props) {
        m_props = props;
    }
    public String getAccessGroupID() {
        return m_accessGroupID;
    }
    public String getAuthCode() {
        return m_authCode;
    }
    public String getService() {
        return m_service;
    }
    public String getTableID() {
        return m_tableID;
    }
    public String getUserID() {
        return m_userID;
    }
    public TransactionID getTransactionID() {
        return m_transactionID;
    }
    public String getRequestType() {
        return m_requestType;
    }
    /**
     * Returns the stored Properties object itself, so a caller's edits to it change this query.
     */
    public Properties getAccountQuery() {
        return m_props;
    }
}

/* end AccountQuery.java */
