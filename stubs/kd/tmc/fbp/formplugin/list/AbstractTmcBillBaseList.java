// Stand-in for the treasury base layer: the base of a treasury bill list plug-in, with the list's selection and form.
package kd.tmc.fbp.formplugin.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.IListView;

public abstract class AbstractTmcBillBaseList extends AbstractTmcListPlugin {

    /** The first selected pk, or null. */
    public Long getSelectedId() {
        ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
        return rows.isEmpty() ? null : (Long) rows.get(0).getPrimaryKeyValue();
    }

    /** The form that the list shows. */
    public String getBillFormId() {
        return ((IListView) getView()).getBillFormId();
    }
}
