/*
 * Reindexes the objects picked out by a SQL where-clause fragment. initialize fetches the
 * "updateObject" text-index manager and opens a MySQL data manager named "sqlManager_MYSQL".
 * handle requires an objectQuery, which getIDs places inside a fixed select joining objects to
 * their collection, project, access group, agreement and producer. processSelect runs that select
 * and collects the object ids, and the whole array goes to updateObject in one call. Unlike the
 * other handlers, a failed initialize throws.
 */
package org.dordabex.framework.textIndex;

import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.dataManagement.DataManagerMYSQL;
import org.dordabex.framework.dataManagement.TextIndexManager;
import org.dordabex.framework.dataModel.DataManResult;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.TextIndexRequest;
import org.dordabex.framework.dataModel.TextIndexResult;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.StringUtil;

/**
 * Index given objectid's.
*/

public class HandlerReindexer
  extends TextIndexHandler
{


  private TextIndexManager m_textIndexManager;
  private DataManagerMYSQL mysql = null;

  @Override
public void initialize(Framework fw)
{
  super.initialize(fw);

  // Update object text index manager and database access

  try {
      m_textIndexManager = m_framework.getTextIndexManager("updateObject");
      try
	{
	  mysql = new DataManagerMYSQL(fw, "sqlManager_MYSQL");
	}
      
      catch (FrameworkException fe)
	{
	  // Inner failures become status 130 and then pass through the outer catch, which logs them
	  // and throws a new 130 carrying that exception's text.
	  throw new FrameworkRuntimeException(130, fe);
	}
      
      catch (Exception ex)
	{
	  throw new FrameworkRuntimeException(130, ex);
	}
   } 

  catch (Exception e)
   {
      m_framework.getLogger().logError(
              "HandlerReindexer: Failed to initialize. Exception: " + e, 0
              );

      // Throwing here stops the handler from being used without a database connection.
      throw new FrameworkRuntimeException(130, "HandlerReindexer: Failed to initialize. Exception: " 
				   + e);
   }
} // initialize

  /**
   Reindex the objects selected by the object query.
*/

  @Override
public TextIndexResult handle(TextIndexRequest textIndexRequest)
  throws FrameworkException


{


  String indexID = textIndexRequest.getIndexID();
  String indexProfile = getIndexProfile(textIndexRequest);
  TransactionID transactionID = textIndexRequest.getTransactionID();
  String objectQuery = textIndexRequest.getObjectQuery();

  // Extract object ids from a query

  try {
     // An empty query is rejected with status 1001 before any SQL runs.
     if (StringUtil.isEmpty(objectQuery))
    {
        throw new FrameworkException(1001,
                 "objectQuery not provided");
    }
     ObjectID[] objectIDs = getIDs(objectQuery);
     m_textIndexManager.updateObject(indexID, indexProfile, objectIDs);
     // The result carries only the transaction id, because many objects were updated.
     return new TextIndexResult(transactionID);
   } 

  catch (FrameworkException fe) {
      m_framework.getLogger().logError(
              "HandlerReindexer: Failed to index for query:" + objectQuery + " exception:" + fe, 0
              );
      throw fe;
   } 

  catch (Exception ex) {
      m_framework.getLogger().logError(
              "HandlerReindexer: Failed to index for query:" + objectQuery + " exception:" + ex, 0
              );
          // Non-framework errors become status 1100, keeping the original message.
          throw new FrameworkException(1100, "HandlerReindexer: " + 
            			   ex.getMessage());
   }

} // handle





  /*
   Build a select of object ids using the given where clause.
  */

  private ObjectID[] getIDs(String cmd)
    throws FrameworkException
{
  // The fragment is placed in parentheses after the join conditions, so it narrows them with AND
  // and may use the aliases do, col, prj, acc, agr and prd. For example, "do.collectionid = 5"
  // ends the select with "and (do.collectionid = 5)".
  String select = "select do.objectid " +
                  "from do_digital_object as do " +
                  "LEFT JOIN ad_collection as col ON do.collectionid = col.collectionid " + 
                  "LEFT JOIN ad_project as prj ON prj.projectid = col.projectid," +
                  "ad_access_group as acc, " + 
                  "ad_agreement as agr, ad_producer as prd " + 
                  " where " +
                  "(do.accessgroupid = acc.accessgroupid and " + 
                  "acc.agreementid = agr.agreementid and agr.producerid = prd.producerid) and (" + cmd + ")"
                  ;
  
  return processSelect(select);
} // getIDs


/* Execute statement.
    
  */
  
  private ObjectID[] processSelect(String select)
    throws FrameworkException
  {
    ObjectID[] retValue;
    
    try   
      {       
	DataManResult dataResult = mysql.cmd(select);
	
	Properties[] rows = dataResult.getRows();
	
	// No rows at all gives status 110.
	if (rows == null || rows.length == 0)
	  {
	    throw setException(110, "SQLManager: no objects found");
	  }
	
	Properties row = null; 
	
	String objectid = null;	
	
        Vector objectIDs = new Vector(rows.length);
	
        for (int i = 0; i < rows.length; i++)
	  {
	    row = rows[i];
	    objectid = row.getProperty("objectid");
	    // Rows without an "objectid" column are skipped.
	    if (objectid != null) 
	      {
		objectIDs.addElement(new ObjectID(objectid));
	      }
	  }
	
	// If every row was skipped, status 110 is raised with a different message than the no-rows
	// case.
	if (objectIDs.size() == 0)
	  {		   
	    throw  setException(110, 	       	
				"SQLManager: no objects extracted");
	  }
	
	m_framework.getLogger().logMessage("HandlerReindexer: objects extracted:" + 
                                             objectIDs.size(), 3); 
	
        retValue = (ObjectID[])objectIDs.toArray(new ObjectID[0]);
      } 
    catch (FrameworkException fe)
      {
	// Framework exceptions from this block, including the 110s above, pass through
	// setException(Exception), which logs them a second time with the "SQLManager exception:"
	// prefix and returns them unchanged.
	throw setException(fe);
      }
    
    catch (Exception ex)
      {
	throw setException(ex);
      }
    return retValue;
  } // processSelect



  /**
   * Logs and flushes, then returns the exception without throwing it; callers must throw it
   * themselves.
   */
  private FrameworkException setException(int status, String msg)
  throws FrameworkException
{
  m_framework.getLogger().logError(msg, 10);
  m_framework.getLogger().flush();
  return new FrameworkException(status, msg);
} // setException

private FrameworkException setException(Exception ex)
  throws FrameworkException
{
  String msg = "SQLManager exception:" + ex.toString();
  m_framework.getLogger().logError(msg, 10);
  m_framework.getLogger().flush();
  // A FrameworkException keeps its own status; anything else is wrapped as 1100.
  if (ex instanceof FrameworkException) {
      return (FrameworkException)ex;
   }
  else {
      return new FrameworkException(1100, ex);
   }
} // setException

}
