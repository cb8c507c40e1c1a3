/*
 * Exercises the channel-person jobs. Saving bos_bizpartneruser rows fills missing customer link
 * rows and creates drp_user channel users, and deleting removes them together with their links and
 * channel users. Importing drp_usergroup_user rows grants a role on the customer. Refusals are
 * checked through error texts and failure messages.
 */
package kd.bd.pbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.Test;

public class ChannelUserJobsTest {

    /**
     * User 11 is the login user; customer 601 is audited and enabled, while 602 has status A.
     */
    private static final String PEOPLE = "'bos_user': [{'id': 11, 'name': 'Login'}, {'id': 21, 'name': 'Li Lei'},"
            + " {'id': 22, 'name': 'Han Mei'}], 'mdr_customer': [{'id': 601, 'number': 'C1', 'status': 'C', 'enable': '1'},"
            + " {'id': 602, 'number': 'C2', 'status': 'A', 'enable': '1'}]";

    /** The drp_user objects as user@customer, with "!" for an admin. */
    private static String drpUsers(JSONObject output) {
        // Each channel user is written as user@customer, with a trailing ! when isadmin is true,
        // so the string shows order, owner and admin flag at once.
        StringBuilder drpUsers = new StringBuilder();
        for (Object object : Launcher.data(output, "drp_user")) {
            JSONObject drpUser = (JSONObject) object;
            drpUsers.append(drpUser.getString("user")).append('@').append(drpUser.getString("customer"))
                    .append(drpUser.getBooleanValue("isadmin") ? "! " : " ");
        }
        return drpUsers.toString().trim();
    }

    @Test
    public void saveAddsMissingCustomerRowsAndChannelUsersForEveryRow() throws Exception {
        // Links 1001 and 1002 have no T_SEC_BIZPARTNERUSER_C row, and 1003 already has one for
        // 601. Type ",4", despite its leading comma, still passes.
        JSONObject output = Launcher.run("bos_bizpartneruser", "save", "{'user': 11, 'data': {" + PEOPLE + "},"
                + " 'sql': ['INSERT INTO T_SEC_BIZPARTNERUSER VALUES (1001), (1002), (1003)',"
                + " 'INSERT INTO T_SEC_BIZPARTNERUSER_C VALUES (1003, 601)'],"
                + " 'rows': [{'id': 1001, 'type': '2', 'user': 21, 'customerinfo': {'id': 601}},"
                + " {'id': 1002, 'type': ',4', 'user': 22, 'customerinfo': {'id': 601}},"
                + " {'id': 1003, 'type': '2,4', 'user': 22, 'customerinfo': {'id': 601}}]}");
        assertTrue(Launcher.success(output));
        JSONArray customerRows = output.getJSONObject("tables").getJSONArray("T_SEC_BIZPARTNERUSER_C");
        // Rows are sorted by FID so the comparison does not depend on table order. The added rows
        // carry customer 0, and the seeded one keeps 601.
        assertEquals("[{\"FID\":1001,\"FCUSTOMERINFOID\":0},{\"FID\":1002,\"FCUSTOMERINFOID\":0},"
                + "{\"FID\":1003,\"FCUSTOMERINFOID\":601}]", JSONArray.toJSONString(
                customerRows.stream().sorted((a, b) -> ((JSONObject) a).getLong("FID")
                        .compareTo(((JSONObject) b).getLong("FID"))).toArray()));
        // Each row adds a channel user for its person at 601 and also an admin channel user for
        // login user 11, giving three of each.
        assertEquals("21@601 22@601 22@601 11@601! 11@601! 11@601!", drpUsers(output));
    }

    @Test
    public void saveRefusals() throws Exception {
        // Row 1's type "1,3" gives both type messages, and row 2's customer 602 fails the
        // audited-and-enabled rule. Every message ends in a newline, and nothing is stored.
        JSONObject output = Launcher.run("bos_bizpartneruser", "save", "{'user': 11, 'data': {" + PEOPLE + "},"
                + " 'rows': [{'type': '1,3', 'user': 21, 'customerinfo': {'id': 601}},"
                + " {'type': '2', 'user': 21, 'customerinfo': {'id': 602}}]}");
        assertEquals("[\"渠道人员的类型必须为：客户-2 或 经销商-4。\\n\",\"渠道人员的类型必须为：客户-2 或 经销商-4。\\n\","
                + "\"渠道人员所属渠道，必须是审核且可用状态的数据。\\n\"]", Launcher.errors(output).toJSONString());
        assertTrue(Launcher.data(output, "bos_bizpartneruser").isEmpty());

        // Person 99 has no bos_user record and the second row's channel user cannot be created, so
        // the message names row 2.
        JSONObject failed = Launcher.run("bos_bizpartneruser", "save", "{'user': 11, 'data': {" + PEOPLE + "},"
                + " 'rows': [{'type': '2', 'user': 21, 'customerinfo': {'id': 601}},"
                + " {'type': '2', 'user': 99, 'customerinfo': {'id': 601}}]}");
        assertFalse(Launcher.success(failed));
        assertEquals("第2行渠道人员数据，创建渠道用户失败!", failed.getJSONObject("result").getString("message"));
    }

    /**
     * The first %s is the enable flag of link 1002 and the second is the customer of channel user
     * 6, so each case can make one row fail.
     */
    private static final String DELETE_DATA = "'data': {'bos_bizpartneruser': ["
            + "{'id': 1001, 'enable': '0', 'user': 21, 'customerinfo': 601},"
            + " {'id': 1002, 'enable': '%s', 'user': 22, 'customerinfo': 601}],"
            + " 'drp_customer_user': [{'id': 1, 'user': 21, 'customerinfo': 601}, {'id': 2, 'user': 22, 'customerinfo': 601}],"
            + " 'drp_user': [{'id': 5, 'user': 21, 'customer': 601}, {'id': 6, 'user': 22, 'customer': %s}]}";

    @Test
    public void deleteRemovesTheLinkAndTheChannelUser() throws Exception {
        // With both links disabled and channel user 6 on customer 601, the link, the customer-user
        // row and the channel user all go.
        JSONObject output = Launcher.run("bos_bizpartneruser", "delete",
                "{" + String.format(DELETE_DATA, "0", "601") + ", 'rows': [1001, 1002]}");
        assertTrue(Launcher.success(output));
        assertTrue(Launcher.data(output, "bos_bizpartneruser").isEmpty());
        assertTrue(Launcher.data(output, "drp_customer_user").isEmpty());
        assertTrue(Launcher.data(output, "drp_user").isEmpty());
    }

    @Test
    public void deleteRefusals() throws Exception {
        // Link 1002 is enabled, so it is refused and kept, while 1001 is still deleted; refusal
        // works per row.
        JSONObject enabled = Launcher.run("bos_bizpartneruser", "delete",
                "{" + String.format(DELETE_DATA, "1", "601") + ", 'rows': [1001, 1002]}");
        assertEquals("[\"第2行数据启用状态，不允许删除\"]", Launcher.errors(enabled).toJSONString());
        assertNotNull(Launcher.stored(enabled, "bos_bizpartneruser", 1002));
        assertNull(Launcher.stored(enabled, "bos_bizpartneruser", 1001));

        // Channel user 6 sits on customer 699 rather than the link's 601, so its removal fails and
        // the message lists row 2.
        JSONObject missing = Launcher.run("bos_bizpartneruser", "delete",
                "{" + String.format(DELETE_DATA, "0", "699") + ", 'rows': [1001, 1002]}");
        assertFalse(Launcher.success(missing));
        assertEquals("第2、行，删除渠道用户失败!", missing.getJSONObject("result").getString("message"));
    }

    @Test
    public void importAssignsTheRoleOnTheCustomerOnce() throws Exception {
        String good = "{'name': 'Li Lei', 'number': 'E21', 'drpusertype': 'T1', 'mdrcustomer': {'number': 'C1'}, 'role': {'number': 'R01'}}";
        // Rows 1 and 2 are the same full row and save user 21 once. Rows 3 to 11 each lack or
        // misname one field in turn, and row 7 finds Wang by name and phone although Wang is not a
        // channel user. The log numbers rows from 1.
        JSONObject output = Launcher.run("drp_usergroup_user", "import", "{'data': {"
                + "'bos_user': [{'id': 21, 'name': 'Li Lei', 'number': 'E21', 'usertype': '2'},"
                + " {'id': 23, 'name': 'Wang', 'phone': '139', 'usertype': '3'}],"
                + " 'drp_usergroup_user': [{'id': 21, 'name': 'Li Lei'}],"
                + " 'mdr_customer': [{'id': 601, 'number': 'C1'}], 'perm_role': [{'id': 'ROLE1', 'number': 'R01'}]},"
                + " 'sql': ['INSERT INTO T_SEC_USER VALUES (21, \\'2\\')', 'INSERT INTO T_SEC_USER_L VALUES (21, \\'zh_CN\\', \\'Li Lei\\')'],"
                + " 'rows': [" + good + ", " + good + ","
                + " {'number': 'E21'},"
                + " {'name': 'Li Lei', 'drpusertype': 'T1'},"
                + " {'name': 'Li Lei', 'number': 'E21'},"
                + " {'name': 'Nobody', 'number': 'E99', 'drpusertype': 'T1'},"
                + " {'name': 'Wang', 'phone': '139', 'drpusertype': 'T1'},"
                + " {'name': 'Li Lei', 'number': 'E21', 'drpusertype': 'T1'},"
                + " {'name': 'Li Lei', 'number': 'E21', 'drpusertype': 'T1', 'mdrcustomer': {'number': 'C9'}},"
                + " {'name': 'Li Lei', 'number': 'E21', 'drpusertype': 'T1', 'mdrcustomer': {'number': 'C1'}},"
                + " {'name': 'Li Lei', 'number': 'E21', 'drpusertype': 'T1', 'mdrcustomer': {'number': 'C1'}, 'role': {'number': 'R9'}}]}");
        JSONObject result = output.getJSONObject("result");
        assertEquals("3 姓名必须录入！\n4 手机和工号必须有二选一录入！\n5 用户分类必须录入！\n"
                + "6 根据姓名，(工号或手机) 未找到对应用户信息！\n7 该用户不是渠道用户！\n8 渠道。编码必须录入！\n"
                + "9 根据渠道编码找不到渠道信息！\n10 角色。编码必须录入！\n11 根据角色编码找不到角色！\n", Launcher.log(result));
        assertEquals("[21]", result.getJSONArray("saved").toJSONString());
        assertEquals("T1", Launcher.stored(output, "drp_usergroup_user", 21).getString("drpusertype"));
        JSONArray userRoles = Launcher.data(output, "perm_userrole");
        // The duplicate good row still yields a single user role: user 21 on customer 601 with
        // ROLE1, dimension type mdr_customer and source 2.
        assertEquals(1, userRoles.size());
        JSONObject userRole = userRoles.getJSONObject(0);
        assertEquals("21 601 ROLE1 mdr_customer 2", userRole.getString("user") + " " + userRole.getString("org") + " "
                + userRole.getString("role") + " " + userRole.getString("dimtype") + " " + userRole.getString("source"));
    }
}
