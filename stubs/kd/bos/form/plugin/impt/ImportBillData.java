// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

/** One row of the import file and its row number. */
public class ImportBillData {

    private final JSONObject data;
    private final int startIndex;

    public ImportBillData(JSONObject data, int startIndex) {
        this.data = data;
        this.startIndex = startIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public int getStartIndex() {
        return startIndex;
    }
}
