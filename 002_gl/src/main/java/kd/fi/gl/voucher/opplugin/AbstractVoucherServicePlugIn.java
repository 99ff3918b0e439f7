package kd.fi.gl.voucher.opplugin;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.fi.gl.voucher.util.BalanceUpdateUtil;

/**
 * Base of the voucher operation plug-ins: loads the voucher fields every voucher action needs,
 * names the action (submit, audit, post, delete…) that the operation performs on the vouchers and
 * keeps the balances in step with it: the stored state's logs are taken back before the action,
 * the new state's logs written after it, and the balances calculated after the transaction.
 */
public abstract class AbstractVoucherServicePlugIn extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Loaded for every voucher operation, so subclasses need not add these keys.
        List<String> keys = e.getFieldKeys();
        keys.add("billno");
        keys.add("billstatus");
        keys.add("book");
        keys.add("booktype");
        keys.add("period");
        keys.add("sourcetype");
        keys.add("ispost");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Runs before the action writes, so the logs taken back are those of the stored state.
        BalanceUpdateUtil.beforeAction(e.getDataEntities(), getVoucherAction());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Runs after the write, so the logs added are those of the state the action left.
        BalanceUpdateUtil.afterAction(e.getDataEntities(), getVoucherAction());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // Runs once the transaction is over and calculates the books that this thread logged in
        // the two steps above.
        BalanceUpdateUtil.calculate();
    }

    /** The voucher action of the operation, e.g. "post". */
    protected abstract String getVoucherAction();
}
