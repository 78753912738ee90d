package org.dordabex.framework.dataManagement;

import java.util.Vector;

/**
 * Attribute rows hang off an access group; qualifier is selectable but optional on insert.
 */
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
        arr.addElement("qualifier");
        arr.addElement("value");
        return arr;
    }
    
    public String getTableName() {
        return "ad_access_grp_attrib";
    }

    /**
     * Only accessgroupid is the ID, so get(ID) and remove(ID) match every attribute row of that
     * group.
     */
    public Vector getIDNames() {
        Vector arr = new Vector(100);
        arr.addElement("accessgroupid");
        return arr;
    }
    
    /**
     * Exposes the database helper from the base class.
     */
    public DataManagerMYSQL getMysql() {
    	return mysql;
    }
}
