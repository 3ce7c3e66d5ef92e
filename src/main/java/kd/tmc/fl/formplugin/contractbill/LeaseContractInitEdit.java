/*
 * Edits an initial lease contract, whose rent plan rows can be marked as already executed.
 * executeStatusChgEvt requires the executed rows to form one block at the top of the plan. A row
 * status change only shows its message, while save, submit and audit are cancelled when the
 * message is not empty. Each row's isinitplan follows its own status, enddate's earliest allowed
 * date follows startdate, and issyncdraw is locked.
 */
package kd.tmc.fl.formplugin.contractbill;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.common.enums.ExecuteStatusEnum;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

/**
 * 初始化租赁合同编辑插件
 */
public class LeaseContractInitEdit extends AbstractBillPlugIn{

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();

        switch(propName){
            case "executestatus":
                String result = executeStatusChgEvt();
                if(EmptyUtil.isNoEmpty(result)){
                    getView().showTipNotification(result);
                }
                // The changed row's isinitplan is set from its new status even when the order
                // message was shown above.
                getModel().setValue("isinitplan", ExecuteStatusEnum.isExecuted(e.getChangeSet()[0].getNewValue().toString()),
                        e.getChangeSet()[0].getRowIndex());
                break;
            case "startdate":
                initEndDate();
            default:
                break;
        }
    }

    /**
     * 到期日不得早于起始日
     */
    private void initEndDate(){
        Date startDate = (Date) getModel().getValue("startdate");
        DateEdit endDate = (DateEdit) this.getControl("enddate");
        // This is called on load and on each startdate change, so the end date picker never offers
        // a day before the start date.
        endDate.setMinDate(startDate);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        propInit();
        this.initEndDate();
    }

    private void propInit(){
        // Sync draw is locked on initial contracts and keeps whatever value was loaded.
        getView().setEnable(false, "issyncdraw");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only these three operations are checked. Any other operation runs even when the row
        // order breaks the rule.
        if(Arrays.asList("save", "submit", "audit").contains(operateKey)){
            String result = executeStatusChgEvt();
            if(EmptyUtil.isNoEmpty(result)){
                args.setCancel(true);
                getView().showTipNotification(result);
            }
        }
    }

    /**
     * 付租计划行中已执行的行必须连续排在最前面。
     * 如果某个已执行行之前有未执行的行，返回提示信息，否则返回空串
     */
    private String executeStatusChgEvt(){
        String result = "";
        DynamicObjectCollection entryRentplan = getModel().getEntryEntity("entry_rentplan");
        // With an empty plan, the loop does not run and "" is returned. A pending row 0 with no
        // executed row after it is never flagged, because lastExecutedIndex must be greater than
        // i.
        int lastExecutedIndex = 0;
        // Scans from the last row back. lastExecutedIndex keeps the highest executed index.
        // Example: rows [executed, pending, executed] set lastExecutedIndex to 2, then row 1 is
        // flagged. Later hits overwrite result, so the message names the earliest offending row.
        for( int i = (entryRentplan.size()-1); i >= 0; i--){
            DynamicObject plan = entryRentplan.get(i);
            if("executed".equals(plan.getString("executestatus"))){
                if (lastExecutedIndex <= i){
                    lastExecutedIndex = i;
                }
            }else if(lastExecutedIndex > i){
                // The message is filled with the offending row's pay date in yyyy-MM-dd form.
                result = String.format(FlFormResourceEnum.LeaseContractInitEdit_0.loadKDString(),
                        DateUtils.formatString(plan.getDate("paydate"), "yyyy-MM-dd"));
            }
        }
        return result;
    }

}
