/*
 * Runs the base-data jobs end to end through Launcher with JSON inputs and checks their stored
 * objects. The jobs covered are place save, grade audit and unaudit, goods class save and disable,
 * and qualification type save and batch add. The grade upgrade copies rows from seeded SQL tables
 * into target tables and is also checked through what it logs to standard error.
 */
package kd.bd.pbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.Test;

public class BasedataJobsTest {

    @Test
    public void placeSaveTrimsNameAndNumber() throws Exception {
        // Both fields carry spaces on both sides; joining the results with one space shows that
        // none are left.
        JSONObject output = Launcher.run("bd_place", "save", "{'rows': [{'id': 1, 'name': '  Shop ', 'number': ' P01  '}]}");
        JSONObject place = Launcher.stored(output, "bd_place", 1);
        assertEquals("Shop P01", place.getString("name") + " " + place.getString("number"));
    }

    @Test
    public void evaGradeAuditStampsTheAuditorAndUnauditClearsIt() throws Exception {
        // One template serves both directions: String.format fills status, auditor and auditdate.
        // User 11, named Login, is the current user, whose name must end up as auditor.
        String data = "'user': 11, 'data': {'bos_user': [{'id': 11, 'name': 'Login'}],"
                + " 'bd_evagrade': [{'id': 1, 'status': '%s', 'auditor': %s, 'auditdate': %s}]}, 'rows': [1]";
        // Audit starts from status A with no auditor or date, and must yield C, auditor 11 and a
        // date.
        JSONObject audited = Launcher.run("bd_evagrade", "audit",
                "{" + String.format(data, "A", "null", "null") + "}");
        JSONObject grade = Launcher.stored(audited, "bd_evagrade", 1);
        assertEquals("C", grade.getString("status"));
        assertEquals("Login", grade.getJSONObject("auditor").getString("name"));
        assertNotNull(grade.getDate("auditdate"));

        // Unaudit starts from C with auditor 11 and a date, and must return to A with both
        // cleared.
        JSONObject unaudited = Launcher.run("bd_evagrade", "unaudit",
                "{" + String.format(data, "C", "11", "'2026-01-01'") + "}");
        grade = Launcher.stored(unaudited, "bd_evagrade", 1);
        assertEquals("A", grade.getString("status"));
        assertNull(grade.get("auditor"));
        assertNull(grade.get("auditdate"));
    }

    @Test
    public void goodsClassSaveRebuildsFullNamesAndTheGoodsLongNames() throws Exception {
        // Classes form the chain 1, then 2 under 1, then 3 under 2. Saving 1 renamed Foods must
        // rebuild the dot-joined full names below it and the catlongnumber of prodmanage 51, whose
        // category is 3. Prodmanage 52 points at class 9, outside the chain, and keeps its value.
        JSONObject output = Launcher.run("mdr_goodsclass", "save", "{'data': {'mdr_goodsclass': ["
                + "{'id': 1, 'level': 1, 'name': 'Food', 'fullname': 'Food'},"
                + " {'id': 2, 'level': 2, 'name': 'Fruit', 'fullname': 'Food.Fruit', 'parent': 1},"
                + " {'id': 3, 'level': 3, 'name': 'Apple', 'fullname': 'Food.Fruit.Apple', 'parent': 2}],"
                + " 'pmm_prodmanage': [{'id': 51, 'category': 3, 'catlongnumber': 'old'}, {'id': 52, 'category': 9, 'catlongnumber': 'keep'}]},"
                + " 'rows': [{'id': 1, 'level': 1, 'name': 'Foods', 'fullname': 'Foods'}]}");
        assertEquals("Foods.Fruit", Launcher.stored(output, "mdr_goodsclass", 2).getString("fullname"));
        assertEquals("Foods.Fruit.Apple", Launcher.stored(output, "mdr_goodsclass", 3).getString("fullname"));
        assertEquals("Foods.Fruit.Apple", Launcher.stored(output, "pmm_prodmanage", 51).getString("catlongnumber"));
        assertEquals("keep", Launcher.stored(output, "pmm_prodmanage", 52).getString("catlongnumber"));
    }

    @Test
    public void goodsClassSaveGivesALevelThreeClassTheAllUseTemplate() throws Exception {
        // Both templates are all-use, but 32 is disabled, so only 31 can be chosen.
        String templates = "'data': {'pmm_commenttemplate': [{'id': 32, 'alluse': '1', 'enable': '0'},"
                + " {'id': 31, 'alluse': '1', 'enable': '1'}]}";
        // Class 7 is level 3 without a template and gets 31. Class 8 is level 2 and gets none.
        // Class 9 already names template 40 and keeps it.
        JSONObject output = Launcher.run("mdr_goodsclass", "save", "{" + templates + ", 'rows': ["
                + "{'id': 7, 'level': 3, 'name': 'Pear'}, {'id': 8, 'level': 2, 'name': 'Nuts'},"
                + " {'id': 9, 'level': 3, 'name': 'Plum', 'commenttemp': 40}]}");
        assertEquals(31L, Launcher.stored(output, "mdr_goodsclass", 7).getLongValue("commenttemp"));
        assertNull(Launcher.stored(output, "mdr_goodsclass", 8).get("commenttemp"));
        assertEquals(40L, Launcher.stored(output, "mdr_goodsclass", 9).getLongValue("commenttemp"));
    }

    @Test
    public void goodsClassDisable() throws Exception {
        JSONObject output = Launcher.run("mdr_goodsclass", "disable",
                "{'data': {'mdr_goodsclass': [{'id': 7, 'level': 3, 'enable': '1'}]}, 'rows': [7]}");
        assertEquals("0", Launcher.stored(output, "mdr_goodsclass", 7).getString("enable"));
    }

    @Test
    public void qualificationTypeSaveRenamesItsConfigs() throws Exception {
        // Configs take the name of the saved type their qfttype points at. Config 2 points at type
        // 11, which is not saved, so it keeps "other".
        JSONObject output = Launcher.run("bd_qualificationtype", "save", "{'data': {'bd_qualification_config': ["
                + "{'id': 1, 'qfttype': 10, 'name': 'old'}, {'id': 2, 'qfttype': 11, 'name': 'other'},"
                + " {'id': 3, 'qfttype': 12, 'name': 'old'}]}, 'rows': [{'id': 10, 'name': 'Licence'}, {'id': 12, 'name': 'Permit'}]}");
        assertEquals("Licence", Launcher.stored(output, "bd_qualification_config", 1).getString("name"));
        assertEquals("other", Launcher.stored(output, "bd_qualification_config", 2).getString("name"));
        assertEquals("Permit", Launcher.stored(output, "bd_qualification_config", 3).getString("name"));
    }

    @Test
    public void qualificationBatchAddMakesOneConfigAnEntry() throws Exception {
        JSONObject output = Launcher.run("bd_qualification_batchadd", "confirm", "{'rows': [{'id': 1,"
                + " 'companytype': {'id': 5}, 'entryentity': [{'quatype': {'id': 10, 'name': 'Licence'}, 'required': true},"
                + " {'quatype': {'id': 11, 'name': 'Permit'}, 'required': false}]}]}");
        JSONArray configs = Launcher.data(output, "bd_qualification_config");
        assertEquals(2, configs.size());
        JSONObject config = configs.getJSONObject(0);
        // The first config takes qfttype 10 and required true from its entry, group 5 from the
        // row's companytype, status C, enable 1, and the type's name.
        assertEquals("10 true 5 C 1 Licence", config.getJSONObject("qfttype").getString("id") + " "
                + config.getString("required") + " " + config.getJSONObject("group").getString("id") + " "
                + config.getString("status") + " " + config.getString("enable") + " " + config.getString("name"));
        assertEquals("Permit", configs.getJSONObject(1).getString("name"));
    }

    /**
     * Source rows for the upgrade: grades 1 and 2 with zh_CN texts, extension rows 10 and 12
     * sharing one FGROUPID and row 11 in group 1, a text row only for 10, and target entry 12
     * already present.
     */
    private static final String PUR_ROWS = "'INSERT INTO t_pur_evagrade (FID, FNUMBER, FNAME, FENABLE) VALUES (1, \\'G1\\', \\'A\\', \\'1\\'), (2, \\'G2\\', \\'B\\', \\'1\\')',"
            + " 'INSERT INTO t_pur_evagrade_l (FPKID, FID, FLOCALEID, FNAME) VALUES (\\'101\\', 1, \\'zh_CN\\', \\'A\\'), (\\'102\\', 2, \\'zh_CN\\', \\'B\\')',"
            + " 'INSERT INTO t_pur_extdata (FID, FGROUPID, FNUMBER, FNAME) VALUES (10, 725979760789990400, \\'T1\\', \\'Type\\'),"
            + " (11, 1, \\'T2\\', \\'Other\\'), (12, 725979760789990400, \\'T3\\', \\'Old\\')',"
            + " 'INSERT INTO t_pur_extdata_L (FPKID, FID, FLOCALEID, FNAME) VALUES (\\'110\\', 10, \\'zh_CN\\', \\'Type\\')',"
            + " 'INSERT INTO t_bas_assistantdataentry (FENTRYID, FNAME) VALUES (12, \\'kept\\')'";

    /** Runs the upgrade and gives its output and its log lines. */
    private static Object[] upgrade(String sql) throws Exception {
        // Standard error is swapped for a buffer so the job's log lines can be read, and the
        // finally block puts the old stream back even when the run throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            // The log is decoded with the same UTF-8 charset the stream writes with, and the
            // result is a pair of output JSON and log text.
            return new Object[]{Launcher.run("bd_evagrade", "upgrade", "{'sql': [" + sql + "]}"),
                    new String(log.toByteArray(), StandardCharsets.UTF_8)};
        } finally {
            System.setErr(err);
        }
    }

    private static String column(JSONObject output, String table, String column) {
        StringBuilder values = new StringBuilder();
        JSONArray rows = output.getJSONObject("tables").getJSONArray(table);
        // A table absent from the output gives an empty string instead of failing, which the
        // combined check of the second run relies on.
        for (int i = 0; rows != null && i < rows.size(); i++) {
            values.append(rows.getJSONObject(i).getString(column)).append(' ');
        }
        return values.toString().trim();
    }

    @Test
    public void evaGradeUpgradeCopiesTheRowsNotYetThere() throws Exception {
        // The target already holds grade 2, so only grade 1, named A, is copied with its text row,
        // and row 2 keeps its name "kept".
        Object[] first = upgrade(PUR_ROWS + ", 'INSERT INTO t_bd_evagrade (FID, FNAME) VALUES (2, \\'kept\\')'");
        JSONObject output = (JSONObject) first[0];
        assertEquals("A kept", column(output, "T_BD_EVAGRADE", "FNAME"));
        assertEquals("1", column(output, "T_BD_EVAGRADE_L", "FID"));
        // Of the extension rows, 12 already exists as "kept" and 11 is in another group, so only
        // 10, named Type, is copied along with its text row.
        assertEquals("Type kept", column(output, "T_BAS_ASSISTANTDATAENTRY", "FNAME"));
        assertEquals("10", column(output, "T_BAS_ASSISTANTDATAENTRY_L", "FENTRYID"));
        assertTrue(first[1].toString().contains("PbdSupEvatypeUpgradePlugin update success"));

        // The second run seeds targets for grades 1 and 2 and entries 10 and 12, so nothing is
        // copied and both text tables stay empty, yet success is still logged.
        Object[] second = upgrade(PUR_ROWS.replace("(FENTRYID, FNAME) VALUES (12, \\'kept\\')", "(FENTRYID) VALUES (10), (12)")
                + ", 'INSERT INTO t_bd_evagrade (FID) VALUES (1), (2)'");
        output = (JSONObject) second[0];
        assertEquals("1 2", column(output, "T_BD_EVAGRADE", "FID"));
        assertEquals("", column(output, "T_BD_EVAGRADE_L", "FID") + column(output, "T_BAS_ASSISTANTDATAENTRY_L", "FENTRYID"));
        assertTrue(second[1].toString().contains("PbdSupEvatypeUpgradePlugin update success"));
    }
}
