/*
 * Builds a fixed, in-memory description of one SQL table named "user" with ten columns, each given
 * a name and a size, in the constructor, and hands it out through getSQLTables and getNumTables.
 */
package org.dordabex.framework.qa;

public class AccountSQLTables 
{
    /**
     * Sets the length of the array below, so it must stay declared above it; adding a table means
     * raising this and filling the next index in the constructor.
     */
    private short numTables=1;
    
    private AccountSQLTable[] AccountSQLTables  =
            new AccountSQLTable[numTables];
    
    public AccountSQLTables()
    {
        // Stays 0, so every column below goes into the single table.
        int tableIndex=0;
        AccountSQLTableColumn workTblCol;
                   
        // user table
        AccountSQLTables[tableIndex] =
                new AccountSQLTable("user");
        
        // This is the only column built with true as the third argument, and the only one kept in
        // its own variable.
        AccountSQLTableColumn ad_user_userid= new AccountSQLTableColumn("userid",30,true,false,(short)1);
        AccountSQLTables[tableIndex].addTableColumn(ad_user_userid);
        
        workTblCol = new AccountSQLTableColumn("name",60,false,false,(short)1);
        AccountSQLTables[tableIndex].addTableColumn(workTblCol);
        
        workTblCol = new AccountSQLTableColumn("password",255,false,false,(short)1);
        AccountSQLTables[tableIndex].addTableColumn(workTblCol); 
        
        
        workTblCol = new AccountSQLTableColumn("address1",30,false,false,(short)1);
        AccountSQLTables[tableIndex].addTableColumn(workTblCol);
        
        workTblCol = new AccountSQLTableColumn("address2",30,false,false,(short)1);
        AccountSQLTables[tableIndex].addTableColumn(workTblCol);
        
        workTblCol = new AccountSQLTableColumn("city",30,false,false,(short)1);
        AccountSQLTables[tableIndex].addTableColumn(workTblCol);        

        workTblCol = new AccountSQLTableColumn("state",2,false,false,(short)1);
        AccountSQLTables[tableIndex].addTableColumn(workTblCol);        

        workTblCol = new AccountSQLTableColumn("postalcode",10,false,false,(short)1);
        AccountSQLTables[tableIndex].addTableColumn(workTblCol);        

        workTblCol = new AccountSQLTableColumn("country",30,false,false,(short)1);
        AccountSQLTables[tableIndex].addTableColumn(workTblCol);        
                
        // This is the only column built with true as the fourth argument.
        workTblCol = new AccountSQLTableColumn("email",60,false,true,(short)1);
        AccountSQLTables[tableIndex].addTableColumn(workTblCol);        
        
    }
    
    public AccountSQLTable[] getSQLTables()
    {
        // Returns the field itself, not a copy, so changes a caller makes to its elements show up
        // here.
        return AccountSQLTables;
    }
    
    public short getNumTables()
    {
        return numTables;
    }
    
          
    
}
