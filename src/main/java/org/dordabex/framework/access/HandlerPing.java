package org.dordabex.framework.access;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.dordabex.framework.dataModel.AccessResult;
import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

public class HandlerPing extends AccessHandler
{
    /**
     * Log levels passed to the logger and the error calls in this handler.
     */
    public static final short         successMessage = 5;
    public static final short    informationOnly = 10;
    public static final short       severeThrowException = 0;
    public static final short           severeReturnNull = 1;

    public HandlerPing()
    {
    }

    /**
     * Handles the "ping" from a client.  Returns some general information back
     * as a response, too.
     *
     * @param		query		contains the user's specifications
     */
    @Override
    public AccessResult handle (Query query) throws FrameworkException {
        boolean isSysadmin = false;
        //obtain your logger here
        Logger logger = m_framework.getLogger();

        String textMessage;

        try
        {

            String sTemp;

            String userID = query.getConsumerID();
            String password = query.getAuthCode();

            // Only user "pingo" with a non-empty password is checked against the security manager;
            // everyone else gets the basic reply.
            if (userID!=null && userID.equals("pingo") &&
                password!=null && password.length()!=0) {

                org.dordabex.framework.security.SecurityManager securityManager = m_framework.getSecurityManager();
                if (securityManager == null)
                {
                    textMessage = "access/HandlerPing:  "
                                  + "Unable to locate Security Manager";

                    logger.logError (textMessage, severeThrowException);
                    throw new FrameworkException (130, textMessage);
                }
                // A failed authentication is swallowed, so a bad password still gets a normal,
                // limited reply instead of an error.
                try {
                    securityManager.authenticateUser(userID, password);

                    //at this point, we know that this is the sysadmin, i.e, user "pingo"
                    isSysadmin = true;
                }
                catch (Exception e) {
                    ;//might want to log that something didn't authenticate properly???
                }
            }


            // use this object for the results
            // of this request
            AccessResult accessResult = new AccessResult();



            // get this Framework's properties...

            Properties pingProperties = new Properties();

            // add the current timestamp
            pingProperties.setProperty("ping.Timestamp", (new Date()).toString());

            // add the product/version

            sTemp = m_framework.getProperty("framework.Version");

            // A missing version is reported as the literal "[EMPTY]" so the key is always present.
            if (sTemp == null)
                pingProperties.setProperty("framework.Version", "[EMPTY]");

            else
                pingProperties.setProperty("framework.Version", sTemp);



            //---------------------------------
            // next part shows how to get to a property, filter it, and add it
            //---------------------------------

            sTemp = m_framework.getProperty ("ping.excludePropertyNamesContaining");

            Properties frameworkProperties = m_framework.getAllProperties();

            // Full framework properties are shown only to an authenticated "pingo"; other callers
            // see only the timestamp and version.
            if (isSysadmin) { //don't let just anyone see everything

                // If no exclusion list is configured, nothing beyond timestamp and version is
                // listed, even for "pingo".
                if (sTemp != null && frameworkProperties != null) {

                    // get all the *VISIBLE* property names ("first choice exclude" used here, rather than "exclude all but")
                    String[] vs = sTemp.split (",");

                    Enumeration propertyNames = frameworkProperties.keys();
                    while (propertyNames.hasMoreElements()) {

                        String propertyName = (String)propertyNames.nextElement();

                        //already recorded
                        if (propertyName.equals("framework.Version")) {
                            continue;
                        }

                        boolean exclusionFound = false;
                        for (int i = 0; i < vs.length; i++) {
                            // Exclusion is a case-insensitive substring match, so an entry "pass"
                            // hides both "db.Password" and "passPhrase"; empty list items would
                            // exclude every name.
                            if (propertyName.toLowerCase().indexOf(vs[i].toLowerCase()) >= 0) {
                                exclusionFound=true;
                                break;
                            }
                        }
                        if (!exclusionFound) {
                            pingProperties.setProperty (propertyName, 
                                                        frameworkProperties.getProperty (propertyName));
                        }
                    }

                } //if sTemp!=null && frameworkProperties != null
            } //if isSysadmin

            //--------------------------------- encode and get ready to publish!!
            pingProperties = PropertiesUtil.encodeProperties (pingProperties);
            // Properties are encoded before being added, so the client receives encoded values.
            accessResult.addProperties (pingProperties);




            //record the success of this operation before leaving!!!
            if (isSysadmin) {
                textMessage = "access/HandlerPing:  " + 
                              "responded successfully to \"ping\" from user \"pingo\"";
            }
            else {
                textMessage = "access/HandlerPing:  " + 
                              "responded successfully to \"ping\" from a non-\"pingo\" user";
            }

            logger.logMessage (textMessage, successMessage);

            return accessResult;
        }
        catch (FrameworkException fe)
        {
            textMessage = "access/HandlerPing:  " + 
                          "FrameworkException caught:  \"" + fe.getMessage()
                          + "\", stack trace = \""
                          + StringUtil.stackTrace(fe)
                          + "\"";

            logger.logError (textMessage, severeThrowException);

            throw fe;
        }
        catch (Exception e) {//need to bundle up in a frameworkExcpetion!!!

            textMessage = "access/HandlerPing:  " + 
                          "Exception caught:  \"" + e.getMessage()
                          + "\", stack trace = \""
                          + StringUtil.stackTrace(e)
                          + "\"";

            logger.logError (textMessage, severeThrowException);

            // Non-framework exceptions become code 1100, carrying the full message including the
            // stack trace.
            throw new FrameworkException (1100, textMessage);
        }
    } //end method
}  //end class HandlerPing
