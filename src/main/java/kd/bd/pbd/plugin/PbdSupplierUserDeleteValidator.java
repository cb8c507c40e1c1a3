/*
 * Rejects supplier-user rows by adding error messages. A row whose user is the current request
 * user always fails. On the scp_supuser entity, a row also fails when its user is not in the list
 * from BizPartnerUtil.getAdminOfUser, so one row can get both messages.
 */
package kd.bd.pbd.plugin;

import java.util.List;

import kd.bd.pbd.BizPartnerUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class PbdSupplierUserDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        List<Long> adminOfUser = BizPartnerUtil.getAdminOfUser();
        String userId = RequestContext.get().getUserId();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The request user id is a String, so it is compared with user_id read as a string.
            if (userId.equals(dataEntity.getString("user_id"))) {
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("不能删除自己", "PbdSupplierUserDeleteValidator_1", "bd-pbd-opplugin"));
            }
            if ("scp_supuser".equals(this.getEntityKey())
                    && !adminOfUser.contains(dataEntity.getLong("user_id"))) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("您不是被删除删除的管理员，无法删除数据",
                        "PbdSupplierUserDeleteValidator_0", "bd-pbd-opplugin"));
            }
        }
    }

}
