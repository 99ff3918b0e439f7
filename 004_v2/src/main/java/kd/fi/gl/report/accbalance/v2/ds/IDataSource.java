package kd.fi.gl.report.accbalance.v2.ds;

import java.util.Iterator;

import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;

/**
 * A source of balance rows for the account-balance report.
 */
public interface IDataSource {
    /**
     * In AccBalanceDS each call runs a new query.
     */
    Iterator<IBalanceRow> getData();
}
