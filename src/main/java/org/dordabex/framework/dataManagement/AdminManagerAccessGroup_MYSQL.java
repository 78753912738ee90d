/*
 * Supplies table and column names for access-group rows to the generic base manager, which builds
 * every insert, select, update and delete from them.
 */
package org.dordabex.framework.dataManagement;

import java.util.Vector;

public class AdminManagerAccessGroup_MYSQL
        extends AdminManager_MYSQL
        implements AdminManager
{
    public Vector getRequiredNames() {
        Vector required = new Vector(100);
        required.addElement("accessgroupid");
        required.addElement("name");
        required.addElement("agreementid");
        return required;
    }
    
    public Vector getCellNames() {
        Vector required = new Vector(100);
        required.addElement("accessgroupid");
        required.addElement("name");
        required.addElement("agreementid");
        return required;
    }
    
    public String getTableName() {
        return "ad_access_group";
    }

    /**
     * One key column, so the ID-string forms of get, exists and remove work for this table.
     */
    public Vector getIDNames() {
        Vector ids = new Vector(100);
        ids.addElement("accessgroupid");
        return ids;
    }
    
}
