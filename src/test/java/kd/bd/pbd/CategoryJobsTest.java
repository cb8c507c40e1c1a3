/*
 * Checks the save and submit validators of category levels, central purchase lists and schemes,
 * strategies, and sourcing strategy schemes. Each test compares the error texts a job returns and
 * which rows are stored or submitted.
 */
package kd.bd.pbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;
import org.junit.Test;

public class CategoryJobsTest {

    /** Org 110 lies under 100; group 702 is of another standard, 703 created by org 200. */
    private static final String BASE_DATA = "'bd_materialgroupstandard': [{'id': 1, 'number': 'JBFLBZ'}, {'id': 2, 'number': 'X'}],"
            + " 'bos_org': [{'id': 100, 'name': 'Org1'}, {'id': 110, 'name': 'Sub', 'parent': 100}, {'id': 200, 'name': 'Other'}],"
            + " 'bd_materialgroup': [{'id': 701, 'name': 'Steel', 'standard': 1, 'createorg': 100},"
            + " {'id': 702, 'name': 'Wood', 'standard': 2, 'createorg': 100}, {'id': 703, 'name': 'Paper', 'standard': 1, 'createorg': 200}],"
            + " 'bd_materialgroupdetail': [{'id': 1, 'material': 801, 'group': 701, 'standard': 1}]";

    /**
     * Row fragments: org Sub, which lies under Org1, and category Steel, group 701 of the JBFLBZ
     * standard created by Org1.
     */
    private static final String SUB = "'createorg': {'id': 110, 'name': 'Sub'}";

    private static final String STEEL = "'category': {'id': 701, 'name': 'Steel'}";

    @Test
    public void categoryLevelSaveChecksGroupsOrgsAndRepeats() throws Exception {
        // Row by row: no category; Wood is in standard 2; Paper was created by org 200, which is
        // not above Sub; a material row that passes; a material row without material. Then come
        // three Steel rows, of which one passes while the others repeat stored level 5 or an
        // earlier row of the batch.
        JSONObject output = Launcher.run("bd_categorylevel", "save", "{'data': {" + BASE_DATA + ","
                + " 'bd_categorylevel': [{'id': 5, 'type': '1', 'status': 'C', 'createorg': 110, 'category': 701}]},"
                + " 'rows': [{'type': '1', " + SUB + "},"
                + " {'type': '1', " + SUB + ", 'category': {'id': 702, 'name': 'Wood'}},"
                + " {'type': '1', " + SUB + ", 'category': {'id': 703, 'name': 'Paper'}},"
                + " {'type': '2', " + SUB + ", 'material': {'id': 801, 'name': 'Bolt'}},"
                + " {'type': '2', " + SUB + "},"
                + " {'type': '1', " + SUB + ", " + STEEL + "},"
                + " {'type': '1', 'createorg': {'id': 100, 'name': 'Org1'}, " + STEEL + "},"
                + " {'type': '1', 'createorg': {'id': 100, 'name': 'Org1'}, " + STEEL + "}]}");
        assertEquals("[\"请选择品类信息。\",\"品类“Wood”在“Sub”组织的基本分类标准下不存在。\","
                + "\"当前分类“Paper”在当前组织不允许使用。\",\"请选择物料信息。\","
                + "\"品类:”Steel”已存在bd_categorylevel中,不允许重复save。\","
                + "\"品类:”Steel”已存在bd_categorylevel中,不允许重复save。\"]", Launcher.errors(output).toJSONString());
        // Stored level 5 plus the two passing rows make three, and the first new id belongs to the
        // material row.
        assertEquals(3, Launcher.data(output, "bd_categorylevel").size());
        assertNotNull(Launcher.stored(output, "bd_categorylevel", output.getJSONObject("result")
                .getJSONArray("successPkIds").getLongValue(0)).getJSONObject("material"));
    }

    @Test
    public void centralPurchaseListAndStrategySaveShareTheChecks() throws Exception {
        // The same three rows go to two entities. Wood fails on both, but only the purchase list
        // refuses the second Steel row, so the strategy stores both Steel rows.
        String rows = "'rows': [{'type': '1', " + SUB + ", 'category': {'id': 702, 'name': 'Wood'}},"
                + " {'type': '1', " + SUB + ", " + STEEL + "}, {'type': '1', " + SUB + ", " + STEEL + "}]}";
        JSONObject list = Launcher.run("bd_centralpurchaselist", "save", "{'data': {" + BASE_DATA + "}, " + rows);
        assertEquals("[\"品类“Wood”在“Sub”组织的基本分类标准下不存在。\","
                + "\"品类:”Steel”已存在bd_centralpurchaselist中,不允许重复save。\"]", Launcher.errors(list).toJSONString());
        JSONObject strategy = Launcher.run("pbd_strategy", "save", "{'data': {" + BASE_DATA + "}, " + rows);
        assertEquals("[\"品类“Wood”在“Sub”组织的基本分类标准下不存在。\"]", Launcher.errors(strategy).toJSONString());
        assertEquals(2, Launcher.data(strategy, "pbd_strategy").size());
    }

    @Test
    public void centralPurchaseListSubmitChecksTheProcessTypes() throws Exception {
        // Row 1 has no entries. Row 2 has two Sourcing entries and a scheme whose type 2 differs
        // from its entry's type 1. Row 3 mixes Unlimited with Purchase execution. Row 4 is
        // consistent and reaches status B.
        String rows = "'rows': [{'id': 1, 'classtype': '1', 'entryentity': []},"
                + " {'id': 2, 'entryentity': [{'biztype': '1'}, {'biztype': '1', 'orgsch': {'id': 9, 'biztype': '2'}}]},"
                + " {'id': 3, 'entryentity': [{'biztype': '0'}, {'biztype': '2'}]},"
                + " {'id': 4, 'entryentity': [{'biztype': '2', 'orgsch': {'id': 9, 'biztype': '2'}}]}]";
        JSONObject output = Launcher.run("bd_centralpurchaselist", "submit", "{" + rows + "}");
        assertEquals("[\"请维护采购组织分录。\",\"流程分类”寻源”的数据存在多行，请修改。\","
                + "\"采购组织方案对应的流程分类与当前单据流程分类不一致，请修改。\","
                + "\"流程分类“不限”与流程分类“寻源/采购执行”的采购组织方案值，存在冲突，请修改。\"]",
                Launcher.errors(output).toJSONString());
        assertEquals("B", Launcher.stored(output, "bd_centralpurchaselist", 4).getString("status"));

        // With the customValidator option, only the empty-entry and scheme-mismatch messages
        // remain, so the duplicate-type and Unlimited-conflict checks are left out.
        JSONObject custom = Launcher.run("bd_centralpurchaselist", "submit",
                "{'option': {'customValidator': 'true'}, " + rows + "}");
        assertEquals("[\"请维护采购组织分录。\",\"采购组织方案对应的流程分类与当前单据流程分类不一致，请修改。\"]",
                Launcher.errors(custom).toJSONString());
    }

    @Test
    public void centralPurchaseSchSubmitChecksTheDemandOrgs() throws Exception {
        // Row 1 lists Org1 twice, and row 2 mixes an entry without a demand org with one that has
        // it. Row 3's single empty entry is the only one submitted.
        JSONObject output = Launcher.run("bd_centralpurchasesch", "submit", "{'rows': ["
                + "{'id': 1, 'entryentity': [{'entryreqorg': {'id': 100, 'name': 'Org1'}}, {'entryreqorg': {'id': 100, 'name': 'Org1'}}]},"
                + " {'id': 2, 'entryentity': [{}, {'entryreqorg': {'id': 100, 'name': 'Org1'}}]},"
                + " {'id': 3, 'entryentity': [{}]}]}");
        assertEquals("[\"需求组织”Org1”存在多行数据，请修改。\",\"需求组织为空与其他分录行数据存在逻辑冲突，请修改。\"]",
                Launcher.errors(output).toJSONString());
        assertEquals("[3]", output.getJSONObject("result").getJSONArray("successPkIds").toJSONString());
    }

    @Test
    public void srcStrategySchSaveRefusesRepeatedUntaggedSourceTypes() throws Exception {
        // An empty condition_tag and a missing one both count as no condition, so row 1's two A
        // entries are refused. Row 2's distinct tags allow the same source type.
        JSONObject output = Launcher.run("pbd_srcstrategysch", "save", "{'rows': ["
                + "{'id': 1, 'entryentity': [{'condition_tag': '', 'sourcetype': 'A'}, {'sourcetype': 'A'}]},"
                + " {'id': 2, 'entryentity': [{'condition_tag': 'x', 'sourcetype': 'A'}, {'condition_tag': 'y', 'sourcetype': 'A'}]}]}");
        assertEquals("[\"条件为空，寻源方式不允许相同。\"]", Launcher.errors(output).toJSONString());
        assertEquals("[2]", output.getJSONObject("result").getJSONArray("successPkIds").toJSONString());
    }
}
