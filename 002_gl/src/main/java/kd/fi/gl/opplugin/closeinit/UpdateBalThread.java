/*
 * Runs the update for one batch and book as a task: first the detail balances, then the account
 * balances, returning true once both finish. Any exception propagates to whoever runs call().
 */
package kd.fi.gl.opplugin.closeinit;

import java.util.concurrent.Callable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.closeinit.BatchInitInfo;

public class UpdateBalThread implements Callable<Boolean> {
    private BatchInitInfo batchInitInfo;

    private DynamicObject book;

    public UpdateBalThread(BatchInitInfo batchInitInfo, DynamicObject book) {
        this.batchInitInfo = batchInitInfo;
        this.book = book;
    }


    @Override
    public Boolean call() throws Exception {
        //更新明细
        BalanceUpdate balanceUpdate = new DetailBalanceUpdate();
        // The detail pass gets batchInitInfo.copy(), and the account pass below receives the
        // original instance.
        balanceUpdate.update(batchInitInfo.copy(), book);
        //更新账户余额
        BalanceUpdate accBal = new AcctBalanceUpdate();
        accBal.update(batchInitInfo,book);
        return true;
    }
}
