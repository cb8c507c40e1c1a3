/*
 * Fixed codes "0", "1" and "2" of the process type, each with its display name, looked up by code.
 */
package kd.bd.pbd.enums;

/**
 * 集采清单流程分类
 */
public enum CentralBizTypeEnum {

    UN_LIMIT("0", "不限"),
    SOURCING("1", "寻源"),
    PURCHASE("2", "采购执行");

    private final String val;
    private final String name;

    CentralBizTypeEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    /**
     * 按值取名称，没有对应的值时为 null
     */
    public static String getNameByValue(String val) {
        for (CentralBizTypeEnum bizType : values()) {
            // Calling equals on the constant's code makes a null argument match nothing, so the
            // method returns null instead of throwing.
            if (bizType.val.equals(val)) {
                return bizType.name;
            }
        }
        return null;
    }
}
