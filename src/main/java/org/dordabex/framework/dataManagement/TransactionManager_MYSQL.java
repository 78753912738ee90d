/*
 * Writes transaction records as rows through the admin manager registered as "TRANSACTION" and
 * reads one back by its transaction ID. initialize must run first: it sets the framework and turns
 * logging on or off from the "transaction.Logging" property. The admin manager is looked up lazily
 * on the first log or get and kept in m_admin from then on. logTransaction maps each TxnPackage
 * field to a named column. getTransaction walks the returned columns and rejects repeats and
 * unknown names. It parses the numeric and date columns and rebuilds a TxnPackage. The two methods
 * share the same column names, so a column added to one must be handled in the other.
 */
package org.dordabex.framework.dataManagement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.dataModel.TxnPackage;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.TimeUtil;

//*******************************************************************************
//*******************************************************************************
/**
 * Service methods for dealing with Transaction actions.
 */

public class TransactionManager_MYSQL extends TransactionManager
{
//** Variables  **********************************************************************
  
  protected AdminManager m_admin = null;

//** Public Methods *****************************************************************  
 
  public void initialize( Framework fw )
  {
      // Together with the null check in super.initialize, m_fw ends up as fw on every call. It is
      // replaced here when already set, and set there when still null.
      if(m_fw != null) m_fw = fw;
      try
      {
        super.initialize(fw);
      }
      catch (Exception ex)
      {
          // If the base initialization throws, the framework reference is cleared.
          m_fw = null;
      }
      // The comparison ignores case, so "on", "ON" and "On" all enable logging, and any other
      // value disables it.
      logging =
          m_fw.getProperty("transaction.Logging").equalsIgnoreCase("on")
          ?  true
          :  false ;
  }
  
  public void logTransaction(TxnPackage tp)
    throws FrameworkException
  {
      // With logging off, nothing is stored and no admin manager is looked up.
      if (!logging)
      {
          return;
      }

      Properties newRow = new Properties();
      // The admin manager is fetched only on first use and reused by later calls.
      if(m_admin == null) setAdmin();

      // Each column name set here must also be accepted by getTransaction, which throws on any
      // name it does not know.
      newRow.setProperty("transactionid", tp.getTransactionID());
      newRow.setProperty("targetid", tp.getTargetID());
      // Numeric fields are turned into strings by concatenation. For example, version 3 is stored
      // as "3", and getTransaction turns it back with Integer.parseInt.
      newRow.setProperty("versionid", tp.getVersionID() + "");
      newRow.setProperty("fileid", tp.getFileID());
      newRow.setProperty("alttargetid", tp.getAltTargetID());
      newRow.setProperty("accessgroupid", tp.getAccessGroupID());
      newRow.setProperty("status", tp.getStatus() + "");
      newRow.setProperty("statusmessage", tp.getStatusMessage());
      // The service value goes in the column named serviceid, not service.
      newRow.setProperty("serviceid", tp.getService());
      newRow.setProperty("api", tp.getAPI());
      newRow.setProperty("requesttype", tp.getRequestType());
      // Times are written as strings by TimeUtil.dateToString. getTransaction reads them back with
      // a SimpleDateFormat that uses the default pattern.
      newRow.setProperty("starttime", TimeUtil.dateToString(null, tp.getStarTime()));
      newRow.setProperty("endtime", TimeUtil.dateToString(null, tp.getEndTime()));
      newRow.setProperty("elapsetime", tp.getElapseTime() + "");
      newRow.setProperty("errordetail", tp.getErrorDetail());
      newRow.setProperty("extendedusermessage", tp.getExtendedUserMsg());
      newRow.setProperty("userid", tp.getUserID());
      newRow.setProperty("note", tp.getNote());
      newRow.setProperty("lotid", tp.getLotID());

      AdminManResult amr;
      try
      {
          amr = m_admin.create(newRow);
      }
      catch(FrameworkException ex)
      {
          // A FrameworkException from create passes to the caller unchanged.
          throw ex;
      }

      // A null result from create counts as a failed write and becomes code 1100.
      if(amr == null)
      {
          throw new FrameworkException(
              1100,
              "TransactionManager_MYSQL:  m_admin.create( ) returned null");
      }
  }

  public TxnPackage getTransaction(String txnID)
    throws FrameworkException
  {
      // This object first carries only the transactionid key for the lookup and is then replaced
      // by the returned row.
      Properties row = new Properties();
      String transactionid = null;
      boolean got_transactionid = false;
      String targetid = null;
      boolean got_targetid = false;
      // Integer fields default to -1 and object fields to null. A column that is missing from the
      // row keeps that default in the TxnPackage.
      int versionid = -1;
      boolean got_versionid = false;
      String fileid = null;
      boolean got_fileid = false;
      String alttargetid = null;
      boolean got_alttargetid = false;
      String accessgroupid = null;
      boolean got_accessgroupid = false;
      int status = -1;
      boolean got_status = false;
      String statusmessage = null;
      boolean got_statusmessage = false;
      String service = null;
      boolean got_service = false;
      String api = null;
      boolean got_api = false;
      String requesttype = null;
      boolean got_requesttype = false;
      Date startime = null;
      boolean got_startime = false;
      Date endtime = null;
      boolean got_endtime = false;
      int elapsetime = -1;
      boolean got_elapsetime = false;
      String errordetail = null;
      boolean got_errordetail = false;
      String extendedusermessage = null;
      boolean got_extendedusermessage = false;
      String userid = null;
      boolean got_userid = false;


      // The same lazy lookup as in logTransaction.
      if(m_admin == null)  setAdmin();

      row.setProperty(
              "transactionid", 
              txnID);

      AdminManResult amr;
      try
      {
          // The row is looked up by transaction ID alone.
          amr = m_admin.get(row);
      }
      catch(FrameworkException ex)
      {
          throw ex;
      }

      // A missing result or a missing row means no such transaction, and the caller gets null
      // rather than an exception.
      if(amr == null)
      {
          return null;
      }

     row = amr.getRow();
     if(row == null)
     {
         return null;
     }

     // Each column name is matched against the known names. The got_ flag for each name makes a
     // second occurrence of the same column an error, code 1100.
     Enumeration propNames = row.propertyNames();
     int numberOfProperties = 0;
     while(propNames.hasMoreElements())
     {
         // Every name counts, including note and lotid, which are otherwise ignored.
         numberOfProperties++;
         String propertyName = (String)propNames.nextElement();
         if(propertyName.equals("transactionid"))
         {
             if(got_transactionid) 
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_transactionid = true;
             transactionid = row.getProperty(propertyName);
         }
         else if(propertyName.equals("targetid"))
         {
             if(got_targetid) 
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_targetid = true;
             targetid = row.getProperty(propertyName);
         }
         else if(propertyName.equals("versionid"))
         {
             if(got_versionid) 
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_versionid = true;
             // Integer.parseInt throws NumberFormatException on a value that is not a number. This
             // is not caught here and reaches the caller unchecked.
             versionid = Integer.parseInt(row.getProperty(propertyName));
         }
         else if(propertyName.equals("fileid"))
         {
             if(got_fileid) 
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_fileid = true;
             fileid = row.getProperty(propertyName);
         }
         else if(propertyName.equals("alttargetid"))
         {
             if(got_alttargetid) 
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_alttargetid = true;
             alttargetid = row.getProperty(propertyName);
         }
         else if(propertyName.equals("accessgroupid"))
         {
             if(got_accessgroupid)
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_accessgroupid = true;
             accessgroupid =row.getProperty(propertyName);
         }
         else if(propertyName.equals("status"))
         {
             if(got_status)
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_status = true;
             // Status is parsed the same way as versionid, so a value that is not a number fails
             // here too.
             status = Integer.parseInt(row.getProperty(propertyName));
         }
         else if(propertyName.equals("statusmessage"))
         {
             if(got_statusmessage)
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_statusmessage = true;
             statusmessage = row.getProperty(propertyName);
         }
         else if(propertyName.equals("serviceid"))
         {
             if(got_service)
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_service = true;
             // The serviceid column fills the service argument of the TxnPackage.
             service = row.getProperty(propertyName);
         }
         else if(propertyName.equals("api"))
         {
             if(got_api)
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_api = true;
             api = row.getProperty(propertyName);
         }
         else if(propertyName.equals("requesttype"))
         {
             if(got_requesttype)
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_requesttype = true;
             requesttype = row.getProperty(propertyName);
         }
         else if(propertyName.equals("starttime"))
         {
             if(got_startime)
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_startime = true;
             // A new default-pattern formatter is created for each date column. That pattern
             // follows the default locale, so the stored string has to match it.
             SimpleDateFormat sdf = new SimpleDateFormat();
             try
             {
                 startime = sdf.parse (row.getProperty(propertyName));
             }
             catch(ParseException e)
             {
                 // A date that cannot be parsed is only logged. startime stays null and the
                 // transaction is still returned.
                 m_fw.getLogger().logError(
                         "TransactionManager_MYSQL: Unable to Parse: " + e, 0 );
             }
         }
         else if(propertyName.equals("endtime"))
         {
             if(got_endtime)
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_endtime = true;
             SimpleDateFormat sdf = new SimpleDateFormat();
             try
             {

                // The same parsing and failure handling as for starttime: a bad value leaves
                // endtime null.
                endtime = sdf.parse( row.getProperty(propertyName));
             }
             catch(ParseException e)
             {
                m_fw.getLogger().logError(
                        "TransactionManager_MYSQL: Unable to Parse: " + e, 0 );
             }
         }
         else if(propertyName.equals("elapsetime"))
         {
             if(got_elapsetime)
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_elapsetime = true;
             // Elapse time is read back as an int, so it must have been stored as a whole number.
             elapsetime = Integer.parseInt(row.getProperty(propertyName));
         }
         else if(propertyName.equals("errordetail"))
         {
             if(got_errordetail)
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_errordetail = true;
             errordetail = row.getProperty(propertyName);
         }
         else if(propertyName.equals("extendedusermessage"))
         {
             if(got_extendedusermessage)
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_extendedusermessage = true;
             extendedusermessage = row.getProperty(propertyName);
         }
         else if(propertyName.equals("userid"))
         {
             if(got_userid)
             {
                throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  duplicate property for \""
                        + propertyName 
                        + "\" in what was returned by "
                        + "m_admin.get(\"" + txnID + "\")");
             }
             got_userid = true;
             userid = row.getProperty(propertyName);
         }
         else if(propertyName.equals("note") || propertyName.equals("lotid"))
         {
             // Stored by logTransaction but not taken by the TxnPackage constructor.
         }
         else
         {
             // Any column not listed above stops the read with code 1100. A new column written by
             // logTransaction needs its own branch here.
             throw new FrameworkException(
                1100,
                "TransactionManager_MYSQL:  unknown column name was"
                    + " returned by m_admin.get(\""
                + txnID + "\", unexpected "
                + "column name was \"" 
                + propertyName + "\"");
         }
     }

     // A row with no columns at all is treated like a missing transaction. A row that holds only
     // note builds a TxnPackage full of defaults.
     if(numberOfProperties == 0) return null;

     // The arguments follow the constructor's order, in which userid comes before the two times
     // and not after them as in the columns.
     TxnPackage txp = new TxnPackage(
                     transactionid,
                     targetid,
                     versionid,
                     fileid,
                     alttargetid,
                     accessgroupid,
                     status,
                     statusmessage,
                     service,
                     api,
                     requesttype,
                     userid,
                     startime,
                     endtime,
                     elapsetime,
                     errordetail,
                     extendedusermessage );

   return txp;
  }

//** Private Methods ****************************************************************

  private void setAdmin()
    throws FrameworkException
  {
      try
      {
          // The admin manager is looked up under the name TRANSACTION and kept in m_admin for
          // later calls.
          m_admin
                  = m_fw.getAdminManager( 
                          "TRANSACTION");
          // A null from the framework becomes code 110, so callers never go on with a null
          // m_admin.
          if(m_admin == null)
          {
               throw new FrameworkException(
                       110,
                       "TransactionManager_MYQL:  No value returned by "
                       + "fw.getAdminManager(\"TRANSACTION\")");
          }
      }
      catch(FrameworkException fe)
      {
          // A FrameworkException is rethrown as it is, so it is not wrapped a second time by the
          // general catch below.
          throw fe;
      }
      catch(Exception ex)
      {
          // Any other failure is wrapped in a FrameworkException, so this method throws only that
          // type.
          throw new FrameworkException(ex);
      }

  }
}

//*******************************************************************************
//*******************************************************************************
