package org.dordabex.framework.enrichment;

import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.dataManagement.DataManagerMYSQL;
import org.dordabex.framework.dataModel.DataManResult;
import org.dordabex.framework.dataModel.EnrichmentRequest;
import org.dordabex.framework.dataModel.EnrichmentResult;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.StringUtil;

/*
 * <p>
 * For indexing a list of objects based on dynamic criteria 
 * </p>
 * <h4>Configurable Framework Properties</h4>
 *<br><code>none</code>
 */


public class HandlerEnrichment
  extends EnrichmentHandler
{
  /**
   * Prefix for every log and exception text from this handler, so entries can be traced back to
   * it.
   */
  private static final String NAME = "HandlerEnrichment";
  private static final String message = NAME + ": ";
  /**
   * Created in initialize and null until then; handle must not run before initialize.
   */
  private DataManagerMYSQL   mysql = null;
  
  /**
   * Purpose:
   *  - initializes this handler (EnrichmentHandler)
   *
   * Pre-conditions:
   *  -none
   *
   * @param IN fw 
   *     The framework of the invoking application.
   */
  
  public void initialize(Framework fw)
  
  {
    // Must run first because it sets m_framework, which the next line and every log call rely on.
    super.initialize(fw);
    try
    {
      m_manager = m_framework.getEnrichmentManager();
      try
      {
        // Checked failures are wrapped as runtime errors with status 130, so initialize keeps a
        // signature with no checked exceptions.
        mysql = new DataManagerMYSQL(fw,"sqlManager_MYSQL");
      }
      catch (FrameworkException fe)
      { throw new FrameworkRuntimeException(130,fe); }
      catch (Exception ex)
      { throw new FrameworkRuntimeException(130,ex); }
    }
    catch (Exception e)
    {
      // This outer catch also traps the FrameworkRuntimeException thrown just above, so every
      // failure is logged once and rethrown as a single 130 carrying the message text.
      m_framework.getLogger().logError(message+"Failed to initialize. Exception: " + e,0);
      throw new FrameworkRuntimeException(130, message+"Failed to initialize. Exception: "+e);
    }
  }

   /** 
   * Purpose:
   *  - performs a DO search based on the sql clause provided
   *  - enriches the objects found
   *  - return status of success     
   *         
   *         
   * Pre-conditions:
   *  - the request is filled with the objectQuery
   *     
   * @param IN request 
   *     The parameter bundle.
   * @return 
   *     The result bundle.
   * @throws FrameworkException 
   * @see    org.dordabex.framework.dataModel.EnrichmentResult
   * @see    org.dordabex.framework.dataModel.EnrichmentRequest
   */
  
  public EnrichmentResult handle(EnrichmentRequest request)
    throws FrameworkException
  {
    String enrichmentID = request.getEnrichmentID();
    TransactionID transactionID = request.getTransactionID();
    String objectQuery = request.getObjectQuery();
    try
    {
      // An empty query is rejected with 1001 before any SQL is built; otherwise the WHERE clause
      // would end in "and ()".
      if (StringUtil.isEmpty(objectQuery)) throw new FrameworkException(1001, "objectQuery not provided");
      
      // getIDs throws 110 when nothing matches, so enrichObject never receives an empty array.
      ObjectID[] objectIDs = getIDs(objectQuery); 
      
      // process the enrichment
      m_manager.enrichObject(enrichmentID, objectIDs);
      
      // define the result vehicle
      EnrichmentResult result = new EnrichmentResult(transactionID);

      return result;
    }
    catch (FrameworkException fe)
    {
      // Framework errors keep their own status (for example 110 for no objects) and are rethrown
      // unchanged.
      m_framework.getLogger().logError(message+"Failed to index for query:"+objectQuery+" exception:"+fe,0);
      throw fe;
    }
    catch (Exception ex)
    {
      // Any other error is logged with its stack trace at level 10 and becomes status 1100.
      m_framework.getLogger().logError(message+"Failed to index for query:"+objectQuery+" exception:"+ex,0);
      m_framework.getLogger().logError(message+StringUtil.stackTrace(ex),10);
      throw new FrameworkException(1100,message+ex.getMessage());
    }
  }
  
  /**
   * Gets a list of ids based on the query
   * @param cmd
   */
  private ObjectID[] getIDs(String cmd)
    throws FrameworkException
  {
    // cmd is pasted in as a bracketed condition over the aliases do, col, prj, acc, agr and prd.
    // The brackets stop an OR inside cmd from bypassing the join conditions. For example,
    // "do.collectionid = 5" ends the statement with "and (do.collectionid = 5)". The left joins
    // keep objects that have no collection or project. The comma joins drop any object whose
    // access group, agreement and producer chain is incomplete.
    String select = 
        "select " +
         "do.objectid " +
         "from do_digital_object as do " + 
         "LEFT JOIN ad_collection as col ON do.collectionid = col.collectionid " +
         "LEFT JOIN ad_project as prj ON prj.projectid = col.projectid," +
         
          "ad_access_group as acc, " +
         "ad_agreement as agr, " +
         "ad_producer as prd  " +
        "where " +
         "(do.accessgroupid = acc.accessgroupid " +
          "and acc.agreementid = agr.agreementid " +
          "and agr.producerid = prd.producerid) " +
          "and (" + cmd + ")";
    // process each
    return processSelect(select);
  }
  
  /**
   * Parses thru the result set and
   * gets a list of objectids (bundled into elements)
   * @params
   * @throws
   */
  private ObjectID[] processSelect(String select)
    throws FrameworkException
  {
    try
    {
      DataManResult dataResult = mysql.cmd(select); 
       
      Properties[] rows = dataResult.getRows();
      // No rows means status 110.
      if ((rows == null) || (rows.length == 0)) throw setException(110, "SQLManager: no objects found");
      
      Properties row = null;
      String objectid = null;
      Vector<ObjectID> objectIDs = new Vector(rows.length);
      
      for (int i = 0; i < rows.length; i++)
      {
          row = rows[i];
          objectid = row.getProperty("objectid");
          // Rows without an objectid are skipped, so rows can exist and still yield nothing; the
          // check below covers that case.
          if (objectid != null) objectIDs.addElement(new ObjectID(objectid));
      }
      
      if (objectIDs.size() == 0) throw setException(110, "SQLManager: no objects extracted");
      
      m_framework.getLogger().logMessage(message + "objects extracted:" + objectIDs.size(), 3);
      return objectIDs.toArray(new ObjectID[0]);
    }
    catch (FrameworkException fe)
    {
      // The 110 thrown above is caught here and logged a second time, then rethrown as the same
      // instance, so its status survives.
      throw setException(fe);
    }
    catch (Exception ex)
    {
      throw setException(ex);
    }
  }
  
  // Logs the message and returns an exception for the caller to throw.
  private FrameworkException setException(int status, String msg)
    throws FrameworkException
  {
    // The exception is returned rather than thrown, so call sites read "throw setException(...)".
    // The flush makes sure the message is written before the exception propagates.
    m_framework.getLogger().logError(msg,10);
    m_framework.getLogger().flush();
    return new FrameworkException(status,msg);
  }
  
  private FrameworkException setException(Exception ex)
    throws FrameworkException
  {
    String msg = "SQLManager exception:" + ex.toString();
    m_framework.getLogger().logError(msg,10);
    m_framework.getLogger().flush();
    // Framework exceptions pass through with their status; anything else is wrapped as 1100.
    if (ex instanceof FrameworkException) return (FrameworkException)ex;
    return new FrameworkException(1100,ex);
  }
}
