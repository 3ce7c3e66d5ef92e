/*
 * Names the one variety type value, finlease, and exposes it through a getter.
 */
package kd.tmc.fl.common.enums;

/**
 * 业务品种类型
 */
public enum TypeEnum {
    FINLEASEVARIETY("finlease");

    private final String value;

    TypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
