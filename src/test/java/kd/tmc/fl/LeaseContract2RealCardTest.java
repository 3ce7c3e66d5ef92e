/*
 * Tests the push from a lease contract to a real asset card (fa_card_real), whose asset unit and
 * org are looked up from the contract org and its parents. Each test builds an org tree with save,
 * opens a contract form or list, invokes pushrealcard and reads the card form that the push opens
 * as a child view. The first test also checks that a multi-row list push opens one card per
 * contract, and that trackrealcard reports a saved card under the "bills" custom parameter.
 */
package kd.tmc.fl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormModel;
import kd.bos.host.FormView;
import kd.bos.host.ListView;

/**
 * The contract to asset card push.
 */
class LeaseContract2RealCardTest extends HostTestBase {

    /**
     * Reads a reference field of the card model and returns that record's key; an empty field
     * gives null, and calling getPkValue on it throws a NullPointerException.
     */
    private static Object org(FormModel card, String field) {
        return ((DynamicObject) card.getValue(field)).getPkValue();
    }

    @Test
    void cardsTakeTheNearestAuthorizedOrgsWithTheFunctions() {
        // The company has functions "09,10" and fisbankroll true, while dept has no functions, so
        // both the asset unit and the org must be found by climbing from dept to company.
        DynamicObject company = save("bos_org", "functions", "09,10", "fisbankroll", true);
        DynamicObject dept = save("bos_org", "parent", company, "fisbankroll", true);
        DynamicObject first = save("fl_leasecontractbill", "org", dept);
        DynamicObject second = save("fl_leasecontractbill", "org", dept);
        FormView form = open("fl_leasecontractbill", first.getPkValue());
        form.invokeOperation("pushrealcard");
        FormModel card = ((FormView) form.getChildren().get(0)).getModel();
        assertEquals(first.getPkValue(), card.getValue("srcbillid"));
        assertEquals(company.getPkValue(), org(card, "assetunit"));
        assertEquals(company.getPkValue(), org(card, "org"));

        ListView list = list("fl_leasecontractbill");
        list.select(first.getPkValue(), second.getPkValue());
        list.invokeOperation("pushrealcard");
        // One card form opens per selected contract, in selection order, so the second child holds
        // the second contract's srcbillid.
        assertEquals(2, list.getChildren().size());
        FormView secondCard = (FormView) list.getChildren().get(1);
        assertEquals(second.getPkValue(), secondCard.getModel().getValue("srcbillid"));
        // The card is saved first so that it has a stored key that trackrealcard can find from the
        // contract.
        secondCard.invokeOperation("save");
        list.select(second.getPkValue());
        list.invokeOperation("trackrealcard");
        assertEquals(Map.of("fa_card_real", List.of(secondCard.getModel().getDataEntity().getPkValue())),
                list.getShownForms().get(0).getCustomParam("bills"));
    }

    @Test
    void splitFunctionsAndUnauthorizedOrgs() {
        // Chain from the bottom: dept ("09", fisbankroll true), then unauthorized ("09,10",
        // fisbankroll false), then company ("10", fisbankroll true). Dept already has 09, so it
        // becomes the asset unit, while unauthorized is passed over for "10" because fisbankroll
        // is false, so the org lands on company.
        DynamicObject company = save("bos_org", "functions", "10", "fisbankroll", true);
        DynamicObject unauthorized = save("bos_org", "parent", company, "functions", "09,10", "fisbankroll", false);
        DynamicObject dept = save("bos_org", "parent", unauthorized, "functions", "09", "fisbankroll", true);
        FormView form = open("fl_leasecontractbill", save("fl_leasecontractbill", "org", dept).getPkValue());
        form.invokeOperation("pushrealcard");
        FormModel card = ((FormView) form.getChildren().get(0)).getModel();
        assertEquals(dept.getPkValue(), org(card, "assetunit"));
        assertEquals(company.getPkValue(), org(card, "org"));

        // Lonely has "09" but no parent with "10", so no org can be found; the push ends with an
        // error notification and opens no card.
        DynamicObject lonely = save("bos_org", "functions", "09", "fisbankroll", true);
        FormView failing = open("fl_leasecontractbill", save("fl_leasecontractbill", "org", lonely).getPkValue());
        failing.invokeOperation("pushrealcard");
        assertEquals("error: 无法生成实物卡片。", last(failing.getNotifications()));
        assertTrue(failing.getChildren().isEmpty());
    }
}
