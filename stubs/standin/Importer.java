// Stand-in of the host platform: its import engine.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** Imports rows of ENTITY through the one plug-in registered as "ENTITY.import". */
public class Importer {

    public static JSONObject run(String entity, List<JSONObject> rows, Map<String, Object> option)
            throws ReflectiveOperationException {
        Object plugIn = OperationServiceHelper.registered(entity + ".import").get(0);
        JSONObject result = new JSONObject(true);
        ImportLogger logger = new ImportLogger();
        List<Object> saved = new ArrayList<>();
        if (plugIn instanceof BatchImportPlugin) {
            BatchImportPlugin batch = (BatchImportPlugin) plugIn;
            batch.setContext(new ImportContext(option));
            result.put("importType", batch.getDefaultImportType());
            result.put("lockedFields", batch.getDefaultLockUIs());
            List<ImportBillData> billDatas = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).put("rowNum", i + 1);
                billDatas.add(new ImportBillData(rows.get(i), i + 1));
            }
            batch.callBeforeSave(billDatas, logger);
            List<DynamicObject> left = new ArrayList<>();
            billDatas.forEach(billData -> left.add(Main.toObject(entity, billData.getData())));
            if (!left.isEmpty()) {
                saved.addAll(save(entity, left.toArray(new DynamicObject[0])));
            }
        } else {
            IImportPlugin rowPlugIn = (IImportPlugin) plugIn;
            rowPlugIn.init(option);
            List<ImportLogger.ImportLog> logs = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                List<ImportLogger.ImportLog> rowLogs = new ArrayList<>();
                if (rowPlugIn.beforeImportData(rows.get(i), option, rowLogs)) {
                    List<Object> pks = rowPlugIn.importData(rows.get(i), option, rowLogs);
                    pks = pks != null ? pks : save(entity, new DynamicObject[]{Main.toObject(entity, rows.get(i))});
                    pks.stream().filter(pk -> !saved.contains(pk)).forEach(saved::add);
                } else {
                    logger.fail();
                }
                logger.logAll(i + 1, rowLogs);
                logs.addAll(rowLogs);
            }
            rowPlugIn.afterImportData(saved, logs);
        }
        result.put("log", logger.getLogs());
        result.put("failed", logger.getFailed());
        result.put("saved", saved);
        return result;
    }

    private static List<Object> save(String entity, DynamicObject[] dataEntities) {
        OperationResult result = OperationServiceHelper.executeOperate("save", entity, dataEntities,
                OperateOption.create());
        return result.getSuccessPkIds();
    }
}
