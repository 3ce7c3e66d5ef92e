/*
 * Limits the initial lease contract list to records whose isinit flag is "1" by adding that
 * condition to the list's filters.
 */
package kd.tmc.fl.formplugin.contractbill;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class LeaseContractInitList extends AbstractTmcBillBaseList {

    @Override
    public void setFilter(SetFilterEvent e){
        e.getQFilters().add(new QFilter("isinit", "=", "1"));
    }
}
