/*
 * Tests the initial contract form, stored under fl_leasecontractbill. On this form the minimum end
 * date follows the start date, and executed rent plan rows must all come before any unexecuted
 * row. That rule is checked when a row's executestatus is posted, and again on save, submit and
 * audit, each of which refuses to store an out-of-order plan.
 */
package kd.tmc.fl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.DateEdit;
import kd.bos.host.FormView;
import kd.bos.host.Store;

/**
 * Initial contract editing.
 */
class LeaseContractInitEditTest extends HostTestBase {

    /**
     * 2025-02-28 is the date of the row that the test switches to unexecute.
     */
    private static final String TIP = "tip: 租金支付计划2025-02-28日之前的记录必须是已执行";

    @Test
    void executedRowsMustComeFirstBeforeSaving() {
        DynamicObject contract = create("fl_leasecontractbill_init", "startdate", date("2025-01-01"),
                "startinterestrate", "5");
        plan(contract, "2025-01-31", "100", "90", "10", "executed");
        plan(contract, "2025-02-28", "100", "90", "10", "executed");
        plan(contract, "2025-03-31", "100", "90", "10", "unexecute");
        save(contract);
        FormView view = open("fl_leasecontractbill_init", contract.getPkValue());
        // issyncdraw is locked on the initial form.
        assertFalse(view.isEnabled("issyncdraw"));
        assertEquals(date("2025-01-01"), ((DateEdit) view.getControl("enddate")).getMinDate());
        view.postBack("startdate", "2025-01-05");
        assertEquals(date("2025-01-05"), ((DateEdit) view.getControl("enddate")).getMinDate());

        // With row 1 unexecuted and row 2 executed, the order is broken: the tip appears, row 2
        // gets isinitplan true and row 1 false, and row 0's rentamt stays editable.
        view.postBack("executestatus", "unexecute", 1);
        view.postBack("executestatus", "executed", 2);
        assertEquals(TIP, last(view.getNotifications()));
        assertEquals(true, view.getModel().getValue("isinitplan", 2));
        assertEquals(false, view.getModel().getValue("isinitplan", 1));
        assertTrue(view.isEnabled("rentamt", 0));

        // Each operation adds the same tip as a new notification at index shown, and nothing
        // reaches the store: row 2 stays unexecute.
        for (String operation : new String[]{"save", "submit", "audit"}) {
            int shown = view.getNotifications().size();
            view.invokeOperation(operation);
            assertEquals(TIP, view.getNotifications().get(shown));
        }
        assertEquals("unexecute", Store.load("fl_leasecontractbill", contract.getPkValue())
                .getDynamicObjectCollection("entry_rentplan").get(2).getString("executestatus"));

        // Once row 1 is executed too, the order holds again and save stores row 2 as executed.
        view.postBack("executestatus", "executed", 1);
        view.invokeOperation("save");
        assertEquals("executed", Store.load("fl_leasecontractbill", contract.getPkValue())
                .getDynamicObjectCollection("entry_rentplan").get(2).getString("executestatus"));
    }
}
