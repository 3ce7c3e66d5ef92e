// Stand-in for the treasury base layer: finds the surety bill of a debit bill.
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class SuretyHelper {

    /** The tmc_suretybill whose debitbill is the id, or null. */
    public static DynamicObject loadSuretyBillByDebit(long debitBillId) {
        List<DynamicObject> bills = Store.find("tmc_suretybill", new QFilter("debitbill", "=", debitBillId));
        return bills.isEmpty() ? null : bills.get(0);
    }
}
