/*
 * Restricts the variety list to finance-lease varieties by replacing any exact type filter with
 * one fixed to the finance-lease variety value.
 */
package kd.tmc.fl.formplugin.financingleasevarieties;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fl.common.enums.TypeEnum;

/**
 * @Description: 融资租赁业务品种列表插件
 */
public class FinancingLeaseVarietiesList extends StandardTreeListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        // 类型赋值为融资租赁
        e.getQFilters().removeIf(q -> q.getProperty().equals("type"));
        e.getQFilters().add(new QFilter("type", "=", TypeEnum.FINLEASEVARIETY.getValue()));
    }
}
