/*
 * Holds one metasearch result as a set of result-wide properties, a list of row Properties and an
 * optional attachments Vector. Rows are added one at a time with empty ones skipped, and
 * getResultRows reports "no rows" as null rather than as an empty array.
 */
package org.dordabex.framework.dataModel;

import java.util.Properties;
import java.util.Vector;

public class MetasearchResult {
   private Properties m_resultProp;

   /**
    * setResultRows may replace this with null, which is why addResultRow and getResultRows check
    * for it.
    */
   private Vector m_resultRows = new Vector(20); //Stores all result rows
   
   private Vector m_attachments;

   public MetasearchResult() {
      m_resultProp = new Properties();
   }

   public void setResultProp(Properties resultProp) {
      m_resultProp = resultProp;
   }

   public Properties getResultProp() {
      return m_resultProp;
   }
   
   public String getResultProperty(String key)
   {
      // Both guards return null instead of throwing when the key or the properties map is missing.
      if (key == null) return null;
      if (m_resultProp == null) return null;
      return m_resultProp.getProperty(key);
   }
   public void setResultProp(String key, String value) {
      m_resultProp.setProperty(key, value);
   }

   public Vector getAttachments() {
      return m_attachments;
   }

   public void setAttachments(Vector attachments) {
      m_attachments = attachments;
   }

   public void setResultRows(Vector rows) {
      m_resultRows = rows;
   }

   public void addResultRow(Properties row) {
      // Null rows and rows with no entries are dropped, so every stored row has at least one
      // property.
      if ((row == null) || (row.size() == 0)) { return; }
      if (m_resultRows == null) {
         // Recreates the list after setResultRows(null), starting at 10 slots and growing by 10.
         m_resultRows = new Vector(10, 10);
      }
      m_resultRows.add(row);
   }

   //Returns the result rows, or null if there are none
   public Properties[] getResultRows() {
      if (m_resultRows == null) { return null; }
      if (m_resultRows.size() == 0) { return null; }
      Properties[] dummy = new Properties[0];
      // The zero-length array only fixes the element type, so the result is a new Properties array
      // holding every row in order.
      return (Properties[])m_resultRows.toArray(dummy);
   }
   
   public String toString() {
       String properties = "";
       properties = "Properties: "
       + m_resultProp.toString() + " Result Rows: " + m_resultRows;
       return properties;
    }
   
   
}
