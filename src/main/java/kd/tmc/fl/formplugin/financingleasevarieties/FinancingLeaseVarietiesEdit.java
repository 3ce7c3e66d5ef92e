/*
 * Keeps a lease variety's finance-lease category in line with its parent variety. New records are
 * marked as finance-lease without flagging the form as changed, and they copy the parent's
 * category. Changing the parent copies the category again. Save and save-and-new are cancelled
 * with a tip when the category no longer matches the parent's.
 */
package kd.tmc.fl.formplugin.financingleasevarieties;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 描述: 融资租赁业务品种编辑页面插件
 */
public class FinancingLeaseVarietiesEdit extends AbstractBasePlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Set without a data-changed mark, so a freshly opened blank record does not count as
        // edited.
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "isfinancelease", true);
        setFinanceLeaseType();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        switch (propName) {
            case "parent":
                setFinanceLeaseType();
                break;
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "save":
            case "saveandnew":
                checkFinanceLeaseType(args);
                break;
        }
    }

    /**
     * 保存时校验融资租赁类型是否和上级对象相同
     *
     * @param args
     */
    private void checkFinanceLeaseType(BeforeDoOperationEventArgs args) {
        DynamicObject parent = (DynamicObject) this.getModel().getValue("parent");
        if (EmptyUtil.isNoEmpty(parent)) {
            String parentFlType = parent.getString("financeleasetype");
            // The parent's category is read as a string and compared with the form value, so a
            // user edit made after picking the parent blocks the save. A record with no parent
            // skips the check.
            if (!parentFlType.equals(this.getModel().getValue("financeleasetype"))) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("融资租赁业务分类需和上级品种的融资租赁业务分类保持一致。", "FinancingLeaseVarietiesEdit_0", "tmc-fl-formplugin"));
            }
        }
    }

    /**
     * 上级品种变更时，当前分录的融资租赁业务分类跟上级保持一致
     */
    private void setFinanceLeaseType() {
        DynamicObject parent = (DynamicObject) this.getModel().getValue("parent");
        if (EmptyUtil.isNoEmpty(parent)) {
            // The copy runs only when a parent is set; clearing the parent leaves the current
            // category unchanged.
            this.getModel().setValue("financeleasetype", parent.get("financeleasetype"));
        }
    }
}
