/*
 * Carries one administrative request: admin name, auth code, service, request type, table ID, a
 * Properties set and a submission date. All of these are given to the only constructor, setters
 * can change them, and getAdminQuery returns the Properties.
 */
package org.dordabex.framework.dataModel;

import java.util.Date;
import java.util.Properties;

public class AdminQuery {

    private Properties m_props;
    private String m_admin;
    private String m_authCode;
    private String m_service;
    private String m_tableID;
    /**
     * The constructor does not set this, so it stays null until setTransactionID is called.
     */
    private TransactionID m_transactionID;
    private String m_requestType;
    private Date m_submissionDate;

    /**
     * Stores every argument as given, so a null service stays null here; only setService
     * substitutes the default.
     */
    public AdminQuery(
        String admin,
        String authCode,
        String service,
        String requestType,
        String tableID,
        Properties props,
        Date submissionDate
      ) {
        m_admin = admin;
        m_authCode = authCode;
        m_service = service;
        m_requestType = requestType;
        m_tableID = tableID;
        m_props = props;
        m_submissionDate = submissionDate;
    }

    public void setAdmin(String admin) {
        m_admin = admin;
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
    public void setTableID(String tableID) {
        m_tableID = tableID;
    }
    public void setRequestType(String requestType) {
        m_requestType = requestType;
    }
    public void setTransactionID(TransactionID transactionID) {
        m_transactionID = transactionID;
    }    
    public void setSubmissionDate(Date submissionDate) {
        m_submissionDate = submissionDate;
    }
    public void setProps(Properties props) {
        m_props = props;
    }
    public String getAdmin () {
        return m_admin;
    }
    public String getAuthCode () {
        return m_authCode;
    }
    public String getService() {
        return m_service;
    }
    public Date getSubmissionDate() {
        return m_submissionDate;
    }
    public TransactionID getTransactionID () {
        return m_transactionID;
    }
    public String getTableID() {
        return m_tableID;
    }
    public String getRequestType() {
        return m_requestType;
    }
    /**
     * Returns the stored Properties object itself, so a caller's edits to it change this query.
     */
    public Properties getAdminQuery() {
        return m_props;
    }
}

/* end AdminQuery.java */
