/*
 * Request for an enrichment run, built from a property set whose named keys the getters read back.
 * At construction the objectID key becomes a single ObjectID and the objectIDs key becomes a list
 * of ObjectIDs. The transaction ID and input stream are not in the properties and must be set on
 * their own.
 */
package org.dordabex.framework.dataModel;

import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.utility.PropertiesUtil;

/**
 * Request for object enrichment processing
 */

public class EnrichmentRequest
{
  private TransactionID m_transactionID;
  private ObjectID m_objectID;
  private Vector m_objectIDs;
  private Properties m_properties = null;
  private InputStream m_inputStream;
  
  public EnrichmentRequest(Properties properties) {
      m_properties = PropertiesUtil.copyProperties(properties);
      // Both ID keys are parsed right after the properties are stored, so a missing key just
      // leaves that field null.
      setObjectID(m_properties.getProperty("objectID"));
      setObjectIDs(m_properties.getProperty("objectIDs"));
  }
  
  public void setInputStream(InputStream inputStream) {
      m_inputStream = inputStream;
  }
  
  public void setTransactionID(TransactionID transactionID) {
      m_transactionID = transactionID;
  }
  
  /**
   * A null argument keeps any ID already set instead of clearing it.
   */
  public void setObjectID(String objectID) {
      if (objectID != null) {
          m_objectID = new ObjectID(objectID);
      }
  }
  
  // Object IDs are tab separated
  //
  public void setObjectIDs(String objectIDs) {
      String[] objectIDArray;
      if (objectIDs != null && objectIDs.length() > 0) {
          // For example "a\tb\tc" gives three ObjectIDs in that order; split drops trailing empty
          // pieces, so "a\tb\t" gives two. A null or empty string leaves the list unchanged.
          objectIDArray = objectIDs.split("\\t");
          m_objectIDs = new Vector(objectIDArray.length);
          for ( int i = 0; i < objectIDArray.length; i++ ) {
              ObjectID objectID = new ObjectID(objectIDArray[i]);
              m_objectIDs.addElement(objectID);
          }
      }
  }
  
  public String getRequestType() {
      return m_properties.getProperty("requestType");
  }
  
  public String getUserID() {
      return m_properties.getProperty("userID");
  }
  
    public String getAccessGroupID() {
        return m_properties.getProperty("accessGroupID");
    }
    
  public String getAuthCode() {
      return m_properties.getProperty("authCode");
  }
  
  public String getEnrichmentID() {
      return m_properties.getProperty("enrichmentID");
  }
  
  public InputStream getInputStream() {
      return m_inputStream;
  }
  
  public String getService() {
      return m_properties.getProperty("service");
  }
  
  public TransactionID getTransactionID() {
    return(m_transactionID);
  }
  
  public ObjectID getObjectID() {
      return m_objectID;
  }
  
  /**
   * Returns null when no ID list was parsed, otherwise a new array built from the list on each
   * call.
   */
  public ObjectID[] getObjectIDs() {
      if (m_objectIDs == null)
          return null;
      else
          return (ObjectID[])m_objectIDs.toArray(new ObjectID[0]);
  }
  
  public String getObjectQuery() {
      return m_properties.getProperty("objectQuery");
  }
  
  /**
   * Reads any key, including ones with no dedicated getter.
   */
  public String getProperty(String key) {
      return m_properties.getProperty(key);
  }
  
  public Properties getProperties() {
      return m_properties;
  }

    public String getAppend() {
        return m_properties.getProperty("append");
    }
}
