package org.dordabex.framework.enrichment;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.dordabex.framework.dataModel.EnrichmentRequest;
import org.dordabex.framework.dataModel.EnrichmentResult;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * Processes a ping enrichment request.
 * <p>
 * The reply always contains a timestamp and the Framework version.  When the
 * <code>pingo</code> user is authenticated, the Framework configuration properties
 * are added as well, except for those whose names contain any of the comma separated
 * entries of the property <code>ping.excludePropertyNamesContaining</code>.  If that
 * property is not set, no configuration properties are added.
 * </p>
 * <dl compact = "compact">
 * <dt><b>Pertinent Secondary Classes for More Information:</b></dt>
 * <dd><em>class</em>
 *   {@link org.dordabex.framework.enrichment.RequesterEnrichmentPing}</dd>
 * <dd><em>class</em>
 *   {@link org.dordabex.framework.enrichment.EnrichmentRequester}</dd>
 * <dd><em>class</em>
 *   {@link org.dordabex.framework.enrichment.EnrichmentHandler}</dd>
 * </dl>
 */

public class HandlerEnrichmentPing
  extends EnrichmentHandler
{
  /**
   * Value for the <code>logMessage(String, short)</code> method's
   * <code>index</code> parameter used for success messages.
   */
  public static final short successMessage = 5;

  /**
   * Value for the <code>logMessage(String, short)</code> method's
   * <code>index</code> parameter that identifies a message as informational only.
   */
  public static final short informationOnly = 10;

  /**
   * Value for the <code>logError(String, short)</code> method's
   * <code>index</code> parameter used for errors that lead to an exception.
   */
  public static final short severeThrowException = 0;

  /**
   * Value for the <code>logError(String, short)</code> method's
   * <code>index</code> parameter for severe errors.
   */
  public static final short severeReturnNull = 1;

  //==========================================================================
  // PUBLIC METHODS
  //==========================================================================

  /**
   * Process a ping enrichment request and return the result.
   *
   * @param  enrichmentRequest            Holds the user and authorization code of the caller.
   * @return                              Contains the encoded ping properties.
   * @see                                 org.dordabex.framework.dataModel.EnrichmentRequest
   * @see                                 org.dordabex.framework.dataModel.EnrichmentResult
   *
   * @exception  FrameworkException       Thrown when the Security Manager cannot be located
   *                                      or processing fails otherwise.
   */

  public EnrichmentResult handle(EnrichmentRequest enrichmentRequest)
         throws FrameworkException
  {
    // Establish basic information.

    boolean isSysadmin = false;
    // The same logger is used in both catch blocks, so it is fetched before the try.
    Logger  logger     = m_framework.getLogger();

    try
    {
      // See if the user is right to be given the text of the properties.

      String userID   = enrichmentRequest.getUserID();
      // The auth code is treated as the password for authentication.
      String password = enrichmentRequest.getAuthCode();

      // Only the user "pingo" with a non-empty auth code tries to authenticate. Every other caller
      // gets only the timestamp and version, with no error.
      if ((userID != null) && (userID.equals("pingo"))
          && (password != null) && (password.length() != 0))
      {
        // Locate the security manager.

        org.dordabex.framework.security.SecurityManager securityManager =
          m_framework.getSecurityManager();
        // A missing security manager is a hard error (130), but only on the "pingo" path; other
        // callers never reach it.
        if (securityManager == null)
        {
          String textMessage = "enrichment/HandlerPing:  Unable to locate "
            + "Security Manager";
          logger.logError(textMessage, HandlerEnrichmentPing.severeThrowException);
          throw new FrameworkException(130, textMessage);
        }

        // See if "pingo" can be authenticated.

        try
        {
          // isSysadmin becomes true only if this call returns without throwing. A failed
          // authentication is silently downgraded to the basic reply.
          securityManager.authenticateUser(userID, password);
          isSysadmin = true;
        }
        catch(Exception securityException)
        {
          // Don't do anything - send back just the timestamp and version
        }
      }

      EnrichmentResult enrichmentResult = new EnrichmentResult();

      // Construct a Properties object with the following initial content:
      //
      //   * Timestamp indicating that the Enrichment was received by this
      //     Framework

      Properties pingProperties = new Properties();

      // The timestamp uses Date.toString in the server's default time zone.
      pingProperties.setProperty("ping.Timestamp", (new Date()).toString());

      // Version number.

      String propertyValue = m_framework.getProperty("framework.Version");

      // "[EMPTY]" is sent when the version is not configured, so the key is always present in the
      // reply.
      if (propertyValue == null)
        { pingProperties.setProperty("framework.Version", "[EMPTY]");}
      else
        { pingProperties.setProperty("framework.Version", propertyValue);}

      // Process any exclusion list.

      String   excludeList         = m_framework.getProperty("ping.excludePropertyNamesContaining");
      Properties frameworkProperties = m_framework.getAllProperties();

      // All three must hold. Without the exclusion property, even an authenticated "pingo"
      // receives only the timestamp and version.
      if (isSysadmin && (excludeList != null) && (frameworkProperties != null))
      {
        // Extract the individual elements to exclude

        String[] exclusionList = excludeList.split(",");

        // Visit every property in the Framework properties.

        Enumeration propertyNames = frameworkProperties.keys();

        while (propertyNames.hasMoreElements())
        {

          // The version key is skipped below because it was already set, possibly as "[EMPTY]".
          String nextKey = (String)(propertyNames.nextElement());

          // The version has already been set
          if (nextKey.equals("framework.Version"))
            { continue;}

          // See if this is an element for exclusion.  Start by assuming it's not.

          boolean excludeMe = false;

          // The match is a case-insensitive substring test on untrimmed entries. For example,
          // "pass" excludes "db.Password", but in "a, pass" the second entry is " pass" with a
          // leading space. An empty entry, as from a leading comma, matches every name.
          for (int i = 0; i < exclusionList.length; i++)
          {
            // Do the check

            if (nextKey.toLowerCase().indexOf(exclusionList[i].toLowerCase()) >= 0)
              { excludeMe = true; break;}
          }

          // Include the property unless it is excluded.

          if (! excludeMe)
            { pingProperties.setProperty(nextKey, frameworkProperties.getProperty(nextKey));}
        }
      }

      // Encode the properties for transport via SOAP.

      pingProperties = PropertiesUtil.encodeProperties(pingProperties);

      // Add the properties to the results object

      enrichmentResult.addProperties(pingProperties);

      // Send a message indicating the outcome when everything goes perfectly.

      String textMessage;

      // The log records whether the full property set was sent.
      if (isSysadmin)
        { textMessage = "enrichment/HandlerPing:  responded successfully to \"ping\" from user \"pingo\"";}
      else
      {
        textMessage =
          "enrichment/HandlerPing:  responded successfully to \"ping\" from a non-\"pingo\" user";
      }

      logger.logMessage(textMessage, HandlerEnrichmentPing.successMessage);

      return enrichmentResult;
    }
    catch(FrameworkException fe)
    {
      // Framework errors, including the 130 above, are logged with their stack trace and rethrown
      // unchanged.
      String textMessage = "enrichment/HandlerPing:  FrameworkException caught:  \""
        + fe.getMessage() + "\", stack trace = \"" + StringUtil.stackTrace(fe)
        + "\"";
      logger.logError(textMessage, HandlerEnrichmentPing.severeThrowException);
      throw fe;
    }
    catch(Exception e)
    {
      String textMessage = "enrichment/HandlerPing:  Exception caught:  \""
        + e.getMessage() + "\", stack trace = \"" + StringUtil.stackTrace(e)
        + "\"";
      logger.logError(textMessage, HandlerEnrichmentPing.severeThrowException);
      // Any other error becomes status 1100, with the full text including the stack trace.
      throw new FrameworkException(1100,
                                   textMessage);
    }
  }
}
