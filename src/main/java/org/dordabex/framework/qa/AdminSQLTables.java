/*
 * Builds a fixed, in-memory model of eleven workflow tables and their columns for test code. The
 * constructor creates each AdminSQLTable in turn and fills slot n of an array. It then builds
 * AdminSQLTableColumn objects with a name, width, key flag, update-test flag and type code, and
 * passes each one to addTableColumn. Columns that other tables refer to are kept in local
 * variables. Later tables link to these exact instances through setForeignKey, which ties the
 * tables into a graph of shared column objects. Callers read the finished array through
 * getSQLTables and its size through getNumTables.
 */
package org.dordabex.framework.qa;

/**
 * Workflow tables and columns.
 *
 */
public class AdminSQLTables {

    // Number of tables and the tables themselves.
    private short      numTables = 11;
    /**
     * Field initializers run before the constructor body, so the array already has numTables slots
     * when the constructor fills them. Adding a table means raising numTables too; otherwise the
     * extra slot index throws ArrayIndexOutOfBoundsException.
     */
    private AdminSQLTable[]   AdminSQLTables = new AdminSQLTable[numTables];

    // Default constructor that instantiates tables and columns.
    public AdminSQLTables() {

        // n is the slot index of the current table. It is incremented before each new table and
        // ends at 10, which fills all eleven slots (0 to 10).
        int n = 0;
        AdminSQLTables[n] = new AdminSQLTable("producer");
        // The first column in a table has no foreign key.
        AdminSQLTableColumn ad_producer_producerid =
            new AdminSQLTableColumn("producerid", 30, true, false, AdminSQLTableColumn.ctVarchar);
        // ad_producer_producerid is kept in a variable because the agreement table later uses this
        // same object as its foreign key.
        AdminSQLTables[n].addTableColumn(ad_producer_producerid);
        // Create and add more column objects to this table.
        AdminSQLTableColumn workTblCol =
            new AdminSQLTableColumn("name", 60, false, false, AdminSQLTableColumn.ctVarchar);
        // workTblCol is reused for each column; a fresh object is created each time, so each table
        // gets its own column instance.
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("address1", 30, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("address2", 30, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("city", 30, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("state", 2, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("postalcode", 10, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("country", 30, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("contactname", 60, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("contacttitle", 30, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("contactemail", 60, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("contactphone", 30, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);

        n++;
        AdminSQLTables[n] = new AdminSQLTable("role");
        // The first column in a table has no foreign key.
        AdminSQLTableColumn ad_role_roleid =
            new AdminSQLTableColumn("roleid", 30, true, false, AdminSQLTableColumn.ctVarchar);
        // ad_role_roleid is kept for the accessgrpmember and systemadmin tables, which both link
        // their roleid columns to it.
        AdminSQLTables[n].addTableColumn(ad_role_roleid);
        // Create and add more column objects to this table.
        workTblCol =
            new AdminSQLTableColumn("description", 255, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);

        n++;
        AdminSQLTables[n] = new AdminSQLTable("agreement");
        workTblCol =
            new AdminSQLTableColumn("producerid", 30, false, false, AdminSQLTableColumn.ctVarchar);
        // Links to the producer key object made earlier. That variable must be declared before
        // this point, so producer has to stay ahead of agreement in the constructor.
        workTblCol.setForeignKey(ad_producer_producerid);
        AdminSQLTables[n].addTableColumn(workTblCol);
        // Create and add more column objects to this table.
        AdminSQLTableColumn ad_agreement_agreementid =
            new AdminSQLTableColumn("agreementid", 30, true, false, AdminSQLTableColumn.ctVarchar);
        // The agreement key is the second column added, after the producerid link column; it is
        // kept for accessgroup's agreementid link.
        AdminSQLTables[n].addTableColumn(ad_agreement_agreementid);
        workTblCol =
            new AdminSQLTableColumn("description", 255, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("contactname", 60, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("contacttitle", 30, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("contactemail", 60, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("contactphone", 30, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);

        n++;
        AdminSQLTables[n] = new AdminSQLTable("accessgroup");
        // The first column in a table has no foreign key.
        AdminSQLTableColumn ad_access_group_accessgroupid =
            new AdminSQLTableColumn("accessgroupid", 30, true, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(ad_access_group_accessgroupid);
        // Create and add more column objects to this table.
        workTblCol =
            new AdminSQLTableColumn("name", 60, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("agreementid", 30, false, false, AdminSQLTableColumn.ctVarchar);
        // Links accessgroup to agreement through the shared agreementid column object.
        workTblCol.setForeignKey(ad_agreement_agreementid);
        AdminSQLTables[n].addTableColumn(workTblCol);

        n++;
        AdminSQLTables[n] = new AdminSQLTable("service");
        // The first column in a table has no foreign key.
        workTblCol =
            new AdminSQLTableColumn("serviceid", 30, true, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        // Create and add more column objects to this table.
        workTblCol =
            new AdminSQLTableColumn("description", 255, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);

        n++;
        AdminSQLTables[n] = new AdminSQLTable("user");
        // The first column in a table has no foreign key.
        AdminSQLTableColumn ad_user_userid =
            new AdminSQLTableColumn("userid", 30, true, false, AdminSQLTableColumn.ctVarchar);
        // ad_user_userid is kept for accessgrpmember's userid link.
        AdminSQLTables[n].addTableColumn(ad_user_userid);
        // Create and add more column objects to this table.
        workTblCol =
            new AdminSQLTableColumn("name", 60, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("password", 255, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("address1", 30, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("address2", 30, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("city", 30, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("state", 2, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("postalcode", 10, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("country", 30, false, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("email", 60, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);

        n++;
        AdminSQLTables[n] = new AdminSQLTable("project");
        // The first column in a table has no foreign key.
        AdminSQLTableColumn ad_project_projectid =
            new AdminSQLTableColumn("projectid", 30, true, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(ad_project_projectid);
        // Create and add more column objects to this table.
        workTblCol =
            new AdminSQLTableColumn("description", 255, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("parent_projectid", 30, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);

        n++;
        AdminSQLTables[n] = new AdminSQLTable("collection");
        // The first column in a table has no foreign key.  Note, the collectionid
        // and er optionaly accessgroupid should probably be set together as the
        // key for this table
        AdminSQLTableColumn ad_collection_collectionid =
            new AdminSQLTableColumn("collectionid", 30, true, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(ad_collection_collectionid);
        // Create and add more column objects to this table.
        workTblCol =
            new AdminSQLTableColumn("accessgroupid", 60, false, false, AdminSQLTableColumn.ctVarchar);
        // The collection table links to two earlier tables: accessgroup here and project below.
        // Both referenced variables must already be assigned at this point.
        workTblCol.setForeignKey(ad_access_group_accessgroupid);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("name", 60, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("description", 255, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("projectid", 30, false, false, AdminSQLTableColumn.ctVarchar);
        workTblCol.setForeignKey(ad_project_projectid);
        AdminSQLTables[n].addTableColumn(workTblCol);

        n++;
        // All three columns of this table pass true as the key flag, and each one links to the key
        // of a different earlier table: accessgroup, user and role.
        AdminSQLTables[n] = new AdminSQLTable("accessgrpmember");
        workTblCol =
            new AdminSQLTableColumn("accessgroupid", 30, true, false, AdminSQLTableColumn.ctVarchar);
        workTblCol.setForeignKey(ad_access_group_accessgroupid);
        AdminSQLTables[n].addTableColumn(workTblCol);
        // Create and add more column objects to this table.
        workTblCol =
            new AdminSQLTableColumn("userid", 30, true, false, AdminSQLTableColumn.ctVarchar);
        workTblCol.setForeignKey(ad_user_userid);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("roleid", 30, true, false, AdminSQLTableColumn.ctVarchar);
        workTblCol.setForeignKey(ad_role_roleid);
        AdminSQLTables[n].addTableColumn(workTblCol);

        n++;
        // No setForeignKey call is made in this table, so its accessgroupid, serviceid and userid
        // columns have null foreign keys despite sharing names with other tables' keys.
        AdminSQLTables[n] = new AdminSQLTable("transaction");
        // The first column in a table has no foreign key.
        workTblCol =
            new AdminSQLTableColumn("transactionid", 30, true, false,
                                    AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        // Create and add more column objects to this table.
        workTblCol =
            new AdminSQLTableColumn("targetid", 30, false, true,
                                    AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("versionid", 0, false, true,
                                    AdminSQLTableColumn.ctSmallint);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("fileid", 30, false, true,
                                    AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("alttargetid", 30, false, true,
                                    AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("accessgroupid", 30, false, true,
                                    AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("status", 0, false, true,
                                    AdminSQLTableColumn.ctSmallint);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("statusmessage", 255, false, true,
                                    AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("serviceid", 30, false, true,
                                    AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("api", 30, false, true,
                                    AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("requesttype", 30, false, true,
                                    AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("starttime", 0, false, false,
                                    AdminSQLTableColumn.ctDateTime);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("endtime", 0, false, false,
                                    AdminSQLTableColumn.ctDateTime);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("elapsetime", 0, false, false,
                                    AdminSQLTableColumn.ctSmallint);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("errordetail", 255, false, false,
                                    AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("extendedusermessage", 255, false, false,
                                    AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("userid", 30, false, true,
                                    AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);

        n++;
        // Last table; n is 10 here, the final index of the eleven-slot array.
        AdminSQLTables[n] = new AdminSQLTable("systemadmin");
        // The first column in a table has no foreign key.
        workTblCol =
            new AdminSQLTableColumn("adminid", 30, true, false, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        // Create and add more column objects to this table.
        workTblCol =
            new AdminSQLTableColumn("roleid", 30, false, false, AdminSQLTableColumn.ctVarchar);
        // systemadmin reuses the same role key object as accessgrpmember, so both tables point to
        // one shared instance.
        workTblCol.setForeignKey(ad_role_roleid);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("name", 60, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("password", 255, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
        workTblCol =
            new AdminSQLTableColumn("email", 60, false, true, AdminSQLTableColumn.ctVarchar);
        AdminSQLTables[n].addTableColumn(workTblCol);
    }


    // Methods to return the admin table array and its length.
    public AdminSQLTable[] getSQLTables() {
        // Returns the field itself rather than a copy, so changes a caller makes to the array are
        // visible to every other caller.
        return AdminSQLTables;
    }
    public short getNumTables() {
        // Matches the array length only because the array was sized from this same field.
        return numTables;
    }
}
