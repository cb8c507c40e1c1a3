/*
 * Runs the example file examples/pur_supuser-save.json through Launcher.run as a pur_supuser save.
 * It expects success, a saved supplier user with the expected username and status C, and the
 * stored srm_supplierreg record 701 carrying that same name as its linkman.
 */
package kd.bd.pbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.alibaba.fastjson.JSONObject;
import org.junit.Test;

public class LauncherTest {

    @Test
    public void theReadmeExampleSavesASupplierUser() throws Exception {
        String input = new String(Files.readAllBytes(Paths.get("examples/pur_supuser-save.json")),
                StandardCharsets.UTF_8);
        JSONObject output = Launcher.run("pur_supuser", "save", input);
        assertTrue(Launcher.success(output));
        JSONObject supUser = Launcher.data(output, "pur_supuser").getJSONObject(0);
        assertEquals("Li Lei", supUser.getString("username"));
        assertEquals("C", supUser.getString("status"));
        assertEquals("Li Lei", Launcher.stored(output, "srm_supplierreg", 701).getString("linkman"));
    }
}
