/*
 * Checks how the rent pay bill form fills itself from a lease contract's rent plan. A new bill,
 * whether opened directly or pushed from the contract, takes its dates, amounts and account from
 * the earliest unexecuted plan row and splits principal and interest over its loan rows, while a
 * stored bill keeps its own amounts. Every test builds the same contract through contract(), which
 * saves one bank account into the shared field and three plan rows, one of them executed.
 */
package kd.tmc.fl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.FormModel;
import kd.bos.host.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The rent pay bill.
 */
class RentPayBillEditTest extends HostTestBase {

    /**
     * Set by each contract() call, so a test can match it against the pay account the bill copies
     * from the chosen plan row.
     */
    private DynamicObject account;

    /**
     * Plan rows are added out of date order (March, January, February), so the tests also show
     * that the bill sorts them. Only the February row carries the account, and the contract total
     * 315.50 equals 110 + 100 + 105.50.
     */
    private DynamicObject contract(String rate) {
        account = save("bd_accountbanks", "number", "6222");
        DynamicObject contract = create("fl_leasecontractbill", "startinterestrate", rate, "amount", "300",
                "totalamt", new BigDecimal("315.50"));
        plan(contract, "2025-03-31", "110", "100.00", "10.00", "unexecute");
        plan(contract, "2025-01-31", "100", "100.00", "0", "executed");
        plan(contract, "2025-02-28", "105.50", "100.00", "5.50", "unexecute").set("payacct", account);
        return save(contract);
    }

    @Test
    void newBillTakesTheFirstUnexecutedPlanAndSharesIt() {
        DynamicObject contract = contract("5");
        DynamicObject bill = create("fl_rentpaybill", "loancontractbill", contract);
        bill.getDynamicObjectCollection("loans").addNew().set("e_repayableamount", BigDecimal.ONE);
        bill.getDynamicObjectCollection("loans").addNew().set("e_repayableamount", new BigDecimal("2"));
        FormView view = FormView.openNew("fl_rentpaybill", bill);
        FormModel model = view.getModel();

        // Rows come back in date order, and the first unexecuted row in that order is row 1
        // (2025-02-28), since January is executed; its 105.50, 100.00 and 5.50 become the header's
        // total, principal and interest.
        assertEquals(date("2025-01-31"), model.getValue("paydate", 0));
        assertEquals(date("2025-03-31"), model.getValue("paydate", 2));
        assertEquals(new BigDecimal("105.50"), model.getValue("e_rentamt", 1));
        assertEquals(date("2025-02-28"), model.getValue("bizdate"));
        assertEquals(new BigDecimal("100.00"), model.getValue("amount"));
        assertEquals(new BigDecimal("105.50"), model.getValue("totalamt"));
        assertEquals(new BigDecimal("5.50"), model.getValue("instamt"));
        assertEquals(account.getPkValue(), ((DynamicObject) model.getValue("accountbank")).getPkValue());
        assertEquals(new BigDecimal("315.50"), model.getValue("rentamt"));
        EntryGrid grid = view.getControl("entry_rentplan");
        // Only the chosen row gets the highlight colour.
        assertEquals("#fcf0c7", grid.getRowBackcolor(1));
        assertNull(grid.getRowBackcolor(0));

        // Loan rows share the plan in proportion to their repayable amounts 1 and 2, to two
        // places, keeping the sums: 100.00 gives 33.33 and 66.67, and 5.50 gives 1.83 and 3.67.
        assertEquals(new BigDecimal("33.33"), model.getValue("e_repayamount", 0));
        assertEquals(new BigDecimal("66.67"), model.getValue("e_repayamount", 1));
        assertEquals(new BigDecimal("1.83"), model.getValue("e_actintamt", 0));
        assertEquals(new BigDecimal("3.67"), model.getValue("e_actintamt", 1));
        assertEquals(true, model.getValue("e_ispayinst", 1));
        assertEquals(true, model.getValue("e_combineinst", 0));
        // Filling these values on open must not mark the model as changed.
        assertFalse(model.getDataChanged());
        // A second new bill on the same contract still lists all three plan rows.
        bill = create("fl_rentpaybill", "loancontractbill", contract);
        assertEquals(3, FormView.openNew("fl_rentpaybill", bill).getModel().getEntryRowCount("entry_rentplan"));
    }

    @Test
    void pushFromTheContractOpensARentPayBill() {
        // With no interest rate, the single loan row gets the whole principal and is not marked to
        // pay interest.
        DynamicObject contract = contract(null);
        FormView contractView = open("fl_leasecontractbill", contract.getPkValue());
        contractView.invokeOperation("pushrepayment");
        // The push opens the new bill as the contract view's first child.
        FormModel model = ((FormView) contractView.getChildren().get(0)).getModel();
        assertEquals(contract.getPkValue(), ((DynamicObject) model.getValue("loancontractbill")).getPkValue());
        assertEquals(new BigDecimal("100.00"), model.getValue("e_repayamount", 0));
        assertEquals(false, model.getValue("e_ispayinst", 0));
    }

    @Test
    void savedBillIsNotRecomputed() {
        DynamicObject contract = contract("5");
        DynamicObject bill = create("fl_rentpaybill", "loancontractbill", contract, "amount", new BigDecimal("50"),
                "rentamt", BigDecimal.ONE);
        bill.getDynamicObjectCollection("loans").addNew().set("e_repayamount", new BigDecimal("50"));
        save(bill);
        // Raising the stored contract's total after the bill is saved shows which values are
        // reread on open: only rentamt follows the contract, to 400, while amount and
        // e_repayamount keep the saved 50.
        DynamicObject changed = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "fl_leasecontractbill");
        changed.set("totalamt", new BigDecimal("400"));
        save(changed);
        FormModel model = open("fl_rentpaybill", bill.getPkValue()).getModel();
        assertEquals(new BigDecimal("50"), model.getValue("amount"));
        assertEquals(new BigDecimal("50"), model.getValue("e_repayamount", 0));
        assertEquals(new BigDecimal("400"), model.getValue("rentamt"));
        assertEquals(3, model.getEntryRowCount("entry_rentplan"));
    }
}
