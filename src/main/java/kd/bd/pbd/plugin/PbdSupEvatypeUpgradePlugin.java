/*
 * Copies legacy rows from the "pur" database route into the "basedata" route before the
 * operation's transaction starts. beforeExecuteOperationTransaction calls upEvatype and then
 * upEvagrade. Each one reads all source rows into Object[] parameter arrays, asks the target table
 * which of those ids already exist, drops them with removeExistData, batch-inserts the rest and
 * then copies the language rows for just those inserted ids. Index 0 of every array is the key
 * that removeExistData and the _l methods read. Each step catches its own exceptions, so a failure
 * is only logged and never cancels the operation.
 */
package kd.bd.pbd.plugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.BizLog;

/**
 * @description 功能描述 升级历史数据
 */
public class PbdSupEvatypeUpgradePlugin extends AbstractOperationServicePlugIn {
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        BizLog.log("PbdSupEvatypeUpgradePlugin update begain");
        // Both steps always run, even if the first one fails; their two results only choose which
        // log message is written below.
        boolean upEvatypeSuccess = this.upEvatype();
        boolean upEvagrade = this.upEvagrade();
        if (upEvagrade && upEvatypeSuccess){
            BizLog.log("PbdSupEvatypeUpgradePlugin update success");
        } else {
            BizLog.log("PbdSupEvatypeUpgradePlugin update fail");
        }
    }

    /**
     * @Description 同步考评分级信息 返回升级是否成功
     **/
    private boolean upEvagrade() {
        Boolean isSuccess = true;
        DBRoute dbRoute = new DBRoute("pur");
        // There is no WHERE clause, so every row of the source table is loaded before the
        // existence check.
        String sqlQuery = "select FID,FCREATETIME,FMODIFIERID,FENABLE,FREMARK,FMODIFYTIME,FMASTERID,FSTATUS,FEVATYPEID,FCREATORID,FNUMBER,FNAME from t_pur_evagrade";
        try {
            DataSet dataSet = DB.queryDataSet("PbdSupEvatypeUpgradePlugin.beforeExecuteSqlWithResult.upEvagrade", dbRoute, sqlQuery, null);
            // Each array holds one row's 12 parameters in the column order of insertEvaGradeData.
            // Index 0 must stay FID, because removeExistData and upEvaGrade_l read it there.
            List<Object[]> values = new ArrayList<>(12);
            List<Long> ids = new ArrayList<>(12);
            for (Row row : dataSet) {
                // One array per source row; its 12 slots line up with the 12 columns of
                // insertEvaGradeData.
                Object[] value = new Object[12];
                // 获取FID字段
                Long fid = row.getLong("FID");
                value[0] = fid;
                ids.add(fid);
                // 获取FCREATETIME字段
                value[1] = row.getDate("FCREATETIME");
                // 获取FMODIFIERID字段
                value[2] = row.getLong("FMODIFIERID");
                // 获取FENABLE字段
                value[3] = row.getString("FENABLE");
                // 获取FREMARK字段
                value[4] = row.getString("FREMARK");
                // 获取FMODIFYTIME字段
                value[5] = row.getDate("FMODIFYTIME");
                // 获取FMASTERID字段
                value[6] = row.getLong("FMASTERID");
                // 获取FSTATUS字段
                value[7] = row.getString("FSTATUS");
                // 获取FEVATYPEID字段
                value[8] = row.getLong("FEVATYPEID");
                // 获取FCREATORID字段
                value[9] = row.getLong("FCREATORID");
                // 获取FNUMBER字段
                value[10] = row.getString("FNUMBER");
                // 获取FNAME字段
                value[11] = row.getString("FNAME");
                values.add(value);
            }
            dataSet.close();
            // With no source rows nothing else runs, which also keeps the IN list below from ever
            // being empty.
            if (values.size() > 0) {
                // The ids are joined into the SQL text; for example, ids 5, 7 and 9 give "select
                // fid from t_bd_evagrade where fid in (5,7,9)".
                StringBuilder query = new StringBuilder("select fid from t_bd_evagrade where fid in (");
                for (int i = 0; i < ids.size(); i++) {
                    query.append(ids.get(i));
                    // The comma is left out after the last id so the list stays valid SQL.
                    if (i != ids.size() - 1) {
                        query.append(",");
                    }
                }
                query.append(")");
                DataSet dataSet2 = DB.queryDataSet("PbdSupEvatypeUpgradePlugin.beforeExecuteSqlWithResult.upEvagrade", new DBRoute("basedata"), query.toString(), null);
                // 去除已存在的数据
                this.removeExistData(values, dataSet2, "fid");
                dataSet2.close();
                // values是去除历史已存在的数据 如果values size大于0 则执行新增逻辑否则什么都不做
                if (values.size() > 0) {
                    // Master rows go in before their language rows; upEvaGrade_l gets the same
                    // trimmed list, so language rows of ids that already existed are not copied
                    // again.
                    this.insertEvaGradeData(new DBRoute("basedata"), values);
                    this.upEvaGrade_l(values);
                } else {
                    BizLog.log(" PbdSupEvatypeUpgradePlugin remove all evatGrade");
                }
            }
        } catch (Exception e) {
            // Any exception from either route, whether in a query, an insert or the language copy,
            // makes this step report false.
            isSuccess = false;
            BizLog.log("PbdSupEvatypeUpgradePlugin upEvagrade is fail " + e.getMessage());
        }
        return isSuccess;
    }

    /**
    * @Description  升级历史考评类型 返回升级是否成功
    **/
    private boolean upEvatype() {
        Boolean isSuccess = true;
        DBRoute dbRoute = new DBRoute("pur");
        // Only rows of one fixed fgroupid are read; that source group is not carried over, because
        // index 2 writes a different fixed group.
        String sqlAll = "select fid,fnumber,FISSYSPRESET,fenable,fname,fremark,fcreatetime,fmodifytime from t_pur_extdata where fgroupid = 725979760789990400";
        try {
            DataSet dataSet1 = DB.queryDataSet("PbdSupEvatypeUpgradePlugin.beforeExecuteSqlWithResult", dbRoute, sqlAll, null);
            List<Object[]> values = new ArrayList<>(12);
            List<Long> ids = new ArrayList<>(12);
            for (Row row : dataSet1) {
                // The 28 values follow the 28 columns of insertEvatypeData in order. Indexes 0
                // (FENTRYID) and 1 (FMASTERID) both take the source fid, so each entry is its own
                // master. Index 0 must stay the id for removeExistData and upEvatype_l.
                Object[] value = new Object[28];
                // 获取fid字段
                Long fid = row.getLong("fid");
                ids.add(fid);
                value[0] = fid;
                // 获取fid字段
                value[1] = fid;
                // 分组
                value[2] = 1341252921827900416L;
                // 创建组织
                value[3] = 100000L;
                // 使用组织
                value[4] = 100000L;
                // 创建人
                value[5] = 13466739L;
                // 创建时间
                value[6] = row.getDate("fcreatetime");
                // 修改人
                value[7] = 13466739L;
                // 修改时间
                value[8] = row.getDate("fmodifytime");
                // 禁用状态
                value[9] = ' ';
                // 禁用人
                value[10] = 0;
                // 禁用日期
                value[11] = null;
                // 父级id
                value[12] = ' ';
                // 编号
                value[13] = row.getString("fnumber");
                // 预置
                value[14] = row.getString("FISSYSPRESET");
                // 审核日期
                value[15] = null;
                // 审核人
                value[16] = 0;
                // 数据状态
                value[17] = 'C';
                // 序号
                value[18] = 0;
                // 使用状态
                value[19] = row.getString("fenable");
                // 应用id
                value[20] = ' ';
                // 树层级
                value[21] = 1;
                // longnumber
                value[22] = row.getString("fnumber");
                // 是否叶子
                value[23] = '1';
                // 父级
                value[24] = 0;
                // 名称
                value[25] = row.getString("fname");
                // fullname
                value[26] = row.getString("fname");
                // 备注
                value[27] = row.getString("fremark");
                // Apart from fid, number, preset flag, enable state, name, remark and the two
                // times, every value is a constant: group, orgs, creator and modifier ids, blank
                // or zero forbid and parent fields, status 'C', level 1 and leaf '1'. Number and
                // name are each written twice, to FNUMBER/FLONGNUMBER and FNAME/FFULLNAME.
                values.add(value);
            }
            dataSet1.close();
            // ids and values grow together in the loop above, so this test skips the rest exactly
            // when there were no source rows.
            if (ids.size() > 0) {
                StringBuilder query = new StringBuilder("select FENTRYID from t_bas_assistantdataentry where FENTRYID in (");
                for (int i = 0; i < ids.size(); i++) {
                    query.append(ids.get(i));
                    if (i != ids.size() - 1) {
                        query.append(",");
                    }
                }
                query.append(")");
                DataSet dataSet2 = DB.queryDataSet("PbdSupEvatypeUpgradePlugin.beforeExecuteSqlWithResult", new DBRoute("basedata"), query.toString(), null);
                // 去除已存在的数据
                this.removeExistData(values, dataSet2, "FENTRYID");
                dataSet2.close();
                // values是去除历史已存在的数据 如果values size大于0 则执行新增逻辑否则什么都不做
                if (values.size() > 0) {
                    // Only entries that are not yet in the target are inserted, and upEvatype_l
                    // then copies language rows for exactly those ids.
                    this.insertEvatypeData(new DBRoute("basedata"), values);
                    this.upEvatype_l(values);
                } else {
                    BizLog.log("PbdSupEvatypeUpgradePlugin evatype remove all");
                }
            }
        } catch (Exception e) {
            // A failure here does not stop upEvagrade, which the caller runs next anyway.
            isSuccess = false;
            BizLog.log("PbdSupEvatypeUpgradePlugin evatype is fail " + e.getMessage());
        }
        return isSuccess;
    }

    /**
    * @Description 升级考评分级多语言信息 values是已插入主表的数据
    * @return void
    **/
    private void upEvaGrade_l(List<Object[]> values)  {
        // Both callers pass a non-empty list, so the IN list is never empty; index 0 of each array
        // is an FID that was just inserted.
        StringBuilder query = new StringBuilder("select fpkid,fid,FLOCALEID,FNAME,fremark from t_pur_evagrade_l where fid in (");
        for (int i = 0; i < values.size(); i++) {
            query.append(values.get(i)[0]);
            if (i != values.size() - 1) {
                query.append(",");
            }
        }
        query.append(")");
        DataSet dataSet = DB.queryDataSet("PbdSupEvatypeUpgradePlugin.beforeExecuteSqlWithResult", new DBRoute("pur"), query.toString(), null);
        List<Object[]> localvalues = new ArrayList<>(12);
        for (Row row : dataSet) {
            // Five values in the column order of insertEvatGrade_lData; the source fpkid is kept,
            // so target language rows reuse the source primary keys.
            Object[] value = new Object[5];
            // pkid
            value[0] = row.getString("fpkid");
            // fid
            value[1] = row.getLong("fid");
            // 语言id
            value[2] = row.getString("FLOCALEID");
            // 名称
            value[3] = row.getString("FNAME");
            // 备注
            value[4] = row.getString("fremark");
            localvalues.add(value);
        }
        dataSet.close();
        // 有多语言数据时才执行新增
        if (localvalues.size() > 0){
            this.insertEvatGrade_lData(new DBRoute("basedata"), localvalues);
        }
    }

    /**
    * @Description 升级考评类型多语言信息 values是已插入主表的数据
    * @return void
    **/
    private void upEvatype_l(List<Object[]> values)  {
        // Same pattern as upEvaGrade_l, keyed by index 0, which is the FENTRYID just inserted.
        StringBuilder query = new StringBuilder("select fpkid,fid,FLOCALEID,FNAME,fremark from t_pur_extdata_L where fid in (");
        for (int i = 0; i < values.size(); i++) {
            query.append(values.get(i)[0]);
            if (i != values.size() - 1) {
                query.append(",");
            }
        }
        query.append(")");
        DataSet dataSet = DB.queryDataSet("PbdSupEvatypeUpgradePlugin.beforeExecuteSqlWithResult", new DBRoute("pur"), query.toString(), null);
        List<Object[]> localvalues = new ArrayList<>(12);
        for (Row row : dataSet) {
            // Six values follow insertEvatype_lData's columns: fid goes to FENTRYID, fremark to
            // FDESCRIPTION, and FNAME is written again as FFULLNAME.
            Object[] value = new Object[6];
            // pkid
            value[0] = row.getString("fpkid");
            // fid
            value[1] = row.getLong("fid");
            // 语言id
            value[2] = row.getString("FLOCALEID");
            // 名称
            value[3] = row.getString("FNAME");
            // 备注
            value[4] = row.getString("fremark");
            // fullname
            value[5] = row.getString("FNAME");
            localvalues.add(value);
        }
        dataSet.close();
        // 有多语言数据时才执行新增
        if (localvalues.size() > 0){
            this.insertEvatype_lData(new DBRoute("basedata"), localvalues);
        }
    }

    /**
     * @param values values不为空时 如果数据库里有和Values里相同的数据则去除
     * @return void
     **/
    private void removeExistData(List<Object[]> values, DataSet dataSet2, String fid) {
        // The key column name is passed in because the two target tables name their key
        // differently, fid and FENTRYID.
        List<Object> existIds = new ArrayList<>(12);
        for (Row row : dataSet2) {
            Object fentryid = row.get(fid);
            existIds.add(fentryid);
        }
        Iterator<Object[]> iterator = values.iterator();
        while (iterator.hasNext()) {
            Object[] next = iterator.next();
            // Matching uses equals against index 0, and each check scans the whole list, so the
            // cost grows with source rows times existing ids.
            if (existIds.contains(next[0])) {
                // Removing through the iterator edits the caller's list in place, and the caller
                // then inserts whatever is left.
                iterator.remove();
            }
        }
    }
    
    /**
     * @Description 插入考评分级主数据
     * @return void
     **/
    private void insertEvaGradeData(DBRoute dbRoute, List<Object[]> parms) {
        // One batch entry per array; the placeholders follow the 12 slot positions filled in
        // upEvagrade.
        DB.executeBatch(dbRoute,
            "INSERT INTO t_bd_evagrade("+
            "FID,FCREATETIME,FMODIFIERID,FENABLE,FREMARK,FMODIFYTIME,FMASTERID,FSTATUS,"+
            "FEVATYPEID,FCREATORID,FNUMBER,FNAME) VALUES("+
            "?,?,?,?,?,?,?,?,"+
            "?,?,?,?)", parms);

    }

    /**
     * @Description 插入考评类型主数据
     * @return void
     **/
    private void insertEvatypeData(DBRoute dbRoute, List<Object[]> parms) {
        // Twenty-eight placeholders in column order; each array from upEvatype must keep this
        // order, so source fcreatetime at index 6 lands in FCREATEDATE.
        DB.executeBatch(dbRoute,
            "INSERT INTO t_bas_assistantdataentry ("+
            "FENTRYID, FMASTERID, FGROUPID, FCREATEORGID, FUSEORGID, FCREATORID, FCREATEDATE, FMODIFIERID, FMODIFYDATE, "+
            "FFORBIDSTATUS, FFORBIDERID, FFORBIDDATE, FPARENTID, FNUMBER, FISSYSPRESET, FAPPROVEDATE, FAPPROVERID, FSTATUS, "+
            "FSEQ, FENABLE, FBIZAPPID, FLEVEL, FLONGNUMBER, FISLEAF, FPARENT, FNAME, FFULLNAME, FDESCRIPTION"+
            ") VALUES("+
            "?,?,?,?,?,?,?,?,?,?,"+
            "?,?,?,?,?,?,?,?,?,?,"+
            "?,?,?,?,?,?,?,?"+
            ")", parms);
    }

    /**
     * @Description 插入考评类型多语言表
     * @return void
     **/
    private void insertEvatype_lData(DBRoute dbRoute, List<Object[]> parms) {
        // Column order matches the six-value arrays built in upEvatype_l.
        DB.executeBatch(dbRoute,
            "INSERT INTO t_bas_assistantdataentry_l ("+
            "FPKID, FENTRYID, FLOCALEID, FNAME, FDESCRIPTION, FFULLNAME"+
            ") VALUES ("+
            "?,?,?,?,?,?"+
            ")", parms);
    }

    /**
     * @Description 插入考评分级多语言表
     * @return void
     **/
    private void insertEvatGrade_lData(DBRoute dbRoute, List<Object[]> parms) {
        // Column order matches the five-value arrays built in upEvaGrade_l.
        DB.executeBatch(dbRoute,
            "INSERT INTO t_bd_evagrade_l ("+
            "FPKID, fid, FLOCALEID, FNAME, fremark"+
            ") VALUES ("+
            "?,?,?,?,?"+
            ")", parms);
    }

}
