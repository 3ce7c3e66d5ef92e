/*
 * Drives the lease contract form, and the pay plan and contract apply forms that use the same rent
 * plan entry, through posted field changes and row operations, and checks the defaults, derived
 * amounts, refusals and lookups that follow. Several tests start from newContract, which saves an
 * org, a currency and a bank account into the shared fields and posts the contract header before
 * any plan row exists. Amount checks go through assertAmount, which ignores scale, while tax
 * amounts must match exactly.
 */
package kd.tmc.fl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.FormModel;
import kd.bos.host.FormView;
import kd.bos.host.ListView;

/**
 * Rent plan editing.
 */
class RentPlanBillEditTest extends HostTestBase {

    /**
     * Filled by newContract so that tests can compare row defaults and lookups with the saved org
     * and account.
     */
    private DynamicObject org;
    private DynamicObject currency;
    private DynamicObject account;

    /**
     * The account is of class B, normal, owned by the org and lists the currency, which are the
     * conditions the pay account lookup test filters on. The rate is posted last, after the dates,
     * amount, org, currency and account.
     */
    private FormView newContract(String rate) {
        org = save("bos_org", "name", "Lessee", "fisbankroll", true);
        currency = save("bd_currency", "name", "CNY");
        account = save("bd_accountbanks", "number", "6222", "acctclassify", "B", "acctstatus", "normal", "company", org);
        account.getDynamicObjectCollection("currency").addNew().set("fbasedataid", currency);
        save(account);
        FormView view = openNew("fl_leasecontractbill");
        view.postBack("startdate", "2025-01-01");
        view.postBack("enddate", "2025-12-31");
        view.postBack("amount", "3000");
        view.postBack("org", org.getPkValue().toString());
        view.postBack("currency", currency.getPkValue().toString());
        view.postBack("accountbank", account.getPkValue().toString());
        view.postBack("startinterestrate", rate);
        return view;
    }

    @Test
    void rowsDefaultAndAmountsFollowRent() {
        FormView view = newContract("6");
        FormModel model = view.getModel();
        model.createNewEntryRow("entry_rentplan");
        // A new plan row takes the contract's bank account as its pay account.
        assertEquals(account.getPkValue(), ((DynamicObject) model.getValue("payacct", 0)).getPkValue());
        view.postBack("endrevdate", "2025-01-31", 0);
        view.postBack("rentamt", "1060", 0);
        view.postBack("principal", "1000", 0);
        view.postBack("taxrate", "6", 0);
        // Interest is rent less principal, 1060 - 1000 = 60. Tax is taken out of it at 6%, 60 × 6
        // / 106 = 3.396, rounded to 3.40, which leaves 56.60 without tax.
        assertAmounts(model, 0, "60", "3.40", "56.60");

        model.createNewEntryRow("entry_rentplan");
        // The next row starts the day after the previous row ends and copies that row's tax rate
        // and principal.
        assertEquals(date("2025-02-01"), model.getValue("startrevdate", 1));
        assertAmount(model, "taxrate", 1, "6");
        assertAmount(model, "principal", 1, "1000");
        view.postBack("endrevdate", "2025-02-28", 1);
        view.postBack("rentamt", "1200", 1);
        // 1200 - 1000 = 200, tax 200 × 6 / 106 = 11.32, net 188.68. The header total is 1060 +
        // 1200 = 2260, and each row's residue is what remains after it: 2260 - 1060 = 1200, then
        // 0.
        assertAmounts(model, 1, "200", "11.32", "188.68");
        assertEquals(new BigDecimal("2260"), model.getValue("totalamt"));
        assertAmount(model, "residueamt", 0, "1200");
        assertAmount(model, "residueamt", 1, "0");

        // Changing interest moves principal instead: 1200 - 100 = 1100, with tax 100 × 6 / 106 =
        // 5.66.
        view.postBack("intamt", "100", 1);
        assertAmount(model, "principal", 1, "1100");
        assertAmounts(model, 1, "100", "5.66", "94.34");

        // Emptying row 1's account shows that the inserted row gets its own default while the
        // pushed-down row, now row 2, keeps the empty value; the new row's start and principal
        // come from row 0.
        model.setValue("payacct", null, 1);
        model.insertEntryRow("entry_rentplan", 1);
        assertEquals(account.getPkValue(), ((DynamicObject) model.getValue("payacct", 1)).getPkValue());
        assertNull(model.getValue("payacct", 2));
        assertEquals(date("2025-02-01"), model.getValue("startrevdate", 1));
        assertAmount(model, "principal", 1, "1000");
        assertEquals(3, model.getEntryRowCount("entry_rentplan"));

        // Once a row ends on the contract end date, the next new row gets no start date.
        view.postBack("endrevdate", "2025-12-31", 2);
        model.createNewEntryRow("entry_rentplan");
        assertNull(model.getValue("startrevdate", 3));
    }

    @Test
    void zeroRateLetsPrincipalFollowRentAndLocksInterestFields() {
        FormView view = newContract("0");
        FormModel model = view.getModel();
        model.createNewEntryRow("entry_rentplan");
        // At rate 0, principal follows rent and interest stays 0, with the interest fields locked
        // and interest not required.
        view.postBack("rentamt", "500", 0);
        assertAmount(model, "principal", 0, "500");
        assertAmount(model, "intamt", 0, "0");
        assertFalse(view.isEnabled("principal", 0) || view.isEnabled("intamt", 0) || view.isEnabled("taxamt", 0));
        assertFalse(((FieldEdit) view.getControl("intamt")).isMustInput());
        // A post to the locked principal is ignored and leaves 500.
        view.postBack("principal", "100", 0);
        assertAmount(model, "principal", 0, "500");
        model.createNewEntryRow("entry_rentplan");
        view.postBack("rentamt", "340", 1);
        assertAmount(model, "principal", 1, "340");
        assertAmount(model, "intamt", 1, "0");

        // Raising the rate unlocks the fields, makes tax required and clears row 0's rent to 0.
        view.postBack("startinterestrate", "5");
        assertTrue(view.isEnabled("principal", 0) && view.isEnabled("taxrate", 0));
        assertTrue(((FieldEdit) view.getControl("taxamt")).isMustInput());
        assertAmount(model, "rentamt", 0, "0");
    }

    @Test
    void postBackChecksRefuseBadDatesAndAmounts() {
        // A contract without start and end dates refuses benefit dates with a tip naming the
        // missing header date.
        FormView view = openNew("fl_leasecontractbill");
        FormModel model = view.getModel();
        model.createNewEntryRow("entry_rentplan");
        view.postBack("startrevdate", "2025-01-01", 0);
        assertEquals("tip: 请先录入租赁开始日。", last(view.getNotifications()));
        view.postBack("startdate", "2025-01-01");
        view.postBack("endrevdate", "2025-01-31", 0);
        assertEquals("tip: 请先录入租赁结束日。", last(view.getNotifications()));
        view.postBack("enddate", "2025-12-31");
        view.postBack("amount", "1000");
        view.postBack("startinterestrate", "5");
        // Row 0 ends 2025-01-31, so row 1 starts 2025-02-01 and ends 2025-02-28; row 0 then starts
        // 2025-01-10, and the table below relies on these dates.
        view.postBack("endrevdate", "2025-01-31", 0);
        model.createNewEntryRow("entry_rentplan");
        view.postBack("endrevdate", "2025-02-28", 1);
        view.postBack("startrevdate", "2025-01-10", 0);

        // Each entry is field, value, row and the expected tip, or null for a post that must pass
        // silently. The order matters, because accepted posts set up later refusals: principal 700
        // exceeds row 0's rent 600, row 1's principal 600 plus row 0's 500 exceeds the contract
        // amount 1000, and an end of 2025-02-01 is not before row 1's start of 2025-02-01.
        String[][] refused = {
            {"startrevdate", "2024-12-31", "0", "受益期始应不早于合同的租赁开始日，不晚于合同的租赁结束日。"},
            {"startrevdate", "2025-01-31", "1", "受益期始应晚于上一行的受益期止。"},
            {"startrevdate", "2025-02-28", "1", "受益期始应早于当前行的受益期止。"},
            {"endrevdate", "2026-01-01", "0", "受益期止应不早于合同的租赁开始日，不晚于合同的租赁结束日。"},
            {"endrevdate", "2025-01-10", "0", "受益期止应晚于当前行受益期始。"},
            {"endrevdate", "2025-02-01", "0", "受益期止应早于下一行的受益期始。"},
            {"rentamt", "600", "0", null},
            {"principal", "700", "0", "本期支付本金不能大于本期支付租金。"},
            {"principal", "500", "0", null},
            {"rentamt", "600", "1", null},
            {"principal", "600", "1", "本期支付本金之和不能大于合同租赁本金。"},
            {"intamt", "700", "0", "本期支付利息不能大于本期支付租金。"},
            {"taxamt", "150", "0", "利息税额不能大于本期支付利息。"},
        };
        for (String[] post : refused) {
            // Kept to prove that a refused post leaves the old value in place.
            Object before = model.getValue(post[0], Integer.parseInt(post[2]));
            int shown = view.getNotifications().size();
            view.postBack(post[0], post[1], Integer.parseInt(post[2]));
            if (post[3] == null) {
                // A passing post adds no notification at all.
                assertEquals(shown, view.getNotifications().size(), post[1]);
            } else {
                assertEquals("tip: " + post[3], last(view.getNotifications()), post[0] + " " + post[1]);
                assertEquals(before, model.getValue(post[0], Integer.parseInt(post[2])), post[0]);
            }
        }
        // A date between the 2025-01-10 start and row 1's start is accepted.
        view.postBack("endrevdate", "2025-01-20", 0);
        assertEquals(date("2025-01-20"), model.getValue("endrevdate", 0));
    }

    @Test
    void executedRowsCannotBeDeletedOrEdited() {
        // Row 0 is executed, so it is locked for editing while row 1 stays open.
        DynamicObject contract = create("fl_leasecontractbill", "startinterestrate", "5");
        plan(contract, "2025-01-31", "100", "90", "10", "executed");
        plan(contract, "2025-02-28", "200", "180", "20", "unexecute");
        plan(contract, "2025-03-31", "300", "270", "30", "unexecute");
        save(contract);
        FormView view = open("fl_leasecontractbill", contract.getPkValue());
        assertFalse(view.isEnabled("rentamt", 0));
        assertTrue(view.isEnabled("rentamt", 1));

        // Deleting an executed row together with an unexecuted one is refused as a whole, so all
        // three rows stay.
        view.getModel().deleteEntryRows("entry_rentplan", new int[]{0, 1});
        assertEquals("tip: 计划已执行，不能删除。", last(view.getNotifications()));
        assertEquals(3, view.getModel().getEntryRowCount("entry_rentplan"));
        // An unexecuted row can be deleted on its own, and the total drops to 100 + 200 = 300.
        view.getModel().deleteEntryRows("entry_rentplan", new int[]{2});
        assertEquals(new BigDecimal("300"), view.getModel().getValue("totalamt"));

        // A form opened with the openHistoryId parameter lets even an executed row be deleted.
        FormShowParameter history = new FormShowParameter();
        history.setFormId("fl_leasecontractbill");
        history.setCustomParam("openHistoryId", 1L);
        FormView historyView = FormView.open(history);
        historyView.getModel().createNewEntryRow("entry_rentplan");
        historyView.getModel().setValue("executestatus", "executed", 0);
        historyView.getModel().deleteEntryRows("entry_rentplan", new int[]{0});
        assertEquals(0, historyView.getModel().getEntryRowCount("entry_rentplan"));
    }

    @Test
    void payPlanPicksAFinanceLeaseContractOfTheAuthorizedOrgs() {
        // Only HT-1 qualifies for the contract lookup: HT-2 belongs to an org without the
        // fisbankroll flag, and HT-3 has loantype loan.
        DynamicObject fundOrg = save("bos_org", "fisbankroll", true);
        DynamicObject otherOrg = save("bos_org", "fisbankroll", false);
        DynamicObject contract = create("fl_leasecontractbill", "billno", "HT-1", "org", fundOrg);
        plan(contract, "2025-01-31", "100", "90", "10", "unexecute");
        save(contract);
        save("fl_leasecontractbill", "billno", "HT-2", "org", otherOrg);
        save("fl_leasecontractbill", "billno", "HT-3", "org", fundOrg, "loantype", "loan");

        FormView view = openNew("fl_payplanbill");
        assertTrue(((FieldEdit) view.getControl("contract")).isMustInput());
        view.click("contract");
        ListView contracts = (ListView) view.getChildren().get(0);
        assertEquals(List.of(contract.getPkValue()), contracts.getRows().stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList()));
        // Picking a contract makes the pay plan form show that contract's own data, including its
        // plan row and its bill number in the contract field; reopening by the contract's pk shows
        // the same number.
        contracts.pick(contract.getPkValue());
        assertEquals(contract.getPkValue(), view.getModel().getDataEntity().getPkValue());
        assertEquals(1, view.getModel().getEntryRowCount("entry_rentplan"));
        assertEquals("HT-1", view.getModel().getValue("contract"));

        assertEquals("HT-1", open("fl_payplanbill", contract.getPkValue()).getModel().getValue("contract"));
    }

    @Test
    void payAccountLookupNeedsOrgAndCurrencyAndListsTheirBankAccounts() {
        FormView view = newContract("5");
        // A closed class B account and a normal class C account of the same org must both stay out
        // of the lookup, which lists only the account from newContract.
        save("bd_accountbanks", "acctclassify", "B", "acctstatus", "closed", "company", org);
        save("bd_accountbanks", "acctclassify", "C", "acctstatus", "normal", "company", org);
        view.getModel().createNewEntryRow("entry_rentplan");
        ListView accounts = view.f7("payacct", 0);
        assertEquals(List.of(account.getPkValue()), accounts.getRows().stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList()));

        // Without a currency the lookup does not open. With the org also cleared, the tip names
        // the org, so the org is checked first.
        view.getModel().setValue("currency", null);
        assertNull(view.f7("payacct", 0));
        assertEquals("tip: 请先选择币种。", last(view.getNotifications()));
        view.getModel().setValue("org", null);
        assertNull(view.f7("payacct", 0));
        assertEquals("tip: 请先选择承租人。", last(view.getNotifications()));
    }

    @Test
    void contractApplyReadsInterestRateAndKeepsNoTotal() {
        // The contract apply form reads its rate from interestrate. With no principal, all of the
        // rent of 100 becomes interest, and totalamt stays exactly BigDecimal.ZERO, because equals
        // also compares scale.
        FormView view = openNew("fl_contract_apply");
        view.postBack("interestrate", "5");
        view.getModel().createNewEntryRow("entry_rentplan");
        assertTrue(view.isEnabled("intamt", 0));
        view.postBack("rentamt", "100", 0);
        assertEquals(BigDecimal.ZERO, view.getModel().getValue("totalamt"));
        assertAmount(view.getModel(), "intamt", 0, "100");
        view.getModel().setValue("endrevdate", date("2025-01-31"), 0);
        view.getModel().createNewEntryRow("entry_rentplan");
        assertEquals(date("2025-02-01"), view.getModel().getValue("startrevdate", 1));
    }

    /**
     * Compares with compareTo so that 60 and 60.00 both pass; a null value ends in a
     * NullPointerException rather than an assertion failure.
     */
    private static void assertAmount(FormModel model, String field, int row, String expected) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) model.getValue(field, row)), field);
    }

    /**
     * Tax is compared with equals, so its scale must match too: 3.40 passes where 3.4 would not.
     */
    private static void assertAmounts(FormModel model, int row, String interest, String tax, String excludingTax) {
        assertAmount(model, "intamt", row, interest);
        assertEquals(new BigDecimal(tax), model.getValue("taxamt", row));
        assertAmount(model, "excludetaxamt", row, excludingTax);
    }
}
