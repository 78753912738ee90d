/*
 * Wraps a lot identifier of any object type and judges it against framework properties.
 * isWellFormed matches its string form against a configured regex. getExpirationTime and isExpired
 * derive expiry from a configured duration counted from the start time, which must first be set
 * with setStartTime.
 */
package org.dordabex.framework.dataModel;

import java.util.Date;

import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.NumUtil;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.TimeUtil;

public class LotID implements Identifier {

    /**
     * Construct a LotID
     * @param  lotID - the lot  issued to a requesting entity (client
     * or producer).
     */
    public LotID(Object lotID)
    {
        m_lotID = lotID;
    }

    /**
      * @return  string dump of lotID
      */
    public String toString() {
        // When m_lotID is null, the NullPointerException is caught and null is returned, and
        // isWellFormed then tests that null against the regex.
        try {
            return m_lotID.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
      * @return  "lot"
      */
    public String getIDType(){
        return "lot";
    }

    /*
      * Does the LotID have "valid" value?
      * @return boolean - true = ok
      */
    public boolean isWellFormed(Framework fw) {
        String id = toString();
        String regex = "";
        try{
            // Any failure, such as a missing property or an error from the match, is logged and
            // reported as not well formed rather than thrown.
            regex = fw.getProperty("idRegex." + StringUtil.upperCaseFirst(getIDType())+"ID");
            return StringUtil.matchRegex(id, regex);
        } catch (Exception e) {
            fw.getLogger().logError("LotID.isWellFormed: unable check for validity against regex:"+e, 0);
            return false;
        }
    }

    public boolean isExpired(Framework fw) throws FrameworkException {
        try{
            long expiredTime = getExpirationTime(fw);
            // A lot whose expiration time counts as null under NumUtil.longIsNull never expires.
            if (NumUtil.longIsNull(expiredTime))
                return false;
            return (TimeUtil.getCurrentTime().getTime() > expiredTime);
        } catch (Exception e) {
            fw.getLogger().logError("LotID.isExpired: unable check for expiration of lot "+toString()+":"+e, 0);
            throw new FrameworkException(1100, "LotID.isExpired: unable check for expiration of lot "+toString()+":"+e);
        }
    }



     /**
      * @param  obj to compare to
      */
    public boolean equals(Identifier obj){
        if (obj == null) return false;
        // Compares string forms, so a LotID equals an Identifier of any type that has the same
        // text.
        return obj.toString().equals(toString());
    }

    public long getExpirationTime(Framework fw) throws FrameworkException {
        try{
            String expire = fw.getProperty("lotID.expires");
            if (expire.equalsIgnoreCase("none"))
                return 0;

            // The duration is in milliseconds and parsed as an int; e.g. a start of 1000000 with
            // "60000" gives 1060000. A missing property, a non-numeric value or an unset start
            // time ends in FrameworkException 1100.
            long expireMillis = Integer.parseInt(expire);
            long start = getStartTime().getTime();
            return (start+expireMillis);
        } catch (Exception e) {
            fw.getLogger().logError("LotID.getExpirationTime: unable check for expiration of lot "+toString()+":"+e, 0);
            throw new FrameworkException(1100, "LotID.getExpirationTime: lot "+toString()+":"+e);
        }
    }

    public Date getStartTime(){
        return startTime;
    }
    public void setStartTime(Date inStartTime){
        startTime = inStartTime;
    }

    /**
     * Internal id used to reference an object during its creation lifespan.
     */
    private Object m_lotID;
    private Date startTime;

}
