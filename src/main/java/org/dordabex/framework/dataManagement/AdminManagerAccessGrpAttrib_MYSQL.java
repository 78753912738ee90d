/*
 * Supplies table and column names for access-group attribute rows to the generic base manager,
 * which drives all create, read, update and delete calls from these lists.
 */
package org.dordabex.framework.dataManagement;

import java.util.Vector;

public class AdminManagerAccessGrpAttrib_MYSQL
        extends AdminManager_MYSQL  
        implements AdminManager
{   
    public Vector getRequiredNames() {
        Vector arr = new Vector(100);
        arr.addElement("accessgroupid");
        arr.addElement("seq");
        arr.addElement("name");
        arr.addElement("value");
        return arr;
    }
    
    public Vector getCellNames() {
        Vector arr = new Vector(100);
        arr.addElement("accessgroupid");
        arr.addElement("seq");
        arr.addElement("name");
        // Qualifier is read back by get and getList but is not in the required list, so create
        // does not demand it.
        arr.addElement("qualifier");
        arr.addElement("value");
        return arr;
    }
    
    public String getTableName() {
        return "ad_access_grp_attrib";
    }

    /**
     * An attribute row is identified by its group and its seq, so an update changes that row only.
     */
    public Vector getIDNames() {
        // With two key columns, mapKV in the base throws for get(String), exists(String) and
        // remove(String); pass a Properties holding both keys instead.
        Vector arr = new Vector(100);
        arr.addElement("accessgroupid");
        arr.addElement("seq");
        return arr;
    }
    
    public DataManagerMYSQL getMysql() {
    	return mysql;
    }
}
