package kd.fi.gl.formplugin.voucher.list.query.impl;

/**
 * The first page of a voucher list whose filters are all on the voucher header: the page's ids
 * come from the header table alone, each voucher once, so they are read without the distinct pass.
 */
public class FirstPageQuery extends VoucherIdQuery {

    @Override
    protected boolean isDistinct() {
        // The id query then passes no distinct option to the ORM.
        return false;
    }
}
