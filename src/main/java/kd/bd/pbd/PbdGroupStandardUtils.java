/*
 * Helpers for classification standards and org trees. They turn a field value into a Long id, find
 * the id of the standard numbered JBFLBZ, and map each org to itself plus its chain of parents,
 * reading one bos_org record at a time through parent_id.
 */
package kd.bd.pbd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 分类标准工具类
 */
public class PbdGroupStandardUtils {

    /**
     * The id of a field value: a DynamicObject gives its id, a number its value, a non-blank string
     * its parsed value; anything else gives null.
     */
    public static Long getDataByType(Object data) {
        // Unwrapping to the primary key first lets a key held as a Number or a String go through
        // the same checks below.
        if (data instanceof DynamicObject) {
            data = ((DynamicObject) data).getPkValue();
        }
        if (data instanceof Number) {
            return ((Number) data).longValue();
        }
        if (data instanceof String && StringUtils.isNotBlank((String) data)) {
            // The text is trimmed before parsing, so " 15 " gives 15; text that is not a whole
            // number makes Long.parseLong throw NumberFormatException.
            return Long.parseLong(((String) data).trim());
        }
        return null;
    }

    /**
     * 基本分类标准的id
     */
    public static Long getMaterialGroupType(String entityKey) {
        DynamicObject standard = QueryServiceHelper.queryOne("bd_materialgroupstandard", "id",
                new QFilter("number", "=", "JBFLBZ").toArray());
        return standard == null ? null : standard.getLong("id");
    }

    /**
     * 每个组织及其上级组织
     */
    public static Map<Long, Set<Long>> getGroupOrgMap(String entityKey, Set<Long> orgIds) {
        Map<Long, Set<Long>> groupOrgMap = new HashMap<>(orgIds.size());
        for (Long orgId : orgIds) {
            if (orgId == null) {
                continue;
            }
            Set<Long> superOrgIds = new HashSet<>();
            Long currentId = orgId;
            // 沿上级组织向上查找，遇到已经走过的组织时停止
            while (currentId != null && currentId != 0L && superOrgIds.add(currentId)) {
                DynamicObject org = BusinessDataServiceHelper.loadSingle(currentId, "bos_org");
                currentId = org == null ? null : org.getLong("parent_id");
            }
            groupOrgMap.put(orgId, superOrgIds);
        }
        return groupOrgMap;
    }
}
