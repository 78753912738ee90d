/*
 * Turns a caller-supplied condition into a MySQL select of digital object ids, joined across
 * collection, project, access group, agreement and producer tables, and returns the ids found.
 * initialize must run first: it stores the framework, whose logger every error path uses, and
 * builds the data manager, leaving it null if that fails. process checks the condition,
 * processQuery builds the SQL and processSelect runs it and collects the ids; every failure is
 * logged, flushed and surfaces as a FrameworkException.
 */
package org.dordabex.framework.dataManagement;

import java.util.Properties;

import org.dordabex.framework.dataModel.DataManResult;
import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.dataModel.QueryResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/**
 * This class processes a query to DataManager
 *
 */
public class SQLManager_MYSQL implements QueryManager
{
    protected DataManagerMYSQL mysql = null;
    private Framework m_fw = null;

    /**
     * This is the method is used to initialize the component.
     */
    public void initialize(Framework fw)
    {
        m_fw = fw;

        // create a mysql data manager
        try{
            mysql = new DataManagerMYSQL(fw,"sqlManager_MYSQL");
        }
        catch (FrameworkException fe){
            mysql = null;
            //do not process exception
        }
        catch (Exception ex){
           mysql = null;//do not process exception
        }
    }

    /**
     * This is the method used to process a query
     *
     * @param query is the query to process
     */
    public QueryResult process(Query query) throws FrameworkException
    {
        String cmd = query.getProperty("query");
        if (cmd != null ) return processQuery(query);
        // A query without a "query" property is rejected with status 1002 before any SQL is built.
        throw setException(1002,"query parameter required for this process");
    }


    // perform the query
    private QueryResult processQuery(Query query)
    throws FrameworkException
    {
        // process the query
        String cmd = query.getProperty("query");
        // The caller's condition is wrapped in parentheses and ANDed after the join conditions, so
        // a condition such as "a or b" stays grouped and cannot override the access group,
        // agreement and producer matching.
        String select = "select do.objectid" +
                " from do_digital_object as do"+
                " LEFT JOIN ad_collection as col ON do.collectionid = col.collectionid"+
                " LEFT JOIN ad_project as prj ON prj.projectid = col.projectid,"+
                "ad_access_group as acc, ad_agreement as agr, ad_producer as prd "+
                " where (do.accessgroupid = acc.accessgroupid and acc.agreementid = agr.agreementid and agr.producerid = prd.producerid)"+
                " and (" + cmd + ")";
        return processSelect(select);
    }


    // process the select
    private QueryResult processSelect(String select)
    throws FrameworkException
    {
        try{
           // do the select
           DataManResult dataResult = mysql.cmd(select);
           Properties[] rows = dataResult.getRows();
            // no path
            if (rows==null || rows.length == 0) {
                throw setException(110,"SQLManager: no objects found");
            }

            // get each row
            Properties row = null;
            String objectid = null;
            QueryResult queryResult = new QueryResult();
            for (int i=0;i<rows.length;i++)
            {
              row = rows[i];
              objectid = row.getProperty("objectid");
              // Rows lacking an objectid value are skipped; if every row lacks one, the count
              // stays 0 and status 110 follows below.
              if (objectid != null ) queryResult.addObjectID(objectid);
            }//for

            if (queryResult.getObjectIDCnt() == 0)
            {
                throw setException(110,"SQLManager: no objects extracted");
            }//if
            m_fw.getLogger().logMessage("SQLManager: objects extracted:" + queryResult.getObjectIDCnt(), 10);
            return queryResult;
        } //try

        catch (FrameworkException fe)
        {
            // The status 110 exceptions thrown above land here and pass through
            // setException(Exception), which logs them again and returns them unchanged.
            throw setException(fe);
        }
        catch (Exception ex)
        {
            throw setException(ex);
        }
    }


    //log an error
    private FrameworkException setException(int status,String msg)
    throws FrameworkException
    {
        m_fw.getLogger().logError(msg, 10);
        m_fw.getLogger().flush();
        // Returned rather than thrown, so callers write "throw setException(...)" and the compiler
        // sees the path end.
        return new FrameworkException(status,msg);
    }


    //log a framework exception
    private FrameworkException setException(Exception ex)
    throws FrameworkException
    {
        String msg = "SQLManager exception:" + ex.toString();
        m_fw.getLogger().logError(msg, 10);
        m_fw.getLogger().flush();
        if (ex instanceof FrameworkException)
        {
           return (FrameworkException)ex;
        }
        else
        {
          // Any exception that is not already a FrameworkException, including a failed select, is
          // wrapped with status 1100.
          return new FrameworkException(1100,ex);
        }//else

    }
}
