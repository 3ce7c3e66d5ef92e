/*
 * Drives the lease contract edit form with postBack, click and model.setValue, and checks the
 * cascades its handlers perform. The cascades checked are: org to debtor; financing variety to
 * draw settings and repurchase locking; amount and dates to the synced draw fields; mutual
 * clearing of the two rate spreads; leasehold lookups; and the rent sums shown when a stored
 * contract is opened. The contract helper builds the stored contract with three rent plan rows,
 * and ids turns lookup rows into an ordered key list.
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
import kd.bos.form.field.FieldEdit;
import kd.bos.host.FormView;
import kd.bos.host.ListView;
import kd.bos.list.ListShowParameter;

/**
 * Lease contract editing.
 */
class LeaseContractEditTest extends HostTestBase {

    @Test
    void newContractFollowsOrgVarietyAmountAndDates() {
        DynamicObject org = save("bos_org", "name", "Lessee");
        DynamicObject variety = save("fl_finleasevarieties", "name", "FL", "financeleasetype", "financelease");
        FormView view = openNew("fl_leasecontractbill");

        // Posting org copies the same org into debtor.
        view.postBack("org", org.getPkValue().toString());
        assertEquals(org.getPkValue(), ((DynamicObject) view.getModel().getValue("debtor")).getPkValue());

        // A financelease variety forces drawway "once" and issyncdraw true, and hides drawway,
        // issyncdraw and fs_syncdraw. It also turns repurchase on and leaves it editable, while
        // syncdrawamount stays disabled because drawing is not staged.
        view.postBack("finproduct", variety.getPkValue().toString());
        assertEquals("once", view.getModel().getValue("drawway"));
        assertEquals(true, view.getModel().getValue("issyncdraw"));
        assertFalse(view.isVisible("drawway") || view.isVisible("issyncdraw") || view.isVisible("fs_syncdraw"));
        assertEquals(true, view.getModel().getValue("repurchase"));
        assertTrue(view.isEnabled("repurchase"));
        assertFalse(view.isEnabled("syncdrawamount"));

        // Once amount and both dates are posted, syncdrawamount mirrors amount, expiredate mirrors
        // enddate, and syncdrawdate and startintdate both mirror startdate.
        view.postBack("amount", "500.00");
        view.postBack("startdate", "2025-01-01");
        view.postBack("enddate", "2025-12-31");
        assertEquals(new BigDecimal("500.00"), view.getModel().getValue("syncdrawamount"));
        assertEquals(date("2025-12-31"), view.getModel().getValue("expiredate"));
        assertEquals(date("2025-01-01"), view.getModel().getValue("syncdrawdate"));
        assertEquals(date("2025-01-01"), view.getModel().getValue("startintdate"));

        // 600 exceeds the 500.00 amount, so it is rejected with a tip and reset to zero. The later
        // 500 equals the amount and is kept, which shows that equality is allowed.
        view.postBack("repurchaseamt", "600");
        assertEquals("tip: 留购价款不能大于租赁本金。", last(view.getNotifications()));
        assertEquals(BigDecimal.ZERO, view.getModel().getValue("repurchaseamt"));
        view.postBack("repurchaseamt", "500");
        assertEquals(new BigDecimal("500"), view.getModel().getValue("repurchaseamt"));
    }

    @Test
    void leaseBackNoSaleLocksRepurchaseAndStageDrawEnablesSyncAmount() {
        // Unlike financelease, leasebacknosale turns repurchase off, locks it, and leaves drawway
        // visible.
        DynamicObject variety = save("fl_finleasevarieties", "financeleasetype", "leasebacknosale");
        FormView view = openNew("fl_leasecontractbill");
        view.postBack("finproduct", variety.getPkValue().toString());
        assertEquals(false, view.getModel().getValue("repurchase"));
        assertFalse(view.isEnabled("repurchase"));
        assertTrue(view.isVisible("drawway"));
        // No org has been posted yet, so the lease-hold type lookup opens with a null use-org id.
        view.click("leaseholdtype");
        assertNull(((ListShowParameter) view.getChildren().get(0).getFormShowParameter()).getUseOrgId());

        // Only the "stage" draw way enables syncdrawamount, and switching back to "once" disables
        // it again.
        view.postBack("drawway", "stage");
        assertTrue(view.isEnabled("syncdrawamount"));
        view.postBack("drawway", "once");
        assertFalse(view.isEnabled("syncdrawamount"));
    }

    @Test
    void rateSpreadsClearEachOther() {
        FormView view = openNew("fl_leasecontractbill");
        // A floating ratio of 10 is set first. Then overrate is set to 1 with type "percent",
        // which clears overrate to zero and keeps floatingratio, so the two spreads never coexist.
        view.postBack("startinterestrate", "5");
        view.postBack("floatingratio", "10");
        view.postBack("overrate", "1");
        view.postBack("overratetype", "percent");
        assertEquals(BigDecimal.ZERO, view.getModel().getValue("overrate"));
        assertEquals(new BigDecimal("10"), view.getModel().getValue("floatingratio"));

        // With type "point" the opposite spread wins: floatingratio is cleared and overrate 1 is
        // kept.
        view.postBack("overrate", "1");
        view.postBack("overratetype", "point");
        assertEquals(BigDecimal.ZERO, view.getModel().getValue("floatingratio"));
        assertEquals(new BigDecimal("1"), view.getModel().getValue("overrate"));

        // A start rate of zero clears both spreads, whichever one was set.
        view.postBack("floatingratio", "10");
        view.postBack("startinterestrate", "0");
        assertEquals(BigDecimal.ZERO, view.getModel().getValue("floatingratio"));
        assertEquals(BigDecimal.ZERO, view.getModel().getValue("overrate"));
    }

    @Test
    void leaseholdLookupsSetNamesIdsAndCardQuantity() {
        DynamicObject org = save("bos_org", "name", "Lessee");
        DynamicObject unit = save("bd_measureunits", "name", "set");
        DynamicObject category = save("fa_assetcategory", "name", "Machines", "status", "C", "enable", true);
        // This category has status A, so it is left out of the type lookup; only the status C
        // category is listed.
        save("fa_assetcategory", "name", "Draft", "status", "A", "enable", true);
        DynamicObject card = save("fa_card_real", "name", "Press", "billstatus", "C", "assetcat", category,
                "org", org, "assetamount", new BigDecimal("3"), "unit", unit);
        // This card has no org, so it does not match the contract org and is absent from the card
        // lookup.
        save("fa_card_real", "name", "Other org", "billstatus", "C", "assetcat", category);
        FormView view = openNew("fl_leasecontractbill");
        view.postBack("org", org.getPkValue().toString());
        // Leasehold is set beforehand so that picking a type can be seen to clear it.
        view.getModel().setValue("leasehold", "old");

        view.click("leaseholdtype");
        ListView types = (ListView) view.getChildren().get(0);
        assertEquals(List.of(category.getPkValue()), ids(types.getRows()));
        // The type lookup is opened with the contract org as its use-org id.
        assertEquals(org.getPkValue(), ((ListShowParameter) types.getFormShowParameter()).getUseOrgId());
        // Picking a category writes its name to leaseholdtype and its key to leaseholdtypeid. It
        // also resets leasehold to "" and leaseholdid to 0L, because a previously chosen asset may
        // not belong to the new type.
        types.pick(category.getPkValue());
        assertEquals("Machines", view.getModel().getValue("leaseholdtype"));
        assertEquals(category.getPkValue(), view.getModel().getValue("leaseholdtypeid"));
        assertEquals("", view.getModel().getValue("leasehold"));
        assertEquals(0L, view.getModel().getValue("leaseholdid"));

        view.click("leasehold");
        ListView cards = (ListView) view.getChildren().get(1);
        assertEquals(List.of(card.getPkValue()), ids(cards.getRows()));
        // Picking a card copies its name and key, its assetamount of 3 into assetcount, and its
        // unit.
        cards.pick(card.getPkValue());
        assertEquals("Press", view.getModel().getValue("leasehold"));
        assertEquals(card.getPkValue(), view.getModel().getValue("leaseholdid"));
        assertEquals(new BigDecimal("3"), view.getModel().getValue("assetcount"));
        assertEquals(unit.getPkValue(), ((DynamicObject) view.getModel().getValue("unit")).getPkValue());
    }

    @Test
    void savedContractShowsRentSumsAndBlocksReceiptPushForFinanceLease() {
        DynamicObject variety = save("fl_finleasevarieties", "financeleasetype", "financelease");
        DynamicObject contract = contract(variety, "1000");
        FormView view = open("fl_leasecontractbill", contract.getPkValue());

        // totalamt 1000 is shown as laontotalamt. payedrent sums the rent of the two executed
        // rows, 200 + 300 = 500, and unpayedrent is laontotalamt minus payedrent, 1000 − 500 =
        // 500.
        assertEquals(new BigDecimal("1000"), view.getModel().getValue("laontotalamt"));
        assertEquals(new BigDecimal("500"), view.getModel().getValue("payedrent"));
        assertEquals(new BigDecimal("500"), view.getModel().getValue("unpayedrent"));
        // Filling these computed fields on load does not mark the model as changed.
        assertFalse(view.getModel().getDataChanged());
        // With a financelease variety, repurchaseamt is mandatory.
        assertTrue(((FieldEdit) view.getControl("repurchaseamt")).isMustInput());

        // pushreceipt is refused for a financelease variety: a tip is shown and no receipt form
        // opens.
        view.invokeOperation("pushreceipt");
        assertEquals("tip: 只有融资租赁品种的融资租赁业务分类为“售后租回-确认销售”、“售后租回-不确认销售”才可执行售后租回回款。",
                last(view.getNotifications()));
        assertTrue(view.getChildren().isEmpty());

        // Editing endrevdate on the current rent plan row copies the date into that same row's
        // paydate.
        view.getModel().setEntryCurrentRowIndex("entry_rentplan", 1);
        view.getModel().setValue("endrevdate", date("2025-03-15"));
        assertEquals(date("2025-03-15"), view.getModel().getValue("paydate", 1));
    }

    @Test
    void savedContractWithoutTotalFallsBackToAmount() {
        DynamicObject contract = contract(null, "0");
        FormView view = open("fl_leasecontractbill", contract.getPkValue());
        // totalamt 0 makes laontotalamt fall back to amount 900, so unpayedrent is 900 − 500 =
        // 400. A null variety leaves finproduct empty.
        assertEquals(new BigDecimal("900"), view.getModel().getValue("laontotalamt"));
        assertEquals(new BigDecimal("400"), view.getModel().getValue("unpayedrent"));
        assertNull(view.getModel().getValue("finproduct"));
    }

    /**
     * Contract with amount 900, the given totalamt and three rent plan rows: two executed (rent
     * 200 and 300) and one unexecuted (rent 500). A null variety stores no financing product.
     */
    private static DynamicObject contract(DynamicObject variety, String total) {
        DynamicObject contract = create("fl_leasecontractbill");
        contract.set("finproduct", variety);
        contract.set("amount", new BigDecimal("900"));
        contract.set("totalamt", new BigDecimal(total));
        plan(contract, "2025-01-31", "200", "180", "20", "executed");
        plan(contract, "2025-02-28", "300", "280", "20", "executed");
        plan(contract, "2025-03-31", "500", "440", "60", "unexecute");
        return save(contract);
    }

    private static List<Object> ids(List<DynamicObject> rows) {
        // Keeps row order, so assertions compare lists in lookup order.
        return rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
