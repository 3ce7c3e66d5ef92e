/*
 * After a conversion, copies the surety bill linked to each target bill's loancontractbill into a
 * new entry_surety row. The surety fields are mapped one by one, and the row source is set to
 * BillSourceEnum.HAND.
 */
package kd.tmc.fl.formplugin.convert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.tmc.fbp.common.enums.BillSourceEnum;
import kd.tmc.fbp.common.helper.SuretyHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class receiptBillConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        ExtendedDataEntitySet targetExtDataEntitySet = e.getTargetExtDataEntitySet();
        // Each converted target bill is handled separately, and the surety lookup uses the ID of
        // the contract it references.
        ExtendedDataEntity[] extendedDataEntities = targetExtDataEntitySet.FindByEntityKey(this.getTgtMainType().getName());
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject convertLoanBillDO = extendedDataEntity.getDataEntity();
            DynamicObject srcBill  = convertLoanBillDO.getDynamicObject("loancontractbill");
            dealSurety(convertLoanBillDO, srcBill);
        }
    }

    /**
     * Adds at most one row per call, since the helper returns a single surety bill; when it
     * returns nothing, the entry is left unchanged.
     */
    private void dealSurety(DynamicObject convertLoanBill, DynamicObject srcBill) {
        DynamicObject suretyBill = SuretyHelper.loadSuretyBillByDebit(srcBill.getLong("ID"));
        if (EmptyUtil.isNoEmpty(suretyBill)) {
            // addNew appends, so rows already present in entry_surety are kept.
            DynamicObject row = convertLoanBill.getDynamicObjectCollection("entry_surety").addNew();
            row.set("suretybill", suretyBill);
            row.set("suretyfinorg",suretyBill.get("finorginfo"));
            row.set("suretyfinorgother",suretyBill.get("finorgother"));
            row.set("suretyinvestorgtype",suretyBill.get("investorgtype"));
            row.set("suretycurrency",suretyBill.get("currency"));
            row.set("suretyamount",suretyBill.getBigDecimal("amount"));
            row.set("suretyaccount",suretyBill.get("settleaccount"));
            row.set("suretyintdate",suretyBill.getDate("intdate"));
            row.set("suretyterm",suretyBill.getString("term"));
            row.set("suretyexpiredate",suretyBill.getDate("expiredate"));
            row.set("suretysource",BillSourceEnum.HAND.getValue());
        }
    }

}
