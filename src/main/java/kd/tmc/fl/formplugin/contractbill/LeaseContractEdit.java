/*
 * Keeps the lease contract bill's dependent fields in step while it is edited, and checks some
 * input. afterBindData refreshes the debtor, the finance-product settings, the rent summary
 * amounts and the sync-draw state when data is loaded. After that, propertyChanged sends each
 * field change to a matching private handler, and some handlers chain: finProductChgEvt ends with
 * isSyncDrawChgEvt, which ends with endDateChgEvt. The two leasehold fields are picked from list
 * dialogs opened in click(). closedCallBack writes the picked name into the field and the picked
 * id into a companion field named by adding "id" to the key. Many derived writes go through
 * TmcViewInputHelper setters rather than plain getModel().setValue.
 */
package kd.tmc.fl.formplugin.contractbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.business.helper.PayPlanUpdateHelper;
import kd.tmc.fl.common.enums.ExecuteStatusEnum;
import kd.tmc.fl.common.enums.FinanceLeaseTypeEnum;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

/**
 * 融资租赁合同界面
 */
public class LeaseContractEdit extends AbstractBillPlugIn{

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These keys must match the ones tested in click(), because this registration is what lets
        // a click on either field open its selection list.
        this.addClickListeners("leaseholdtype", "leasehold");
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        orgChgEvt();
        finProductChgEvt(true);
        setDynamicField();
        isSyncDrawChgEvt();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        switch (propName){
            case "finproduct":
                finProductChgEvt(false);
                break;
            case "org":
                orgChgEvt();
                break;
            case "leaseholdtype":
                // A new category clears the leasehold and resets the stored category id to 0. A
                // leasehold picked before could fail the category filter that showLeaseholdList
                // applies.
                getModel().setValue("leasehold", "");
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(),
                        "leaseholdtypeid", 0);
                break;
            case "leasehold":
                // Any change to the leasehold text drops its stored id; only closedCallBack puts
                // an id back, after a pick from the list.
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(),
                        "leaseholdid", 0);
                break;
            case "amount":
                amountChgEvt();
                break;
            case "drawway":
            case "issyncdraw":
                isSyncDrawChgEvt();
                break;
            case "enddate":
            case "term":
                endDateChgEvt();
                break;
            case "endrevdate":
                endRevDateChgEvt();
                break;
            case "startdate":
                startDateChgEvt();
                break;
            case "startinterestrate":
                // 起始利率，如果不为0，则浮动利率与加息利率可填
                boolean isNot0Rate = BigDecimal.ZERO.compareTo((BigDecimal)
                        getModel().getValue("startinterestrate")) != 0;
                // Only the zero case acts here: both dependent rates are cleared. Nothing is
                // enabled for a non-zero rate.
                if(!isNot0Rate){
                    getModel().setValue("floatingratio", null);
                    getModel().setValue("overrate", null);
                }
                break;
            case "overratetype":
                // The new value of the first changed row decides which rate stays. "percent" keeps
                // floatingratio and clears overrate; any other value keeps overrate and clears
                // floatingratio.
                String overRateType = (String) e.getChangeSet()[0].getNewValue();
                if("percent".equals(overRateType)){
                    getModel().setValue("overrate", null);
                }else{
                    getModel().setValue("floatingratio", null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        // The repurchase amount arrives as the posted text, before it reaches the model, so it can
        // be rejected here.
        if(StringUtils.equals(key, "repurchaseamt")){
            BigDecimal amount = (BigDecimal) getModel().getValue("amount");
            String newVal = (String) e.getValue();
            // An empty entry is let through. For example, with amount 100, an entry of 120 is
            // cancelled while 100 or 80 is accepted.
            if(EmptyUtil.isNoEmpty(newVal) && amount.compareTo(new BigDecimal(newVal)) < 0){
                getView().showTipNotification(FlFormResourceEnum.LeaseContractEdit_0.loadKDString());
                e.setCancel(true);
                // The field is redrawn so the rejected text is not left on screen after the
                // cancel.
                getView().updateView(e.getKey());
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if(StringUtils.equals(key, "leaseholdtype")){
            showLeaseholdTypeList();
        }else if(StringUtils.equals(key, "leasehold")){
            showLeaseholdList();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event){
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        // actionId is the key passed to CloseCallBack in the show methods, so it is also the field
        // key. For example, "leasehold" leads to the companion field "leaseholdid".
        List<String> clickFields = Arrays.asList("leaseholdtype", "leasehold");
        if(EmptyUtil.isNoEmpty(returnData)
                && clickFields.contains(actionId)){
            ListSelectedRowCollection selected = (ListSelectedRowCollection) event.getReturnData();
            // Only the first selected row is read.
            String selectName = selected.get(0).getName();
            Object selectId = selected.get(0).getPrimaryKeyValue();
            // The name is written with getModel().setValue and goes through propertyChanged, whose
            // case resets the companion id to 0. Writing the id after the name keeps the picked
            // id.
            getModel().setValue(actionId, selectName);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(),
                    actionId + "id", selectId);
            if(StringUtils.equals(actionId, "leasehold")){
                // For a leasehold pick, the asset card is read by the picked id, and its quantity
                // and unit are copied into assetcount and unit.
                DynamicObject realCard = QueryServiceHelper.queryOne("fa_card_real_base", "assetamount,unit",
                        new QFilter[]{new QFilter("id", "=", selectId)});
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(),
                        "assetcount", realCard.get("assetamount"));
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(),
                        "unit", realCard.get("unit"));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // pushreceipt is refused with a tip when PayPlanUpdateHelper reports this contract's id as
        // a finance-lease-type contract.
        if(StringUtils.equals(operateKey, "pushreceipt")){
            Object contractId = getModel().getDataEntity().getPkValue();
            if (PayPlanUpdateHelper.isFinLeaseTypeContract(contractId)){
                this.getView().showTipNotification(FlFormResourceEnum.LeaseContractList_0.loadKDString());
                args.setCancel(true);
            }
        }
    }

    private void showLeaseholdTypeList(){
        ListShowParameter showParam = ShowFormHelper.createShowListForm("fa_assetcategory", false, 2, true);
        // "leaseholdtype" comes back as actionId in closedCallBack and picks the field to fill.
        showParam.setCloseCallBack(new CloseCallBack(this, "leaseholdtype"));
        // The list opens with the currently stored category id preselected.
        showParam.setSelectedRow(getModel().getValue("leaseholdtypeid"));
        // Only audited and enabled asset categories are listed, scoped to the contract's org when
        // it is filled.
        QFilter filter = new QFilter("status", "=", BillStatusEnum.AUDIT.getValue());
        filter.and("enable", "=", "1");
        showParam.getListFilterParameter().getQFilters().add(filter);
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        if (EmptyUtil.isNoEmpty(org)) {
            showParam.setUseOrgId(org.getLong("ID"));
        }
        this.getView().showForm(showParam);
    }

    private void showLeaseholdList(){
        // Asset cards are limited to audited ones, then narrowed by the chosen category and the
        // org when each is filled. Picking a category first therefore shortens this list.
        ListShowParameter showParam = ShowFormHelper.createShowListForm("fa_card_real_base", false, 2, true);
        showParam.setCloseCallBack(new CloseCallBack(this, "leasehold"));
        QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        Object leaseholdTypeId = getModel().getValue("leaseholdtypeid");
        if (EmptyUtil.isNoEmpty(leaseholdTypeId)){
            filter.and("assetcat", "=", leaseholdTypeId);
        }
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        if(EmptyUtil.isNoEmpty(org)){
            filter.and("org", "=", org.getPkValue());
        }
        showParam.getListFilterParameter().getQFilters().add(filter);
        showParam.setSelectedRow(getModel().getValue("leaseholdid"));
        this.getView().showForm(showParam);
    }

    /**
     * fromAfterBindData is true only on load. A finance-lease product forces a one-time draw with
     * sync draw on and hides both draw fields. Any other product type shows them. repurchase is
     * locked for leaseback-without-sale products, with value "0" for that type and "1" otherwise.
     */
    private void finProductChgEvt(boolean fromAfterBindData){
        DynamicObject finProduct = (DynamicObject) getModel().getValue("finproduct");
        if(EmptyUtil.isNoEmpty(finProduct)){
            String finLeaseType = finProduct.getString("financeleasetype");
            boolean isFinLease = FinanceLeaseTypeEnum.isFinanceLease(finLeaseType);
            if(isFinLease){
                getModel().setValue("drawway", "once"); // 一次性提款
                getModel().setValue("issyncdraw", "1");
            }
            TmcViewInputHelper.registerVisibleStatus(this.getView(),
                    new String[]{"drawway", "issyncdraw"},
                    !isFinLease);
            boolean isLeaseBackNoSale = FinanceLeaseTypeEnum.isLeaseBackNoSale(finLeaseType);
            String rePurchase = isLeaseBackNoSale ? "0" : "1";
            this.getView().setEnable(!isLeaseBackNoSale, "repurchase");
            // The repurchase value is written on any user change of the product, but on load only
            // when the form opens in ADDNEW status.
            if(!fromAfterBindData
                    || "ADDNEW".equals(this.getView().getFormShowParameter().getStatus().toString())){
                // 打开已有单据时不影响回购标签值
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(),
                        "repurchase", rePurchase);
            }
        }
        // This runs even when no product is set, so the syncdrawamount lock and expiredate are
        // still refreshed.
        isSyncDrawChgEvt();
    }

    private void amountChgEvt(){
        // In sync-draw mode, syncdrawamount mirrors amount. For example, an amount of 500 gives a
        // syncdrawamount of 500. With sync draw off, the amount change leaves it alone.
        boolean isSyncDraw = (boolean) getModel().getValue("issyncdraw");
        if(isSyncDraw){
            BigDecimal amount = (BigDecimal) getModel().getValue("amount");
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "syncdrawamount", amount);
        }
    }

    private void isSyncDrawChgEvt(){
        String drawWay = (String) getModel().getValue("drawway");
        // syncdrawamount can be edited only when the draw way is "stage".
        this.getView().setEnable(StringUtils.equals(drawWay, "stage"), "syncdrawamount");
        boolean isSyncDraw = (boolean) getModel().getValue("issyncdraw");
        // The fs_syncdraw panel's visibility is updated only while sync draw is on. It is hidden
        // for finance-lease products and shown when no product is set. With sync draw off, it
        // keeps its last state.
        if(isSyncDraw){
            DynamicObject finProduct = (DynamicObject) getModel().getValue("finproduct");
            boolean isShow = true;
            if(null != finProduct){
                isShow = !FinanceLeaseTypeEnum.isFinanceLease(finProduct.getString("financeleasetype"));
            }
            this.getView().setVisible(isShow, "fs_syncdraw");
        }
        endDateChgEvt(); // 同步提款时刷新到期买断日期
    }

    /**
     * 如果租赁期是订单同步就把到期日赋值给到期买断日期
     */
    private void endDateChgEvt(){
        // This is reached from enddate, term and the sync-draw refresh. expiredate copies enddate
        // only in sync-draw mode, even when enddate is empty.
        boolean isSyncDraw = (boolean) getModel().getValue("issyncdraw");
        if(isSyncDraw){
            Date endDate = (Date) getModel().getValue("enddate");
            getModel().setValue("expiredate", endDate);
        }
    }

    /**
     * 租赁到期日修改时, 更新付租时间
     */
    private void endRevDateChgEvt() {
        // Only the rent plan row that is current in the entry grid gets the new pay date. An empty
        // endrevdate leaves that row unchanged.
        int rowIndex = getModel().getEntryCurrentRowIndex("entry_rentplan");
        Date endRevDate = (Date) getModel().getValue("endrevdate");
        if(null != endRevDate){
            getModel().setValue("paydate", endRevDate, rowIndex);
        }
    }

    /**
     * 如果租赁期是订单同步就把起始日赋值给订单开始时间和起始计息日
     */
    private void startDateChgEvt(){
        Date startDate = (Date) getModel().getValue("startdate");
        boolean isSyncDraw = (boolean) getModel().getValue("issyncdraw");
        // Both conditions are needed: the draw date and the interest start date follow startdate
        // only in sync-draw mode, and only for a non-empty date.
        if(isSyncDraw && null != startDate) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(),
                    "syncdrawdate",  startDate);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(),
                    "startintdate",  startDate);
        }
    }

    /**
     * 修改融资主体时, 联动更改融资承租人字段
     */
    private void orgChgEvt(){
        IDataModel model = this.getModel();
        DynamicObject org = (DynamicObject) model.getValue("org");
        if(EmptyUtil.isNoEmpty(org)){
            // The debtor write is wrapped in beginInit/endInit and takes the org's primary key. An
            // empty org leaves the debtor as it is.
            model.beginInit();
            TmcViewInputHelper.setValWithoutDataChanged(model, "debtor",  org.getPkValue());
            model.endInit();
        }
    }
    
    /**
     * 设置合同表动态字段: 融资总额; 已付租金; 待付租金; 并将回购金额设为必录
     */
    private void setDynamicField() {
        // The loan total falls back to amount when totalamt is empty.
        BigDecimal totalAmt = (BigDecimal) getModel().getValue("totalamt");
        if(EmptyUtil.isEmpty(totalAmt)){
            totalAmt = (BigDecimal) getModel().getValue("amount");
        }
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(),
                "laontotalamt", totalAmt);
        //计算已付租金
        DynamicObjectCollection rentPlans = getModel().getEntryEntity("entry_rentplan");
        BigDecimal payedRent = BigDecimal.ZERO;
        if(EmptyUtil.isNoEmpty(rentPlans)) {
            // Paid rent is the sum of rentamt over rows whose status counts as executed. For
            // example, with a total of 1000 and rows of 300 executed and 300 pending, paid is 300
            // and unpaid is 700.
            payedRent = rentPlans.stream().filter(v->ExecuteStatusEnum.isExecuted(v.getString("executestatus")))
                        .map(v->v.getBigDecimal("rentamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(),
                "payedrent", payedRent);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(),
                "unpayedrent", totalAmt.subtract(payedRent));
        // The derived values written above are then followed by clearing the model's data-changed
        // flag, so just opening the bill leaves it unmodified.
        getModel().setDataChanged(false);
        // repurchaseamt is always registered as required, whatever the product type.
        TmcViewInputHelper.registerMustInput(this.getView(), true, "repurchaseamt");
    }

}
