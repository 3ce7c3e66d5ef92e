/*
 * Edit-form logic for a contract transformation adjustment application that copies leased-asset
 * fields and the rent plan from a linked lease contract, and keeps start date, end date and term
 * in step. The lease contract is loaded either from the "loancontractbill" custom parameter when a
 * new bill is created, or from the field of that name when it changes. Clearing that field wipes
 * the copied data. The date and term handlers write their counterpart without raising property
 * events, so the two never trigger each other in a loop. The leased-asset category and
 * leased-asset fields open pick lists; closedCallBack writes the chosen name plus the hidden id,
 * and for an asset also its count and unit.
 */
package kd.tmc.fl.formplugin.transform;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.common.enums.FinanceLeaseTypeEnum;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

/**
 * @description 合同变形调整申请单编辑界面
 */
public class ContractTransformApplyEdit extends AbstractBasePlugIn {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These keys double as the close-callback action ids, so the same two strings must stay in
        // step with showLeaseholdTypeList, showLeaseholdList and closedCallBack.
        addClickListeners("leaseholdtype", "leasehold");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object loanContractBillId = customParams.get("loancontractbill");
        // Only a form opened with this parameter is prefilled; a plain new bill starts without
        // contract data.
        if (EmptyUtil.isNoEmpty(loanContractBillId)) {
            initByLoanContract(loanContractBillId);
        }
    }

    @Override
    public void afterBindData(EventObject e) { 
        // Running finProductChgEvt after binding makes the repurchase field's enabled state match
        // the product on an existing bill as well as a new one.
        super.afterBindData(e);
        // 初始加载检验
        finProductChgEvt();
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        // Validation runs before the value reaches the model, so a bad value can be cancelled and
        // the old one redisplayed.
        if (StringUtils.equals(key, "term")){
            // 校验期限输入格式
            checkTerm(e);
        } else if (StringUtils.equals(key, "enddate")) {
            // 校验结束日期是否在开始日期之前
            checkEndDate(e);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();

        switch (propName) {
            case "enddate":
                // 修改结束日期时联动期限
                endDateChgEvt();
                break;
            case "term":
                // 修改期限时联动结束日期
                termChgEvt();
                break;
            case "loancontractbill":
                // 选择贷款合同时，根据选中的合同初始化相关数据
                initByLoanContract(null);
                break;
            case "leaseholdtype":
                // setValue fires the "leasehold" case below, which zeroes leaseholdid, so a new
                // category also drops the previously chosen asset and its id.
                getModel().setValue("leasehold", "");
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "leaseholdtypeid", 0);
                break;
            case "leasehold":
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "leaseholdid", 0);
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        if (StringUtils.equals(key, "leaseholdtype")) {
            showLeaseholdTypeList();
        } else if (StringUtils.equals(key, "leasehold")) {
            showLeaseholdList();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        List<String> clickFields = Arrays.asList("leaseholdtype", "leasehold");

        // Handles only the two pickers and only when something was returned; closing a list
        // without a choice changes nothing.
        if (EmptyUtil.isNoEmpty(returnData) && clickFields.contains(actionId)) {
            // 更新字段、隐藏字段文本及值
            ListSelectedRowCollection selected = (ListSelectedRowCollection) event.getReturnData();
            // Only the first selected row is used.
            String selectName = selected.get(0).getName();
            Object selectId = selected.get(0).getPrimaryKeyValue();
            // setValue raises propertyChanged, which resets the hidden id to 0 (and for a category
            // also empties the asset), so the id must be written after the name, as the next line
            // does.
            getModel().setValue(actionId, selectName);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), actionId + "id",  selectId);

            if (StringUtils.equals(actionId, "leasehold")) {
                // 根据选中的对象，实时获取以下两字段并填充
                DynamicObject realCard = QueryServiceHelper.queryOne("fa_card_real_base", "assetamount,unit", new QFilter[]{new QFilter("id", "=", selectId)});
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(), "assetcount", realCard.get("assetamount"));
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(), "unit", realCard.get("unit"));
            }
        }
    }

    /**
     * 校验期限输入格式
     *
     * @param e 表单前后台交互事件
     */
    private void checkTerm(BeforeFieldPostBackEvent e) {
        Object value = e.getValue();
        // On a bad format the post is cancelled and updateView shows the model's previous term
        // again.
        if (!TermHelper.isRightFormat(this.getModel(), this.getView(), value.toString())) {
            e.setCancel(true);
            this.getView().updateView("term");
        }
    }

    /**
     * 校验结束日期是否在开始日期前
     *
     * @param e 表单前后台交互事件
     */
    private void checkEndDate(BeforeFieldPostBackEvent e) {
        Object value = e.getValue();
        Date startDate = (Date) getModel().getValue("startdate");
        // If either date is missing, no check is made and the value is accepted.
        if (EmptyUtil.isEmpty(value) || EmptyUtil.isEmpty(startDate)) {
            return;
        }
        // The posted value is text in the control's display format, so it is parsed with that same
        // format before comparing.
        String fmtStr = ((DateEdit) this.getControl("enddate")).getFormatString();
        Date endDate = DateUtils.stringToDate(value.toString(), fmtStr);
        // after() is strict, so an end date equal to the start date is accepted.
        if (startDate.after(endDate)) {
            e.setCancel(true);
            this.getView().showErrorNotification(FlFormResourceEnum.ContractTransformApplyEdit_0.loadKDString());
            this.getView().updateView("enddate");
        }
    }

    /**
     * 根据开始日期、结束日期，刷新期限
     */
    private void endDateChgEvt() {
        Date startDate = (Date) getModel().getValue("startdate");
        Date endDate = (Date) getModel().getValue("enddate");
        String term = "";
        // With either date missing, the term is written as an empty string rather than left stale.
        if (EmptyUtil.isNoEmpty(startDate) && EmptyUtil.isNoEmpty(endDate)) {
            term = DateUtils.getDiff_ymd(startDate, endDate);
        }
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term", term);
    }

    /**
     * 根据开始日期、期限，刷新结束日期
     */
    private void termChgEvt() {
        Date startDate = (Date) getModel().getValue("startdate");
        String term = (String) getModel().getValue("term");
        Date endDate = null;
        // With no start date or term, the end date is cleared to null.
        if (EmptyUtil.isNoEmpty(startDate) && EmptyUtil.isNoEmpty(term)) {
            endDate = TermHelper.getDateByBaseDate4ymd(term, startDate);
        }
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(), "enddate", endDate);
    }

    /**
     * 选择贷款合同时，根据选择更新融资租赁合同信息，未选择时清空
     */
    private void initByLoanContract(Object contractId) {
        // 获取关联的融资租赁合同ID
        if (EmptyUtil.isEmpty(contractId)) {
            // Without an explicit id, the contract comes from the model; an empty field leaves
            // contractId null and leads to the clearing branch.
            DynamicObject contractBill = (DynamicObject) this.getModel().getValue("loancontractbill");
            contractId = EmptyUtil.isNoEmpty(contractBill) ? contractBill.getPkValue() : null;
        }

        if (EmptyUtil.isNoEmpty(contractId)) {
            // The full lease contract is loaded so that both header fields and its entry_rentplan
            // collection are available.
            DynamicObject contractBill = BusinessDataServiceHelper.loadSingle(contractId, "fl_leasecontractbill");
            fillLeaseHoldInfo(contractBill);
            fillPayPlanEntry(contractBill);
        } else {
            clearContractInfo();
        }
    }

    /**
     * 清空融资租赁合同信息
     */
    private void clearContractInfo() {
        // Keys match fillLeaseHoldInfo, so everything that filling sets is also cleared.
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("leaseholdtype", null);
        valueMap.put("leaseholdtypeid", null);
        valueMap.put("leasehold", null);
        valueMap.put("leaseholdid", null);
        valueMap.put("repurchaseamt", null);
        valueMap.put("assetcount", null);
        valueMap.put("unit", null);
        valueMap.put("repurchase", null);
        valueMap.put("issyncdraw", null);
        valueMap.put("address", null);
        TmcViewInputHelper.setValWithoutDataChanged(getModel(), valueMap);
        // Deleting rows marks the model dirty, so the flag is reset afterwards so that clearing
        // alone does not count as an edit.
        getModel().deleteEntryData("entry_rentplan");
        getModel().setDataChanged(false);
    }

    /**
     * 填充租赁物相关信息
     */
    private void fillLeaseHoldInfo(DynamicObject contractBill) {
        Map<String, Object> valueMap = new LinkedHashMap<>();
        // Each value is copied under the same field name it has on the lease contract.
        valueMap.put("leaseholdtype", contractBill.get("leaseholdtype"));
        valueMap.put("leaseholdtypeid", contractBill.get("leaseholdtypeid"));
        valueMap.put("leasehold", contractBill.get("leasehold"));
        valueMap.put("leaseholdid", contractBill.get("leaseholdid"));
        valueMap.put("repurchaseamt", contractBill.get("repurchaseamt"));
        valueMap.put("assetcount", contractBill.get("assetcount"));
        valueMap.put("unit", contractBill.get("unit"));
        valueMap.put("repurchase", contractBill.get("repurchase"));
        valueMap.put("issyncdraw", contractBill.get("issyncdraw"));
        valueMap.put("address", contractBill.get("address"));
        TmcViewInputHelper.setValWithoutDataChanged(getModel(), valueMap);
    }

    private void fillPayPlanEntry(DynamicObject contractBill) {
        // The cast gives access to beginInit, endInit and batchCreateNewEntryRow.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // 需要将关联合同中的还款计划数据复制到变形业务单上
        DynamicObjectCollection planEntry = contractBill.getDynamicObjectCollection("entry_rentplan");
        // 预先创建行数据
        TableValueSetter vs = getTableValueSetter();
        // One row per contract plan row; the array positions must match the field order in
        // getTableValueSetter. payacct is passed as its primary key value.
        for (DynamicObject entry : planEntry) {
            vs.addRow(new Object[]{entry.get("paydate"), entry.get("startrevdate"), entry.get("endrevdate"),
                    entry.get("rentamt"), entry.get("principal"), entry.get("intamt"), entry.get("taxrate"),
                    entry.get("taxamt"), entry.get("excludetaxamt"), entry.get("residueamt"), entry.getDynamicObject("payacct").getPkValue(),
                    entry.getString("executestatus"), entry.get("notes")});
        }
        // 批量创建并填充值
        model.beginInit();
        // Existing rows are deleted first, so the plan is replaced rather than appended to when
        // the contract changes.
        model.deleteEntryData("entry_rentplan");
        model.batchCreateNewEntryRow("entry_rentplan", vs);
        model.endInit();
        // The grid is refreshed explicitly after the batch load, and the dirty flag is reset so
        // copied rows do not count as user edits.
        this.getView().updateView("entry_rentplan");
        model.setDataChanged(false);
    }

    private TableValueSetter getTableValueSetter() {
        // The order of addField calls fixes the column positions used by the row arrays in
        // fillPayPlanEntry; adding or reordering a field must be mirrored there.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("paydate");
        vs.addField("startrevdate");
        vs.addField("endrevdate");
        vs.addField("rentamt");
        vs.addField("principal");
        vs.addField("intamt");
        vs.addField("taxrate");
        vs.addField("taxamt");
        vs.addField("excludetaxamt");
        vs.addField("residueamt");
        vs.addField("payacct");
        vs.addField("executestatus");
        vs.addField("notes");
        return vs;
    }

    /**
     * 弹出租赁物类别列表
     */
    private void showLeaseholdTypeList() {
        ListShowParameter showParam = ShowFormHelper.createShowListForm("fa_assetcategory", false, 2, true);
        // The action id routes the selection back into closedCallBack under the "leaseholdtype"
        // field.
        showParam.setCloseCallBack(new CloseCallBack(this, "leaseholdtype"));
        // 将已选值作为选中行
        showParam.setSelectedRow(getModel().getValue("leaseholdtypeid"));
        // 增加过滤条件
        QFilter filter = new QFilter("status", "=", BillStatusEnum.AUDIT.getValue());
        // Only audited categories with enable set to "1" are offered.
        filter.and("enable", "=", "1");
        showParam.getListFilterParameter().getQFilters().add(filter);
        // 当前使用组织下的数据
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        if (EmptyUtil.isNoEmpty(org)) {
            // Limits the list to categories usable by the form's organisation, when one is set.
            showParam.setUseOrgId(org.getLong("ID"));
        }
        this.getView().showForm(showParam);
    }

    /**
     * 弹出租赁物列表
     */
    private void showLeaseholdList() {
        ListShowParameter showParam = ShowFormHelper.createShowListForm("fa_card_real_base", false, 2, true);
        showParam.setCloseCallBack(new CloseCallBack(this, "leasehold"));
        // 增加过滤条件
        QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        // 增加租赁物类别参考
        Object leaseholdTypeId = getModel().getValue("leaseholdtypeid");
        // With a category chosen, only assets of that category are offered; with none, every
        // audited asset passes this filter.
        if (EmptyUtil.isNoEmpty(leaseholdTypeId)) {
            filter.and("assetcat", "=", leaseholdTypeId);
        }
        // 增加组织过滤
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        if (EmptyUtil.isNoEmpty(org)) {
            // Unlike the category list, assets are filtered by the card's own org field rather
            // than by a use-org setting.
            filter.and("org", "=", org.getPkValue());
        }
        showParam.getListFilterParameter().getQFilters().add(filter);
        // 将已选值作为选中行
        showParam.setSelectedRow(getModel().getValue("leaseholdid"));
        this.getView().showForm(showParam);
    }

    /**
     * 融资租赁产品带出业务值变更处理
     */
    private void finProductChgEvt() {
        DynamicObject finProduct =(DynamicObject) getModel().getValue("finproduct");
        if (EmptyUtil.isNoEmpty(finProduct)) {
            String finLeaseType = finProduct.getString("financeleasetype");
            boolean isLeaseBackNoSale = FinanceLeaseTypeEnum.isLeaseBackNoSale(finLeaseType);
            // Repurchase is disabled only for the leaseback-no-sale lease type; with no product
            // selected, the field's enabled state is left as it is.
            getView().setEnable(!isLeaseBackNoSale, "repurchase");
        }
    }
}
