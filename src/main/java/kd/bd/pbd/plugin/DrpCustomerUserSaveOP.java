/*
 * Saves channel administrator settings in two stages. In beginOperationTransaction, it looks up
 * each saved id in T_SEC_BIZPARTNERUSER and inserts a T_SEC_BIZPARTNERUSER_C row for each id that
 * lacks customer info. In endOperationTransaction, it opens a new transaction and calls
 * DrpUserService, first to create a channel user for each row and then a channel administrator for
 * each row. The first failing row aborts the work and rolls back that new transaction.
 */
package kd.bd.pbd.plugin;

import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bd.pbd.validator.DrpCustomerValidator;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 渠道管理员设置的保存操作
 *
 */
public class DrpCustomerUserSaveOP extends AbstractOperationServicePlugIn {
	private Log log = LogFactory.getLog(DrpCustomerUserSaveOP.class);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		e.getFieldKeys().add("customerinfo");
		e.getFieldKeys().add("user");
	}

	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new DrpCustomerValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		DynamicObject[] dataEntities = e.getDataEntities();
		int length = dataEntities.length;
		Object[] ids = new Object[length];
		for (int i = 0; i < length; i++) {
			ids[i] = dataEntities[i].getLong("id");
		}

		// 在 T_SEC_BIZPARTNERUSER_C 中补充缺少客户信息的记录
		if (ids.length > 0) {
			// Each param holds the FID and customer info id for one batched insert; the anonymous
			// handler fills it while reading the result set, and it returns null because only this
			// side effect is needed.
			final List<Object[]> params = new ArrayList<>(length);
			SqlBuilder sqlBuilder = new SqlBuilder();
			sqlBuilder.append(
					"SELECT A.FID,B.FCUSTOMERINFOID FROM T_SEC_BIZPARTNERUSER A LEFT JOIN T_SEC_BIZPARTNERUSER_C B ON A.FID = B.FID WHERE",
					new Object[0]);
			sqlBuilder.appendIn("A.FID", ids);
			DB.query(DBRoute.of("sys"), sqlBuilder, new ResultSetHandler<DataSet>() {
				@Override
				public DataSet handle(ResultSet resultSet) throws Exception {
					// 获取需要补充的数据
					while (resultSet.next()) {
						// The LEFT JOIN yields a null FCUSTOMERINFOID both when the _C row is
						// missing and when its column is null.
						if (null == resultSet.getObject("FCUSTOMERINFOID")) {
							Object[] param = new Object[2];
							param[0] = resultSet.getLong("FID");
							// Under JDBC, getLong returns 0 for SQL NULL, so the inserted customer
							// info id is 0.
							param[1] = resultSet.getLong("FCUSTOMERINFOID");
							params.add(param);
						}
					}
					return null;
				}
			});

			// Skipped when every looked-up id already has customer info, or when no ids matched.
			if (!CollectionUtils.isEmpty(params)) {
				// 并入当前事务
				String insertSql = "INSERT INTO T_SEC_BIZPARTNERUSER_C(FID,FCUSTOMERINFOID)VALUES(?,?)";
				DB.executeBatch(DBRoute.of("sys"), insertSql, params);
			}
		}
	}

	/**
	 * 新增渠道用户和渠道管理员
	 */
	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		DynamicObject[] dataEntities = e.getDataEntities();
		// An empty batch returns before any new transaction is opened.
		if (dataEntities.length <= 0) {
			return;
		}
		// 独立事务
		try (TXHandle h = TX.requiresNew()) {
			try {
				//渠道用户
				createChannelUserHandler(dataEntities);
				//渠道管理员
				createChannelAdminHandler(dataEntities);
			} catch (Throwable error) {
				// Marks the new transaction for rollback so nothing it wrote is committed, then
				// rethrows so the operation reports the error.
				h.markRollback();
				throw error;
			}
		}
	}

	/**
	 * 创建渠道管理员用户
	 */
	private void createChannelAdminHandler(DynamicObject[] dataEntities) {
		for (int index = 0; index < dataEntities.length; index++) {
			DynamicObject data = dataEntities[index];
			// The administrator is created for the current user, not for the row's user, against
			// the row's customer info id.
			JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("drp", "dbd", "DrpUserService",
					"insertDrpAdmin",
					new Object[] { UserServiceHelper.getCurrentUserId(), data.getLong("customerinfo_id") });
			// Row numbers in the message are 1-based: a failure at index 2 reports row 3, and the
			// later rows are not processed.
			if (0 != result.getIntValue("code")) {
				throw new KDBizException(
						String.format(ResManager.loadKDString("第%s行渠道人员数据，创建渠道管理员失败!", "DrpCustomerUserSaveOP_1",
								"bd-pbd-opplugin"), index + 1));
			}
		}
	}

	/**
	 * 创建渠道用户
	 */
	private void createChannelUserHandler(DynamicObject[] dataEntities) {
		for (int index = 0; index < dataEntities.length; index++) {
			DynamicObject data = dataEntities[index];
			// Each row's user is linked to its customer info; users are created before
			// administrators because endOperationTransaction calls this method first.
			JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("drp", "dbd", "DrpUserService",
					"insertDrpUser", new Object[] { data.getLong("user_id"), data.getLong("customerinfo_id") });
			if (0L != result.getLongValue("code")) {
				throw new KDBizException(
						String.format(ResManager.loadKDString("第%s行渠道人员数据，创建渠道用户失败!", "DrpCustomerUserSaveOP_2",
								"bd-pbd-opplugin"), index + 1));
			}
		}
	}
}
