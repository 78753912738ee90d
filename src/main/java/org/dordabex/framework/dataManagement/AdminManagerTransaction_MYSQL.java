/*
 * Supplies table and column names for transaction records to the generic base manager, which
 * builds all database calls from them.
 */
package org.dordabex.framework.dataManagement;

import java.util.Vector;

public class AdminManagerTransaction_MYSQL
		extends AdminManager_MYSQL  implements AdminManager
{	 
    /**
     * Eight columns must be present on create; the timing, target, message and detail columns are
     * optional.
     */
    public Vector getRequiredNames() {
        Vector arr = new Vector(100);
        arr.addElement("transactionid");
        arr.addElement("versionid");
        arr.addElement("fileid");
        arr.addElement("status");
        arr.addElement("serviceid");
        arr.addElement("api");
        arr.addElement("requesttype");
        arr.addElement("userid");
        return arr;
    }
    
    /**
     * All nineteen columns, required or not, are selected by get and getList.
     */
    public Vector getCellNames() {
        Vector arr = new Vector(100);
        arr.addElement("transactionid");
        arr.addElement("targetid");
        arr.addElement("versionid");
        arr.addElement("fileid");
        arr.addElement("alttargetid");
        arr.addElement("accessgroupid");
        arr.addElement("status");
        arr.addElement("statusmessage");
        arr.addElement("serviceid");
        arr.addElement("api");
        arr.addElement("requesttype");
        arr.addElement("userid");
        arr.addElement("note");
        arr.addElement("lotid");
        arr.addElement("starttime");
        arr.addElement("endtime");
        arr.addElement("elapsetime");
        arr.addElement("errordetail");
        arr.addElement("extendedusermessage");
        return arr;
    }
    
    public String getTableName() {
        return "ad_transaction";
    }
    
    /**
     * transactionid alone is the key, so update, remove and the ID-string lookups match on it
     * only.
     */
    public Vector getIDNames() {
        Vector arr = new Vector(100);
        arr.addElement("transactionid");
        return arr;
    }

}
