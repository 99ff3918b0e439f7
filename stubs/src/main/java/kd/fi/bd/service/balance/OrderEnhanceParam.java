/* Stand-in for the finance base library's voucher order-by input: the filters, the order-by, entry rows or not, and the enhancers to force. */
package kd.fi.bd.service.balance;

import kd.bos.orm.query.QFilter;

public class OrderEnhanceParam {
    private final QFilter[] filters;
    private final String orderBys;
    private final boolean selectEntry;
    private VoucherOrderbyEnhancer.OrderEnhancerEnum[] forceEnhancers;

    public OrderEnhanceParam(QFilter[] filters, String orderBys, boolean selectEntry) {
        this.filters = filters;
        this.orderBys = orderBys;
        this.selectEntry = selectEntry;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public String getOrderBys() {
        return orderBys;
    }

    public boolean isSelectEntry() {
        return selectEntry;
    }

    public VoucherOrderbyEnhancer.OrderEnhancerEnum[] getForceEnhancers() {
        return forceEnhancers;
    }

    public void setForceEnhancers(VoucherOrderbyEnhancer.OrderEnhancerEnum[] forceEnhancers) {
        this.forceEnhancers = forceEnhancers;
    }
}
