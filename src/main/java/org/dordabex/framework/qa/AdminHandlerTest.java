/*
 * Runs one user row through the admin handlers directly, inside a Framework built from the "admin"
 * and "server" property files. run sends a fixed sequence for userid "adt-user-01": remove,
 * create, get, update, get, remove, get. It logs the row after each get. Each query is built by a
 * buildXxx method from the framework's adminClient credentials, with table "user" and a property
 * set from a setUserXxx method. callHandler looks up the handler for the query's request type,
 * runs it and logs both the query and the result. The static fw must be set by run before any
 * builder or callHandler is used.
 */
package org.dordabex.framework.qa;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.dordabex.framework.admin.AdminHandler;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.dataModel.AdminQuery;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

public class AdminHandlerTest extends QABase
{
    /**
     * Assigned in run and read by every builder, logger and handler call, so none of them work
     * before run starts.
     */
    private static Framework fw = null;


    private static final int NOLOG = -1;
    private static String objectidDefault = "13030-kt0p30013f";
    private static String objectid = null;
    private static int versionid = 1;

    /**
     * Set from the framework in run; callHandler and the logging helpers fetch the logger from fw
     * again instead of using this field.
     */
    private Logger logger;
    //
    // Start of main routine
    //
    public static void main(String[] args)
        throws FrameworkException, URISyntaxException, IOException
    {
        AdminHandlerTest mt = new AdminHandlerTest();

        mt.run(args);
    }

    //-------------------------------------------------------------------------------------
    //  run -- remove, create, get and update a test user row through the admin handlers.
    //-------------------------------------------------------------------------------------
    public void run(String[] args)
        throws FrameworkException, URISyntaxException, IOException  {

        // Start "Framework" instance from the admin and server properties files
        fw = new Framework( getPropertyFileNames( "admin", "server" ) );

        if (fw == null)
        {
            String textMessage = "qa.AdminHandlerTest:  unable to instantiate a \"Framework\" object";
            throw new FrameworkException(130, textMessage);
        }

        try
        {
            logger = fw.getLogger( );
            if ( logger == null )
            {
                String textMessage = "qa.AdminHandlerTest:  unable to get the framework's \"Logger\"";
                throw new FrameworkException(130, textMessage);
            }

          AdminQuery rowsQuery = null;
          AdminManResult adminResult = null;
          String dump = null;
          Properties row = null;
          
          fw.getLogger().logMessage("AdminHandlerTest: START ------------------------------------------", 
              3);

            // Removing first clears a row left from an earlier run, so the create that follows
            // starts clean. The same query object is sent again after the second read.
            AdminQuery deleteQuery = buildDelete();
            //  First remove the test user row in case it is left over from an earlier run.
            adminResult = callHandler(deleteQuery);

            rowsQuery = buildCreate();
            adminResult = callHandler(rowsQuery);

            // This GetRow query is built once and sent three times: after the create, after the
            // update and after the final removal.
            rowsQuery = buildGetRows();
            adminResult = callHandler(rowsQuery);
            row = adminResult.getRow();
            dump = dumpGetResult("GET1",row);
            logRun(adminResult, dump);

            // The update keeps userid "adt-user-01" as the key and sends new address1, address2
            // and password values.
            AdminQuery updateQuery = buildUpdate();
            adminResult = callHandler(updateQuery);
            row = adminResult.getRow();
            dump = dumpGetResult("UPDATE",row);

            adminResult = callHandler(rowsQuery);
            row = adminResult.getRow();
            dump = dumpGetResult("GET2",row);
            logRun(adminResult, dump);

            adminResult = callHandler(deleteQuery);

            // This read comes after the removal; if the result holds no row, dumpGetResult logs
            // "(empty)" for GET3.
            adminResult = callHandler(rowsQuery);
            row = adminResult.getRow();
            dump = dumpGetResult("GET3",row);
            logRun(adminResult, dump);
            
            
          fw.getLogger().logMessage("AdminHandlerTest: Ending ------------------------------------------", 
              3);


        }
        catch (FrameworkException fe)
        {
            // A FrameworkException is logged twice, once as a level 3 error and once in the
            // framework exception log. run then returns without rethrowing, and the finally block
            // still runs.
            String textMessage =
                "AdminHandlerTest:  Framework Exception occurred in \"run( )\" method.  Exception:  \"" + fe +
                "\".  Stack trace = \"" + StringUtil.stackTrace( fe ) + "\"";
            fw.getLogger().logError(textMessage, 3);
            // log exception to the framework 's exception log

            fe.logException(fw, 10);
            return;
        }
        catch (Exception ex)
        {
            // Other exceptions are wrapped so they can go to the framework exception log in the
            // same way as FrameworkException.
            FrameworkException fe = new FrameworkException(ex);

            // log exception to the framework 's exception log
            fe.logException(fw, 10);

            String textMessage =
                "AdminHandlerTest:  Exception occurred in \"run( )\" method.  Exception:  \"" + ex +
                "\".  Stack trace = \"" + StringUtil.stackTrace( ex ) + "\"";
            fw.getLogger().logError(textMessage, 3);
        }
        finally
        {
            // The logger is closed on the success path and on both exception paths.
            fw.getLogger().close( );
        }
    }

    //
    //  userid is the primary key
    private AdminQuery buildDelete() {
        
      Properties props = setUserIds();
      // The arguments are the three adminClient credentials, the request type, table "user", the
      // key properties and the current time.
      AdminQuery aq = new AdminQuery(
              fw.getProperty("adminClient.userID"), 
              fw.getProperty("adminClient.authCode"), 
              fw.getProperty("adminClient.service"),
              "RemoveRow",
              "user", 
              props, 
              new Date());
      return aq;
    }


    //
    //  userid is the primary key
    private AdminQuery buildGetRows() {
      Properties props = setUserIds();
      AdminQuery aq = new AdminQuery(
              fw.getProperty("adminClient.userID"), 
              fw.getProperty("adminClient.authCode"), 
              fw.getProperty("adminClient.service"),
              "GetRow",
              "user", 
              props, 
              new Date());
      return aq;
    }

    //
    //  userid is the primary key
    private AdminQuery buildUpdate() {
      Properties props = setUserUpdate();
      AdminQuery aq = new AdminQuery(
              fw.getProperty("adminClient.userID"), 
              fw.getProperty("adminClient.authCode"), 
              fw.getProperty("adminClient.service"),
              "UpdateRow",
              "user", 
              props, 
              new Date());
      return aq;
    }


    //
    //  userid is the primary key
    private AdminQuery buildCreate() {
      Properties props = setUserCreate();
      AdminQuery aq = new AdminQuery(
              fw.getProperty("adminClient.userID"), 
              fw.getProperty("adminClient.authCode"), 
              fw.getProperty("adminClient.service"),
              "CreateRow",
              "user", 
              props, 
              new Date());
      return aq;
    }



    /**
     * Builds the log text from getDumpQuery and the query's properties and logs it at level 10. It
     * then asks fw for the handler that matches the request type, runs it and logs the result's
     * dump. A FrameworkException is logged and rethrown as it is; any other exception is logged
     * and rethrown as code 1100.
     */
    private AdminManResult callHandler(AdminQuery query) 
        throws  FrameworkException {

      Properties analysisQuery = query.getAdminQuery();


      String adminDump = PropertiesUtil.dumpProperties(getDumpQuery(query), analysisQuery);
      String requestType = query.getRequestType();
		
	  Logger logger = fw.getLogger();
      logger.logMessage(new StringBuffer()
              .append("AdminHandlerTest: *** ").append(requestType).append(" *** ").append(" for ").append(adminDump)
              .toString(), 10);

 		try {
          AdminHandler adminHandler = 
              fw.getAdminHandler(requestType);
		   AdminManResult adminResult = adminHandler.handle(query);
       logger.logMessage(new StringBuffer()
	        .append("AdminHandlerTest: ").append(adminResult.dump())
	        .toString(), 10);
		   return adminResult;
	    }
        catch (FrameworkException fe)
        {
            String textMessage =
                "AdminHandlerTest:  Framework Exception occurred in \"callHandler( )\" method.  Exception:  \"" +
                fe + "\".  Stack trace = \"" + StringUtil.stackTrace( fe ) + "\"";
            logger.logError(textMessage, 2);
            throw fe;
        }
        catch (Exception ex)
        {
            String textMessage =
                "AdminHandlerTest:  Exception occurred in \"callHandler( )\" method.  Exception:  \"" + ex +
                "\".  Stack trace = \"" + StringUtil.stackTrace( ex ) + "\"";
            logger.logError(textMessage, 2);
            throw new FrameworkException(1100, textMessage);
        }

    }


    /**
     * For every query built here, this gives " tableID=user", which serves as the heading for the
     * property dump.
     */
    private String getDumpQuery(AdminQuery query) {

       return new StringBuffer()
             .append(" tableID=").append(query.getTableID())
             .toString();

    }
    
    /**
     * Writes the result's dump, then "+++" and the extra text when that text is not null, as one
     * level 10 message.
     */
    private void logRun(AdminManResult amr, String append) {
         StringBuffer buf = new StringBuffer(200);
         buf.append(amr.dump());
         if (append != null)
            buf.append(new StringBuffer().append("+++").append(append).toString());
         fw.getLogger().logMessage(buf.toString(),10);
    }

    
    /**
     * Same as the other logRun without the result dump; a null text logs an empty message.
     */
    private void logRun(String append) {
         StringBuffer buf = new StringBuffer(200);
         if (append != null)
            buf.append(new StringBuffer().append("+++").append(append).toString());
         fw.getLogger().logMessage(buf.toString(),10);
    }



    /**
     * Logs name="value" at level 3, showing "(none)" when the value is null.
     */
    private void logDisp(String name, String value) {
         if (value == null)
             value = "(none)";
         fw.getLogger().logMessage(
            new StringBuffer()
              .append("AdminHandlerTest: ")
              .append(name)
              .append("=\"")
              .append(value)
              .append("\"")
              .toString(),
            3
            );
         
    }

    /**
     * Supplies the full create row: the userid key, a name and a password.
     */
    private Properties setUserCreate() {

        Properties tabValues = new Properties();
        tabValues.setProperty("userid", "adt-user-01");
        tabValues.setProperty("name", "test1");
        tabValues.setProperty("password", "ThisIsAPassword");

        return tabValues;
    }


    private Properties setUserCreate2() {

        Properties tabValues = new Properties();
        tabValues.setProperty("userid", "adt-user-02");
        tabValues.setProperty("name", "name adt-user-02");

        return tabValues;
    }


    /**
     * Supplies only the userid key, which is enough for the remove and get requests.
     */
    private Properties setUserIds() {

        Properties tabValues = new Properties();
        tabValues.setProperty("userid", "adt-user-01");

        return tabValues;
    }

    private Properties setUserUpdate() {

        Properties tabValues = new Properties();
        tabValues.setProperty("userid", "adt-user-01");
        tabValues.setProperty("address1", "update test1,contact");
        tabValues.setProperty("address2", "update title-test1");
        tabValues.setProperty("password", "ThisIsAnotherPassword");

        return tabValues;
    }


    /**
     * Lists each non-null property as key="value", each padded by spaces. For msg "GET1" with
     * userid and name, the result is GET1:[ userid="adt-user-01"  name="test1" ]. The key order
     * follows propertyNames, and a null set returns "(empty)".
     */
    private String dumpGetResult(String msg, Properties prop) {
       if (prop == null)
          return "(empty)";
       Enumeration e = prop.propertyNames();
       String key = null;
       String value = null;
       StringBuffer buf = new StringBuffer(200);
       buf.append(new StringBuffer().append(msg).append(":[").toString());

       while (e.hasMoreElements()) {
               key = (String)e.nextElement();
               value = prop.getProperty(key);
               if (value != null) {
                   buf.append(
                    new StringBuffer()
                                  .append(" ")
                                  .append(key)
                                  .append("=\"")
                                  .append(value)
                                  .append("\" ")
                                  .toString());
               }
        }
     	buf.append("]");
        return buf.toString();
    }

}
