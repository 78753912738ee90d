package org.dordabex.framework.dataModel;

import java.util.Properties;
import java.util.Vector;

/**
 * Holds results of a Query from a table
 */
 
public class DataManResult 
{
	/**
	 * Rows are only ever non-empty Properties, since addRow drops null and empty ones.
	 */
	private Vector m_rows = new Vector(100);
        private String m_cmd = null;
	
	// Empty constructor
	//
	public DataManResult()
	{
	}

        public DataManResult(String cmd)
        {
          m_cmd = cmd;
        }

	// Copy constructor
	// 
	public DataManResult(DataManResult dmr)
	{
          m_cmd = dmr.getCmd();
          // The copy shares the same row Vector, so rows added to either object show in both.
          m_rows = dmr.getRowsVector();
	}
	
	/**
	 * Add row to DataManResult
	 * @param    row   Properties that define a row from a database table
	 * 
	 * @return
	 * none
	 */
	public void addRow(Properties row)
	{
		// Not adding empty rows
		//
		if(row == null)
			return;
		
		// Not adding empty rows
		//
		if(row.size() == 0)
			return;
		
		m_rows.addElement(row);
	}

		/**
	 * Set command attached to record
	 * @param    cmd   command - ignored if null
	 * 
	 * @return
	 * none
	 */
	public void setCmd(String cmd)
	{
		// Not adding null cmd
		//
		if(cmd == null)
			return;
		
		// Null is ignored, so a set command can never be cleared through this method.
		m_cmd = cmd;
	}
        
    
	/**
	 * Gets command attached to record
	 * @param
	 * None
	 * 
	 * @return
	 * String of command
	 */
        public String getCmd()
        {
          // Callers never get null; an unset command reads as an empty string.
          if(m_cmd == null)
            return("");
          
          return(m_cmd);
        }


	/**
	 * Retrieve the first row
	 * @param    None
	 * 
	 * @return
	 * Properties for first row or null if none exists
	 */
	public Properties getRow()
	{
		// If now rows added, return null
		//
		if(m_rows == null)
			return(null);
		
		// An empty result gives null, not an empty array or Properties.
		if(m_rows.size() == 0)
			return(null);
		
		// Return first row
		//
		return((Properties)m_rows.elementAt(0));
	}

	
	/**
	 * Retrieve the rows
	 * @param    None
	 * 
	 * @return
	 * Properties array for rows or null if none exists
	 */
	public Properties[] getRows()
	{
		// If now rows added, return null
		//
		if(m_rows == null)
			return(null);
		
		if(m_rows.size() == 0)
			return(null);
		
		// Return all rows
		// 
		Properties[] retRows = new Properties[m_rows.size()];
		for(int i = 0;  i < m_rows.size(); i++)
			retRows[i] = (Properties)m_rows.elementAt(i);
		
		return(retRows);
	}
	
	/**
	 * Retrieve the rows
	 * @param    None
	 * 
	 * @return
	 * Vector of Properties
	 */
	public Vector getRowsVector()
	{
		// Returns the live Vector, bypassing the null and empty-row checks of addRow.
		return(m_rows);
	}
	
	/**
	 * Diagnostic dump
	 * @param
	 * none
	 * 
	 * @return
	 * String - dump of command
	 */
	public String dump()
	{

		StringBuffer buf = new StringBuffer(300);

		buf.append("Cmd:" + getCmd() + "***");
		return(buf.toString());
	}
	
        public int getRowCnt() {
            if (m_rows == null) {
                return 0;
            } else {
               return m_rows.size();
            }
        }
        
	/**
	 * Standard toString method
	 */
	public String toString()
	{
		return(dump());
	}

}
