/*
 * Tests the lease fee share bill pushed from a contract. It checks the amortisation schedule
 * computed per month or quarter, manual adjustments to each row's actual amount, locking after
 * save and for vouchered rows, the history fields written on audit, the initial variant, and the
 * bill's list filters. contract builds the fixture, and pushFeeShare pushes it through the
 * contract list to open the bill.
 */
package kd.tmc.fl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.FormModel;
import kd.bos.host.FormView;
import kd.bos.host.ListView;

/**
 * The fee share bill and its list.
 */
class LeaseFeeShareEditTest extends HostTestBase {

    /**
     * Fixture: amount 1000, repurchaseamt 10, six monthly plan rows from January to June 2025 each
     * with rent 175 (165 + 10), and three fees of 20. The fees are dated 2025-02-15 (status C),
     * 2025-03-15 (status A) and 2025-07-15 (status C). A null startDate leaves startdate empty.
     */
    private DynamicObject contract(String startDate) {
        DynamicObject org = save("bos_org");
        DynamicObject currency = save("bd_currency");
        DynamicObject contract = create("fl_leasecontractbill", "amount", new BigDecimal("1000"), "startdate",
                startDate == null ? null : date(startDate), "enddate", date("2025-06-30"), "expiredate", date("2025-06-30"),
                "repurchaseamt", new BigDecimal("10"), "org", org, "currency", currency);
        for (String day : new String[]{"01-31", "02-28", "03-31", "04-30", "05-31", "06-30"}) {
            plan(contract, "2025-" + day, "175", "165", "10", "unexecute");
        }
        save(contract);
        for (Object[] fee : new Object[][]{{"2025-02-15", "C"}, {"2025-03-15", "A"}, {"2025-07-15", "C"}}) {
            save("fl_feebill", "loancontractbill", contract, "currency", currency, "org", org,
                    "feedate", date((String) fee[0]), "billstatus", fee[1], "amount", new BigDecimal("20"));
        }
        return contract;
    }

    /**
     * Returns the first child form that the feeshare push opens.
     */
    private FormView pushFeeShare(DynamicObject contract) {
        ListView contracts = list("fl_leasecontractbill");
        contracts.select(contract.getPkValue());
        contracts.invokeOperation("feeshare");
        return (FormView) contracts.getChildren().get(0);
    }

    @Test
    void newBillComputesTheMonthlySchedule() {
        FormView view = pushFeeShare(contract("2025-01-01"));
        FormModel model = view.getModel();
        assertEquals(new BigDecimal("80"), model.getValue("feeamount"));
        assertEquals(6, model.getEntryRowCount("entryentity"));
        assertEquals("2025-01-01-2025-01-31", model.getValue("e_period", 0));
        // Row 1 is February: 28 days, carrying the 20 of the status C fee dated 2025-02-15.
        assertEquals(28L, model.getValue("e_day", 1));
        assertEquals(new BigDecimal("20"), model.getValue("e_curfeeamt", 1));
        // The last row adds the repurchase price of 10 to the rent of 175, giving a repayment of
        // 185.
        assertEquals(new BigDecimal("10"), model.getValue("e_currepurchaseamt", 5));
        assertEquals(new BigDecimal("185"), model.getValue("e_repayamt", 5));
        // The cost is amortised to zero by the last row, and each row's begin cost equals the
        // previous row's end cost.
        assertEquals(BigDecimal.ZERO, model.getValue("e_endcostamt", 5));
        assertEquals(model.getValue("e_endcostamt", 0), model.getValue("e_begincostamt", 1));
        assertEquals(model.getValue("e_accrualinterest", 2), model.getValue("e_actualamount", 2));
        // Accrued interest sums to 80.00, matching feeamount. Rent sums to 6 × 175 = 1050 and
        // interest to 6 × 10 = 60.
        assertEquals(new BigDecimal("80.00"), sum(model, "e_accrualinterest"));
        assertEquals(new BigDecimal("1050"), sum(model, "e_rentamt"));
        assertEquals(new BigDecimal("60"), sum(model, "e_intamt"));
        assertEquals(BigDecimal.ZERO.setScale(2), ((BigDecimal) model.getValue("e_guabalanceamt", 5)).setScale(2));
        assertTrue(((BigDecimal) model.getValue("irr")).signum() > 0);
        assertEquals("success: 计算成功。", last(view.getNotifications()));
        // A successful calculation leaves the model unchanged.
        assertFalse(model.getDataChanged());

        // Quarterly sharing rebuilds the schedule as two rows, the second covering 2025-04-01 to
        // 2025-06-30.
        view.postBack("sharefrequency", "quarter");
        assertEquals(2, model.getEntryRowCount("entryentity"));
        assertEquals("2025-04-01-2025-06-30", model.getValue("e_period", 1));
        // formcalculation rebuilds the rows after they were deleted.
        model.deleteEntryData("entryentity");
        view.invokeOperation("formcalculation");
        assertEquals(2, model.getEntryRowCount("entryentity"));
    }

    @Test
    void adjustmentsMoveTheActualAmountAndCanBeCleared() {
        FormView view = pushFeeShare(contract("2025-01-01"));
        FormModel model = view.getModel();
        // With no adjustments present, clearing shows a tip instead of asking to confirm.
        view.click("clearlab");
        assertEquals("tip: 未进行摊销调整。", last(view.getNotifications()));

        BigDecimal accrual = (BigDecimal) model.getValue("e_accrualinterest", 1);
        // Actual amount is accrual plus the current adjustment; a new adjustment replaces the old
        // one rather than adding to it (50 then 30 gives accrual + 30). Setting the value through
        // the model recomputes the same way.
        view.postBack("e_adjustmentamount", "50", 1);
        assertEquals(accrual.add(new BigDecimal("50")), model.getValue("e_actualamount", 1));
        view.postBack("e_adjustmentamount", "30", 1);
        assertEquals(accrual.add(new BigDecimal("30")), model.getValue("e_actualamount", 1));
        view.postBack("e_adjustmentamount", "40", 2);
        model.setValue("e_adjustmentamount", new BigDecimal("35"), 1);
        assertEquals(accrual.add(new BigDecimal("35")), model.getValue("e_actualamount", 1));
        // Row 2 is vouchered, so clearing resets row 1 but keeps row 2's adjustment of 40.
        model.setValue("e_isvoucher", true, 2);

        view.click("clearlab");
        assertEquals("confirm: 将清空所有的摊销调整。", last(view.getNotifications()));
        view.answer(MessageBoxResult.Yes);
        assertEquals(BigDecimal.ZERO, model.getValue("e_adjustmentamount", 1));
        assertEquals(accrual, model.getValue("e_actualamount", 1));
        assertEquals(new BigDecimal("40"), model.getValue("e_adjustmentamount", 2));
    }

    @Test
    void savedBillLocksVoucheredRowsAndAuditKeepsHistory() {
        FormView pushed = pushFeeShare(contract("2025-01-01"));
        FormModel model = pushed.getModel();
        // Row 0 is vouchered and row 1 adjusted before saving, so that the reopened bill can be
        // checked row by row.
        model.setValue("e_isvoucher", true, 0);
        pushed.postBack("e_adjustmentamount", "40", 1);
        pushed.invokeOperation("save");

        FormView view = open("fl_leasefeeshare", model.getDataEntity().getPkValue());
        // The vouchered row's adjustment is locked while row 1's stays editable; sharefrequency
        // and e_endcostamt are locked once saved.
        assertFalse(view.isEnabled("e_adjustmentamount", 0));
        assertTrue(view.isEnabled("e_adjustmentamount", 1));
        assertFalse(view.isEnabled("sharefrequency"));
        assertFalse(view.isEnabled("e_endcostamt", 1));

        // Audit copies sharefrequency, irr and feeamount into hsharefrequency, hirr and
        // hfeeamount.
        pushed.invokeOperation("audit");
        assertEquals("month", model.getValue("hsharefrequency"));
        assertEquals(model.getValue("irr"), model.getValue("hirr"));
        assertEquals(new BigDecimal("80"), model.getValue("hfeeamount"));
        DynamicObject audited = model.getDataEntity();
        // Unaudit sets billstatus back to A and gives the model a new data entity, while row 1's
        // adjustment of 40 is kept.
        pushed.invokeOperation("unaudit");
        assertEquals("A", model.getValue("billstatus"));
        assertNotSame(audited, model.getDataEntity());
        assertEquals(new BigDecimal("40"), model.getValue("e_adjustmentamount", 1));
    }

    @Test
    void initialBillIsEditableUntilAVoucheredAuditedShareExists() {
        DynamicObject contract = contract("2025-01-01");
        // An initial share with one non-vouchered row stays editable.
        DynamicObject share = create("fl_leasefeeshare", "conbillno", contract, "isinit", true);
        share.getDynamicObjectCollection("entryentity").addNew().set("e_isvoucher", false);
        save(share);
        assertTrue(open("fl_leasefeeshare", share.getPkValue()).isEnabled("e_endcostamt", 0));

        // Once an audited, vouchered share of the same contract exists and a gl_voucher names it
        // as its source bill, the initial share locks e_endcostamt and e_isvoucher.
        DynamicObject audited = save("fl_leasefeeshare", "conbillno", contract, "billstatus", "C", "isvoucher", true);
        save("gl_voucher", "sourcebilltype", "fl_leasefeeshare", "sourcebill", audited.getPkValue());
        FormView view = open("fl_leasefeeshare", share.getPkValue());
        assertFalse(view.isEnabled("e_endcostamt", 0) || view.isEnabled("e_isvoucher", 0));
    }

    @Test
    void contractWithoutStartDateCannotBeComputed() {
        // Without a start date the calculation fails: the tip starts with the failure prefix and
        // no rows are created.
        FormView view = pushFeeShare(contract(null));
        assertTrue(last(view.getNotifications()).startsWith("tip: 计算失败，异常信息："));
        assertEquals(0, view.getModel().getEntryRowCount("entryentity"));
    }

    @Test
    void listClearsTheOrgDefaultAndDropsCreateTime() {
        // The list keeps only the org filter column, without the create-time column, and org has
        // no default.
        List<FilterColumn> columns = list("fl_leasefeeshare").getFilterColumns();
        assertEquals(List.of("org"), columns.stream().map(FilterColumn::getFieldName).collect(Collectors.toList()));
        assertNull(columns.get(0).getDefaultValue());
    }

    /**
     * Sums a decimal field over all entryentity rows, starting at zero.
     */
    private static BigDecimal sum(FormModel model, String field) {
        return model.getEntryEntity("entryentity").stream().map(r -> r.getBigDecimal(field))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
