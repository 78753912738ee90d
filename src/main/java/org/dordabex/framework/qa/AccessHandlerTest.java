/*
 * Sends two GetComponent queries straight to the framework's access handlers, with no client in
 * between, and logs how each call went. run builds a Framework from the "access"/"server" property
 * files and stores it in the static fw field. It then builds each Query from framework properties
 * plus fixed values and passes it to callHandler, which looks up a handler by request type and
 * calls handle. Failures are logged with stack traces but not rethrown, and the logger is closed
 * when run ends.
 */
package org.dordabex.framework.qa;

import java.util.Enumeration;
import java.util.Properties;

import org.dordabex.framework.access.AccessHandler;
import org.dordabex.framework.dataModel.AccessResult;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.dataModel.AdminQuery;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

public class AccessHandlerTest extends QABase
{

  /**
   * Shared by every instance method and assigned only in run, so the query builders and
   * callHandler work only after run has set it.
   */
  private static Framework fw = null;
  private final static int NOLOG = -1;
  private static String objectidDefault = "13030-kt0p30013f";
  private static String objectid = null;
  private static int versionid = 1;


  public static void main(String[] args) throws FrameworkException
  {
    AccessHandlerTest test = new AccessHandlerTest();
    test.run(args);
  }


  public void run(String args[]) throws FrameworkException
  {

    // QABase picks the property file names for the access server side; every property read by the
    // builders comes from these files.
    fw = new Framework(getPropertyFileNames("access", "server"));
    if (fw == null)
    {
      String textMessage = "qa.AccessHandlerTest:  unable to instantiate a \"Framework\" object";
      throw new FrameworkException(130, textMessage);
    }
    try
    {
      AccessResult accessResult = null;
      String dump = null;
      Properties row = null;
      Query query = null;

      fw.getLogger().logMessage("AccessHandlerTest: START ------------------------------------------", 3);

      // Neither AccessResult is inspected, so a run counts as good when no exception reaches the
      // catch blocks below.
      query = buildQuery1();
      accessResult = callHandler(query);

      query = buildQuery2();
      accessResult = callHandler(query);


      fw.getLogger().logMessage("AccessHandlerTest: Ending ------------------------------------------", 3);
    } catch (FrameworkException fe)
    {
      String stack = StringUtil.stackTrace(fe);
      fw.getLogger().logMessage("AccessHandlerTest: Trace:" + stack, 3);
      fe.logException(fw, 10);
      return;
    } catch (Exception ex)
    {
      // Exceptions of other types are wrapped so they can be written through
      // FrameworkException.logException, like framework errors.
      FrameworkException fwe = new FrameworkException(ex);
      fwe.logException(fw, 10);
      String stack = StringUtil.stackTrace(ex);
      fw.getLogger().logMessage("AccessHandlerTest: Trace:" + stack, 3);
      return;
    } finally
    {
      // This runs on every path, including the early returns in both catch blocks, so the logger
      // is closed once run ends.
      fw.getLogger().close();
    }
  }


  private Query buildQuery1()
  {
    // Consumer ID, auth code and service come from framework properties, while object, version and
    // request type are fixed; buildQuery2 differs only in the component ID.
    Query query = new Query();

    query.setConsumerID(fw.getProperty("accessClient.userID"));
    query.setAuthCode(fw.getProperty("accessClient.authCode"));
    query.setService(fw.getProperty("accessClient.service"));
    query.setObjectID(new ObjectID("13030-tf729005cd"));
    query.setVersion(1);
    query.setRequestType("GetComponent");
    query.setComponentID("hi-res.jpg");

    return query;

  }

  private Query buildQuery2()
  {
    Query query = new Query();

    query.setConsumerID(fw.getProperty("accessClient.userID"));
    query.setAuthCode(fw.getProperty("accessClient.authCode"));
    query.setService(fw.getProperty("accessClient.service"));
    query.setObjectID(new ObjectID("13030-tf729005cd"));
    query.setVersion(1);
    query.setRequestType("GetComponent");
    // Asks for the same object and version as buildQuery1 but names the component as "#3" instead
    // of by file name.
    query.setComponentID("#3");

    return query;

  }


  private AccessResult callHandler(Query query) throws FrameworkException
  {
    String requestType = query.getRequestType();
    Logger logger = fw.getLogger();
    logger.logMessage("AccessHandlerTest: *** " + requestType, 10);

    //- Get handler class from factory
    try
    {
      // The handler is chosen only by the request type string, here "GetComponent" for both
      // queries.
      AccessHandler accessHandler = fw.getAccessHandler(requestType);

      //- Call handler
      AccessResult accessResult = accessHandler.handle(query);

      logger.logMessage("AccessHandlerTest: completed", 10);

      return accessResult;
    } catch (FrameworkException fe)
    {
      throw fe;
    } catch (Exception ex)
    {
      String logString = ex.toString();
      String msg = "AccessHandlerTest: " + logString + ".";
      logger.logError(msg, 2);
      throw new FrameworkException(1100, "");
    }
  }

  /**
   * Returns a one-field text form of an admin query, holding only its table ID.
   */
  private String getDumpQuery(AdminQuery query)
  {
    return
      " tableID=" + query.getTableID();
  }

  /**
   * Writes the result's dump, then "+++" and the extra text when append is not null.
   */
  private void logRun(AdminManResult amr, String append)
  {
    StringBuffer buf = new StringBuffer(200);

    /* log the result
    */
    buf.append(amr.dump());
    if (append != null)
      buf.append("+++" + append);
    fw.getLogger().logMessage(buf.toString(), 10);

  }

  /**
   * With a null append the logged message is an empty string.
   */
  private void logRun(String append)
  {
    StringBuffer buf = new StringBuffer(200);

    /* log the result
    */
    if (append != null)
      buf.append("+++" + append);
    fw.getLogger().logMessage(buf.toString(), 10);

  }

  /**
   * A null value is shown as (none), giving for example name="(none)".
   */
  private void logDisp(String name, String value)
  {
    if (value == null)
      value = "(none)";
    fw.getLogger().logMessage("AccessHandlerTest: " + name + "=\"" + value + "\"", 3);
  }

  /**
   * Lists every property with a non-null value; for msg "row" and properties {a=1} the result is
   * row:[ a="1" ], and a null Properties gives (empty).
   */
  private String dumpGetResult(String msg, Properties prop)
  {
    if (prop == null)
      return "(empty)";
    Enumeration e = prop.propertyNames();
    String key = null;
    String value = null;
    StringBuffer buf = new StringBuffer(200);

    buf.append(msg + ":[");

    while (e.hasMoreElements())
    {
      key = (String) e.nextElement();
      value = prop.getProperty(key);
      if (value != null)
      {
        buf.append(" " + key + "=\"" + value + "\" ");
      }
    }
    buf.append("]");
    return buf.toString();
  }
}
