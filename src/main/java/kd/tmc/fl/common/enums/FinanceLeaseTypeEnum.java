package kd.tmc.fl.common.enums;

/**
 * 融资租赁业务分类; the third category, "leasebacksale", is only a value of the field.
 */
public enum FinanceLeaseTypeEnum {
    FINANCE_LEASE("financelease"),
    LEASE_BACK_NO_SALE("leasebacknosale");

    private final String value;

    FinanceLeaseTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * A null value, or one no constant holds such as "leasebacksale", gives false from both
     * checks.
     */
    public static boolean isFinanceLease(String value) {
        return FINANCE_LEASE.value.equals(value);
    }

    public static boolean isLeaseBackNoSale(String value) {
        return LEASE_BACK_NO_SALE.value.equals(value);
    }
}
