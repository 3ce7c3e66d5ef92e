/*
 * Drives a lease rent-plan edit form whose periods live in the "entry_rentplan" grid. It checks
 * posted dates and amounts before they reach the model, then recalculates each row's interest,
 * principal, input tax and tax-exclusive interest as related values change. Changes to rent
 * amounts update the header total, and a new total rebuilds each row's running remainder.
 * setEnablePlan re-applies row locking and required fields after binding, after operations, after
 * rows are added, after a contract is loaded, and, with clearing, when the first-period rate
 * changes. A "importflag" page-cache entry makes the next added row skip its defaults.
 */
package kd.tmc.fl.formplugin.rentplan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.common.enums.ExecuteStatusEnum;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

import org.apache.commons.lang3.tuple.Pair;

public class RentPlanBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    /**
     * Entry fields locked on executed rows in setEnablePlan, except on the
     * "fl_leasecontractbill_init" form.
     */
    private static final String[] PLAN_FIELDS = {"contract", "paydate", "startrevdate", "endrevdate", "rentamt", "principal", "intamt", "taxrate", "taxamt", "payacct", "notes"};
    /**
     * Interest and tax fields that are editable and required only while the first-period rate is
     * not empty.
     */
    private static final String[] INST_FIELDS = {"intamt", "taxrate", "taxamt"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // getControl can return nothing when the layout lacks the field, so each listener is
        // attached only when its control exists.
        TextEdit contract = getControl("contract");
        if (EmptyUtil.isNoEmpty(contract)) {
            contract.addClickListener(this);
        }

        BasedataEdit payAcct = getControl("payacct");
        if (EmptyUtil.isNoEmpty(payAcct)) {
            payAcct.addBeforeF7SelectListener(this);
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initModelData();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {

        // Only the pay account picker is handled; it needs the header org and currency, and it
        // cancels with a tip naming whichever is missing first.
        String propName = evt.getProperty().getName();
        if (StringUtils.equals(propName, "payacct")) {
            DynamicObject org = (DynamicObject) this.getModel().getValue("org");
            if (null == org) {
                this.getView().showTipNotification(FlFormResourceEnum.RentPlanBillEdit_19.loadKDString());
                evt.setCancel(true);
                return;
            }
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            if (null == currency) {
                this.getView().showTipNotification(FlFormResourceEnum.RentPlanBillEdit_20.loadKDString());
                evt.setCancel(true);
                return;
            }
            // The conditions are joined with AND and added to the list's existing filters:
            // classification "B", not closed, bank accounts of the header org, and a currency
            // matching the header currency.
            QFilter filter = new QFilter("acctclassify", "=", "B");
            filter.and("acctstatus", "!=", "closed");
            filter.and(TmcAccountHelper.getAccountBankFilterByOrg(org.getLong("id")));
            filter.and(new QFilter("currency.fbasedataid.id", "=", currency.getPkValue()));
            ListShowParameter parameter = (ListShowParameter) evt.getFormShowParameter();
            parameter.getListFilterParameter().getQFilters().add(filter);

        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        // The key is lowercased before comparing, so the contract match does not depend on the
        // control key's case.
        String key = control.getKey().toLowerCase();
        if (StringUtils.equals("contract", key)) {
            openContractBill();
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        // Empty values skip every check, so clearing one of these fields is never blocked; each
        // validator rejects a value by cancelling the event.
        if (EmptyUtil.isNoEmpty(e.getValue())) {
            switch (key) {
                case "startrevdate":
                    // 校验起租日期
                    validateStartRevDate(e);
                    break;
                case "endrevdate":
                    // 校验止租日期
                    validateEndRevDate(e);
                    break;
                case "principal":
                    // 校验租金本金
                    validatePrinciple(e);
                    break;
                case "intamt":
                    // 校验租金利息
                    validateInstAmt(e);
                    break;
                case "taxamt":
                    // 校验进项税
                    validateTaxAmt(e);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        String propName = e.getProperty().getName();
        // Each change-set entry is handled by its own row index, so a batch change recalculates
        // every touched row.
        ChangeData[] valSet = e.getChangeSet();
        switch (propName) {
            case "rentamt":
                // 当期租金支付金额
                for (ChangeData val : valSet) {
                    rentAmtChgEvt(val.getRowIndex());
                }
                break;
            case "principal":
                // 租金本金
                for (ChangeData val : valSet) {
                    calcInstAmt(val.getRowIndex());
                }
                break;
            case "intamt":
                // 租金利息
                for (ChangeData val : valSet) {
                    instAmtChgEvt(val.getRowIndex());
                }
                break;
            case "taxrate":
                for (ChangeData val : valSet) {
                    // 税率
                    calcTaxAmt(val.getRowIndex());
                }
                break;
            case "taxamt":
                // 进项税
                for (ChangeData val : valSet) {
                    taxAmtChgEvt(val.getRowIndex());
                }
                break;
            // calcTotalAmt writes totalamt, so any rent-amount change, row add or row delete also
            // lands here and rebuilds the remainders.
            case "totalamt":
                // 融资总额
                rebuildRentPlan();
                break;
            // A new first-period rate zeroes the amounts of unexecuted rows, because they were
            // derived under the old rate.
            case "startinterestrate":
                // 首期利率
                setEnablePlan(true);
                break;
            case "endrevdate":
                // 止租日期
                endRevDateChgEvt();
                break;
            default:
                break;
        }

    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // The total is summed again from the remaining rows.
        String propName = e.getEntryProp().getName();
        if (StringUtils.equals(propName, "entry_rentplan")) {
            calcTotalAmt();
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        EntryProp entryProp = e.getEntryProp();
        // The check is skipped when the form was opened with an "openHistoryId" parameter.
        // Otherwise any executed row among those selected cancels the whole deletion, and the tip
        // appears once for each executed row.
        if (StringUtils.equals(entryProp.getName(), "entry_rentplan") && !this.getView().getFormShowParameter().getCustomParams().containsKey("openHistoryId")) {
            int[] rowIndexArr = e.getRowIndexs();
            for (int rowIndex : rowIndexArr) {
                String executeStatus = (String) this.getModel().getValue("executestatus", rowIndex);
                if (ExecuteStatusEnum.isExecuted(executeStatus)) {
                    this.getView().showTipNotification(FlFormResourceEnum.RentPlanBillEdit_18.loadKDString());
                    e.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        String propName = e.getEntryProp().getName();
        if (StringUtils.equals(propName, "entry_rentplan")) {
            // The import flag suppresses defaults for this one row; the else branch removes it so
            // that later rows get defaults again.
            if (EmptyUtil.isEmpty(this.getPageCache().get("importflag"))) {
                // 默认带出单据头的付款账户
                DynamicObject bankAcct = (DynamicObject) this.getModel().getValue("accountbank");
                // rowCount already includes the new row. For example, appending to two rows gives
                // rowCount 3, so the account goes to index 2.
                int rowCount = this.getModel().getEntryRowCount("entry_rentplan");
                // The default pay account goes to the added row, appended (-1) or inserted.
                this.getModel().setValue("payacct", bankAcct, e.getInsertRow() == -1 ? rowCount - 1 : e.getInsertRow());

                // 起租日期默认为上一期止租日期的次日
                if (rowCount > 1 && e.getInsertRow() != 0) {
                    // An insert row of -1 means the row was appended at the end. Otherwise the new
                    // row sits at the insert position and inherits from the row just above it; a
                    // row inserted first has none above it and inherits nothing.
                    int rowIndex = e.getInsertRow() == -1 ? rowCount - 1 : e.getInsertRow();
                    Date lastEndRevDate = (Date) this.getModel().getValue("endrevdate", rowIndex - 1);
                    // When the previous row has no end date, the start date is left empty.
                    Date startRevDate = EmptyUtil.isNoEmpty(lastEndRevDate) ? DateUtils.getNextDay(lastEndRevDate, 1) : null;

                    // 校验新增期次日期是否超出约定区间
                    Date endDate = (Date) this.getModel().getValue("enddate");
                    // A default that would fall after the header end date is dropped rather than
                    // stored outside the agreed range.
                    if (null != startRevDate && null != endDate && startRevDate.compareTo(endDate) > 0) {
                        startRevDate = null;
                    }
                    this.getModel().setValue("startrevdate", startRevDate, rowIndex);

                    //继承税率
                    BigDecimal lastTaxRate = (BigDecimal) this.getModel().getValue("taxrate", rowIndex - 1);
                    this.getModel().setValue("taxrate", lastTaxRate, rowIndex);

                    // 继承租金本金
                    BigDecimal lastPrincipal = (BigDecimal) this.getModel().getValue("principal", rowIndex - 1);
                    // The inherited principal is written without a change event, so calcInstAmt
                    // does not run for it.
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "principal", lastPrincipal, rowIndex);
                }
            } else {
                this.getPageCache().remove("importflag");
            }
            // Both steps run for imported rows too. Passing false applies the lock and required
            // state to the new row without zeroing any amounts.
            calcTotalAmt();
            this.setEnablePlan(false);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Only the "contract" callback with a non-empty selection is handled; the first selected
        // row's primary key is loaded into this model.
        if ("contract".equals(event.getActionId()) && EmptyUtil.isNoEmpty(event.getReturnData())) {
            ListSelectedRow selectedRow = ((ListSelectedRowCollection) event.getReturnData()).get(0);
            ((IBillModel) this.getModel()).load(selectedRow.getPrimaryKeyValue());
            String billNo = selectedRow.getBillNo();
            // The bill number is shown in the contract field without marking data as changed, so
            // loading alone does not leave the form dirty.
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "contract", billNo);
            setEnablePlan(false);
            getView().updateView();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The lock state is re-applied after every operation, since an operation can change row
        // execution statuses.
        this.setEnablePlan(false);
    }

    private void initModelData() {
        setEnablePlan(false);
        String formId = this.getView().getFormShowParameter().getFormId();
        // The contract text field shows the stored bill number only when a saved payment-plan bill
        // is opened.
        boolean fromDatabase = TmcDataServiceHelper.isFromDatabase(this.getModel().getDataEntity());
        if (StringUtils.equals(formId, "fl_payplanbill") && fromDatabase) {
            String billNo = (String) this.getModel().getValue("billno");
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "contract", billNo);
        }
    }

    /**
     * 根据首期利率控制未执行期次的本金、利息、税率、进项税是否可编辑及必录；
     * 已执行期次锁定（期初合同除外）。isClearData 为 true 时清空未执行期次的金额。
     */
    private void setEnablePlan(boolean isClearData) {
        int rowCount = this.getModel().getEntryRowCount("entry_rentplan");
        BigDecimal startInstRate = getInterestRate();
        // isZeroRate holds whenever EmptyUtil treats the rate as empty.
        boolean isZeroRate = EmptyUtil.isEmpty(startInstRate);
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            String executeStatus = (String) this.getModel().getValue("executestatus", rowIndex);
            boolean isUnExecuted = ExecuteStatusEnum.isUnExecuted(executeStatus);
            if (isUnExecuted) {
                // On unexecuted rows the interest, tax and principal fields open only when a rate
                // exists; with no rate, principal and interest come from rentAmtChgEvt.
                this.getView().setEnable(isZeroRate == false, rowIndex, INST_FIELDS);
                this.getView().setEnable(isZeroRate == false, rowIndex, "principal");

                if (isClearData) {
                    this.getModel().setValue("rentamt", BigDecimal.ZERO, rowIndex);
                    this.getModel().setValue("principal", BigDecimal.ZERO, rowIndex);
                    this.getModel().setValue("intamt", BigDecimal.ZERO, rowIndex);
                    this.getModel().setValue("taxrate", BigDecimal.ZERO, rowIndex);
                    this.getModel().setValue("taxamt", BigDecimal.ZERO, rowIndex);
                    this.getModel().setValue("excludetaxamt", BigDecimal.ZERO, rowIndex);
                }
            } else {
                String formId = this.getView().getFormShowParameter().getFormId();
                if (!"fl_leasecontractbill_init".equals(formId)) {
                    // Executed rows are only locked here and never re-enabled, and they are not
                    // cleared.
                    this.getView().setEnable(false, rowIndex, PLAN_FIELDS);
                }
            }
            // The required flag follows the same rate test. Because it sits inside the loop, it is
            // applied only when the entry has at least one row.
            TmcViewInputHelper.registerMustInput(this.getView(), isZeroRate == false, INST_FIELDS);
        }
        // The contract field is required only on the "fl_payplanbill" form.
        boolean isRentPlan = StringUtils.equals(this.getView().getFormShowParameter().getFormId(), "fl_payplanbill");
        TextEdit contractEdit = getControl("contract");
        if (EmptyUtil.isNoEmpty(contractEdit)) {
            contractEdit.setMustInput(isRentPlan);
        }
    }

    /**
     * 止租日期变化事件
     */
    private void endRevDateChgEvt() {
        // The row is the grid's current row, not taken from the change set. paydate is set without
        // a row index, and clearing the end date leaves paydate as it was.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("entry_rentplan");
        Date endRevDate = (Date) this.getModel().getValue("endrevdate", rowIndex);
        if (EmptyUtil.isNoEmpty(endRevDate)) {
            this.getModel().setValue("paydate", endRevDate);
        }
    }

    /**
     * 当期租金支付金额变化事件
     */
    private void rentAmtChgEvt(int rowIndex) {
        // The total is refreshed before the row's own amounts are split.
        calcTotalAmt();
        BigDecimal startInstRate = getInterestRate();
        boolean isZeroRate = EmptyUtil.isEmpty(startInstRate);
        // With no rate, interest is kept and principal becomes rent minus interest; calcInstAmt
        // then recomputes interest from that principal. For example, rent 1000 with interest 0
        // gives principal 1000, then interest 1000 - 1000 = 0.
        if (isZeroRate) {
            instAmtChgEvt(rowIndex);
        }
        // With a rate, principal is kept: rent 1000 and principal 800 give interest 200, followed
        // by the tax split.
        calcInstAmt(rowIndex);
    }

    /**
     * 计算租金总计
     */
    private void calcTotalAmt() {
        // 合同申请不计算租金总计
        String entityId = getView().getEntityId();
        // On other entities the total tracks the sum of rent amounts, with empty amounts counted
        // as zero.
        if (!StringUtils.equals(entityId, "fl_contract_apply")) {
            BigDecimal totalAmt = getSum("rentamt");
            this.getModel().setValue("totalamt", totalAmt);
        }
    }

    /**
     * 当期租金本金变化事件
     */
    private void calcInstAmt(int rowIndex) {
        //利息 =当期支付金额 - 本金
        BigDecimal rentAmt = (BigDecimal) this.getModel().getValue("rentamt", rowIndex);
        // Both rentamt and principal must be set on the row; a null either way throws at the
        // subtraction.
        BigDecimal principal = (BigDecimal) this.getModel().getValue("principal", rowIndex);
        this.getModel().setValue("intamt", rentAmt.subtract(principal), rowIndex);
        calcTaxAmt(rowIndex);
    }

    /**
     * 当期租金利息变化事件
     */
    private void instAmtChgEvt(int rowIndex) {
        // 本金 = 当期支付 - 利息
        BigDecimal rentAmt = (BigDecimal) this.getModel().getValue("rentamt", rowIndex);
        BigDecimal instAmt = (BigDecimal) this.getModel().getValue("intamt", rowIndex);
        // Principal is written without a change event, so this path never comes back through
        // calcInstAmt.
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "principal", rentAmt.subtract(instAmt), rowIndex);
        calcTaxAmt(rowIndex);
    }

    /**
     * 重新计算进项税
     */
    private void calcTaxAmt(int rowIndex) {
        BigDecimal intAmt = (BigDecimal) this.getModel().getValue("intamt", rowIndex);
        // taxrate is a percentage, so 6 becomes 0.06.
        BigDecimal taxRate = BigDecimal.valueOf(0.01).multiply((BigDecimal) this.getModel().getValue("taxrate", rowIndex));
        // Interest is treated as tax-inclusive, and tax is taken out at 2 decimals, half-up:
        // interest 106 at 6 gives 106 × 0.06 / 1.06 = 6.00.
        BigDecimal taxAmt = intAmt.multiply(taxRate).divide(taxRate.add(BigDecimal.ONE), 2, RoundingMode.HALF_UP);
        this.getModel().setValue("taxamt", taxAmt, rowIndex);
        // Called directly so that excludetaxamt follows the new tax even when the tax value itself
        // is unchanged.
        taxAmtChgEvt(rowIndex);
    }

    private void taxAmtChgEvt(int rowIndex) {
        BigDecimal intAmt = (BigDecimal) this.getModel().getValue("intamt", rowIndex);
        BigDecimal taxAmt = (BigDecimal) this.getModel().getValue("taxamt", rowIndex);
        // The tax-exclusive interest is interest minus tax; for the 106 and 6.00 above, that is
        // 100.00.
        this.getModel().setValue("excludetaxamt", intAmt.subtract(taxAmt), rowIndex);
    }

    /**
     * 总额变化后重新计算各期剩余金额
     */
    private void rebuildRentPlan() {
        // Each row's remainder is the total minus the rent of that row and of all rows above it: a
        // total of 3000 over three rows of 1000 gives 2000, 1000 and 0. Every rentamt must be set,
        // or the subtraction throws.
        BigDecimal residueAmt = (BigDecimal) this.getModel().getValue("totalamt");
        int rowCount = this.getModel().getEntryRowCount("entry_rentplan");
        for (int index = 0; index < rowCount; index++) {
            BigDecimal rentAmt = (BigDecimal) this.getModel().getValue("rentamt", index);
            residueAmt = residueAmt.subtract(rentAmt);
            // Written without a change event, so storing remainders triggers no further
            // recalculation.
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "residueamt", residueAmt, index);
        }
    }

    /**
     * 校验起租日期
     */
    private void validateStartRevDate(BeforeFieldPostBackEvent e) {
        IDataModel model = this.getModel();
        Object newValue = e.getValue();
        // The row is the grid's current row, and the posted text is parsed with the date control's
        // own display format.
        int rowIndex = model.getEntryCurrentRowIndex("entry_rentplan");
        String fmtStr = ((DateEdit) getControl("startrevdate")).getFormatString();
        Date startRevDate = DateUtils.stringToDate(newValue.toString(), fmtStr);
        String errorMsg = "";

        // 约定区间必录
        if (!validateDateArea().getLeft()) {
            errorMsg = validateDateArea().getRight();
        }
        // 校验起租日期是否超出约定区间
        if (EmptyUtil.isEmpty(errorMsg) && isNotInValidDate(startRevDate)) {
            errorMsg = FlFormResourceEnum.RentPlanBillEdit_4.loadKDString();
        }
        // The first row has no previous period, so only later rows are compared with the row
        // above.
        if (EmptyUtil.isEmpty(errorMsg) && rowIndex > 0) {
            // 校验起租日期是否晚于上期止租日期
            DynamicObject lastRow = model.getEntryRowEntity("entry_rentplan", rowIndex - 1);
            Date lastEndRevDate = lastRow.getDate("endrevdate");
            // The previous end date must be strictly before the new start; equal dates are
            // rejected, which keeps periods from sharing a day.
            if (null != lastEndRevDate && lastEndRevDate.compareTo(startRevDate) >= 0) {
                errorMsg = FlFormResourceEnum.RentPlanBillEdit_5.loadKDString();
            }
        }

        DynamicObject currentRow = model.getEntryRowEntity("entry_rentplan", rowIndex);
        Date endRevDate = currentRow.getDate("endrevdate");
        // 校验起租日期是否早于止租日期
        if (EmptyUtil.isEmpty(errorMsg) && null != endRevDate && endRevDate.compareTo(startRevDate) <= 0) {
            errorMsg = FlFormResourceEnum.RentPlanBillEdit_6.loadKDString();
        }
        addValidateTip(errorMsg, e);
    }

    /**
     * 校验止租日期
     */
    private void validateEndRevDate(BeforeFieldPostBackEvent e) {
        Object newValue = e.getValue();
        int rowIndex = this.getModel().getEntryCurrentRowIndex("entry_rentplan");
        String fmtStr = ((DateEdit) getControl("endrevdate")).getFormatString();
        Date endRevDate = DateUtils.stringToDate(newValue.toString(), fmtStr);
        String errorMsg = "";

        // 约定区间必录
        if (!validateDateArea().getLeft()) {
            errorMsg = validateDateArea().getRight();
        }
        // 校验止租日期是否超出约定区间
        if (EmptyUtil.isEmpty(errorMsg) && isNotInValidDate(endRevDate)) {
            errorMsg = FlFormResourceEnum.RentPlanBillEdit_7.loadKDString();
        }
        DynamicObject currentRow = this.getModel().getEntryRowEntity("entry_rentplan", rowIndex);
        Date startRevDate = currentRow.getDate("startrevdate");
        // 校验止租日期是否晚于起租日期
        if (EmptyUtil.isEmpty(errorMsg) && null != startRevDate && startRevDate.compareTo(endRevDate) >= 0) {
            errorMsg = FlFormResourceEnum.RentPlanBillEdit_8.loadKDString();
        }
        int rowCount = this.getModel().getEntryRowCount("entry_rentplan");
        // 校验止租日期是否小于下期起租日期
        if (EmptyUtil.isEmpty(errorMsg) && rowCount > rowIndex + 1) {
            DynamicObject nextRow = this.getModel().getEntryRowEntity("entry_rentplan", rowIndex + 1);
            Date nextStartRevDate = nextRow.getDate("startrevdate");
            // The next row's start, if set, must be strictly after the new end date; the last row
            // has no next row and skips this check.
            if (null != nextStartRevDate && nextStartRevDate.compareTo(endRevDate) <= 0) {
                errorMsg = FlFormResourceEnum.RentPlanBillEdit_10.loadKDString();
            }
        }
        addValidateTip(errorMsg, e);
    }

    /**
     * 校验租金本金
     */
    private void validatePrinciple(BeforeFieldPostBackEvent e) {
        BigDecimal principal = getSum("principal");
        BigDecimal oldValue = (BigDecimal) this.getModel().getValue("principal", e.getRowIndex());
        BigDecimal newValue = new BigDecimal(e.getValue().toString());
        // The new total principal replaces this row's old value with the posted one. With a sum of
        // 5000, an old value of 1000 and a new value of 1500, the total is 5500, which is then
        // compared with the header amount. The row's old principal must be set for the
        // subtraction.
        principal = principal.subtract(oldValue).add(newValue);
        BigDecimal amount = (BigDecimal) this.getModel().getValue("amount");
        String errorMsg = "";
        if (principal.compareTo(amount) > 0) {
            errorMsg = FlFormResourceEnum.RentPlanBillEdit_11.loadKDString();
            this.getView().updateView(((Control) e.getSource()).getKey(), this.getModel().getEntryCurrentRowIndex("entry_rentplan"));
        }
        BigDecimal rentAmt = (BigDecimal) this.getModel().getValue("rentamt");
        // The rent check runs only when the total check has passed.
        if (EmptyUtil.isEmpty(errorMsg) && rentAmt.compareTo(newValue) < 0) {
            errorMsg = FlFormResourceEnum.RentPlanBillEdit_14.loadKDString();
        }
        addValidateTip(errorMsg, e);
    }

    /**
     * 校验租金利息
     */
    private void validateInstAmt(BeforeFieldPostBackEvent e) {
        BigDecimal newInstAmt = new BigDecimal(e.getValue().toString());
        BigDecimal rentAmt = (BigDecimal) this.getModel().getValue("rentamt");
        // Interest above the rent amount is rejected; an interest equal to the rent is accepted.
        if (rentAmt.compareTo(newInstAmt) < 0) {
            this.getView().showTipNotification(FlFormResourceEnum.RentPlanBillEdit_12.loadKDString());
            e.setCancel(true);
            this.getView().updateView(((Control) e.getSource()).getKey(), this.getModel().getEntryCurrentRowIndex("entry_rentplan"));
        }
    }

    /**
     * 校验进项税
     */
    private void validateTaxAmt(BeforeFieldPostBackEvent e) {
        BigDecimal newTaxAmt = new BigDecimal(e.getValue().toString());
        BigDecimal intAmt = (BigDecimal) this.getModel().getValue("intamt", e.getRowIndex());
        // Tax above the row's interest is rejected, and tax equal to the interest passes. The
        // current interest must be set for the comparison.
        if (newTaxAmt.compareTo(intAmt) > 0) {
            this.getView().showTipNotification(FlFormResourceEnum.RentPlanBillEdit_13.loadKDString());
            e.setCancel(true);
            this.getView().updateView(((Control) e.getSource()).getKey(), this.getModel().getEntryCurrentRowIndex("entry_rentplan"));
        }
    }

    /**
     * 增加校验结果提示
     */
    private void addValidateTip(String errorMsg, BeforeFieldPostBackEvent e) {
        // An empty message means the value passed. Otherwise the post-back is cancelled and that
        // field's cell on the event row is refreshed from the model.
        if (EmptyUtil.isNoEmpty(errorMsg)) {
            e.setCancel(true);
            this.getView().showTipNotification(errorMsg);
            this.getView().updateView(((Control) e.getSource()).getKey(), e.getRowIndex());
        }
    }

    /**
     * 校验起租止租日期合法性
     */
    private boolean isNotInValidDate(Date date) {
        Date startDate = (Date) this.getModel().getValue("startdate");
        Date endDate = (Date) this.getModel().getValue("enddate");
        // The bounds are inclusive, so a date equal to startdate or enddate is valid. Both header
        // dates must be set; callers first confirm this through validateDateArea.
        return startDate.compareTo(date) > 0 || endDate.compareTo(date) < 0;
    }

    /**
     * Returns true with an empty message when both header dates exist; otherwise false with the
     * message for the start date, which is checked first, or for the end date.
     */
    private Pair<Boolean, String> validateDateArea() {
        Date startDate = (Date) this.getModel().getValue("startdate");
        Date endDate = (Date) this.getModel().getValue("enddate");
        if (null == startDate) {
            return Pair.of(false, FlFormResourceEnum.RentPlanBillEdit_16.loadKDString());
        }
        if (null == endDate) {
            return Pair.of(false, FlFormResourceEnum.RentPlanBillEdit_17.loadKDString());
        }
        return Pair.of(true, "");
    }

    private void openContractBill() {
        ListShowParameter parameter = ShowFormHelper.createShowListForm("fl_leasecontractbill", false, 0, true);
        parameter.getListFilterParameter().getQFilters().add(getContractFilter());
        // The callback id "contract" is what closedCallBack matches to load the chosen contract.
        parameter.setCloseCallBack(new CloseCallBack(this, "contract"));
        this.getView().showForm(parameter);
    }

    /**
     * 汇总租金期次中指定字段的金额
     */
    private BigDecimal getSum(String fieldName) {
        DynamicObjectCollection rentPlans = this.getModel().getEntryEntity("entry_rentplan");
        // Empty entries and empty field values add nothing, so an empty grid gives zero.
        if (EmptyUtil.isNoEmpty(rentPlans)) {
            return rentPlans.stream()
                    .map(v -> v.getBigDecimal(fieldName))
                    .filter(EmptyUtil::isNoEmpty)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        return BigDecimal.ZERO;
    }

    /**
     * 合同选择过滤：有权限的资金组织、当前资金组织及借款种类为融资租赁
     */
    private QFilter getContractFilter() {
        String appId = this.getView().getFormShowParameter().getAppId();
        long currUserId = RequestContext.get().getCurrUserId();
        String entityName = this.getModel().getDataEntityType().getName();
        List<?> orgIdSet = TmcOrgDataHelper.getAuthorizedBankOrgId(currUserId, appId, entityName, "47150e89000000ac");
        // Contracts must belong to an org the user is authorized for, must match the header org
        // when one is set, and must have loan type "finlease".
        QFilter filter = new QFilter("org", "in", orgIdSet);
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (EmptyUtil.isNoEmpty(org)) {
            filter.and("org", "=", org.getPkValue());
        }
        filter.and("loantype", "=", "finlease");

        return filter;
    }

    private BigDecimal getInterestRate() {
        String entityId = this.getView().getEntityId();
        // Contract applications keep their rate in "interestrate" and the other forms in
        // "startinterestrate"; setEnablePlan and rentAmtChgEvt both decide "no rate" from this
        // value.
        String rateField = StringUtils.equals(entityId, "fl_contract_apply") ? "interestrate" : "startinterestrate";
        return (BigDecimal) this.getModel().getValue(rateField);
    }

}
