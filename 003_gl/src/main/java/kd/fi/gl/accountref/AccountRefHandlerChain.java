/*
 * Switches one org and book type from an old to a new account table from a given period on, or
 * undoes the switch. execute picks two handler lists by the untrans flag, builds a fresh context
 * for each list and runs that list's handlers in order on it. The first list works on reciprocal
 * rows and the second on balances. Handlers pass data only through the context they are given, so
 * order matters within a list, while the two lists share nothing.
 */
package kd.fi.gl.accountref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ext.fi.accountref.AccountTableRef;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accountref.constant.SingleAccountRefContext;
import kd.fi.gl.accountref.handler.AcccurrentDataHandler;
import kd.fi.gl.accountref.handler.BalDataHandler;
import kd.fi.gl.accountref.handler.IAccountRefHandler;
import kd.fi.gl.accountref.handler.SaveAcccurrentDataHandler;
import kd.fi.gl.accountref.handler.SaveAcctSumBalDataHandler;
import kd.fi.gl.accountref.handler.SaveBalDataHandler;
import kd.fi.gl.accountref.handler.UpdateNoRefFutureBalHandler;
import kd.fi.gl.accountref.handler.untrans.UnTransSaveAcccurrentDataHandler;
import kd.fi.gl.accountref.handler.untrans.UnTransSaveBalDataHandler;
import kd.fi.gl.accountref.handler.untrans.UnTransUpdateFutrueBalHandler;
import kd.fi.gl.accountref.handler.untrans.UntransAcccurrentDataHandler;

/**
 * Moves one org and book type to a new account table from a period on, or undoes it: builds the
 * contexts (reciprocal rows in one, balances in another) and runs the handlers in order.
 */
public class AccountRefHandlerChain {

    public static void execute(Long orgId, Long bookTypeId, Long periodId, AccountTableRef acctTblRef, boolean untrans) {
        // In undo mode the reciprocal rows are read and saved by the untrans handlers instead.
        List<IAccountRefHandler> acccurrentHandlers = untrans
            ? Arrays.asList(new UntransAcccurrentDataHandler(), new UnTransSaveAcccurrentDataHandler())
            : Arrays.asList(new AcccurrentDataHandler(), new SaveAcccurrentDataHandler());
        // Both modes read balances with BalDataHandler; only the forward mode adds a fourth
        // handler that saves summary balances.
        List<IAccountRefHandler> balHandlers = untrans
            ? Arrays.asList(new BalDataHandler(), new UnTransUpdateFutrueBalHandler(), new UnTransSaveBalDataHandler())
            : Arrays.asList(new BalDataHandler(), new UpdateNoRefFutureBalHandler(), new SaveBalDataHandler(),
                new SaveAcctSumBalDataHandler());
        // Each list gets its own context because both reading handlers add to the same old and
        // insert lists, which would otherwise mix reciprocal rows with balance rows.
        run(buildContext(orgId, bookTypeId, periodId, acctTblRef), acccurrentHandlers);
        run(buildContext(orgId, bookTypeId, periodId, acctTblRef), balHandlers);
    }

    private static void run(SingleAccountRefContext context, List<IAccountRefHandler> handlers) {
        for (IAccountRefHandler handler : handlers) {
            handler.handle(context);
        }
    }

    /**
     * The switch takes effect at the begin date of the period; the period before it is the last
     * one under the old table. The old accounts are the accounts of the old table.
     */
    private static SingleAccountRefContext buildContext(Long orgId, Long bookTypeId, Long periodId,
        AccountTableRef acctTblRef) {
        Date date = QueryServiceHelper.queryOne("bd_period", "begindate",
            new QFilter[] {new QFilter("id", QCP.equals, periodId)}).getDate("begindate");
        Long prePeriodId = 0L;
        // Sorting by id descending with a limit of 1 gives the highest period id below the given
        // one; if no row is found prePeriodId stays 0.
        try (DataSet prePeriod = QueryServiceHelper.queryDataSet(AccountRefHandlerChain.class.getName(), "bd_period",
            "id", new QFilter[] {new QFilter("id", QCP.less_than, periodId)}, "id desc", 1)) {
            for (Row row : prePeriod) {
                prePeriodId = row.getLong("id");
            }
        }
        List<Long> oldAccountIds = new ArrayList<>();
        // Collects the id of every account whose accounttable is the old table, unsorted, with no
        // org filter.
        try (DataSet accounts = QueryServiceHelper.queryDataSet(AccountRefHandlerChain.class.getName(),
            "bd_accountview", "id", new QFilter[] {new QFilter("accounttable", QCP.equals,
                acctTblRef.getOldAccountTableId())}, null)) {
            for (Row row : accounts) {
                oldAccountIds.add(row.getLong("id"));
            }
        }
        return new SingleAccountRefContext(orgId, bookTypeId, periodId, prePeriodId, date, acctTblRef, oldAccountIds);
    }
}
