/*
 * Upserts supplier grades in a batch. Each model map picks an existing bd_suppliergrade by its
 * createorg_id, bdsupplier_id and category_id, or starts a new object, and copies all its entries
 * onto it. The whole batch then goes through one save operation, whose outcome becomes the
 * returned map.
 */
package kd.bd.pbd.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bd.pbd.mservice.api.PbdSupplierGradeService;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 供应商分级服务：按组织、供应商、品类更新或新增供应商分级
 */
public class PbdSupplierGradeServiceImp implements PbdSupplierGradeService {

    @Override
    public HashMap<String, Object> synchroSupplierGrade(ArrayList<HashMap<String, Object>> supplierGradeModels) {
        List<DynamicObject> supplierGrades = new ArrayList<>(supplierGradeModels.size());
        for (HashMap<String, Object> supplierGradeModel : supplierGradeModels) {
            // 同组织、供应商、品类的分级已存在时更新，否则新增
            DynamicObject supplierGrade = BusinessDataServiceHelper.loadSingle("bd_suppliergrade", "id",
                    new QFilter[]{new QFilter("createorg_id", "=", supplierGradeModel.get("createorg_id")),
                            new QFilter("bdsupplier_id", "=", supplierGradeModel.get("bdsupplier_id")),
                            new QFilter("category_id", "=", supplierGradeModel.get("category_id"))});
            if (supplierGrade == null) {
                supplierGrade = BusinessDataServiceHelper.newDynamicObject("bd_suppliergrade");
            }
            // Every key of the model is set as a property, including the three lookup keys, so the
            // map's keys are used as bd_suppliergrade property names exactly as given.
            for (String key : supplierGradeModel.keySet()) {
                supplierGrade.set(key, supplierGradeModel.get(key));
            }
            supplierGrades.add(supplierGrade);
        }
        // A single save covers all objects, so success is one flag for the whole batch rather than
        // one per model.
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", "bd_suppliergrade",
                supplierGrades.toArray(new DynamicObject[0]), OperateOption.create());
        HashMap<String, Object> result = new HashMap<>(2);
        result.put("success", operationResult.isSuccess());
        if (!operationResult.isSuccess()) {
            // Texts are appended with no separator, so an operation message "Failed" and one error
            // "Name is required" give "FailedName is required".
            StringBuilder message = new StringBuilder();
            if (operationResult.getMessage() != null) {
                message.append(operationResult.getMessage());
            }
            for (IOperateInfo operateInfo : operationResult.getAllErrorOrValidateInfo()) {
                message.append(operateInfo.getMessage());
            }
            result.put("message", message.toString());
        }
        return result;
    }
}
