/*
 * Exercises the pur_supuser and scp_supuser operations save, delete, disable, enable, setstaff,
 * cancelstaff and import through Launcher.run. Inputs are built by the string helpers and
 * constants below. Role assignments are read back from perm_userrole as "user@org:role" strings in
 * a sorted set, so the order in which roles were written does not matter. Expected role ids come
 * from the constants on PbdSupplierUserSaveOp. Import tests check the per-row log, the failure
 * count and the saved records.
 */
package kd.bd.pbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.Test;

import kd.bd.pbd.plugin.PbdSupplierUserSaveOp;

public class SupplierUserJobsTest {

    /**
     * The user that save, delete and import act on. Its usertype '3' and its phone are what the
     * import rows match against, and its phone is expected back as the supplier user's number.
     */
    private static final String USER_21 = "{'id': 21, 'name': 'Li Lei', 'phone': '13800000021', 'email': 'li@x.com', 'usertype': '3'}";

    /**
     * Builds a save request by login user 11. Supplier 501 on partner 301 takes the given
     * issuppcolla, and params supply the extra role R9. The single row puts user 21 in org 200
     * under partner 301 with the given isadmin. extraData is spliced into data after bd_supplier,
     * so it must be empty or start with a comma.
     */
    private static String saveInput(String extraData, boolean issuppcolla, boolean isadmin) {
        return "{'user': 11, 'data': {'bos_user': [" + USER_21 + ", {'id': 11, 'name': 'Login'}],"
                + " 'bd_supplier': [{'id': 501, 'number': 'S1', 'bizpartner': 301, 'group': 601, 'issuppcolla': "
                + issuppcolla + "}]" + extraData + "},"
                + " 'params': {'supuserrole': [{'fbasedataid': {'id': 'R9'}}]},"
                + " 'rows': [{'user': {'id': 21}, 'org': {'id': 200}, 'bizpartner': {'id': 301}, 'isadmin': " + isadmin + "}]}";
    }

    /** Each perm_userrole as user@org:role. */
    private static Set<String> roles(JSONObject output) {
        // The TreeSet sorts and drops repeats, so comparisons ignore the order and duplication of
        // role rows.
        Set<String> roles = new TreeSet<>();
        for (Object role : Launcher.data(output, "perm_userrole")) {
            JSONObject userRole = (JSONObject) role;
            // For example, user 21 given role R9 in org 200 becomes "21@200:R9".
            roles.add(userRole.getString("user") + "@" + userRole.getString("org") + ":" + userRole.getString("role"));
        }
        return roles;
    }

    @Test
    public void saveFillsTheUserAssignsRolesAndMakesABizPerson() throws Exception {
        // With a collaborating supplier and isadmin false, the supplier user takes its name, email
        // and phone from user 21. It gets status C, and a new scp_bizperson, enabled and with
        // status C, points back to it through scpuser.
        JSONObject output = Launcher.run("pur_supuser", "save", saveInput("", true, false));
        assertTrue(Launcher.success(output));
        JSONObject supUser = Launcher.data(output, "pur_supuser").getJSONObject(0);
        assertEquals("Li Lei", supUser.getString("username"));
        assertEquals("Li Lei", supUser.getString("name"));
        assertEquals("li@x.com", supUser.getString("email"));
        assertEquals("13800000021", supUser.getString("number"));
        assertEquals("C", supUser.getString("status"));
        // The match must be exact: the plain user role and the params role R9, both in the row's
        // org 200, and no admin role.
        assertEquals(new TreeSet<>(java.util.Arrays.asList("21@200:" + PbdSupplierUserSaveOp.ROLR_USER, "21@200:R9")),
                roles(output));
        JSONObject bizPerson = Launcher.data(output, "scp_bizperson").getJSONObject(0);
        assertNotNull(bizPerson.getString("number"));
        assertEquals("C", bizPerson.getString("status"));
        assertEquals("1", bizPerson.getString("enable"));
        assertEquals(supUser.getLong("id"), bizPerson.getLong("scpuser"));
    }

    @Test
    public void saveRoleRules() throws Exception {
        // The role comes from issuppcolla and isadmin together: false/false gives
        // ROLR_USER_NOTSCP, false/true gives ROLR_ADMIN_NOTSCP and true/true gives ROLR_ADMIN. The
        // true/false case, ROLR_USER, is covered by the first test.
        assertTrue(roles(Launcher.run("pur_supuser", "save", saveInput("", false, false)))
                .contains("21@200:" + PbdSupplierUserSaveOp.ROLR_USER_NOTSCP));
        assertTrue(roles(Launcher.run("pur_supuser", "save", saveInput("", false, true)))
                .contains("21@200:" + PbdSupplierUserSaveOp.ROLR_ADMIN_NOTSCP));
        assertTrue(roles(Launcher.run("pur_supuser", "save", saveInput("", true, true)))
                .contains("21@200:" + PbdSupplierUserSaveOp.ROLR_ADMIN));
        // With the config parameter srmassignroletorootorg set to Y, the role goes to org 100000
        // and nothing is written for the row's own org 200.
        String rootOrg = ", 'pur_updateparamconfig': [{'paramkey': 'srmassignroletorootorg', 'paramvalue': 'Y'}]";
        Set<String> roles = roles(Launcher.run("pur_supuser", "save", saveInput(rootOrg, true, false)));
        assertTrue(roles.contains("21@100000:" + PbdSupplierUserSaveOp.ROLR_USER));
        assertFalse(roles.stream().anyMatch(role -> role.startsWith("21@200")));

        // Each user's own partner decides: 302's one supplier does not collaborate.
        String batch = "{'user': 11, 'data': {'bos_user': [" + USER_21 + ", {'id': 22, 'name': 'Han Mei'}],"
                + " 'bd_supplier': [{'id': 501, 'bizpartner': 301, 'issuppcolla': true},"
                + " {'id': 502, 'bizpartner': 302, 'issuppcolla': false}]},"
                + " 'rows': [{'user': {'id': 21}, 'org': {'id': 200}, 'bizpartner': {'id': 301}},"
                + " {'user': {'id': 22}, 'org': {'id': 200}, 'bizpartner': {'id': 302}}]}";
        // Partner 302's only supplier, 502, has issuppcolla false, so user 22 gets the NOTSCP role
        // while user 21 keeps the plain one. This input has no params, so no R9 role appears.
        assertEquals(new TreeSet<>(java.util.Arrays.asList("21@200:" + PbdSupplierUserSaveOp.ROLR_USER,
                "22@200:" + PbdSupplierUserSaveOp.ROLR_USER_NOTSCP)), roles(Launcher.run("pur_supuser", "save", batch)));
    }

    @Test
    public void saveReenablesADisabledBizPersonAndSrmUser() throws Exception {
        // A disabled biz person for user 21 on partner 301 and an srm_user with the user's phone
        // on partner 301 are already stored. The save re-enables both and links the biz person to
        // the new supplier user, so no scp_bizperson is created.
        String disabled = ", 'pbd_supbizperson': [{'id': 801, 'user': 21, 'bizpartner': 301, 'enable': '0'}],"
                + " 'srm_user': [{'id': 901, 'number': '13800000021', 'bizpartner': 301, 'enable': '0'}]";
        JSONObject output = Launcher.run("pur_supuser", "save", saveInput(disabled, true, false));
        long supUserId = Launcher.data(output, "pur_supuser").getJSONObject(0).getLongValue("id");
        JSONObject bizPerson = Launcher.stored(output, "pbd_supbizperson", 801);
        assertEquals("1", bizPerson.getString("enable"));
        assertEquals(supUserId, bizPerson.getLongValue("scpuser"));
        assertEquals("1", Launcher.stored(output, "srm_user", 901).getString("enable"));
        assertTrue(Launcher.data(output, "scp_bizperson").isEmpty());
    }

    @Test
    public void scpSaveOfAnAdminAlsoGivesTheLoginUserThePlainRoles() throws Exception {
        // When scp_supuser saves an admin, user 21 gets ROLR_ADMIN in org 200 and the login user
        // 11 gets ROLR_USER in the same org.
        JSONObject output = Launcher.run("scp_supuser", "save", saveInput("", true, true));
        Set<String> roles = roles(output);
        assertTrue(roles.contains("21@200:" + PbdSupplierUserSaveOp.ROLR_ADMIN));
        assertTrue(roles.contains("11@200:" + PbdSupplierUserSaveOp.ROLR_USER));
    }

    /**
     * Builds a delete request for record 401 of the given entity: partner 301, org 200, with user
     * 21 embedded as an object. Any further records come through extraData and are placed inside
     * the same list. A biz person 801 and an srm_user 901 are seeded. Only 401 is named in rows.
     */
    private static String deleteInput(int loginUser, String entity, String extraData) {
        return "{'user': " + loginUser + ", 'data': {'" + entity + "': [{'id': 401, 'bizpartner': 301, 'org': 200,"
                + " 'user': " + USER_21 + "}" + extraData + "],"
                + " 'pbd_supbizperson': [{'id': 801, 'user': 21, 'bizpartner': 301, 'enable': '1'}],"
                + " 'srm_user': [{'id': 901, 'number': '13800000021', 'bizpartner': 301}]},"
                + " 'rows': [401]}";
    }

    @Test
    public void deleteDisablesTheBizPersonAndDeletesTheSrmUser() throws Exception {
        // Deleting as user 11 removes record 401 and srm_user 901. The biz person 801 is kept but
        // set to enable "0".
        JSONObject output = Launcher.run("pur_supuser", "delete", deleteInput(11, "pur_supuser", ""));
        assertTrue(Launcher.success(output));
        assertTrue(Launcher.data(output, "pur_supuser").isEmpty());
        assertEquals("0", Launcher.stored(output, "pbd_supbizperson", 801).getString("enable"));
        assertTrue(Launcher.data(output, "srm_user").isEmpty());

        // Each user gets the roles in its own org only.
        String secondUser = ", {'id': 402, 'bizpartner': 301, 'org': 300, 'user': {'id': 22}}";
        // Record 402 puts user 22 in org 300. Widening rows to [401, 402] deletes both, and the
        // expected role for user 22 is written in org 300, never in 401's org 200.
        Set<String> roles = roles(Launcher.run("pur_supuser", "delete",
                deleteInput(11, "pur_supuser", secondUser).replace("[401]", "[401, 402]")));
        assertTrue(roles.contains("22@300:0KF7KTPK48NB"));
        assertFalse(roles.contains("22@200:0KF7KTPK48NB"));
    }

    @Test
    public void deleteRefusals() throws Exception {
        // User 21 deleting its own record 401 is refused with the "cannot delete yourself"
        // message, and 401 stays stored.
        JSONObject self = Launcher.run("pur_supuser", "delete", deleteInput(21, "pur_supuser", ""));
        assertEquals("[\"不能删除自己\"]", Launcher.errors(self).toJSONString());
        assertNotNull(Launcher.stored(self, "pur_supuser", 401));

        // For scp_supuser, login user 11 holds no admin record on partner 301, so the delete is
        // refused with the not-an-admin message.
        JSONObject notAdmin = Launcher.run("scp_supuser", "delete", deleteInput(11, "scp_supuser", ""));
        assertEquals("[\"您不是被删除删除的管理员，无法删除数据\"]", Launcher.errors(notAdmin).toJSONString());

        // Adding record 402 makes user 11 an admin on partner 301. The delete then succeeds; 402
        // itself is not in rows and so is not deleted.
        String loginIsAdmin = ", {'id': 402, 'bizpartner': 301, 'user': 11, 'isadmin': true}";
        JSONObject admin = Launcher.run("scp_supuser", "delete", deleteInput(11, "scp_supuser", loginIsAdmin));
        assertTrue(Launcher.success(admin));
        assertNull(Launcher.stored(admin, "scp_supuser", 401));
    }

    @Test
    public void disableAndEnableFollowTheBizPersons() throws Exception {
        // %s and %1$s both take the first argument, so the supplier user and both biz persons
        // start in the same state. Biz person 801 points at 401; 802 points at 402, which is not
        // in rows and so must keep its state.
        String data = "'data': {'pur_supuser': [{'id': 401, 'enable': '%s'}], 'pbd_supbizperson': ["
                + "{'id': 801, 'scpuser': 401, 'enable': '%1$s'}, {'id': 802, 'scpuser': 402, 'enable': '%1$s'}]}";
        JSONObject disabled = Launcher.run("pur_supuser", "disable",
                "{" + String.format(data, "1") + ", 'rows': [401]}");
        assertEquals("0", Launcher.stored(disabled, "pur_supuser", 401).getString("enable"));
        assertEquals("0", Launcher.stored(disabled, "pbd_supbizperson", 801).getString("enable"));
        assertEquals("1", Launcher.stored(disabled, "pbd_supbizperson", 802).getString("enable"));

        JSONObject enabled = Launcher.run("pur_supuser", "enable",
                "{" + String.format(data, "0") + ", 'rows': [401]}");
        assertEquals("1", Launcher.stored(enabled, "pur_supuser", 401).getString("enable"));
        assertEquals("1", Launcher.stored(enabled, "pbd_supbizperson", 801).getString("enable"));
        assertEquals("0", Launcher.stored(enabled, "pbd_supbizperson", 802).getString("enable"));
    }

    @Test
    public void setStaffAndCancelStaff() throws Exception {
        // Each operation flips isstaff: setstaff moves "0" to "1" and cancelstaff moves "1" to
        // "0".
        String input = "{'data': {'pur_supuser': [{'id': 401, 'isstaff': '%s'}]}, 'rows': [401]}";
        JSONObject set = Launcher.run("pur_supuser", "setstaff", String.format(input, "0"));
        assertEquals("1", Launcher.stored(set, "pur_supuser", 401).getString("isstaff"));
        JSONObject cancel = Launcher.run("pur_supuser", "cancelstaff", String.format(input, "1"));
        assertEquals("0", Launcher.stored(cancel, "pur_supuser", 401).getString("isstaff"));
    }

    /**
     * Seeds partners BP1 (partnerrole '1,2') and BP2 (partnerrole '2'), and users 21, 22 (usertype
     * '1') and 23 (usertype '3'). User 23 already has an admin supplier user 401 on partner 301.
     */
    private static final String IMPORT_DATA = "'data': {"
            + "'bd_bizpartner': [{'id': 301, 'number': 'BP1', 'partnerrole': '1,2'}, {'id': 302, 'number': 'BP2', 'partnerrole': '2'}],"
            + " 'bos_user': [" + USER_21 + ", {'id': 22, 'phone': '13800000022', 'usertype': '1'},"
            + " {'id': 23, 'phone': '13800000023', 'usertype': '3'}],"
            + " 'pur_supuser': [{'id': 401, 'user': 23, 'bizpartner': 301, 'isadmin': '1'}]}";

    /**
     * Seven rows, logged by 1-based position. Row 1 is user 21's phone on BP1 and is the one
     * expected to save. Row 2 uses BP2. Row 3 has neither phone nor email. Row 4 is user 22's
     * phone. Row 5 is user 23's phone, already on 301. Row 6 asks for a second admin by user 21's
     * email. Row 7 gives empty strings, which count as missing.
     */
    private static final String IMPORT_ROWS = "'rows': ["
            + "{'bizpartner': {'number': 'BP1'}, 'phone': '13800000021'},"
            + " {'bizpartner': {'number': 'BP2'}, 'phone': '13800000021'},"
            + " {'bizpartner': {'number': 'BP1'}},"
            + " {'bizpartner': {'number': 'BP1'}, 'phone': '13800000022'},"
            + " {'bizpartner': {'number': 'BP1'}, 'phone': '13800000023'},"
            + " {'bizpartner': {'number': 'BP1'}, 'email': 'li@x.com', 'isadmin': 'true'},"
            + " {'bizpartner': {'number': 'BP1'}, 'phone': '', 'email': ''}]";

    @Test
    public void purImportLocksTheTypeAndDropsBadRows() throws Exception {
        // For pur_supuser, the import also reports importType "new" and locks the three listed
        // fields.
        JSONObject output = Launcher.run("pur_supuser", "import",
                "{" + IMPORT_DATA + ", " + IMPORT_ROWS + "}");
        JSONObject result = output.getJSONObject("result");
        assertEquals("new", result.getString("importType"));
        assertEquals("[\"radiofield1\",\"keyfields\",\"radiofield2\"]", result.getJSONArray("lockedFields").toJSONString());
        // This log differs from the scp_supuser import only on row 5, where the message names
        // phone or email rather than phone alone.
        assertEquals("2 商务伙伴供应商信息不存在。\n"
                + "3 用户手机或者邮箱至少填写一个\n"
                + "4 手机或者邮箱号暂不支持添加到供应商用户\n"
                + "5 手机号或者邮箱在当前商务伙伴下面存在\n"
                + "6 当前商务伙伴已存在管理员\n"
                + "7 用户手机或者邮箱至少填写一个\n", Launcher.log(result));
        // Rows 2 to 7 fail with one message each, giving 6.
        assertEquals(6, result.getIntValue("failed"));
        JSONArray saved = result.getJSONArray("saved");
        assertEquals(1, saved.size());
        // saved holds the ids of the new records, which are looked up in the store. The saved
        // record gets type PT03 and links user 21, with that user's name and phone.
        JSONObject supplierUser = Launcher.stored(output, "pur_supuser", saved.getLongValue(0));
        assertEquals("PT03", supplierUser.getString("type"));
        assertEquals(21L, supplierUser.getJSONObject("user").getLongValue("id"));
        assertEquals("Li Lei", supplierUser.getString("username"));
        assertEquals("13800000021", supplierUser.getString("number"));
    }

    @Test
    public void scpImportChecksEachRowAndLinksTheUser() throws Exception {
        // The same data and rows as the pur_supuser import. The saved record instead takes
        // usertype "3" and type "3".
        JSONObject output = Launcher.run("scp_supuser", "import",
                "{" + IMPORT_DATA + ", " + IMPORT_ROWS + "}");
        JSONObject result = output.getJSONObject("result");
        assertEquals("2 商务伙伴供应商信息不存在。\n"
                + "3 用户手机或者邮箱至少填写一个\n"
                + "4 手机或者邮箱号暂不支持添加到供应商用户\n"
                + "5 手机号已在当前商务伙伴下面存在\n"
                + "6 当前商务伙伴已存在管理员\n"
                + "7 用户手机或者邮箱至少填写一个\n", Launcher.log(result));
        assertEquals(6, result.getIntValue("failed"));
        JSONObject saved = Launcher.stored(output, "scp_supuser", result.getJSONArray("saved").getLongValue(0));
        assertEquals(21L, saved.getJSONObject("user").getLongValue("id"));
        assertEquals("3", saved.getString("usertype"));
        assertEquals("3", saved.getString("type"));
    }
}
