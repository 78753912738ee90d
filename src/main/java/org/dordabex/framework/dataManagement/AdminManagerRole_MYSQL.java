/*
 * Supplies table and column names for role rows to the generic base manager.
 */
package org.dordabex.framework.dataManagement;

import java.util.Vector;

public class AdminManagerRole_MYSQL
        extends AdminManager_MYSQL
        implements AdminManager
{   
    public Vector getRequiredNames() {
        Vector arr = new Vector(100);
        arr.addElement("roleid");
        return arr;
    }
    
    /**
     * Description is optional on create; roleid is both the only required column and the single
     * key.
     */
    public Vector getCellNames() {
        Vector arr = new Vector(100);
        arr.addElement("roleid");
        arr.addElement("description");
        return arr;
    }
    
    public String getTableName() {
        return "ad_role";
    }

    public Vector getIDNames() {
        Vector arr = new Vector(100);
        arr.addElement("roleid");
        return arr;
    }

}
