/*
 * Supplies table and column names for user rows to the generic base manager.
 */
package org.dordabex.framework.dataManagement;

import java.util.Vector;

public class AdminManagerUser_MYSQL
        extends AdminManager_MYSQL  
        implements AdminManager
{    
    
    public Vector getRequiredNames() {
        Vector arr = new Vector(100);
        arr.addElement("userid");
        arr.addElement("name");
        arr.addElement("password");
        return arr;
    }
    
    /**
     * Only userid, name and password are required on create; the address and email columns are
     * optional, but all ten are returned by get.
     */
    public Vector getCellNames() {
        Vector arr = new Vector(100);
        arr.addElement("userid");
        arr.addElement("name");
        arr.addElement("password");
        arr.addElement("address1");
        arr.addElement("address2");
        arr.addElement("city");
        arr.addElement("state");
        arr.addElement("postalcode");
        arr.addElement("country");
        arr.addElement("email");
        return arr;
    }
    
    /**
     * Non-null, so create and update run the password through encryptProperties before writing it.
     */
    public Vector getEncryptNames() {
        Vector arr = new Vector(100);
        arr.addElement("password");
        return arr;
    }
    
    public String getTableName() {
        return "ad_user";
    }

    public Vector getIDNames() {
        Vector arr = new Vector(100);
        arr.addElement("userid");
        return arr;
    }

}
