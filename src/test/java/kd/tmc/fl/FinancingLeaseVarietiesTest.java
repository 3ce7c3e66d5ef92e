/*
 * Checks the lease variety form and its list. A new variety defaults to finance lease without
 * being marked changed, and it saves. Once a parent is chosen, the variety takes the parent's
 * category, and saving with a different category raises a tip while the parent is still stored.
 * The list test checks that a type filter of loan passed in does not keep the loan variety from
 * being left out, and that refreshing the tree keeps the name and type conditions but drops the
 * category one.
 */
package kd.tmc.fl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.ListView;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Lease varieties, their list and tree list.
 */
class FinancingLeaseVarietiesTest extends HostTestBase {

    private static final String TIP = "tip: 融资租赁业务分类需和上级品种的融资租赁业务分类保持一致。";

    @Test
    void varietyFollowsItsParentsCategory() {
        DynamicObject parent = save("fl_finleasevarieties", "financeleasetype", "leasebacksale");
        FormView view = openNew("fl_finleasevarieties");
        assertEquals(true, view.getModel().getValue("isfinancelease"));
        assertFalse(view.getModel().getDataChanged());
        // Saving a new variety with no parent gives it a primary key.
        view.invokeOperation("save");
        assertNotNull(view.getModel().getDataEntity().getPkValue());

        // Choosing a parent copies the parent's category onto the child.
        view.postBack("parent", parent.getPkValue().toString());
        assertEquals("leasebacksale", view.getModel().getValue("financeleasetype"));
        view.postBack("financeleasetype", "financelease");
        // Both operations raise the tip when the category differs from the parent's. The list is
        // cleared before each operation, so exactly one tip is counted per operation.
        for (String operation : new String[]{"save", "saveandnew"}) {
            view.getNotifications().clear();
            view.invokeOperation(operation);
            assertEquals(List.of(TIP), view.getNotifications());
        }
        // The notifications are not cleared here, so the single tip still in the list shows that a
        // matching category raises nothing new.
        view.postBack("financeleasetype", "leasebacksale");
        view.invokeOperation("save");
        assertEquals(List.of(TIP), view.getNotifications());
        // The stored variety keeps the chosen parent.
        assertEquals(parent.getPkValue(), Store.load("fl_finleasevarieties", view.getModel().getDataEntity().getPkValue())
                .getDynamicObject("parent").getPkValue());
    }

    @Test
    void listAndTreeShowFinanceLeaseVarietiesOnly() {
        DynamicObject lease = save("fl_finleasevarieties", "name", "A");
        save("fl_finleasevarieties", "name", "B", "type", "loan");
        // Only A is listed, even though the filter asks for type loan and B has that type.
        assertEquals(List.of(lease.getPkValue()), ids(open(new QFilter("type", "=", "loan")).getRows()));

        ListView view = open(new QFilter("type", "=", "loan"), new QFilter("financeleasetype", "=", "x"),
                new QFilter("name", "!=", "C"));
        // After the refresh, the tree filter holds the name and type conditions in that order,
        // without the financeleasetype one.
        view.refreshNode();
        assertEquals(List.of("name", "type"), view.getTreeModel().getTreeFilter().stream().map(QFilter::getProperty)
                .collect(Collectors.toList()));
        assertEquals(List.of(lease.getPkValue()), ids(view.getNodes()));
    }

    private static ListView open(QFilter... filters) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("fl_finleasevarieties");
        parameter.getListFilterParameter().getQFilters().addAll(List.of(filters));
        return ListView.open(parameter);
    }

    private static List<Object> ids(List<DynamicObject> rows) {
        return rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
