/*
 * Runs a full-text query through a TextIndexClient and turns the returned rows into a QueryResult
 * of object IDs. initialize must be called first, because it stores the framework and creates the
 * client that processQuery uses. process requires a query property, and processQuery sends a
 * Search request carrying the query and indexID. An empty row set and a set with no objectID
 * values both end in status 110, and every failure is logged through setException.
 */
package org.dordabex.framework.dataManagement;

import java.util.Properties;

import org.dordabex.framework.client.TextIndexClient;
import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.dataModel.QueryResult;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/**
 * Implementation of QueryManager that interfaces to 
 * Full text text indices
 *
**/
public class QueryManager_XTF
implements QueryManager
{
    /**
     * Created fresh by initialize; null until then.
     */
    protected TextIndexClient m_client = null;
    private Framework m_framework = null;

    public void initialize(Framework framework)
    {
        m_framework = framework;
        m_client = new TextIndexClient();
    }

    public QueryResult process(Query query)
    throws FrameworkException
    {
        String cmd = query.getProperty("query");
        if (cmd != null)
        {
            return processQuery(query);
        }
        throw setException(1002, 
            "query parameter required for this process");
    }

    private QueryResult processQuery(Query query)
    throws FrameworkException
    {

        try
        {
            String xtfQuery = query.getProperty("query");
            String indexID = query.getProperty("indexID");
            RequestPackage request = new RequestPackage();
            request.setRequestProp("query", xtfQuery);
            request.setRequestProp("indexID", indexID);
            request.setRequestProp("requestType", "Search");
            // A null result here would raise a NullPointerException on the next line, which the
            // generic catch wraps with status 1100.
            ResultPackage result = m_client.request(request);
            Properties[] rows = result.getResultRows();
            if ((rows == null) ||(rows.length == 0))
            {
                throw setException(110, 
                    "QueryManager_XTF: no objects found");
            }

            Properties row = null;
            String objectid = null;
            QueryResult queryResult = new QueryResult();
            for (int i = 0; i < rows.length; i++)
            {
                row = rows[i];
                // Rows lacking objectID are dropped; for example, three rows with one missing
                // objectID give a count of 2.
                objectid = row.getProperty("objectID");
                if (objectid != null)
                {
                    queryResult.addObjectID(objectid);
                }
            }
            // Rows can exist yet yield no IDs, so this second check is separate from the
            // empty-rows check above.
            if (queryResult.getObjectIDCnt() == 0)
            {
                throw setException(110, 
                    "QueryManager_XTF: no objects extracted");
            }
            m_framework.getLogger().logMessage(
                "QueryManager_XTF: objects extracted:" + 
                        queryResult.getObjectIDCnt(), 10);
            return queryResult;
        }
        catch (FrameworkException fe)
        {
            // The exception is logged a second time here and rethrown unchanged, so a status such
            // as 110 survives.
            throw setException(fe);
        }
        catch (Exception ex)
        {
            throw setException(ex);
        }
    }

    private FrameworkException setException(int status, String msg)
    throws FrameworkException
    {
        m_framework.getLogger().logError(msg, 10);
        m_framework.getLogger().flush();
        return new FrameworkException(status, msg);
    }

    private FrameworkException setException(Exception ex)
    throws FrameworkException
    {
        String msg = "QueryManager_XTF exception:" +
            ex.toString();
        m_framework.getLogger().logError(msg, 10);
        m_framework.getLogger().flush();
        if (ex instanceof FrameworkException)
        {
            return (FrameworkException)ex;
        }
        // Any exception that is not a FrameworkException is wrapped with status 1100, and its text
        // has already been logged.
        return new FrameworkException(
            1100, ex);
    }
}
