package org.dordabex.framework.qa;

import java.util.Properties;

import org.dordabex.framework.dataManagement.AdminManager;
import org.dordabex.framework.dataModel.AccountQuery;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/***************************************************************************************************
 * Test that runs a SQL command through the AdminManager to list the access groups
 * and roles of a user.
 */
	public class TestSQLCmd extends QABase
{
	//-------------------------------------------------------------------------
	//  Constant declarations:
	//-------------------------------------------------------------------------
	private final static int NOLOG = -1;

	private static String userid;
	private static String useridDefault;
	private static String password;
	private static String passwordDefault;
	//-------------------------------------------------------------------------
	//  Class member variables:
	//-------------------------------------------------------------------------
	private static Framework fw =    null;
	/**
	 * Refers to the same Framework as fw; handle() reads this field, so run() must set it first.
	 */
	private static Framework m_framework = null;

	/**
	 * Both values are set again on every run() call from properties, falling back to the
	 * accessClient defaults.
	 */
	static
	{
		userid = null;
		password = null;
	}
	/***********************************************************************************************
	 * Runs the test.
	 * @param _args
	 */
	public static void main(String[] _args)
		throws FrameworkException
	{
		// Create the test with the string args
		TestSQLCmd test = new TestSQLCmd();
		test.run(_args);
	}
	public void run(String[] _args)
		throws FrameworkException
	{

		// Pick up test parameters from the properties files
		//
		fw = new Framework(getPropertyFileNames("account", "server"));
		m_framework = fw;

		useridDefault   = fw.getProperty("accessClient.userID");
		passwordDefault = fw.getProperty("accessClient.authCode");

		userid = fw.getProperty("TestSQLCmd.userid");
		// Only a missing property falls back to the default; an empty value is kept as it is.
		if (userid == null)
			userid =   useridDefault;


		password = fw.getProperty("TestSQLCmd.password");
		if (password == null)
			password = passwordDefault;

		try
		{ //general execution block

			fw.getLogger().logMessage("TestSQLCmd: STARTING -------------- userid="+userid
				+" --------------------------", 3);
			AccountQuery  query = new AccountQuery();
			query.setUserID(userid);
			query.setAuthCode(password);

			handle(query);

			fw.getLogger().logMessage("TestSQLCmd: Ending ------------------------------------------",3);

		} //end of try
		catch (FrameworkException fe)
		{
			String stack =  StringUtil.stackTrace(fe);
			fw.getLogger().logMessage("TestSQLCmd: Trace:" + stack , 3);
			fe.logException(fw, 10);
		} //end of try block
		catch (Exception ex)
		{
			FrameworkException fe =  new FrameworkException(ex);
			fe.logException(fw, 10);
			String stack =  StringUtil.stackTrace(ex);
			fw.getLogger().logMessage("TestSQLCmd: Trace:" + stack , 3);
		} //end of catch block
		finally
		{
			// The logger is closed even when the test fails, so nothing can be logged through this
			// Framework after run() returns.
			fw.getLogger().close();
		} //end of finally block
	}
  /**
   * Authenticates the user and lists the access groups and roles of that user.
   *
   * @param accountQuery
   *  entire query object
   *
   * @return AdminManResult (.getRows() returns Properties[]) with
   *   accessGroupID, accessGroupName, role and userName per row
   * @throws FrameworkException if the security manager is missing, the user
   *   cannot be authenticated or the command fails
   */

	public AdminManResult handle(AccountQuery accountQuery)
		throws FrameworkException
	{
		AdminManager adminManager = null;
		AdminManResult adminManResult = new AdminManResult(); //place data in this
		Properties row = null;
		org.dordabex.framework.security.SecurityManager  securityManager = m_framework.getSecurityManager();
		if (securityManager == null)
		{
			// This check runs before any credential check, so a missing security manager is
			// reported even when the credentials are wrong.
			throw new FrameworkException(130
				, "Unable to locate Security Manager");
		}

		// This message is logged before checkUser runs, so it appears even when authentication
		// then fails.
		fw.getLogger().logMessage( "TestSQLCmd: Validation OK", 3);

		if (!securityManager.checkUser(accountQuery.getUserID(), accountQuery.getAuthCode()))
		{
			throw new FrameworkException(161, "");
		}

		//
		String stra;
		stra= "select ad_access_group.accessgroupid accessGroupID, ad_access_group.name accessGroupName, ad_role.description role, ad_user.name userName";
		String strb;
		strb= " from ad_access_grp_member, ad_access_group, ad_role, ad_user";
		String strc;
		strc= " where ad_access_grp_member.userid='";
		String strd;
		// quotes in the user ID are doubled so it stays inside the SQL literal
		String userID = accountQuery.getUserID();
		// Doubling single quotes keeps the value inside the SQL literal, so O'Brien becomes
		// O''Brien. A null user ID turns into the text "null'".
		strd = (userID == null ? null : userID.replace("'", "''")) + "'";
		String stre=" and ad_access_grp_member.accessgroupid = ad_access_group.accessgroupid";
		String strf=" and ad_access_grp_member.userid=ad_user.userid "; 
		String strg=" and ad_role.roleid = ad_access_grp_member.roleid";
		
		// The pieces must be joined in this order; each piece after the first starts with a space
		// so the keywords stay separate.
		String sqlCmd = stra + strb + strc + strd + stre + strf + strg;
		try
		{
			// adminManager is always null at this point, so this check always passes and the
			// manager is looked up on every call.
			if (adminManager == null)
				adminManager = m_framework.getAdminManager("AGREEMENT");
			fw.getLogger().logMessage("TestSQLCmd: sqlCmd:"+sqlCmd, 3);
			adminManResult =  adminManager.cmd(sqlCmd);
			Properties[] prop = adminManResult.getRows();
			// If getRows returns null, this line throws, and the catch block turns it into error
			// 1100.
			for (int i = 0; i <  prop.length; i++){
				fw.getLogger().logMessage("TestSQLCmd: result"
        							+ PropertiesUtil.dumpProperties("["+i+"]", prop[i])
									, 3);				
			}
			return adminManResult;
		}
		catch (Exception ex)
		{
			m_framework.getLogger().logError("HandlerAuthenticate: Failed to get object: ", 0);
			// Every failure inside this block, including a failed lookup of the manager, is
			// reported as code 1100 with only the message of the original exception; the stack
			// trace is lost.
			throw new FrameworkException(1100, ex.getMessage());
		} //end of catch block
	}
	private void logDisp(String name, String value)
	{
		if (value == null)
			value = "(none)";
		fw.getLogger().logMessage("TestSQLCmd: " + name + "=\"" + value + "\"", 3);
	}
}
