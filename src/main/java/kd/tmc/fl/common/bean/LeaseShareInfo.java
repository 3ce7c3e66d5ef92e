/*
 * Holds one period of a share schedule as plain properties with no logic of their own.
 * LeaseFeeShareHelper.getLeaseShareDetails fills one per period, in date order, and links them by
 * passing each period's endcostamt on as the next period's begincostamt.
 */
package kd.tmc.fl.common.bean;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 融资租赁费用摊销的一个期间
 */
public class LeaseShareInfo {

    /**
     * Inclusive bounds of the period; the last period's end is cut to the contract end date.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Days from start to end with both ends counted, so a full January period has 31.
     */
    private int days;
    /**
     * Cost at the start of the period, equal to the previous period's endcostamt and zero for the
     * first period.
     */
    private BigDecimal begincostamt;
    /**
     * Sum of the fees dated within the period.
     */
    private BigDecimal curfeeamt;
    /**
     * Fees plus rent-plan interest of the period.
     */
    private BigDecimal curguaamt;
    /**
     * The contract's repurchase amount in the last period and zero in every other period.
     */
    private BigDecimal currepurchaseamt;
    /**
     * This and the next two fields are summed from the rent plans whose pay date falls in the
     * period.
     */
    private BigDecimal rentamt;
    private BigDecimal principal;
    private BigDecimal intamt;
    /**
     * End cost minus begin cost minus the period's net flows, rounded to two places.
     */
    private BigDecimal accrualinterest;
    /**
     * Rent plus repurchase amount of the period.
     */
    private BigDecimal repayamt;
    /**
     * Cost carried at the schedule's rate to the period end, rounded to two places, and set to
     * zero in the last period.
     */
    private BigDecimal endcostamt;
    /**
     * guaincomeamt copies accrualinterest. guabalanceamt is a running total over all periods so
     * far of curguaamt minus accrualinterest.
     */
    private BigDecimal guaincomeamt;
    private BigDecimal guabalanceamt;
    /**
     * The schedule's yearly rate at six places, the same in every period.
     */
    private BigDecimal ytm;
    /**
     * Both flags are copied from the bill's existing row with the same start date, and are false
     * when no such row exists.
     */
    private boolean voucher;
    private boolean lock;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public BigDecimal getBegincostamt() {
        return begincostamt;
    }

    public void setBegincostamt(BigDecimal begincostamt) {
        this.begincostamt = begincostamt;
    }

    public BigDecimal getCurfeeamt() {
        return curfeeamt;
    }

    public void setCurfeeamt(BigDecimal curfeeamt) {
        this.curfeeamt = curfeeamt;
    }

    public BigDecimal getCurguaamt() {
        return curguaamt;
    }

    public void setCurguaamt(BigDecimal curguaamt) {
        this.curguaamt = curguaamt;
    }

    public BigDecimal getCurrepurchaseamt() {
        return currepurchaseamt;
    }

    public void setCurrepurchaseamt(BigDecimal currepurchaseamt) {
        this.currepurchaseamt = currepurchaseamt;
    }

    public BigDecimal getRentamt() {
        return rentamt;
    }

    public void setRentamt(BigDecimal rentamt) {
        this.rentamt = rentamt;
    }

    public BigDecimal getPrincipal() {
        return principal;
    }

    public void setPrincipal(BigDecimal principal) {
        this.principal = principal;
    }

    public BigDecimal getIntamt() {
        return intamt;
    }

    public void setIntamt(BigDecimal intamt) {
        this.intamt = intamt;
    }

    public BigDecimal getAccrualinterest() {
        return accrualinterest;
    }

    public void setAccrualinterest(BigDecimal accrualinterest) {
        this.accrualinterest = accrualinterest;
    }

    public BigDecimal getRepayamt() {
        return repayamt;
    }

    public void setRepayamt(BigDecimal repayamt) {
        this.repayamt = repayamt;
    }

    public BigDecimal getEndcostamt() {
        return endcostamt;
    }

    public void setEndcostamt(BigDecimal endcostamt) {
        this.endcostamt = endcostamt;
    }

    public BigDecimal getGuaincomeamt() {
        return guaincomeamt;
    }

    public void setGuaincomeamt(BigDecimal guaincomeamt) {
        this.guaincomeamt = guaincomeamt;
    }

    public BigDecimal getGuabalanceamt() {
        return guabalanceamt;
    }

    public void setGuabalanceamt(BigDecimal guabalanceamt) {
        this.guabalanceamt = guabalanceamt;
    }

    public BigDecimal getYtm() {
        return ytm;
    }

    public void setYtm(BigDecimal ytm) {
        this.ytm = ytm;
    }

    public boolean isVoucher() {
        return voucher;
    }

    public void setVoucher(boolean voucher) {
        this.voucher = voucher;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
