/*
 * Gives the tests shared setup and helpers. The store is emptied before each test, objects are
 * built from alternating property and value arguments and then saved, rent plan rows are added to
 * a contract, and forms and lists are opened through show parameters. Plans must be added before
 * the contract is saved, because plan only adds rows to the object in memory.
 */
package kd.tmc.fl;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.ListView;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * Puts rows in the stand-in host's store and opens forms and lists as the host would.
 */
public abstract class HostTestBase {

    /**
     * Runs before each test, so rows saved by one test are gone in the next.
     */
    @BeforeEach
    void clearStore() {
        Store.clear();
    }

    /** A new object of the entity with the given property/value pairs. */
    protected static DynamicObject create(String entity, Object... pairs) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        // Arguments are read two at a time and each key must be a String. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            object.set((String) pairs[i], pairs[i + 1]);
        }
        return object;
    }

    /** Saves a new object of the entity with the given property/value pairs. */
    protected static DynamicObject save(String entity, Object... pairs) {
        // Returns the same object it saved, so callers can read its key.
        return save(create(entity, pairs));
    }

    protected static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /** Adds a rent plan row to an unsaved contract: paydate, rentamt, principal, intamt, executestatus. */
    protected static DynamicObject plan(DynamicObject contract, String payDate, String rent, String principal,
                                        String interest, String status) {
        // The row is added to the contract's collection and returned, so callers can set further
        // fields such as payacct.
        DynamicObject row = contract.getDynamicObjectCollection("entry_rentplan").addNew();
        row.set("paydate", date(payDate));
        // Amounts are parsed from text exactly, so "100" keeps scale 0.
        row.set("rentamt", new BigDecimal(rent));
        row.set("principal", new BigDecimal(principal));
        row.set("intamt", new BigDecimal(interest));
        row.set("executestatus", status);
        return row;
    }

    /**
     * Dates are given as yyyy-MM-dd text.
     */
    protected static Date date(String text) {
        return DateUtils.stringToDate(text, "yyyy-MM-dd");
    }

    protected static FormView openNew(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return FormView.open(parameter);
    }

    /**
     * Opens an existing bill by key, while openNew opens an empty form.
     */
    protected static FormView open(String formId, Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        return FormView.open(parameter);
    }

    protected static ListView list(String formId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(formId);
        return ListView.open(parameter);
    }

    /**
     * Returns the most recent notification, or null when there are none.
     */
    protected static String last(java.util.List<String> notifications) {
        return notifications.isEmpty() ? null : notifications.get(notifications.size() - 1);
    }
}
