/*
 * Holds the two execute status values of rent plans. The static checks compare against the stored
 * string, so null or any other value counts as neither executed nor unexecuted.
 */
package kd.tmc.fl.common.enums;

/**
 * 租金支付计划执行状态
 */
public enum ExecuteStatusEnum {
    EXECUTED("executed"),
    UNEXECUTE("unexecute");

    private final String value;

    ExecuteStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isExecuted(String value) {
        return EXECUTED.value.equals(value);
    }

    public static boolean isUnExecuted(String value) {
        return UNEXECUTE.value.equals(value);
    }
}
