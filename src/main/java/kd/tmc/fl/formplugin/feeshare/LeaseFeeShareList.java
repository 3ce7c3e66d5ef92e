/*
 * Customizes the lease fee share list's common filters by removing the default value of an org
 * filter and dropping the create-time filter.
 */
package kd.tmc.fl.formplugin.feeshare;

import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

public class LeaseFeeShareList extends AbstractTmcListPlugin {

    /**
     * 清空组织过滤项默认值，并移除创建时间过滤项
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumns = args.getCommonFilterColumns();

        for (FilterColumn filterColumn : filterColumns) {
            // Because of the break, only the first column whose field name starts with "org" loses
            // its default.
            if (filterColumn.getFieldName().startsWith("org")) {
                filterColumn.setDefaultValue(null);
                break;
            }
        }

        filterColumns.removeIf(o -> "createtime".equals(o.getFieldName()));
    }
}
