package org.dordabex.framework.qa;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Properties;

import org.dordabex.framework.client.AdminClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/***************************************************************************************************

Class			SeedAdminDatabase

Description		create the requested rows to the requested admin SQL tables

				this class is a "client" of the FrameWork server

				the rows to be added are read from an input file whose location is
				given by properties "seedAdminDatabase.InputFileLocation" and
				"seedAdminDatabase.InputFileName"

Return values	none

Notes:

1.	this program first verifies that none of the input rows appear already in the SQL tables,
	and aborts if any of them are already present.  if there are no duplicates, then it
	proceeds to add the rows.

***************************************************************************************************/

public class SeedAdminDatabase extends QABase
{

    // various static strings that define severity of messages

    public static final short errorMessage              			= 6;
    /**
     * Severity levels are passed to logger.logMessage. The smaller numbers mark errors and the
     * larger ones information.
     */
    public static final short successMessage            			= 8;
    public static final short informationOnly           			= 10;

    /**
     * Passed to logger.logError just before every FrameworkException thrown in this class.
     */
    public static final short severeThrowException					= (short)0;
    public static final short severeReturnNull						= (short)1;

    private static AdminClient client 								= null;
    private static Logger logger									= null;

    private AdminSQLTables sqlTablesObject							= null;
    private AdminSQLTable[] sqlTables								= null;
    private String inputFileName									= null;
    private static Properties qaProperties = null;

    private static final boolean areDebugging						= false;

    /*********************************************************************

	main startup method, accessed as part of testing for QA department

	@param args - command line arguments

	@return void

	@throws FrameworkException - thrown when a non-recoverable error occurs
								 during processing

	*********************************************************************/

    public static void main(String args[]) throws FrameworkException
    {
        // create admin client

        client = new AdminClient();

        // This logger serves only the static setup here. doSeeding creates its own client and
        // logger, which replace these static fields.
        logger = client.getLogger();

        String[] propertiesFiles = null;

        // get array of property file names from admin client base and
        // from qa program base
        propertiesFiles = getPropertyFileNames("admin","client");

        // The QA properties are loaded separately from the admin client properties. The userID and
        // authCode sent with every request come from them, while "service" comes from the client.
        String [] qaPropertyFileName = new String [1];

        qaPropertyFileName[0] = getQAPropertyFileName();

        qaProperties = PropertiesUtil.loadProperties(logger, qaPropertyFileName);

        // create the seeder and run it

        SeedAdminDatabase seedAdminDatabase = new SeedAdminDatabase();

        seedAdminDatabase.doSeeding(propertiesFiles);

        return;
    } // end main routine

    /**
     * Reads the seed file, checks every row, makes sure no row is already in the database, then
     * adds the rows. It stops with a FrameworkException at the first stage that fails, so a bad
     * file never reaches the server.
     */
    private void doSeeding(String[] args) throws FrameworkException
    {
        // local variables

        BufferedReader inputReader;
        String currentTableName;
        LinkedList allTables;
        LinkedList currentTable;
        String inputFileLocation;
        String textMessage;
        String inputLine;
        String inputKeyword;
        String inputValue;

        boolean inputErrorFound;
        boolean skippingLines;
        boolean foundRow;

        int inputLineNumber;
        int i;
        int tableNdx;
        int rowCount;
        int columnNdx;

        ListIterator allTablesListIterator;

        RequestPackage requestPackage;
        ResultPackage resultPackage;

        AdminSQLTableColumn workTblCol;

        Enumeration keywordEnumeration;

        URL fileURL;

        String inputFileLocationProperty;
        String inputFileNameProperty;

        Properties tableKeywordsAndValues;

        AdminSQLTable adminSQLTable;

        InputStream inputStream;
        InputStreamReader inputStreamReader;
        FileReader fileReader;

        // initialize

        currentTableName = "";
        allTables = new LinkedList();
        currentTable = null;

        // From here on, every server request and log message uses this client and logger, not the
        // ones created in main.
        client = new AdminClient();

        logger = client.getLogger();

        // we are looking in the properties files for these two properties:
        //
        //		seedAdminDatabase.InputFileLocation
        //			the possible values are:
        //				CLASSPATH if the input file that we want to read is to be found by looking for
        //					the file relative to the CLASSPATH parameter
        //				absolute if the input file that we want to read is to be found by using
        //					the filename specified in property seedAdminDatabase.InputFileName
        //					as the absolute (fully-qualified) pathname of the file to be opened
        //					(relative to whatever machine we are running on)
        //				URL if the file is to be found on an HTTP server at the URL indicated
        //					in property seedAdminDatabase.InputFileName
        //
        // 		seedAdminDatabase.InputFileName
        //			value is one of:
        //				filename relative to a directory in the CLASSPATH, if
        //					property seedAdminDatabase.InputFileLocation == CLASSPATH
        //				fully-qualified filename (starting with slash character),
        //					relative to the machine on which we are running,
        //					if property seedAdminDatabase.InputFileLocation == absolute
        //				URL if property seedAdminDatabase.InputFileLocation == URL

        inputFileLocationProperty = "seedAdminDatabase.InputFileLocation";

        inputFileNameProperty = "seedAdminDatabase.InputFileName";

        inputFileLocation = client.getProperty(inputFileLocationProperty);

        inputFileName = client.getProperty(inputFileNameProperty);

        // The location property is checked before the name property. A missing location is
        // reported with code 1003 and an unknown one with 1001.
        if (inputFileLocation == null || inputFileLocation.length() == 0)
        {
            textMessage = "SeedAdminDatabase:  unable to get a value for property " + '"' + inputFileLocationProperty + '"' + ", the value " + "of which must be either " + '"' + "CLASSPATH" + '"' + ", " + '"' + "absolute" + '"' + ", or " + '"' + "URL" + '"' + " to specify where to look for the input file.  if " + "the value is " + '"' + "CLASSPATH" + '"' + ", then we look for the input file " + "relative to the value of " + '"' + "CLASSPATH" + '"' + ".  if the value is " + '"' + "absolute" + '"' + ", then we look for the input file as an " + "absolute pathname on the machine on which we're running.  " + "if the value is " + '"' + "URL" + '"' + ", then we look for the input file on " + "an HTTP server" + " - unable to proceed";

            logger.logError(textMessage,severeThrowException);

            throw new FrameworkException(1003,textMessage);
        }

        // The match is exact and case-sensitive, so "classpath" or "Absolute" is rejected.
        if (!inputFileLocation.equals("CLASSPATH") && !inputFileLocation.equals("absolute") && !inputFileLocation.equals("URL"))

        {
            textMessage = "SeedAdminDatabase:  invalid value (" + '"' + inputFileLocation + '"' + ") for property " + '"' + inputFileLocationProperty + '"' + ".  its value must be either " + '"' + "CLASSPATH" + '"' + ", " + '"' + "absolute" + '"' + ", or " + '"' + "URL" + '"' + " to specify where to " + "look for the input file.  if the value is " + '"' + "CLASSPATH" + '"' + ", " + "then we look for the input file relative to the value of " + "" + '"' + "CLASSPATH" + '"' + ".  if the value is " + '"' + "absolute" + '"' + ", then we look " + "for the input file as an absolute pathname on the machine " + "on which we're running.  if the value is " + '"' + "URL" + '"' + ", then we " + "attempt to open a connection to the indicated URL - unable " + "to proceed";

            logger.logError(textMessage,severeThrowException);

            throw new FrameworkException(1001,textMessage);
        }

        if (inputFileName == null || inputFileName.length() == 0)

        {
            textMessage = "SeedAdminDatabase:  unable to get a value for property " + '"' + inputFileNameProperty + '"' + " which should be " + "the name of the input file to this program, either relative " + "to " + '"' + "CLASSPATH" + '"' + ", as an absolute pathname, or as a URL " + "pointing to an HTTP server, and which of those options to " + "use is determined by the value of property " + '"' + inputFileLocationProperty + '"' + ", the value of which " + "currently is " + '"' + inputFileLocation + '"' + " - unable to " + "proceed";

            logger.logError(textMessage,severeThrowException);

            throw new FrameworkException(1003,textMessage);
        }

        sqlTablesObject = new AdminSQLTables();

        sqlTables = sqlTablesObject.getSQLTables();

        // give the user information about what we're going to be doing

        textMessage = "SeedAdminDatabase:  the value of property " + '"' + inputFileLocationProperty + '"' + " is " + '"' + inputFileLocation + '"' + " " + "and the value of property " + '"' + inputFileNameProperty + '"' + " is " + '"' + inputFileName + '"' + ", meaning that we will look for " + "the file ";

        if (inputFileLocation.equals("CLASSPATH"))
        {
            textMessage += "relative to " + '"' + "CLASSPATH" + '"';
        }
        else if (inputFileLocation.equals("absolute"))
        {
            textMessage += "as an absolute pathname on the machine on which we're running";
        }
        else
        {
            textMessage += "as a URL on an HTTP server";
        }

        logger.logMessage(textMessage,informationOnly);

        // open input file

        try
        {
            if (inputFileLocation.equals("CLASSPATH"))
            {
                // be ready to try to read input file relative
                // to what's defined in the class path

                ClassLoader classLoader = this.getClass().getClassLoader();

                inputStream = classLoader.getResourceAsStream(inputFileName);

                inputStreamReader = new InputStreamReader(inputStream);

                inputReader = new BufferedReader(inputStreamReader);

                // The name is changed only after the stream is open, so this prefixed form appears
                // only in later messages.
                inputFileName = "CLASSPATH" + "/" + inputFileName;
            }
            else if (inputFileLocation.equals("absolute"))
            {
                // try to open a file given it's locally-absolute pathname

                fileReader = new FileReader(inputFileName);

                inputReader = new BufferedReader(fileReader);
            }
            else
            {
                // try to open a connection to the indicated URL

                fileURL = new URL(inputFileName);

                inputStream = fileURL.openStream();

                inputStreamReader = new InputStreamReader(inputStream);

                inputReader = new BufferedReader(inputStreamReader);
            }
        }
        catch (Exception ex)
        {
            textMessage = "SeedAdminDatabase:  error opening input file:  exception message = " +
            '"' + ex.getMessage() + '"' + ", stack trace = " + '"' + StringUtil.stackTrace(ex) + '"';

            logger.logError(textMessage,severeThrowException);

            throw new FrameworkException(1100,textMessage);
        }

        // loop through all lines in the file, processing each one

        try
        {
            // Reading never stops at a bad line. Each error is logged and inputErrorFound is set,
            // so one run reports every problem in the file before aborting.
            inputLineNumber = 0;
            inputErrorFound = false;
            skippingLines = false;

            while ((inputLine = inputReader.readLine()) != null)
            {
                inputLineNumber += 1;

                // Blank and "#" lines are dropped before the skipping check. That way a comment
                // inside a skipped table does not end the skip.
                if (inputLine.length() == 0 || inputLine.substring(0,1).equals("#"))
                {
                    continue; // ignore empty lines and comment lines
                }

                if (skippingLines)
                {
                    // While skipping, only tab-led lines are dropped. The first line that does not
                    // start with a tab ends the skip and is handled below as a table name.
                    if (inputLine.substring(0,1).equals("\t"))
                    {
                        continue; // skip column lines until the next table name
                    }
                    else
                    {
                        skippingLines = false;
                    }
                }

                // A line that starts with a tab is a "column=value" line for the table most
                // recently named; any other line is a table name.
                if (inputLine.substring(0,1).equals("\t"))
                {
                    // await table name before processing lines or
                    // elements that define a table's contents

                    if (currentTable == null)
                    {
                        textMessage = "SeedAdminDatabase:  there was no table name prior to line " + inputLineNumber + " in file " + '"' + inputFileName + '"' + " - skipping " + "lines from there to the beginning of the next " + "table";

                        logger.logMessage(textMessage,errorMessage);

                        skippingLines = true;

                        inputErrorFound = true;

                        continue;
                    }

                    // get rid of all leading tab and blank characters

                    while (inputLine.length() > 0 && (inputLine.substring(0,1).equals("\t") || inputLine.substring(0,1).equals(" ")))
                    {
                        inputLine = inputLine.substring(1);
                    }

                    // if nothing is left after stripping the leading
                    // whitespace then we must ignore the line

                    if (inputLine.length() == 0)
                    {
                        continue;
                    }

                    // Only the first "=" splits the line. For example, "\tname=a=b" gives keyword
                    // "name" and value "a=b". The keyword is not trimmed, so "name =x" gives the
                    // keyword "name ".
                    i = inputLine.indexOf("=");

                    if (i < 0)
                    {
                        textMessage = "SeedAdminDatabase:  there is no equal sign in line " + inputLineNumber + " in file " + '"' + inputFileName + '"' + " - ignoring that line";

                        logger.logMessage(textMessage,errorMessage);

                        inputErrorFound = true;

                        continue;
                    }

                    inputKeyword = inputLine.substring(0,i);

                    if (inputLine.length() > i)
                    {
                        inputValue = inputLine.substring(i + 1);
                    }
                    else
                    {
                        inputValue = "";
                    }

                    // A column may appear only once per row. The second occurrence is reported and
                    // dropped, and the first value is kept.
                    if (((Properties)currentTable.get(2)).containsKey(inputKeyword))
                    {
                        textMessage = "SeedAdminDatabase:  duplicate column name on line " + inputLineNumber + " in file " + '"' + inputFileName + '"' + " in table " + '"' + currentTableName + '"' + " that started on line " + (Integer)currentTable.get(1) + " - ignoring " + "that line";

                        logger.logMessage(textMessage,errorMessage);

                        inputErrorFound = true;

                        continue;
                    }

                    workTblCol = ((AdminSQLTable)currentTable.get(3)).getTableColumnByName(inputKeyword);

                    if (workTblCol == null)
                    {
                        textMessage = "SeedAdminDatabase:  column name on line " + inputLineNumber + " in file " + '"' + inputFileName + '"' + " in table " + '"' + currentTableName + '"' + " that started on line " + (Integer)currentTable.get(1) + " is not a " + "valid column name in that table - ignoring " + "that line";

                        logger.logMessage(textMessage,errorMessage);

                        inputErrorFound = true;

                        continue;
                    }

                    // if the length of the data exceeds the max length of the
                    // indicated (varchar) column, flag an error and ignore this line

                    if (workTblCol.getColumnType() == AdminSQLTableColumn.ctVarchar && inputValue.length() > workTblCol.getColumnWidth())
                    {
                        textMessage = "SeedAdminDatabase:  the data specified to be added into column " + '"' + inputKeyword + '"' + ", on line " + inputLineNumber + " in file " + '"' + inputFileName + '"' + " into table " + '"' + currentTableName + '"' + " that started on line " + (Integer)currentTable.get(1) + ", is longer " + "that the maximum allowable for that column - " + "ignoring that line";

                        logger.logMessage(textMessage,errorMessage);

                        inputErrorFound = true;

                        continue;
                    }

                    // add column name and value to local
                    // Properties object for later processing

                    ((Properties)currentTable.get(2)).setProperty(inputKeyword,inputValue);

                    continue;
                }

                // if we are currently processing another table,
                // verify its validity and then finish up by putting
                // it on the "all tables" list, clearing out the local
                // table variable, and being prepared to accept and
                // process another table

                if (currentTable != null)
                {
                    // The primary key check must come before the duplicate check.
                    // duplicatesPreviousTable reads every primary key value and assumes each one
                    // is present.
                    if (!allPrimaryKeysArePresent(currentTable, inputFileName))
                    {
                        currentTable = null;

                        inputErrorFound = true;
                    }
                }

                if (currentTable != null)
                {
                    // A row is compared only with rows already accepted into allTables. A rejected
                    // row is never added, so later rows are not compared with it.
                    if (duplicatesPreviousTable(currentTable, allTables, inputFileName))
                    {
                        currentTable = null;

                        inputErrorFound = true;
                    }
                }

                if (currentTable != null)
                {
                    allTables.add(currentTable);

                    currentTable = null;
                }

                // process the table name - verify that it is the name
                // of a table that we know about in the table names
                // list, and begin accepting lines that make up that
                // table

                for (i = 0; i < sqlTables.length && !sqlTables[i].getTableName().equals(inputLine); i++)
                {
                // intentionally empty
                }

                if (i >= sqlTables.length)
                {
                    textMessage = "SeedAdminDatabase:  table name on line " + inputLineNumber + " in file " + '"' + inputFileName + '"' + " is not a valid table in " + "the admin SQL tables - skipping lines from " + "there to the beginning of the next table";

                    logger.logMessage(textMessage,errorMessage);

                    inputErrorFound = true;

                    skippingLines = true;

                    continue;
                }

                currentTableName = sqlTables[i].getTableName();

                // Each row is held as a four-element list. Index 0 is the table name, 1 is the
                // line where the row started, 2 is the column=value Properties, and 3 is the
                // AdminSQLTable. The helpers and later loops read these positions.
                currentTable = new LinkedList();

                currentTable.addLast(currentTableName);
                currentTable.addLast(new Integer(inputLineNumber));
                currentTable.addLast(new Properties());
                currentTable.addLast(sqlTables[i]);
            }

            // close input file

            inputReader.close();
        }
        catch (IOException ioe)
        {
            textMessage = "SeedAdminDatabase:  an " + '"' + "IOException" + '"' + " exception was thrown while attempting to read in file " + '"' + inputFileName + '"' + " - IOException:  " + '"' + ioe.getMessage() + '"' + ", stack trace = " + '"' + StringUtil.stackTrace(ioe) + '"';

            logger.logError(textMessage,severeThrowException);

            throw new FrameworkException(1100,textMessage);
        }
        catch (Exception ex)
        {
            textMessage = "SeedAdminDatabase:  an " + '"' + "Exception" + '"' + " exception was thrown while attempting to read in file " + '"' + inputFileName + '"' + " - Exception:  " + '"' + ex.getMessage() + '"' + ", stack trace = " + '"' + StringUtil.stackTrace(ex) + '"';

            logger.logError(textMessage,severeThrowException);

            throw new FrameworkException(1100,textMessage);
        }

        // process the final table that we were working on if
        // we were working on one and if we haven't yet processed it

        if (currentTable != null)
        {
            if (!allPrimaryKeysArePresent(currentTable, inputFileName))
            {
                inputErrorFound = true;

                currentTable = null;
            }
        }

        if (currentTable != null)
        {
            if (duplicatesPreviousTable(currentTable, allTables, inputFileName))
            {
                currentTable = null;

                inputErrorFound = true;
            }
        }

        if (currentTable != null)
        {
            allTables.add(currentTable);

            currentTable = null;
        }

        // if we already found one or more bogus lines in the input file
        // then we must stop here

        if (inputErrorFound)
        {
            textMessage = "SeedAdminDatabase:  at least one error was encountered during the reading of input file " + '"' + inputFileName + '"' + " - unable to proceed";

            logger.logError(textMessage,severeThrowException);

            throw new FrameworkException(1100,textMessage);
        }

        // look for rows, if any, that duplicate one or more of the
        // rows that we want to add

        foundRow = false;

        // All rows are checked against the server before any row is created. Finding even one
        // existing row aborts the whole run with nothing added.
        allTablesListIterator = allTables.listIterator(0);

        while(allTablesListIterator.hasNext())
        {
            currentTable = (LinkedList)allTablesListIterator.next();

            currentTableName = (String)currentTable.get(0);
            inputLineNumber = ((Integer)currentTable.get(1)).intValue();
            tableKeywordsAndValues = (Properties)currentTable.get(2);
            adminSQLTable = (AdminSQLTable)currentTable.get(3);

            // build a requestPackage object that will enable us to
            // check for a duplicate row in the current table

            requestPackage = new RequestPackage();

            // Each row gets its own request package. Only the credentials, service, tableID and
            // requestType are shared settings.
            String userID = qaProperties.getProperty("adminClient.userID");

            requestPackage.setRequestProp("userID", userID);

            String authCode = qaProperties.getProperty("adminClient.authCode");

            requestPackage.setRequestProp("authCode", authCode);

            requestPackage.setRequestProp("service",
                                          client.getProperty("adminClient.service"));

            requestPackage.setRequestProp("tableID",
                                          adminSQLTable.getTableName());

            requestPackage.setRequestProp("requestType",
                                          "GetRow");

            // GetRow carries only the primary key columns. Every one of them is present, because
            // rows missing a key were rejected while reading.
            for (columnNdx = 0; columnNdx < adminSQLTable.getNumberOfColumns(); columnNdx += 1)
            {
                workTblCol = adminSQLTable.getTableColumnAt(columnNdx);

                if (!workTblCol.isPrimaryKey())
                {
                    continue;
                }

                requestPackage.setRequestProp(workTblCol.getColumnName(), tableKeywordsAndValues.getProperty(workTblCol.getColumnName()));
            }

            // invoke the FrameWork server, letting it know about the
            // work that needs to be done

            try
            {
                resultPackage = client.request(requestPackage);

                textMessage = "SeedAdminDatabase:  " + '"' + "GetRow" + '"' + " to verify absence of seed row that started at line " + inputLineNumber + " in the input file, table " + '"' + adminSQLTable.getTableName() + '"' + ",:  GetRow properties:  " + resultPackage.toString();

                logger.logMessage(textMessage,informationOnly);
            }
            catch (Exception e)
            {
                textMessage = "SeedAdminDatabase:  " + '"' + "GetRow" + '"' + " to verify absence of seed row that started at line " + inputLineNumber + " in the input file, table " + '"' + adminSQLTable.getTableName() + '"' + ", failed.  Exception:  " + '"' + e.getMessage() + '"' + ", stack trace = " + '"' + StringUtil.stackTrace(e) + '"';

                logger.logError(textMessage,severeThrowException);

                throw new FrameworkException(901,textMessage);
            }

            // if server did not respond with a "status" property set to 0
            // then we must log the reason and throw an exception

            if (!resultPackage.getResultProp().getProperty("status").equals("0"))
            {
                textMessage = "SeedAdminDatabase:  " + '"' + "GetRow" + '"' + " to verify absence of seed row that started at line " + inputLineNumber + " in the input file, table " + '"' + adminSQLTable.getTableName() + '"' + ", failed with status = " + '"' + resultPackage.getResultProp().getProperty("status") + '"' + ", and status message " + '"' + resultPackage.getResultProp().getProperty("statusMessage") + '"';

                logger.logError(textMessage,severeThrowException);

                throw new FrameworkException(901,textMessage);
            }

            // make sure the server returned no rows - any row
            // returned means the seed row is already present

            Properties[] resultRows = resultPackage.getResultRows();

            // A null result row array counts as zero rows, the same as an empty one.
            if (resultRows == null)
                rowCount = 0;
            else
                rowCount = resultRows.length;

            if (rowCount != 0)
            {
                textMessage = "SeedAdminDatabase:  " + '"' + "GetRow" + '"' + " to verify absence of seed row that started at line " + inputLineNumber + " in the input file, table " + '"' + adminSQLTable.getTableName() + '"' + ", did not return zero " + "rows, but rather " + rowCount + " rows instead";

                logger.logMessage(textMessage,errorMessage);

                // The loop keeps going after a match, so every already-present row is logged
                // before the run aborts.
                foundRow = true;
            }
        } // end "loop for each table name" loop

        // if a logical error was found, abort processing

        if (foundRow)
        {
            textMessage = "SeedAdminDatabase:  one" + " or more rows, that apparently duplicate row(s) to be added, were found " + "in the SQL tables - unable to proceed";

            logger.logError(textMessage,severeThrowException);

            throw new FrameworkException(1100,textMessage);
        }


        // do the actual insertion of rows into all the tables

        for (tableNdx = 0; tableNdx < sqlTablesObject.getNumTables(); tableNdx += 1)
        {
            textMessage = "SeedAdminDatabase:  beginning the addition of all " + '"' + sqlTables[tableNdx].getTableName() + '"' + " rows";

            logger.logMessage(textMessage,informationOnly);

            rowCount = 0;

            // loop through all the rows read from the input file,
            // looking for rows to add to this table

            allTablesListIterator = allTables.listIterator(0);

            while (allTablesListIterator.hasNext())
            {
                currentTable = (LinkedList)allTablesListIterator.next();

                currentTableName = (String)currentTable.get(0);
                inputLineNumber = ((Integer)currentTable.get(1)).intValue();
                tableKeywordsAndValues = (Properties)currentTable.get(2);
                adminSQLTable = (AdminSQLTable)currentTable.get(3);

                if (!currentTableName.equals(sqlTables[tableNdx].getTableName()))
                {
                    continue;
                }

                // build the "CreateRow" request

                requestPackage = new RequestPackage();

                requestPackage.setRequestProp("userID",
                                          qaProperties.getProperty("adminClient.userID"));

                requestPackage.setRequestProp("authCode",
                                          qaProperties.getProperty("adminClient.authCode"));

                requestPackage.setRequestProp("service",
                                          client.getProperty("adminClient.service"));

                requestPackage.setRequestProp("tableID",
                                          sqlTables[tableNdx].getTableName());

                requestPackage.setRequestProp("requestType",
                                          "CreateRow");

                // CreateRow sends every column given in the file, not just the keys. Columns left
                // out of the file are not sent.
                keywordEnumeration = tableKeywordsAndValues.propertyNames();

                while (keywordEnumeration.hasMoreElements())
                {
                    inputKeyword = (String)keywordEnumeration.nextElement();
                    inputValue = tableKeywordsAndValues.getProperty(inputKeyword);

                    requestPackage.setRequestProp(inputKeyword, inputValue);
                }

                // invoke the FrameWork server, letting it know about the
                // work that needs to be done

                try
                {
                    resultPackage = client.request(requestPackage);

                    textMessage = "SeedAdminDatabase:  " + '"' + "CreateRow" + '"' + " to add seed row that started at line " + inputLineNumber + " in the input file to SQL table " + '"' + currentTableName + '"' + ":  " + '"' + "CreateRow" + '"' + " properties:  " + resultPackage.toString();

                    logger.logMessage(textMessage,informationOnly);
                }
                catch (Exception ex)
                {
                    textMessage = "SeedAdminDatabase:  " + '"' + "CreateRow" + '"' + " to add seed test row that started at line " + inputLineNumber + " in the input file to SQL table " + '"' + currentTableName + '"' + " failed.  " + "Exception:  " + '"' + ex.getMessage() + '"' + ", stack trace = " + '"' + StringUtil.stackTrace(ex) + '"';

                    logger.logError(textMessage,severeThrowException);

                    // An exception or non-zero status here stops the run. Rows created before this
                    // point stay in the database.
                    throw new FrameworkException(901,textMessage);
                }

                // if server did not respond with a "status" property set to 0
                // then we must log the reason and throw an exception

                if (!resultPackage.getResultProp().getProperty("status").equals("0"))
                {
                    textMessage = "SeedAdminDatabase:  " + '"' + "CreateRow" + '"' + " to add seed row that started at line " + inputLineNumber + " in the input file to SQL table " + '"' + currentTableName + '"' + " failed " + "with " + '"' + "status" + '"' + " property=" + '"' + resultPackage.getResultProp().getProperty("status") + '"' + " " + "and " + '"' + "statusMessage" + '"' + " property=" + '"' + resultPackage.getResultProp().getProperty("statusMessage") + '"';

                    logger.logError(textMessage,severeThrowException);

                    throw new FrameworkException(901,textMessage);
                }

                // indicate that the row has been added by clearing out
                // the name of the table

                currentTable.set(0,new String(""));

                // rowCount is reset for each table, so the message below reports only this table's
                // rows.
                rowCount += 1;
            } // end loop through all input rows to add the current table to the database

            textMessage = "SeedAdminDatabase:  added " + rowCount + " row(s) " + "to table " + '"' + sqlTables[tableNdx].getTableName() + '"';

            logger.logMessage(textMessage,informationOnly);
        } // end "loop for each table" loop

        // if some of the tables are still there, then one or more of the
        // rows that we were supposed to add to the tables still weren't
        // there - we must throw an exception

        foundRow = false;

        allTablesListIterator = allTables.listIterator(0);

        while (allTablesListIterator.hasNext())
        {
            currentTable = (LinkedList)allTablesListIterator.next();

            currentTableName = (String)currentTable.get(0);
            inputLineNumber = ((Integer)currentTable.get(1)).intValue();
            tableKeywordsAndValues = (Properties)currentTable.get(2);
            adminSQLTable = (AdminSQLTable)currentTable.get(3);

            // An added row has an empty name, so the original table name is taken from the
            // AdminSQLTable at index 3 instead.
            if (currentTableName.length() == 0)
            {
                continue;
            }

            textMessage = "SeedAdminDatabase:  seed row that started at line " + inputLineNumber + " in the input file, SQL table " + '"' + adminSQLTable.getTableName() + '"' + ", was not added for some reason - serious error";

            logger.logMessage(textMessage,errorMessage);

            foundRow = true;
        } // end "table that wasn't added" loop

        // if an error was found, abort all processing

        if (foundRow)
        {
            textMessage = "SeedAdminDatabase:  one" + " or more of the rows that should have been added, were not added " + "- see above for details - unable to proceed";

            logger.logError(textMessage,severeThrowException);

            throw new FrameworkException(1100,textMessage);
        }

        // if we make it here, all should be fine

        textMessage = "SeedAdminDatabase:  all rows seeded successfully";

        logger.logMessage(textMessage,successMessage);

        return;
    } // end "doSeeding" method

    public String getClientName()
    {
    	return "SeedAdminDatabase";
    }

    /*********************************************************************

     	make sure that all of the primary keys are present

    	*********************************************************************/

    private boolean allPrimaryKeysArePresent(LinkedList tableToCheck, String inputFileName)
    {
        int i;
        AdminSQLTable ast;
        Properties keywordsAndValues;
        String missingPrimaryKeys;

        missingPrimaryKeys = "";

        ast = (AdminSQLTable)tableToCheck.get(3);

        keywordsAndValues = (Properties)tableToCheck.get(2);

        // Missing names are collected in column order, separated by commas. For example, if keys
        // "a" and "b" are both absent, the list is "a, b".
        for (i = 0; i < ast.getNumberOfColumns(); i += 1)
        {
            if (!ast.getTableColumnAt(i).isPrimaryKey())
            {
                continue;
            }

            if (!keywordsAndValues.containsKey(ast.getTableColumnAt(i).getColumnName()))
            {
                if (missingPrimaryKeys.length() == 0)
                {
                    missingPrimaryKeys = ast.getTableColumnAt(i).getColumnName();
                }
                else
                {
                    missingPrimaryKeys = missingPrimaryKeys + ", " + ast.getTableColumnAt(i).getColumnName();
                }
            }
        }

        if (missingPrimaryKeys.length() == 0)
        {
            return true;
        }

        missingPrimaryKeys = "SeedAdminDatabase:  table " + '"' + (String)tableToCheck.get(0) + '"' + " that starts on line " + (Integer)tableToCheck.get(1) + " in file " + '"' + inputFileName + '"' + " is missing primary key(s):  " + missingPrimaryKeys + " - ignoring that table";

        logger.logMessage(missingPrimaryKeys,errorMessage);

        return false;
    }

    /*********************************************************************

     	make sure we have not previously read a row that has the same
     	values for all of the primary keys

    	***************************************************************************************************/

    private boolean duplicatesPreviousTable(LinkedList currentTable, LinkedList allTables, String inputFileName)
    {
        String currentTableName;
        int currentInputLineNumber;
        Properties currentTableKeywordsAndValues;
        AdminSQLTable currentAdminSQLTable;

        String previousTableName;
        int previousInputLineNumber;
        Properties previousTableKeywordsAndValues;

        int i;
        String textMessage;
        String columnName;
        ListIterator allTablesIterator;
        LinkedList previousTable;
        boolean hasSamePrimaryKeys;

        currentTableName = (String)currentTable.get(0);
        currentInputLineNumber = (Integer)currentTable.get(1);
        currentTableKeywordsAndValues = (Properties)currentTable.get(2);
        currentAdminSQLTable = (AdminSQLTable)currentTable.get(3);

        // loop through all of the previous tables to see if
        // we've added this table before with the same values
        // for all the primary keys

        allTablesIterator = allTables.listIterator(0);

        while (allTablesIterator.hasNext())
        {
            previousTable = (LinkedList)allTablesIterator.next();

            previousTableName = (String)previousTable.get(0);

            // Only rows for the same table are compared. Equal key values in different tables do
            // not count as duplicates.
            if (!currentTableName.equals(previousTableName))
            {
                continue;
            }

            previousInputLineNumber = ((Integer)previousTable.get(1)).intValue();
            previousTableKeywordsAndValues = (Properties)previousTable.get(2);

            // the names of the tables match, so check to see if the
            // values of all the primary keys match also

            hasSamePrimaryKeys = true;

            for (i = 0; i < currentAdminSQLTable.getNumberOfColumns(); i += 1)
            {
                if (!currentAdminSQLTable.getTableColumnAt(i).isPrimaryKey())
                {
                    continue;
                }

                columnName = currentAdminSQLTable.getTableColumnAt(i).getColumnName();

                // Values are compared as exact strings, so "01" and "1" are different keys.
                if (!currentTableKeywordsAndValues.getProperty(columnName).equals(previousTableKeywordsAndValues.getProperty(columnName)))
                {
                    hasSamePrimaryKeys = false;

                    break;
                }
            }

            // A table with no primary key columns leaves this flag true. Any second row for such a
            // table is then reported as a duplicate.
            if (hasSamePrimaryKeys)
            {
                textMessage = "SeedAdminDatabase:  row starting at line " + currentInputLineNumber + " in file " + '"' + inputFileName + '"' + ", table " + '"' + currentTableName + '"' + ", has the same " + "values for all the primary keys as the row starting at " + "line " + previousInputLineNumber + " - ignoring this row";

                logger.logMessage(textMessage,errorMessage);

                return true;
            }
        }

        return false;
    }
} // end "SeedAdminDatabase" class
