/*
 * Wraps a Properties map of search-retrieve parameters and reads named keys from it. Integer keys
 * go through getIntProperty, which returns -1 for an absent or unparsable value, and the two
 * paging getters turn any negative result into 1. The "operation" key answers both getOperation
 * and getRequestType, while getService always returns "CATALOG". The transaction ID is kept in its
 * own field, apart from the map.
 */
package org.dordabex.framework.dataModel;

import java.util.Properties;

/** 
    Search Retrieve request representation
    Typically parser will parse the request properties and return
    a SRRequest when it is asked to parse a broker request.
*/

public class SRRequest {

   private Properties m_prop = new Properties();
   private TransactionID m_transactionID;

   /**
    * The given map replaces the initializer's empty one; a null argument leaves m_prop null, and
    * every getter then throws NullPointerException.
    */
   public SRRequest(Properties prop) {
      m_prop = prop;
   }

   public SRRequest() {
   }

   public int getMaximumRecords()
   { 
      // Traced values: absent or "abc" gives -1, which becomes 1; "0" stays 0; "-5" becomes 1;
      // "20" stays 20.
      int value = getIntProperty("maximumRecords");
      if (value < 0)
        value = 1;  // default
      return value;    
   }
    
   public String getOperation()
   { 
      return m_prop.getProperty("operation");
   }
  
   public Properties getProperties()
   { 
      return m_prop;
   }
   
   /** if this is a get , this is part of get parameters
         else this is part of request xml
   */
   
    
   public String getQuery()     
   { 
      return m_prop.getProperty("query");
   }
   /**
    * Reads the "recordSchema" key.
    */
   public String getRecordSchema()
   { 
      return m_prop.getProperty("recordSchema");
   }

   public String getRequestType()
   { 
      return m_prop.getProperty("operation");
   }

   public String getService()
   { 
      return "CATALOG";
   }
   
 
    
   public int getStartRecord()
   { 
      int value = getIntProperty("startRecord");
      if (value < 0)
        value = 1;  // default
      return value;    
   }

 
   public String getProperty(String key)
   { 
      if ((key == null) || (key.length()==0))
        return null;
        
      return m_prop.getProperty(key);
    
   }

   /**
    * The catch maps any parse failure to -1, so a stored "-1" cannot be told apart from a missing
    * or malformed value.
    */
   public int getIntProperty(String key)
   { 
      String pvalue = m_prop.getProperty(key);
      int ivalue = -1;
      if (pvalue == null)
         return ivalue;
         
      try 
       {
       ivalue = Integer.parseInt(pvalue);
      }
      catch (Exception ex) {
          ivalue = -1;
      } 
      return ivalue;    
   }

   public String getHostName()     
   { 
      return m_prop.getProperty("hostName");
   }

   /**
    * Reads the "hostPort" key.
    */
   public String getHostPort()     
   { 
      return m_prop.getProperty("hostPort");
   }

   
   public void setProperies(Properties prop)
   { 
      m_prop  = prop;
   }
   
   public void setProperty(String key, String value)
   { 
      if ((key == null) || (key.length()==0))
        return;
        
      // Null or empty keys and values are dropped without notice, so this method can never clear
      // an entry or store a blank one.
      if ((value == null) || (value.length()==0))
        return;      
      
      m_prop.setProperty(key, value);
   }
   
  
   public TransactionID getTransactionID() {
      return (m_transactionID);
   }

   public void setTransactionID(String value) {
      // A null string is ignored and keeps any earlier transaction ID, whereas the TransactionID
      // overload assigns null as given.
      if (value == null)
         return;
      m_transactionID = new TransactionID(value);
   }

   public void setTransactionID(TransactionID value) 
   {
      m_transactionID = value;
   }
}
