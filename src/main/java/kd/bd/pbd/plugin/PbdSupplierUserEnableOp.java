/*
 * After a supplier-user enable transaction completes, enables every pbd_supbizperson whose scpuser
 * points at one of the processed supplier-user rows.
 */
package kd.bd.pbd.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 同步启用供应商业务人员
 *
 */
public class PbdSupplierUserEnableOp extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(PbdSupplierUserEnableOp.class);

	/**
	 * 添加需要的字段
	 */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("bizpartner");
        e.getFieldKeys().add("user");
        e.getFieldKeys().add("scpuser");
    }

    /**
     * Called once the enable transaction is over, so a person that fails to enable leaves the
     * supplier user enabled and only produces a log line.
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        //存储供应商用户id集合
        List<Long> idList = new ArrayList<>(10);
        for (DynamicObject dataEntity : dataEntities) {
            long id = dataEntity.getLong("id");
            idList.add(id);
        }
        // 启用供应商业务员
        OperateOption option = OperateOption.create();
        //允许强制操作
        option.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));
        option.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        //获取所有要修改有効的供应商业务员
        DynamicObject[] supbizperson = BusinessDataServiceHelper.load("pbd_supbizperson", "id,enable,scpuser",
                new QFilter[]{new QFilter("scpuser.id", QCP.in, idList)});
        // Persons are found by scpuser.id among all processed row ids; with no match, the enable
        // operation is not called at all.
        if (supbizperson.length > 0) {
            OperationResult operationResult = OperationServiceHelper.executeOperate("enable",
                    "pbd_supbizperson", supbizperson, option);
            if (!operationResult.isSuccess()) {
                // Only successes are counted here. For example, four persons with one failure log
                // a count of 3 and those three ids, without the error text.
                log.info("启用供应商用户同步启用供应商业务员失败，成功条数："+operationResult.getSuccessPkIds().size()+"成功数据id："+operationResult.getSuccessPkIds().toString());
            }
        }
    }
}
