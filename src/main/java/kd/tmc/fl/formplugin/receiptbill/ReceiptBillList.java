/*
 * Limits the receipt list to rows whose loan contract has loan type finlease and whose contract
 * product is not in the finance-lease category; both conditions are joined with AND.
 */
package kd.tmc.fl.formplugin.receiptbill;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;
import kd.tmc.fl.common.enums.FinanceLeaseTypeEnum;

/**
 * 放款凭证list插件
 */
public class ReceiptBillList extends AbstractTmcBillBaseList {

    @Override
    public void setFilter(SetFilterEvent e) {
        // 放款凭证列表只显示融资租赁业务
        QFilter filter = new QFilter("loancontractbill.loantype", "=", "finlease");
        // 且合同品种不是融资租赁
        filter.and("loancontractbill.finproduct.financeleasetype",
                "!=", FinanceLeaseTypeEnum.FINANCE_LEASE.getValue());
        e.getQFilters().add(filter);
    }
}
