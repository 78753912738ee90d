package org.dordabex.framework.qa;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;

import org.dordabex.framework.client.AccountClient;
import org.dordabex.framework.client.AdminClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.security.SecurityUtil;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/* 
 * Performs a quality assurance test of four Framework Account Module methods 
 * (in the account and admin servlets):  RemoveRow, GetRow, CreateRow, and 
 * GetProfile, with all tables the Framework Account Module recognizes.  
 * An AccountTest will perform the test as follows:
 * 
 *  1)  For a given number (numRow) of distinct rows per table ...
 *       a.  generate random contents for the columns of the row
 *       b.  check the database for an existing row with the same primary key 
 *           and if found generate the row again.
 *       c.  save that information to allow later checking.
 *  2) For each row to be added issue a CreateRow using the row 
 *     generated above.
 *  3) For each added row, issue a GetProfile and compare the 
 *     returned data to that generated. If it matches then report success.
 *  4) Unless property AccountTest.LeaveTestRows says otherwise, issue a 
 *     RemoveRow for each added row, last table first.
 * 
 * Prerequisites for running this test include:
 * 1) Framework must be installed.
 * 2) An admin service that can be used to directly access the DB tables, 
 *    and an account service that answers GetProfile requests.
 * 3) Property AccountTest.LeaveTestRows (optional; "yes", "y", "true", "on" 
 *    or "1" for yes, any other value or property absent for no) signals that 
 *    no attempt should be made to remove random test rows added by this client.  
 *    (The non-removal of said rows is accomplished by simply bypassing 
 *    the code that removes them.)  
 * 4) Properties expected from the QA property file: adminClient.userID, 
 *    adminClient.authCode, adminClient.service and accountClient.service.
 */

public class AccountTest extends QABase
{
    /**
     * Log levels passed to the logger; a smaller number marks a more severe message, with 0 and 1
     * reserved for severe errors.
     */
    public static final short successMessage          =  5; // log level for success messages
    public static final short informationOnly         = 10; // log level for informational messages
    
    public static final short severeThrowException    =  0; // log level for severe errors 
    public static final short severeReturnNull        =  1; // log level for severe errors returning null

    //---------------
    // Primary Class
    //---------------
    
    /*******************************************************************************************************
    * Specifies the number of rows whose creation, use, and deletion will be used in this test
    * for each SQL table.
    */
    
    public int numRow = 2;
    
    //-----------------   
    // Private Instance
    //-----------------
    
    private static AdminClient adminClient;   // AdminClient used to update database tables
    /**
     * Both clients are static, so main() can reach the logger after runTest() has set it; if
     * construction fails before the logger is assigned, the catch blocks in main() meet a null
     * logger.
     */
    private static AccountClient accountClient;   // AccountClient used to query info from tables and an auth code.
    
  	private static Logger logger;
   
    private AccountSQLTables           sqlTablesObject;   // SQLTables object, from which this 
                                                          //   class obtains the array of SQL tables,
                                                          //   that this AccountTest will test, and 
                                                          //   the identities their columns
    private AccountSQLTable[]          sqlTables;         // Array of AccountSQLTable objects 
                                                          //   from sqlTablesObject
    private static    Random  randomGenerator = new Random( System.currentTimeMillis() );
                                                          // Generator of random numbers used to 
                                                          //   generate contents of test rows, and their
                                                          //   primary keys
    private Properties       qaProperties;                // Instance of Property class in 
                                                          //   which this AccountTest stores properties
                                                          //   loaded from the file named by
                                                          //   getQAPropertyFileName().
  
    /*******************************************************************************************************
    * Conducts the test of the Framework Account Module with all Accounts Module tables.
    * 
    * An AccountTest object is instantiated and the runTest() method of that object is immediately 
    * called with the same parameters.  See runTest()'s documentation for more details.
    * 
    * After runTest() returns, logger.flush() is called to write anything the logger was 
    * holding to its output log file, so that nothing from the logs will be lost.  Any exception
    * thrown by the test is logged as a severe error.
    * 
    * @param  args - String array of command-line arguments, passed on to runTest().
    */
    
    public static void main (String[] args)
    {
        AccountTest accountTest = new AccountTest(); // Instantiate an AccountTest object
         
        try 
        {
           // Any FrameworkException thrown before the logger is obtained reaches main() with
           // logger still null.
           accountTest.runTest(args) ;         // Perform account client test on the objects in 
                                                          //   the sqlTables array, as described
                                                          //   in the class documentation
                                                          //   header.  Sets logger to newly instantiated
                                                          //   logger, if a logger can be constructed.
            
           logger.flush() ;                    // Write anything the logger was holding to its output logs,
                                                // so that nothing from the logs will be lost.
        }
       
        catch (FrameworkException fe)
         {
            logger.logError(
                 "AccountTest:  Problem with client.  Exception:  \"" 
               + fe + "\".  Stack trace = \"" + StringUtil.stackTrace(fe) + "\"", 
               severeThrowException) ;
                                                // Write a severe-level-error message about the 
                                                //   FrameworkException thrown by the test 
                                                //   to the logger before exiting.
                                                 
           logger.flush() ;                    // Write anything the logger was holding to its output logs,
                                                //   so that nothing from the logs will be lost.
         }
        
        catch (Exception e)
         {
            logger.logError(
                 "AccountTest:  Unable to perform requested method.  Exception:  \"" 
               + e + "\".  Stack trace = \"" + StringUtil.stackTrace(e) + "\"", 
               severeThrowException) ;
                                                // Write a severe-level-error message about the generic Exception
                                                //   thrown by the test to the logger before exiting.             
           logger.flush() ;                    // Write anything the logger was holding to its output logs,
                                                //   so that nothing from the logs will be lost.
         }
    }
    
    /*******************************************************************************************************
    * Invoked by the main method of this class, this method performs the test of the Framework
    * Account Module.
    * 
    * After instantiating an AdminClient and an AccountClient and acquiring a logger, it obtains the
    * SQL tables and their columns from AccountSQLTables.getSQLTables() and loads the QA properties.
    *
    * numRow rows are generated for each SQL table.  Columns with a foreign key reuse the value generated
    * for the referenced column, string columns get a random string of the column width (primary key
    * columns are prefixed with ".test."), and integer columns get a random integer.  A row whose primary
    * key duplicates that of an earlier generated row is generated again, as is a row whose primary key
    * a "GetRow" request finds already present in the table.  After 50 duplicates the generation for that
    * table stops with an error in the log; after 50 rows already present in the table a
    * FrameworkException is thrown.
    * 
    * The rows are then added to their tables with "CreateRow" requests, read back with "GetProfile"
    * requests and compared column by column with the generated values.  Failures are logged, after
    * the added rows have been removed by deleteAddedRows().
    * 
    * Unless leaveTestRows() returns true, every added row is finally deleted with a "RemoveRow" request,
    * last table first, restoring the tables to their original content.  
    * 
    * @param  args - String array of command-line arguments.
    */
  
    private void runTest(String[] args)
                  throws FrameworkException
    {
        String                textMessage    ;// Message to be logged 
        ResultPackage         resultPackage  = new ResultPackage();
                                             // ResultPackage to contain results of the requests from
                                             //   the admin and account clients
        RequestPackage        requestPackage ;// RequestPackage to contain request properties given to 
                                              //   the framework.
        int                   tableNdx       ;// Index into the array sqlTables of the table
                                              //   being handled
        int                   columnNdx      ;// Index of the column of sqlTables[tableNdx] being handled
        int                   rownum         ;// Number of row in sqlTables.rowStatus for the current SQL table.
                                              //   that is being added, tested, or removed.
        int                   retryNumber    ;// Number of attempts made to create a random row referencing
                                              //   a primary key already in the SQL table.
        int                   duplicateNumber=0              ;// Number of generated rows whose primary key
                                              //   duplicated that of an earlier generated row
        String statusProperty;
        String statusMessageProperty;
                                              
        boolean isDuplicate;                  // flag used to indicate that a row was generated that
                                              // duplicated another row.. 
                                              
        Properties[] resultRows = null;
        
        Enumeration  resultPropertyKeys;
        String resultKey;
        boolean foundColumn = false;


        // Instantiate the AdminClient to be used to update database tables
        // and obtain a logger.
        
        adminClient = new AdminClient();  
        // The logger from the admin client is replaced two lines below by the one from the account
        // client, so only the latter is used for the rest of the run.
        logger      = adminClient.getLogger();

        // Instantiate the AccountClient to be used to obtain user and auth info..
        accountClient = new AccountClient();
        logger        = accountClient.getLogger();

        // Instantiate the sqlTablesObject object, and assign the sqlTables array of 
        //   AccountSQLTable objects, by which the columns of all tables
        //   will be recorded and handled within this AccountTest.
       
        sqlTablesObject = new  AccountSQLTables();

        // The order of this array matters: rows are created first table first and removed last
        // table first, so a table referenced by a foreign key of a later table must come before
        // it.
        sqlTables = sqlTablesObject.getSQLTables();
        
        // Set up the instance of the Property class that stores the properties 
        //   specified in this file's class documentation.               
 
        String[] qaPropertyFileName = new String[1];
        // The QA properties supply the admin credentials and both service names; a missing key
        // yields null request properties rather than an error here.
        qaPropertyFileName[0] = getQAPropertyFileName();
        qaProperties     = PropertiesUtil.loadProperties
                                            (
                                              logger,
                                              qaPropertyFileName
                                            );// Properties read from the input properties file
                                              //   needed by this test       


        //***************************************************************
        // This section generates numRow random rows, whose primary 
        // keys are not already present in the SQL table.  After
        // validation of primary keys, the status of the row is updated.
        //***************************************************************
        
        // Loop through all of the Account Module tables
        
        for ( tableNdx = 0; tableNdx < sqlTablesObject.getNumTables(); tableNdx++)
        {
        	// Both counters are reset per table, so the limit of 50 applies to each table
        	// separately.
        	duplicateNumber = 0;
        	retryNumber = 0;
        	
            //************************************
        	// loop round here until either all 
        	// random rows have been generated and
        	// tested as previously unused primary keys,
        	// 50 duplicate random rows were generated, or 50 
        	// futile tries were made to generate a 
        	// previously unused primary key. 
            //*************************************

        	for (rownum = 0 ; rownum < numRow && duplicateNumber < 50 && retryNumber < 50; rownum++)
        	{
        		// create a random row for this table
                for (columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++)
                {
                    AccountSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
                    if ( workTblCol.getForeignKey() != null )
                    {
                        // Foreign keys must be used in place of the randomly-generated ones.
                        workTblCol.setDummyRowEntryAt(rownum ,workTblCol.getForeignKey().getDummyRowEntryAt(rownum) );
                        textMessage =  "AccountTest:"
                                     + "  generating test "
                                     + " row number "     +  (rownum+1)
                                     + " for SQL table \"" +  sqlTables[tableNdx].getTableName()
                                     + "\":  using value of foreign key for "
                                     + "column \""           +  workTblCol.getColumnName()
                                     + "\"";
                        logger.logMessage
                                  (textMessage,informationOnly) ;
                                                // Write textMessage to the Logger


                    }
                    else if (  workTblCol.getColumnType() == 1)
                    {
                    	//********************************************************************************
                        // string columns
                        //********************************************************************************
                        // If this column belongs to the primary key of this table, pre-pend 
                        //   ".test." to its randomly generated value.
                        if ( workTblCol.isPrimaryKey() )
                        {
                        	// The ".test." prefix is six characters, so the random part is
                        	// shortened by six to keep the whole key within the column width; a
                        	// width of 20 gives ".test." plus 14 random characters.
                        	workTblCol.setDummyRowEntryAt(rownum,
                        	"." + "test" + "." + randomString(workTblCol.getColumnWidth()-6));
                        }

                        // For any other column, we just generate a random string to fit the 
                        // length.
                        //***************************************************************************

                        else
                        {
                        	// String columns that are not part of the primary key use the full
                        	// column width.
                        	workTblCol.setDummyRowEntryAt(rownum,randomString(workTblCol.getColumnWidth()));
                        }

                        
                        textMessage =  "AccountTest:"
                                     + "  generating test row number " +  (rownum+1)
                                     + " for SQL table \""            +  sqlTables[tableNdx].getTableName()
                                     + "\":  random string for column \""                       +  workTblCol.getColumnName()
                                     + "\" is \""                       +  workTblCol.getDummyRowEntryAt(rownum)
                                     + "\"";
                        logger.logMessage
                                  (textMessage,informationOnly) ;
                                                // Write textMessage to the Logger
                        
                        
                    } // end else/if and string generation.
                    //********************************************************************************
                    // generate integer values 
                    //********************************************************************************

                    else if ( workTblCol.getColumnType() == 2)
                    {
                        // For integer columns, just generate a random integer.
                        workTblCol.setDummyRowIntAt(rownum, (int)(  randomGenerator.nextFloat() * 32000.0F ));
                        textMessage =  "AccountTest:"
                                     + "  generating test row number " +  (rownum+1)
                                     + " for SQL table \""            +  sqlTables[tableNdx].getTableName()
                                     + "\":  random number for column \""                       +  workTblCol.getColumnName()
                                     + "\" is "                         +  workTblCol.getDummyRowIntAt(rownum);
                        logger.logMessage
                                  (textMessage,informationOnly) ;
                                                // Write textMessage to the Logger
                        
                        
                    }// end else/if - integer columns; other types get no value
                        
                }// end for loop -- each column of a row in a table...
                
                // Check for a duplicate row and redo it if we find one.
                //**************************************************************************
                // This solves the problem of duplicate keys and avoids the additional database
                // check for the common case.
                //*************************************************************************
                isDuplicate = false;
                
                //*************************************************************************
                // compare the new row's primary key with those of the rows generated 
                // before it for this table.
                //**************************************************************************
                for (int dummyrow = 0; dummyrow < rownum; dummyrow++)
                {
                	// Assumed a duplicate until a primary key column is found to differ; a table
                	// with no primary key columns therefore marks every second row as a duplicate.
                	isDuplicate=true;
                	
                    for (int checkcol = 0; checkcol < sqlTables[tableNdx].getNumberOfColumns(); checkcol++)
                    {
                    	// check the values for each column of the row
                    	//**********************************************
                        AccountSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(checkcol);
                        // Keys are compared as strings through getDummyRowEntryAt, so a primary
                        // key column holding only an integer value is compared through whatever
                        // that accessor returns for it.
                        if (workTblCol.isPrimaryKey() && // if this is a primary key column
                            (!workTblCol.getDummyRowEntryAt(rownum).equals(workTblCol.getDummyRowEntryAt(dummyrow))))  
                            // and it does not match --- 
                        {
                        	//****************************************************************
                        	// Once one primary key column differs from that of the earlier
                        	// row, the two rows cannot conflict and further testing of this
                        	// row pair is unnecessary.
                        	//*****************************************************************
                            isDuplicate= false;
                            break;
                        }
                    }// all columns of each row that has already been generated for the table.
                    
                    if (isDuplicate)
                    {
                        textMessage =  "AccountTest:"
                            + "  regenerating test row number " + (rownum+1)
                            + " for SQL table \"" + sqlTables[tableNdx].getTableName()
                            + "\" because its primary key column(s) duplicate "
                            + "those of previously generated test row number " + (dummyrow+1);
                        
                        // One matching earlier row is enough; the remaining rows need not be
                        // checked. The message built above is not logged.
                        break;
                    }
                }// done checking all of the rows for duplicates.

                //*************************************************************************************
                // if we get here we have either found no duplicate for this row or we have 
                // found a duplicate. 
                //*************************************************************************************
                if (isDuplicate)
                {
                	// duplicates were found so we redo the current row by decrementing
                	// the counter of currently processed rows.
                	rownum--;      // redo the current row.
                	// Decrementing rownum, together with the loop's increment, regenerates the
                	// same row index; after 50 such regenerations the loop ends with fewer than
                	// numRow rows marked.
                	duplicateNumber++;
                }
                else
                {
                	// we did not get caught in any duplication of keys for this row
                	//   so "GetRow" it to check for its primary key's presence in the DB now.
                    requestPackage = new RequestPackage();           

                    // GetRow through the admin service authenticates with the admin credentials
                    // from the QA properties.
                    requestPackage.setRequestProp("userID",qaProperties.getProperty ( "adminClient.userID"));
                    requestPackage.setRequestProp("authCode",qaProperties.getProperty ( "adminClient.authCode"));
                    requestPackage.setRequestProp( "service" ,qaProperties.getProperty ( "adminClient.service"));
                    requestPackage.setRequestProp( "tableID" ,sqlTables[tableNdx].getTableName() );
                    requestPackage.setRequestProp( "requestType" ,"GetRow");
    
                    
                    for (columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++)
                    {
                        AccountSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
                        // Add a "column=value" property for every primary key column.
                        if ( workTblCol.isPrimaryKey() )
                        {
                            // Only primary key columns are sent, so GetRow looks for any existing
                            // row with the same key, whatever its other columns hold.
                            requestPackage.setRequestProp ( workTblCol.getColumnName() ,
                                                                                 workTblCol.getDummyRowEntryAt(rownum) );
                        }// for all primary keys generate the attributes to search with
                    }
                    
                    try
                     {
                        resultPackage = adminClient.request(requestPackage);
                                                // Request via the admin service's 
                                                //   "GetRow" method to look up a row using 
                                                //   requestPackage's "column=value" properties in 
                                                //   the specified table.
                        textMessage =  "AccountTest:  \"GetRow\" to verify absence of"
                                     + " random test row " + (rownum+1)
                                     + " in " + "SQL table \"" + sqlTables[tableNdx].getTableName()
                                     + "\":  GetRow properties:  "
                                     + resultPackage.toString() ;
                    }
                    
                    catch (Exception e)               // possibly a FrameworkException
                     {
                        textMessage =  "AccountTest:  \"GetRow\" to verify absence of"
                                     + " random test row " + (rownum+1)
                                     + " in " + "SQL table \""
                                     + sqlTables[tableNdx].getTableName()
                                     + "\" failed.  Exception:  " + e.getMessage() ;
                                                
                        logger.logError
                                  (textMessage, 
                                   severeThrowException) ;
                                                
                        // A failed lookup aborts the whole test before any row has been created,
                        // so no clean-up is needed here.
                        throw new FrameworkException (901, textMessage);
    
                     }// that is if there is a problem with getting the row data back from the server.
                    
                    // A missing "status" or "statusMessage" property leads to a
                    // NullPointerException in the checks below.
                    statusProperty = resultPackage.getResultProp().getProperty( "status" );
                    statusMessageProperty = resultPackage.getResultProp().getProperty( "statusMessage" );
                    
                    // Make sure that the error/success codes, provided by the server, are consistent
                    if ( (statusProperty.equals("0") && !statusMessageProperty.equals( "Success" )) || 
                    	 (!statusProperty.equals("0") && statusMessageProperty.equals( "Success" )) )
                     {
                        textMessage =  "AccountTest:  \"GetRow\" to verify absence of"
                                     + " random test row " + (rownum+1)
                                     + " in " + "SQL table \""
                                     + sqlTables[tableNdx].getTableName()
                                     + "\" returned inconsistent ResultPackage properties:"
                                     + "  \"status\" property=\"" + statusProperty
                                     + "\", \"statusMessage\" property=" + statusMessageProperty + "\"";
    
                        logger.logError
                                  (textMessage, 
                                   severeThrowException) ;
                                                // Write textMessage to the Logger
    
                        throw new FrameworkException (901, textMessage);
                     }       
                    // if the error/success code is not good then we have a problem and we will bail out now.
                    if (! statusProperty.equals("0"))
                    {
                        textMessage =  "AccountTest:  \"GetRow\" to verify absence of"
                                     + " random test row " + (rownum+1)
                                     + " in " + "SQL table \""+ sqlTables[tableNdx].getTableName() + "\""
                                     + " failed with \"status\" property=\""
                                     + statusProperty +  "\" and \"statusMessage\" "
                                     + "property=\"" + statusMessageProperty + "\"";

                        logger.logError
                                  (textMessage, 
                                   severeThrowException) ;
                                                // Write textMessage to the Logger

                        throw new FrameworkException (901, textMessage);
                        
                    }

                	// we are now ready to check for the resultRows if any are present then the result 
                    //   of the getRow call was an existing row and we need to regenerate the row..
                	// in this case we want to try and regenerate using a decrement and redo.
                    if (resultPackage.getResultRows()!=null)
                    {
                    	// A key already in the table forces regeneration of the same row index,
                    	// counted separately from generated duplicates.
                    	rownum--;      // redo the current row.
                    	retryNumber++; // record that we have had to try to make a complete row 
                    	               // message the logs to report..
                        textMessage =  "AccountTest:  test row "
                             + (rownum+1) + " already exists in SQL table \"" + sqlTables[tableNdx].getTableName() + "\".  "
                             + "regenerating this test row.  this is retry number " + (retryNumber);
                        
    
                        logger.logMessage
                                  (textMessage,informationOnly) ;
                                                // Write textMessage to the Logger
                        
                    }
                    else
                    {
                        // All is well and we have a new unique row to add to the database.
                    	// log this result..
                    	textMessage =  "AccountTest:  test row "
                            + (rownum+1) + " does not exist in SQL table \"" + sqlTables[tableNdx].getTableName() + "\"";
                        logger.logMessage
                                  (textMessage,informationOnly) ;
                        // Status 1 marks a row as generated and confirmed absent from the table;
                        // deleteAddedRows() ignores rows below status 2.
                        sqlTables[tableNdx].setRowStatus(rownum,(short) 1);
    
                    }
                }// end else we should have an acceptable row that does not duplicate the existing db.
        }// end for -- each row in the table to add.           
        	
        	//************************************************
        	// report reaching 50 duplicate generated rows; 
        	// the test goes on.
        	//***************************************************
        	if (duplicateNumber >= 50 )
        	{
        		// Reaching 50 duplicates is only logged; the test goes on with the rows generated
        		// so far.
        		textMessage = "AccountTest:" + "  during the attempt to create "
        			+ numRow + "random rows for use in this test of the SQL "
        			+ "table \"" + sqlTables[tableNdx].getTableName()
        			+ "\", 50 rows were created with duplicate primary keys.  "
        			+ "there must be something wrong with the random number "
        			+ "generator.";
        		
        		// log the problem..
                logger.logError
                ( textMessage, severeThrowException) ;

        	}
        	
            //************************************************
        	// check for the 50 retry abort here..
        	// 50 generated rows were found already in the table...
        	// there is likely - improbable as it is - a program error..
        	//***************************************************
        	
        	if (retryNumber >= 50 )
        	{
        		// Reaching 50 existing keys aborts the test, again before any CreateRow has been
        		// issued.
        		textMessage = "AccountTest:" + "  during the attempt to create "
        			+ numRow + "random rows, that are not already present in "
        			+ "SQL table \"" + sqlTables[tableNdx].getTableName()
        			+ "\" for use in this test, 50 rows were generated that "
        			+ "were already in the table.  something must be wrong.";
                    
        		// log the exception and die..
                logger.logError
                          (textMessage, 
                           severeThrowException) ;
                                        // Write textMessage to the Logger

                throw new FrameworkException (1100, textMessage);
                
        	}
        		
        	// We have rows of data whose primary keys were determined not to  
        	//   duplicate any row in the database or any other generated row.
            textMessage =  "AccountTest: " + numRow+ "test rows have been created "
                         + "for SQL table \"" +sqlTables[tableNdx].getTableName() + "\", "
                         + "all of which differ in at least one primary key column "
                         + "and none of which already exist in the table.";
            // This message is logged even when generation stopped early after 50 duplicates.
            logger.logMessage
                      (textMessage,successMessage) ;
                                                                 // Write textMessage to the Logger
        }// end for - loop over all of the tables in the database.
                  
     
            //************************************************************************
        	// add our new rows to the database
        	//****************************************************
        
        for ( tableNdx = 0; tableNdx < sqlTablesObject.getNumTables(); tableNdx++)
        {
            // All numRow rows are created, including any row that generation never completed,
            // whose values are left from a previous row or unset.
            for (rownum = 0 ; rownum < numRow; rownum++)
           	{
       
        	    // Construct a RequestPackage requestPackage for the admin client,
                //   with the "userID", "authCode" and "service" properties
                //   taken from the QA properties.
                
                requestPackage = new RequestPackage();
                
                // CreateRow also goes through the admin service with the admin credentials.
                requestPackage.setRequestProp( "userID"   ,qaProperties.getProperty ( "adminClient.userID"     ));
                requestPackage.setRequestProp( "authCode" ,qaProperties.getProperty ( "adminClient.authCode"   ));
                requestPackage.setRequestProp( "service"  ,qaProperties.getProperty ( "adminClient.service"    ));
                                               
    		    
                // Identify the ID of the table in which the row will be added.
                
                requestPackage.setRequestProp( "tableID" ,sqlTables[tableNdx].getTableName() );
                requestPackage.setRequestProp( "requestType" ,"CreateRow");
                    
                // Add all columns, and their values in this new row 
                
                for (columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++)
                {
                    AccountSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
                    // Column type 1 is sent as the string value and type 2 as the decimal form of
                    // the integer; columns of any other type are not sent.
                    if ( workTblCol.getColumnType() == 1)
                    {
                        requestPackage.setRequestProp ( workTblCol.getColumnName() ,
                                                                             workTblCol.getDummyRowEntryAt(rownum) );
                                                            // Add a "column=value" property.
                    }
                    else if ( workTblCol.getColumnType() == 2)
                    {
                        requestPackage.setRequestProp ( workTblCol.getColumnName() ,
                                                                             ""+workTblCol.getDummyRowIntAt(rownum) );
                                                            // Add a "column=value" property.
                    }// choose the type of value we are adding to the database and set it. 
                    
                }// end for -- all the columns in the table -- add the values 
                
                
                // Status 2 is set before the request, so a row whose CreateRow failed part way is
                // still included in clean-up; its removal failure is not reported, since reporting
                // applies only to status 3.
                sqlTables[tableNdx].setRowStatus(rownum,(short) 2);

                try
                 {
                    // If this request throws, the catch below goes on to the next row, which
                    // stays at status 2.
                    resultPackage = adminClient.request(requestPackage);
                                            // Request via the admin service's 
                                            //   "CreateRow" method to add a row using 
                                            //   requestPackage's "column=value" properties to 
                                            //   the specified table.
                    textMessage =  "AccountTest:  \"CreateRow\" to add random test row "
                                 + (rownum+1)
                                 + " to SQL table \"" + sqlTables[tableNdx].getTableName()
                                 + "\":  \"CreateRow\" properties:  "
                                 + resultPackage.toString() ;

                 }  
                catch (Exception e)               // possibly a FrameworkException
                {
                    textMessage =  "AccountTest:  \"CreateRow\" to add random test row "
                                 + (rownum+1)
                                 + " to SQL table \""
                                 + sqlTables[tableNdx].getTableName()
                                 + "\" failed.  Exception:  " + e.getMessage() ;
                    // deleteAddedRows() removes every row whose creation was attempted, in all
                    // tables, and returns the message extended with any failed removals.
                    textMessage = deleteAddedRows (textMessage) ;
                                            // In case some of the rows to be added to tables were 
                                            //   added before this failure, add that conclusion to 
                                            //   textMessage and (if leaveTestRows is false) delete 
                                            //   all the test rows added to SQL tables.
                    logger.logError
                              (textMessage, 
                               severeThrowException) ;
                                            // Write a severe-level-error message about the Exception
                                            //   to the logger.
                    continue;
                }
                
                // These checks run only when the request above returned a result, because the
                // catch goes on to the next row.
                statusProperty = resultPackage.getResultProp().getProperty( "status" );
                statusMessageProperty = resultPackage.getResultProp().getProperty( "statusMessage" );

                // Make sure that the error/success codes, provided by the server, are consistent
                if ( (statusProperty.equals("0") && !statusMessageProperty.equals( "Success" )) || 
                     (!statusProperty.equals("0") && statusMessageProperty.equals( "Success" )) )
                {
                    textMessage =  "AccountTest:  \"CreateRow\" to add random test row "
                                 + (rownum+1) 
                                 + " to SQL table \"" + sqlTables[tableNdx].getTableName() + "\""
                                 + " returned inconsistent ResultPackage properties:" 
                                 + "   \"status\" property=\"" + statusProperty
                                 + "\", \"statusMessage\" property=\""     + statusMessageProperty + "\"";
                    // Failures here are logged but do not stop the loop, so later requests go on
                    // after clean-up has run.
                    textMessage = deleteAddedRows (textMessage) ;
                                                // In case some of the rows to be added to tables were 
                                                //   added before this failure, add that conclusion to 
                                                //   textMessage and (if leaveTestRows is false) delete 
                                                //   all the test rows added to SQL tables.

                    logger.logError
                              (textMessage, 
                               severeThrowException) ;
                                                // Write textMessage to the Logger
                 }
                if ( ! statusProperty.equals("0"))
                {
                    textMessage =  "AccountTest:  \"CreateRow\" to add random test row "
                                 + (rownum+1) 
                                 + " in SQL table \""
                                 + sqlTables[tableNdx].getTableName()
                                 + "\" failed "
                                 + "with \"status\" property=\"" + statusProperty
                                 + "\" and \"statusMessage\" property=\""
                                 + statusMessageProperty + "\"";

                    textMessage = deleteAddedRows (textMessage) ;
                                                // In case some of the rows to be added to tables were 
                                                //   added before this failure, add that conclusion to 
                                                //   textMessage and (if leaveTestRows is false) delete 
                                                //   all the test rows added to SQL tables.
                    logger.logError
                              (textMessage, 
                                severeThrowException) ;

                }
                // Status 3 marks the row as added; it is set even when the checks above failed,
                // since they do not leave the loop.
                sqlTables[tableNdx].setRowStatus(rownum,(short) 3);
          
           
           }          // end for -- each row to add to the current table...
           
              // This success message is logged whether or not any CreateRow above failed.
              textMessage =  "AccountTest: "+ numRow + "test rows successfully "
                             + "added to SQL table \""
                             +  sqlTables[tableNdx].getTableName()
                             + "\"";
                logger.logMessage
                          (textMessage,successMessage) ;
                                                    // Write textMessage to the Logger
            
        }          // end for -- each Account Module table to add a set of rows to.

        // now that we have successfully added all of the rows it is time
        //  to do the getProfile test on each of them...
        for ( tableNdx = 0; tableNdx < sqlTablesObject.getNumTables(); tableNdx++)
        {
              for (rownum = 0 ; rownum < numRow; rownum++)
          	  {
                  requestPackage = new RequestPackage();
                  // GetProfile goes to the account service with no admin credentials; the row's
                  // own "userid" and "password" values, when the table has those columns, become
                  // the userID and authCode of the request.
                  requestPackage.setRequestProp( "service"     ,qaProperties.getProperty ( "accountClient.service"));
                  requestPackage.setRequestProp( "tableID"     ,sqlTables[tableNdx].getTableName() );
                  requestPackage.setRequestProp( "requestType" ,"GetProfile");
                  
                  for (columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++)
                  {
                      AccountSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
                      // Column names are matched exactly, so "userid" and "password" must be
                      // spelled in lower case in the table definitions.
                      if (workTblCol.getColumnName().equals("password"))
                      {
                          requestPackage.setRequestProp 
                                                      ( 
                                                          "authCode"  ,
                                                          workTblCol.getDummyRowEntryAt(rownum) 
                                                      );
                      }
                      else if (workTblCol.getColumnName().equals("userid"))
                      {
                          requestPackage.setRequestProp 
                                                      ( 
                                                          "userID"  ,
                                                          workTblCol.getDummyRowEntryAt(rownum) 
                                                      );
                      }
                      else if ( workTblCol.isPrimaryKey() )
                      {
                          // Other primary key columns are sent under their own names to select the
                          // row.
                          requestPackage.setRequestProp 
                                                      ( 
                                                          workTblCol.getColumnName(),
                                                          workTblCol.getDummyRowEntryAt(rownum) 
                                                      );
                                                            // Add a "column=value" property.
                      }
                  }
                  try
                  {
                      // On an exception, the catch below goes on to the next row, so the
                      // checks below are not run for this one.
                      resultPackage = accountClient.request(requestPackage);
                                                // Request via the account service's 
                                                //  'GetProfile' method to get profile data
                                                //   using requestPackage's "column=value" 
                                                //   properties from the specified table.
                       
                      textMessage =  "AccountTest:  \"GetProfile\" to verify getting user row "
                                   + (rownum+1) 
                                   + " in SQL " + "table \"" + sqlTables[tableNdx].getTableName()
                                   + "\":  \"GetProfile\" properties:  " 
                                   + resultPackage.toString() ;
                      logger.logMessage
                                      (textMessage,informationOnly) ;
                                                // Write textMessage to the Logger
                      
                  }
                  catch (Exception e)               // possibly a FrameworkException
                  {
                      textMessage =  "AccountTest:  \"GetProfile\" to verify getting user row "
                                   + (rownum+1) + " in SQL "
                                   + "table \"" + sqlTables[tableNdx].getTableName()
                                   + "\" failed.  Exception:  " + e.getMessage() ;
                      textMessage = deleteAddedRows (textMessage) ;
                                                // In case some of the rows to be added to tables were 
                                                //   added before this failure, add that conclusion to 
                                                //   textMessage and (if leaveTestRows is false) delete 
                                                //   all the test rows added to SQL tables.
                      logger.logError
                                (textMessage, 
                                 severeThrowException) ;
                                                // Write a severe-level-error message about the Exception
                                                //   to the logger.
                      continue;
                  }                    
                  statusProperty = resultPackage.getResultProp().getProperty( "status" );
                  statusMessageProperty = resultPackage.getResultProp().getProperty( "statusMessage" );
                  // Make sure that the error/success codes, provided by the server, are consistent
                  if (    (statusProperty.equals("0") && ! statusMessageProperty.equals( "Success" )) 
                       || (! statusProperty.equals("0") && statusMessageProperty.equals( "Success" ))
                     )
                  {
                      textMessage =  "AccountTest:  \"GetProfile\" to verify getting user row "
                                   + (rownum+1) + " in SQL "
                                   + "table \"" + sqlTables[tableNdx].getTableName()
                                   + "\" returned inconsistent ResultPackage properties:"
                                   + "  \"status\" property=\"" + statusProperty
                                   + "\", \"statusMessage\" property=" + statusMessageProperty + "\"";
                      textMessage = deleteAddedRows (textMessage) ;
                                                // In case some of the rows to be added to tables were 
                                                //   added before this failure, add that conclusion to 
                                                //   textMessage and (if leaveTestRows is false) delete 
                                                //   all the test rows added to SQL tables.
                      logger.logError
                                (textMessage, 
                                 severeThrowException) ;
                                                // Write textMessage to the Logger
                  }       
                  // A failed status is logged after clean-up, but the result rows are still
                  // examined below.
                  if (! statusProperty.equals("0"))
                  {
                      textMessage =  "AccountTest:  \"GetProfile\" to verify getting user row "
                                   + (rownum+1) + " in SQL "
                                   + "table \"" + sqlTables[tableNdx].getTableName()
                                   + "\" failed with \"status\" property=\"" + statusProperty
                                   + "\" and \"statusMessage\" " + "property=\""
                                   + statusMessageProperty + "\"";
                      textMessage = deleteAddedRows (textMessage);
                                                // In case some of the rows to be added to tables were 
                                                //   added before this failure, add that conclusion to 
                                                //   textMessage and (if leaveTestRows is false) delete 
                                                //   all the test rows added to SQL tables.
                      logger.logError
                                (textMessage, 
                                 severeThrowException) ;
                                                // Write textMessage to the Logger
                  }
                  
                   //************************************************************
                   // a call to getProfile should only return one row - anything 
                   // else is an error. 
                   //*************************************************************
                  resultRows = resultPackage.getResultRows();
                  // rowcount is kept only for the message, because resultRows may be null.
                  int rowcount;
                  if (resultRows == null)
                  {
                      rowcount = 0;
                  }
                  else
                  {
                      rowcount = resultRows.length;
                  }
       
                  // Exactly one row is expected, since the profile is looked up by a full primary
                  // key.
                  if (    resultRows == null  ||  resultRows.length != 1)
                  {
                      textMessage =  "AccountTest:  \"GetProfile\" to verify getting user row "
                                   + (rownum+1) + " in SQL "
                                   + "table \"" + sqlTables[tableNdx].getTableName()
                                   + "\" returned " + rowcount
                                   + " rows, not one, " + "as expected." 
                                   + ((resultRows == null)
                                       ?  "" 
                                       : "  resultRows = " + resultRows.toString() ) ;
                      textMessage = deleteAddedRows (textMessage) ;
                                                // In case some of the rows to be added to tables were 
                                                //   added before this failure, add that conclusion to 
                                                //   textMessage and (if leaveTestRows is false) delete 
                                                //   all the test rows added to SQL tables.
                      logger.logError
                                (textMessage, 
                                 severeThrowException) ;
                                                // Write textMessage to the Logger
                      continue;
                      
                  }
                 //*****************************************************************
                 // The result rows now contain a list of column name field pairs that
                 // were returned from our query.  We need to parse the result to
                 // ensure that we have all of the column names, eg there are no additional
                 // ones, there are no duplicates, and all the values are as expected for the
                 // particular test.
                 ///******************************************************************
                 // Reset the values so we can keep track of which ones have been checked off and
                 // which have not.
                 for (int i = 0; i < sqlTables[tableNdx].getNumberOfColumns(); i++)
                 {
                     // The inResults flags are reset for every row, since they record which
                     // columns appeared in this result only.
                     sqlTables[tableNdx].getTableColumnAt(i).setInResults(false);
                 }
                 // switch over the properties in the results set..
                 resultPropertyKeys = resultRows[0].propertyNames();
                 while (resultPropertyKeys.hasMoreElements())
                 {
                     resultKey = (String)resultPropertyKeys.nextElement();
                     foundColumn = false;
                     // look in the columns for the current name we have
                     for (int i = 0; i < sqlTables[tableNdx].getNumberOfColumns(); i++)
                     {
                         AccountSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(i);
                         // Column names in the result must match the table definition exactly; an
                         // unmatched name is reported below as an unknown column.
                         if (workTblCol.getColumnName().equals(resultKey))
                         {
                        	 // there was a match for the column.  First we check if
                        	 // we got a duplicate hit.
                             if (workTblCol.isInResults())
                             {
                            	 // we got one in the result list twice.....
                                 textMessage =  "AccountTest:  \"GetRow\" to verify getting user row "
                                              + (rownum+1) + " in SQL table"
                                              + " \"" + sqlTables[tableNdx].getTableName() + "\""
                                              + " received results containing "
                                              + "duplicate entry for column \""
                                              + workTblCol.getColumnName( ) + "\""
                                              + ".  resultRows = " + resultRows.toString();
                                 textMessage = deleteAddedRows (textMessage) ;
                                 // In case some of the rows to be added to tables were 
                                 //   added before this failure, add that conclusion to 
                                 //   textMessage and (if leaveTestRows is false) delete 
                                 //   all the test rows added to SQL tables.
                                 logger.logError
                                           (textMessage, 
                                            severeThrowException) ;
                                                // Write textMessage to the Logger
                             }
                             // mark the fact that we found it and set the flag..
                             workTblCol.setInResults(true);
                             foundColumn = true;
                             break;
                         }
                     }
                 
                     if (! foundColumn)
                     {
                    	 // the column was not in our list of columns
                         textMessage =  "AccountTest:  \"GetProfile\" to verify getting user row "
                                      + (rownum+1) + " in SQL table"
                                      + " \"" + sqlTables[tableNdx].getTableName()
                                      + " received results containing a column name "
                                      + "(\"" + resultKey + "\") not known to be a "
                                      + "column of that table.  resultRows = " + resultRows.toString();
                         textMessage = deleteAddedRows (textMessage) ;
                         // In case some of the rows to be added to tables were 
                         //   added before this failure, add that conclusion to 
                         //   textMessage and (if leaveTestRows is false) delete 
                         //   all the test rows added to SQL tables.
                         logger.logError
                                   (textMessage, 
                                    severeThrowException) ;
                                                // Write textMessage to the Logger
                     }
                     
                 }// end while -- all the attributes returned from the search.    
                 // Now make sure all the expected columns are there...
                 for (int i = 0; i < sqlTables[tableNdx].getNumberOfColumns(); i++)
                 {
                	 // Check for all the expected columns in the table to be at least  
                     //   present in the results just reported.
                     AccountSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(i);
                     // Every defined column must appear in the result, including those not sent in
                     // the request.
                     if (! workTblCol.isInResults())
                     {
                    	 // the column was not present in the results
                         textMessage =  "AccountTest:  \"GetProfile\" to verify getting user row "
                                      + (rownum+1) + " in SQL table"
                                      + " \"" + sqlTables[tableNdx].getTableName()
                                      + " received results not containing column \""
                                      + workTblCol.getColumnName() + "\".  resultRows = "
                                      + resultRows.toString();
                         textMessage = deleteAddedRows (textMessage) ;
                         // In case some of the rows to be added to tables were 
                         //   added before this failure, add that conclusion to 
                         //   textMessage and (if leaveTestRows is false) delete 
                         //   all the test rows added to SQL tables.
                         logger.logError
                                   (textMessage, 
                                    severeThrowException) ;
                                                // Write textMessage to the Logger
                     }
                 }// Checked all column names in the returned result.
                 // now make sure the values are what they should be.
                 for (int i = 0; i < sqlTables[tableNdx].getNumberOfColumns(); i++)
                 {
                	 // Check if this column's value in the result equals 
                     //   the corresponding input value; the password of table
                     //   "user" is compared in encrypted form.
                     AccountSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(i);
                     if (! workTblCol.isInResults()) continue;   // missing column already reported above
                     // The password of table "user" is stored encrypted, so the comparison uses
                     // SecurityUtil.encrypt of the generated value; in other tables a "password"
                     // column is compared as a plain string.
                     if (    sqlTables[tableNdx].getTableName().equals("user")  
                          && workTblCol.getColumnName().equals("password")
                        )
                     {
                         // Columns missing from the result were skipped above, so getProperty
                         // returns a value here.
                         if (! resultRows[0].getProperty( workTblCol.getColumnName()).equals(
                             SecurityUtil.encrypt(
                             workTblCol.getDummyRowEntryAt(rownum)) ) )
                         {
                              textMessage =  "AccountTest:  \"GetProfile\" to verify getting user row "
                                           + (rownum+1) + " in "
                                           + "SQL table \"" + sqlTables[tableNdx].getTableName()
                                           + "\":  the returned contents of column \""
                                           + workTblCol.getColumnName()
                                           + "\" were not "
                                           + "what they should have been.  Expecting \""
                                           + SecurityUtil.encrypt(
                                             workTblCol.getDummyRowEntryAt(rownum) )
                                           + "\".  Received \"" + resultRows[0].getProperty( 
                                           workTblCol.getColumnName() )
                                           + "\".  resultRows = " + resultRows.toString()  ;
                              textMessage = deleteAddedRows (textMessage) ;
                                                // In case some of the rows to be added to tables were 
                                                //   added before this failure, add that conclusion to 
                                                //   textMessage and (if leaveTestRows is false) delete 
                                                //   all the test rows added to SQL tables.
                              logger.logError
                                        (textMessage, 
                                         severeThrowException) ;
                                                // Write textMessage to the Logger
                         }
                         
                     }
                     else if ( workTblCol.getColumnType() == 1)
                     {
                         // String columns must come back exactly as generated, so the service may
                         // not trim or change case.
                         if (    ! resultRows[0].getProperty( workTblCol.getColumnName() ).equals
                                  ( workTblCol.getDummyRowEntryAt(rownum))
                            )
                         {
                            textMessage =  "AccountTest:  \"GetProfile\" to verify getting user row "
                                         + (rownum+1) + " in "
                                         + "SQL table \"" + sqlTables[tableNdx].getTableName()
                                         + "\":  the returned contents of column \""
                                         + workTblCol.getColumnName()
                                         + "\" were " + "not what they should have been.  "
                                         + "Expecting \"" + workTblCol.getDummyRowEntryAt(rownum)
                                         + "\".  Received \"" + resultRows[0].getProperty( 
                                           workTblCol.getColumnName() )
                                         + "\".  resultRows = " + resultRows.toString()  ;
                            textMessage = deleteAddedRows (textMessage) ;
                                                // In case some of the rows to be added to tables were 
                                                //   added before this failure, add that conclusion to 
                                                //   textMessage and (if leaveTestRows is false) delete 
                                                //   all the test rows added to SQL tables.
                            logger.logError
                                      (textMessage, 
                                       severeThrowException) ;
                                                // Write textMessage to the Logger
                         }
     
                     }
                     else if ( workTblCol.getColumnType() == 2)
                     {
                         // For integer columns, just compare our random integer with 
                         //    the one returned from the search.
                         if ( ! resultRows[0].getProperty( workTblCol.getColumnName()).equals
                                   ( ""+workTblCol.getDummyRowIntAt(rownum) )
                            )
                         {
                              textMessage =  "AccountTest:  \"GetProfile\" to verify getting user row "
                                           + (rownum+1) + " in "
                                           + "SQL table \"" + sqlTables[tableNdx].getTableName()
                                           + "\":  the returned contents of column \""
                                           + workTblCol.getColumnName() + "\" were "
                                           + "not what they should have been.  "
                                           + "Expecting " + workTblCol.getDummyRowIntAt(rownum)
                                           + ".  Received \"" + resultRows[0].getProperty( 
                                           workTblCol.getColumnName())
                                           + "\".  resultRows = " + resultRows.toString()  ;
                              textMessage = deleteAddedRows (textMessage) ;
                                                // In case some of the rows to be added to tables were 
                                                //   added before this failure, add that conclusion to 
                                                //   textMessage and (if leaveTestRows is false) delete 
                                                //   all the test rows added to SQL tables.
                              logger.logError
                                        (textMessage, 
                                         severeThrowException) ;
                                                // Write textMessage to the Logger
                         }
                         
                     }
                     
                 }// end for -- all the expected fields checked to have retained
                 // the value set in the database.
                     
           	  }// end for -- get the profile for each row...
     
              // The message says five rows whatever numRow is, and it is logged even after
              // failures.
              textMessage = "AccountTest:  successfully completed the verification that" 
                  + " the five random test rows, added to SQL table"
                  + " \"" + sqlTables[tableNdx].getTableName() + "\", "
                  + "were present and contained the correct data";
              
              logger.logMessage
                 (textMessage,successMessage) ;

        }// end for -- each table to verify the profile of their rows.
        
        // When the rows are to be kept, the test ends here and the logger is not flushed in this
        // method; main() flushes it.
        if (leaveTestRows())
        {
            textMessage = "AccountTest:  " + "successful test";
            logger.logMessage
                      (textMessage,successMessage) ;
                                                // Write textMessage to the Logger
            return;
        }
      
        // The test rows are not to be left in the tables, so delete them 
        //   in reverse order of table creation
        for ( tableNdx = sqlTablesObject.getNumTables()-1; tableNdx >= 0 ; 
              tableNdx--)
        {
            for ( rownum =0 ; rownum< numRow; rownum++)
            {
                 // Construct 'RemoveRow' request package    
               
                 requestPackage = new RequestPackage();
               
                 requestPackage.setRequestProp( "userID"   ,qaProperties.getProperty ( "adminClient.userID"     ));
                 requestPackage.setRequestProp( "authCode" ,qaProperties.getProperty ( "adminClient.authCode"   ));
                 requestPackage.setRequestProp( "service"  ,qaProperties.getProperty ( "adminClient.service"    ));
                                                  
                 requestPackage.setRequestProp( "tableID" , sqlTables[tableNdx].getTableName() );
                 requestPackage.setRequestProp( "requestType" ,"RemoveRow");
               
                 for (columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++)
                 {
                     AccountSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
                     // Column properties required only for those columns that comprise the primary key.
                     if ( workTblCol.isPrimaryKey() )
                     {
                         // RemoveRow identifies a row by its primary key only.
                         requestPackage.setRequestProp ( workTblCol.getColumnName() ,
                                                                              workTblCol.getDummyRowEntryAt(rownum) );
                                                             // Add a "column=value" property.
                     } // end if -- we have a primary key value to assign...
                  }// end for -- all columns of the table 
 
                  // Status 4 marks removal as attempted; since deleteAddedRows() counts only
                  // status 3 as added, a clean-up started from this loop does not report failures
                  // for rows already at status 4.
                  sqlTables[tableNdx].setRowStatus( rownum,(short) 4);
                  
                  try
                  {
                        // On an exception, the catch below goes on to the next row, so the
                        // checks below are not run on an earlier result.
                        resultPackage = adminClient.request (requestPackage);
                        textMessage =  "AccountTest:  \"RemoveRow\" to delete random test row " 
                                     + (rownum+1) + " in SQL table \"" + sqlTables[tableNdx].getTableName() 
                                     + "\":  RemoveRow properties:  " 
                                     + resultPackage.toString() ;
                        logger.logMessage(textMessage,informationOnly) ;
                                                // Write textMessage to the Logger
 
                   }   
                   
                   catch (Exception e)               // possibly a FrameworkException
                    {
                        textMessage =  "AccountTest:  \"RemoveRow\" to delete random test row "
                                     + (rownum+1) 
                                     + " in SQL table \""
                                     + sqlTables[tableNdx].getTableName()
                                     + "\" failed.  Exception:  " + e.getMessage() ;
                        textMessage = deleteAddedRows (textMessage) ;
                                                // In case some of the rows to be added to tables were 
                                                //   added before this failure, add that conclusion to 
                                                //   textMessage and (if leaveTestRows is false) delete 
                                                //   all the test rows added to SQL tables.
                        logger.logError
                                  (textMessage,severeThrowException) ;
                                                // Write a severe-level-error message about the Exception
                                                //   to the logger.
                        continue;
                    }
                   
                   //*************************************************************************
                   // Check the status returned by the RemoveRow request.
                   //*************************************************************************
                   statusProperty = resultPackage.getResultProp().getProperty( "status" );
                   statusMessageProperty = resultPackage.getResultProp().getProperty( "statusMessage" );

                   if (! statusProperty.equals("0") && ! statusMessageProperty.equals( "Success" ))
                   {
                       textMessage =  "AccountTest:  \"RemoveRow\" to delete random test row "
                                    + (rownum+1) + " in SQL table \""
                                    + sqlTables[tableNdx].getTableName()
                                    + "\" failed with \"status\" property=\"" + statusProperty
                                    + "\" and \"statusMessage\" property=\""
                                    + statusMessageProperty + "\"";
                       logger.logError
                                 (textMessage,severeThrowException) ;
                   }
        
                   // Make sure that the error/success codes, provided by the server, are consistent
                   if (    (statusProperty.equals("0") && ! statusMessageProperty.equals( "Success" )) 
                        || (! statusProperty.equals("0") && statusMessageProperty.equals( "Success" ))
                      )
                   {
                       textMessage =  "AccountTest:  \"RemoveRow\" to delete random test row "
                                    + (rownum+1) + " in SQL table \""
                                    + sqlTables[tableNdx].getTableName()
                                    + "\" returned "
                                    + "inconsistent ResultPackage properties:   \"status\" "
                                    + "property=\"" + statusProperty
                                    + "\", "     + "\"statusMessage\" property=" + statusMessageProperty + "\"";
                       textMessage = deleteAddedRows (textMessage) ;
                                                   // In case some of the rows to be added to tables were 
                                                   //   added before this failure, add that conclusion to 
                                                   //   textMessage and (if leaveTestRows is false) delete 
                                                   //   all the test rows added to SQL tables.
                       logger.logError
                                 (textMessage,severeThrowException) ;
                                                // Write textMessage to the Logger
                       
                   }
            }   // end for -- each row of the current table 
        }       // end for -- each SQL table for each row...
      
      
        
        // Set the final status success message and presume we are good to go at this point..

        textMessage = "AccountTest:  " + "successful test";
        // The final success message is logged whether or not earlier steps logged errors, since
        // failures do not stop the run.
        logger.logMessage
                  (textMessage,successMessage) ;
                                                // Write textMessage to the Logger
        
        logger.flush() ;
     }          // end method runTest() 
    
    /*******************************************************************************************************
    * Returns the name of this QA test client, which distinguishes its log file from those of other
    * QA test clients.
    * 
    * @return the String "AccountTest", the name of this class.
    */
    
    public String getClientName()
     {
        return ("AccountTest");    
     }

    //-----------------------------------------------------------------------------------------------------
    // Private Instance Methods
    //-----------------------------------------------------------------------------------------------------
    
    /*******************************************************************************************************
    * Sends clean-up "RemoveRow" requests for all test rows whose status shows that a "CreateRow" was
    * at least attempted for them, last table first, so as to leave the DB as it was before the test.  
    * This method is called when a step of the test fails.  Nothing is removed if leaveTestRows()
    * returns true.
    * 
    * For rows that were successfully added (status 3), a failed or rejected removal is described
    * in the returned message.
    * 
    * @param  errorMessage  the error message text describing the failure that caused the clean-up.  
    * 
    * @return the error message text passed in, appended with the failed removals' results
    *         for the report in the logs.
    *
    * @exception FrameworkException      declared for failures in building the clean-up requests.
    */

    private String deleteAddedRows (String errorMessage)
                            throws FrameworkException
     {
        String         textMessage    ;// Message to be logged for each removal 
        ResultPackage  resultPackage  ;// ResultPackage to contain results of the input rows' 
                                       //   RemoveRow attempts
        RequestPackage requestPackage = new RequestPackage();    
                                       // RequestPackage to contain properties given to
                                       //   the admin service
        
        if (leaveTestRows())
        {
        	// When the rows are to be kept, the message is returned unchanged and no request is
        	// sent.
        	return errorMessage;
        }
            
        
        //... Scan the tables starting with the last one, proceeding 
        //    to the first and, within each, from the first row to the last row.
        
        for ( int tableNdx = sqlTablesObject.getNumTables()-1; tableNdx >= 0 ; 
              tableNdx--)
        {
            // Rows below status 2 were never sent to CreateRow, so they are skipped.
            for (int rownum = 0; rownum < numRow; rownum++)
            {
                // Only rows for which a "CreateRow" was attempted need to be removed.
                
                if ( sqlTables[tableNdx].getRowStatus(rownum) >= 2 )
                 {

                     requestPackage = new RequestPackage();
                    
                    // Construct 'RemoveRow' RequestPackage 
                    //   --  Start with a new RequestPackage.
                    //       Provide values for the "userID", "authCode" and 
                    //       "service" properties from this AccountTest's QA
                    //       properties.
                    //       Then specify the tableID and RemoveRow as row requestType.
                    //       Finally, add columns and values for the primary
                    //       key of the currently selected table.
                    
                    requestPackage = new RequestPackage();
                    requestPackage.setRequestProp("userID"   ,qaProperties.getProperty ( "adminClient.userID"     ));
                    requestPackage.setRequestProp("authCode" ,qaProperties.getProperty ( "adminClient.authCode"   ));
                    requestPackage.setRequestProp("service"  ,qaProperties.getProperty ( "adminClient.service"    ));
                                                  
                    requestPackage.setRequestProp("tableID" , sqlTables[tableNdx].getTableName() );
                    requestPackage.setRequestProp("requestType" ,"RemoveRow");
                    
                    for (int columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++)
                     {
                        
                        // Obtain the current AccountSQLTableColumn to
                        //   examine its isPrimaryKey flag.
                        
                        AccountSQLTableColumn workTblCol = sqlTables[tableNdx].
                                                                  getTableColumnAt(columnNdx);
                        
                        // Column properties required only for those columns that comprise the primary key.
                        
                        if ( workTblCol.isPrimaryKey() )
                         {

                           requestPackage.setRequestProp        // Add a "column=value" property.
                                               ( 
                                                 workTblCol.getColumnName(),
                                                 workTblCol.getDummyRowEntryAt(rownum) 
                                               ); 
                          }
                      }  // end for -- all columns of the table 
                    
                    
                    // Try to remove the row through the admin client.
                    
                    try
                     {
                        resultPackage = adminClient.request (requestPackage);
                        
                        // Log the result of the removal.
                        
                        textMessage =  "AccountTest:  clean-up \"RemoveRow\" on row "
                                     + (rownum+1) + " in SQL table \"" + sqlTables[tableNdx].getTableName() 
                                     + "\" had result properties:  "
                                     + resultPackage.toString() ;
                        logger.logMessage(textMessage,informationOnly) ;
                                                // Write textMessage to the Logger
                        
                        // If the row had been added but its removal failed, report it
                        // in the error message.
                        if (  sqlTables[tableNdx].getRowStatus(rownum) == 3
                           && ! resultPackage.getResultProp().getProperty( "status" ).equals("0"))
                         {
                            // The message grows by one clause per failed removal, listing each
                            // primary key column and value.
                            errorMessage += " - further - during clean-up the attempt to \"RemoveRow\" on row "
                                 + (rownum+1) 
                                 + "from SQL table \""
                                 + sqlTables[tableNdx].getTableName()
                                 + "\" with ";
                            // List the primary key values of the row
                            for (int columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++)
                              {
                                // Obtain the current AccountSQLTableColumn to
                                //   examine its isPrimaryKey flag.
                                AccountSQLTableColumn workTblCol = sqlTables[tableNdx].
                                                                       getTableColumnAt(columnNdx);
                                // Column properties required only for those columns that comprise the primary key.
                                if ( workTblCol.isPrimaryKey() )
                                  {

                                    errorMessage += "column \"" + workTblCol.getColumnName() 
                                                 + "\" = \"" 
                                                 + workTblCol.getDummyRowEntryAt(rownum) + "\", "; 
                                   }

                               }  // end for -- each column that comprises the primary key

                              errorMessage += "failed with property \"status\" property=\"" 
                                           + resultPackage.getResultProp().getProperty( "status" ) 
                                           + "\" and "
                                           + "\"statusMessage\" property=\"" 
                                           + resultPackage.getResultProp().getProperty( "statusMessage" ) 
                                           + "\"";
                            
                         }     // end if --   cleanup had a bad "status" return
               
                      }
                        
                    catch (Exception e)
                      {
                        // An exception is handled like a failed status: reported only for rows
                        // recorded as added, and clean-up continues with the next row.
                        if (  sqlTables[tableNdx].getRowStatus(rownum) == 3) 
                          {
                            errorMessage += " - further - during clean-up the attempt to \"RemoveRow\" on row "
                                         + (rownum+1) + " from SQL table \"" 
                                         + sqlTables[tableNdx].getTableName() + "\" with ";
                            for (int columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++)
                              {
                                // Obtain the current AccountSQLTableColumn to
                                //   examine its isPrimaryKey flag.

                                AccountSQLTableColumn workTblCol = sqlTables[tableNdx].
                                                                       getTableColumnAt(columnNdx);
                                // Column properties required only for those columns that comprise the primary key.
                                if ( workTblCol.isPrimaryKey() )
                                  {
                                    errorMessage += "column \"" + workTblCol.getColumnName() + "\" = \"" 
                                                 + workTblCol.getDummyRowEntryAt(rownum) + "\", "; 
                                   }

                               }  // end for -- each column that comprises the primary key
                            errorMessage += "failed with exception:  " + e.getMessage() ;
                          }     // end if --   the status of this row indicates a previous success 
                                //   adding it to the current table.
                      }       // end catch -- for exception thrown by the removal request
                    
                 }   
                 // end if --   a "CreateRow" was attempted for this row 
            } // end for -- each row of the current table in sqlTables
        }       // end for -- each table in sqlTables
        
        // The returned message always begins with the caller's text.
        return errorMessage ;
        
     }          // end method deleteAddedRows()
    
    /*******************************************************************************************************
    * Generates and returns a random String, of a length specified by its input stringLength, by selecting 
    * a character at successive randomized indexes into String toChooseFrom (letters, digits, blanks and
    * some punctuation) and appending it to random String ranStr.  A blank is never placed at the start or
    * the end of the String, nor right after another blank.
    * 
    * @param  stringLength specifies how long ranStr - the String to be returned - ultimately 
    *         will need to become in order to conform to the size of a table column in which the
    *         a returning client will want to add it as a row entry.
    *       
    * @return String ranStr without leading, trailing or consecutive blanks
    */

    private static String randomString(int stringLength)
    {
        char        nextChar        ;// Character value to be used in composing ranStr
        StringBuffer   ranStr = new StringBuffer();// String being built up as a random column value
           
        // Define the string from which nextChar will be selected.

        String     toChooseFrom = 
                                "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqr" 
                              + "stuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzABCDEFGHI" 
                              + "JKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXY" 
                              + "ZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789012345" 
                              + "67890123456789012345678901234567890123456789                              ~!@#$^*()[]{}_-+=:;,.?/|";
        
        // Generate and append stringLength characters from toChooseFrom to ranStr.
        
        for (int i = 0;  i < stringLength; i++)
         {
            do
              {    
                // nextFloat() is below 1, so the index stays below the string's length.
                nextChar = toChooseFrom.charAt
                                              ( 
                                                (int)(randomGenerator.nextFloat() * toChooseFrom.length() )
                                              );

                // Pick again if a blank would be the first or last character 
                //   or would follow another blank.
              }
            // A blank is rejected as the first or last character or after another blank; a
            // stringLength of 1 can therefore never be a blank, and the loop repeats until a
            // non-blank is drawn.
            while (   nextChar == ' '
                   && 
                     (       
                             ( i       == 0             ) 
                           ||( i       == stringLength-1)
                           || (   i     > 0             )
                               && ranStr.substring (ranStr.length()-1).equals(" ") 
                           )          
                  );        
            // Non-blank characters are always accepted on the first draw.
            ranStr.append (nextChar);
         }  
        
        // Return the random String.
        
        return ranStr.toString();
    }
    
    /*******************************************************************************************************
    * Returns true if and only if the AccountTest Property AccountTest.LeaveTestRows has value
    * "Yes", "Y", "True", "On" (in any case), or "1".
    * 
    * @return true if and only if the method determined by the above description is true.
    */

    private boolean leaveTestRows()
    {
        
        // Set up the Property's name and get the value of the "leave test rows" property
        
        String  LTRpropertyName       = "AccountTest.LeaveTestRows"; 
        // The property is read through the admin client, not from qaProperties, so it must be set
        // where the admin client finds its properties.
        String  LTRpropertyValue     = adminClient.getProperty ( LTRpropertyName );
        String  textMessage;
        
        // Return true if and only if the specified value indicates the test rows should be left in
        
        if (        (      LTRpropertyValue  != null                      )  
                 && (       LTRpropertyValue.equalsIgnoreCase  ( "yes"    )
                         || LTRpropertyValue.equalsIgnoreCase  ( "y"      )
                         || LTRpropertyValue.equalsIgnoreCase  ( "true"   )
                         || LTRpropertyValue.equalsIgnoreCase  ( "on"     )
                         || LTRpropertyValue.equals            ( "1"      )
                     )
           )
         {  
            textMessage = "AccountTest:  leaving the random test rows, "
                          + "by omitting the \"RemoveRow\" operations on "
                          + "them, because property \"" + LTRpropertyName + "\" "
                          + "has value \"" +  LTRpropertyValue + "\"";
            
            // Logged at success level each time this method returns true, which can be several
            // times in one run.
            logger.logMessage
                      (textMessage,successMessage) ;
                                                 // Write textMessage to the Logger
                  
            return true;
         }
        
        return false    ;
     
     }

}
