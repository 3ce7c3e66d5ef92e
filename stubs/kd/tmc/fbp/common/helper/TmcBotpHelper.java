// Stand-in for the treasury base layer: shows the track view of linked bills.
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class TmcBotpHelper {

    /** Shows form botp_trackdown with the bills (entity to ids) as custom parameter "bills". */
    public static void showTrackParameter(List<Tuple<String, List<Long>>> bills, IFormView view) {
        Map<String, List<Long>> billMap = new LinkedHashMap<>();
        bills.forEach(bill -> billMap.put(bill.getItem1(), bill.getItem2()));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("botp_trackdown");
        parameter.setCustomParam("bills", billMap);
        view.showForm(parameter);
    }
}
