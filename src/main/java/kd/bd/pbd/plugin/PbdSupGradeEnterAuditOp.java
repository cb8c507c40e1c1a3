/*
 * Turns every entry row of the bills being audited into a map of supplier grade fields, then syncs
 * all of them in one call to PbdSupplierGradeService before the audit transaction. If the sync
 * fails, the audit is cancelled. onPreparePropertys lists every field that the later step reads.
 */
package kd.bd.pbd.plugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kd.bd.pbd.mservice.PbdSupplierGradeServiceImp;
import kd.bd.pbd.mservice.api.PbdSupplierGradeService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

/**
 * @description 功能描述 供应商分级审核插件
 */
public class PbdSupGradeEnterAuditOp extends AbstractOperationServicePlugIn {

    PbdSupplierGradeService pbdSupplierGradeService = new PbdSupplierGradeServiceImp();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // These keys cover each field read in beforeExecuteOperationTransaction, including the
        // entry fields used per row.
        fieldKeys.add("org");
        fieldKeys.add("billno");
        fieldKeys.add("bdsupplier");
        fieldKeys.add("entryentity");
        fieldKeys.add("entryentity.category");
        fieldKeys.add("entryentity.evagrade");
        fieldKeys.add("entryentity.datetimefrom");
        fieldKeys.add("entryentity.datetimeto");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // One map per entry row across all bills; for example, two bills with 3 and 2 entries give
        // 5 maps and a single sync call.
        ArrayList<HashMap<String, Object>> supplierGradeModels = new ArrayList<>(12);
        for (DynamicObject dataEntity : dataEntities) {
            long org = dataEntity.getLong("org.id");
            long bdsupplierId = dataEntity.getLong("bdsupplier.id");
            DynamicObject bdsupplier = dataEntity.getDynamicObject("bdsupplier");
            String billno = dataEntity.getString("billno");
            DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryentity) {
                long category = entry.getLong("category.id");
                long fevagradeid = entry.getLong("evagrade.id");
                Date timeform = entry.getDate("datetimefrom");
                Date timeto = entry.getDate("datetimeto");
                HashMap<String, Object> supplierGradeModel = new HashMap<>(12);
                supplierGradeModel.put("category_id", category);
                // The bill's org serves as both the create org and the use org.
                supplierGradeModel.put("createorg_id", org);
                supplierGradeModel.put("useorg_id", org);
                supplierGradeModel.put("bdsupplier_id", bdsupplierId);
                supplierGradeModel.put("bdsupplier", bdsupplier);
                supplierGradeModel.put("evagrade_id", fevagradeid);
                supplierGradeModel.put("datetimefrom", timeform);
                supplierGradeModel.put("datetimeto", timeto);
                // billno and the fixed type "A" record which bill the grade came from.
                supplierGradeModel.put("source", billno);
                supplierGradeModel.put("sourcetype", "A");
                supplierGradeModels.add(supplierGradeModel);
            }

        }
        // The service is called once for all bills, even when there are no entries, and its result
        // is read by the keys "success" and "message".
        HashMap<String, Object> saveResult = pbdSupplierGradeService.synchroSupplierGrade(supplierGradeModels);
        // A false result cancels the whole operation for every bill in it, using the service
        // message or a localized default text.
        if (!(Boolean) saveResult.get("success")) {
            e.setCancel(Boolean.TRUE);
            if (Objects.nonNull(saveResult.get("message"))) {
                e.setCancelMessage(saveResult.get("message").toString());
            } else {
                e.setCancelMessage(ResManager.loadKDString("同步供应商分级信息失败", "PbdSupGradeEnterAuditOp_0",
                    "bd-pbd-opplugin", new Object[0]));
            }
        }
    }

}
