package org.dordabex.framework.dataManagement;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.dataModel.DataManResult;
import org.dordabex.framework.security.SecurityUtil;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

/**
 * Runs SQL against MySQL by building statement text from Properties, passing it to
 * executeSQLRequest with the stored url, user and password. Keys are lowercased first, and every
 * value is quoted through dupQuotes.
 */
public class DataManagerMYSQL
    extends DataManagerJDBC
{



    private String m_url               = null;
    private String m_user              = null;
    private String m_password          = null;
    private org.dordabex.framework.security.SecurityManager m_security          = null;
    private Framework m_fw = null;

    /**
     * Default constructor - not allowed
     */
    private DataManagerMYSQL()
    {
        //not allowed
    }

    /**
     * Constructor
     * @param fw Framework
     * @param propType property type
     * @throws FrameworkException thrown on parameter error
     */
    public DataManagerMYSQL( Framework fw, String propType )
        throws FrameworkException
    {
        // throwError always throws, so neither check lets construction continue with a null
        // argument. m_fw is still null here, so these errors are not logged.
        if( fw == null )
        {
            throwError( 
                1001, 
                "DataManagerMYSQL missing Framework"
                );
        }

        if( propType == null )
        {
            throwError(
                1001,
                "DataManagerMYSQL missing propType"
                );
        }

        // Reads "<propType>.url", "<propType>.user" and "<propType>.password"; for propType "db"
        // that is "db.url", "db.user" and "db.password".
        initialize( fw, propType );
    }

    /**
     * Any failure reading logon properties is only logged. The constructor still succeeds, and the
     * fields not yet assigned stay null.
     */
    protected void initialize( Framework fw, String propType )
    {
        super.initialize(fw);
        
        // m_fw is set before the try so that later throwError calls can log.
        m_fw = fw;
        //get to db
        try
        {
            // The security manager must be fetched before the password, since the password is read
            // through it.
            m_security = m_fw.getSecurityManager();
            m_url = fw.getProperty(propType + ".url");
            m_user = fw.getProperty(propType + ".user");
            m_password = 
                m_security.getDbExtractPassword(propType + ".password");
        }
        catch(Exception e)
        {
            fw.getLogger().logError(
                "DataManagerMYSQL: Failed to get MySQL logon properties. Exception: " + e,
                0);
        }
    }

    
    /**
     * Perform a given SQL Command.
     * 
     * @param sqlQuery
     * @return DataManResult, with one Properties entry per returned row
     * @throws FrameworkException
     */
    public DataManResult cmd(
        String sqlQuery)
        throws FrameworkException 
    {
        //get to db
        try 
        {    
            // Created before execution so the result carries the SQL text even when no rows come
            // back.
            DataManResult result = new DataManResult(sqlQuery);
            //execute SQL; return
            ResultSet resultSet = executeSQLRequest(
                m_url, 
                m_user, 
                m_password, 
                sqlQuery);
            // A null result set yields an empty result rather than an error.
            if( resultSet != null )
            {
                while(resultSet.next()){
                    Properties retProp = getSelectResults(resultSet);
                    // A row whose columns are all null is skipped, so the row count can be less
                    // than the rows returned.
                    if( retProp != null ) result.addRow(retProp);
                }
            }
            return result;
        }
        catch (SQLException e) 
        {
            // throwError always throws; the return only satisfies the compiler.
            return throwError( 
                120, 
                "DataManagerMYSQL: cmd failed where( "+ sqlQuery +
                    ") SQL Exception: " + e );
        }
        catch (Exception e)
        {
            return throwError( 
                1100, 
                "DataManagerMYSQL: cmd failed where( "+ sqlQuery +
                    ") Exception: " + e );
        }
    } // end of cmd

    // ----------------------------------------------- delete ---------------------------------------
    /**
     *
     * This performs a DELETE SQL request for the given table.
     * All rows matching every key-value pair of the where properties are deleted.
     * A check is made to make sure all required names are present.
     * @param tableName name of the table/view
     * @param whereProp object containing where clause values
     * @param required vector, list of names that the wherProp object must contain
     * @return DataManResult
     * @throws FrameworkException thrown on parameter and sql errors
     */
    public DataManResult delete(
        String tableName,
        Properties whereProp,
        Vector required)
        throws FrameworkException
    {
        // Stays null in the error messages when a failure happens before the condition is built.
        String whereCond = null;
        if(tableName == null) {
            throwError(
                1001,
                "DataManagerMYSQL delete: missing tableName");
        }
        try
        {

           
            //change all keys to lower case - to allow for case insensitive compare
            whereProp = getLowerProperties(whereProp);

            //does the data have all required elements?
            Vector notFound = requiredFound(
                whereProp, 
                required);
            if( notFound.size() != 0 )
            {
                // This FrameworkException is caught below and rethrown by forwardException, so it
                // is logged only once, here.
                throwError(
                    1001,
                    "DataManagerMYSQL delete:  required key-value not "
                        + "found.  required = \"" + dumpVector(required) 
                        + "\", received = \"" + requiredFound(whereProp, required)
                        + "\", not found = \"" + dumpVector(notFound) 
                        + "\"");
            }
            whereCond = buildWhereCond(whereProp);
            // Null when whereProp is empty or holds only "$conditional$"; refusing here keeps a
            // DELETE from running without a WHERE clause.
            if(whereCond == null) {
                throwError(
                    1001,
                    "DataManagerMYSQL delete: missing whereProp");
            }
            
            //create delete action
            StringBuffer buf = new StringBuffer(500);
            whereCond = buildWhereCond(whereProp);
            buf.append("DELETE  FROM " + tableName + " WHERE " + whereCond
                +";");

            //execute SQL; return
            DataManResult result = new DataManResult(buf.toString());
            executeSQLRequest(
                m_url, 
                m_user, 
                m_password, 
                buf.toString());
            return result;

        }
        catch (SQLException e)
        {
            throwError(
                120,
                "DataManagerMYSQL: Delete failed where( "+ whereCond +
                    ") SQL Exception: " + e );
        }
        catch (FrameworkException e)
        {
            // Rethrows parameter errors raised inside the try, so they keep their status instead
            // of becoming code 1100.
            return forwardException(e);
        }
        catch (Exception e)
        {
            throwError(
                1100,
                "DataManagerMYSQL: Delete failed where( "+ whereCond +
                    ") Exception: " + e );
        }
        // Every catch above throws, so this is reached only in the compiler's view.
        return null;
    } // end of delete

    // ---------------------------------------------- insert ------------------------------------
    /**
     * Build a SQL request for the given table and values
     * A check is made to make sure all required names are present
     * @param tableName name of the table/view
     * @param tableValues object containing the data
     * @param required vector, list of names that the tableValues object must contain
     * @return DataManResult
     * @throws FrameworkException thrown on parameter and sql errors
     */
    public DataManResult insert(
        String tableName,
        Properties tableValues,
        Vector required)
        throws FrameworkException  
    {
        m_fw.getLogger().logMessage("DataManagerMYSQL insert( ) called",0);
// INSERT INTO table_name (column1, column2,...columnN)  
// VALUES (value1, value2,...valueN);
        //check input
        if(tableName == null) return throwError(
            1001, 
            "DataManagerMYSQL insert: missing tableName");
        // Checked before lowercasing. Entries dropped by lowercasing can still leave the column
        // list shorter than tableValues was.
        if( (tableValues == null) || (tableValues.size() == 0) )
        {
            return throwError(
                1001,
                "DataManagerMYSQL insert: missing tableValues");
        }

        //get to db
        StringBuffer buf = new StringBuffer(500);
        try
        {
        
            //change all keys to lower case - to allow for case insensitive compare
            tableValues = getLowerProperties(tableValues);
            //tableValues should now be lower cased (+ removed keys with no data)
            if (tableValues == null)
            {
                throwError(
                    1001,
                    "DataManagerMYSQL insert: invalid lowerProp"
                    );
            }


            //do we have the required elements?
            Vector notFound = requiredFound( tableValues, required );
            // Uses status 1002 for missing required values; delete uses 1001 for the same case.
            if( notFound.size() != 0 )
            {
               throwError(
                    1002,
                    "DataManagerMYSQL insert:  required value(s) missing.  "
                        + "required = \"" + dumpVector(required) + "\", received = \"" 
                        + dumpProperties("",tableValues) + "\", not found = \"" 
                        + dumpVector(notFound) + "\"");
            }

            //build the statement and execute
            StringBuffer sqlNames = new StringBuffer(500);
            StringBuffer sqlValues = new StringBuffer(500);
            // Names and values come from one pass over the same Properties, so the two lists line
            // up by position.
            buildSqlList(tableValues, sqlNames, sqlValues);
            buf.append("INSERT into " + tableName + " (" + sqlNames + ") values "
                + "(" + sqlValues + ");");

            //execute SQL; return
            DataManResult result = new DataManResult(buf.toString());
            executeSQLRequest(
                m_url, 
                m_user, 
                m_password, 
                buf.toString());
            return result;
        }
        catch (SQLException e)
        {
            // The full SQL goes only to the log at level 5; the thrown message carries just the
            // exception text.
            m_fw.getLogger().logError(
                "SQLException insert:" + e + "-SQL:" + buf,
                5);
            return throwError(
                120,
                "DataManagerMYSQL insert: : SQL exception: " + e);
        }
        catch(FrameworkException e)
        {
            return forwardException(e);
        }
        catch (Exception e)
        {
            return throwError(
                1100,
                "DataManagerMYSQL insert: : Exception: " + e);
        }
    } // end of insert

    // ------------------------------------------------- max ----------------------------------------

    /**
     * Return the maximum value of a column, or 0 if there is no positive maximum.
     * @param tableName name of the table/view
     * @param whereProp object containing where clause values
     * @param col column name
     * @return maximum value
     * @throws FrameworkException thrown on parameter and sql errors
     */
    public int max( 
        String tableName,
        Properties whereProp,
        String col)
        throws FrameworkException
    {

        DataManResult result = null;
        // Starts at -1 so that "no row read" ends up clamped to 0 below.
        int maxval = -1;
        whereProp = getLowerProperties(whereProp);
        String dispCond = null;
        if(tableName == null) {
            throwError(
                1001,
                "DataManagerMYSQL select: missing tableName");
        }   
        if( (col == null) || (col.length() == 0) ){
            throwError(
                1001,
                "DataManagerMYSQL select: missing extractKeys");
        }
        
        
        //get to db
        try {

            // A null or empty whereProp gives no WHERE clause, so the maximum is taken over the
            // whole table.
            String whereCond = buildWhereCond(whereProp);
            //log a message in case of error
            dispCond = whereCond;
            if( dispCond == null)
            {
                dispCond = "none";
            }
            
            //create select action
            StringBuffer buf = new StringBuffer(500);
            // col and tableName are inserted as given; only the alias is backtick-quoted, and it
            // must match the name read back below.
            buf.append("SELECT MAX("+col+") AS `maxvalue` FROM " + tableName);

          if(whereCond != null && whereCond.length() > 0) {
                buf.append(" WHERE "+whereCond);
            }
            buf.append(';');

            //execute SQL; return
            result = new DataManResult(buf.toString());
            ResultSet resultSet = executeSQLRequest(
                m_url, 
                m_user, 
                m_password, 
                buf.toString());
            // Only the last row counts. JDBC getInt returns 0 for SQL NULL, so an empty table
            // gives 0.
            while(resultSet.next()){
                maxval = resultSet.getInt("maxvalue");
            }
            // Zero and negative maxima both become 0, so callers cannot tell an empty table from a
            // maximum of 0.
            if(maxval <= 0){
                maxval = 0;
            }
            return maxval;
        }
        catch (SQLException e) 
        {
            throwError(
                120,
                "DataManagerMYSQL: Select failed where( "+ dump(result) +
                    ") SQL Exception: " + e );
        }         
        catch (Exception e)
        {
            throwError(
                1100,
                "DataManagerMYSQL: Select failed where( "+ dispCond +
                    ") Exception: " + e );
        }
        // Each catch throws, so this return exists only for the compiler.
        return maxval;
    
    }

    // ------------------------------------------------- select ----------------------------------------
    /**
     * Perform a SQL SELECT request for the given table passed where clause array  Return all members in the set.
     * @param tableName name of the table/view
     * @param whereProp object containing where clause values
     * @param extractKeys vector, list of values to return when found
     * @return DataManResult
     * @throws FrameworkException thrown on parameter and sql errors
     */
    public DataManResult select(
        String tableName,
        Properties whereProp,
        Vector extractKeys)
        throws FrameworkException  
    {
        // Same query with no ORDER BY clause.
        return select(tableName, whereProp, extractKeys, null);
    }
    
    /**
     * Like select, but order entries are joined with commas into ORDER BY as given; for ["name
     * DESC", "id"] this gives "ORDER BY name DESC,id".
     */
    public DataManResult select(
        String tableName,
        Properties whereProp,
        Vector extractKeys,
        Vector order)
        throws FrameworkException  
    {
        DataManResult result = null;
        whereProp = getLowerProperties(whereProp);
        String dispCond = null;
        if(tableName == null) {
            throwError(
                1001,
                "DataManagerMYSQL select: missing tableName");
        }   
        if( (extractKeys == null) || (extractKeys.size() == 0) ){
            throwError(
                1001,
                "DataManagerMYSQL select: missing extractKeys");
        }
        try {

            String whereCond = buildWhereCond(whereProp);
            String orderCond = buildOrderCond(order);
            //log a message in case of error
            dispCond = whereCond;
            if( dispCond == null)
            {
                dispCond = "none";
            }
            //create select action
            StringBuffer buf = new StringBuffer(500);
            String memberList = getSelectList(extractKeys);
            buf.append("SELECT " + memberList + " FROM " + tableName);

            if(whereCond != null && whereCond.length() > 0) {
                buf.append(" WHERE "+whereCond);
            }
            if(orderCond != null && orderCond.length() > 0) {
                buf.append(" ORDER BY "+orderCond);
            }
            buf.append(';');

            //execute SQL; return
            result = new DataManResult(buf.toString());
            ResultSet resultSet = executeSQLRequest(
                m_url,
                m_user,
                m_password,
                buf.toString());
            while(resultSet.next()){
                // Values are read by the extractKeys names, so each entry must match a result
                // column name or label. Rows with no non-null values are dropped.
                Properties retProp =  getSelectResults(extractKeys,resultSet);
                if( retProp != null ) result.addRow(retProp);
            }   // end of while
            return result;
            }
                catch (SQLException e)
                {
                    // dump(result) reports "none" if the failure came before the statement text
                    // was built.
                    return throwError( 
                        120, 
                        "DataManagerMYSQL: Select failed where( "+ dump(result) +
                            ") SQL Exception: " + e );
                }
                catch (Exception e)
                {
                    return throwError( 
                        1100, 
                        "DataManagerMYSQL: Select failed where( "+ dispCond +
                            ") Exception: " + e );
                }
    }

    // ------------------------------------------------- update ----------------------------------------
    /**
     * Perform a SQL UPDATE request for the given table and values.
     * The WHERE clause is built from the required names and their values.
     * @param tableName name of the table/view
     * @param tableValues object containing the data
     * @param required vector, list of names used for the where clause
     * @return DataManResult
     * @throws FrameworkException thrown on parameter and sql errors
     */
    public DataManResult update(
        String tableName,
        Properties tableValues,
        Vector required)
        throws FrameworkException  
    {
        //change all keys to lower case - to allow for case insensitive compare
        tableValues = getLowerProperties(tableValues);
        String whereCond = null;
        //check input
        if(tableName == null) return throwError(
            1001, 
            "DataManagerMYSQL update: missing tableName");
        if( (tableValues == null) || (tableValues.size() == 0) )
        {
            return throwError(
                1001,
                "DataManagerMYSQL update: missing tableValues");
        }
        // throwError throws, so a null required never reaches the WHERE builder.
        if( required == null )
        {
            throwError(
                1001,
                "DataManagerMYSQL update: required not provided");
        }

        //get to db
        try
        {
            // The WHERE clause uses only the required names, lowercased. It is null if any of them
            // has no value or the list is empty, so an UPDATE never runs unconditionally.
            whereCond = buildWhereCond(tableValues, required);
            if( whereCond == null )
            {
                return throwError(
                    1002,
                    "DataManagerMYSQL update: required WHERE value is missing");
            }

            //create update action
            StringBuffer buf = new StringBuffer(500);
            // The SET list holds every entry, including the required keys, so key columns are
            // assigned their own current values.
            String list = buildUpdateList(tableValues);
            buf.append("UPDATE " + tableName + " SET " + list
                + " WHERE " + whereCond + ";");

            //execute SQL; return
            DataManResult result = new DataManResult(buf.toString());
            executeSQLRequest(
                m_url, 
                m_user, 
                m_password, 
                buf.toString());
            return result;
        }
        catch (SQLException e)
        {
            return throwError(
                120,
                "DataManagerMYSQL update: " + whereCond + ": SQL exception: " + e);
        }
        catch(FrameworkException e)
        {
            return forwardException(e);
        }
        catch (Exception e)
        {
            return throwError(
                1100,
                "DataManagerMYSQL update: " + whereCond + ": Exception: " + e);
        }
    } // end of update

    // ----------------------------------------------------- buildSqlList -----------------------------------------
    private void buildSqlList(
        Properties prop, 
        StringBuffer sqlNames, 
        StringBuffer sqlValues
        )
    {
        Enumeration e = prop.propertyNames();
        String key = null;
        while( e.hasMoreElements() )
        {
            key = (String)e.nextElement();
            createAdd( sqlNames, sqlValues, key, prop );
        }
    }

    private String buildUpdateList(Properties prop)
    {
        StringBuffer buf = new StringBuffer(500);
        Enumeration e = prop.propertyNames();
        String key = null;
        String value = null;
        while( e.hasMoreElements() )
        {
            key = (String)e.nextElement();
            value = prop.getProperty( key );
            if( buf.length() > 0 ){
                buf.append(',');
            }
            // Column names go in as given; only the value is escaped and single-quoted, e.g.
            // name=O'Brien becomes name='O''Brien'.
            buf.append( key + "="  + "'"+dupQuotes(value)+"'" );
        }
        return buf.toString();
    }

    private String buildOrderCond( 
            Vector order
            )
    {
        // Returning null tells select to omit ORDER BY entirely.
        if( order == null || order.size() == 0 )
        {
            return null;
        }
        StringBuffer buf = new StringBuffer(200);
        String item = null;
        for(int i = 0;i < order.size(); i++){
            item = (String) order.get(i);
            if(buf.length() > 0){
                buf.append(',');
            }
            buf.append(item);
        }

        return buf.toString();
    }



    private String buildWhereCond( Properties prop )
    {
        if( prop == null )
        {
            return null;
        }


        // A "$conditional$" entry replaces the AND joiner. Given {a=1, b=2, $conditional$=OR}, the
        // result is "a='1' OR b='2'", in enumeration order.
        String conditional = prop.getProperty("$conditional$");
        if(conditional == null)
        {   
            conditional = " AND ";
        } else {
            conditional = " " + conditional + " ";
        }
        StringBuffer buf = new StringBuffer(500);
        Enumeration e = prop.propertyNames();
        String key = null;
        String value = null;
        while( e.hasMoreElements() )
        {
            key = (String)e.nextElement();
            // The joiner entry is a control value, not a column, so it is never emitted as a
            // condition.
            if( key.equals("$conditional$") )
            {
                continue;
            }
            value = prop.getProperty( key );
            if( buf.length() > 0 )
            {
                buf.append(conditional);
            }
            buf.append( key + "="  + "'"+dupQuotes(value)+"'" );
        }
        // Null rather than "" so callers can tell "no conditions" apart and leave out WHERE.
        if( buf.length() == 0 )
        {
            return null;
        }
        return buf.toString();
    }

    /**
     * Builds an AND-joined condition from the required names only. Unlike the single-argument
     * form, it lowercases each name to match keys already lowercased.
     */
    private String buildWhereCond( Properties prop, Vector required )
    {
        if( prop == null )
        {
            return null;
        }
        if( required == null )
        {
            return null;
        }
        StringBuffer buf = new StringBuffer(500);
        String key = null;
        String value = null;
        for( int i=0; i < required.size(); i++ )
        {
            key = (String)required.elementAt(i);
            key = key.toLowerCase();
            value = prop.getProperty(key);
            if( value == null )
            {
                // One missing required value cancels the whole condition instead of producing a
                // partial WHERE.
                return null;
            }
            if( buf.length() > 0 )
            {
                buf.append(" AND ");
            }
            buf.append( key + "="  + "'"+dupQuotes(value)+"'" );
        }
        if( buf.length() == 0 )
        {
            return null;
        }
        return buf.toString();
    }

    // ----------------------------------------------- createAdd ---------------------------------------
    private void createAdd(
        StringBuffer sqlNames, 
        StringBuffer sqlValues,
        String key,
        Properties prop) 
    {
        // A name and its value are skipped together, which keeps the two lists aligned.
        if( key == null )
        {
            return;
        }
        String value = prop.getProperty( key );
        if( value == null )
        {
            return;
        }
        if( sqlNames.length() > 0 )
        {
            sqlNames.append(',');
        }
        sqlNames.append(key);
        if( sqlValues.length() > 0 )
        {
            sqlValues.append(',');
        }
        sqlValues.append(
            "'" + dupQuotes(value) + "'");
    }

    // ---------------------------------------- encryptProperties -----------------------------------------
    // encrypt items in the list
    public void encryptProperties(
        Properties prop,
        Vector encryptNames)
    {
        // Null inputs leave the properties unchanged.
        if( prop == null )
        {
            return;
        }
        if( encryptNames == null )
        {
            return;
        }
        String name = null;
        for(int i = 0; i < encryptNames.size(); i++){
            name = (String)encryptNames.elementAt(i);
            // Each name is handled on its own, so a failure on one does not stop the rest.
            encryptProperties( prop, name );
        }
        return;
    } // end of encryptProperties


    // ---------------------------------------- encryptProperties -----------------------------------------
    // encrypt the named item
    public void encryptProperties(
        Properties prop,
        String encryptName)
    {
        if( prop == null )
        {
            return;
        }
        if( encryptName == null )
        {
            return;
        }
        String key = null;
        String value = null;
        String encrypt = null;
        try
        {
            value = prop.getProperty( encryptName );
            // Names absent from prop are skipped rather than stored.
            if( value == null )
            {
                return;
            }
            // Any exception here leaves the original value in place, and the caller is not told.
            encrypt = SecurityUtil.encrypt( value );
            prop.setProperty( encryptName, encrypt );
        }
        catch( Exception ex )
        {
            //encryption failures are ignored
        }
        return;
    } // end of encryptProperties

    // ----------------------------------------------- dumpProperties ---------------------------------------
    private String dumpProperties(
        String msg,
       Properties prop )
    {
        if( prop == null )
        {
            return "(empty)";
        }
        Enumeration e = prop.propertyNames();
        String key = null;
        String value = null;
        StringBuffer buf = new StringBuffer(200);
        // Output looks like "msg===**key=a value=1** **key=b value=2** ".
        buf.append(msg + "===");
        while( e.hasMoreElements() )
        {
            key = (String)e.nextElement();
            value = prop.getProperty( key );
            if( value == null )
            {
                continue;
            }
            buf.append( "**key=" + key + " value=" + value + "** " );
        }
        return buf.toString();
    } // end of dumpProperties

    // ----------------------------------------- dumpVector ----------------------------------
    private String dumpVector( Vector vec )
    {
        if( vec == null )
        {
            return "[empty]";
        }
        // An empty vector gives "", a null one "[empty]"; ["a", "b"] gives "a, b".
        String textMessage = "";
        for(int i = 0; i < vec.size(); i++){
            if( textMessage.length() == 0 )
            {
                textMessage = (String)vec.elementAt(i);
            }
            else
            {
                textMessage = textMessage + ", " + (String)vec.elementAt(i);
            }
        }
        return textMessage;
    } // end of dumpVector

    // ------------------------------------------- getLowerProperties -----------------------------------

    private Properties getLowerProperties( Properties prop )
    {
        if( prop == null )
        {
            return null;
        }
        Enumeration e = prop.propertyNames();
        String key = null;
        String value = null;
        String lcKey = null;
        // Builds a new object and leaves the input unchanged. Keys differing only in case collapse
        // to one, and the winner depends on enumeration order.
        Properties lcProp = new Properties();
        while( e.hasMoreElements() )
        {
            key = (String)e.nextElement();
            value = prop.getProperty(key);
            // getProperty returns null for non-String values, so such entries are dropped here.
            if( value != null )
            {
                lcKey = key.toLowerCase();
                lcProp.setProperty( lcKey, value );
            }
        }
        //return the new list
        return lcProp;
    } // end of getLowerProperties


    private String getSelectList(Vector list)
    {
        if( list == null )
        {
            return null;
        }
        StringBuffer buf = new StringBuffer(500);
        String value = null;
        for(int i = 0; i < list.size(); i++){
            value = (String)list.elementAt(i);
            if( buf.length() > 0 )
            {
                buf.append(',');
            }
            // Entries are joined as given, so expressions like "count(*)" pass straight into the
            // SELECT list.
            buf.append(value);
        }
        return buf.toString();
    }

    private Properties getSelectResults(
        Vector list,
        ResultSet resultSet)
    {
        if( list == null )
        {
            return null;
        }
        if( resultSet == null )
        {
            return null;
        }
        //reuse result fields to save creation overhead
        String key = null;
        String value = null;
        Properties prop = new Properties();
        int selectCnt = 0;
        //create value set
        for(int i = 0;i < list.size(); i++){
            key = (String)list.elementAt(i);
            try
            {
            // A name that is not a result column throws; it is treated as a null value.
            value = resultSet.getString( key );
            }
            catch(Exception e)
            {
                value = null;
            }
            if( value != null )
            {
                prop.setProperty( key, value );
                selectCnt++;
            }
        }
        // Null instead of an empty Properties, so callers can skip rows with no data.
        if( selectCnt == 0 )
        {
            return null;
        }
        return prop;
    }   // end of getSelectResults

    
    /**
     * Copies every column of the current row, keyed by the metadata column name with its case
     * kept. Columns with null values are left out.
     */
    private Properties getSelectResults( ResultSet resultSet )
        throws Exception
    {
        int selectCnt = 0;
        if( resultSet == null )
        {
            return null;
        }
        //reuse result fields to save creation overhead
        String key = null;
        String value = null;
        Properties prop = new Properties();
        
        ResultSetMetaData rsmd = resultSet.getMetaData();
        
        int columnCnt;
        columnCnt = rsmd.getColumnCount();

        // JDBC column indexes start at 1, hence the inclusive upper bound.
        for (int i=1;i<=columnCnt;i++){
            try
            {
                key = rsmd.getColumnName( i );
                value = resultSet.getString( key );
            }
            catch(Exception ex)
            {
                value = null;
                // Per-column failures are logged and skipped so the rest of the row is still read.
                m_fw.getLogger().logError(
                    "DataManagerMYSQL: getSelectResults(" 
                        + i + ") - columnCnt="  + columnCnt
                        + " Exception=" + ex, 0 );
                m_fw.getLogger().logMessage(
                    StringUtil.stackTrace(ex), 10 );    
            }
            if( value != null )
            {
                prop.setProperty( key, value );
                selectCnt++;
            }

        } // end of for loop
        if( selectCnt == 0 )
        {
            return null;
        }
        return prop;
    }

    
    // ----------------------------------------- dupQuotes -------------------------------------
    // escape single quotes and backslashes for use inside a MySQL string literal
    private final static String dupQuotes( String s )
    {
        // Capacity is doubled because each character expands to at most two. O'Brien becomes
        // O''Brien, and a\b becomes a\\b.
        StringBuffer buf = new StringBuffer( s.length()*2 );
        char c = '\0';
        for(int i = 0; i < s.length(); i++){
            c = s.charAt( i );
            if( c == '\'' )
            {
                buf.append( "''" );
            }
            else if( c == '\\' )
            {
                buf.append( "\\\\" );
            }
            else
            {
                buf.append( c );
            }
        }
        return buf.toString();
    }  // end of dupQuotes

    // ------------------------------------------- requiredFound -------------------------------------
    // check that all required names are present in the Properties list
    // returns the names that were not found
    // Note: 'required' vector is assumed to contain only names.
    private Vector requiredFound(
        Properties lowDb,
        Vector required)
    {
        // A null list means nothing is required, so the check passes.
        if( required == null )
        {
            return new Vector();
        }
        Vector notFound = new Vector( required.size() );
        String key = null;
        String value = null;
        for(int i = 0; i < required.size(); i++){
            key = (String)required.elementAt(i);
            //check to see if the property exists
            value = lowDb.getProperty(key);
            if( value == null )
            {
                notFound.add( key );
            }
        }
        return notFound;
    }    // end of requiredFound


    /**
     * Throw a standard error
     * @param status error code
     * @param msg message
     * @return DataManResult
     * @throws FrameworkException thrown regardless
     */
    public DataManResult throwError(
        int status,
        String msg)
        throws FrameworkException
    {
        // Logs only when m_fw is set; errors raised from the constructor before initialize are
        // therefore thrown without logging.
        FrameworkException fe = new FrameworkException(status, msg);
        if (m_fw != null){
            fe.logException(m_fw, 0);
        }
        // This method never returns normally. Its DataManResult return type lets callers write
        // "return throwError(...)".
        throw fe;
    }

    private DataManResult forwardException(FrameworkException fe)
        throws FrameworkException
    {
        // The new exception carries only the status and message; it is not logged again, and the
        // original is not attached as its cause.
        int status = fe.getStatus();
        String msg = fe.getMessage();
        FrameworkException fe2 =
            new FrameworkException(status, msg);
        throw fe2;
   }

    private String dump(DataManResult result)
    {
        // Lets error messages be built even when the failure came before any result existed.
        if( result == null )
        {
            return "none";
        }
        return result.dump();
    }

    

} // end of DataManagerMYSQL class
