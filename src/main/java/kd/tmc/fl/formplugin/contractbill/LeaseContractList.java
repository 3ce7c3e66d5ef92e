/*
 * Restricts the lease contract list to finance-lease rows and, on forms whose id does not end with
 * "_init", adds a further status/init condition. Before the rent plan, repayment, receipt and fee
 * operations run, a row must be selected. Receipt pushes are blocked for contracts the helper
 * reports as finance-lease type. After a successful operation it opens the pay plan bill, chains
 * into pushfeeshare, or gathers linked rent pay bills or real asset cards for each contract and
 * shows them in the tracking view.
 */
package kd.tmc.fl.formplugin.contractbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;
import kd.tmc.fl.business.helper.PayPlanUpdateHelper;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

public class LeaseContractList extends AbstractTmcBillBaseList {

    /**
     * The loantype condition is always added; the status condition is added only when the form id
     * does not end with "_init".
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilter = e.getQFilters();
        qFilter.add(new QFilter("loantype","=","finlease"));
        if (!this.getBillFormId().endsWith("_init")) {
            //非期初不显示暂存
            QFilter auditFilter = new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
            // Chained in call order: the audited-status test is and-ed with isinit "1", and isinit
            // "0" is then or-ed onto that filter.
            auditFilter.and("isinit", QCP.equals, "1");
            auditFilter.or("isinit", QCP.equals, "0");
            qFilter.add(auditFilter);
        }
    }


    /**
     * Clears the default of the "startdate" common filter only when the caller passed the custom
     * parameter isquerydefault = "no". If the value is different or the parameter is absent, the
     * default stays.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        // findFirst with orElse(null) makes a missing startdate column a no-op rather than an
        // error.
        CommonFilterColumn bizDateFilterCol = (CommonFilterColumn) filterColumnList.stream().filter((filterCol) -> {
            return StringUtils.equals(filterCol.getFieldName(), "startdate");
        }).findFirst().orElse(null);
        if (bizDateFilterCol != null) {
            String isquerydefault = (String) formShowParameter.getCustomParam("isquerydefault");
            if (null != isquerydefault && isquerydefault.equals("no")) {
                bizDateFilterCol.setDefaultValue("");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        List<String> singleProcOps = Arrays.asList("rentpayplan", "pushrepayment", "pushreceipt", "addfee");
        // These four operations need one selected contract, so with no selection they are
        // cancelled silently before any other check.
        if (singleProcOps.contains(operateKey) && EmptyUtil.isEmpty(super.getSelectedId())) {
            args.setCancel(true);
            return;
        }
        if (StringUtils.equals(operateKey, "pushreceipt")) {
            Long selectedId = super.getSelectedId();
            // A contract the helper reports as finance-lease type gets a tip and the push is
            // cancelled; other contracts pass through.
            if (PayPlanUpdateHelper.isFinLeaseTypeContract(selectedId)){
                this.getView().showTipNotification(FlFormResourceEnum.LeaseContractList_0.loadKDString());
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operateResult = args.getOperationResult();
        // Only successful operations are handled; a null or failed result returns before the
        // switch.
        if (operateResult == null || operateResult.isSuccess() == false) return;
        switch (operateKey) {
            case "rentpayplan":
                // Only the first successful pk is used, so a single pay plan form opens even when
                // several rows succeeded.
                Object selectId = operateResult.getSuccessPkIds().get(0);
                openRentPlan(selectId);
                break;
            case "feeshare":
                // pushfeeshare is invoked only while a row is selected; otherwise feeshare ends
                // quietly.
                Long contractId = this.getSelectedId();
                if (EmptyUtil.isEmpty(contractId)) {
                    return;
                }
                this.getView().invokeOperation("pushfeeshare");
                break;
            case "trackrepay":
                trackRePay(operateResult.getSuccessPkIds());
                break;
            case "trackrealcard":
                trackRealCard(operateResult.getSuccessPkIds());
                break;
            default:
                break;
        }
    }

    /**
     * Looks up fl_rentpaybill rows for all given contract ids in one query and shows a tip only
     * when no contract has any.
     */
    private void trackRePay(List<Object> ids) {
        DynamicObjectCollection rentPayBills = QueryServiceHelper.query("fl_rentpaybill",
                "id,loancontractbill", new QFilter[]{new QFilter("loancontractbill", QCP.in, ids)});
        if (EmptyUtil.isEmpty(rentPayBills)) {
            this.getView().showTipNotification(FlFormResourceEnum.LeaseContractList_1.loadKDString());
            return;
        }
        // Groups rent pay ids by contract, e.g. rows (1,A), (2,A), (3,B) give A→[1,2] and B→[3].
        Map<Object, List<Long>> dataMap = rentPayBills.stream().collect(Collectors.groupingBy(v -> v.get("loancontractbill"),
                Collectors.mapping(r -> r.getLong("id"), Collectors.toList())));
        // One tracking view is shown per contract that has rent pay bills; contracts without any
        // are skipped with no message.
        for (Object id : ids) {
            List<Long> rentPayIds = dataMap.get(id);
            if (EmptyUtil.isNoEmpty(rentPayIds)) {
                List<Tuple<String, List<Long>>> billTuple = new ArrayList<>();
                billTuple.add(Tuple.create("fl_rentpaybill", rentPayIds));
                TmcBotpHelper.showTrackParameter(billTuple, this.getView());
            }
        }
    }

    /**
     * For each contract, the cards to track are the fa_card_real rows whose srcbillid is that
     * contract. If there are none, the contract's leaseholdid is used as a fallback card id.
     */
    private void trackRealCard(List<Object> ids) {
        // Only contracts with leaseholdid above zero enter contractMap, so a contract without one
        // has no fallback.
        DynamicObjectCollection contractBills = QueryServiceHelper.query("fl_leasecontractbill",
                "id,leaseholdid", new QFilter[]{new QFilter("ID", QCP.in, ids), new QFilter("leaseholdid", QCP.large_than, 0)});
        Map<Object, Long> contractMap = contractBills.stream().collect(
                Collectors.toMap(v -> v.get("ID"), r -> r.getLong("leaseholdid")));

        DynamicObjectCollection realCards = QueryServiceHelper.query("fa_card_real",
                "id,srcbillid", new QFilter[]{new QFilter("srcbillid", QCP.in, ids)});
        Map<Object, List<Long>> dataMap = realCards.stream().collect(Collectors.groupingBy(v -> v.get("srcbillid"),
                Collectors.mapping(r -> r.getLong("ID"), Collectors.toList())));
        for (Object id : ids) {
            // getOrDefault yields a fresh list, so the fallback id can be added without touching
            // dataMap. For example, contract C with no card rows and leaseholdid 88 tracks
            // fa_card_real [88].
            List<Long> realCardIds = dataMap.getOrDefault(id, new ArrayList<>());
            if (EmptyUtil.isEmpty(realCardIds) && null != contractMap.get(id)) {
                realCardIds.add(contractMap.get(id));
            }
            List<Tuple<String, List<Long>>> billTuple = new ArrayList<>();
            if (EmptyUtil.isNoEmpty(realCardIds)) {
                billTuple.add(Tuple.create("fa_card_real", realCardIds));
            }
            // The tracking view is shown for every contract, even with an empty tuple list when
            // neither cards nor a fallback exist.
            TmcBotpHelper.showTrackParameter(billTuple, this.getView());
        }
    }

    /**
     * The given id is used as the primary key of fl_payplanbill, opened in edit status in a new
     * main tab.
     */
    private void openRentPlan(Object selectId) {
        BillShowParameter sp = new BillShowParameter();
        sp.setPkId(selectId);
        sp.setStatus(OperationStatus.EDIT);
        sp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        sp.setFormId("fl_payplanbill");
        this.getView().showForm(sp);
    }

}
