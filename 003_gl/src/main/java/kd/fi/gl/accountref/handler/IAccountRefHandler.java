package kd.fi.gl.accountref.handler;

import kd.fi.gl.accountref.constant.SingleAccountRefContext;

/**
 * One step of an account-table switch for one org and book type.
 */
public interface IAccountRefHandler {

    /**
     * Handlers share the context: some fill its insert, update and delete collections, and later
     * ones read them.
     */
    void handle(SingleAccountRefContext context);
}
