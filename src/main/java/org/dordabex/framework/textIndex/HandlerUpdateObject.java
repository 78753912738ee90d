/*
 * Updates a batch of objects in a text index. initialize fetches the "updateObject" text-index
 * manager and only logs a failure. handle passes the request's object id array, with its index id
 * and index profile, to updateObject in one call. The result carries the request's single object
 * id and its transaction id. Framework exceptions are rethrown after logging, and any other
 * exception becomes status 1100.
 */
package org.dordabex.framework.textIndex;

import org.dordabex.framework.dataManagement.TextIndexManager;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.TextIndexRequest;
import org.dordabex.framework.dataModel.TextIndexResult;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/**
   Update a batch of objects in a text index.
*/

public class HandlerUpdateObject
  extends TextIndexHandler
{


  private TextIndexManager m_textIndexManager;



  @Override
public void initialize(Framework fw)
{
  super.initialize(fw);
  try {
      m_textIndexManager = fw.getTextIndexManager("updateObject");
   } 

  catch (Exception e)
   {
      fw.getLogger().logError("HandlerAddObject: Failed to initialize. Exception: " + e, 0);
   }
} // initialize

  /**
   Do a batched update.
*/

  @Override
public TextIndexResult handle(TextIndexRequest textIndexRequest)
  throws FrameworkException


{

  ObjectID objectID = textIndexRequest.getObjectID();
  // The array is what gets updated; the single objectID appears only in the log messages and the
  // result.
  ObjectID[] objectIDs = textIndexRequest.getObjectIDs();
  String indexID = textIndexRequest.getIndexID();
  String indexProfile = getIndexProfile(textIndexRequest);
  int versionID = textIndexRequest.getVersionID();
  TransactionID transactionID = textIndexRequest.getTransactionID();
  boolean append = "true".equalsIgnoreCase(textIndexRequest.getAppend());

  String message = "Failed to add object " + objectID + " to index " + indexID;


  try {
      m_textIndexManager.updateObject(indexID, indexProfile, objectIDs);
      // Holds the request's single object id, not the batch, and that id may be null when only the
      // array was given.
      return new TextIndexResult(objectID, transactionID);
   } 

  catch (FrameworkException fe)
   {
      m_framework.getLogger().logError("HandlerAddObject: Failed to add version: " + objectID, 0);
      throw fe;
   } 

  catch (Exception e)
   {
      m_framework.getLogger().logError("HandlerAddObject: Failed to add version: " + objectID, 0);
      // Non-framework errors become status 1100 with the original message text.
      throw new FrameworkException(1100, "HandlerAddObject: " + 
				   e.getMessage());
   }

} // handle

}
