/*
 * Runs a fixed, ordered sequence of account requests through one AccountClient. Each request is a
 * fresh RequestPackage whose authCode, service and user IDs mostly come from the QA properties
 * file. The client and its logger are created first, the properties are loaded through that
 * logger, and every test reuses both. Each result is logged as text. A failing request is logged
 * and, except for the GetProfile call without an authCode, ends the run by throwing a
 * FrameworkException. Later steps build on earlier ones: a member is removed from an access group
 * and then added back, and a user's state and email are set and then cleared.
 */
package org.dordabex.framework.qa;

import java.util.Properties;

import org.dordabex.framework.client.AccountClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * Driver for Account.
 */

public class AccountTestSimple
    extends QABase
{
   
    /** 
     * Execute account operations. 
     * @param args		Command line arguments are ignored
     */
 
    
    public static void main(String[] args)
        throws FrameworkException
    {
        // Starts as null so the catch below can tell whether the client got far enough to hand
        // back a logger.
        Logger logger=null;
        
        // Create the client
        AccountClient client;
        try 
        {
          // Any exception from construction or from getLogger is turned into a FrameworkException,
          // so main never goes on without a client.
          client = new AccountClient(); 
          logger = client.getLogger();

        } catch (Exception ex) {

            String textMessage = "AccountTestSimple:  Unable to create a new "
                + "instance of \"AccountClient\".  Exception:  \"" 
                + ex.getMessage() + "\".  Stack trace = \"" 
                + StringUtil.stackTrace(ex) + "\"";
            // no logger is available when the client could not be created
            if (logger != null) {
                logger.logError(textMessage, 0);
            }
            // Rethrown even after logging, since every later step sends its request through this
            // client.
            throw new FrameworkException(903, textMessage);
        }
        
        // loadProperties takes an array of file names; this one holds only the name from the
        // inherited getQAPropertyFileName.
        String[] qaPropertyFileName = new String[1];
        qaPropertyFileName[0] = getQAPropertyFileName();
        // These properties supply authCode, service, consumerID and adminID for every request;
        // Properties.getProperty returns null for any key the file lacks.
        Properties qaProperties =
            PropertiesUtil.loadProperties(logger, qaPropertyFileName);


        //TEST GetProfile with authcode
        ResultPackage resultPackage;
        try {
            // Set up the request package
            RequestPackage requestPackage = new RequestPackage();
            // The configured authCode; later tests swap it for an empty or made-up value to probe
            // how the service treats a bad code.
            requestPackage.setRequestProp("authCode", qaProperties.getProperty("accountClient.authCode"));
            requestPackage.setRequestProp("service", qaProperties.getProperty("accountClient.service"));
            // requestType picks the operation, and the other properties set on the package act as
            // its arguments.
            requestPackage.setRequestProp("requestType", "GetProfile"); 
            requestPackage.setRequestProp("userID", qaProperties.getProperty("accountClient.consumerID"));
            // One request per test; an exception from the call, or from calling toString on a null
            // result, lands in the catch below.
            resultPackage = client.request(requestPackage);
  
            logger.logMessage("AccountTestSimple:  GetProfile result properties: " 
                + resultPackage.toString(), 3);
            // Only this test and the next flush the logger; the later tests log without flushing.
            logger.flush(); 
            
        } catch (Exception ex) {

            String textMessage = "AccountTestSimple:  Unable to GetProfile."  
                    + "  Exception:  \"" + ex.getMessage()
                    + "\".  Stack trace = \""
                    + StringUtil.stackTrace(ex) + "\"";
            logger.logError(textMessage, 0); 
            // A failure of this first, valid GetProfile stops the run before any request that
            // changes data is sent.
            throw new FrameworkException(903, textMessage);
        } 
        
        
        //TEST GetProfile without authcode
        try 
        {
            RequestPackage requestPackage = new RequestPackage();
            // An empty string rather than a missing key, so the request still names authCode but
            // gives it no value.
            requestPackage.setRequestProp("authCode", ""); 
            requestPackage.setRequestProp("service", qaProperties.getProperty("accountClient.service"));
            requestPackage.setRequestProp("requestType", "GetProfile"); 
            requestPackage.setRequestProp("userID", qaProperties.getProperty("accountClient.consumerID"));
            resultPackage = client.request(requestPackage);
     
            logger.logMessage("AccountTestSimple:  GetProfile result properties: " 
                + resultPackage.toString(), 3);
            logger.flush();
   
        } catch (Exception ex) {

            String textMessage = "AccountTestSimple:  GetProfile w/o authCode."
                + "  Exception:  \"" + ex.getMessage()
                + "\".  Stack trace = \"" 
                + StringUtil.stackTrace(ex) + "\"";
            // Unlike every other test, this catch only logs and does not rethrow, so the run goes
            // on to the Authenticate tests whatever happens here.
            logger.logError(textMessage, 0);        
        } 
        
        
        //TEST Authenticate with incorrect authcode
        try {
            // Set up the request package 
            RequestPackage requestPackage = new RequestPackage();
            // A made-up authCode for the admin user; unlike the empty-code GetProfile case above,
            // an exception here ends the run.
            requestPackage.setRequestProp("authCode", "XYZo");
            requestPackage.setRequestProp("service", qaProperties.getProperty("accountClient.service"));
            requestPackage.setRequestProp("requestType", "Authenticate"); 
            // Authenticate and the access-member tests use adminID, while GetProfile and
            // UpdateUser use consumerID.
            requestPackage.setRequestProp("userID", qaProperties.getProperty("accountClient.adminID"));
            resultPackage = client.request(requestPackage); 
    
            logger.logMessage("AccountTestSimple:  Authenticate result properities: " 
                + resultPackage.toString(), 3);
           
        } catch (Exception ex) {
  
            String textMessage = "AccountTestSimple:  Authentication w/o incorrect authCode Exception:  " 
                + "\"" + ex.getMessage() + "\".  Stack trace = \"" 
                + StringUtil.stackTrace(ex) + "\"";
            logger.logError(textMessage, 0); 
            throw new FrameworkException(1100, textMessage);
        } 

        
        //TEST Authentication w/correct authcode
        try {
            // set up the request package 
            RequestPackage requestPackage = new RequestPackage();
            // The same admin Authenticate request as the test above, differing only in using the
            // configured authCode.
            requestPackage.setRequestProp("authCode", qaProperties.getProperty("accountClient.authCode"));
            requestPackage.setRequestProp("service", qaProperties.getProperty("accountClient.service"));
            requestPackage.setRequestProp("requestType", "Authenticate"); 
            requestPackage.setRequestProp("userID", qaProperties.getProperty("accountClient.adminID"));
            // request the authentication
            resultPackage = client.request(requestPackage); 
     
            logger.logMessage("AccountTestSimple:  Authenticate result properities:  " 
                + resultPackage.toString(), 3);
            
        } catch (Exception ex) {

            String textMessage = "AccountTestSimple:  Unable to Authenticate."  
                + "  Exception:  \"" + ex.getMessage()
                + "\".  Stack trace = \"" 
                + StringUtil.stackTrace(ex) + "\"";
            logger.logError(textMessage, 0); 
            throw new FrameworkException(1100, textMessage);
        } 
        
        
        //TEST CreateAccessMember w/o role
        try {
            RequestPackage requestPackage = new RequestPackage();
            requestPackage.setRequestProp("authCode", qaProperties.getProperty("accountClient.authCode"));
            requestPackage.setRequestProp("service", qaProperties.getProperty("accountClient.service"));
            requestPackage.setRequestProp("requestType", "CreateAccessMember");
            requestPackage.setRequestProp("userID", qaProperties.getProperty("accountClient.adminID"));
            // Adds the fixed QA consumer with role "c" to a group that differs from the one the
            // next two tests use, so those tests do not depend on this one.
            requestPackage.setRequestProp("addUserID", "cdlQAconsumer");
            requestPackage.setRequestProp("addRoleID", "c");
            requestPackage.setRequestProp("accessGroupID", "calcountsA1I1");
            resultPackage = client.request(requestPackage); 
  
            logger.logMessage("AccountTestSimple:  CreateAccessMember properities:  " 
                + resultPackage.toString(), 3);  
            
        } catch (Exception ex) {

            String textMessage = "AccountTestSimple:  User does not have role to CreateAccessMember."  
                + "  Exception:  \"" + ex.getMessage()
                + "\".  Stack trace = \"" 
                + StringUtil.stackTrace(ex) + "\"";
            logger.logError(textMessage, 0); 
            throw new FrameworkException(1100, textMessage);
        }       
        
        
        //TEST RemoveAccessMember w/role
        try {
            RequestPackage requestPackage = new RequestPackage();
            requestPackage.setRequestProp("authCode", qaProperties.getProperty("accountClient.authCode"));
            requestPackage.setRequestProp("service", qaProperties.getProperty("accountClient.service"));
            requestPackage.setRequestProp("requestType", "RemoveAccessMember");
            requestPackage.setRequestProp("userID", qaProperties.getProperty("accountClient.adminID"));
            // Removes the same user and role from cdlqaA1I1, and the next test adds them back to
            // that group; if either call throws, the run stops there.
            requestPackage.setRequestProp("removeUserID", "cdlQAconsumer");
            requestPackage.setRequestProp("removeRoleID", "c");
            requestPackage.setRequestProp("accessGroupID", "cdlqaA1I1");
            resultPackage = client.request(requestPackage); 
    
            logger.logMessage("AccountTestSimple:  RemoveAccessMember properities:  " 
                + resultPackage.toString(), 3);
   
        } catch (Exception ex) {
  
            String textMessage = "AccountTestSimple:  Has Role Access RemoveAccessMember."  
                + "  Exception:  \"" + ex.getMessage()
                + "\".  Stack trace = \"" 
                + StringUtil.stackTrace(ex) + "\"";
            logger.logError(textMessage, 0); 
            throw new FrameworkException(1100, textMessage);
        }        
        
        
        //TEST CreateAccessMember w/role
        try {
            RequestPackage requestPackage = new RequestPackage();
            requestPackage.setRequestProp("authCode", qaProperties.getProperty("accountClient.authCode"));
            requestPackage.setRequestProp("service", qaProperties.getProperty("accountClient.service"));
            requestPackage.setRequestProp("requestType", "CreateAccessMember");
            requestPackage.setRequestProp("userID", qaProperties.getProperty("accountClient.adminID"));
            requestPackage.setRequestProp("addUserID", "cdlQAconsumer");
            requestPackage.setRequestProp("addRoleID", "c");
            // Same user, role and group as the removal above, so when both succeed the user ends
            // the run as a member of cdlqaA1I1 again.
            requestPackage.setRequestProp("accessGroupID", "cdlqaA1I1");
            resultPackage = client.request(requestPackage); 
    
            logger.logMessage("AccountTestSimple:  CreateAccessMember properities:  " 
                + resultPackage.toString(), 3); 
            
        } catch (Exception ex) { 

            String textMessage = "AccountTestSimple:  Should create CreateAccessMember."  
                + "  Exception:  \"" + ex.getMessage()
                + "\".  Stack trace = \"" 
                + StringUtil.stackTrace(ex) + "\"";
            logger.logError(textMessage, 0); 
            throw new FrameworkException(1100, textMessage);
        }          
       
        
        
        //TEST Update user profile w/incorrect authcode
        try {
            // Set up the request package 
            RequestPackage requestPackage = new RequestPackage();
            // A made-up authCode paired with a new password and email for the consumer; an
            // exception here ends the run before the valid updates.
            requestPackage.setRequestProp("authCode", "ABD");
            requestPackage.setRequestProp("service", qaProperties.getProperty("accountClient.service"));
            requestPackage.setRequestProp("requestType", "UpdateUser");
            requestPackage.setRequestProp("userID", qaProperties.getProperty("accountClient.consumerID"));
            requestPackage.setRequestProp("password","XQWB");
            requestPackage.setRequestProp("email", "qauser@mail.example");
            resultPackage = client.request(requestPackage); 
            
            logger.logMessage("AccountTestSimple:  UpdateUser properities:  " 
                    + resultPackage.toString(), 3);
            
        } catch (Exception ex) {

            String textMessage = "AccountTestSimple:  Incorrect authCode UpdateUser."  
                + "  Exception:  \"" + ex.getMessage()
                + "\".  Stack trace = \"" 
                + StringUtil.stackTrace(ex) + "\"";
            logger.logError(textMessage, 0); 
            throw new FrameworkException(1100, textMessage);            
        }
        
       
        //TEST update user profile
        try {
            // Set up the request package 
            RequestPackage requestPackage = new RequestPackage();
            // From here on the configured authCode is used again, so these updates are sent with
            // the code the earlier successful tests used.
            requestPackage.setRequestProp("authCode", qaProperties.getProperty("accountClient.authCode"));
            requestPackage.setRequestProp("service", qaProperties.getProperty("accountClient.service"));
            requestPackage.setRequestProp("requestType", "UpdateUser");
            requestPackage.setRequestProp("userID", qaProperties.getProperty("accountClient.consumerID"));
            // Sets state and email for the consumer; the next test sends empty strings for both,
            // so the two updates leave these fields as the last request set them.
            requestPackage.setRequestProp("state", "AZ");
            requestPackage.setRequestProp("email", "qauser@mail.example");
            resultPackage = client.request(requestPackage); 
            
            logger.logMessage("AccountTestSimple:  UpdateUser properities:  " 
                    + resultPackage.toString(), 3);
            
        } catch (Exception ex) {

            String textMessage = "AccountTestSimple:  Should update UpdateUser."  
                + "  Exception:  \"" + ex.getMessage()
                + "\".  Stack trace = \"" 
                + StringUtil.stackTrace(ex) + "\"";
            logger.logError(textMessage, 0); 
            throw new FrameworkException(1100, textMessage);            
        }
        
        
        //TEST clear state and email of user profile
        try {
            // Set up the request package 
            RequestPackage requestPackage = new RequestPackage();
            requestPackage.setRequestProp("authCode", qaProperties.getProperty("accountClient.authCode"));
            requestPackage.setRequestProp("service", qaProperties.getProperty("accountClient.service"));
            requestPackage.setRequestProp("requestType", "UpdateUser");
            requestPackage.setRequestProp("userID", qaProperties.getProperty("accountClient.consumerID"));
            // Both fields are sent as empty strings rather than left out of the package, so the
            // request still names state and email.
            requestPackage.setRequestProp("state", "");
            requestPackage.setRequestProp("email", "");
            resultPackage = client.request(requestPackage); 
            
            logger.logMessage("AccountTestSimple:  UpdateUser properities:  " 
                    + resultPackage.toString(), 3);
            
        } catch (Exception ex) {

            // The message matches the previous update test, so the stack trace is what tells the
            // two failures apart in the log.
            String textMessage = "AccountTestSimple:  Should update UpdateUser."  
                + "  Exception:  \"" + ex.getMessage()
                + "\".  Stack trace = \"" 
                + StringUtil.stackTrace(ex) + "\"";
            logger.logError(textMessage, 0); 
            throw new FrameworkException(1100, textMessage);            
        }       
        
    }
    /*
     * getClientName
     * Returns the name of the client for which this client is building tests.
     *
     * @returns                 Client name
     */
    public String getClientName()
    {
        // A new local is made on each call, so the result is always "Account" and no instance
        // state is read.
        String m_clientName = "Account";
        return m_clientName;
      
    }

}
