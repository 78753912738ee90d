/*
 * Supplies table and column names for agreement rows to the generic base manager, which builds all
 * database calls from them.
 */
package org.dordabex.framework.dataManagement;

import java.util.Vector;

public class AdminManagerAgreement_MYSQL
        extends AdminManager_MYSQL  
        implements AdminManager
{
    public Vector getRequiredNames() {
        Vector arr = new Vector(100);
        arr.addElement("producerid");
        arr.addElement("agreementid");
        return arr;
    }
    
    /**
     * Only producerid and agreementid must be present on create; the description and contact
     * columns are optional but returned by get.
     */
    public Vector getCellNames() {
        Vector arr = new Vector(100);
        arr.addElement("producerid");
        arr.addElement("agreementid");
        arr.addElement("description");
        arr.addElement("contactname");
        arr.addElement("contacttitle");
        arr.addElement("contactemail");
        arr.addElement("contactphone");
        return arr;
    }
    
    public Vector getIDNames() {
        Vector arr = new Vector(100);
        arr.addElement("agreementid");
        return arr;
    }
    
    public String getTableName() {
        return "ad_agreement";
    }
}
