/*
 * Checks the account service through AccountClient on rows that makeRows creates once through the
 * admin service. There are two access groups, a role member-RUN described as "Member", and two
 * users, ADMIN with role admin and MEMBER with role member-RUN, each in both groups. account()
 * sends each request as the given user and password. Tests that change a password or a membership
 * do so on a user of their own, so the shared rows stay as makeRows left them for the other tests.
 */
package org.dordabex.framework;

import static org.dordabex.framework.AdminServiceTest.admin;
import static org.dordabex.framework.AdminServiceTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import org.dordabex.framework.client.AccountClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.security.SecurityUtil;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Authenticate, GetProfile, UpdateUser, CreateAccessMember and RemoveAccessMember through
 * AccountClient, on rows this class makes through the Admin service: a group administrator
 * (role admin, which AccountHandler{Create,Remove}AccessMember.validGroupRoles name) and a member
 * (role member) of two groups.
 */
public class AccountServiceTest
{
    /**
     * The same suffix as AdminServiceTest, so keys are unique per run and rows from earlier runs
     * on the same database do not collide.
     */
    static final String RUN = AdminServiceTest.RUN;
    static final String GROUP1 = "acct-g1-" + RUN, GROUP2 = "acct-g2-" + RUN;
    static final String ADMIN = "acct-admin-" + RUN, MEMBER = "acct-member-" + RUN;

    @BeforeClass
    public static void makeRows() throws Exception
    {
        // The server must be up before the first admin request below.
        TestServer.start();
        // Authenticate answers this description as the member's role; the test checks for
        // "Member".
        admin("CreateRow", "role", "roleid", "member-" + RUN, "description", "Member");
        for (String group : new String[] { GROUP1, GROUP2 })
            admin("CreateRow", "accessgroup", "accessgroupid", group, "name", "Name of " + group,
                    "agreementid", "acct-agreement");
        admin("CreateRow", "user", "userid", ADMIN, "name", "Group Admin", "password", "adminpw");
        admin("CreateRow", "user", "userid", MEMBER, "name", "Group Member", "password", "memberpw");
        for (String group : new String[] { GROUP1, GROUP2 })
        {
            admin("CreateRow", "accessgrpmember", "accessgroupid", group, "userid", ADMIN, "roleid", "admin");
            admin("CreateRow", "accessgrpmember", "accessgroupid", group, "userid", MEMBER, "roleid",
                    "member-" + RUN);
        }
    }

    /**
     * Pairs are always set, never removed, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    static ResultPackage account(String requestType, String userID, String authCode, String... pairs)
            throws Exception
    {
        RequestPackage request = new RequestPackage();
        request.setRequestProp("userID", userID);
        request.setRequestProp("authCode", authCode);
        request.setRequestProp("service", "PRESERVE");
        request.setRequestProp("requestType", requestType);
        for (int i = 0; i < pairs.length; i += 2)
            request.setRequestProp(pairs[i], pairs[i + 1]);
        return new AccountClient().request(request);
    }

    @Test
    public void authenticateListsEachGroupWithItsNameTheRoleAndTheUserName() throws Exception
    {
        ResultPackage result = account("Authenticate", MEMBER, "memberpw");
        assertEquals("0", status(result));
        Properties[] rows = result.getResultRows();
        // One row for each group MEMBER belongs to.
        assertEquals(2, rows.length);
        for (Properties row : rows)
        {
            String group = row.getProperty("accessGroupID");
            assertEquals("Name of " + group, row.getProperty("accessGroupName"));
            assertEquals("Member", row.getProperty("role"));
            assertEquals("Group Member", row.getProperty("userName"));
        }
        assertEquals("161", status(account("Authenticate", MEMBER, "wrong")));
    }

    @Test
    public void getProfileAnswersTheUserRow() throws Exception
    {
        ResultPackage result = account("GetProfile", ADMIN, "adminpw");
        assertEquals("0", status(result));
        Properties row = result.getResultRows()[0];
        assertEquals(ADMIN, row.getProperty("userid"));
        assertEquals("Group Admin", row.getProperty("name"));
        // GetProfile answers the stored password, which is SecurityUtil.encrypt of the plain text,
        // not the text itself.
        assertEquals(SecurityUtil.encrypt("adminpw"), row.getProperty("password"));
        assertEquals("161", status(account("GetProfile", ADMIN, "wrong")));
    }

    @Test
    public void updateUserChangesTheRowAndTheNewPasswordAuthenticates() throws Exception
    {
        String user = "acct-update-" + RUN;
        // A user of its own, so the shared users keep their passwords.
        admin("CreateRow", "user", "userid", user, "name", "Before", "password", "oldpw");
        assertEquals("0", status(account("UpdateUser", user, "oldpw", "name", "After", "password", "newpw",
                "email", "after@mail.example")));
        Properties row = account("GetProfile", user, "newpw").getResultRows()[0];
        assertEquals("After", row.getProperty("name"));
        assertEquals("after@mail.example", row.getProperty("email"));
        assertEquals("0", status(account("Authenticate", user, "newpw")));
        // After the change the old password is refused, for Authenticate and for UpdateUser alike.
        assertEquals("161", status(account("Authenticate", user, "oldpw")));
        assertEquals("161", status(account("UpdateUser", user, "oldpw", "name", "Again")));
    }

    @Test
    public void groupAdminAddsAndRemovesAMember() throws Exception
    {
        String user = "acct-added-" + RUN;
        admin("CreateRow", "user", "userid", user, "name", "Added", "password", "addedpw");
        // ADMIN may add users because its role in GROUP1 is admin.
        assertEquals("0", status(account("CreateAccessMember", ADMIN, "adminpw", "accessGroupID", GROUP1,
                "addUserID", user, "addRoleID", "member-" + RUN)));
        Properties[] rows = account("Authenticate", user, "addedpw").getResultRows();
        // The added user authenticates with exactly one row, GROUP1.
        assertEquals(1, rows.length);
        assertEquals(GROUP1, rows[0].getProperty("accessGroupID"));

        assertEquals("0", status(account("RemoveAccessMember", ADMIN, "adminpw", "accessGroupID", GROUP1,
                "removeUserID", user, "removeRoleID", "member-" + RUN)));
        // After removal the user has no group, and Authenticate then answers null rows, not an
        // empty array.
        assertNull(account("Authenticate", user, "addedpw").getResultRows());
        assertNull(admin("GetRow", "accessgrpmember", "accessgroupid", GROUP1, "userid", user).getResultRows());
    }

    @Test
    public void memberWhoseRoleMayNotManageTheGroupIsRefused() throws Exception
    {
        // MEMBER's role is refused with 160 for both adding and removing, and ADMIN with a wrong
        // password gets 161.
        assertEquals("160", status(account("CreateAccessMember", MEMBER, "memberpw", "accessGroupID", GROUP1,
                "addUserID", "acct-other-" + RUN, "addRoleID", "member-" + RUN)));
        assertEquals("160", status(account("RemoveAccessMember", MEMBER, "memberpw", "accessGroupID", GROUP2,
                "removeUserID", ADMIN, "removeRoleID", "admin")));
        assertEquals("161", status(account("CreateAccessMember", ADMIN, "wrong", "accessGroupID", GROUP1,
                "addUserID", "acct-other-" + RUN, "addRoleID", "member-" + RUN)));
        // The refused requests changed nothing: no row was added, and ADMIN is still in GROUP2.
        assertNull(admin("GetRow", "accessgrpmember", "accessgroupid", GROUP1, "userid", "acct-other-" + RUN)
                .getResultRows());
        assertEquals(1, admin("GetRow", "accessgrpmember", "accessgroupid", GROUP2, "userid", ADMIN)
                .getResultRows().length);
    }
}
