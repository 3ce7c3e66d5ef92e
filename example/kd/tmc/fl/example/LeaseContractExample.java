/*
 * Saves an org with fisbankroll set and a variety whose financeleasetype is financelease, then
 * opens a new lease contract form, posts the org, variety, amount and lease dates as a user would
 * enter them, and prints the view. The save runs before the postbacks so that the keys they pass
 * point at stored rows.
 */
package kd.tmc.fl.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Does the host's part: opens a new lease contract, posts what a user would type and prints the form.
 */
public class LeaseContractExample {

    public static void main(String[] args) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("name", "Lessee Co.");
        org.set("fisbankroll", true);
        DynamicObject variety = BusinessDataServiceHelper.newDynamicObject("fl_finleasevarieties");
        variety.set("name", "Finance lease");
        variety.set("financeleasetype", "financelease");
        // Both objects go to the store in one call before any form is opened.
        SaveServiceHelper.save(new DynamicObject[]{org, variety});

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("fl_leasecontractbill");
        FormView view = FormView.open(parameter);
        // Every value is posted as the text a user would type, with references given as the saved
        // objects' primary keys.
        view.postBack("org", org.getPkValue().toString());
        view.postBack("finproduct", variety.getPkValue().toString());
        view.postBack("amount", "1000000.00");
        view.postBack("startdate", "2025-01-01");
        view.postBack("enddate", "2027-12-31");
        System.out.println(view);
    }
}
