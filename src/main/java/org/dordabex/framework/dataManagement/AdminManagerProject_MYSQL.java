/*
 * Supplies table and column names for project rows to the generic base manager.
 */
package org.dordabex.framework.dataManagement;

import java.util.Vector;

public class AdminManagerProject_MYSQL
        extends AdminManager_MYSQL
        implements AdminManager
{
    public Vector getRequiredNames() {
        Vector arr = new Vector(100);
        arr.addElement("projectid");
        return arr;
    }
    
    /**
     * parent_projectid is an optional column read back with the row; projectid alone is required
     * and is the single key.
     */
    public Vector getCellNames() {
        Vector arr = new Vector(100);
        arr.addElement("projectid");
        arr.addElement("description");
        arr.addElement("parent_projectid");
        return arr;
    }
    
    public String getTableName() {
        return "ad_project";
    }

    public Vector getIDNames() {
        Vector arr = new Vector(100);
        arr.addElement("projectid");
        return arr;
    }
    
}
