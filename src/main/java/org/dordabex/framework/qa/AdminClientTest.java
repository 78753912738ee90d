/*
 * Runs an end-to-end check of the admin service against every table that AdminSQLTables describes,
 * using one AdminClient for all requests. It creates three random rows per table and first
 * confirms with GetRow that none of them already exist. It then adds them with CreateRow, reads
 * them back and compares every column, changes the third row with UpdateRow and rereads all three
 * with GetRows. Finally it removes them with RemoveRow and confirms they are gone. Each table's
 * per-row status codes record which rows may need removing, so that deleteAddedRows can undo
 * partial work before any FrameworkException is thrown.
 */
package org.dordabex.framework.qa;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;

import org.dordabex.framework.client.AdminClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.security.SecurityUtil;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;

/**
 * A single instance drives the whole run from main. The per-row dummy values and row statuses live
 * in the AdminSQLTable and AdminSQLTableColumn objects, so every phase after generation reads back
 * the same values generation stored there.
 */
public class AdminClientTest extends QABase {

	// message severities
	public static final short		successMessage		=  5;	// severities for write at "logMessage" calls
	/**
	 * Severity passed to logMessage for routine progress lines, while successMessage marks the end
	 * of a phase or of the whole test.
	 */
	public static final short		informationOnly		= 10;

	// error severities
	public static final short		severeThrowException	= 0;	// severity for all errors is 0 (severe error) and they are thrown
	/**
	 * logError calls in this class pass only severeThrowException, and each such call is followed
	 * by an explicit throw of FrameworkException.
	 */
	public static final short		severeReturnNull		= 1;

	/**
	 * Static so that runTest, deleteAddedRows and leaveTestRows share one connection and one
	 * logger; runTest must assign both before any other method touches them.
	 */
	private static AdminClient client;								// client sending requests
	private static Logger logger;									// logger for program messages

	/**
	 * Built once in runTest; its table order drives every phase, forward for generation, creation
	 * and checks and backward for removal.
	 */
	private AdminSQLTables		sqlTablesObject;					// defines static structure of all tested tables/columns
	private AdminSQLTable[]		sqlTables;							// convenience variable points to tables structure
	/**
	 * Seeded from the clock, so each run draws different keys and values; a rerun therefore rarely
	 * collides with rows a previous run left behind.
	 */
	private static Random		randomGenerator = new Random(System.currentTimeMillis());
																	// random number generator
	private String				currentDate;						// all new rows use this text as date
	/**
	 * userid, authcode and service are copied into every request package, so all request kinds,
	 * including clean-up removals, use the same credentials.
	 */
	private String				userid;								// userID value from QA properties file
	private String				authcode;							// authCode value from QA properties file
	private String				service;							// service value from QA properties file

	/**
	 * Any FrameworkException raised by a failed phase escapes main, so a failing run ends with
	 * that exception rather than a normal return.
	 */
	public static void main(String[] args) throws FrameworkException {
		AdminClientTest adminClientTest = new AdminClientTest();
		adminClientTest.runTest(args);
	}

	//*****************************************************************

	private void runTest(String[] args) throws FrameworkException {

		String					status;								// property from results
		String					statusMessage;						// property from results
		String					textMessage;						// message to be logged

		Properties[]			resultRows;							// array of rows read upon GetRow and GetRows
		int						rowCount;							// count of rows read upon GetRow and GetRows
		ResultPackage			resultPackage;						// web service result
		RequestPackage			requestPackage;						// web service request
		int						tableNdx, columnNdx;				// indices of tables, table columns

		SimpleDateFormat		sdf;								// used to set "Today's Date old style" value

		// The pattern yields a 19-character text such as year-month-day then
		// hours:minutes:seconds, and that exact text is later compared, unchanged, with what
		// GetRow returns for date columns.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// month,date,hour in day in 24-hour format,minute,second
		currentDate = sdf.format(new Date());
		System.out.println("CurrentDate->" + currentDate + "\n");

		// read QA properties
		client = new AdminClient();
		// The logger comes from the client, so the client must be built before the QA properties
		// are loaded, because loadProperties reports through it.
		logger 	= client.getLogger();
		// Only the three adminClient.* keys are read from this file; the leave-rows switch is read
		// separately through client.getProperty.
		Properties qaProperties = PropertiesUtil.loadProperties(logger, new String[] {getQAPropertyFileName()} );
		userid	= qaProperties.getProperty("adminClient.userID");
		authcode = qaProperties.getProperty("adminClient.authCode");
		service = qaProperties.getProperty("adminClient.service");

		// extract definitions of SQL tables/columns
		sqlTablesObject = new AdminSQLTables();
		// sqlTables is the array held by sqlTablesObject, so column values set through it are the
		// ones later phases read.
		sqlTables = sqlTablesObject.getSQLTables();

		// create 3 rows in each table
		for ( tableNdx = 0 ; tableNdx < sqlTablesObject.getNumTables(); tableNdx++ ) {

			// try to populate all columns in 3 rows with unique values; abort after 50 duplicates or 50 retries
			int duplicateNumber = 0;
			// duplicateNumber counts rows rejected because their keys match an earlier generated
			// row, and retryNumber counts rows rejected because GetRow found them already in the
			// table; either reaching 50 ends generation for this table with an exception.
			int retryNumber = 0;
			// Rejected rows decrement i, so the for-increment brings the loop back to the same row
			// index; the loop can also stop early with fewer than three rows when a counter
			// reaches 50, which the checks after the loop turn into an error.
			for ( int i = 0 ; i < 3 && duplicateNumber < 50 && retryNumber < 50; i++ ) {

				// assign values for row i to all columns in this table
				for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
					AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);

					// assign value for foreign key column:  use primary key value from parent table
					if ( workTblCol.getForeignKey() != null ) {
						// The child column copies the parent column's row-i value, so the parent
						// table must come earlier in table order and already hold row i; this ties
						// each child test row to the parent test row with the same index.
						workTblCol.setDummyRowEntryAt(i,workTblCol.getForeignKey().getDummyRowEntryAt(i));
						textMessage = "AdminClientTest:  "
								+  "generating test  row number "
	   							+ (i + 1)
	   							+ " for SQL table \""
								+ sqlTables[tableNdx].getTableName()
								+ "\":  using value of foreign key for "
	   							+ "column \""
	   							+ workTblCol.getColumnName()
	   							+ "\"";
						logger.logMessage(textMessage, informationOnly);
					} else {	
	
						// assign value for string column
						if ( workTblCol.getColumnType() == 1) {
							if ( workTblCol.isPrimaryKey() ) {
								// Primary-key strings keep the full column width: for a width of
								// 20 the result is the six-character prefix plus 14 random
								// characters, 20 in all, which also marks these rows as test data.
								workTblCol.setDummyRowEntryAt(i, new StringBuffer().append(".test.").append(randomString(workTblCol.getColumnWidth() - 6)).toString());
							} else {
								// Non-key string columns are filled to their full declared width.
								workTblCol.setDummyRowEntryAt(i, randomString(workTblCol.getColumnWidth()));
							}
							textMessage = "AdminClientTest:  "
	    								 		 +  "generating test row number " 
	    								 		 + (i + 1)
	    								 		 + " for SQL table \"" 
	    								 		 + sqlTables[tableNdx].getTableName()
	    								 		 + "\":  random string for column \"" 
	    								 		 + workTblCol.getColumnName() 
	    								 		 + "\" is \""
	    								 		 + workTblCol.getDummyRowEntryAt(i)
	   						 			 		 + "\"";
							logger.logMessage(textMessage, informationOnly);
						}

						// assign value for integer column
						if ( workTblCol.getColumnType() == 2) {
							// nextFloat returns a value from 0 up to but not including 1, so after
							// truncation the value lies from 0 to 31999; for example 0.5 gives
							// 16000.
							workTblCol.setDummyRowIntAt(i,(int )(randomGenerator.nextFloat() * 32000));
							textMessage = "AdminClientTest:  "
	    								 		 +  "generating test row number " 
	    								 		 + (i + 1)
	    								 		 + " for SQL table \"" 
	    								 		 + sqlTables[tableNdx].getTableName()
	    								 		 + "\":  random number for"
	    								 		 + " column \"" 
	    								 		 + workTblCol.getColumnName() 
	    								 		 + "\" is "
	    								 		 + workTblCol.getDummyRowIntAt(i);
							logger.logMessage(textMessage, informationOnly);
						}

						// assign value for date column
						if ( workTblCol.getColumnType() == 4) {
							// Every date column in every row receives the same run timestamp, so
							// date values never help make a row's key unique.
							workTblCol.setDummyRowDateAt(i,currentDate);
							textMessage = "AdminClientTest:  "
	    								 		 +  "generating test row number " 
	    								 		 + (i + 1)
	    								 		 + " for SQL table \"" 
	    								 		 + sqlTables[tableNdx].getTableName()
	    								 		 + "\":  random number for"
	    								 		 + " column \"" 
	    								 		 + workTblCol.getColumnName() 
	    								 		 + "\" is "
	    								 		 + workTblCol.getDummyRowDateAt(i);
							logger.logMessage(textMessage, informationOnly);
						}
					}
				}

				// if each key column is identical to value in previously created row, discard this row and just create another one
				boolean isSame = false;
				// Each earlier row j is compared with row i. isSame starts true and turns false at
				// the first primary-key column whose value differs, so a table with no primary-key
				// column makes every row after the first a duplicate.
				for ( int j = 0; j < i; j++ ) {
					isSame = true;
					for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
						AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
						// Key values are compared through getDummyRowEntryAt, the same accessor
						// used to put keys into GetRow and RemoveRow requests.
						if ( ( workTblCol.isPrimaryKey() ) 
						&&( !workTblCol.getDummyRowEntryAt(i).equals(workTblCol.getDummyRowEntryAt(j)) )) {
							isSame = false;
							break;
						}
					}
					if ( isSame ) {
						textMessage = "AdminClientTest:  "
								 		 	 +  "regenerating test row number " 
								 		 	 + (i + 1)
								 		 	 + " for SQL table \"" 
								 		 	 + sqlTables[tableNdx].getTableName()
								 		 	 + "\" because its primary key column(s) duplicate "
								 		 	 + "those of previously generated test row number "
								 		 	 + (j + 1);
						logger.logMessage(textMessage, informationOnly);
						break;
					}
				}

				// attempt to read this row from the SQL table
				if ( isSame ) { 

					// start over again on this row
					i--;
					// Counting here bounds the retries; without it, a generator that kept
					// repeating a key would loop forever.
					duplicateNumber++;

				} else {
					// Only primary-key columns go into this lookup, so the request asks whether a
					// row with the newly generated key is already stored, whatever its other
					// columns hold.
					requestPackage = new RequestPackage();
					requestPackage.setRequestProp("userID",userid);
					requestPackage.setRequestProp("authCode",authcode);
					requestPackage.setRequestProp("service",service);
					requestPackage.setRequestProp("tableID",sqlTables[tableNdx].getTableName());
					requestPackage.setRequestProp("requestType","GetRow");
					for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
						AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
						if ( workTblCol.isPrimaryKey() ) {
							requestPackage.setRequestProp(workTblCol.getColumnName(), workTblCol.getDummyRowEntryAt(i));
						}
					}
					try {
						resultPackage = client.request(requestPackage);
						textMessage = "AdminClientTest:  "
	 									   	+ "\"GetRow\" to verify absence "
	 										+ "of random test row "
	 										+ (i + 1)
	 										+ " in "
	 									   	+ "SQL table \""
	 									   	+ sqlTables[tableNdx].getTableName()
	 									   	+ "\":  GetRow properties:  "
											+ resultPackage.toString();
						logger.logMessage(textMessage, informationOnly);
					} catch(Exception e) {
						textMessage = "AdminClientTest:  " 
	                    			+ "\"GetRow\" to verify absence "
									+ "of random test row "
									+ (i + 1)
									+ " in "
	                    			+ "SQL table \"" 
	                    			+ sqlTables[tableNdx].getTableName() 
	                    			+ "\" failed.  Exception:  " 
	                    			+ e.getMessage();
						logger.logError(textMessage,severeThrowException);
						throw new FrameworkException(901, textMessage);
					}
					// A usable reply must have status "0" together with statusMessage "Success",
					// or a nonzero status with any other message; either mixed combination is
					// treated as a malformed reply and ends the test.
					status = resultPackage.getResultProp().getProperty("status");
					statusMessage = resultPackage.getResultProp().getProperty("statusMessage");
					if ( 	(  status.equals("0") && !statusMessage.equals("Success"))
						||  (! status.equals("0") &&  statusMessage.equals("Success"))) {
	 					textMessage = "AdminClientTest:  "
	 		               			+ "\"GetRow\" to verify absence "
										+ "of random test row "
										+ (i + 1)
										+ " in "
	 		               			+ "SQL table \""
	 		               			+ sqlTables[tableNdx].getTableName() 
	 		               			+ "\" returned inconsistent ResultPackage properties:" 
	 		               			+ "  \"status\" property=\""
	 		               			+ status
	 		               			+ "\", "
	 		               			+ "\"statusMessage\" property="
	 		               			+ statusMessage
	 		               			+ "\"";
	   					logger.logError(textMessage,severeThrowException);
	   					throw new FrameworkException(901, textMessage);
					}
					// At this point status and message agree, so a nonzero status is a genuine
					// failure of the lookup; no clean-up runs here because no rows have been added
					// yet.
					if ( ! status.equals("0") ) {
   						textMessage = "AdminClientTest:  "
	                    		    + "\"GetRow\" to verify absence "
										+ "of random test row "
										+ (i + 1)
										+ " in "
	                    		    + "SQL table \""
	                    		    + sqlTables[tableNdx].getTableName()
	                    		    + "\" failed with \"status\" property=\""
  	                    		    + status
  	                    		    + "\" and \"statusMessage\" "
	                    		    + "property=\""
	                    		    + statusMessage
	                    		    + "\"";
   						logger.logError(textMessage,severeThrowException);
   						throw new FrameworkException(901, textMessage);
					}
					// A null row array means the key is free. Any non-null array, even one holding
					// nothing, is treated as an existing row and causes this index to be
					// regenerated.
					if ( resultPackage.getResultRows() != null ) {

   						// duplicate key was found; log this and regenerate row i
   						i--;
   						retryNumber++;
   						textMessage = "AdminClientTest:  "
   			  				 		+ "test row "
   			  				 		+ (i+1)
									+ " already exists in SQL table \""
									+ sqlTables[tableNdx].getTableName()
									+ "\".  regenerating this test row.  this is retry "
									+ "number "
									+ retryNumber;
   						logger.logMessage(textMessage, informationOnly);
					} else {
						textMessage = "AdminClientTest:  "
			 						+ "test row "
			 						+ (i+1)
			 						+ " does not exist in SQL table \""
			 						+ sqlTables[tableNdx].getTableName()
			 						+ "\"";
						logger.logMessage(textMessage, informationOnly);
						// Status 1 marks the row as generated and absent from the table;
						// deleteAddedRows only removes rows whose status is 2 or higher, so these
						// rows are left alone.
						sqlTables[tableNdx].setRowStatus(i,(short) 1);
					}
				}
			}

			// failure of code and/or data if unique, absent rows could not be generated within 50 tries
			if ( duplicateNumber >= 50 ) {
				// Reached only when the generation loop above stopped because 50 rows with
				// repeated keys were produced for this table.
				textMessage = "AdminClientTest:  "
	 		       				+ "during the attempt to create 5 random rows for use in this test of the SQL table \"" 
	 		       				+ sqlTables[tableNdx].getTableName()
	 		       				+ "\", 50 rows were created with duplicate primary keys.  "
	 		       				+ "there must be something wrong with the random number "
	 		       				+ "generator.";
	 			 logger.logError(textMessage,severeThrowException);
	 			 throw new FrameworkException(1100, textMessage);
			}
			// Reached only when 50 generated keys were already stored in the table; this and the
			// check above use code 1100, while request failures use 901.
			if ( retryNumber >= 50 ) {
				textMessage = "AdminClientTest:  "
	 		       				+ "during the attempt to create 5 random rows, "
	 		       				+ "that are not already present in SQL table \"" 
	 		       				+ sqlTables[tableNdx].getTableName()
	 		       				+ "\" for use in this test, 50 rows were generated that "
	 		       				+ "were already in the table.  something must be wrong.";
	 			 logger.logError(textMessage,severeThrowException);
	 			 throw new FrameworkException(1100, textMessage);
			}

			// log successful completion of this phase of test
			textMessage = "AdminClientTest:  " 
	                			+ "5 test rows have been created for SQL table \"" 
	                			+ sqlTables[tableNdx].getTableName() 
	                			+ "\", all of which differ in at least one primary key column "
	                			+ "and none of which already exist in the table.";
			// This phase ends for a table only after all three rows have keys that are distinct
			// from each other and absent from the table.
			logger.logMessage(textMessage,successMessage);

		}

		//  create 3 records in each table
		for ( tableNdx = 0 ; tableNdx < sqlTablesObject.getNumTables(); tableNdx++ ) {
			// This phase runs only after generation has finished for every table, so each parent
			// row exists before any child row that copies its key is created.
			for ( int i = 0 ; i < 3 ; i++ ) {
				requestPackage = new RequestPackage();
				requestPackage.setRequestProp("userID",userid);
				requestPackage.setRequestProp("authCode",authcode);
				requestPackage.setRequestProp("service",service);
				requestPackage.setRequestProp("tableID",sqlTables[tableNdx].getTableName());
				requestPackage.setRequestProp("requestType","CreateRow");
				for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
					AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
					if ( workTblCol.getColumnType() == 1) {
						requestPackage.setRequestProp(workTblCol.getColumnName(), workTblCol.getDummyRowEntryAt(i));
					} else if ( workTblCol.getColumnType() == 2) {
						// Integer values go over the wire as decimal text; the later read-back
						// comparison builds the same text to match what the service returns.
						requestPackage.setRequestProp(workTblCol.getColumnName(), new StringBuffer().append("").append(workTblCol.getDummyRowIntAt(i)).toString());
					} else if ( workTblCol.getColumnType() == 4) {
						// Column type codes other than 1, 2 and 4 are not sent, and the
						// verification loops below do not check them either.
						requestPackage.setRequestProp(workTblCol.getColumnName(), workTblCol.getDummyRowDateAt(i).toString());
					}
				}

				// try to create this record; if success, log it; if failure, call deleteAddedRows, which attempts to delete all
				// previously added new records, then throw a fatal exception for this phase
				sqlTables[tableNdx].setRowStatus(i,(short) 2);
				// Status 2 is set just above, before the request, so that if CreateRow throws or
				// fails, deleteAddedRows still tries to remove this row but ignores a failed
				// removal; only after a confirmed success does the status become 3, which makes
				// clean-up failures get reported.
				try {
					resultPackage = client.request(requestPackage);
					textMessage = "AdminClientTest:  " 
							 		   +  "\"CreateRow\" to add random test row " 
							 		   + (i + 1)
							 		   + " to SQL table \"" 
							 		   + sqlTables[tableNdx].getTableName()
							 		   + "\":  \"CreateRow\" properties:  "
							 		   + resultPackage.toString();
					logger.logMessage(textMessage,informationOnly);
				} catch(Exception e) {
					textMessage = "AdminClientTest:  "
								+ "\"CreateRow\" to add random test row "
								+ (i + 1)
								+ " to SQL table \""
								+ sqlTables[tableNdx].getTableName()
								+ "\" failed.  "
								+ "Exception:  "
								+ e.getMessage();
					// deleteAddedRows returns the message with any clean-up failures appended, so
					// the logged and thrown text records both the original error and what could
					// not be undone.
					textMessage = deleteAddedRows(textMessage);
					logger.logError(textMessage,severeThrowException);
					throw new FrameworkException(901, textMessage);
				}
				// The same status and message consistency rule as in generation applies, but from
				// here on each failure first cleans up the rows already added.
				status = resultPackage.getResultProp().getProperty("status");
				statusMessage = resultPackage.getResultProp().getProperty("statusMessage");
				if ( 	(  status.equals("0") && !statusMessage.equals("Success"))
					||  (! status.equals("0") &&  statusMessage.equals("Success"))) {
 					textMessage = "AdminClientTest:  "
 		   						+ "\"CreateRow\" to add random test row "
								+ (i + 1)
								+ " to SQL table \""
								+ sqlTables[tableNdx].getTableName()
								+ "\" returned "
 		   						+ "inconsistent ResultPackage properties:   " 
 		   						+ "\"status\" "
	 		   					+ "property=\""
	 		   					+ status
	 		   					+ "\", "
	 		   					+ "\"statusMessage\" property=\""
	 		   					+ statusMessage
	 		   					+ "\"";
 					textMessage = deleteAddedRows(textMessage);
 					logger.logError(textMessage,severeThrowException);
 					throw new FrameworkException(901, textMessage);
				}
				if ( ! status.equals("0") ) {

   					// clean up any test rows that must be cleaned up before reporting error
   					textMessage = "AdminClientTest:  "
   			      		    	+ "\"CreateRow\" to add random test row "
								+ (i + 1)
								+ " in SQL table \""
								+ sqlTables[tableNdx].getTableName()
								+ "\" failed "
   			      		    	+ "with \"status\" property=\""
   			      		    	+ status 
   			      		    	+ "\" and \"statusMessage\" property=\""
   			      		    	+ statusMessage
   			      		    	+ "\"";
   					textMessage = deleteAddedRows(textMessage);
   					logger.logError(textMessage,severeThrowException);
   					throw new FrameworkException(901, textMessage);
				}

				// record this record as having been successfully added to table
				sqlTables[tableNdx].setRowStatus(i,(short) 3);
			}

			// log successful completion of this phase of test
			textMessage = "AdminClientTest:  " 
    					+ "5 test rows successfully added to SQL table \"" 
    					+ sqlTables[tableNdx].getTableName() 
    					+ "\"";
			// Each table's success line is logged only after all three of its rows reached status
			// 3.
			logger.logMessage(textMessage,successMessage);
		}

		// attempt to read the test rows from each SQL table and verify that all are present and contain correct data
		for ( tableNdx = 0 ; tableNdx < sqlTablesObject.getNumTables(); tableNdx++ ) {
			for ( int i = 0 ; i < 3 ; i++ ) {

				// perform GetRow with primary keys of test row, just added to the table
				requestPackage = new RequestPackage();
				// The lookup again uses only the primary-key columns, so the row returned should
				// be the one just created with those exact keys.
				requestPackage.setRequestProp("userID",userid);
				requestPackage.setRequestProp("authCode",authcode);
				requestPackage.setRequestProp("service",service);
				requestPackage.setRequestProp("tableID",sqlTables[tableNdx].getTableName());
				requestPackage.setRequestProp("requestType","GetRow");
				for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
					AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
					if ( workTblCol.isPrimaryKey() ) { 
						requestPackage.setRequestProp(workTblCol.getColumnName(), workTblCol.getDummyRowEntryAt(i));
					}
				}
				try {
					resultPackage = client.request(requestPackage);
					textMessage = "AdminClientTest:  "
        					+ "\"GetRow\" to verify insertion "
	       					+ "of random test row "
							+ (i + 1)
							+ " in SQL "
	       					+ "table \""
	       					+ sqlTables[tableNdx].getTableName()
	       					+ "\":  \"GetRow\" properties:  "
	       					+ resultPackage.toString();
					logger.logMessage(textMessage,informationOnly);
				} catch (Exception e) {
					textMessage = "AdminClientTest:  "
								+ "\"GetRow\" to verify insertion "
								+ "of random test row " 
								+ (i + 1)
								+ " in SQL "
								+ "table \""
								+ sqlTables[tableNdx].getTableName()
								+ "\" failed.  "
								+ "Exception:  "
								+ e.getMessage();
					textMessage = deleteAddedRows(textMessage);
					logger.logError(textMessage,severeThrowException);
					throw new FrameworkException(901, textMessage);
				}
				status = resultPackage.getResultProp().getProperty("status");
				statusMessage = resultPackage.getResultProp().getProperty("statusMessage");
				if ( 	(  status.equals("0") && !statusMessage.equals("Success"))
					||  (! status.equals("0") &&  statusMessage.equals("Success"))) {

					// clean up any test rows that must be cleaned up before reporting error
					textMessage = "AdminClientTest:  " 
               			 		+ "\"GetRow\" to verify insertion " 
								+ "of random test row "
								+ (i + 1)
								+ " in SQL " 
                			 	+ "table \""
                			 	+ sqlTables[tableNdx].getTableName()
                			 	+ "\" returned inconsistent ResultPackage properties:" 
                			 	+ "  \"status\" property=\""
                			 	+ status
                			 	+ "\", "
                			 	+ "\"statusMessage\" property=" 
                			 	+ statusMessage 
                			 	+ "\"";
					textMessage = deleteAddedRows(textMessage);
					logger.logError(textMessage,severeThrowException);
					throw new FrameworkException(901, textMessage);
				}
				if ( ! status.equals("0") ) {

   					// clean up any test rows that must be cleaned up before reporting error
					textMessage = "AdminClientTest:  "
    		   		    		+ "\"GetRow\" to verify insertion "
 									+ "of random test row " 
									+ (i + 1)
									+ " in SQL "
    		   		    		+ "table \""
    		   		    		+ sqlTables[tableNdx].getTableName()
    		   		    		+ "\" failed with \"status\" property=\""
	   		   		    		+ status
	   		   		    		+ "\" and \"statusMessage\" "
    		   		    		+ "property=\""
    		   		    		+ statusMessage
    		   		    		+ "\"";
					textMessage = deleteAddedRows(textMessage);
					logger.logError(textMessage,severeThrowException);
					throw new FrameworkException(901, textMessage);
				}

				// verify exactly one row has been returned
				resultRows = resultPackage.getResultRows();
				// rowCount exists only for the error text; a null array is reported as 0 rows.
				if ( resultRows == null ) {
					rowCount = 0;
				} else {
					rowCount = resultRows.length;
				}
				if ((resultRows == null    ) 
					|| (resultRows.length != 1	)) {
					textMessage =  "AdminClientTest:  "
	              		        + "\"GetRow\" to verify insertion "
									+ "of random test row "
									+ (i + 1)
									+ " in SQL "
	              		        + "table \""
	              		        + sqlTables[tableNdx].getTableName()
	              		        + "\" returned "
	              		        + rowCount
	              		        + " rows, not one, "
	              		        + "as expected."
	              		        + (resultRows == null ? "" : "  resultRows = " + resultRows.toString());
					textMessage = deleteAddedRows(textMessage);
					logger.logError(textMessage,severeThrowException);
					throw new FrameworkException(901, textMessage);
				}

				// verify that result columns match table columns exactly 
				for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
					// Each column's in-results flag is cleared before every row check, because the
					// flags set while checking the previous row would otherwise make columns look
					// already seen.
					sqlTables[tableNdx].getTableColumnAt(columnNdx).setInResults(false);
				}
				// Every property name in the returned row must match exactly one known column, and
				// a name seen twice is an error. Together with the loop at 593 this makes the
				// returned column set equal the table's column set.
				Enumeration props = resultRows[0].propertyNames();
				while (props.hasMoreElements()) {
					String resultKey = (String )props.nextElement();
					boolean foundColumn = false;
					for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
						AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
						if ( workTblCol.getColumnName().equals(resultKey) ) {
							// The flag was set when this column matched an earlier result key, so
							// a second match means the column appeared twice in the reply.
							if ( workTblCol.isInResults() ) {
								textMessage = "AdminClientTest:  "
	   		 						+ "\"GetRow\" to verify insertion "
	   		 						+ "of random test row "
									+ (i + 1)
									+ " in SQL table \""
	   		 						+ sqlTables[tableNdx].getTableName() 
	   		 						+ "\" received results containing " 
	   		 						+ "duplicate entry for column \""
	   		 						+ workTblCol.getColumnName()
	   		 						+ "\".  resultRows = "
	   		 						+ resultRows.toString();
								textMessage = deleteAddedRows(textMessage);
								logger.logError(textMessage,severeThrowException);
								throw new FrameworkException(901, textMessage);
							}
	   			
							// column found once and only once
							workTblCol.setInResults(true);
							foundColumn = true;
							break;
						}
					}
					// A result key that matches no column name ends the test, because the row
					// holds data the table definition does not describe.
					if ( ! foundColumn ) {
	   		 			textMessage = "AdminClientTest:  "
	 		 						+ "\"GetRow\" to verify insertion "
	 		 						+ "of random test row "
									+ (i + 1)
									+ " in SQL table \""
	 		 						+ sqlTables[tableNdx].getTableName() 
	 		 						+ " received results containing a column name " 
	 		 						+ "(\"" 
	 		 						+ resultKey 
	 		 						+ "\") not known to be a " 
	 		 						+ "column of that table.  resultRows = " 
	 		 						+ resultRows.toString();
	   		 			textMessage = deleteAddedRows(textMessage);
	   		 			logger.logError(textMessage,severeThrowException);
	   		 			throw new FrameworkException(901, textMessage);
					}
				}
				// After all result keys are consumed, any column whose flag is still false was
				// missing from the reply.
				for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
					AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
					if ( ! workTblCol.isInResults() ) {
	   		 			textMessage = "AdminClientTest:  "
       			 			+ "\"GetRow\" to verify insertion "
								+ "of random test row "
								+ (i + 1)
								+ " in SQL table \""
       			 			+ sqlTables[tableNdx].getTableName()
	 		 				+ " received results not containing "
	 		 				+ "column \""
	 		 				+ workTblCol.getColumnName()
	 		 				+ "\".  resultRows = " 
	 		 				+ resultRows.toString();
	   		 			textMessage = deleteAddedRows(textMessage);
	   		 			logger.logError(textMessage,severeThrowException);
	   		 			throw new FrameworkException(901, textMessage);
					}
				}
			
				// verify that all columns contain the correct values
				for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
					AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
					// Password columns in the "user" and "systemadmin" tables are expected back as
					// SecurityUtil.encrypt of the value sent, so the comparison runs against the
					// encrypted form instead of the plain value; every other column is matched by
					// its type code.
					if ( 		  (   sqlTables[tableNdx].getTableName().equals("user")
							  || sqlTables[tableNdx].getTableName().equals("systemadmin")) 
						   &&       workTblCol.getColumnName().equals("password")) {
						if (! resultRows[0].getProperty(workTblCol
								.getColumnName())
								.equals(SecurityUtil.encrypt(workTblCol.getDummyRowEntryAt(i))) ){
	   		     			textMessage = "AdminClientTest:  "
	   				 				+ "\"GetRow\" to verify insertion "
	  		     					+ "of random test row " 
									+ (i + 1)
									+ " in "
	   				 				+ "SQL table \""
	   				 				+ sqlTables[tableNdx].getTableName()
	   				 				+ "\":  the returned contents of column \"" 
	   				 				+ workTblCol.getColumnName() 
	   				 				+ "\" were "
	   				 				+ "not what they should have been.  "
	   				 				+ "Expecting \"" 
	   				 				+ SecurityUtil.encrypt(workTblCol.getDummyRowEntryAt(i))
	   				 				+ "\".  Received \"" 
	   				 				+ resultRows[0].getProperty(workTblCol
	   				 							.getColumnName())
	   				 				+ "\".  resultRows = "
	   				 				+ resultRows.toString();
	   				 	textMessage = deleteAddedRows(textMessage);
	   				 	logger.logError(textMessage,severeThrowException);
	   		     		throw new FrameworkException(901, textMessage);
						}
					} else if ( workTblCol.getColumnType() == 1) {
						// String columns must come back exactly as sent, including any blanks and
						// punctuation that randomString produced.
						if (! resultRows[0].getProperty(workTblCol.getColumnName()).equals(workTblCol.getDummyRowEntryAt(i)) ){
							textMessage = "AdminClientTest:  " 
	             				 		+ "\"GetRow\" to verify insertion "
	 			       					+ "of random test row " 
										+ (i + 1)
										+ " in "
	             				 		+ "SQL table \""
	             				 		+ sqlTables[tableNdx].getTableName()
	             				 		+ "\":  the returned contents of column \"" 
	             				 		+ workTblCol.getColumnName() 
	             				 		+ "\" were "
	             				 		+ "not what they should have been.  "
	             				 		+ "Expecting \"" 
	             				 		+ workTblCol.getDummyRowEntryAt(i)
	             				 		+ "\".  Received \"" 
	             				 		+ resultRows[0].getProperty(workTblCol
												.getColumnName())
	             				 		+ "\".  resultRows = "
	             				 		+ resultRows.toString();
							textMessage = deleteAddedRows(textMessage);
							logger.logError(textMessage,severeThrowException);
							throw new FrameworkException(901, textMessage);
						}
					} else if ( workTblCol.getColumnType() == 2) {
						// The integer is turned into decimal text the same way CreateRow sent it,
						// so 16000 must come back as the text "16000".
						if (! resultRows[0].getProperty(workTblCol.getColumnName()).equals(new StringBuffer().append("").append(workTblCol.getDummyRowIntAt(i)).toString()) ){
							textMessage = "AdminClientTest:  " 
	             				 		+ "\"GetRow\" to verify insertion "
	 			       					+ "of random test row " 
										+ (i + 1)
										+ " in "
	             				 		+ "SQL table \""
	             				 		+ sqlTables[tableNdx].getTableName()
	             				 		+ "\":  the returned contents of column \"" 
	             				 		+ workTblCol.getColumnName() 
	             				 		+ "\" were "
	             				 		+ "not what they should have been.  "
	             				 		+ "Expecting "
	             				 		+ workTblCol.getDummyRowIntAt(i)
	             				 		+ ".  Received \"" 
	             				 		+ resultRows[0].getProperty(workTblCol
	             				 					.getColumnName())
	             				 		+ "\".  resultRows = "
	             				 		+ resultRows.toString();
							textMessage = deleteAddedRows(textMessage);
							logger.logError(textMessage,severeThrowException);
							throw new FrameworkException(901, textMessage);
						}
					} else if ( workTblCol.getColumnType() == 4) {
						// Date columns must come back as the same text produced at start-up; a
						// service that reformats or adds fractional seconds fails this comparison.
						if (! resultRows[0].getProperty(workTblCol.getColumnName()).equals(workTblCol.getDummyRowDateAt(i)) ){
							textMessage = "AdminClientTest:  " 
	             				 		+ "\"GetRow\" to verify insertion "
	 			       					+ "of random test row " 
										+ (i + 1)
										+ " in "
	             				 		+ "SQL table \""
	             				 		+ sqlTables[tableNdx].getTableName()
	             				 		+ "\":  the returned contents of column \"" 
	             				 		+ workTblCol.getColumnName() 
	             				 		+ "\" were "
	             				 		+ "not what they should have been.  "
	             				 		+ "Expecting "
	             				 		+ workTblCol.getDummyRowDateAt(i)
	             				 		+ ".  Received \"" 
	             				 		+ resultRows[0].getProperty(workTblCol
	             				 					.getColumnName())
	             				 		+ "\".  resultRows = "
	             				 		+ resultRows.toString();
							textMessage = deleteAddedRows(textMessage);
							logger.logError(textMessage,severeThrowException);
							throw new FrameworkException(901, textMessage);
						}
					}
				}
			}

			// log successful completion of this phase of test
			textMessage = "AdminClientTest:  "
			    		+ "successfully completed the verification that the five random test rows, added to SQL table \"" 
			 			+ sqlTables[tableNdx].getTableName()
			 			+ "\", were present and contained the correct data";
			logger.logMessage(textMessage,successMessage);
		}

		// update one of the rows added above in each table
		int i = 2;		//NOTE:  i is the row number that will be updated (the 3rd row)

		// Only row index 2 is changed in each table. Rows 0 and 1 keep their values, so the
		// GetRows phase that follows checks that an update touches just the row it names.
		for ( tableNdx = 0 ; tableNdx < sqlTablesObject.getNumTables(); tableNdx++ ) {

			// determine whether this table has any updatable columns
			boolean foundColumn = false;
			// Tables with no column marked for the update test are skipped, and their rows are
			// still checked later against their unchanged values.
			for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
				if ( sqlTables[tableNdx].getTableColumnAt(columnNdx).includeInUpdateRowTest() ) {
					foundColumn = true;
					break;
				}
			}
			if ( ! foundColumn ) {
				textMessage = "AdminClientTest:  "
							+ "skipping the \"UpdateRow\" test in SQL table \""
							+ sqlTables[tableNdx].getTableName()
							+ "\" because no rows in that table can be changed";
				logger.logMessage(textMessage,informationOnly);
				continue;
			}

			// assign new values to all updatable columns
			for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
				AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
				if ( workTblCol.includeInUpdateRowTest() ) {

					// assign new value for integer updatable column
					if ( workTblCol.getColumnType() == 2) {
						// The new integer is drawn the same way as the original, from 0 to 31999,
						// and is not compared with the old value.
						workTblCol.setDummyRowIntAt(i,(int )(randomGenerator.nextFloat() * 32000));
					}

					// assign new value for date updatable column
					if ( workTblCol.getColumnType() == 4) {
						// Date columns are given the same timestamp they already hold, so their
						// value is not changed by the update.
						workTblCol.setDummyRowDateAt(i,currentDate);
					}

					// assign new value for string updatable column
					if ( workTblCol.getColumnType() == 1) {
						boolean isSame = true;
						// This value is replaced on the first pass of the loop below, which always
						// runs at least once.
						String newRandomString = new String("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
						if ( newRandomString.length() > workTblCol.getColumnWidth() ) {
							newRandomString = newRandomString.substring(0,workTblCol.getColumnWidth());
						}
						// Up to 50 draws are made until one differs from the row's current value,
						// so the update changes each updatable string column.
						for ( int duplicateNumber = 0 ; duplicateNumber < 50 ; duplicateNumber++ ) {
							if ( workTblCol.isPrimaryKey() ) {
								newRandomString = new StringBuffer().append(".test.").append(randomString(workTblCol.getColumnWidth() - 6)).toString();
								} else {
									newRandomString = randomString(workTblCol.getColumnWidth());
								}
							// If the column is a primary key, the new value replaces the key
							// stored for this row, and every later request for this row uses it.
							isSame = newRandomString.equals(workTblCol.getDummyRowEntryAt(i));
							if ( ! isSame ) {
								break;
							}
						}
						// Still true only if all 50 draws equalled the old value; this ends the
						// test with code 1100, the code also used for exhausted key generation.
						if ( isSame ) {
	 		   		   		textMessage = "AdminClientTest:  "
			       		   					+ "during the attempt to create a different random value for column \"" 
	 		   		   		 				+ workTblCol.getColumnName()
												+ "\" in SQL table \"" 
	 		   		   		 				+ sqlTables[tableNdx].getTableName()
	 		   		   		 				+ "\" for use in "
	 		   		   		 				+ "the test of \"UpdateRow\", 50 attempts were made and "
	 		   		   		 				+ "all compared identical to the original value.  there "
	 		   		   						+ "must be something wrong with the random number "
	 		   		   						+ "generator.";
	 		   		   		logger.logError(textMessage,severeThrowException);
	 		   		   		throw new FrameworkException(1100, textMessage);
						}
	 		   		    textMessage = "AdminClientTest:  "
										+  "generating \"UpdateRow\" test row number " 
	 			 			 		 	+ (i + 1)
	 			 			 		 	+ " for SQL table \"" 
	 			 			 		 	+ sqlTables[tableNdx].getTableName()
	 			 			 		 	+ "\":  random "
	 			 			 		 	+ "string for column \"" 
	 			 			 		 	+ workTblCol.getColumnName() 
	 			 			 		 	+ "\" is \""
	 			 			 		 	+ newRandomString
	 		   		   		 			+ "\"";
	 					logger.logMessage(textMessage, informationOnly);
	 					// The dummy entry is overwritten before the request is sent, so the
	 					// GetRows check below expects the new value for row 3.
	 					workTblCol.setDummyRowEntryAt(i,newRandomString);
					}
				}
			}

			// perform UpdateRow and check for exception or failure return
			requestPackage = new RequestPackage();
			// UpdateRow carries only the primary-key columns, to find the row, and the columns
			// marked for the update test; other columns are left out of the request.
			requestPackage.setRequestProp("userID",userid);
			requestPackage.setRequestProp("authCode",authcode);
			requestPackage.setRequestProp("service",service);
			requestPackage.setRequestProp("tableID",sqlTables[tableNdx].getTableName());
			requestPackage.setRequestProp("requestType","UpdateRow");
			for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
				AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
				if ( (workTblCol.isPrimaryKey() ) || (workTblCol.includeInUpdateRowTest() )) {
					if ( workTblCol.getColumnType() == 1) {
						requestPackage.setRequestProp(workTblCol.getColumnName(), workTblCol.getDummyRowEntryAt(i));
					} else if ( workTblCol.getColumnType() == 2) {
						requestPackage.setRequestProp(workTblCol.getColumnName(), new StringBuffer().append("").append(workTblCol.getDummyRowIntAt(i)).toString());
					} else if ( workTblCol.getColumnType() == 4) {
						// Date text is built through a StringBuffer here, while CreateRow used
						// toString; both produce the stored date text.
						requestPackage.setRequestProp(workTblCol.getColumnName(), new StringBuffer().append("").append(workTblCol.getDummyRowDateAt(i)).toString());
					}
				}
			}

			// try to update this record; if failure, call deleteAddedRows, which attempts to delete all
			// previously added new records, then throw a fatal exception for this phase
			try {
				resultPackage = client.request(requestPackage);
				textMessage = "AdminClientTest:  " 
							+ "\"UpdateRow\" of random test row "
		 					+  (i + 1) 
		 					+  " in SQL table \"" 
		 					+ sqlTables[tableNdx].getTableName() 
		 					+ "\":  UpdateRow properties:  " 
		 					+ resultPackage.toString();
				logger.logMessage(textMessage,informationOnly);
			} catch(Exception e) {
		 		textMessage = "AdminClientTest:  "
					        + "\"UpdateRow\" of random test row " 
		 					+   (i + 1) 
		 					+ " in SQL table \"" 
		 					+ sqlTables[tableNdx].getTableName() 
		 					+ "\" failed.  "
		 					+ "Exception:  "
		 					+ e.getMessage();
		 		textMessage = deleteAddedRows(textMessage);
	 			logger.logError(textMessage,severeThrowException);
	 			throw new FrameworkException(901, textMessage);
			}
			// A failed update calls deleteAddedRows while all rows still have status 3, so all
			// three rows of every table are targeted for removal and any failure is reported.
			status = resultPackage.getResultProp().getProperty("status");
			statusMessage = resultPackage.getResultProp().getProperty("statusMessage");
			if ( 	(  status.equals("0") && !statusMessage.equals("Success"))
				||  (! status.equals("0") &&  statusMessage.equals("Success"))) {
		 		textMessage = "AdminClientTest:  "
			       		    + "\"UpdateRow\" of random test row " 
			       		    + (i + 1)
			       		    + " in SQL table \""
			       		    + sqlTables[tableNdx].getTableName()
			       		    + "\" returned inconsistent ResultPackage properties:   "
		 		    		+ "\"status\" property=\""
			       		    + status 
			       		    + "\", "
					    	+ "\"statusMessage\" property=" 
					    	+ statusMessage
					    	+ "\"";
		 		textMessage = deleteAddedRows(textMessage);
		 		logger.logError(textMessage,severeThrowException);
		 		throw new FrameworkException(901, textMessage);
			}
			if ( ! status.equals("0") ) {
 				textMessage = "AdminClientTest:  "
 		   		    		+ "\"UpdateRow\" of random test row "
		       				+ (i + 1)
 		   		    		+ " in SQL table \""
 		   		    		+ sqlTables[tableNdx].getTableName()
 		   		    		+ "\" failed with \"status\" property=\""
 		   		    		+ status 
 		   		    		+ "\" and \"statusMessage\" property=\""
 		   		    		+ statusMessage
 		   		    		+ "\""; 
 				textMessage = deleteAddedRows(textMessage);
 				logger.logError(textMessage,severeThrowException);	
 				throw new FrameworkException(901, textMessage);
			}

			// log successful completion of this phase of test
			textMessage =  "AdminClientTest:  "
						+ "successfully completed the modification of test row "
						+ (i + 1) 
						+ " in SQL table \""
						+ sqlTables[tableNdx].getTableName()
						+ "\"";
			logger.logMessage(textMessage,successMessage);
		}

	    // verify that the test rows contain the expected data after the update
		for ( tableNdx = 0 ; tableNdx < sqlTablesObject.getNumTables(); tableNdx++ ) {
			// The loop reuses the method-level i that the update phase fixed at 2, resetting it to
			// 0 for each table; after the phase it is reused again.
			for ( i = 0 ; i < 3 ; i++ ) {

				// perform GetRows on this table to retrieve this row, which should be present with correctly updated data
				requestPackage = new RequestPackage();
				requestPackage.setRequestProp("userID",userid);
				requestPackage.setRequestProp("authCode",authcode);
				requestPackage.setRequestProp("service",service);
				requestPackage.setRequestProp("tableID",sqlTables[tableNdx].getTableName());
				// GetRows is sent with only the primary-key columns, and the reply must still hold
				// exactly one row, so the keys must narrow the result to the test row.
				requestPackage.setRequestProp("requestType","GetRows");
				for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
					AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
					if ( workTblCol.isPrimaryKey() ) {
						requestPackage.setRequestProp(workTblCol.getColumnName(), workTblCol.getDummyRowEntryAt(i));
					}
				}
				try {
					resultPackage = client.request(requestPackage);
					textMessage = "AdminClientTest:  "
		 					+ "\"GetRows\" to verify the modification "
		 					+ "of test row " 
		 					+  (i + 1)
		 					+ " in SQL "
		 					+ "table \"" 
		 					+ sqlTables[tableNdx].getTableName()
		 					+ "\":  GetRows properties:  " 
		 					+ resultPackage.toString();
					logger.logMessage(textMessage,informationOnly);
				} catch (Exception e) {
					textMessage =  "AdminClientTest:  " 
  			     		 		+ "\"GetRows\" to verify the modification "
  			     		 		+ "of test row " 
		      		 			+ (i + 1) 
		      		 			+ " in SQL "
  			     		 		+ "table \"" 
  			     		 		+ sqlTables[tableNdx].getTableName() 
  			     		 		+ "\" failed.  "
					      		+ "Exception:  " 
					      		+ e.getMessage();
					textMessage = deleteAddedRows(textMessage);
					logger.logError(textMessage,severeThrowException);
					throw new FrameworkException(901, textMessage);
				}
				status = resultPackage.getResultProp().getProperty("status");
				statusMessage = resultPackage.getResultProp().getProperty("statusMessage");
				if ( 	(  status.equals("0") && !statusMessage.equals("Success"))
					||  (! status.equals("0") &&  statusMessage.equals("Success"))) {
					textMessage = "AdminClientTest:  "
						     	+ "\"GetRows\" to verify the modification "
					     		+ "of test row "
					     		+ (i + 1)
					     		+ " in SQL " 
	                 		 	+ "table \""
	                 		 	+ sqlTables[tableNdx].getTableName()
	                 		 	+ "\" returned inconsistent ResultPackage properties:" 
	                 		 	+ "  \"status\" property=\""
	                 		 	+ status
	                 		 	+ "\", "
	                 		 	+ "\"statusMessage\" property=" 
	                 		 	+ statusMessage 
	                 		 	+ "\"";
					textMessage = deleteAddedRows(textMessage);
					logger.logError(textMessage,severeThrowException);
					throw new FrameworkException(901, textMessage);
				}
				if ( ! status.equals("0") ) {
					textMessage = "AdminClientTest:  "
		    		    		+ "\"GetRows\" to verify the modification "
								+ "of test row " 
								+ (i + 1)
								+ " in SQL "
		    		    		+ "table \"" 
		    		    		+ sqlTables[tableNdx].getTableName()
		    		    		+ "\" failed with \"status\" property=\""
			   		    		+ status
			   		    		+ "\" and \"statusMessage\" "
		    		    		+ "property=\""
		    		    		+ statusMessage
		    		    		+ "\"";
					textMessage = deleteAddedRows(textMessage);
					logger.logError(textMessage,severeThrowException);
					throw new FrameworkException(901, textMessage);
				}

				// verify exactly one row has been returned
				resultRows = resultPackage.getResultRows();
				if ( resultRows == null ) {
					rowCount = 0;
				} else {
					rowCount = resultRows.length;
				}
				if ((resultRows == null    ) 
					|| (resultRows.length != 1	)) {
					textMessage = "AdminClientTest: "
								+ "\"GetRows\" to verify the modification "
								+ "of test row " 
								+ (i + 1)
								+ " in SQL "
								+ "table \"" 
								+ sqlTables[tableNdx].getTableName()
								+ "\" returned "
								+ rowCount 
								+ " rows, not one, as "
								+ "expected." 
								+ (resultRows == null ? "" : "  resultRows = " + resultRows.toString());
					textMessage = deleteAddedRows(textMessage);
					logger.logError(textMessage,severeThrowException);
					throw new FrameworkException(901, textMessage);
				}

				// verify that all columns contain the correct values
				for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
					AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
					// Unlike the insertion check, this phase compares only column values and does
					// not check the returned column set, so extra or missing columns are caught
					// only when a missing property makes a comparison fail.
					if ( 		  (   sqlTables[tableNdx].getTableName().equals("user")
							  || sqlTables[tableNdx].getTableName().equals("systemadmin")) 
						   &&       workTblCol.getColumnName().equals("password")) {
						if (! resultRows[0].getProperty(workTblCol
								.getColumnName())
								.equals(SecurityUtil.encrypt(workTblCol.getDummyRowEntryAt(i))) ){
	   		     			textMessage = "AdminClientTest:  "
	   				 				+ "\"GetRows\" to verify the modification "
	  		     					+ "of test row " 
									+ (i + 1)
									+ " in "
	   				 				+ "SQL table \""
	   				 				+ sqlTables[tableNdx].getTableName()
	   				 				+ "\":  the returned contents of column \"" 
	   				 				+ workTblCol.getColumnName() 
	   				 				+ "\" were "
	   				 				+ "not what they should have been.  "
	   				 				+ "Expecting \"" 
	   				 				+ SecurityUtil.encrypt(workTblCol.getDummyRowEntryAt(i))
	   				 				+ "\".  Received \"" 
	   				 				+ resultRows[0].getProperty(workTblCol
	   				 							.getColumnName())
	   				 				+ "\".  resultRows = "
	   				 				+ resultRows.toString();
	   				 	textMessage = deleteAddedRows(textMessage);
	   				 	logger.logError(textMessage,severeThrowException);
	   		     		throw new FrameworkException(901, textMessage);
						}
					} else if ( workTblCol.getColumnType() == 1) {
						if (! resultRows[0].getProperty(workTblCol.getColumnName()).equals(workTblCol.getDummyRowEntryAt(i)) ){
							textMessage = "AdminClientTest:  "
										+ "\"GetRows\" to verify the modification "
										+ "of test row " 
										+ (i + 1)
										+ " in SQL table \""
										+ sqlTables[tableNdx].getTableName()  
										+ "\":  the returned contents of column \"" 
										+ workTblCol.getColumnName() 
										+ "\" were "
										+ "not what they should have been.  "
										+ "Expecting \"" 
										+ workTblCol.getDummyRowEntryAt(i)
										+ "\".  Received \"" 
										+ resultRows[0].getProperty(workTblCol
	       								.getColumnName())
	       								+ "\".  resultRows = "
	       								+ resultRows.toString();
							textMessage = deleteAddedRows(textMessage);
							logger.logError(textMessage,severeThrowException);
							throw new FrameworkException(901, textMessage);
						}
					} else if ( workTblCol.getColumnType() == 2) {
						// For row 3 this expects the new integer drawn in the update phase, and
						// for rows 1 and 2 the original one.
						if (! resultRows[0].getProperty(workTblCol.getColumnName()).equals(new StringBuffer().append("").append(workTblCol.getDummyRowIntAt(i)).toString()) ){
							textMessage = "AdminClientTest:  " 
         								+ "\"GetRows\" to verify the modification "
         								+ "of test row " 
         								+ (i + 1)
         								+ " in SQL table \""
         								+ sqlTables[tableNdx].getTableName()  
         								+ "\":  the returned contents of column \"" 
         								+ workTblCol.getColumnName() 
         								+ "\" were "
         								+ "not what they should have been.  "
         								+ "Expecting "
         								+ workTblCol.getDummyRowIntAt(i)
         								+ ".  Received \"" 
         								+ resultRows[0].getProperty(workTblCol
       											.getColumnName())
      									+ "\".  resultRows = "
      									+ resultRows.toString();
							textMessage = deleteAddedRows(textMessage);
							logger.logError(textMessage,severeThrowException);
							throw new FrameworkException(901, textMessage);
						}
					} else if ( workTblCol.getColumnType() == 4) {
						if (! resultRows[0].getProperty(workTblCol.getColumnName()).equals(workTblCol.getDummyRowDateAt(i)) ){
							textMessage = "AdminClientTest:  " 
         								+ "\"GetRows\" to verify the modification "
         								+ "of test row " 
         								+ (i + 1)
         								+ " in SQL table \""
         								+ sqlTables[tableNdx].getTableName()  
         								+ "\":  the returned contents of column \"" 
         								+ workTblCol.getColumnName() 
         								+ "\" were "
         								+ "not what they should have been.  "
         								+ "Expecting "
         								+ workTblCol.getDummyRowDateAt(i)
         								+ ".  Received \"" 
         								+ resultRows[0].getProperty(workTblCol
       											.getColumnName())
      									+ "\".  resultRows = "
      									+ resultRows.toString();
							textMessage = deleteAddedRows(textMessage);
							logger.logError(textMessage,severeThrowException);
							throw new FrameworkException(901, textMessage);
						}
					}
				}		

				// log successful completion of this phase of test
	 			textMessage = "AdminClientTest:  "
	 						+ "successfully completed the verification that random test row " 
	 						+ (i + 1) 
	 						+ " was "
	 						+ "changed in SQL table \""
	 						+ sqlTables[tableNdx].getTableName()
	 						+ "\"";
				logger.logMessage(textMessage,successMessage);
			}
		}

		// if leaveTestRows option is set to true, exit now
		if ( leaveTestRows() ) {
			// With the leave-rows option on, the run ends here without RemoveRow, the absence
			// checks or the final logger.flush call.
			textMessage =  "AdminClientTest:  successful test";
			logger.logMessage(textMessage,successMessage);
			return;
		}

		// delete all of the rows added during the test from the SQL tables (in reverse order of addition)
		for ( tableNdx = sqlTablesObject.getNumTables() - 1 ; tableNdx >= 0; tableNdx-- ) {
			// Tables are walked in reverse, so child rows that copied a parent's key are removed
			// before the parent rows they refer to.
			for ( i = 0 ; i < 3 ; i++ ) {

				requestPackage = new RequestPackage();
				requestPackage.setRequestProp("userID",userid);
				requestPackage.setRequestProp("authCode",authcode);
				requestPackage.setRequestProp("service",service);
				requestPackage.setRequestProp("tableID",sqlTables[tableNdx].getTableName());
				requestPackage.setRequestProp("requestType","RemoveRow");
				for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
					AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
					if ( workTblCol.isPrimaryKey() ) {
						requestPackage.setRequestProp(workTblCol.getColumnName(), workTblCol.getDummyRowEntryAt(i));
					}
				}
				// Status 4 marks a removal in progress: deleteAddedRows still retries the row
				// because the status is at least 2, but ignores a failed retry, since the row may
				// already be gone.
				sqlTables[tableNdx].setRowStatus(i,(short) 4);
				try {
					resultPackage = client.request(requestPackage);
					textMessage = "AdminClientTest:  "
		 					+ "\"RemoveRow\" to delete random test row " 
		 					+ (i + 1)
		 					+ " in SQL table \"" 
		 					+ sqlTables[tableNdx].getTableName() 
		 					+ "\":  RemoveRow properties:  "
		 					+ resultPackage.toString();
					logger.logMessage(textMessage,informationOnly);
				} catch(Exception e) {
					textMessage = "AdminClientTest:  "
			    				+ "\"RemoveRow\" to delete random test row "
			    				+ (i + 1) 
			    				+ " in SQL table \"" 
			    				+ sqlTables[tableNdx].getTableName()
			    				+ "\" failed.  "
			    				+ "Exception:  " 
			    				+ e.getMessage();
					textMessage = deleteAddedRows(textMessage);
					logger.logError(textMessage,severeThrowException);
					throw new FrameworkException(901, textMessage);
				}
				status = resultPackage.getResultProp().getProperty("status");
				statusMessage = resultPackage.getResultProp().getProperty("statusMessage");
				if ( 	(  status.equals("0") && !statusMessage.equals("Success"))
					||  (! status.equals("0") &&  statusMessage.equals("Success"))) {
		 			textMessage = "AdminClientTest:  "
	 		   					+ "\"RemoveRow\" to delete random test row "
       							+ (i + 1)
		 		   				+ " in SQL table \""
		 		   				+ sqlTables[tableNdx].getTableName()
		 		   				+ "\" returned "
	 		   					+ "inconsistent ResultPackage properties:   " 
	 		   					+ "\"status\" "
		 		   				+ "property=\""
		 		   				+ status
	 		   					+ "\", "
		 		   				+ "\"statusMessage\" property="
		 		   				+ statusMessage
		 		   				+ "\"";
		 			textMessage = deleteAddedRows(textMessage);
		 			logger.logError(textMessage,severeThrowException);
		 			throw new FrameworkException(901, textMessage);
				}
				if ( ! status.equals("0") ) {
	   				textMessage = "AdminClientTest:  "
	   		    		     	+ "\"RemoveRow\" to delete random test row "
        			 			+ (i + 1)
        			 			+ " in SQL table \""
        			 			+ sqlTables[tableNdx].getTableName()
        			 			+ "\" failed with \"status\" property=\""
        			 			+ status 
        			 			+ "\" and "
        			 			+ "\"statusMessage\" property=\"" 
        			 			+ statusMessage
        			 			+ "\"";
	   				textMessage = deleteAddedRows(textMessage);
	   				logger.logError(textMessage,severeThrowException);
	   				throw new FrameworkException(901, textMessage);
				}
				// Status 1 after a confirmed removal keeps deleteAddedRows from trying to remove
				// this row again if a later step fails.
				sqlTables[tableNdx].setRowStatus(i,(short) 1);
			}
			// log successful completion of this phase of test
			textMessage = "AdminClientTest:  "
    					+ "successfully deleted the five random test rows from SQL table \""
    					+ sqlTables[tableNdx].getTableName()
    					+ "\"";
			logger.logMessage(textMessage,successMessage);
		}
			
		// attempt to read the deleted test rows and verify that all are absent from the SQL tables 
		for ( tableNdx = 0 ; tableNdx < sqlTablesObject.getNumTables(); tableNdx++ ) {
			// Every row is now at status 1, so this phase adds nothing to clean up; its failures
			// either throw directly or pass through deleteAddedRows, which then has nothing to
			// remove.
			for ( i = 0 ; i < 3 ; i++ ) {

				requestPackage = new RequestPackage();
				requestPackage.setRequestProp("userID",userid);
				requestPackage.setRequestProp("authCode",authcode);
				requestPackage.setRequestProp("service",service);
				requestPackage.setRequestProp("tableID",sqlTables[tableNdx].getTableName());
				requestPackage.setRequestProp("requestType","GetRow");
				for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
					AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
					if ( workTblCol.isPrimaryKey() ) {
						requestPackage.setRequestProp(workTblCol.getColumnName(), workTblCol.getDummyRowEntryAt(i));
					}
				}
				try {
					resultPackage = client.request(requestPackage);
					textMessage = "AdminClientTest:  "
		 					+ "\"GetRow\" to verify deletion "
		 					+ "of random test row "
		 					+ (i + 1) 
		 					+ " in SQL "
		 					+ "table \""
		 					+ sqlTables[tableNdx].getTableName()
		 					+ "\":  GetRow properties:  "
		 					+ resultPackage.toString();
					logger.logMessage(textMessage,informationOnly);
				} catch(Exception e) {
					textMessage = "AdminClientTest:  "
				 				+ "\"GetRow\" to verify deletion "
				 				+ "of random test row "
				 				+ (i + 1) 
				 				+ " in SQL "
				 				+ "table \""
				 				+ sqlTables[tableNdx].getTableName()
				 				+ "\" failed.  Exception:  "
				 				+ e.getMessage();
					// No clean-up is called here because all test rows were already removed in the
					// previous phase.
					logger.logError(textMessage,severeThrowException);
					throw new FrameworkException(901, textMessage);
				}
				status = resultPackage.getResultProp().getProperty("status");
				statusMessage = resultPackage.getResultProp().getProperty("statusMessage");
				if ( 	(  status.equals("0") && !statusMessage.equals("Success"))
					||  (! status.equals("0") &&  statusMessage.equals("Success"))) {
					textMessage = "AdminClientTest:  "
						     	+ "\"GetRow\" to verify deletion "
						     	+ "of random test row "
						     	+ (i + 1) 
						     	+ " in SQL "
						     	+ "table \""
						     	+ sqlTables[tableNdx].getTableName()
						     	+ "\" returned inconsistent ResultPackage properties:" 
						     	+ "  \"status\" property=\""
						     	+ status
						     	+ "\", "
						     	+ "\"statusMessage\" property=" 
						     	+ statusMessage 
						     	+ "\"";
					logger.logError(textMessage,severeThrowException);
					throw new FrameworkException(901, textMessage);
				}
				if ( ! status.equals("0") ) {
					textMessage = "AdminClientTest:  "
		 		    			+ "\"GetRow\" to verify deletion "
								+ "of random test row "
								+ (i + 1) 
								+ " in SQL " 
		 		    			+ "table \""
		 		    			+ sqlTables[tableNdx].getTableName()
		 		    			+ "\" failed with \"status\" property=\""
	    		    			+ status
	    		    			+ "\" and \"statusMessage\" "
		 		    			+ "property=\""
		 		    			+ statusMessage
		 		    			+ "\"";
					logger.logError(textMessage,severeThrowException);
					throw new FrameworkException(901, textMessage);
				}

				// verify zero rows have been returned
				resultRows = resultPackage.getResultRows();
				// Unlike the generation check, any non-null row array counts as the row still
				// existing, even when it is empty.
				if ( resultRows != null ) {
					textMessage = "AdminClientTest:  "
	   		        		   	+ "\"GetRow\" to verify deletion "
							   	+ "of random test row "
							   	+ (i + 1) 
							   	+ " in SQL "
	   		        		   	+ "table \"" 
							   	+ sqlTables[tableNdx].getTableName()
							   	+ "\" returned "
							   	+ resultRows.length 
							   	+ " rows, not "
							   	+ "zero, as expected." 
							   	+ (resultRows == null ? "" : "  resultRows = " + resultRows.toString());
					textMessage = deleteAddedRows(textMessage);
					logger.logError(textMessage,severeThrowException);
					throw new FrameworkException(901, textMessage);
				}
			}

			// log successful completion of this phase of test
			textMessage =  "AdminClientTest:  "
						+ "successfully completed the verification that five random test rows were deleted from in SQL table \""
						+ sqlTables[tableNdx].getTableName()
						+ "\"";
			logger.logMessage(textMessage,successMessage);
		}

		// log successful completion of test
		textMessage =  "AdminClientTest:  successful test";
		logger.logMessage(textMessage,successMessage);
		// flush runs only on this full-success path; the early return for leave-rows and every
		// throw skip it.
		logger.flush();

	}

	// standard methods of class

	public String getClientName() {
		// Returns a fixed name that does not depend on the tables or configuration.
		return "AdminClientTest";
	}

	// private class methods

	private static String randomString(int stringLength) {

		// Builds a string of exactly stringLength characters; a zero or negative length skips the
		// loop and gives an empty string.
		StringBuffer		ranStr;						// string being built up
		String				toChooseFrom;				// characters a random string is drawn from
		int					i;							// index of character to be added
		char				nextChar;					// character to be added

		// Letters and digits are repeated in the pool, so they are drawn far more often than the
		// blank and punctuation characters near its end.
		toChooseFrom = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ01234567890123456789012345678901234567890123456789                              ~!@#$^*()[]{}_-+=:;,.?/|";

		// append random characters to ranStr until desired length; no leading, trailing or doubled blanks
		ranStr = new StringBuffer();
		// Draws repeat until a character is acceptable. A blank is rejected in the first or last
		// position or right after another blank, so the value has no leading, trailing or doubled
		// blanks that the service might trim or collapse.
		for ( i = 0; i < stringLength; i++) {
			do {
				// The index is the truncated product of nextFloat and the pool length; a draw of
				// 0.25 picks the character a quarter of the way into the pool, so the index lies
				// from 0 to length minus 1.
				nextChar = toChooseFrom.charAt((int )(randomGenerator.nextFloat() * toChooseFrom.length()));
			} while (	 (    nextChar  == ' ')
					  &&  (    i           == 0
					        || i           == stringLength - 1
					        || (		i > 0 
					        		&&  	(( ranStr.substring(ranStr.length() - 1)).equals(" ") )) ));
			ranStr.append(nextChar);
		}
		return ranStr.toString();
	}

	/**
	 * Called only from runTest error paths just before logging and throwing; it may itself throw
	 * FrameworkException, because leaveTestRows and the logger are reached through calls that
	 * declare it.
	 */
	private String deleteAddedRows(String errorMessage) throws FrameworkException {

		//	Removes every test row that was queued for or added to a table, in reverse table order.
		//	Clean-up failures on rows that were added are appended to the caller's error message,
		//	which is returned.

		int					columnNdx;				// index of table columns
		int					tableNdx;				// index of table in sqlTables[] array
		int					i;						// index of row to be deleted
		String				textMessage;			// message logged for each clean-up request
		RequestPackage		requestPackage;			// web service request
		ResultPackage		resultPackage;			// web service result

		// if leaveTestRows option is set to true, exit now
		if ( leaveTestRows() ) {
			// With the leave-rows option on, nothing is removed and the caller's message is
			// returned unchanged; leaveTestRows also logs its own notice each time it is
			// consulted.
			return errorMessage;
		}
		
		// remove all rows that are flagged as queued or added
		for ( tableNdx = sqlTablesObject.getNumTables() - 1 ; tableNdx >= 0; tableNdx-- ) {
			for ( i = 0 ; i < 3 ; i++ ) {
				// Rows with status 2 (create attempted), 3 (created) or 4 (removal attempted) are
				// all retried, but only status 3 failures are added to the message, because for
				// the other two the row may not exist.
				if ( sqlTables[tableNdx].getRowStatus(i) >= 2 ) {

					requestPackage = new RequestPackage();
					requestPackage.setRequestProp("userID",userid);
					requestPackage.setRequestProp("authCode",authcode);
					requestPackage.setRequestProp("service",service);
					requestPackage.setRequestProp("tableID",sqlTables[tableNdx].getTableName());
					requestPackage.setRequestProp("requestType","RemoveRow");
					for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
						AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
						if ( workTblCol.isPrimaryKey() ) {
							requestPackage.setRequestProp(workTblCol.getColumnName(), workTblCol.getDummyRowEntryAt(i));
						}
					}
					try {
						resultPackage = client.request(requestPackage);
						textMessage = "AdminClientTest:  " 
									+ "clean-up \"RemoveRow\" on row " 
									+ (i + 1) 
									+ " in SQL table \"" 
									+ sqlTables[tableNdx].getTableName()
									+ "\" had result properties:  "
									+ resultPackage.toString();
						// Every clean-up reply is logged whatever its status, so rows whose
						// failure is not reported still leave a trace in the log.
						logger.logMessage(textMessage,informationOnly);
		
						// success should occur only if row was added; failure is expected if row was not added, so ignore failure 
						// in this case
						if (		( sqlTables[tableNdx].getRowStatus(i) == 3 )
								&& (! resultPackage.getResultProp().getProperty("status").equals("0") )) {
							// The appended text lists each primary-key column with its value,
							// which gives enough to find and remove a leftover row by hand.
							errorMessage = errorMessage + " - further - during clean-up the attempt to \"RemoveRow\" on row "
														+  (i + 1) 
														+  "from SQL table \""
														+  sqlTables[tableNdx].getTableName()
														+  "\" with ";
							for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
								AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
								if ( workTblCol.isPrimaryKey() ) {
									errorMessage = errorMessage + "column \"" + workTblCol.getColumnName() + "\" = \"" + workTblCol.getDummyRowEntryAt(i) + "\", ";
								}
							}
							errorMessage = errorMessage + "failed with property \"status\" property=\""
														+  resultPackage.getResultProp().getProperty("status")
														+  "\" and "
														+  "\"statusMessage\" property=\""
														+  resultPackage.getResultProp().getProperty("statusMessage")
														+  "\"";
						}
					} catch(Exception e) {

						// failure is expected if row was not added, so ignore failure in this case
						if ( sqlTables[tableNdx].getRowStatus(i) == 3 ) {
						// An exception during clean-up is caught and, for a created row, added to
						// the message, so the loop continues with the remaining rows instead of
						// abandoning them.
						errorMessage = errorMessage + " - further - during clean-up the attempt to \"RemoveRow\" on row " 
													+  (i + 1) 
													+  " from SQL table \"" 
													+  sqlTables[tableNdx].getTableName()
													+ "\" with ";
						for ( columnNdx = 0; columnNdx < sqlTables[tableNdx].getNumberOfColumns(); columnNdx++) {
							AdminSQLTableColumn workTblCol = sqlTables[tableNdx].getTableColumnAt(columnNdx);
							if ( workTblCol.isPrimaryKey() ) {
								errorMessage = errorMessage + "column \"" + workTblCol.getColumnName() + "\" = \"" + workTblCol.getDummyRowEntryAt(i) + "\", ";
							}
						}
						errorMessage = errorMessage + "failed with exception:  " + e.getMessage();
						}
					}
				}
			}
		}
		// The returned message is the caller's text, followed by one " - further - " section for
		// each created row that could not be removed.
		return errorMessage;
	}

	/**
	 * Returns true when the leave-rows property asks to keep the test rows, and logs that choice
	 * each time it does so.
	 */
	private boolean leaveTestRows() {

		String LTRpropertyName = "adminClientTest.LeaveTestRows";
		// The switch is read through the client's own properties rather than the QA property file
		// loaded in runTest, and a missing property counts as false.
		String LTRpropertyValue = client.getProperty(LTRpropertyName);
		// "yes", "y", "true" and "on" match in any letter case, while only the exact text "1" is
		// accepted among digits; any other value, such as "no" or "2", keeps the rows being
		// removed.
		if ( 	(   LTRpropertyValue != null ) 
			&&  (	( LTRpropertyValue.equalsIgnoreCase("yes" ) 
				   || LTRpropertyValue.equalsIgnoreCase("y"   )
				   || LTRpropertyValue.equalsIgnoreCase("true" )
				   || LTRpropertyValue.equalsIgnoreCase("on" )
				   || LTRpropertyValue.equals("1") )) )  {
			String textMessage = "AdminClientTest:  leaving the random test rows, by omitting the \"RemoveRow\" operations on them, because property \""
               			+ LTRpropertyName
               			+ "\" has value \""
               			+ LTRpropertyValue
               			+ "\"";
			logger.logMessage(textMessage,successMessage);
			return true;
		} else {
			return false;
		}
	}
}
