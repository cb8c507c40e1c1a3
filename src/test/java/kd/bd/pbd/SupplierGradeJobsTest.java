/*
 * Drives the submit, audit and import operations of bd_suppliergrade_enter through Launcher.run.
 * Each input names seed records under data, grouped by entity, and the bills to act on under rows.
 * Each test then asserts on the reply's errors, its result block and the records left in the
 * store. References appear either as objects carrying an id or number, or as bare ids, which the
 * id helper evens out when a test reads them back.
 */
package kd.bd.pbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.Test;

public class SupplierGradeJobsTest {

    @Test
    public void submitRefusesRepeatedOrgSupplierCategory() throws Exception {
        // Seed bill 1, already at billstatus B, holds org 100, supplier 501 and category 701. Bill
        // 2 repeats 701 and is refused. Bill 3 lists category 702 twice inside its own entries and
        // is refused too. Bill 4 with 703 alone passes.
        JSONObject output = Launcher.run("bd_suppliergrade_enter", "submit", "{'data': {'bd_suppliergrade_enter': ["
                + "{'id': 1, 'billno': 'B1', 'billstatus': 'B', 'org': 100, 'bdsupplier': 501, 'entryentity': [{'category': 701}]}]},"
                + " 'rows': ["
                + "{'id': 2, 'billno': 'B2', 'billstatus': 'A', 'org': {'id': 100}, 'bdsupplier': {'id': 501},"
                + " 'entryentity': [{'category': {'id': 701}}]},"
                + " {'id': 3, 'billno': 'B3', 'billstatus': 'A', 'org': {'id': 100}, 'bdsupplier': {'id': 501},"
                + " 'entryentity': [{'category': {'id': 702}}, {'category': {'id': 702}}]},"
                + " {'id': 4, 'billno': 'B4', 'billstatus': 'A', 'org': {'id': 100}, 'bdsupplier': {'id': 501},"
                + " 'entryentity': [{'category': {'id': 703}}]}]}");
        // There is one message per refused bill, in row order. The text is the same for a clash
        // with a stored bill (bill 2) and for a repeat within one bill (bill 3).
        assertEquals("[\"评估组织、供应商、存在相同的品类行，请处理\",\"评估组织、供应商、存在相同的品类行，请处理\"]",
                Launcher.errors(output).toJSONString());
        // Only bill 4 is reported as passed, and it is stored with status B after starting at A.
        assertEquals("[4]", output.getJSONObject("result").getJSONArray("successPkIds").toJSONString());
        assertEquals("B", Launcher.stored(output, "bd_suppliergrade_enter", 4).getString("billstatus"));
    }

    /** A reference is stored as an object or as its id. */
    private static String id(Object reference) {
        // For example, both {'id': 501} and the bare 501 give "501". A missing reference gives the
        // text "null" through String.valueOf.
        return reference instanceof JSONObject ? ((JSONObject) reference).getString("id") : String.valueOf(reference);
    }

    @Test
    public void auditWritesTheSupplierGrades() throws Exception {
        // Seed grade 900 already covers org 100, supplier 501 and category 701 at grade 1. Bill 2
        // regrades 701 to 2 with a validity range and adds 702 at grade 3 without one.
        JSONObject output = Launcher.run("bd_suppliergrade_enter", "audit", "{'data': {'bd_suppliergrade': ["
                + "{'id': 900, 'createorg': 100, 'useorg': 100, 'bdsupplier': 501, 'category': 701, 'evagrade': 1}]},"
                + " 'rows': [{'id': 2, 'billno': 'B2', 'billstatus': 'B', 'org': {'id': 100}, 'bdsupplier': {'id': 501},"
                + " 'entryentity': [{'category': {'id': 701}, 'evagrade': {'id': 2}, 'datetimefrom': '2026-01-01',"
                + " 'datetimeto': '2026-12-31'}, {'category': {'id': 702}, 'evagrade': {'id': 3}}]}]}");
        assertTrue(Launcher.success(output));
        assertEquals("C", Launcher.stored(output, "bd_suppliergrade_enter", 2).getString("billstatus"));
        JSONArray grades = Launcher.data(output, "bd_suppliergrade");
        // The count is two, not three: the 701 line updates record 900 in place and only 702
        // creates a record.
        assertEquals(2, grades.size());
        JSONObject updated = Launcher.stored(output, "bd_suppliergrade", 900);
        // Record 900 takes the new grade, the bill number B2 as source and sourcetype A. The
        // day-only input values come back with a 00:00:00 time part.
        assertEquals("2 B2 A 2026-01-01 00:00:00 2026-12-31 00:00:00", updated.getString("evagrade") + " "
                + updated.getString("source") + " " + updated.getString("sourcetype") + " "
                + updated.getString("datetimefrom") + " " + updated.getString("datetimeto"));
        // The new grade follows the seeded one in the stored list. It takes org 100 as both
        // createorg and useorg, from the bill's org. Its supplier is read through id() because it
        // may be stored as a reference object or a bare id.
        JSONObject added = grades.getJSONObject(1);
        assertEquals("702 100 100 501 3 B2 A", added.getString("category") + " " + added.getString("createorg") + " "
                + added.getString("useorg") + " " + id(added.get("bdsupplier")) + " "
                + added.getString("evagrade") + " " + added.getString("source") + " " + added.getString("sourcetype"));
    }

    @Test
    public void importDropsRowsThatFailTheBaseDataChecks() throws Exception {
        // ORG1 is org 100, and supplier S1 was created by org 100, so rows built from this
        // fragment pass the org and supplier checks.
        String good = "'org': {'number': 'ORG1'}, 'bdsupplier': {'number': 'S1'}";
        // Seeds one org, supplier S1 under org 100 and S2 under org 200. CAT1 sits under the
        // standard JBFLBZ and CAT2 under another one. G1 and G2 share evatype B0110 and differ
        // only in enable ('1' against '0'). Of the nine rows, only row 1 is wholly valid.
        JSONObject output = Launcher.run("bd_suppliergrade_enter", "import", "{'data': {"
                + "'bos_org': [{'id': 100, 'number': 'ORG1'}],"
                + " 'bd_supplier': [{'id': 501, 'number': 'S1', 'createorg': 100}, {'id': 502, 'number': 'S2', 'createorg': 200}],"
                + " 'bd_materialgroup': [{'id': 701, 'number': 'CAT1', 'standard': {'id': 1, 'number': 'JBFLBZ'},"
                + " 'createorg': {'id': 100, 'number': 'ORG1'}}, {'id': 702, 'number': 'CAT2',"
                + " 'standard': {'id': 2, 'number': 'OTHER'}, 'createorg': {'id': 100, 'number': 'ORG1'}}],"
                + " 'bd_evagrade': [{'id': 1, 'number': 'G1', 'enable': '1', 'evatype': {'id': 9, 'number': 'B0110'}},"
                + " {'id': 2, 'number': 'G2', 'enable': '0', 'evatype': {'id': 9, 'number': 'B0110'}}]},"
                + " 'rows': ["
                + "{" + good + ", 'entryentity': [{'category': {'number': 'CAT1'}, 'evagrade': {'number': 'G1'}}]},"
                + " {'bdsupplier': {'number': 'S1'}, 'entryentity': [{'category': {'number': 'CAT1'}, 'evagrade': {'number': 'G1'}}]},"
                + " {'org': {'number': 'ORG9'}, 'bdsupplier': {'number': 'S1'}, 'entryentity': [{'category': {'number': 'CAT1'}, 'evagrade': {'number': 'G1'}}]},"
                + " {'org': {'number': 'ORG1'}, 'bdsupplier': {'number': 'S9'}, 'entryentity': [{'category': {'number': 'CAT1'}, 'evagrade': {'number': 'G1'}}]},"
                + " {'org': {'number': 'ORG1'}, 'bdsupplier': {'number': 'S2'}, 'entryentity': [{'category': {'number': 'CAT1'}, 'evagrade': {'number': 'G1'}}]},"
                + " {" + good + ", 'entryentity': []},"
                + " {" + good + ", 'entryentity': [{'category': {'number': 'CAT2'}, 'evagrade': {'number': 'G1'}}]},"
                + " {" + good + ", 'entryentity': [{'category': {'number': 'CAT1'}}]},"
                + " {" + good + ", 'entryentity': [{'category': {'number': 'CAT1'}, 'evagrade': {'number': 'G2'}}]}]}");
        JSONObject result = output.getJSONObject("result");
        // Each log line starts with the row's 1-based position. Row 3 gets two lines: its org ORG9
        // is unknown, so the category check against that org's standard fails as well. Row 5's
        // supplier S2 belongs to org 200, not 100. Row 7 uses CAT2, which sits outside JBFLBZ. Row
        // 9 names G2, whose enable is '0'.
        assertEquals("2 引入失败，评估组织为空\n"
                + "3 引入失败，组织编码 ORG9 的评估组织不存在。\n"
                + "3 引入失败，品类在组织的基本分类标准下不存在，请核对。\n"
                + "4 引入失败，供应商编码 S9 的供应商不存在。\n"
                + "5 引入失败，评估组织没有使用供应商权限\n"
                + "6 引入失败，评估信息为空\n"
                + "7 引入失败，品类在组织的基本分类标准下不存在，请核对。\n"
                + "8 引入失败，核准等级为空\n"
                + "9 引入失败，核准等级在评估等级中不存在，请核对\n", Launcher.log(result));
        // The failure count is by row, not by message: rows 2 to 9 give 8, although row 3 wrote
        // two log lines.
        assertEquals(8, result.getIntValue("failed"));
        // Only row 1 is saved, and it is the single bill left in the store.
        assertEquals(1, result.getJSONArray("saved").size());
        assertEquals(1, Launcher.data(output, "bd_suppliergrade_enter").size());
    }
}
