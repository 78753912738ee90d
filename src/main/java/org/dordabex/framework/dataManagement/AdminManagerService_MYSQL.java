/*
 * Supplies table and column names for service rows to the generic base manager.
 */
package org.dordabex.framework.dataManagement;

import java.util.Vector;

public class AdminManagerService_MYSQL
		extends AdminManager_MYSQL
        implements AdminManager
{   
    public Vector getRequiredNames() {
        Vector arr = new Vector(100);
        arr.addElement("serviceid");
        return arr;
    }
    
    /**
     * Description is optional on create; serviceid is both the only required column and the single
     * key.
     */
    public Vector getCellNames() {
        Vector arr = new Vector(100);
        arr.addElement("serviceid");
        arr.addElement("description");
        return arr;
    }
    
    public String getTableName() {
        return "ad_service";
    }

    public Vector getIDNames() {
        Vector arr = new Vector(100);
        arr.addElement("serviceid");
        return arr;
    }
}
