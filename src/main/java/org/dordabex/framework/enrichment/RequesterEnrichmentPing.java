package org.dordabex.framework.enrichment;

import java.util.Vector;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * Constructs, sends, receives and decodes a ping enrichment request.
 * <p>
 * The request is singular, and not batch.
 * </p>
 * <hr>
 * <table cellpadding = 2 border = 2 summary = "none">
 * <tr><td colspan = 2><b>Commonly Used Configuration Properties</b></td></tr>
 * <tr><td><code><i>enrichmentClient.ServiceURL</i></code></td>
 * <td>The Enrichment requester's server/URL.</td></tr>
 * </table>
 * <hr>
 * <table cellpadding = 2 border = 2 summary = "none">
 * <tr><td colspan = 2><b>Related Classes</b></td></tr>
 * <tr><td><code>EnrichmentRequester</code></td>
 * <td>Parent class.</td></tr>
 * <tr><td><code>HandlerEnrichmentPing</code></td>
 * <td>The handler that answers the ping on the Framework side.</td></tr>
 * <tr><td><code>RequestPackage</code></td>
 * <td>A wrapper for a generic request.</td></tr>
 * <tr><td><code>ResultPackage</code></td>
 * <td>A wrapper for a generic result.</td></tr>
 * </table>
 */

public class RequesterEnrichmentPing
  extends EnrichmentRequester
{
  //==========================================================================
  // MANIFEST FIELDS
  //==========================================================================

  /**
   * Value for the <code>logMessage(String, short)</code> method's <code>index</code> parameter
   * used for success messages.
   */

  public static final short successMessage = 5;

  /**
   * Value for the <code>logMessage(String, short)</code> method's <code>index</code> parameter
   * that identifies a message as of purely informational interest.
   */

  public static final short informationOnly = 10;

  /**
   * Value for the <code>logError(String, short)</code> method's <code>index</code> parameter
   * used for errors that lead to an exception.
   */

  public static final short severeThrowException = 0;

  /**
   * Value for the <code>logError(String, short)</code> method's <code>index</code> parameter
   * for severe errors.
   */

  public static final short severeReturnNull = 1;

  //==========================================================================
  // PUBLIC METHODS
  //==========================================================================

  /**
   * Send a ping request and return the reply.
   *
   * @param  requestPackage            The ping request parameters.
   *
   * @return                           The reply parameters, attachments and result rows.
   *
   * @exception  FrameworkException    Thrown when sending or decoding the request fails.
   */

  public ResultPackage request(RequestPackage requestPackage)
         throws FrameworkException
  {
    // Establish basic variables

    Logger logger=m_framework.getLogger();

    // Main processing

    try
    {
      String requestType = "Ping";
      // The descriptor must be set before makeMessage.
      setMessageDescriptor(requestType);

      // Start preparing the SOAP message

      SOAPMessage soapMessage = makeMessage();

      //     Populate the soap msg with the request package info
      soapMessage = prepareMessage(soapMessage,requestPackage);

      //     Make a text node from the requestType property and attach it.

      requestPackage.setRequestProp("requestType",requestType);
      // The requestType property is set just before this, because makeTextNode reads it from the
      // package.
      soapMessage = makeTextNode(soapMessage,requestPackage,"requestType");

      // Pass the request and get the response

      SOAPMessage response = send(soapMessage,getServiceURLFromProperty(m_framework,"enrichmentClient.ServiceURL"));

      // Log a report of the attachments received.

      String textMessage = "enrichment/RequesterPing:  Reply has the following attachments:  \"" + SOAPUtil.getAttachmentReport(response) + "\"";
      // The attachment report is logged at the informational level only.
      logger.logMessage(textMessage,RequesterEnrichmentPing.informationOnly);

      // Instantiate the response object

      ResultPackage resultObj = new ResultPackage();

      // Extract the parameters

      resultObj = SOAPUtil.unpackResponseParameters(resultObj,response);

      // Gather up the attachments.

      resultObj = receiveAttachments(response,resultObj);

      // Unpack the result-values list.

      Vector resultRows = SOAPUtil.unpackDecodeTable(response,"resultRows","resultRow",logger);

      // Report on the quantity of results.

      if ((resultRows == null) || (resultRows.size() == 0))
      { textMessage = "enrichment/RequesterPing:  Reply has no rows";}
      else
      { textMessage = "enrichment/RequesterPing:  Reply has " + resultRows.size() + " row(s)";}

      // Both a null table and an empty table are reported as no rows.
      logger.logMessage(textMessage,RequesterEnrichmentPing.successMessage);

      // Add the values to the result object for return to caller

      resultObj.setResultRows(resultRows);

      // The reply's status is not checked here, so a non-zero status reaches the caller inside the
      // result.
      return resultObj;
    }
    catch(FrameworkException fe)
    {
      // Pass routine Framework Exceptions on to the caller.

      throw fe;
    }
    catch(Exception ex)
    {
      String textMessage = "enrichment/RequesterPing:  Exception caught:  \"" + ex.getMessage() + "\", stack trace = \"" + StringUtil.stackTrace(ex) + "\"";
      logger.logError(textMessage,RequesterEnrichmentPing.severeThrowException);
      // Framework errors are passed on unchanged. Any other error becomes 1100, with the stack
      // trace included in the message.
      throw new FrameworkException(1100,textMessage);
    }
  }
}
