/*
 * Supplies table and column names for system administrator rows to the generic base manager.
 */
package org.dordabex.framework.dataManagement;

import java.util.Vector;

public class AdminManagerSystemAdmin_MYSQL
        extends AdminManager_MYSQL
        implements AdminManager
{
    public Vector getRequiredNames() {
        Vector arr = new Vector(100);
        arr.addElement("adminid");
        arr.addElement("roleid");
        arr.addElement("name");
        arr.addElement("password");
        return arr;
    }

    /**
     * Email is the only optional column; password is also returned by get in its stored form.
     */
    public Vector getCellNames() {
        Vector arr = new Vector(100);
        arr.addElement("adminid");
        arr.addElement("roleid");
        arr.addElement("name");
        arr.addElement("password");
        arr.addElement("email");
        return arr;
    }

    /**
     * Overrides the base default of null, so create and update pass the password value through
     * encryptProperties before it is written.
     */
    public Vector getEncryptNames() {
        Vector arr = new Vector(100);
        arr.addElement("password");
        return arr;
    }

    public String getTableName() {
        return "ad_system_admin";
    }

    public Vector getIDNames() {
        Vector arr = new Vector(100);
        arr.addElement("adminid");
        return arr;
    }

}
