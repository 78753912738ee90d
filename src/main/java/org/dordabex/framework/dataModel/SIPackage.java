/*
 * A mutable holder for one submission request, with no logic linking its fields. It carries the
 * producer, submitter, agreement, collection, access group, transaction, lot and object IDs. It
 * also carries the service name, submission date, request type and an attachment Vector, plus
 * metadata as a DOM Document, a string and a URL. The six-argument constructor fills six of these
 * and every other field stays null until its setter runs. setService is the one setter that alters
 * its input.
 */
package org.dordabex.framework.dataModel;

import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * The formal definition of a Submission Information Package. 
 * This is a user-defined object that forms a database enity between
 * an application and a remote User Agent service.
 *
 * <p> Parser formulates this object from a user's request to store an
 * object in the repository. Any extra methadata in the SIP will be
 * in the metadata section. The core system does not attempt to process
 * this data, it merely passes it through unchanged.
 */
public class SIPackage {

   private String m_producerID;
      
   private String m_authCode;
     
   private String m_service;

   private String m_metadataFormat;
    
   private Date m_submissionDate;    

   private TransactionID m_transactionID;
    
   private LotID m_lotID;
   
   private ObjectID m_objectID;
        
   private String m_altObjectID;
       
   /**
    * The parsed metadata, its string form and its URL are independent fields; setting one never
    * updates the others, so callers must keep them consistent themselves.
    */
   private Document m_metadata;
   
   private String m_metadataString;
          
   private String m_metadataURL;
      
   private String m_requestType;
    
   /**
    * Stored and returned as the caller's own Vector reference, so changes made to it after
    * setAttachments show through getAttachments.
    */
   private Vector m_attachments;
   
   private String m_submitterID;
   
   private String m_agreementID;
   
   private String m_collectionID;
   
   private String m_accessGroupID;

    
   /**
    * Service is stored exactly as passed, even when null, because this constructor bypasses the
    * default that setService applies. Producer, submitter, auth code, object IDs, transaction,
    * lot, request type, attachments and the metadata string, URL and format all start null.
    */
   public SIPackage(String service, String agreementID, String collectionID, String accessGroupID, Date submissionDate, Document metadata) {
      m_service = service;
      m_agreementID = agreementID;
      m_collectionID = collectionID;
      m_accessGroupID = accessGroupID;
      m_submissionDate = submissionDate;      
      m_metadata = metadata;
   }

    /**
     * Every field starts null, including the service, until the matching setter is called.
     */
    public SIPackage()
    {    
    }


   public void setProducerID(String producerID) {
      m_producerID = producerID;
   }
   
   public void setSubmitterID(String submitterID) {
      m_submitterID = submitterID;
   }
   
   public void setAuthCode(String authCode) {
      m_authCode = authCode;
   }
      
   /**
    * A null service becomes "PRESERVE", so after this setter runs getService cannot return null.
    */
   public void setService(String service) {
      if (service == null) {
         service = "PRESERVE";
      }
      m_service = service;
   }
   
    
   public void setObjectID(ObjectID objectID) {
      m_objectID = objectID;
   }
    
   public void setAltObjectID(String altObjectID) {
      m_altObjectID = altObjectID;
   }
       
   
   public void setMetadata(Document metadata) {
      m_metadata = metadata;
   }
    
   public void setMetadataString(String metadataString) {
      m_metadataString = metadataString;
   }
    
   public void setMetadataURL(String metadataURL) {
      m_metadataURL = metadataURL;
   }
   
   public void setRequestType(String requestType) {
      m_requestType = requestType;
   }

   public void setAttachments(Vector attachments) {
      m_attachments = attachments;
   }
 
    
   public void setMetadataFormat(String metadataFormat) {
      m_metadataFormat = metadataFormat;        
   }

   public void setAgreementID(String agreementID) {
      m_agreementID = agreementID;
   }

   public void setCollectionID(String collectionID) {
      m_collectionID = collectionID;
   }   

    
   public void setAccessGroupID(String accessGroupID) {
      m_accessGroupID = accessGroupID;
   }
     

    
   /**
    * The Date reference itself is kept, so later changes to that Date object by the caller change
    * this package's submission date too.
    */
   public void setSubmissionDate(Date submissionDate) {        
      m_submissionDate = submissionDate;
   }

   public void setTransactionID(TransactionID transactionID) {
      m_transactionID = transactionID;
   }

   public void setLotID(LotID id) {
      m_lotID = id;
   }
   
   public String getProducerID() {
      return (m_producerID);
   }
   
   public String getSubmitterID() {
      return (m_submitterID);
   }
   
   public String getAuthCode() {
      return (m_authCode);
   }
   
   
   public String getService() {
      return (m_service);
   }
   
   
   public ObjectID getObjectID() {
      return (m_objectID);
   }
  
   public String getAltObjectID() {
      return (m_altObjectID);
   }
	
   public Document getMetadata() {
      return (m_metadata);
   }


   public String getRequestType() {
      return (m_requestType);
   }
   
   /**
    * Returns null rather than an empty Vector until setAttachments has been called.
    */
   public Vector getAttachments() {
      return (m_attachments);
   }
   
   public String getMetadataString() {
      return m_metadataString;
   }
   
   public String getMetadataURL() {
      return m_metadataURL;
   }
   
   public String getMetadataFormat() {
      return m_metadataFormat;
   }


   public String getAgreementID() {
      return m_agreementID;
   }

   public String getCollectionID() {
      return m_collectionID;
   }   

   
   public String getAccessGroupID() {
      return m_accessGroupID;
   }

    
   public Date getSubmissionDate() {
      return m_submissionDate;        
   }
    
   public TransactionID getTransactionID() {
      return (m_transactionID);
   }

   public LotID getLotID() {
      return (m_lotID);
   }

}
