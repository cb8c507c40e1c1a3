/*
 * Handles deletion of channel user settings. Each row's link in drp_customer_user is removed, and
 * then a single remote DrpUserService.deleteDrpUser call receives every user and customer pair.
 * That remote call runs in its own new transaction. Any failing row turns into a KDBizException
 * naming the row numbers, which rolls back that transaction.
 */
package kd.bd.pbd.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.pbd.validator.DrpCustomerValidator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 渠道管理员设置的删除操作
 *
 */
public class DrpCustomerUserDeleteOP extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		e.getFieldKeys().add("customerinfo");
		e.getFieldKeys().add("user");
		e.getFieldKeys().add("enable");
	}

	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new DrpCustomerValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		// 删除用户渠道关联关系
		DynamicObject[] dataEntities = e.getDataEntities();
		int length = dataEntities.length;
		// Each entry is a one-element map from user id to customer info id, kept in row order; the
		// error message below treats each result's seq as a zero-based row position.
		List<Map<Long, Long>> params = new ArrayList<>(length);
		for (int i = 0; i < length; i++) {
			DynamicObject data = dataEntities[i];
			DeleteServiceHelper.delete("drp_customer_user",
					new QFilter[] {
							new QFilter("user_id", "=", data.getLong("user_id")),
							new QFilter("customerinfo_id", "=", data.getLong("customerinfo_id")) });
			Map<Long, Long> param = new HashMap<>(2);
			param.put(data.getLong("user_id"), data.getLong("customerinfo_id"));
			params.add(param);
		}

		if (!CollectionUtils.isEmpty(params)) {
			// 独立事务
			try (TXHandle h = TX.requiresNew()) {
				try {
					List<JSONObject> results = (List<JSONObject>) DispatchServiceHelper.invokeBizService("drp", "dbd",
							"DrpUserService", "deleteDrpUser", new Object[] { params });

					boolean hasError = false;
					StringBuilder sb = new StringBuilder();
					for (JSONObject rs : results) {
						// Any code other than Integer 0 marks the row as failed.
						if (!rs.get("code").equals(0)) {
							hasError = true;
							// 对错误行做处理
							int seq = (Integer) rs.get("seq") + 1;
							sb.append(seq + "、");
						}
					}
					if (hasError) {
						throw new KDBizException(String.format(
								ResManager.loadKDString("第%s行，删除渠道用户失败!", "DrpCustomerUserDeleteOP_0",
										"bd-pbd-opplugin"),
								sb.toString()));
					}
				} catch (Throwable error) {
					// Marking rollback before rethrowing keeps the new transaction from committing
					// when the service call or the error check fails.
					h.markRollback();
					throw error;
				}
			}
		}
	}

}
