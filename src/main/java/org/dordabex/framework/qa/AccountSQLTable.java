/*
 * Describes a test database table in memory: its name, an ordered list of column descriptions, and
 * a status value for each of five rows. Columns are added one at a time, and the array grows by
 * copying on each add. Lookups by index or by name read that array.
 */
package org.dordabex.framework.qa;

public class AccountSQLTable
{
	private String tableName;
	private AccountSQLTableColumn[] tableColumns;
	/**
	 * Fixed at five entries, matching the five sample values each column holds, so valid row
	 * indexes are 0 to 4.
	 */
	private short[] rowStatus;

	public AccountSQLTable()
	{
		tableName = null;
		tableColumns = null;
		rowStatus = new short[5];
	}

	public AccountSQLTable(String tName)
	{
		tableName = tName;
		tableColumns = null;
		rowStatus = new short[5];
	}

   public String getTableName()
   {
      return tableName;
   }

	public void setTableName(String tName)
	{
		tableName = tName;
	}

	public AccountSQLTableColumn getTableColumnAt(int i)
	{
		return tableColumns[i];
	}

	public AccountSQLTableColumn getTableColumnByName(String columnName)
	{
		// Searches in order of addition and returns the first column whose name matches exactly,
		// or null; addTableColumn must have run first, since tableColumns stays null until then.
		for(int i = 0; i < tableColumns.length; i++)
		{
         if(tableColumns[i].getColumnName().equals(columnName))
         {
            return tableColumns[i];
         }
		}
		return null;
	}

	public int getNumberOfColumns()
	{
		return tableColumns.length;
	}

	public void addTableColumn(AccountSQLTableColumn tCol)
	{
		if(tableColumns == null)
		{
			tableColumns = new AccountSQLTableColumn[1];
			tableColumns[0] = tCol;
			return;
		}

		// Each add copies into an array one longer; with two columns, a new array of three holds
		// the old ones at 0 and 1 and the new column at 2, keeping the order of addition.
		AccountSQLTableColumn[] newTblCols = new AccountSQLTableColumn[tableColumns.length + 1];
		for(int i = 0; i < tableColumns.length; i++)
			newTblCols[i] = tableColumns[i];
		newTblCols[tableColumns.length] = tCol;
		tableColumns = newTblCols;
	}

	public short getRowStatus(int whichRow)
	{
		return rowStatus[whichRow];
	}

	public void setRowStatus(int whichRow, short whatStatus)
	{
		rowStatus[whichRow] = whatStatus;
	}

}
