/*
 * Sums a contract's fee data by query in two ways: audited fee bills grouped by fee date, and the
 * interest of its rent plans. The map from getFeeAmountMap is what
 * LeaseFeeShareHelper.getLeaseShareDetails parses back into dates, so its key format is relied on.
 */
package kd.tmc.fl.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 融资租赁费用汇总
 */
public class LeaseFeeHelper {

    /**
     * The audited fees of the contract, currency and org up to the expire date, summed by fee date
     * ("yyyy-MM-dd", sorted).
     */
    public static Map<String, BigDecimal> getFeeAmountMap(long contractId, Date expireDate, long currencyId, long orgId) {
        // Only audited bills count, and the fee-date bound is inclusive, so a fee dated on
        // expireDate is included.
        QFilter filter = new QFilter("loancontractbill", "=", contractId)
                .and("currency", "=", currencyId)
                .and("org", "=", orgId)
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("feedate", "<=", expireDate);
        // A TreeMap keeps the keys sorted, and yyyy-MM-dd text sorts in date order.
        Map<String, BigDecimal> feeAmountMap = new TreeMap<>();
        for (DynamicObject fee : QueryServiceHelper.query("fl_feebill", "feedate,amount", filter.toArray())) {
            // Bills that share a date are added together, so two 100.00 fees on 2025-03-01 give
            // one entry of 200.00.
            feeAmountMap.merge(DateUtils.formatString(fee.getDate("feedate"), "yyyy-MM-dd"),
                    fee.getBigDecimal("amount"), BigDecimal::add);
        }
        return feeAmountMap;
    }

    /**
     * The interest of all the contract's rent plans.
     */
    public static BigDecimal getPayPlanAmount(long contractId) {
        // Each rent plan row comes back as its own result row. Null interest is skipped, and a
        // contract with no rows sums to zero.
        return QueryServiceHelper.query("fl_leasecontractbill", "entry_rentplan.intamt as intamt",
                new QFilter("id", "=", contractId).toArray()).stream()
                .map(plan -> plan.getBigDecimal("intamt")).filter(amount -> amount != null)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
