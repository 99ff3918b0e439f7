/*
 * Runs after each book's transaction. It reads the book's undeleted gl_initbalance rows in one
 * ordered query and splits them into batches that run as parallel tasks. It then waits for all of
 * that book's batches before the next book starts. The column list and the shape of each batch
 * depend on two things fetched once per book: the account table's common-assist count and the
 * enabled local currencies.
 */
package kd.fi.gl.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.consts.MCT;
import kd.fi.gl.closeinit.BatchInitInfo;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.opplugin.closeinit.UpdateBalThread;
import kd.fi.gl.util.QFBuilder;

/**
 * 结束初始化: carries an account book's opening balances (gl_initbalance) into the balance tables.
 * The rows are read in account order and cut into batches; each batch runs in an UpdateBalThread,
 * which rebuilds or inserts the gl_balance rows from the start period on and then the gl_acctbalance
 * rows. The rows of one account stay in one batch, because the account-level keys merge them. It is
 * the op plug-in of the account book's close-initialisation operation.
 */
public class CloseInitBalanceOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(CloseInitBalanceOp.class);

    // 每批期初余额行数
    private static final int BATCH_SIZE = 5000;

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads the book fields that updateBalance reads: org, book type, account table and start
        // period.
        e.getFieldKeys().addAll(Arrays.asList("org", "bookstype", "accounttable", "startperiod"));
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Books are handled one after another; a failed batch throws, and the books after it are
        // not processed.
        for (DynamicObject book : e.getDataEntities()) {
            updateBalance(book);
        }
    }

    private void updateBalance(DynamicObject book) {
        long startPeriodId = book.getLong(GLField.id_("startperiod"));
        // The account table's common-assist count decides how many comassistN columns are read (2
        // adds comassist1 and comassist2) and sizes each BatchInitInfo.
        int comsize = ComAssistTable.get(book.getLong(GLField.id_("accounttable"))).getCommonAssists().size();
        List<LocalCurrencyConfigVO> localCur = LocalCurrencyConfigService.queryEnableCurrencies();

        StringBuilder sel = new StringBuilder("org,booktype,accounttable,account,assgrp,currency,measureunit,"
                + "beginqty,beginfor,beginlocal,yeardebitqty,yeardebitfor,yeardebitlocal,yearcreditqty,yearcreditfor,yearcreditlocal");
        for (int i = 1; i <= comsize; i++) {
            sel.append(",comassist").append(i);
        }
        // Each enabled local currency adds the begin, year-debit and year-credit fields that its
        // config returns.
        localCur.forEach(cur -> sel.append(",").append(cur.getOrmBalanceFields(MCT.BEGIN, MCT.YEAR_DEBIT, MCT.YEAR_CREDIT)));
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("org", "=", book.getLong(GLField.id_("org")));
        qfBuilder.add("booktype", "=", book.getLong(GLField.id_("bookstype")));
        qfBuilder.add("isdeleted", "=", Boolean.FALSE);

        List<Future<Boolean>> futures = new ArrayList<>();
        BatchInitInfo batch = new BatchInitInfo(comsize, localCur);
        int size = 0;
        long lastAccount = 0L;
        // Ordering by account keeps each account's rows consecutive, which the split test below
        // relies on.
        try (DataSet initSet = QueryServiceHelper.queryDataSet(getClass().getName(), "gl_initbalance", sel.toString(),
                qfBuilder.toArray(), "account")) {
            for (Row row : initSet) {
                long account = row.getLong("account");
                // A batch closes only at an account change once it has reached BATCH_SIZE rows, so
                // one account's rows never span two batches and a batch can exceed 5000. For
                // example, with 4,998 rows done and the next 10 rows all of one account, the batch
                // holds 5,008 rows.
                if (size >= BATCH_SIZE && account != lastAccount) {
                    futures.add(ThreadService.submit(new UpdateBalThread(batch, book), TaskType.GL_PARELLEL_COMPUTE));
                    batch = new BatchInitInfo(comsize, localCur);
                    size = 0;
                }
                batch.add(row, startPeriodId);
                size++;
                lastAccount = account;
            }
        }
        // Submits the last partial batch; with no rows, no batch runs and nothing is awaited.
        if (size > 0) {
            futures.add(ThreadService.submit(new UpdateBalThread(batch, book), TaskType.GL_PARELLEL_COMPUTE));
        }
        logger.info("close init balance, book=" + book.getPkValue() + ", batches=" + futures.size());
        for (Future<Boolean> future : futures) {
            try {
                // Waits for the batches in submission order.
                future.get();
            } catch (InterruptedException | ExecutionException e) {
                logger.error(e);
                // An ExecutionException wraps the task's own exception as its cause, so that
                // cause's message is shown; otherwise the exception's own message is used.
                throw new KDBizException(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            }
        }
    }
}
