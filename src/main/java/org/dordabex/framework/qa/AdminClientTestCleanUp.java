/*
 * Deletes leftover test rows from every table listed by AdminSQLTables through the admin client,
 * so QA runs start from known data. runCleanUp reads the credentials and service from the QA
 * property file and walks the tables from the last index down to 0. For each table it sends one
 * GetRows request and checks the returned status pair. It then sends a RemoveRow request for each
 * row whose primary-key values all carry the test prefix. Any failed request, inconsistent status
 * or empty key stops the whole run with a FrameworkException of code 901.
 */
package org.dordabex.framework.qa;

import java.util.Properties;

import org.dordabex.framework.client.AdminClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;

public class AdminClientTestCleanUp extends QABase
{
   public static final short successMessage   = 5;                 // message logging level for messages that you always want to see
   public static final short informationOnly  = 10;                // message logging level for informational messages
   public static final short severeThrowException = 0;             // logError() level used before an exception is thrown
   public static final short severeReturnNull     = 1;             // logError() level for errors where execution continues
   /**
    * Set at the start of runCleanUp, together with logger, and shared by every request the run
    * sends.
    */
   private static AdminClient client;
   private static Logger logger;
   /**
    * Supplies the table list and the column metadata that decides which columns are primary keys.
    */
   private AdminSQLTables sqlTablesObject;
   private AdminSQLTable[] sqlTables;
   private String userid;
   private String authcode;
   private String service;

   /*
   *  main -- necessary for standalone testing of this module
   */
   public static void main(String[] args) throws FrameworkException
   {
      // Any FrameworkException from the cleanup passes out of main unchanged, so a failed run ends
      // the program with that exception.
      AdminClientTestCleanUp adminClientTestCleanUp = new AdminClientTestCleanUp();

      adminClientTestCleanUp.runCleanUp(args);
      return;
   }

   private void runCleanUp(String[] args) throws FrameworkException
   {
      String textMessage;
      ResultPackage resultPackage;
      RequestPackage requestPackage;
      int tableNdx, i, columnNdx, deletedFromTable, deletedTotal;
      String columnContents, statusProperty, statusMessageProperty;
      Properties[] resultRows;
      boolean deleteRow, needComma;

      // The logger has to come from the client before the property file is loaded, because
      // loadProperties logs through it.
      client = new AdminClient( );
      logger = client.getLogger( );

      //  Read the admin client credentials, then fetch all rows of every table and remove those whose primary keys all start with ".test.".
      String[ ] qaPropertyFileName = new String[1];
      // The file name comes from getQAPropertyFileName, and loadProperties receives it as a
      // one-element array.
      qaPropertyFileName[ 0 ] = getQAPropertyFileName( );
      Properties qaProperties = PropertiesUtil.loadProperties(logger, qaPropertyFileName);
      userid = qaProperties.getProperty("adminClient.userID");
      authcode = qaProperties.getProperty("adminClient.authCode");
      service = qaProperties.getProperty("adminClient.service");
      sqlTablesObject = new AdminSQLTables( );
      sqlTables = sqlTablesObject.getSQLTables( );
      deletedTotal = 0;
      // Relies on getSQLTables returning at least getNumTables entries, since the loop reads
      // sqlTables from index getNumTables()-1 down to 0.
      for ( tableNdx = ( sqlTablesObject.getNumTables( ) - 1 ); tableNdx >= 0; tableNdx-- )   //  tables are processed from the last one to the first one
      {
         deletedFromTable = 0;
         // A new request is built for every table, and each one carries the credentials, the
         // service and the table name as tableID.
         requestPackage = new RequestPackage();
         requestPackage.setRequestProp("userID", userid);
         requestPackage.setRequestProp("authCode", authcode);
         requestPackage.setRequestProp("service", service);
         requestPackage.setRequestProp("tableID", sqlTables[ tableNdx ].getTableName( ) );
         requestPackage.setRequestProp( "requestType", "GetRows" );
         try
         {
            resultPackage = client.request(requestPackage);
            textMessage = "AdminClientTestCleanUp:  \"GetRows\" to get all rows in SQL table \"" + sqlTables[ tableNdx ].getTableName( ) + "\" ran without generating any exception";
            logger.logMessage( textMessage, AdminClientTestCleanUp.informationOnly);
         }
         catch ( Exception e )
         {
            textMessage = "AdminClientTestCleanUp:  \"GetRows\" to get all rows in SQL table \"" + sqlTables[ tableNdx ].getTableName( ) + "\" failed.  Exception:  " + e.getMessage( );
            logger.logError(textMessage, AdminClientTestCleanUp.severeThrowException);
            // Any exception from the request, checked or not, becomes code 901, and the tables not
            // yet visited are left untouched.
            throw new FrameworkException( 901, textMessage );
         }
         statusProperty = resultPackage.getResultProp().getProperty("status");
         statusMessageProperty = resultPackage.getResultProp().getProperty("statusMessage");
         // The status pair must agree: "0" with "Success" passes, "0" with any other message fails
         // here, and a nonzero status with "Success" also fails here.
         if ( ( ( statusProperty.equals("0") ) && ( ! statusMessageProperty.equals("Success") ) ) ||
              ( ( ! statusProperty.equals("0") ) && ( statusMessageProperty.equals("Success") ) ) )
         {
            textMessage = "AdminClientTestCleanUp:  \"GetRows\" to get all rows in SQL table \"" + sqlTables[ tableNdx ].getTableName( ) + "\" returned inconsistent ResultPackage properties:  \"status\" property=\"" + statusProperty + "\", \"statusMessage\" property=" + statusMessageProperty + "\"";
            logger.logError(textMessage, AdminClientTestCleanUp.severeThrowException);
            throw new FrameworkException( 901, textMessage );
         }
         // Reached only when the pair agrees, so a nonzero status here always comes with a message
         // other than "Success". For example, "3" paired with an error text fails at this step.
         if ( ! statusProperty.equals("0") )
         {
            textMessage = "AdminClientTestCleanUp:  \"GetRows\" to get all rows in SQL table \"" + sqlTables[ tableNdx ].getTableName( ) + "\" failed with \"status\" property=\"" + statusProperty + "\" and \"statusMessage\" property=\"" + statusMessageProperty + "\"";
            logger.logError(textMessage, AdminClientTestCleanUp.severeThrowException);
            throw new FrameworkException( 901, textMessage );
         }
         resultRows = resultPackage.getResultRows();
         // A null row array is reported at the successMessage level and the table is skipped. The
         // per-table count at the end is logged only when rows were returned.
         if ( resultRows == null )
         {
            textMessage = "AdminClientTestCleanUp:  \"GetRows\" to get all rows in SQL table \"" + sqlTables[ tableNdx ].getTableName( ) + "\" returned no rows - there is nothing to do";
            logger.logError(textMessage, AdminClientTestCleanUp.successMessage);
         }
         else
         {
            for ( i = 0; i < resultRows.length; i++ )
            {
               // A row starts out marked for deletion and keeps that mark only if no primary-key
               // column clears it. A table whose metadata has no primary-key columns therefore
               // leaves every row marked.
               deleteRow = true;
               for ( columnNdx = 0; columnNdx < sqlTables[ tableNdx ].getNumberOfColumns( ); columnNdx++ )
               {
                  if ( sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).isPrimaryKey( ) )
                  {
                     columnContents = resultRows[ i ].getProperty( sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).getColumnName( ) );
                     // A missing or empty primary-key value stops the entire cleanup instead of
                     // skipping the row.
                     if ( ( columnContents == null ) || ( columnContents.length( ) == 0 ) )
                     {
                        textMessage = "AdminClientTestCleanUp:  \"GetRows\" returned a row in SQL table \"" + sqlTables[ tableNdx ].getTableName( ) + "\" that did not have a value for primary key column \"" + sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).getColumnName( ) + "\", but that should never happen because all primary keys in all tables were declared with the \"NOT NULL\" phrase";
                        logger.logError(textMessage, AdminClientTestCleanUp.severeThrowException);
                        throw new FrameworkException( 901, textMessage );
                     }
                     // The key must be longer than the six-character prefix ".test.". For example,
                     // ".test.u1" matches, while ".test." alone or "prod" does not.
                     if ( ( columnContents.length( ) > 6 ) && ( columnContents.substring( 0, 6 ).equals( ".test." ) ) )
                     {
                        //  This primary key marks a test row, keep checking the remaining primary key columns.
                     }
                     else
                     {
                        // The first key that does not match keeps the row and ends the column
                        // scan. With keys ".test.u1" and "prod", the row stays; with ".test.u1"
                        // and ".test.g", it is removed.
                        deleteRow = false;
                        break;
                     }
                  }
               }
               if ( deleteRow )
               {
                  // The RemoveRow request names the row by every primary-key column, with the
                  // values copied from the fetched row, in column order.
                  requestPackage = new RequestPackage();
                  requestPackage.setRequestProp("userID", userid);
                  requestPackage.setRequestProp("authCode", authcode);
                  requestPackage.setRequestProp("service", service);
                  requestPackage.setRequestProp("tableID", sqlTables[ tableNdx ].getTableName( ) );
                  requestPackage.setRequestProp( "requestType", "RemoveRow" );
                  for ( columnNdx = 0; columnNdx < sqlTables[ tableNdx ].getNumberOfColumns( ); columnNdx++ )
                  {
                     if ( sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).isPrimaryKey( ) )
                     {
                        requestPackage.setRequestProp(sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).getColumnName( ), resultRows[ i ].getProperty( sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).getColumnName( ) ) );
                     }
                  }
                  try
                  {
                     resultPackage = client.request(requestPackage);
                     textMessage = "AdminClientTestCleanUp:  \"RemoveRow\" to remove test row in SQL table \"" + sqlTables[ tableNdx ].getTableName( ) + "\" with primary keys, ";
                     // needComma places ", " before every key after the first, giving text such as
                     // "a" = "x", "b" = "y".
                     needComma = false;
                     for ( columnNdx = 0; columnNdx < sqlTables[ tableNdx ].getNumberOfColumns( ); columnNdx++ )
                     {
                        if ( sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).isPrimaryKey( ) )
                        {
                           if ( needComma )
                           {
                              textMessage = textMessage + ", ";
                           }
                           textMessage = textMessage + "\"" + sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).getColumnName( ) + "\" = \"" + resultRows[ i ].getProperty( sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).getColumnName( ) ) + "\"";
                           needComma = true;
                        }
                     }
                     // The log entry for a successful request appends the whole ResultPackage text
                     // after the key list.
                     textMessage = textMessage + ":  \"RemoveRow\" properties:  " + resultPackage.toString( );
                     logger.logMessage( textMessage, AdminClientTestCleanUp.informationOnly);
                  }
                  catch ( Exception e )
                  {
                     textMessage = "AdminClientTestCleanUp:  \"RemoveRow\" to remove test row in SQL table \"" + sqlTables[ tableNdx ].getTableName( ) + "\" with primary keys, ";
                     needComma = false;
                     for ( columnNdx = 0; columnNdx < sqlTables[ tableNdx ].getNumberOfColumns( ); columnNdx++ )
                     {
                        if ( sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).isPrimaryKey( ) )
                        {
                           if ( needComma )
                           {
                              textMessage = textMessage + ", ";
                           }
                           textMessage = textMessage + "\"" + sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).getColumnName( ) + "\" = \"" + resultRows[ i ].getProperty( sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).getColumnName( ) ) + "\"";
                           needComma = true;
                        }
                     }
                     textMessage = textMessage + "\" failed.  Exception:  " + e.getMessage( );
                     logger.logError(textMessage, AdminClientTestCleanUp.severeThrowException);
                     throw new FrameworkException( 901, textMessage );
                  }
                  // This is the same status-pair check used for GetRows, now applied to each
                  // RemoveRow result.
                  statusProperty = resultPackage.getResultProp().getProperty("status");
                  statusMessageProperty = resultPackage.getResultProp().getProperty("statusMessage");
                  if ( ( ( statusProperty.equals("0") ) && ( ! statusMessageProperty.equals("Success") ) ) ||
                       ( ( ! statusProperty.equals("0") ) && ( statusMessageProperty.equals("Success") ) ) )
                  {
                     textMessage = "AdminClientTestCleanUp:  \"RemoveRow\" to remove test row in SQL table \"" + sqlTables[ tableNdx ].getTableName( ) + "\" with primary keys, ";
                     needComma = false;
                     for ( columnNdx = 0; columnNdx < sqlTables[ tableNdx ].getNumberOfColumns( ); columnNdx++ )
                     {
                        if ( sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).isPrimaryKey( ) )
                        {
                           if ( needComma )
                           {
                              textMessage = textMessage + ", ";
                           }
                           textMessage = textMessage + "\"" + sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).getColumnName( ) + "\" = \"" + resultRows[ i ].getProperty( sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).getColumnName( ) ) + "\"";
                           needComma = true;
                        }
                     }
                     textMessage = textMessage + "returned inconsistent ResultPackage properties:  \"status\" property=\"" + statusProperty + "\", \"statusMessage\" property=" + statusMessageProperty + "\"";
                     logger.logError(textMessage, AdminClientTestCleanUp.severeThrowException);
                     throw new FrameworkException( 901, textMessage );
                  }
                  // A consistent but nonzero status ends the run here, so rows removed earlier
                  // stay removed and the counts are never logged.
                  if ( ! statusProperty.equals("0") )
                  {
                     textMessage = "AdminClientTestCleanUp:  \"RemoveRow\" to remove test row in SQL table \"" + sqlTables[ tableNdx ].getTableName( ) + "\" with primary keys, ";
                     needComma = false;
                     for ( columnNdx = 0; columnNdx < sqlTables[ tableNdx ].getNumberOfColumns( ); columnNdx++ )
                     {
                        if ( sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).isPrimaryKey( ) )
                        {
                           if ( needComma )
                           {
                              textMessage = textMessage + ", ";
                           }
                           textMessage = textMessage + "\"" + sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).getColumnName( ) + "\" = \"" + resultRows[ i ].getProperty( sqlTables[ tableNdx ].getTableColumnAt( columnNdx ).getColumnName( ) ) + "\"";
                           needComma = true;
                        }
                     }
                     textMessage = textMessage + "failed with \"status\" property=\"" + statusProperty + "\" and \"statusMessage\" property=\"" + statusMessageProperty + "\"";
                     logger.logError(textMessage, AdminClientTestCleanUp.severeThrowException);
                     throw new FrameworkException( 901, textMessage );
                  }
                  // The counters rise only after a status of "0" with "Success", so they count
                  // confirmed removals.
                  deletedFromTable++;
                  deletedTotal++;
               }
            }
            textMessage = "AdminClientTestCleanUp:  a total of " + deletedFromTable + " row(s) were deleted from table \"" + sqlTables[ tableNdx ].getTableName( ) + "\"";
            logger.logMessage( textMessage, AdminClientTestCleanUp.informationOnly);
         }
      }
      // The grand total sums only the tables that returned rows, and it is logged only if no table
      // failed.
      textMessage = "AdminClientTestCleanUp:  a total of " + deletedTotal + " row(s) were deleted from all tables";
      logger.logMessage( textMessage, AdminClientTestCleanUp.informationOnly);
      textMessage = "AdminClientTestCleanUp:  successful run";
      logger.logMessage( textMessage, AdminClientTestCleanUp.informationOnly);
      return;
   }
}
