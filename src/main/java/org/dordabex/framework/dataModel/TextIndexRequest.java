/*
 * Describes one indexing job built from a Properties map. The constructor keeps the map returned
 * by PropertiesUtil.copyProperties, then parses its "objectID", "version" and "objectIDs" entries
 * into typed fields. The remaining getters read their keys straight from that map. The transaction
 * ID and input stream arrive only through their setters.
 */
package org.dordabex.framework.dataModel;

import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.utility.PropertiesUtil;

/**
 *    Describes a documents that is to be indexed. This can be used to take
 *    the raw document, and its object identifier, and everything the indexer
 *    may need to create full-text search indexes for the document.
 */
public class TextIndexRequest {
  // Transaction ID of this request
  private TransactionID m_transactionID;

  // Object ID
  private ObjectID m_objectID;

  // Object IDs when equivalent objects
  private Vector m_objectIDs;

  // Object Stream
  private InputStream m_inputStream;

  // Version ID
  private int m_versionID = 0;

  private Properties m_properties = null;


  public TextIndexRequest(Properties properties) {
    m_properties = PropertiesUtil.copyProperties(properties);
    // These setters ignore null, so a missing key leaves objectID null, the version at 0 and the
    // ID list null.
    setObjectID(m_properties.getProperty("objectID"));
    // A non-numeric "version" makes Integer.parseInt throw NumberFormatException, which escapes
    // the constructor. For example, "2" gives 2 and "v2" throws.
    setVersionID(m_properties.getProperty("version"));
    setObjectIDs(m_properties.getProperty("objectIDs"));
  }


  public void setTransactionID(TransactionID transactionID) {
    m_transactionID = transactionID;
  }

  public void setObjectID(String objectID) {
    if (objectID != null) {
        m_objectID = new ObjectID(objectID);
    }
  }
  
  public void setObjectIDs(String objectIDs){
    // A null or empty string leaves the earlier list in place, which is null on first use. Only
    // non-empty input builds a fresh Vector that replaces it.
    if (objectIDs != null && objectIDs.length() > 0){
      // The split is on tab characters, so "a\tb" yields two ObjectIDs, a and b. String.split
      // drops trailing empty pieces, so "a\t" yields only a.
      String[] objectIDArray = objectIDs.split("\\t");
      m_objectIDs = new Vector(objectIDArray.length);
      for( int i = 0; i < objectIDArray.length; i++){
        ObjectID objectID = new ObjectID(objectIDArray[i]);
        m_objectIDs.addElement(objectID);
      }
    }
  }

  public void setInputStream(InputStream inputStream){
    m_inputStream = inputStream;
  }

  public void setVersionID(String versionID){
    if(versionID != null){
      m_versionID = Integer.parseInt(versionID);
    }
  }

  public String getRequestType(){
    return m_properties.getProperty("requestType");
  }

  public String getUserID(){
    return m_properties.getProperty("userID");
  }

  public String getAuthCode(){
    return m_properties.getProperty("authCode");
  }

  public String getAccessGroupID(){
    return m_properties.getProperty("accessGroupID");
  }

  public String getIndexProperty(){
    return m_properties.getProperty("indexProperty");
  }

  public String getService(){
    return m_properties.getProperty("service");
  }

  public TransactionID getTransactionID(){
    return m_transactionID;
  }

  public ObjectID getObjectID(){
    return m_objectID;
  }
  
  public ObjectID[] getObjectIDs(){
    if (m_objectIDs == null){
      return null;
    }
    // Returns null instead of an empty array when no ID list was parsed, so callers must check
    // before iterating.
    return (ObjectID [])m_objectIDs.toArray(new ObjectID[0]);
  }

  public String getIndexID(){
    return m_properties.getProperty("indexID");
  }

  public String getObjectQuery(){
    return m_properties.getProperty("objectQuery");
  }

  public InputStream getInputStream(){
    return m_inputStream;
  }

  public String getProperty(String key){
    return m_properties.getProperty(key);
  }

  public Properties getProperties(){
    return m_properties;
  }

  public int getVersionID(){
    return m_versionID;
  }

  public String getQuery(){
    return m_properties.getProperty("query");
  }

  public String getQueryType(){
    return m_properties.getProperty("queryType");
  }
  
  public String getAppend() {
    return m_properties.getProperty("append");
  } 
}
