/*
 * Builds an effective-interest share schedule for a lease contract. getLeaseShareDetails gathers
 * the dated cash flows and has ytm find, by bisection, the yearly rate that brings their present
 * value to zero. It then walks the term in periods of the bill's share frequency, carrying the
 * cost forward at that rate and adding each flow from its own date. carry compounds over days
 * counted at 365 a year, and both presentValue and the per-period cost use it, so the rate and the
 * schedule agree. getVoucherBills is a separate lookup of the bills that vouchers name as their
 * source.
 */
package kd.tmc.fl.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fl.common.bean.LeaseShareInfo;

/**
 * 融资租赁费用按实际利率法摊销
 */
public class LeaseFeeShareHelper {

    /**
     * Months per share period for each frequency value; any other value, or none, falls back to
     * one month.
     */
    private static final Map<String, Integer> FREQUENCY_MONTHS = Map.of("month", 1, "quarter", 3, "halfyear", 6, "year", 12);

    /**
     * The share schedule of the bill's contract: the yearly rate that discounts the contract's cash flows (the
     * principal in, fees, rents and the repurchase out) to zero, and per period of the share frequency the cost
     * carried at that rate, the flows paid in the period and the interest accrued.
     */
    public static List<LeaseShareInfo> getLeaseShareDetails(DynamicObject feeShareBill, Map<String, BigDecimal> feeAmountMap) {
        DynamicObject contract = BusinessDataServiceHelper.loadSingle(
                feeShareBill.getDynamicObject("conbillno").getPkValue(), "fl_leasecontractbill");
        LocalDate startDate = DateUtils.toLocal(contract.getDate("startdate"));
        LocalDate endDate = DateUtils.toLocal(contract.getDate("enddate"));
        BigDecimal repurchaseAmt = zeroIfNull(contract.getBigDecimal("repurchaseamt"));
        DynamicObjectCollection plans = contract.getDynamicObjectCollection("entry_rentplan");

        // Signed flows by date: the contract amount is positive on the start date, while fees,
        // rents and the repurchase are negative. Flows on the same date are netted by merge.
        TreeMap<LocalDate, BigDecimal> flows = new TreeMap<>();
        flows.merge(startDate, zeroIfNull(contract.getBigDecimal("amount")), BigDecimal::add);
        Map<LocalDate, BigDecimal> fees = new HashMap<>();
        // Fee keys must be yyyy-MM-dd text, as getFeeAmountMap writes them, or LocalDate.parse
        // throws.
        feeAmountMap.forEach((date, amount) -> fees.put(LocalDate.parse(date), amount));
        fees.forEach((date, amount) -> flows.merge(date, amount.negate(), BigDecimal::add));
        plans.forEach(plan -> flows.merge(DateUtils.toLocal(plan.getDate("paydate")),
                zeroIfNull(plan.getBigDecimal("rentamt")).negate(), BigDecimal::add));
        // Merged even when the amount is zero, which still puts an entry on the end date.
        flows.merge(endDate, repurchaseAmt.negate(), BigDecimal::add);
        // Rounded to six places before use, so the schedule compounds at the stored rate rather
        // than the raw bisection result.
        BigDecimal ytm = BigDecimal.valueOf(ytm(startDate, flows)).setScale(6, RoundingMode.HALF_UP);
        double rate = ytm.doubleValue();

        // Existing rows, keyed by start date, keep their voucher and lock flags when the schedule
        // is rebuilt. Rows with no start date are skipped, and when two rows share a start date
        // the first one wins.
        Map<LocalDate, DynamicObject> oldRows = feeShareBill.getDynamicObjectCollection("entryentity").stream()
                .filter(row -> row.getDate("e_startdate") != null)
                .collect(Collectors.toMap(row -> DateUtils.toLocal(row.getDate("e_startdate")), row -> row, (a, b) -> a));
        int months = FREQUENCY_MONTHS.getOrDefault(feeShareBill.getString("sharefrequency"), 1);
        List<LeaseShareInfo> infos = new ArrayList<>();
        BigDecimal beginCost = BigDecimal.ZERO;
        BigDecimal guaBalance = BigDecimal.ZERO;
        LocalDate periodStart = startDate;
        // Runs until the next start passes the end date; the last period is cut short at endDate
        // by the clamp below.
        for (int i = 1; !periodStart.isAfter(endDate); i++) {
            // Each end is computed from the contract start rather than from the previous end, so
            // month-end starts do not drift. With a 2025-01-31 start and monthly frequency,
            // plusMonths gives 2025-02-28 and then 2025-03-31, so the period ends are 2025-02-27
            // and 2025-03-30.
            LocalDate periodEnd = startDate.plusMonths((long) i * months).minusDays(1);
            periodEnd = periodEnd.isAfter(endDate) ? endDate : periodEnd;
            LeaseShareInfo info = new LeaseShareInfo();
            info.setYtm(ytm);
            info.setStartDate(DateUtils.toDate(periodStart));
            info.setEndDate(DateUtils.toDate(periodEnd));
            // Inclusive count: 2025-01-01 to 2025-01-31 is 30 days between, plus 1, giving 31.
            info.setDays((int) ChronoUnit.DAYS.between(periodStart, periodEnd) + 1);
            info.setBegincostamt(beginCost);
            info.setCurfeeamt(sumIn(fees, periodStart, periodEnd));
            info.setRentamt(sumPlans(plans, "rentamt", periodStart, periodEnd));
            info.setPrincipal(sumPlans(plans, "principal", periodStart, periodEnd));
            info.setIntamt(sumPlans(plans, "intamt", periodStart, periodEnd));
            info.setCurrepurchaseamt(periodEnd.equals(endDate) ? repurchaseAmt : BigDecimal.ZERO);
            info.setRepayamt(info.getRentamt().add(info.getCurrepurchaseamt()));
            // Net of all flows dated in the period, which in the first period includes the
            // principal on the start date.
            BigDecimal periodFlow = sumIn(flows, periodStart, periodEnd);
            // The begin cost grows from the previous period's end (the day before this start) to
            // this period's end. Each flow in the period then grows from its own date to the
            // period end.
            double endCost = beginCost.doubleValue() * carry(rate, periodStart.minusDays(1), periodEnd);
            for (Map.Entry<LocalDate, BigDecimal> flow : flows.subMap(periodStart, true, periodEnd, true).entrySet()) {
                endCost += flow.getValue().doubleValue() * carry(rate, flow.getKey(), periodEnd);
            }
            // Forcing the last end cost to zero closes the schedule out, and any remaining
            // difference lands in that period's accrual.
            BigDecimal endCostAmt = periodEnd.equals(endDate) ? BigDecimal.ZERO : round(BigDecimal.valueOf(endCost));
            // Example: the first period has begin cost 0 and a +1000 inflow on the start date.
            // With an end cost of 1004.00, the accrual is 1004 - 0 - 1000 = 4.00.
            BigDecimal accrual = endCostAmt.subtract(beginCost).subtract(periodFlow);
            info.setEndcostamt(endCostAmt);
            info.setAccrualinterest(round(accrual));
            info.setCurguaamt(info.getCurfeeamt().add(info.getIntamt()));
            info.setGuaincomeamt(info.getAccrualinterest());
            // Each period adds its fees and interest to the running balance and subtracts its
            // accrual.
            guaBalance = guaBalance.add(info.getCurguaamt()).subtract(info.getAccrualinterest());
            info.setGuabalanceamt(guaBalance);
            DynamicObject oldRow = oldRows.get(periodStart);
            info.setVoucher(oldRow != null && oldRow.getBoolean("e_isvoucher"));
            info.setLock(oldRow != null && oldRow.getBoolean("e_islock"));
            infos.add(info);
            // The rounded end cost seeds the next period, so each begin cost matches the end cost
            // shown on the previous row.
            beginCost = endCostAmt;
            periodStart = periodEnd.plusDays(1);
        }
        return infos;
    }

    /**
     * The ids among the bills that a voucher names as its source.
     */
    public static Set<Long> getVoucherBills(Set<Long> billIds, String entity) {
        // Only vouchers whose source bill type matches the entity are counted. Bills without a
        // voucher are absent from the result, and duplicate ids collapse in the set.
        QFilter filter = new QFilter("sourcebilltype", "=", entity).and("sourcebill", "in", billIds);
        return QueryServiceHelper.query("gl_voucher", "sourcebill", filter.toArray()).stream()
                .map(voucher -> voucher.getLong("sourcebill")).collect(Collectors.toSet());
    }

    /**
     * The yearly rate at which the flows' present value on the start date is zero, by bisection; zero when the flows
     * never change sign.
     */
    private static double ytm(LocalDate startDate, TreeMap<LocalDate, BigDecimal> flows) {
        // Without both a positive and a negative flow, no rate can bring the present value to
        // zero.
        boolean hasIn = flows.values().stream().anyMatch(v -> v.signum() > 0);
        boolean hasOut = flows.values().stream().anyMatch(v -> v.signum() < 0);
        if (!hasIn || !hasOut) {
            return 0;
        }
        // Searches rates from -99% to 1000%, and the low end stays above -1, where 1 + rate would
        // reach zero. 200 halvings shrink the 10.99-wide range far below double precision.
        double low = -0.99;
        double high = 10;
        double lowValue = presentValue(startDate, flows, low);
        for (int i = 0; i < 200; i++) {
            double middle = (low + high) / 2;
            double value = presentValue(startDate, flows, middle);
            // The midpoint replaces low when its value has the same sign as the value at low;
            // otherwise it replaces high, so the two ends keep opposite signs.
            if (Math.signum(value) == Math.signum(lowValue)) {
                low = middle;
                lowValue = value;
            } else {
                high = middle;
            }
        }
        return (low + high) / 2;
    }

    private static double presentValue(LocalDate startDate, Map<LocalDate, BigDecimal> flows, double rate) {
        // Each flow is discounted from its date back to startDate, and a flow on startDate keeps
        // its full value because carry returns 1 there.
        return flows.entrySet().stream()
                .mapToDouble(flow -> flow.getValue().doubleValue() / carry(rate, startDate, flow.getKey())).sum();
    }

    /** The growth at the yearly rate from one date to another, counting 365 days a year. */
    private static double carry(double rate, LocalDate from, LocalDate to) {
        // Example: rate 0.05 over 73 days gives 1.05^0.2, about 1.0098. When to is before from,
        // the day count is negative and the result discounts.
        return Math.pow(1 + rate, ChronoUnit.DAYS.between(from, to) / 365.0);
    }

    private static BigDecimal sumIn(Map<LocalDate, BigDecimal> amounts, LocalDate from, LocalDate to) {
        // Both ends of the range are inclusive.
        return amounts.entrySet().stream().filter(e -> !e.getKey().isBefore(from) && !e.getKey().isAfter(to))
                .map(Map.Entry::getValue).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static BigDecimal sumPlans(DynamicObjectCollection plans, String field, LocalDate from, LocalDate to) {
        // Rows with the same pay date are merged first and then filtered to the period. A null
        // value in the field counts as zero.
        Map<LocalDate, BigDecimal> amounts = new HashMap<>();
        plans.forEach(plan -> amounts.merge(DateUtils.toLocal(plan.getDate("paydate")),
                zeroIfNull(plan.getBigDecimal(field)), BigDecimal::add));
        return sumIn(amounts, from, to);
    }

    private static BigDecimal zeroIfNull(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Two places, rounding half up, so 1004.235 becomes 1004.24.
     */
    private static BigDecimal round(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }
}
