/*
 * Validates channel-contact records according to the operation key. Save and submit run the same
 * checks on the type codes and the linked channel customer. Delete and dodel reject records that
 * are still enabled, and any other operation key passes with no checks. Each failing check adds
 * its own message to the data entity, so one record can collect several errors.
 */
package kd.bd.pbd.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @ description: 渠道触点校验
 */
public class DrpCustomerValidator extends AbstractValidator {

    private static Log log = LogFactory.getLog(DrpCustomerValidator.class);

    @Override
    public void validate() {
        // Operation keys not listed as a case match no branch, so the records pass without any
        // check.
        switch (this.getOperateKey()) {
            case "save":
                saveValidator(this.dataEntities);
                break;
            case "submit":
                submitValidator(this.dataEntities);
                break;
            case "delete":
            case "dodel":
                deleteValidator(this.dataEntities);
                break;
        }
    }

    private void deleteValidator(ExtendedDataEntity[] dataEntities) {
        int length = dataEntities.length;
        for (int i = 0; i < length; ++i) {
            // The row number in the message is the entity's position in the batch plus one, so the
            // third entity is reported as row 3.
            boolean enable = dataEntities[i].getDataEntity().getBoolean("enable");
            if (enable) {
                this.addErrorMessage(dataEntities[i], String.format(ResManager.loadKDString("第%s行数据启用状态，不允许删除",
                        "DrpCustomerValidator_0", "bd-pbd-opplugin"), (i + 1)));
            }
        }
    }

    private void submitValidator(ExtendedDataEntity[] dataEntities) {
        // Submit applies exactly the save rules and adds no checks of its own.
        saveValidator(dataEntities);
    }

    private void saveValidator(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject obj = dataEntity.getDataEntity();
            String customerType = obj.getString("type");
            // The type field holds comma-separated codes, and empty pieces such as the middle one
            // in "2,,4" are skipped. Only codes 2 and 4 are accepted, and each bad code adds its
            // own message, so "1,3" gives two messages.
            String[] customerTypes = customerType.split(",");
            for (String type : customerTypes) {
                if (!StringUtils.isEmpty(type)) {
                    // 客户-2 或 经销商-4
                    if (!"2".equals(type) && !"4".equals(type)) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("渠道人员的类型必须为：客户-2 或 经销商-4。\n",
                                "DrpCustomerValidator_1", "bd-pbd-opplugin"));
                    }
                }
            }
            DynamicObject customerinfo = obj.getDynamicObject("customerinfo");
            if (null != customerinfo){
                // mdr_customer.status in C is ok, status 是否审核状态, enable 是否可用状态
                DynamicObject customer = QueryServiceHelper.queryOne("mdr_customer", "status,enable",
                        new QFilter[]{new QFilter("id", "=", customerinfo.getLong("id"))});
                // If no mdr_customer row comes back, the record passes. A customer that is found
                // fails when enable is "0" or when status is not C, compared without regard to
                // case.
                if (null != customer && ("0".equals(customer.getString("enable")) || !"C".equalsIgnoreCase(customer.getString("status")))) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("渠道人员所属渠道，必须是审核且可用状态的数据。\n",
                            "DrpCustomerValidator_2", "bd-pbd-opplugin"));
                }
            }
        }

    }

}
