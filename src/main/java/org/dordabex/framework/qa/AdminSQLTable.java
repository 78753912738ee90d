/*
 * Holds one table's name and its ordered column list, plus five short status slots that all start
 * at 0. Columns are read by index or by name; the cleanup uses them to find the primary keys.
 */
package org.dordabex.framework.qa;

public class AdminSQLTable
{
   private String tableName;
   private AdminSQLTableColumn[]  tableColumns;
   private short[] rowStatus;   //  status value per row, all start at 0

   public AdminSQLTable( )
   {
      tableName = null;
      tableColumns = null;
	  // Only rows 0 to 4 have slots, so any other index makes getRowStatus or setRowStatus throw.
	  rowStatus = new short[ 5 ];
   }

   public AdminSQLTable( String tName )   //  pass in the table name
   {
      tableName = tName;
      tableColumns = null;
	  rowStatus = new short[ 5 ];
   }

   public String getTableName( )       { return( tableName ); }

   public void setTableName( String tName )       { tableName = tName; }

   /**
    * Both constructors leave tableColumns null, so this method and getNumberOfColumns throw until
    * a column is added.
    */
   public AdminSQLTableColumn getTableColumnAt( int i )    { return( tableColumns[ i ] ); }

   /**
    * Returns the first column whose name matches exactly, or null when none does.
    */
   public AdminSQLTableColumn getTableColumnByName( String columnName )
   {
      int i;
      AdminSQLTableColumn returnObject;

      returnObject = null;
      for ( i = 0; i < tableColumns.length; i++ )
      {
         if ( tableColumns[ i ].getColumnName( ).equals( columnName ) )
         {
            returnObject = tableColumns[ i ];
            break;
         }
      }
      return( returnObject );
   }

   public int getNumberOfColumns( )        { return( tableColumns.length ); }

   /**
    * Each call copies the array into one a slot longer and keeps the order. For example, adding a
    * third column copies two and puts the new one at index 2.
    */
   public void addTableColumn( AdminSQLTableColumn tCol )
   {
      int i;
      AdminSQLTableColumn[ ] newTblCols;

      if ( tableColumns == null )
      {
         tableColumns = new AdminSQLTableColumn[ 1 ];
         tableColumns[ 0 ] = tCol;
      }
      else
      {
         newTblCols = new AdminSQLTableColumn[ tableColumns.length + 1 ];
         for ( i = 0; i < tableColumns.length; i++ )
            newTblCols[ i ] = tableColumns[ i ];
         newTblCols[ tableColumns.length ] = tCol;
         tableColumns = newTblCols;
      }
   }

   public short getRowStatus( int whichRow )
   {
      return( rowStatus[ whichRow ] );
   }

   public void setRowStatus( int whichRow, short whatStatus )
   {
      rowStatus[ whichRow ] = whatStatus;
   }
}
