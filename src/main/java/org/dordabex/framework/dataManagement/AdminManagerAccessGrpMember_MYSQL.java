/*
 * Supplies table and column names for access-group membership rows to the generic base manager.
 */
package org.dordabex.framework.dataManagement;

import java.util.Vector;

public class AdminManagerAccessGrpMember_MYSQL
        extends AdminManager_MYSQL  
        implements AdminManager
{   
    public Vector getRequiredNames() {
        Vector arr = new Vector(100);
        arr.addElement("accessgroupid");
        arr.addElement("userid");
        arr.addElement("roleid");
        return arr;
    }
    
    public Vector getCellNames() {
        Vector arr = new Vector(100);
        arr.addElement("accessgroupid");
        arr.addElement("userid");
        arr.addElement("roleid");
        return arr;
    }
    
    public String getTableName() {
        return "ad_access_grp_member";
    }

    /**
     * The key is group plus user, so roleid can change through update, and the base mapKV rejects
     * the ID-string lookups for this table.
     */
    public Vector getIDNames() {
        Vector arr = new Vector(100);
        arr.addElement("accessgroupid");
        arr.addElement("userid");
        return arr;
    }

}
