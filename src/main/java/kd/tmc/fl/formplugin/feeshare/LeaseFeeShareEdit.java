/*
 * Edits a lease fee share bill that spreads a contract's fee over period entry rows.
 * createEntryDatas computes the total fee, gets per-period details from LeaseFeeShareHelper and
 * rebuilds the entry table. It runs for a new bill, for a successful "formcalculation" operation
 * and when the share frequency changes. Editing an adjustment amount shifts that row's actual
 * amount by the change, and the clear link can reset adjustments after a confirm. When the bill is
 * audited, the current frequency, irr and fee amount are copied into the h-prefixed fields.
 * controlEnableByInit and then setDetailEnable decide which cells stay editable, based on the bill
 * status, the init flag and the voucher flags.
 */
package kd.tmc.fl.formplugin.feeshare;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;
import kd.tmc.fl.common.bean.LeaseShareInfo;
import kd.tmc.fl.common.helper.LeaseFeeHelper;
import kd.tmc.fl.common.helper.LeaseFeeShareHelper;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

public class LeaseFeeShareEdit extends AbstractTmcBillEdit {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("clearlab");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String billStatus = (String) this.getModel().getValue("billstatus");
        //审核状态，记录审核时的历史值
        if (BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
            // Snapshots the audited values into the hsharefrequency, hirr and hfeeamount fields
            // each time an audited bill is bound.
            this.setDefaultVal();
        }
        if (OperationStatus.ADDNEW == this.getView().getFormShowParameter().getStatus()) {
            // A new bill builds its rows right away. This reads conbillno, currency and org from
            // the model, so they must already be set.
            this.createEntryDatas();
        }
        // The order matters: controlEnableByInit sets the end-cost and voucher cells and returns
        // the init flag, and setDetailEnable only acts when that flag is false.
        boolean isInit = controlEnableByInit();

        setDetailEnable(isInit);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // Follow-up work runs only after a successful operation.
        if (null == operationResult || !operationResult.isSuccess()) {
            return;
        }
        switch (args.getOperateKey()) {
            //计算
            case "formcalculation":
                this.createEntryDatas();
                break;
            case "audit":
                // The view is refreshed first, so the history fields copy the values that were
                // just audited.
                getView().updateView();
                this.setDefaultVal();
                break;
            case "unaudit":
                getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "clearlab":
                // Scans for any row with a non-empty adjustment. The confirm is shown only if one
                // exists; otherwise a tip explains that there is nothing to clear.
                int entryRowCount = getModel().getEntryRowCount("entryentity");
                boolean isAdjust = false;
                for (int i = 0; i < entryRowCount; i++) {
                    BigDecimal adjustAmt = (BigDecimal) getModel().getValue("e_adjustmentamount", i);
                    if (EmptyUtil.isNoEmpty(adjustAmt)) {
                        isAdjust = true;
                        break;
                    }
                }
                //存在调整金额时确认是否清零
                if (isAdjust) {
                    this.getView().showConfirm(FlFormResourceEnum.LeaseFeeShareEdit_0.loadKDString(), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("clearlab", this));
                } else {
                    this.getView().showTipNotification(FlFormResourceEnum.LeaseFeeShareEdit_1.loadKDString());
                }
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("clearlab".equals(callBackId)) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                int entryRowCount = getModel().getEntryRowCount("entryentity");
                // Model writes here happen inside beginInit/endInit, so propertyChanged does not
                // run adjustAmount for them. updateView then pushes the changes to the screen.
                getModel().beginInit();
                for (int i = 0; i < entryRowCount; i++) {
                    BigDecimal adjustAmt = (BigDecimal) getModel().getValue("e_adjustmentamount", i);
                    //是否已做回单
                    boolean isVoucher = (boolean) getModel().getValue("e_isvoucher", i);
                    // Rows already vouchered keep their adjustment.
                    if (isVoucher) {
                        continue;
                    }
                    if (EmptyUtil.isNoEmpty(adjustAmt)) {
                        getModel().setValue("e_adjustmentamount", 0, i);
                        // The actual amount goes back to the accrual interest, as when the row was
                        // built. For example, accrual 100 with adjustment 20 gives actual 120, and
                        // clearing returns it to 100.
                        getModel().setValue("e_actualamount", getModel().getValue("e_accrualinterest", i), i);
                    }
                }
                getModel().endInit();
                getView().updateView("entryentity");
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String prop = e.getProperty().getName();
        switch (prop) {
            //分摊频率
            case "sharefrequency":
                this.createEntryDatas();
                break;
            //调整金额
            case "e_adjustmentamount":
                for (ChangeData changeData : e.getChangeSet()) {
                    // Each changed row is handled with its previous value, so several rows changed
                    // at once are each adjusted by their own difference.
                    adjustAmount((BigDecimal) changeData.getOldValue(), changeData.getRowIndex());
                }
                break;
            default:
                break;
        }
    }

    /**
     * @return 是否为可编辑的初始化单据
     * @Description 根据合同初始化相关校验
     */
    private boolean controlEnableByInit() {
        String billStatus = (String) this.getModel().getValue("billstatus");
        //暂存状态
        if (!BillStatusEnum.SAVE.getValue().equals(billStatus)) {
            // Any status other than SAVE returns false without changing the end-cost and voucher
            // cells.
            return false;
        }
        boolean isInit = (Boolean) this.getModel().getValue("isinit");
        DynamicObject conbill = (DynamicObject) this.getModel().getValue("conbillno");
        if (isInit && EmptyUtil.isNoEmpty(conbill)) {
            // Looks up audited fee share bills for the same contract that are flagged as
            // vouchered. If getVoucherBills reports any of them, init-style editing is turned off.
            DynamicObjectCollection shareBills = QueryServiceHelper.query(
                    "fl_leasefeeshare",
                    "id",
                    new QFilter[]{new QFilter("conbillno", "=", conbill.getPkValue())
                            .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                            .and("isvoucher", "=", "1")
                    });
            if (EmptyUtil.isNoEmpty(shareBills)) {
                Set<Long> billIds = shareBills.stream().map(o -> o.getLong("id")).collect(Collectors.toSet());
                Set<Long> voucherBills = LeaseFeeShareHelper.getVoucherBills(billIds, "fl_leasefeeshare");
                if (EmptyUtil.isNoEmpty(voucherBills)) {
                    isInit = false;
                }
            }
        }
        int entryRowCount = this.getModel().getEntryRowCount("entryentity");
        // 初始化单据控制期末成本及回单是否可编辑
        for (int i = 0; i < entryRowCount; i++) {
            // For an editable init bill, each row's end-cost and voucher cells open up; otherwise
            // they are locked.
            this.getView().setEnable(isInit, i, "e_endcostamt", "e_isvoucher");
        }
        return isInit;
    }

    private void setDetailEnable(boolean isInit) {
        String billStatus = (String) this.getModel().getValue("billstatus");
        // Runs only for a saved, non-init bill; an init bill keeps the state set by
        // controlEnableByInit.
        if (!BillStatusEnum.SAVE.getValue().equals(billStatus) || isInit) {
            return;
        }
        boolean hasVoucher = false;
        int entryRowCount = this.getModel().getEntryRowCount("entryentity");
        //期间回单控制
        for (int i = 0; i < entryRowCount; i++) {
            boolean isVoucher = (boolean) this.getModel().getValue("e_isvoucher", i);
            // A vouchered row's adjustment is locked, and a single vouchered row locks
            // sharefrequency for the whole bill.
            this.getView().setEnable(!isVoucher, i, "e_adjustmentamount");
            hasVoucher = hasVoucher || isVoucher;
        }
        this.getView().setEnable(!hasVoucher, "sharefrequency");

    }

    /**
     * @Description 调整金额
     * @param oldAmount 调整前金额
     * @param rowIndex 调整的行
     **/
    private void adjustAmount(BigDecimal oldAmount, int rowIndex) {
        BigDecimal actualAmount = (BigDecimal) this.getModel().getValue("e_actualamount", rowIndex);
        BigDecimal adjustAmt = (BigDecimal) this.getModel().getValue("e_adjustmentamount", rowIndex);
        // Applies only the change in adjustment. If actual is 100 and the adjustment moves from 20
        // to 15, actual becomes 95; with no old value the new adjustment is added in full.
        if (EmptyUtil.isNoEmpty(oldAmount)) {
            adjustAmt = adjustAmt.subtract(oldAmount);
        }
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "e_actualamount", actualAmount.add(adjustAmt), rowIndex);
    }

    private void setDefaultVal() {
        this.getModel().setValue("hsharefrequency", this.getModel().getValue("sharefrequency"));
        this.getModel().setValue("hirr", this.getModel().getValue("irr"));
        this.getModel().setValue("hfeeamount", this.getModel().getValue("feeamount"));
    }

    private void createEntryDatas() {
        //累加外部费用
        long contractId = ((DynamicObject) this.getModel().getValue("conbillno")).getLong("id");
        long currencyId = ((DynamicObject) this.getModel().getValue("currency")).getLong("id");
        long orgId = ((DynamicObject) this.getModel().getValue("org")).getLong("id");
        Map<String, BigDecimal> feeAmountMap = LeaseFeeHelper.getFeeAmountMap(
                contractId, (Date) this.getModel().getValue("expiredate"), currencyId, orgId);
        // Adds up the external fee amounts, or uses zero when there are none. For example, values
        // 100 and 50 plus pay-plan interest of 30 set feeamount to 180.
        BigDecimal feeAmount = feeAmountMap.values().stream().reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        //累加放款计划租息
        BigDecimal payPlanAmount = LeaseFeeHelper.getPayPlanAmount(contractId);
        //总费用=外部费用+放款计划产生的租息
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "feeamount", feeAmount.add(payPlanAmount));
        try {
            // feeamount is written before this try, so it keeps the new total even when building
            // the details fails.
            List<LeaseShareInfo> leaseShareDetails = LeaseFeeShareHelper.getLeaseShareDetails(this.getModel().getDataEntity(), feeAmountMap);
            //批量创建分录
            this.batchCreateEntrys(leaseShareDetails);
            //数据修改状态,否则会弹出是否保存的提示框
            getModel().setDataChanged(false);
        } catch (KDBizException kde) {
            // A business exception shows its own message for 6 seconds. Any other exception shows
            // a resource message with the stack trace text. Either way, no success notice is
            // shown.
            this.getView().showTipNotification(kde.getMessage(), 6000);
            return;
        } catch (Exception e) {
            this.getView().showTipNotification(FlFormResourceEnum.LeaseFeeShareEdit_2.loadKDString(ExceptionUtils.getExceptionStackTraceMessage(e)), 6000);
            return;
        }
        this.getView().showSuccessNotification(FlFormResourceEnum.LeaseFeeShareEdit_3.loadKDString());
    }

    private void batchCreateEntrys(List<LeaseShareInfo> costShareInfoList) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The old rows are deleted inside init mode. With an empty detail list the table is left
        // empty, and irr and enablement are not updated.
        model.beginInit();
        //删除已有分录行
        model.deleteEntryData("entryentity");
        if (EmptyUtil.isEmpty(costShareInfoList)) {
            model.endInit();
            return;
        }
        // The order of the fields must match the position of the values in rowData below, which
        // holds 20 values for 20 fields.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("e_period");//期间
        vs.addField("e_startdate");//开始日期
        vs.addField("e_enddate");//结束日期
        vs.addField("e_day");//天数
        vs.addField("e_begincostamt");//期初成本
        vs.addField("e_curfeeamt");//当期费用
        vs.addField("e_curguaamt");//当期挂账
        vs.addField("e_currepurchaseamt");//当前回购款
        vs.addField("e_rentamt");//租息
        vs.addField("e_principal");//本金
        vs.addField("e_intamt");//利息
        vs.addField("e_accrualinterest");//待摊利息
        vs.addField("e_repayamt");//还款金额
        vs.addField("e_adjustmentamount");//调整金额
        vs.addField("e_actualamount");//实际摊销成本金额
        vs.addField("e_endcostamt");//期末成本金额
        vs.addField("e_guaincomeamt");//挂账收益
        vs.addField("e_guabalanceamt");//当前挂账余额
        vs.addField("e_isvoucher");//已做回单
        vs.addField("e_islock");//锁定
        // irr is taken from the ytm of the last detail row, since the loop overwrites ytm on every
        // row.
        BigDecimal ytm = BigDecimal.ZERO;
        for (LeaseShareInfo info : costShareInfoList) {
            ytm = info.getYtm();
            String startDateStr = DateUtils.formatString(info.getStartDate(), "yyyy-MM-dd");
            String endDateStr = DateUtils.formatString(info.getEndDate(), "yyyy-MM-dd");
            // The period label is the start and end dates, each formatted as yyyy-MM-dd and joined
            // by a hyphen. New rows start with a zero adjustment and an actual amount equal to the
            // accrual interest, the same pair that clearing restores.
            Object[] rowData = {
                    startDateStr + "-" + endDateStr, info.getStartDate(), info.getEndDate(), info.getDays(),
                    info.getBegincostamt(), info.getCurfeeamt(), info.getCurguaamt(), info.getCurrepurchaseamt(), info.getRentamt(),
                    info.getPrincipal(), info.getIntamt(), info.getAccrualinterest(), info.getRepayamt(),
                    BigDecimal.ZERO, info.getAccrualinterest(), info.getEndcostamt(), info.getGuaincomeamt(), info.getGuabalanceamt(), info.isVoucher(), info.isLock()
            };
            vs.addRow(rowData);
        }
        model.batchCreateNewEntryRow("entryentity", vs);
        model.endInit();
        this.getView().updateView("entryentity");
        // ytm is scaled by Constants.ONE_HUNDRED for irr, and an empty ytm gives zero.
        model.setValue("irr", EmptyUtil.isEmpty(ytm) ? BigDecimal.ZERO : ytm.multiply(Constants.ONE_HUNDRED));
        // The rows are new, so enablement has to be applied again to them.
        boolean isInit = controlEnableByInit();
        setDetailEnable(isInit);
    }
}
