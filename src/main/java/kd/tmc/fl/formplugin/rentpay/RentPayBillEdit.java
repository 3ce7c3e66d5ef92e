/*
 * Fills a lease payment bill from the rent plan of its lease contract. Plan rows are queried from
 * the contract, sorted by pay date and copied into the entry_rentplan grid; the row whose pay date
 * equals the bill date is highlighted. For records not yet loaded from the database, the first
 * unexecuted plan row supplies date, principal, rent, interest and account. Principal and interest
 * are then split over the loans rows by their repayable amounts, and the interest flags are set
 * from the contract. The rent total always comes from the contract, and the form is then marked
 * unchanged.
 */
package kd.tmc.fl.formplugin.rentpay;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.common.enums.ExecuteStatusEnum;

/**
 * @Description: 融资租赁放款实体的单据编辑页面插件
 */
public class RentPayBillEdit extends AbstractBillPlugIn {

    /**
     * These are plan field names shared by the query aliases and the grid columns. "rentamt" is
     * the exception: its grid column is e_rentamt.
     */
    private final String[] FIELDS_PLAN = {"paydate", "startrevdate", "endrevdate", "rentamt", "principal", "intamt",
            "taxrate", "taxamt", "excludetaxamt", "residueamt", "payacct", "notes", "executestatus"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Returns null when no contract is set yet, and loadPayPlan then does nothing.
        DynamicObjectCollection rentPlans = loadRentPlans();
        // 加载付款计划
        loadPayPlan(rentPlans);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initRentPayPlan();
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "save":
                break;
        }
    }

    /**
     * 实体记录打开初始化
     */
    private void initRentPayPlan() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject contractBill = (DynamicObject) model.getValue("loancontractbill");
        if (null == contractBill) {
            return;
        }

        // The plans are loaded once here and used both for the defaults and for the grid below.
        DynamicObjectCollection rentPlans = loadRentPlans();
        // 非新建初始化，不设置默认值和计算值
        if (!TmcDataServiceHelper.isFromDatabase(this.getModel().getDataEntity())) {
            // 默认支付计划列表的首条计划的付款日期、本金金额、租金金额、租息、收款账户
            setPayInfo(rentPlans);

            // 计算分摊本金
            shareAmtInPro("amount", "e_repayamount");

            // 设置利息分录中的两个是否字段
            setInstCalc(contractBill);

            // 同本金分摊，计算期间利息
            shareAmtInPro("instamt", "e_actintamt");
        }

        // 租金总额按合同的总额取值
        BigDecimal rentAmt = contractBill.getBigDecimal("totalamt");
        // Set without a property-change event, so handlers tied to rentamt do not fire during
        // initialisation.
        TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "rentamt", rentAmt);
        // 付款计划加载
        loadPayPlan(rentPlans);

        // 初始化赋值不视为数据修改
        this.getModel().setDataChanged(false);
    }
    
    /**
     * 加载付款计划
     * @param rentPlans
     */
    private void loadPayPlan(DynamicObjectCollection rentPlans) {
        if (null == rentPlans) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing grid rows are cleared first, so reloading, as both registerListener and
        // afterBindData do, does not duplicate rows.
        model.deleteEntryData("entry_rentplan");
        TableValueSetter vs = new TableValueSetter();
        EntryGrid entryGrid = this.getControl("entry_rentplan");
        Date bizDate = (Date) this.getModel().getValue("bizdate");
        for (int rowIndex = 0; rowIndex < rentPlans.size(); rowIndex++) {
            DynamicObject rentPlan = rentPlans.get(rowIndex);
            model.createNewEntryRow("entry_rentplan");
            for (String field : FIELDS_PLAN) {
                // The header already has its own rentamt field, so the plan's rentamt is written
                // to the entry column e_rentamt instead.
                if (StringUtils.equals(field, "rentamt")) {
                    model.setValue("e_rentamt", rentPlan.getBigDecimal("rentamt"), rowIndex);
                    continue;
                }
                model.setValue(field, rentPlan.get(field), rowIndex);
            }
            // Highlights the plan row whose pay date equals the bill's business date exactly,
            // compared as full Date values including time.
            if (null != bizDate && (bizDate.compareTo(rentPlan.getDate("paydate")) == 0)) {
                entryGrid.setRowBackcolor("#fcf0c7", new int[]{rowIndex});
            }
        }
        model.batchCreateNewEntryRow("entry_rentplan", vs);
        this.getView().updateView("entry_rentplan");
    }

    /**
     * 设置本金，放款日期、租金总额、利息、账户，根据付款计划的第一条记录设置，取第一条未执行的记录
     * @param rentPlans
     */
    private void setPayInfo(DynamicObjectCollection rentPlans) {
        if (null == rentPlans) {
            return;
        }
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // 取未执行的第一条记录的付款日期、本金金额、租金金额、租息、收款账户
        Optional<DynamicObject> firstPlan = rentPlans.stream()
                .filter(v -> ExecuteStatusEnum.isUnExecuted(v.getString("executestatus"))).findFirst();

        // With no unexecuted plan row, the header keeps its current values.
        if (firstPlan.isPresent()) {
            DynamicObject rentPlan = firstPlan.get();

            // 计划第一条的付款日期作为放款日期
            TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "bizdate", rentPlan.getDate("paydate"));
            // 根据计划第一条的本金金额设置本金金额
            TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "amount", rentPlan.getBigDecimal("principal"));
            // Rent, interest and account come from the same first unexecuted plan row as the date
            // and principal. The interest set here feeds the later instamt split.
            TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "totalamt", rentPlan.getBigDecimal("rentamt"));
            TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "instamt", rentPlan.getBigDecimal("intamt"));
            TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "accountbank", rentPlan.get("payacct"));
        }
    }

    /**
     * 设置利息分录中的两个是否字段
     * @param contractBill
     *
     */
    private void setInstCalc(DynamicObject contractBill) {
        DynamicObject contract = QueryServiceHelper.queryOne("fl_leasecontractbill", "startinterestrate",
                new QFilter("ID", "=", contractBill.getPkValue()).toArray());
        BigDecimal startInstRate = contract.getBigDecimal("startinterestrate");
        // Both loans flags get "0" when the contract's start interest rate is empty by EmptyUtil's
        // test, and "1" otherwise.
        String isPayInst = EmptyUtil.isEmpty(startInstRate) ? "0" : "1";
        int rowCount = this.getModel().getEntryRowCount("loans");
        for (int i = 0; i < rowCount; i++) {
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "e_ispayinst", isPayInst, i);
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "e_combineinst", isPayInst, i);
        }
    }

    /**
     * 分摊金额到单据分录
     * @param amountField 金额字段
     * @param shareField 分摊到的字段
     */
    private void shareAmtInPro(String amountField, String shareField) {
        // 按单据分录(每个项目)的还款计划金额把根管理列表的放款额度分摊到各个还款计划上
        DynamicObjectCollection loans = this.getModel().getEntryEntity("loans");
        // 总还款金额
        BigDecimal rePayAbleAmt = loans.stream().map(v -> v.getBigDecimal("e_repayableamount"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal totalAmt = (BigDecimal) this.getModel().getValue(amountField);
        int rowCount = this.getModel().getEntryRowCount("loans");
        BigDecimal sharedAmt = BigDecimal.ZERO;
        // Every row except the last gets repayable × total ÷ total repayable, rounded HALF_UP to
        // the total's scale. The last row absorbs the rounding remainder.
        for (int rowIndex = 0; rowIndex < rowCount - 1; rowIndex++) {
            // 按总金额比例分摊分录金额，由于分摊可能出现除不尽的情况，需处理
            BigDecimal payAmt = (BigDecimal) this.getModel().getValue("e_repayableamount", rowIndex);
            // Example: total 100.00 with repayable amounts 1, 1, 1 gives 33.33 and 33.33 here,
            // then 33.34 for the last row, so the shares add up exactly to the total.
            BigDecimal shareAmt = payAmt.multiply(totalAmt).divide(rePayAbleAmt, totalAmt.scale(), RoundingMode.HALF_UP);
            this.getModel().setValue(shareField, shareAmt, rowIndex);
            sharedAmt = sharedAmt.add(shareAmt);
        }
        if (rowCount > 0) {
            // The last row is set to total minus the sum of the earlier shares; with no loans rows
            // nothing is written.
            this.getModel().setValue(shareField, totalAmt.subtract(sharedAmt), rowCount - 1);
        }
    }

    /**
     * 加载付款计划
     * @return
     */
    private DynamicObjectCollection loadRentPlans () {
        // 根据合同获取付款计划
        DynamicObject contractBill = (DynamicObject) this.getModel().getValue("loancontractbill");
        if (null == contractBill) {
            return null;
        }
        QFilter filter = new QFilter("ID", "=", contractBill.getPkValue());
        // Builds aliases such as "entry_rentplan.paydate as paydate", so each result row is one
        // plan entry with flat field names.
        String queryFields = Arrays.stream(FIELDS_PLAN)
                .map(v -> String.format("%s.%s as %s", "entry_rentplan", v, v))
                .collect(Collectors.joining(","));
        DynamicObjectCollection rentPlans = QueryServiceHelper.query("fl_leasecontractbill", queryFields, filter.toArray());
        // Plans are sorted ascending by pay date, so "first unexecuted" in setPayInfo means the
        // earliest due one.
        rentPlans.sort(Comparator.comparing(r -> r.getDate("paydate")));
        return rentPlans;
    }
}
