/*
 * Tests the contract list views. It covers which contracts each list form shows, the default of
 * the startdate filter, operations run with nothing selected, and the forms that receipt, pay
 * plan, fee share and track operations open. tracked collects the "bills" parameter of each
 * botp_trackdown form a list showed, startDateDefault reads the startdate filter default, and ids
 * turns rows into a key set.
 */
package kd.tmc.fl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.ListView;
import kd.bos.list.ListShowParameter;

/**
 * The contract lists.
 */
class LeaseContractListTest extends HostTestBase {

    @Test
    void listsShowTheirContractsAndRunTheirOperations() {
        DynamicObject leaseBack = save("fl_finleasevarieties", "financeleasetype", "leasebacksale");
        DynamicObject financeLease = save("fl_finleasevarieties", "financeleasetype", "financelease");
        // Fixtures: a plain leasebacksale contract, an audited initial one, a saved-only initial
        // one, and one with loantype "loan".
        DynamicObject open = save("fl_leasecontractbill", "billno", "C-1", "finproduct", leaseBack);
        DynamicObject initAudited = save("fl_leasecontractbill", "isinit", true, "billstatus", "C", "finproduct", financeLease);
        DynamicObject initSaved = save("fl_leasecontractbill", "isinit", true);
        save("fl_leasecontractbill", "loantype", "loan");

        ListView contracts = list("fl_leasecontractbill");
        // The main list shows non-initial contracts plus audited initial ones, and leaves out the
        // unaudited initial contract and the loan-type one. The initial list shows both initial
        // contracts whatever their status.
        assertEquals(Set.of(open.getPkValue(), initAudited.getPkValue()), ids(contracts.getRows()));
        assertEquals(Set.of(initAudited.getPkValue(), initSaved.getPkValue()), ids(list("fl_leasecontractbill_init").getRows()));
        assertEquals("thisyear", startDateDefault(contracts));
        assertEquals("thisyear", startDateDefault(list("fl_leasecontractbill_init")));

        // With no row selected, each of these operations does nothing: no notification, no shown
        // form, no child view.
        for (String operation : new String[]{"rentpayplan", "pushrepayment", "pushreceipt", "addfee"}) {
            contracts.invokeOperation(operation);
        }
        assertTrue(contracts.getNotifications().isEmpty());
        assertTrue(contracts.getShownForms().isEmpty() && contracts.getChildren().isEmpty());

        // The audited initial contract has a financelease variety, so pushreceipt is refused with
        // the same tip as on the form.
        contracts.select(initAudited.getPkValue());
        contracts.invokeOperation("pushreceipt");
        assertEquals("tip: 只有融资租赁品种的融资租赁业务分类为“售后租回-确认销售”、“售后租回-不确认销售”才可执行售后租回回款。",
                last(contracts.getNotifications()));
        assertTrue(contracts.getChildren().isEmpty());

        // A leasebacksale contract may push, and the receipt's loancontractbill points back to it.
        contracts.select(open.getPkValue());
        contracts.invokeOperation("pushreceipt");
        FormView receipt = (FormView) contracts.getChildren().get(0);
        assertEquals("fl_receiptbill", receipt.getFormShowParameter().getFormId());
        assertEquals(open.getPkValue(), ((DynamicObject) receipt.getModel().getValue("loancontractbill")).getPkValue());

        // The open contract is still selected. rentpayplan opens fl_payplanbill in EDIT status
        // with contract holding the bill number "C-1" as a plain value, not a reference.
        contracts.invokeOperation("rentpayplan");
        FormView payPlan = (FormView) contracts.getChildren().get(1);
        assertEquals("fl_payplanbill", payPlan.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.EDIT, payPlan.getFormShowParameter().getStatus());
        assertEquals("C-1", payPlan.getModel().getValue("contract"));
    }

    @Test
    void queryDefaultNoClearsTheStartDateDefault() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("fl_leasecontractbill_init");
        // The custom parameter isquerydefault set to "no" turns the startdate default into an
        // empty string.
        parameter.setCustomParam("isquerydefault", "no");
        assertEquals("", startDateDefault(ListView.open(parameter)));
    }

    @Test
    void feeSharePushesAFeeShareBillOfTheContract() {
        // The contract carries amount, dates, org and currency, and feeshare opens
        // fl_leasefeeshare with conbillno referencing it.
        DynamicObject contract = save("fl_leasecontractbill", "amount", new BigDecimal("1000"),
                "startdate", date("2025-01-01"), "enddate", date("2025-03-31"), "expiredate", date("2025-03-31"),
                "org", save("bos_org"), "currency", save("bd_currency"));
        ListView contracts = list("fl_leasecontractbill");
        contracts.select(contract.getPkValue());
        contracts.invokeOperation("feeshare");
        FormView share = (FormView) contracts.getChildren().get(0);
        assertEquals("fl_leasefeeshare", share.getFormShowParameter().getFormId());
        assertEquals(contract.getPkValue(), ((DynamicObject) share.getModel().getValue("conbillno")).getPkValue());
    }

    @Test
    void trackViewsShowLinkedBillsOrSayThereAreNone() {
        DynamicObject withPay = save("fl_leasecontractbill");
        DynamicObject withCard = save("fl_leasecontractbill");
        DynamicObject byLeasehold = save("fl_leasecontractbill");
        DynamicObject pay = save("fl_rentpaybill", "loancontractbill", withPay);
        DynamicObject card = save("fa_card_real", "srcbillid", withCard.getPkValue());
        DynamicObject leasedCard = save("fa_card_real", "name", "leased");
        byLeasehold.set("leaseholdid", leasedCard.getPkValue());
        save(byLeasehold);
        ListView contracts = list("fl_leasecontractbill");

        // withCard has no rent pay bill, so trackrepay only shows a tip.
        contracts.select(withCard.getPkValue());
        contracts.invokeOperation("trackrepay");
        assertEquals("tip: 没有关联数据。", last(contracts.getNotifications()));

        // Of the two selected contracts only withPay has a rent pay bill, so exactly one tracking
        // form is shown.
        contracts.select(withPay.getPkValue(), withCard.getPkValue());
        contracts.invokeOperation("trackrepay");
        assertEquals(List.of(Map.of("fl_rentpaybill", List.of(pay.getPkValue()))), tracked(contracts));

        // The shown forms are cleared so that tracked sees only the forms of the next operation.
        contracts.getShownForms().clear();
        // Cards are found by srcbillid for withCard and by leaseholdid for byLeasehold, with one
        // tracking form per contract in selection order.
        contracts.select(withCard.getPkValue(), byLeasehold.getPkValue());
        contracts.invokeOperation("trackrealcard");
        assertEquals(List.of(Map.of("fa_card_real", List.of(card.getPkValue())),
                Map.of("fa_card_real", List.of(leasedCard.getPkValue()))), tracked(contracts));
    }

    private static List<Object> tracked(ListView view) {
        return view.getShownForms().stream().filter(p -> "botp_trackdown".equals(p.getFormId()))
                .map(p -> p.getCustomParam("bills")).collect(Collectors.toList());
    }

    /**
     * orElseThrow fails the test if the list has no startdate filter column.
     */
    private static Object startDateDefault(ListView view) {
        return view.getFilterColumns().stream().filter(c -> "startdate".equals(c.getFieldName()))
                .findFirst().orElseThrow().getDefaultValue();
    }

    private static Set<Object> ids(List<DynamicObject> rows) {
        // A set, so the list row order does not matter.
        return rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toSet());
    }
}
