/*
 * Supplies table and column names for producer rows to the generic base manager, which uses them
 * for every insert, select, update and delete.
 */
package org.dordabex.framework.dataManagement;

import java.util.Vector;

public class AdminManagerProducer_MYSQL
        extends AdminManager_MYSQL
        implements AdminManager
{   
    public Vector getRequiredNames() {
        Vector arr = new Vector(100);
        arr.addElement("producerid");
        arr.addElement("name");
        return arr;
    }
    
    /**
     * Only producerid and name are required on create; the ten address and contact columns are
     * optional and are all returned by get and getList.
     */
    public Vector getCellNames() {
        Vector arr = new Vector(100);
        arr.addElement("producerid");
        arr.addElement("name");
        arr.addElement("address1");
        arr.addElement("address2");
        arr.addElement("city");
        arr.addElement("state");
        arr.addElement("postalcode");
        arr.addElement("country");
        arr.addElement("contactname");
        arr.addElement("contacttitle");
        arr.addElement("contactemail");
        arr.addElement("contactphone");
        return arr;
    }
    
    public String getTableName() {
        return "ad_producer";
    }
    
    public Vector getIDNames() {
        Vector arr = new Vector(100);
        arr.addElement("producerid");
        return arr;
    }

}
