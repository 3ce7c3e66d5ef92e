/*
 * Keeps the lease-variety tree list limited to finance-lease varieties: after the base refresh,
 * any tree filter on a type property is replaced by one fixed to the finance-lease variety value.
 */
package kd.tmc.fl.formplugin.financingleasevarieties;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fl.common.enums.TypeEnum;

/**
 * @Description: 融资租赁——融资租赁业务品种树列表插件
 */
public class FinancingLeaseVarTreeList extends AbstractTreeListPlugin {

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        super.refreshNode(e);
        // 类型赋值为融资租赁
        ITreeModel treeModel = this.getTreeListView().getTreeModel();
        // This removes every filter whose property name contains "type" before adding its own, so
        // repeated refreshes never stack a second type condition.
        treeModel.getTreeFilter().removeIf(q -> q.getProperty().contains("type"));
        treeModel.getTreeFilter().add(new QFilter("type", "=", TypeEnum.FINLEASEVARIETY.getValue()));
    }
}
