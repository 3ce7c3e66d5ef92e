/*
 * Reads a lease contract's variety category in one query to tell whether the contract is a finance
 * lease.
 */
package kd.tmc.fl.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fl.common.enums.FinanceLeaseTypeEnum;

/**
 * 租金支付计划相关的合同查询
 */
public class PayPlanUpdateHelper {

    /**
     * Whether the contract's variety is of the finance-lease category.
     */
    public static boolean isFinLeaseTypeContract(Object contractId) {
        // Only the variety's financeleasetype is fetched, through the finproduct reference. A
        // contract that is not found is caught by the null check and answered false, and so is any
        // category other than financelease, including leasebacknosale.
        DynamicObject contract = QueryServiceHelper.queryOne("fl_leasecontractbill",
                "finproduct.financeleasetype as financeleasetype", new QFilter("id", "=", contractId).toArray());
        return contract != null && FinanceLeaseTypeEnum.isFinanceLease(contract.getString("financeleasetype"));
    }
}
