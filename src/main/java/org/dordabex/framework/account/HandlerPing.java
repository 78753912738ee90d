package org.dordabex.framework.account;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.dordabex.framework.dataModel.AccountQuery;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.security.SecurityManager;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * <dl>
 * <dt>
 * Purpose:  Framework Account Ping Handler
 * </dt>
 * <dt>
 * Responsibilities:
 * </dt>
 * <dd>
 * Obtain a logical \"dump\" of some of the framework settings
 * </dd>
 * <dt>
 * Style of use:
 * </dt>
 * <dd>
 * Called from framework
 * </dd>
 * <dt>
 * Comments:
 * </dt>
 * <dd>
 * Ping responds with the current date and time and the framework version.
 * For the authenticated "pingo" user, the framework properties whose names
 * do not contain an excluded term are returned as well.
 * </dd>
 * </dl>
 *
 */
public class HandlerPing
  extends AccountHandler {
  /** Log level for the success message */
  public static final short successMessage = 5;

  /** Log level for discretionary information */
  public static final short informationOnly = 10;

  /** Log level for a severe message followed by an exception */
  public static final short severeThrowException = 0;

  /** Log level for a severe message followed by a null return */
  public static final short severeReturnNull = 1;

  /**
   * Handle an incoming client Ping request
   *
   * @param	query
   *            Specific parameters of this request
   * @return Results translatable object of Ping information
   * @exception FrameworkException
   *                Error in the processing of request.
   */
  public AdminManResult handle(AccountQuery query)
    throws FrameworkException {

    //01.  Initialization
    boolean isPinger = false;
    Logger logger = m_framework.getLogger();

    //02.  Surround everything in "try" block
    try {
      //03.  Get user ID and password (authCode); check for "pingo"
      String userID = query.getUserID();
      String password = query.getAuthCode();
      // Only "pingo" with a non-empty password is checked. Every other caller gets the basic reply
      // without the security manager being consulted.
      if (userID != null && userID.equals ("pingo") && password != null && password.length() != 0) {
        //04.  Authenticate the user's security password key
        SecurityManager security = m_framework.getSecurityManager();
        // A missing security manager is an error only for a pingo caller.
        if (security == null) {
          String excText = "account/HandlerPing:  Unable to locate Security Manager" ;
          logger.logError (excText, severeThrowException);
          throw new FrameworkException (130, excText);
        }
        // A failed check is not an error. The caller simply gets the basic reply without the extra
        // properties.
        if (security.checkUser (userID, password)) {
          isPinger = true;
        }
      }

      //05.  Establish result table with some data ("timestamp" and other constants)
      AdminManResult result = new AdminManResult();
      Properties props = new Properties();
      props.setProperty ("ping.Timestamp", (new Date()).toString());
      String versionStr = m_framework.getProperty ("framework.Version");
      // "[EMPTY]" stands in for an unset framework.Version, so that key is always present in the
      // reply.
      if (versionStr == null) {
        props.setProperty ("framework.Version", "[EMPTY]");
      }
      else {
        props.setProperty ("framework.Version", versionStr);
      }

      //06.  Get From Properties entry:  Properties to exclude, add to result if not excluded (asserting are from "pingo" and are not for excluded properties)
      String excList = m_framework.getProperty ("ping.excludePropertyNamesContaining");
      Properties allProps = m_framework.getAllProperties();
      // Extra properties need all three: a verified pingo, an exclusion list and a property set.
      // With no exclusion list configured, nothing extra is returned.
      if (isPinger && excList != null && allProps != null) {
        String[] saExcList = excList.split (",");
        Enumeration propsEnum = allProps.keys();
        while (propsEnum.hasMoreElements()) {
          String thisKey = (String)propsEnum.nextElement();
          // Skipped so the version value set above, including "[EMPTY]", is not overwritten.
          if (thisKey.equals ("framework.Version")) {
            continue;
          }
          boolean excludeMe = false;
          for (int jj=0; jj<saExcList.length; jj++) {
            // This is a substring match that ignores case. The list "password,key" drops
            // "db.Password" and "ssl.keyStore". An empty entry, as in "a,,b", matches every key.
            if (thisKey.toLowerCase().indexOf (saExcList[jj].toLowerCase()) >= 0) {
              excludeMe = true;
              break;
            }
          }
          if (!excludeMe) {
            String propVal = allProps.getProperty (thisKey);
            props.setProperty (thisKey, propVal);
          }
        }
      }

      //07.  Call "encodeProperties" in "PropertiesUtil" against props
      props = PropertiesUtil.encodeProperties (props);

      //08.  Add row to result table
      result.addRow (props);

      //09.  Log success message
      String logMessage;
      if (isPinger) {
        logMessage = "account/HandlerPing:  responded successfully to \"ping\" from user \"pingo\"";
      }
      else {
        logMessage = "account/HandlerPing:  responded successfully to \"ping\" from a non-\"pingo\" user";
      }
      logger.logMessage (logMessage, successMessage);

      //10.  Return "result"
      return result;
    } //beginning of try block

    //11.  Catch "FrameworkException", log error, return FrameworkException to caller
    catch (FrameworkException fe) {
      String excText = "account/HandlerPing:  FrameworkException caught:  \"" +
                       fe.getMessage() + "\", stack trace = \"" +
                       StringUtil.stackTrace (fe) + "\"";
      logger.logError (excText, severeThrowException);
      // The error is logged with its stack trace, then rethrown with its code unchanged.
      throw fe;
    } //end of "FrameworkException catch" block

    //12.  Catch other exceptions, log error, throw new FrameworkException
    catch (Exception e) {
      String excText = "account/HandlerPing:  Exception caught:  \"" +
                       e.getMessage() + "\", stack trace = \"" +
                       StringUtil.stackTrace (e) + "\"";
      logger.logError (excText, severeThrowException);
      // Other exceptions become 1100, carrying the same text that was logged.
      throw new FrameworkException (1100, excText);
    } //end of "other exception catch" block

  } //handle()
}
