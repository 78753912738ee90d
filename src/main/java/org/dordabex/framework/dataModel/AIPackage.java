/*
 * Holds one archival information package: identifiers, processing flags, XML metadata documents, a
 * name-keyed table of IPComponent entries and optional feedback. Callers fill it through setters,
 * setDigitalIDs and the addComponent overloads, then read it back through getters. Most String
 * getters turn a null field into "", while object-valued getters return the field as stored. The
 * per-component lookups take a component name, fetch the IPComponent from the shared table and
 * answer a fallback value (null, "", -1 or 0) when the name is absent or the lookup fails.
 */
package org.dordabex.framework.dataModel;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;

////////////////////////////////////////////////
//
// AIPackage
//
////////////////////////////////////////////////

public class AIPackage {

    
  // properties
  private String m_producerID;
  private String m_service;
  private String m_agreementID;
  private String m_collectionID;
  private String m_accessGroupID;
  private TransactionID m_transactionID;
  private ObjectID m_objectID;
  private String m_altObjectID;
  private String m_datetime;
  private String m_authCode;
  private Date m_submissionDate;
  
  /**
   * These four flags start false, and neither constructor changes them; only their setters do.
   */
  private boolean m_objectFileDontValidate = false;
  private boolean m_objectFileDontPreserve = false;
  private boolean m_objectMetadataDontValidate = false;
  private boolean m_objectMetadataDontPreserve = false;
  
  // metadata
  private String m_profile;
  private Document m_metadata;
  private Document m_dublinCore;
  private Document m_dublinCoreIndex;

  /**
   * Maps each component name to its IPComponent, and all add paths and per-name lookups go through
   * it, so adding a second component under an existing name replaces the first; setIPComponents
   * swaps in the caller's table itself.
   */
  private Hashtable m_components = new Hashtable();
  /**
   * Starts empty and is only replaced as a whole by setImageDerivatives; this class never reads
   * its contents.
   */
  private Hashtable m_imageDerivatives = new Hashtable();

  private String m_sip;
  private String m_sipFormat;
  
  // Optional feedback
  private Vector m_attachments;
  /**
   * Created on the first addFeedbackMessage call, so getFeedbackMessages returns null until a
   * message has been added.
   */
  private Vector m_feedbackMessages;
  
  private String m_submitterID;

  /**
   * Sets every String field except the submitter ID to "" and leaves the IDs, documents and dates
   * null; getSubmitterID's null check covers the field left unset.
   */
  public AIPackage() {
    Document dublinCore = null;
    m_producerID = "";
    m_service = "";
    m_agreementID = "";
    m_collectionID = "";
    m_accessGroupID = "";
    m_transactionID = null;
    m_metadata = null;
    m_dublinCore = null;
    m_profile = "";
    m_objectID = null;
    m_altObjectID = "";
    m_sip = "";
    m_sipFormat = "";
    m_datetime = "";
    m_attachments = null;
    m_authCode = "";
    m_submissionDate = null;
  }

  /**
   * Leaves the producer and submitter IDs null, so their getters answer "" until they are set; the
   * Dublin Core document starts null and must be supplied through setDublinCore.
   */
  public AIPackage(
    String service,
    String agreementID,
    String collectionID,
    String accessGroupID,
    Document metadata
  ) {
    Document dublinCore = null;
    m_service = service;
    m_agreementID = agreementID;
    m_collectionID = collectionID;
    m_accessGroupID = accessGroupID;
    m_transactionID = null;
    m_metadata = metadata;
    m_dublinCore = dublinCore;
    m_profile = "";
    m_objectID = null;
    m_altObjectID = "";
    m_sip = "";
    m_sipFormat = "";
    m_datetime = "";
    m_attachments = null;
    m_authCode = "";
    m_submissionDate = null;
  }
  public void setProducerID(String producerID) {
    m_producerID = producerID;
  }
  public void setSubmitterID(String submitterID) {
    m_submitterID = submitterID;
  }
  public void setTransactionID(TransactionID transactionID) {
    m_transactionID = transactionID;
  }
  public void setObjectID(ObjectID objectID) {
    m_objectID = objectID;
  }
  public void setIPComponents(Hashtable components) {
    m_components = components;
  }
  public void setImageDerivatives(Hashtable imageDerivatives) {
    m_imageDerivatives = imageDerivatives;
  }

  public void setObjectFileDontValidate(boolean objectFileDontValidate) {
    m_objectFileDontValidate = objectFileDontValidate;
  }

  public void setObjectFileDontPreserve(boolean objectFileDontPreserve) {
    m_objectFileDontPreserve = objectFileDontPreserve;
  }

  public void setObjectMetadataDontValidate(boolean objectMetadataDontValidate) {
    m_objectMetadataDontValidate = objectMetadataDontValidate;
  }

  public void setObjectMetadataDontPreserve(boolean objectMetadataDontPreserve) {
    m_objectMetadataDontPreserve = objectMetadataDontPreserve;
  }

  public void setAgreementID(String agreementID) {
    m_agreementID = agreementID;
  }
  public void setAltObjectID(String altObjectID) {
    m_altObjectID = altObjectID;
  }
  public void setAttachments(Vector attachments) {
    m_attachments = attachments;
  }
  public void setAuthCode(String authCode) {
    m_authCode = authCode;
  }
  public void setMetaData(Document newMetadata) {
    m_metadata = newMetadata;
  }
  public void setDublinCore(Document newDublinCore) {
    m_dublinCore = newDublinCore;
  }
  public void setDublinCoreIndex(Document newDublinCoreIndex) {
    m_dublinCoreIndex = newDublinCoreIndex;
  }
  public void setSubmissionDate(Date submissionDate) {
    m_submissionDate = submissionDate;
  }
  /**
   * Source and format are stored together; both getters turn a null into "".
   */
  public void setSip(String sip, String sipFormat) {
    m_sip = sip;
    m_sipFormat = sipFormat;
  }
  public void setProfile(String profile) {
    m_profile = profile;
  }
  public void setDatetime(String datetime) {
    m_datetime = datetime;
  }
  /**
   * For each of the keys accessgroupid, altobjectid, collectionid, serviceid and agreementid, the
   * matching field is overwritten only when StringUtil.isNotEmpty accepts the value; otherwise the
   * field keeps its current value. Example: serviceid=X with no collectionid key sets the service
   * to X and leaves the collection ID unchanged. A null set changes nothing.
   */
  public void setDigitalIDs(Properties ids) {
    if (ids == null)
      return;
    String value = null;
    if (StringUtil.isNotEmpty(value = ids.getProperty("accessgroupid")))
      m_accessGroupID = value;
    if (StringUtil.isNotEmpty(value = ids.getProperty("altobjectid")))
      m_altObjectID = value;
    if (StringUtil.isNotEmpty(value = ids.getProperty("collectionid")))
      m_collectionID = value;
    if (StringUtil.isNotEmpty(value = ids.getProperty("serviceid")))
      m_service = value;
    // The agreement identifier follows the same rule as the keys above.
    if (StringUtil.isNotEmpty(value = ids.getProperty("agreementid")))
      m_agreementID = value;

  }
  /**
   * Appends only the message document, in call order, to a Vector created on first use.
   */
  public void addFeedbackMessage(
    String messageName,
    Document message
  ) {
    if (m_feedbackMessages == null)
      m_feedbackMessages = new Vector();
    m_feedbackMessages.addElement(message);
  }

  /**
   * Passes "" where the three-argument overload passes a MIME type, then files the component under
   * its name.
   */
  public void addComponent(
    String componentName,
    URI componentURI
  ) {
    IPComponent ipc = new IPComponent(
      componentName,
      "",
      componentURI
    );
    // Hashtable.put throws NullPointerException on a null key, so componentName must be non-null
    // in every overload; an existing entry of that name is replaced.
    m_components.put(componentName, ipc);
  }
  public void addComponent(
    String componentName,
    String componentMimeType,
    URI componentURI
  ) {
    IPComponent ipc = new IPComponent(
      componentName,
      componentMimeType,
      componentURI
    );
    m_components.put(componentName, ipc);
  }
  public void addComponent(
    String componentName,
    String componentExtension,
    String componentMimeType,
    URI componentURI
  ) {
    IPComponent ipc = new IPComponent(
      componentName,
      componentExtension,
      componentMimeType,
      componentURI
    );
    m_components.put(componentName, ipc);
  }
  public void addComponent(
    String componentName,
    String componentExtension,
    String componentMimeType,
    String componentUsageType,
    URI componentURI
  ) {
    IPComponent ipc = new IPComponent(
      componentName,
      componentExtension,
      componentMimeType,
      componentUsageType,
      componentURI
    );
    m_components.put(componentName, ipc);
  }
  /**
   * Keys on the component's own getName(), which therefore must not be null.
   */
  public void addComponent(IPComponent ipc) {
    m_components.put(ipc.getName(), ipc);
  }

  /**
   * String getters from here on map a null field to "" so callers can compare or concatenate
   * without null checks; the ID objects, dates, documents and vectors come back as stored,
   * possibly null.
   */
  public String getProducerID() {
    if (m_producerID == null) return "";
    return m_producerID;
  }
  public String getSubmitterID() {
    if (m_submitterID == null) return "";
    return m_submitterID;
  }
  public String getAgreementID() {
    if (m_agreementID == null) return "";
    return m_agreementID;
  }
  public Date getSubmissionDate() {
    return m_submissionDate;
  }
  public String getService() {
    if (m_service == null) return "";
    return m_service;
  }
  public String getCollectionID() {
    if (m_collectionID == null) return "";
    return m_collectionID;
  }
  public Vector getAttachments() {
    return m_attachments;
  }
  public Vector getFeedbackMessages() {
    return m_feedbackMessages;
  }
  public String getAuthCode() {
    if (m_authCode == null) return "";
    return m_authCode;
  }
  public String getAccessGroupID() {
    if (m_accessGroupID == null) return "";
    return m_accessGroupID;
  }
  public boolean getObjectFileDontValidate() {
    return m_objectFileDontValidate;
  }
  public boolean getObjectFileDontPreserve() {
    return m_objectFileDontPreserve;
  }
  public boolean getObjectMetadataDontValidate() {
    return m_objectMetadataDontValidate;
  }
  public boolean getObjectMetadataDontPreserve() {
    return m_objectMetadataDontPreserve;
  }
  public TransactionID getTransactionID() {
    return m_transactionID;
  }
  public ObjectID getObjectID() {
    return m_objectID;
  }
  public String getAltObjectID() {
    if (m_altObjectID == null) return "";
    return m_altObjectID;
  }
  public Document getMetaData() {
    return m_metadata;
  }
  public Document getDublinCore() {
    return m_dublinCore;
  }
  public Document getDublinCoreIndex() {
    return m_dublinCoreIndex;
  }
  public String getSip() {
    if (m_sip == null) return "";
    return m_sip;
  }
  public String getSipFormat() {
    if (m_sipFormat == null) return "";
    return m_sipFormat;
  }
  public String getProfile() {
    if (m_profile == null) return "";
    return m_profile;
  }
  public String getDatetime() {
    if (m_datetime == null) return "";
    return m_datetime;
  }
  /**
   * Returns the live table, so a caller's changes to it change this package.
   */
  public Hashtable getComponents() {
    return m_components;
  }
  /**
   * Answers 0 if setIPComponents installed a null table.
   */
  public int getComponentsSize() {
    if (m_components == null) return 0;
    return m_components.size();
  }
  /**
   * Fills an array sized from size() with the table's keys; the order is the Hashtable's
   * enumeration order, not insertion order.
   */
  public String[] getComponentNames() {
    int num = m_components.size();
    String[] list = new String[num];
    int i = 0;
    for (Enumeration it = m_components.keys(); it.hasMoreElements();)
      list[i++] = (String)it.nextElement();
    return list;
  }
  public Hashtable getImageDerivatives() {
    return m_imageDerivatives;
  }
  /**
   * Collects getLocalFile() of each component that has one and skips those returning null, so an
   * empty Vector means none has a local file.
   */
  public Vector getComponentLocalFile() {
    Vector localFile = new Vector();
    for (Iterator iterator = m_components.values().iterator();iterator.hasNext();) {
      IPComponent component = (IPComponent) iterator.next();
      if (component.getLocalFile() != null)
        localFile.addElement(component.getLocalFile());
    }
    return localFile;
  }
  public Vector getComponentTable() {
    Vector components = new Vector();
    for (Iterator iterator = m_components.values().iterator();iterator.hasNext();) {
      IPComponent component = (IPComponent) iterator.next();
      components.add(component);
    }
    // An empty table yields null rather than an empty Vector, so callers must test for null.
    if (components.size() == 0)
      components = null;
    return components;
  }
  /**
   * For an unknown or null name, the lookup throws NullPointerException, and the catch answers
   * null. The lookups below use the same pattern.
   */
  public File getComponentLocalFile(String componentName) {
    try {
      return ((IPComponent)m_components.get(componentName)).getLocalFile();
    } catch (Exception e) {
      return null;
    }
  }
  public URI getComponentURI(String componentName) {
    try {
      return ((IPComponent)m_components.get(componentName)).getURI();
    } catch (Exception e) {
      return null;
    }
  }
  public InputStream getComponentIoStream(String componentName) {
    try {
      return ((IPComponent)m_components.get(componentName)).getIoStream();
    } catch (Exception e) {
      return null;
    }
  }
  public String getComponentExtension(String componentName) {
    try {
      return ((IPComponent)m_components.get(componentName)).getExtension();
    } catch (Exception e) {
      return null;
    }
  }
  public String getComponentMimeType(String componentName) {
    try {
      return ((IPComponent)m_components.get(componentName)).getMimeType();
    } catch (Exception e) {
      return null;
    }
  }
  /**
   * Has three outcomes: the checksum when StringUtil.isEmpty does not flag it, "" when it does,
   * and null when the component cannot be looked up. getComponentChecksumType follows the same
   * scheme.
   */
  public String getComponentChecksum(String componentName) {
    try {
      String checksum = ((IPComponent)m_components.get(componentName)).getChecksum();
      if (!StringUtil.isEmpty(checksum)) {
        return checksum;
      } else {
        return "";
      }
    } catch (Exception e) {
      return null;
    }
  }
  public String getComponentChecksumType(String componentName) {
    try {
      String checksumType = ((IPComponent)m_components.get(componentName)).getChecksumType();
      if (!StringUtil.isEmpty(checksumType)) {
        return checksumType;
      } else {
        return "";
      }
    } catch (Exception e) {
      return null;
    }
  }
  /**
   * Answers -1 when the lookup fails, so a negative result means there is no such component rather
   * than a length.
   */
  public long getComponentLength(String componentName) {
    try {
      return ((IPComponent)m_components.get(componentName)).length();
    } catch (Exception e) {
      return -1;
    }
  }
  public Document getComponentTechinfo(String componentName) {
    try {
      return ((IPComponent)m_components.get(componentName)).getTechinfo();
    } catch (Exception e) {
      return null;
    }
  }
  /**
   * The fallback is 0, which cannot be told apart from a component whose index profile is 0.
   */
  public int getComponentIndexProfile(String componentName) {
    try {
      return ((IPComponent)m_components.get(componentName)).getIndexProfile();
    } catch (Exception e) {
      return 0;
    }
  }
  public String getComponentUsageType(String componentName) {
    try {
      return ((IPComponent)m_components.get(componentName)).getUsageType();
    } catch (Exception e) {
      return null;
    }
  }


  /**
   * Built from the getters, so null String fields print empty while a null object ID prints null.
   * For example, with only producer P set after the no-argument constructor, it gives AIPackage
   * (OID=null,pro=P,altOID=,ser=,agr=,col=,acc=).
   */
  public String toString() {

    return "AIPackage (" +
        "OID=" + getObjectID() + "," +
        "pro=" + getProducerID() + "," +
        "altOID=" + getAltObjectID() + "," +
        "ser=" + getService() + "," +
        "agr=" + getAgreementID() + "," +
        "col=" + getCollectionID() + "," +
        "acc=" + getAccessGroupID() + ")";
  }
}

/* end AIPackage.java */
