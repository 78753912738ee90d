/*
 * Describes one column of a database table for test code: its name, width, primary-key flag, an
 * optional link to the column it references, its type code and two flags that choose whether the
 * column takes part in an update-row test or a result set. Each column also holds five sample
 * values for test rows. These are kept in three parallel five-slot arrays, one per value kind. The
 * accessors for each array check the column's type code first, so only the array that matches the
 * column's type can be read or written.
 */
package org.dordabex.framework.qa;

import org.dordabex.framework.utility.FrameworkException;

/**
 * Class has all the properties of a column of a workflow database table.
 *
 */
public class AdminSQLTableColumn {

    // Properties of each column.
    private String columnName;
    /**
     * Width is only stored here; the table definitions set it to 0 for smallint and date-time
     * columns.
     */
    private int    columnWidth;
    private boolean primaryKey;
    /**
     * Holds a reference to another column object rather than a name, so the linked column is the
     * same instance that belongs to the referenced table.
     */
    private AdminSQLTableColumn foreignKey;

    /**
     * All three five-slot arrays are allocated whatever the column type, but the typed accessors
     * reach only the one matching columnType. An index outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] dummyRowEntry;
    private int[]    dummyRowInt;
    private String[] dummyRowDate;

    // True if included in update row test.
    private boolean inUpdateRowTest;
    // True if this column should be included in a result set.
    private boolean inResults;
    // Type of the column.
    private short columnType;
    /**
     * Type codes stored in columnType. ctAutomatic matches none of the type checks in the
     * dummy-row accessors, so every one of those accessors throws for such a column.
     */
    static public final short ctVarchar = 1;
    static public final short ctSmallint = 2;
    static public final short ctAutomatic = 3;
    static public final short ctDateTime = 4;

    // Default constructor.
    public AdminSQLTableColumn() {

        // inResults is not assigned by either constructor, so it starts as Java's default false
        // until setInResults is called.
        columnName = null;
        columnWidth = 0;
        primaryKey = false;
        foreignKey = null;
        dummyRowEntry = new String[5];
        dummyRowInt   = new int[5];
        dummyRowDate  = new String[5];
        inUpdateRowTest = false;
        columnType = ctVarchar;
    }


    // Method to create and populate a column object.
    public AdminSQLTableColumn(
        String cName,
        int    cWidth,
        boolean pKey,
        boolean iURtest,
        short colType) {

        columnName = cName;
        columnWidth = cWidth;
        primaryKey = pKey;
        foreignKey = null; // Gets set using the set foreign key method.
        dummyRowEntry = new String[5];
        dummyRowInt   = new int[5];
        dummyRowDate  = new String[5];
        inUpdateRowTest = iURtest;
        columnType = colType;
    }

    // Methods to get and set/unset properties.

    public String getColumnName() {
        return columnName;
    }
    public void setColumnName(String cName) {
        columnName = cName;
    }
    public int getColumnWidth() {
        return columnWidth;
    }
    public void setColumnWidth(int cWidth) {
        columnWidth = cWidth;
    }
    public boolean isPrimaryKey() {
        return primaryKey;
    }
    public void setPrimaryKey(boolean pKey) {
        primaryKey = pKey;
    }
    public AdminSQLTableColumn getForeignKey() {
        return foreignKey;
    }
    public void setForeignKey(AdminSQLTableColumn fKey) {
        foreignKey = fKey;
    }
    public String getDummyRowEntryAt(int i) throws FrameworkException {
        // Type guard before the array access. For example, on a ctSmallint column,
        // getDummyRowEntryAt(0) throws FrameworkException with code 1100 and never touches
        // dummyRowEntry.
        if (columnType != ctVarchar) throw new FrameworkException(1100, 
            "AdminSQLTableColumn:  getDummyRowEntryAt(" + i + ") called " +
            "but that column is not a \"varchar\" column, its type is " +
             columnType);
        return dummyRowEntry[i];
    }
    /**
     * Stores the string reference in the slot; there is no length check against columnWidth.
     */
    public void setDummyRowEntryAt(int i, String dre) throws FrameworkException {
        if (columnType != ctVarchar) throw new FrameworkException(1100, 
            "AdminSQLTableColumn:  getDummyRowEntryAt(" + i + ") called " +
            "but that column is not a \"varchar\" column, its type is " +
             columnType);
        dummyRowEntry[i] = dre;
    }
    /**
     * Unset slots read as 0, because Java zero-fills a new int array.
     */
    public int getDummyRowIntAt(int i) throws FrameworkException {
        if (columnType != ctSmallint) throw new FrameworkException(1100, 
            "AdminSQLTableColumn:  getDummyRowIntAt(" + i + ") called " +
            "but that column is not a \"smallint\" column, its type is " +
             columnType);
        return dummyRowInt[i];
    }
    public void setDummyRowIntAt(int i, int dri) throws FrameworkException {
        if (columnType != ctSmallint) throw new FrameworkException(1100, 
            "AdminSQLTableColumn:  getDummyRowIntAt(" + i + ") called " +
            "but that column is not a \"smallint\" column, its type is " +
             columnType);
        dummyRowInt[i] = dri;
    }
    /**
     * Unset slots return null, because a new String array is null-filled.
     */
    public String getDummyRowDateAt(int i) throws FrameworkException {
        if (columnType != ctDateTime) throw new FrameworkException(1100, 
            "AdminSQLTableColumn:  getDummyRowDateAt(" + i + ") called " +
            "but that column is not a \"DateTime\" column, its type is " +
             columnType);
        // Each read prints the stored value to standard output before returning it.
        System.out.println("Date->"+dummyRowDate[i]);
        return dummyRowDate[i];
    }
    public void setDummyRowDateAt(int i, String dri) throws FrameworkException {
        if (columnType != ctDateTime) throw new FrameworkException(1100, 
            "AdminSQLTableColumn:  setDummyRowDateAt(" + i + ") called " +
            "but that column is not a \"DateTime\" column, its type is " +
             columnType);
        // Each write prints the incoming value to standard output before storing it.
        System.out.println("Date:"+dri + "\n");
        dummyRowDate[i] = dri;
    }
    public boolean isInResults() {
        return inResults;
    }
    public void setInResults(boolean ir) {
        inResults = ir;
    }
    public boolean includeInUpdateRowTest() {
        return inUpdateRowTest;
    }
    public void setInUpdateRowTest(boolean iURtest) {
        inUpdateRowTest = iURtest;
    }
    public short getColumnType() {
        return columnType;
    }
    /**
     * Changing the type after sample values are stored makes those values unreachable through the
     * typed accessors, although the arrays keep them.
     */
    public void setColumnType(short colType) {
        columnType = colType;
    }
}
