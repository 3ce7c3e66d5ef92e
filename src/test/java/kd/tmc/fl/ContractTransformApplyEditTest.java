/*
 * Checks the contract transform apply form. Opening it with a contract id copies the contract's
 * lease fields and rent plans without marking the data changed, and clearing the contract field
 * clears them again. It also checks that term and end date follow each other from the start date,
 * and that a bad term or an early end date is refused with a notice while the old value is kept.
 * Finally, the leasehold-type list must open with no use-org, and a leasebacknosale variety must
 * disable repurchase.
 */
package kd.tmc.fl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormModel;
import kd.bos.host.FormView;
import kd.bos.list.ListShowParameter;

/**
 * The contract transform apply.
 */
class ContractTransformApplyEditTest extends HostTestBase {

    @Test
    void copiesTheContractAndKeepsTermAndEndDateTogether() {
        // The same account is set as payacct on both plan rows so the copied reference can be
        // compared by key.
        DynamicObject account = save("bd_accountbanks", "number", "6222");
        DynamicObject contract = create("fl_leasecontractbill", "leaseholdtype", "Machines", "leaseholdtypeid", 7L,
                "leasehold", "Press", "leaseholdid", 8L, "repurchaseamt", new BigDecimal("10"), "assetcount",
                new BigDecimal("2"), "repurchase", true, "issyncdraw", true, "address", "Dock 1");
        // One executed and one unexecuted plan; both are expected to be copied.
        plan(contract, "2025-01-31", "100", "90", "10", "executed").set("payacct", account);
        plan(contract, "2025-02-28", "100", "90", "10", "unexecute").set("payacct", account);
        save(contract);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("fl_contracttransformapply");
        parameter.setCustomParam("loancontractbill", contract.getPkValue());
        FormView view = FormView.open(parameter);
        FormModel model = view.getModel();
        assertEquals("Press", model.getValue("leasehold"));
        assertEquals(7L, model.getValue("leaseholdtypeid"));
        assertEquals(8L, model.getValue("leaseholdid"));
        assertEquals(new BigDecimal("10"), model.getValue("repurchaseamt"));
        assertEquals(true, model.getValue("issyncdraw"));
        assertEquals("Dock 1", model.getValue("address"));
        assertEquals(2, model.getEntryRowCount("entry_rentplan"));
        assertEquals("executed", model.getValue("executestatus", 0));
        assertEquals(account.getPkValue(), ((DynamicObject) model.getValue("payacct", 1)).getPkValue());
        // Loading from the custom parameter must not count as a user edit.
        assertFalse(model.getDataChanged());

        // Posting the same contract again still leaves two plan rows, not four.
        view.postBack("loancontractbill", contract.getPkValue().toString());
        assertEquals(2, model.getEntryRowCount("entry_rentplan"));
        // An empty value clears the copied fields, resets repurchase to false and removes every
        // plan row.
        view.postBack("loancontractbill", "");
        assertNull(model.getValue("leasehold"));
        assertEquals(false, model.getValue("repurchase"));
        assertNull(model.getValue("address"));
        assertEquals(0, model.getEntryRowCount("entry_rentplan"));
        view.postBack("loancontractbill", contract.getPkValue().toString());
        assertEquals(8L, model.getValue("leaseholdid"));
        assertEquals(2, model.getEntryRowCount("entry_rentplan"));

        view.postBack("startdate", "2025-01-31");
        // Term 1y6m from 2025-01-31 gives an end date of 2026-07-31.
        view.postBack("term", "1y6m");
        assertEquals(date("2026-07-31"), model.getValue("enddate"));
        // In the other direction, 2025-01-31 to 2026-03-15 is written as 1y1m15d.
        view.postBack("enddate", "2026-03-15");
        assertEquals("1y1m15d", model.getValue("term"));
        // An unparsable term is refused: the old term stays and a tip notice is raised.
        view.postBack("term", "1x");
        assertEquals("1y1m15d", model.getValue("term"));
        assertEquals("tip: ", last(view.getNotifications()).substring(0, 5));

        // An end date before the start raises an error and restores the previous end date.
        view.postBack("enddate", "2025-01-30");
        assertEquals("error: 租赁结束日应晚于租赁开始日。", last(view.getNotifications()));
        assertEquals(date("2026-03-15"), model.getValue("enddate"));
        // An end date equal to the start date is accepted.
        view.postBack("enddate", "2025-01-31");
        assertEquals(date("2025-01-31"), model.getValue("enddate"));

        // Picking leaseholdtype opens a list whose use-org is left unset.
        view.click("leaseholdtype");
        assertNull(((ListShowParameter) view.getShownForms().get(0)).getUseOrgId());
    }

    @Test
    void leaseBackWithoutSaleDisablesRepurchase() {
        // The variety's category is applied when the saved apply is opened, not only when it is
        // edited.
        DynamicObject variety = save("fl_finleasevarieties", "financeleasetype", "leasebacknosale");
        DynamicObject apply = save("fl_contracttransformapply", "finproduct", variety);
        assertFalse(open("fl_contracttransformapply", apply.getPkValue()).isEnabled("repurchase"));
    }
}
