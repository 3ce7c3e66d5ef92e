/*
 * Tests the receipt bill list and the push from a contract to a receipt. The list shows only
 * receipts of lease-back contracts that are not of loantype "loan", and it also applies filters
 * passed in by the caller. The push links the receipt to its contract and copies each surety bill
 * whose debitbill is that contract into an entry_surety row.
 */
package kd.tmc.fl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormModel;
import kd.bos.host.FormView;
import kd.bos.host.ListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * The receipt bill list and the contract to receipt bill push.
 */
class ReceiptBillTest extends HostTestBase {

    @Test
    void listShowsReceiptsOfLeaseBackContractsOnly() {
        DynamicObject leaseBack = save("fl_finleasevarieties", "financeleasetype", "leasebacksale");
        DynamicObject financeLease = save("fl_finleasevarieties", "financeleasetype", "financelease");
        // R1 qualifies. R2 has a financelease variety, R3 has loantype "loan", and R4 qualifies
        // but is excluded by the caller's filter.
        DynamicObject shown = save("fl_receiptbill", "billno", "R1", "loancontractbill",
                save("fl_leasecontractbill", "finproduct", leaseBack));
        save("fl_receiptbill", "billno", "R2", "loancontractbill", save("fl_leasecontractbill", "finproduct", financeLease));
        save("fl_receiptbill", "billno", "R3", "loancontractbill",
                save("fl_leasecontractbill", "finproduct", leaseBack, "loantype", "loan"));
        save("fl_receiptbill", "billno", "R4", "loancontractbill", save("fl_leasecontractbill", "finproduct", leaseBack));
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("fl_receiptbill");
        // This filter is added to the show parameter, which proves that the list keeps caller
        // filters alongside its own.
        parameter.getListFilterParameter().getQFilters().add(new QFilter("billno", "!=", "R4"));
        List<Object> rows = ListView.open(parameter).getRows().stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList());
        assertEquals(List.of(shown.getPkValue()), rows);
    }

    @Test
    void pushCopiesTheContractsSuretyBill() {
        DynamicObject leaseBack = save("fl_finleasevarieties", "financeleasetype", "leasebacknosale");
        DynamicObject contract = save("fl_leasecontractbill", "finproduct", leaseBack);
        DynamicObject currency = save("bd_currency");
        // The surety bill is tied to the contract through debitbill, which is how the push finds
        // it.
        DynamicObject surety = save("tmc_suretybill", "debitbill", contract, "finorginfo", save("bd_finorginfo"),
                "finorgother", "Bank", "investorgtype", "bank", "currency", currency, "amount", new BigDecimal("5"),
                "settleaccount", save("am_accountbank"), "intdate", date("2025-01-01"), "term", "1y",
                "expiredate", date("2026-01-01"));
        FormView form = open("fl_leasecontractbill", contract.getPkValue());
        form.invokeOperation("pushreceipt");
        FormModel receipt = ((FormView) form.getChildren().get(0)).getModel();
        assertEquals(contract.getPkValue(), ((DynamicObject) receipt.getValue("loancontractbill")).getPkValue());
        // Each surety field is copied into the matching surety-prefixed row field, and
        // suretysource is set to "hand".
        DynamicObject row = receipt.getEntryRowEntity("entry_surety", 0);
        assertEquals(surety.getPkValue(), row.getDynamicObject("suretybill").getPkValue());
        assertEquals(pk(surety.get("finorginfo")), pk(row.get("suretyfinorg")));
        assertEquals("Bank", row.get("suretyfinorgother"));
        assertEquals("bank", row.get("suretyinvestorgtype"));
        assertEquals(currency.getPkValue(), pk(row.get("suretycurrency")));
        assertEquals(new BigDecimal("5"), row.get("suretyamount"));
        assertEquals(pk(surety.get("settleaccount")), pk(row.get("suretyaccount")));
        assertEquals(date("2025-01-01"), row.get("suretyintdate"));
        assertEquals("1y", row.get("suretyterm"));
        assertEquals(date("2026-01-01"), row.get("suretyexpiredate"));
        assertEquals("hand", row.get("suretysource"));

        // A contract with no surety bill, pushed from the list, gives a receipt with no surety
        // rows.
        DynamicObject bare = save("fl_leasecontractbill", "finproduct", leaseBack);
        ListView list = list("fl_leasecontractbill");
        list.select(bare.getPkValue());
        list.invokeOperation("pushreceipt");
        assertTrue(((FormView) list.getChildren().get(0)).getModel().getEntryEntity("entry_surety").isEmpty());
    }

    /**
     * Returns the key of a reference value; a null reference throws a NullPointerException.
     */
    private static Object pk(Object reference) {
        return ((DynamicObject) reference).getPkValue();
    }
}
