package org.dordabex.framework.admin;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.dataModel.AdminQuery;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/** <p>Handles a "ping" SOAP message.  <code>HandlerPing.handle()</code>
 * tests credentials using <code>AdminQuery.getAdmin()</code> and
 * <code>AdminQuery.getAuthCode()</code>, and returns an
 * <code>AdminManResult</code>, ready for transmission back to the SOAP
 * originator.</p>
 *
 * <p>A caller with the username "pingo" and a valid password also gets the
 * remaining framework properties back.</p>
 */
public class HandlerPing extends AdminHandler  {

        /** <code>severe</code> parameter for a success statement */
        public static final short successMessage = 5;

        /** <code>severe</code> parameter for an <code>informationOnly</code> statement */
        public static final short informationOnly = 10;

        /** <code>severe</code> parameter for a <code>FrameworkException</code> statement */
        public static final short severeThrowException = 0;

        /** <code>severe</code> parameter for a <code>null</code> return statement */
        public static final short severeReturnNull = 1;

        /** <p>Sends back a <code>ping</code> <code>AdminManResult</code> message.  The return
         *  <code>AdminManResult</code> holds a <code>ping.Timestamp</code> key-value pair, a
         *  <code>framework.Version</code> key-value pair, and a possible list of other
         *  key-value pairs.</p>
         *
         *  <p>The other framework properties are only returned to the "pingo" user.  Key-value
         *  pairs whose names contain any of the comma-separated values of the
         *  <code>ping.excludePropertyNamesContaining</code> framework property are left out.
         *  (Note:  The <code>framework.Version</code> key-value pair is passed back regardless.)</p>
         */
        public AdminManResult handle (AdminQuery p_query) throws FrameworkException {

                // Any caller gets the timestamp and version back; only an authenticated "pingo"
                // user gets the other properties.
                org.dordabex.framework.security.SecurityManager securityManager;
                AdminManResult                                            adminManResult;
                String                                                    frameworkVersion;
                Properties                                                adminManProp;
                boolean                                                   passedCorrectPwd = false;
                Logger  logger    = m_framework.getLogger();
                String                                                    textErrorMessage;
                try {

                        String userID = p_query.getAdmin();
                        String password = p_query.getAuthCode();

                        textErrorMessage = "admin/HandlerPing: " + userID;
                        // Uses severity 0, so every ping is logged together with the user ID it
                        // came with.
                        logger.logMessage (textErrorMessage, severeThrowException);

                        // An empty or null password skips the credential check, so such a caller
                        // is treated as an ordinary ping.
                        if(userID != null && userID.equals("pingo") && password != null && password.length() != 0) {

                            securityManager = m_framework.getSecurityManager();
                            if         (securityManager == null) {
                                textErrorMessage = "admin/HandlerPing:  Unable to locate Security Manager";
                                logger.logError(textErrorMessage, severeThrowException);

                                // Status 130 is thrown only when the security manager is missing
                                // for a "pingo" request, not for other users.
                                throw new FrameworkException(130, textErrorMessage);
                            }

                            // If we have a request w/"pingo" user, then we can pass the
                            // remaining framework properties back.
                            //
                            else if (securityManager.checkUser(userID, password)) {
                                // A wrong password does not throw; the ping still succeeds, just
                                // without the extra properties.
                                passedCorrectPwd = true;
                            }
                        }

                        adminManResult = new AdminManResult();
                        adminManProp = new Properties();
                        adminManProp.setProperty("ping.Timestamp", (new java.util.Date()).toString());

                        frameworkVersion = m_framework.getProperty("framework.Version");
                        if (frameworkVersion == null) {
                            // The key is always present in the reply; "[EMPTY]" marks a missing
                            // version.
                            adminManProp.setProperty("framework.Version", "[EMPTY]");
                        }
                        else
                            adminManProp.setProperty("framework.Version", frameworkVersion);

                        String excludeList              = m_framework.getProperty("ping.excludePropertyNamesContaining");
                        Properties allProperties        = m_framework.getAllProperties ();

                        // If a different userID was sent, we won't return the remaining properties.
                        //
                        if ((passedCorrectPwd) && (excludeList != null) && (allProperties != null)) {
                            // A plain split keeps surrounding spaces, so " pass" only matches
                            // names that contain the space.
                            String[]            exclusions      = excludeList.split(",");
                            Enumeration         namesOfProps    = allProperties.keys();
                            boolean             excludeMe;
                            int                 ctr;
                            String              nameOfProp;

                            // Copy every property whose name contains none of the exclusions.
                            while           (namesOfProps.hasMoreElements()) {
                                nameOfProp  = (String)namesOfProps.nextElement();

                                // The framework version is already set.
                                if      (nameOfProp.equals("framework.Version"))
                                    continue;

                                excludeMe = false;
                                for(ctr = 0; ctr < exclusions.length; ctr++) {
                                    // The match is a case-insensitive substring: the exclusion
                                    // "pass" removes "db.Password".
                                    if     (nameOfProp.toLowerCase().indexOf(exclusions[ctr].toLowerCase()) >= 0) {
                                        excludeMe = true;
                                        break;
                                    }
                                }

                                if      (!excludeMe)
                                    adminManProp.setProperty(nameOfProp, allProperties.getProperty(nameOfProp));
                            }

                        }

                        // The properties are encoded before they are added as the single row of
                        // the result.
                        adminManProp = PropertiesUtil.encodeProperties(adminManProp);
                        adminManResult.addRow(adminManProp);

                        if (passedCorrectPwd)
                            textErrorMessage = "admin/HandlerPing:  responded successfully to \"ping\" from " +
                                "user \"pingo\"";
                        else
                            textErrorMessage = "admin/HandlerPing:  responded successfully to \"ping\" from " +
                                "a non-\"pingo\" user";
                        logger.logMessage (textErrorMessage, successMessage);

                        return adminManResult;

                }
                catch (FrameworkException   fe) {
                    textErrorMessage = "admin/HandlerPing:  FrameworkException caught:  \"" +
                        fe.getMessage() + "\", stack trace = \"" + StringUtil.stackTrace(fe) + "\"";
                    logger.logError (textErrorMessage, severeThrowException);

                    throw fe;
                }
                catch (Exception   e) {
                    textErrorMessage = "admin/HandlerPing:  Exception caught:  \"" +
                        e.getMessage() + "\", stack trace = \"" + StringUtil.stackTrace(e) + "\"";
                    logger.logError (textErrorMessage, severeThrowException);

                    // Any other exception becomes status 1100, with the message and stack trace
                    // included in its text.
                    throw new FrameworkException(1100, textErrorMessage);
                }
        }
}
