package org.dordabex.framework.dataManagement;

import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.dataModel.QueryResult;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 * Interface for Query components
 *
**/
public interface QueryManager
extends FrameworkComponent
{
    /**
     * Processes the supplied query
     *
     * @param query query to process
     *
     * @return QueryResult    holds results of processed query
     *
     * @exception FrameworkException
     *
    **/
    public QueryResult process(Query query)
    throws FrameworkException;
}
