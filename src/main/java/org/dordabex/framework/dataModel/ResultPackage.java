package org.dordabex.framework.dataModel;

import java.util.Properties;
import java.util.Vector;

/**
 * A primitive Java Bean that wraps the result of an operation on all modules.
 * Modules can put any result related properties into this object and the 
 * container of this module's server can dispatch the result objects for those 
 * properties via the same objects.
 */
public class ResultPackage {
   
    private Properties    m_resultProp = new Properties();
   
    private Vector        m_resultRows;
    private Vector        m_attachments;
    
   
     
    public void setResultProp(Properties resultProp)
    {
        m_resultProp = resultProp;
    }
  

    public Properties getResultProp()
    {
        return m_resultProp;
    }  
    
   
    /**
     * A null key or null property map yields null instead of throwing.
     */
    public String getResultProperty(String key)
    {
        if (key == null)
           return null;
    
        if (m_resultProp == null)
           return null;
           
        return m_resultProp.getProperty(key);
    }   
   
   /**
    * Unlike the lookup, this assumes the map and both arguments are non-null; Properties throws on
    * null.
    */
   public void setResultProp(String key, String value)
   {
      m_resultProp.setProperty(key, value);
   }
   
    public Vector getAttachments() {
      return (m_attachments);
   }

   public void setAttachments(Vector attachments) {
      m_attachments = attachments;
   }

    
    public void setResultRows(Vector rows)
    {
        m_resultRows = rows;
    }
    
    /**
     * The row list is created lazily, growing by 10 each time it fills.
     */
    public void setResultRow(Properties row)
    {
        if (m_resultRows == null)
        {
            m_resultRows = new Vector(10, 10);
        }
        
        m_resultRows.add(row);
    }
    
    /**
     * Both a missing list and an empty list give null, so callers cannot tell them apart.
     */
    public Properties[] getResultRows()
    {
        if (m_resultRows == null)
           return null;
           
         
        if (m_resultRows.size() == 0)
            return null;
            
        Properties[] retRows = new Properties[m_resultRows.size()];
        for (int i = 0; i < m_resultRows.size(); i++)
        {
            retRows[i] = (Properties)m_resultRows.elementAt(i);
        }
        
        return retRows;
    }
    
    public String toString()
   {
    String properties = "";
    
    properties = "Properties: " + m_resultProp.toString() + " Result Rows: " + m_resultRows;
   
    return properties;

   }

}
