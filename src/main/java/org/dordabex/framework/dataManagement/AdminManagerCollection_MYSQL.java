/*
 * Supplies table and column names for collection rows to the generic base manager.
 */
package org.dordabex.framework.dataManagement;

import java.util.Vector;

public class AdminManagerCollection_MYSQL
        extends AdminManager_MYSQL  
        implements AdminManager
{   
    public Vector getRequiredNames() {
        Vector arr = new Vector(100);
        arr.addElement("collectionid");
        arr.addElement("accessgroupid");
        return arr;
    }
    
    /**
     * Name, description and projectid are read back but not required on create; collectionid alone
     * is the key, so the ID-string methods apply.
     */
    public Vector getCellNames() {
        Vector arr = new Vector(100);
        arr.addElement("collectionid");
        arr.addElement("accessgroupid");
        arr.addElement("name");
        arr.addElement("description");
        arr.addElement("projectid");
        return arr;
    }
    
    public String getTableName() {
        return "ad_collection";
    }

    public Vector getIDNames() {
        Vector arr = new Vector(100);
        arr.addElement("collectionid");
        return arr;
    }

}
