/*
 * Adds one object's content to a text index. initialize fetches the text-index manager registered
 * as "ADDOBJECT", and handle passes the request's index id, index profile, object id and content
 * stream to addObject in one call. The returned result carries the object id and transaction id.
 * Framework exceptions are rethrown after logging, and any other exception becomes status 1100.
 */
package org.dordabex.framework.textIndex;

import java.io.InputStream;

import org.dordabex.framework.dataManagement.TextIndexManager;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.TextIndexRequest;
import org.dordabex.framework.dataModel.TextIndexResult;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/**
   Add an object to a text index.
*/

public class HandlerAddObject
  extends TextIndexHandler
{


  private TextIndexManager m_textIndexManager;



  @Override
public void initialize(Framework fw)
{
  super.initialize(fw);
  try {
      // A failure here is only logged, so the manager stays null. handle then fails at addObject
      // with a NullPointerException, which is reported as status 1100.
      m_textIndexManager = fw.getTextIndexManager("ADDOBJECT");
   } 

  catch (Exception e)
   {
      fw.getLogger().logError("HandlerAddObject: Failed to initialize. Exception: " + e, 0);
   }
} // initialize

  @Override
public TextIndexResult handle(TextIndexRequest textIndexRequest)
  throws FrameworkException


{

  ObjectID objectID = textIndexRequest.getObjectID();
  String indexID = textIndexRequest.getIndexID();
  InputStream inputStream = textIndexRequest.getInputStream();
  int versionID = textIndexRequest.getVersionID();
  TransactionID transactionID = textIndexRequest.getTransactionID();
  String indexProfile = getIndexProfile(textIndexRequest);
  // Only a case-insensitive "true" gives true; null or any other value gives false.
  boolean append = "true".equalsIgnoreCase(textIndexRequest.getAppend());

  String message = "Failed to add object " + objectID + " to index " + indexID;


  try {
      m_textIndexManager.addObject(indexID, indexProfile, objectID, inputStream);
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
      // Wraps non-framework errors in status 1100 and keeps the original message text.
      throw new FrameworkException(1100, "HandlerAddObject: " + 
				   e.getMessage());
   }

} // handle

}
