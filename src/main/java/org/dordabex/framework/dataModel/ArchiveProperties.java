/*
 * Keeps an object's archive properties in one Properties set, with the object ID stored as the
 * "objectid" entry rather than a separate field. Construction requires an ObjectID, and
 * getObjectID builds a new ObjectID from that entry on each call. Integer access uses -1 both for
 * an absent key and for a negative value that setPropertyInt removed.
 */
package org.dordabex.framework.dataModel;

import java.util.Enumeration;
import java.util.Properties;

import org.dordabex.framework.utility.PropertiesUtil;

/**
 * Archive properties of an object.
 * The m_global Properties contains the properties
 */
public class ArchiveProperties {
  
  private Properties m_global = new Properties();
  
  
  
  /**
   * Private, so callers can only build an instance through the ObjectID constructor.
   */
  private ArchiveProperties() {
    
  }
  
  public ArchiveProperties(ObjectID objectID) {
    setObjectID(objectID);
  }
  
  
  
  public Properties getProperties() {
    return m_global;
  }
  
  public ObjectID getObjectID() {
    String objectid = getProperty("objectid");
    if (objectid == null) return null;
    return new ObjectID(objectid);
  }
  
  public void setObjectID(ObjectID objectID) {
    // Calls objectID.toString(), so a null ID throws NullPointerException; the String overload
    // with null removes the entry instead.
    setProperty("objectid", objectID.toString());
  }
  
  public void setObjectID(String objectid) {
    setProperty("objectid", objectid);
  }
  
  public String getProperty(String key) {
    if (key == null) return null;
    return m_global.getProperty(key);
  }
  
  /**
   * Returns -1 for a null key or an absent entry; a non-numeric value makes Integer.parseInt throw
   * NumberFormatException.
   */
  public int getPropertyInt(String key) {
    if (key == null) return -1;
    String retstr = m_global.getProperty(key);
    if (retstr == null) return -1;
    int retval = Integer.parseInt(retstr);
    return retval;
  }
  public void setProperty(String key, String value) {
    if (key == null) return;
    if (value == null) {
      m_global.remove(key);
    } else {
      m_global.setProperty(key, value);
    }
  }
  
  
  
  /**
   * Negative values remove the key, so setPropertyInt(k, -5) followed by getPropertyInt(k) gives
   * -1.
   */
  public void setPropertyInt(String key, int value) {
    if (key == null) return;
    if (value < 0) {
      m_global.remove(key);
    } else {
      m_global.setProperty(key, "" + value);
    }
  }
  
  
  
  public String dumpGlobal() {
    return dumpProperties("AdminProperties", m_global);
  }
  
  public void setProperties(String prefix, Properties prop) {
    if (prop == null) return;
    PropertiesUtil.copyProperties(prop, prefix, m_global);
  }
  
  public void setProperties(Properties prop) {
    if (prop == null) return;
    // Replaces the whole set with the caller's object, so from now on that object's objectid
    // entry, or its absence, decides what getObjectID returns.
    m_global = prop;
  }
  
  
  /**
   * Lists only entries with non-null values as msg:[ key="value" ...]; for example, one entry a=1
   * gives AdminProperties:[ a="1" ] through dumpGlobal.
   */
  private String dumpProperties(String msg, Properties prop) {
    if (prop == null) return "(empty)";
    Enumeration e = prop.propertyNames();
    String key = null;
    String value = null;
    StringBuffer buf = new StringBuffer(200);
    
    buf.append(msg + ":[");
    while (e.hasMoreElements()) {
      key = (String)e.nextElement();
      value = prop.getProperty(key);
      if (value != null) {
        buf.append(" " + key + "=" + "\"" + value + "\" ");
      }
    }
    buf.append("]");
    return buf.toString();
  }
}

/* end ArchiveProperties.java */
