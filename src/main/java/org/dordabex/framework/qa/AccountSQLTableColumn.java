/*
 * Describes one column of a test table: its name, width, key flags, an optional foreign-key column
 * and a type code. It also holds sample values for five rows, kept in a String array or an int
 * array according to the type. Each accessor for the samples first checks the type and throws a
 * FrameworkException with code 1100 on a mismatch.
 */
package org.dordabex.framework.qa;

import org.dordabex.framework.utility.FrameworkException;

public class AccountSQLTableColumn
{
	private String columnName;
	private int columnWidth;

	private boolean primaryKey;
	/**
	 * Points to another column object rather than holding a name; null means the column has no
	 * foreign key.
	 */
	private AccountSQLTableColumn foreignKey;

	// Add more arrays above the one below as you need to support more test cases:
	private String[] dummyRowEntry;
	/**
	 * Both arrays have five slots, one per row; only dummyRowEntry is reachable for ctVarchar and
	 * only dummyRowInt for ctSmallint, and neither for ctAutomatic.
	 */
	private int[] dummyRowInt;

	/**
	 * Set by neither constructor, so it starts as false until setInResults is called.
	 */
	private boolean inResults;
	private boolean inUpdateRowTest;

	private short columnType;

	/**
	 * The accessors compare the column's type to these codes by value; setColumnType accepts any
	 * short, including values outside 1 to 3.
	 */
	public static final short ctVarchar = 1;
	public static final short ctSmallint = 2;
	public static final short ctAutomatic = 3;

	public AccountSQLTableColumn()
	{
		columnName = null;
		columnWidth = 0;
		primaryKey = false;
		foreignKey = null;
		dummyRowEntry = new String[5];
		dummyRowInt = new int[5];
		inUpdateRowTest = false;
		// Without a type argument a column is varchar, so only the String samples can be used.
		columnType = ctVarchar;
	}

	public AccountSQLTableColumn(String cName, int cWidth, boolean pKey, boolean iURtest, short colType)
	{
		columnName = cName;
		columnWidth = cWidth;
		primaryKey = pKey;
		foreignKey = null;
		dummyRowEntry = new String[5];
		dummyRowInt = new int[5];
		inUpdateRowTest = iURtest;
		columnType = colType;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public void setColumnName(String cName)
	{
		columnName = cName;
	}

	public int getColumnWidth()
	{
		return columnWidth;
	}

	public void setColumnWidth(int cWidth)
	{
		columnWidth = cWidth;
	}

	public boolean isPrimaryKey()
	{
		return primaryKey;
	}

	public void setPrimaryKey(boolean pKey)
	{
		primaryKey = pKey;
	}

	public AccountSQLTableColumn getForeignKey()
	{
		return foreignKey;
	}

	public void setForeignKey(AccountSQLTableColumn fKey)
	{
		foreignKey = fKey;
	}

	public String getDummyRowEntryAt(int i) throws FrameworkException
	{
		// For a ctSmallint column (type 2), getDummyRowEntryAt(0) throws code 1100 with a message
		// ending in "its type is 2"; an index outside 0 to 4 fails on the array access.
		if(columnType != ctVarchar)
			throw new FrameworkException(1100,
				"AccountSQLTableColumn:  getDummyRowEntryAt(" + i + ") called " +
				"but that column is not a \"varchar\" column, its type is " + columnType);
		return dummyRowEntry[i];
	}

	public void setDummyRowEntryAt(int i, String dre) throws FrameworkException
	{
		if(columnType != ctVarchar)
			throw new FrameworkException(1100,
				"AccountSQLTableColumn:  getDummyRowEntryAt(" + i + ") called " +
				"but that column is not a \"varchar\" column, its type is " + columnType);
		dummyRowEntry[i] = dre;
	}

	/**
	 * The int counterpart of the String samples, allowed only while the type is ctSmallint.
	 */
	public int getDummyRowIntAt(int i) throws FrameworkException
	{
		if(columnType != ctSmallint)
			throw new FrameworkException(1100,
				"AccountSQLTableColumn:  getDummyRowIntAt(" + i + ") called " +
				"but that column is not a \"smallint\" column, its type is " + columnType);
		return dummyRowInt[i];
	}

	public void setDummyRowIntAt(int i, int dri) throws FrameworkException
	{
		if(columnType != ctSmallint)
			throw new FrameworkException(1100,
				"AccountSQLTableColumn:  getDummyRowIntAt(" + i + ") called " +
				"but that column is not a \"smallint\" column, its type is " + columnType);
		dummyRowInt[i] = dri;
	}

	public boolean isInResults()
	{
		return inResults;
	}

	public void setInResults(boolean ir)
	{
		inResults = ir;
	}

	public boolean includeInUpdateRowTest()
	{
		return inUpdateRowTest;
	}

	public void setInUpdateRowTest(boolean iURtest)
	{
		inUpdateRowTest = iURtest;
	}

	public short getColumnType()
	{
		return columnType;
	}

	public void setColumnType(short colType)
	{
		// Changing the type keeps the values stored for the old type, but they can't be read again
		// until the type is set back.
		columnType = colType;
	}

}
