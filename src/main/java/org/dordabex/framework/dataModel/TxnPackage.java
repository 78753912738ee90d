/*
 * Mutable record of one transaction: its identifiers, status and messages, the service and request
 * that produced it, user, timing, and error details. Every String getter turns a null field into
 * an empty string, so callers can print or concatenate results without null checks. The int and
 * Date getters return what was stored, except getElapseTime, which is computed through TimeUtil
 * from the stored elapsed value and the start and end times. Fields can be filled through the long
 * constructor or one by one through setters, in any order.
 */
package org.dordabex.framework.dataModel;

import java.util.Date;

import org.dordabex.framework.utility.TimeUtil;

public class TxnPackage 
{
	private String transactionid;
	private String targetid;
	private int versionid;
	private String fileid;
	private String alttargetid;
	private String accessgroupid;
	
	/**
	 * Numeric status code; stays 0 unless a constructor argument or setStatus sets it.
	 */
	private int    status;
	private String statusmessage;
	/**
	 * detailmessage and extendedmessage are set by neither constructor and have no accessors in
	 * this class.
	 */
	private String detailmessage;
	private String extendedmessage;
	
	private String service;
	private String api;
	private String requesttype;
	private String userid;
	
	/**
	 * Start and end times feed getElapseTime along with elapsetime; either may be null.
	 */
	private Date    startime;
	private Date    endtime;
	private int     elapsetime;

	private String errordetail;
	private String extendedusermessage;
        /**
         * Note and lot ID are not constructor arguments, so they stay null until their setters
         * run; their getters then return "".
         */
        private String m_note;
        private String m_lotid;
	
	/**
	 * Leaves every String and Date null and every int 0; the getters hide the null Strings as "".
	 */
	public TxnPackage(){}
	
	/**
	 * Sets every field from its matching argument except detailmessage, extendedmessage, note and
	 * lot ID, which keep their defaults.
	 */
	public TxnPackage(String transactionid_in,
			          String targetid_in,
			          int versionid_in,
			          String fileid_in,
			          String alttargetid_in,
			          String accessgroupid_in,
			          int status_in,
			          String statusmessage_in,
			          String service_in,
			          String api_in,
			          String requesttype_in,
				      String userid_in,
				      Date    startime_in,
			          Date    endtime_in,
			          int     elapsetime_in,
			          String errordetail_in,
			          String extendedusermessage_in)
	{
		transactionid       = transactionid_in;
	    targetid            = targetid_in;
		versionid           = versionid_in;
	    fileid              = fileid_in;
	    alttargetid         = alttargetid_in;
	    accessgroupid       = accessgroupid_in;
	    
	    status              = status_in;
	    statusmessage       = statusmessage_in;
	    
	    service             = service_in;
	    api                 = api_in;
	    requesttype         = requesttype_in;
	    userid              = userid_in;
	    
	    startime            = startime_in;
	    endtime             = endtime_in;
	    elapsetime          = elapsetime_in;
	    
	    errordetail         = errordetail_in;
	    extendedusermessage = extendedusermessage_in;
	}
	
	public void setTransactionID(String transactionid_in)
	{ 
		transactionid = transactionid_in;
	}
	
	public String getTransactionID()
	{ 
		// A null ID comes back as "", so an unset transaction ID cannot be told apart from an
		// explicitly empty one.
		if (transactionid==null) return ""; 
		return transactionid;
	}
	
    public void setTargetID(String targetid_in)
	{   
    	targetid = targetid_in;
	}
	
	public String getTargetID()
	{   
	    if (targetid==null) return "";
		return targetid;
	}
	
    public void setVersionID(int versionid_in)
	{   
    	versionid = versionid_in;
	}
	
	/**
	 * Unlike the String IDs, version ID has no null case and defaults to 0.
	 */
	public int getVersionID()
	{   
	   return versionid;
	}
	    
    public void setFileID(String fileid_in)
	{   
    	fileid = fileid_in;
	}
	
	public String getFileID()
	{   
	    if (fileid==null) return "";
		return fileid;
	}
	
    public void setAltTargetID(String alttargetid_in)
	{ 
		alttargetid = alttargetid_in;
	}
	
	public String getAltTargetID()
	{
		if (alttargetid==null) return "";
		return alttargetid;
	}
	
    public void setAccessGroupID(String accessgroupid_in)
	{  
    	accessgroupid = accessgroupid_in;
	}
	
	public String getAccessGroupID()
	{   
		if (accessgroupid==null) return "";
		return accessgroupid;
    }
	
    public void setStatus(int status_in)
	{   
    	status = status_in;
	}
	
	public int getStatus()
	{   
		return status;
    }
	
    public void setStatusMessage(String statusmessage_in)
	{  
    	statusmessage = statusmessage_in;
	}
	
	public String getStatusMessage()
	{   
		if (statusmessage==null) return "";
		return statusmessage;
	}
	
    public void setService(String service_in)
	{   
    	service = service_in;
	}
	
	public String getService()
	{   
		if (service==null) return "";
		return service;
    }
	
    public void setAPI(String api_in)
	{   
    	api = api_in;
	}
	
	public String getAPI()
	{
		if (api==null) return "";
		return api;
	}
	
    public void setRequestType(String requesttype_in)
	{   
    	requesttype = requesttype_in;
	}
	
	public String getRequestType()
	{
		if (requesttype==null) return "";
		return requesttype;
    }

    /**
     * The method name is spelled setStarTime/getStarTime; callers must use that spelling.
     */
    public void setStarTime(Date startime_in)
	{  
    	startime = startime_in;
	}
	
	public Date getStarTime()
	{   
		return startime;
	}

    public void setEndTime(Date endtime_in)
	{   
    	endtime = endtime_in;
	}
	
	/**
	 * The Date is returned as stored, so a null end time reaches the caller as null.
	 */
	public Date getEndTime()
	{   
		return endtime;
    }

    public void setElapseTime(int elapsetime_in)
	{  
    	elapsetime = elapsetime_in;
	}
	
	public int getElapseTime()
	{   
		// The result comes from TimeUtil.getElapsedTime given the stored elapsed value and both
		// times, so it need not equal what setElapseTime stored.
		return TimeUtil.getElapsedTime(elapsetime, startime, endtime);
	}

    public void setErrorDetail(String errordetail_in)
	{  
    	errordetail = errordetail_in;
	}
	
	/**
	 * Error detail and extended user message follow the same null-to-"" rule as the ID fields.
	 */
	public String getErrorDetail()
	{   
		if (errordetail==null) return "";
		return errordetail;
	}
	
	public void setExtendedUserMsg(String extendedusermsg_in)
	{  
		extendedusermessage = extendedusermsg_in;
	}
	
	public String getExtendedUserMsg()
	{   
		if (extendedusermessage==null) return "";
		return extendedusermessage;
	}
	
	public void setUserID(String userid_in)
	{  
    	userid = userid_in;
	}
	
	public String getUserID()
	{   
		if (userid==null) return "";
		return userid;
	}
	
	/**
       * set Note
       */   
       public void setNote(String note_in)
       {
           this.m_note = note_in;
       }//end setNote
       
       /**
 	    * get Note
       */
       public String getNote()
       {
          if (this.m_note == null) return "";
          return this.m_note;
       }//end getNote
       
	/**
       * set LotID
       */
       public void setLotID(String lotid)
       {
           this.m_lotid = lotid;
       }//end setLotID
       
       /**
 	    * get LotID
       */
       public String getLotID()
       {
          if (this.m_lotid == null) return "";
          return this.m_lotid;
       }//end getLotID
    
}
