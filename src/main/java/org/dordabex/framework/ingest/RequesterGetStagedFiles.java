/*
 * Lists the WebDAV directory named by the request's "directoryURL" property and returns each
 * document's properties as one result row. It also adds a "parentURL" result property when a
 * parent is found. Unlike the SOAP requesters in this package, it makes no Ingest service call,
 * because WebDAVUtil does all the work. Failures surface as FrameworkException code 910 for a
 * missing or unreadable directory, or 915 for anything else.
 */
package org.dordabex.framework.ingest;

import java.util.Properties;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.WebDAVUtil;

/**
  * <p>Description: Sends request to Ingest for "GetStagedFiles" service.</p>
  **/

public class RequesterGetStagedFiles extends IngestRequester
{

  /**
    * Sends request to Ingest for "GetStagedFiles" service.
    *
    * @param   rpkg RequestPackage
    * @return  ResultPackage
    * @exception   FrameworkException    if there is a general Framework error.
    */

  public ResultPackage request(RequestPackage rpkg)
        throws FrameworkException
  {
  
    Logger logger;
    logger = m_framework.getLogger();

    ResultPackage resultPackage = new ResultPackage();
    Properties[] docs;

    try {

      Properties rprop = rpkg.getRequestProp();
      String directoryURL = rprop.getProperty("directoryURL");

      // Whitespace counts as missing: "  " trims to "" and is rejected before any network access.
      if (directoryURL == null || directoryURL.trim().equals("")) {
        throw new FrameworkException(910,"Required parameter 'directoryURL' is missing.");
      } else {
        try {
          docs = WebDAVUtil.getDocuments(directoryURL,logger);
          // an empty directory gives null: no rows
          for (int i = 0; docs != null && i < docs.length; i++) {
            resultPackage.setResultRow(docs[i]);
          }
          String parentURL = WebDAVUtil.getParent(directoryURL,logger);

          if (parentURL != null) {
            resultPackage.setResultProp("parentURL",parentURL);
          }
        } catch (Exception ex) {
          throw new FrameworkException(910,"Directory is invalid or not DAV enabled: " + directoryURL+" Exception: "+ex);
        }
      }

      // These status properties are reached only when both WebDAV calls succeeded.
      resultPackage.setResultProp("status","0");
      resultPackage.setResultProp("statusSummary","Success");
      resultPackage.setResultProp("statusMessage","");

    } catch(FrameworkException fe){
      throw fe;
    } catch(Exception ex){
      logger.logError("requesterGetStagedFiles() Exception: "+ex.getMessage(),3);
      throw new FrameworkException(915,"requesterGetStagedFiles() "+ex); 
    }

    return(resultPackage);

  }
}
