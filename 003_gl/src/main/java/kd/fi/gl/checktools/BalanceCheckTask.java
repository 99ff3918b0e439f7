/*
 * Runs four consistency checks over every account book and records each kind of failure under
 * "balancecheck" with its own message. checkBalCurPeriod and checkCfBalCurPeriod pass each book's
 * current period to BalanceCheckHelper and write findings, or an "error:" text when they throw,
 * into a StringBuilder that execute tests by length. checkYearBal walks gl_balance rows per
 * account key in period order and returns one Tuple of row ids: bad year-to-date totals in item1
 * and opening balances that differ from the prior closing balance in item2.
 */
package kd.fi.gl.checktools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.util.BalanceCheckHelper;
import kd.fi.gl.util.GLUtil;

/**
 * 检查数据的错误.
 *
 */
public class BalanceCheckTask implements FIDataCheckTask {
	private static final Log logger = LogFactory.getLog("kd.fi.gl.checktools.BalanceCheckTask");
	
	@Override
	public boolean execute() {
		if (FIDataCheckUtil.isStop()) {
			return false;
		}
		String tenantId = RequestContext.get().getTenantId();
		// agilepre及pretest环境跳过检查
		if (tenantId.equals("agilepre") || tenantId.equals("pretest")) {
			return true;
		}
		boolean checkResult = true;
		StringBuilder bal = new StringBuilder();
		checkBalCurPeriod(bal);
		if (bal.length() > 0) {
			FIDataCheckUtil.saveResult("balancecheck", "gl", false, ResManager.loadKDString("科目余额出现本期余额数据不对。", "BalanceCheckTask_0", "fi-gl-common", new Object[0]), "kd.fi.gl.checktools.BalanceCheckTask");
			checkResult = false;
			logger.info("balanceerrinfo:{}", bal.toString());
		}
		StringBuilder cf = new StringBuilder();
		checkCfBalCurPeriod(cf);
		if (cf.length() > 0) {
			FIDataCheckUtil.saveResult("balancecheck", "gl", false, ResManager.loadKDString("现金流量出现本期余额数据不对。", "BalanceCheckTask_1", "fi-gl-common", new Object[0]), "kd.fi.gl.checktools.BalanceCheckTask");
			checkResult = false;
			logger.info("cferrinfo:{}", cf.toString());
		}
		// checkYearBal has no try/catch and does not poll isStop, so an exception there leaves
		// execute instead of being recorded as a result.
		Tuple<List<Long>, List<Long>> tuple = checkYearBal();
		List<Long> yearList = tuple.item1;
		if (!yearList.isEmpty()) {
			FIDataCheckUtil.saveResult("balancecheck", "gl", false, ResManager.loadKDString("科目本年累计数据不对。", "BalanceCheckTask_2", "fi-gl-common", new Object[0]), "kd.fi.gl.checktools.BalanceCheckTask");
			checkResult = false;
			logger.info("balerryearinfo:{}", yearList.toString());
		}
		List<Long> endList = tuple.item2;
		if (!endList.isEmpty()) {
			FIDataCheckUtil.saveResult("balancecheck", "gl", false, ResManager.loadKDString("科目期初期末数据不对。", "BalanceCheckTask_3", "fi-gl-common", new Object[0]), "kd.fi.gl.checktools.BalanceCheckTask");
			checkResult = false;
			logger.info("balerryearinfo:{}", endList.toString());
		}

		return checkResult;
	}

	private void checkCfBalCurPeriod(StringBuilder sb) {
		try {
			DynamicObjectCollection books = BalanceCheckHelper.getAllBooks(null);
			List<String> err = new ArrayList<>(100);
			for (DynamicObject book : books) {
				if (FIDataCheckUtil.isStop()) {
					break;
				}
				long org = book.getLong("org");
				long bt = book.getLong("bookstype");
				long curPeriod = book.getLong("curperiod");
				long baseCurrencyId = book.getLong("basecurrency");
				err.addAll(BalanceCheckHelper.checkCfitemFlow(org, bt, baseCurrencyId, curPeriod));
			}
			if (!err.isEmpty()) {
				// Each finding becomes "cf-id:<item>;", e.g. items a and b give
				// "cf-id:a;cf-id:b;".
				err.stream().forEach(item -> sb.append("cf-id:").append(item).append(";"));
			}
			return;
		} catch (Exception e) {
			logger.error("###### gl-acct-balance execute error!" + e.getMessage());
			// Appending the error text makes sb non-empty, so execute reports the cash flow check
			// as failed.
			sb.append("error:").append(e.getMessage());
		}
	}
	
	private void checkBalCurPeriod(StringBuilder sb) {
		try {
			DynamicObjectCollection books = BalanceCheckHelper.getAllBooks(null);
			List<String> err = new ArrayList<>(100);
			for (DynamicObject book : books) {
				if (FIDataCheckUtil.isStop()) {
					break;
				}
				long org = book.getLong("org");
				long bt = book.getLong("bookstype");
				long curPeriod = book.getLong("curperiod");
				err.addAll(BalanceCheckHelper.checkBalPeriod(org, bt, curPeriod, curPeriod));
			}
			if (!err.isEmpty()) {
				// Findings are appended exactly as returned, with no separator added here.
				err.stream().forEach(item -> sb.append(item));
			}
			return;
		} catch (Exception e) {
			logger.error("###### gl-acct-balance execute error!" + e.getMessage());
			sb.append("error:").append(e.getMessage());
		}
	}
	
	/**
	 * Each account key contributes at most one id, to one of the two lists, because a key is
	 * skipped once flagged.
	 */
	public Tuple<List<Long>, List<Long>> checkYearBal() {
		DynamicObjectCollection books = BalanceCheckHelper.getAllBooks(null);
		String sel = "id,org,booktype,comassist1,comassist2,period,endperiod,accounttable,account,assgrp,currency,measureunit,beginlocal,debitlocal,creditlocal,yeardebitlocal,yearcreditlocal,endlocal";
		// Sorting by the key fields, then period, puts each key's rows together in period order,
		// which the single-pass comparison with the previous row depends on; accounttable is in
		// neither the sort nor the key.
		String orderBy = "org,booktype,comassist1,comassist2,account,assgrp,currency,measureunit,period";
		List<Long> yearIds = new ArrayList<>(10);
		List<Long> endIds = new ArrayList<>(10);
		for (DynamicObject book : books) {
			long orgId = book.getLong("org");
			long btId = book.getLong("bookstype");
			long curperiod = book.getLong("curperiod");
			QFilter forg = new QFilter("org", "=", orgId);
			QFilter fbt = new QFilter("booktype", "=", btId);
			// Only rows whose endperiod is at or after the book's current period are read.
			QFilter fperiodid = new QFilter("endperiod", ">=", curperiod);
			try (DataSet ds = QueryServiceHelper.queryDataSet("checkallbal", "gl_balance", sel, new QFilter[] {forg, fbt, fperiodid}, orderBy)) {
				String key = "";
				String lastKey = "";
				// check marks a key already flagged so its remaining rows are skipped; the other
				// variables hold the previous row's year totals, period and closing balance.
				boolean check = false;
				BigDecimal yearDL = BigDecimal.ZERO;
				BigDecimal yearCL = BigDecimal.ZERO;
				BigDecimal preEndBal = BigDecimal.ZERO;
				long prePid = 0L;
				for (Row row : ds) {
					key = buildAcctKey(row);
					long period = row.getLong("period");
					// The first row of a key is never tested; it only seeds the previous-row state
					// below. That state resets for each book because it is declared inside the
					// try.
					if (!key.equals(lastKey)) {
						// 账号变了
						check = false;
					} else {
						lastKey = key;
						// if key is checked
						if (check) {
							continue;
						}
						// Period ids with the same quotient by GLUtil.YEAR_PERIOD_L count as one
						// year. Then the year total must be the previous year total plus this
						// period, e.g. previous yeardebitlocal 300 and debitlocal 50 require 350.
						if ( (prePid / GLUtil.YEAR_PERIOD_L == period / GLUtil.YEAR_PERIOD_L) && (row.getBigDecimal("debitlocal").add(yearDL).compareTo(row.getBigDecimal("yeardebitlocal")) != 0
								|| row.getBigDecimal("creditlocal").add(yearCL).compareTo(row.getBigDecimal("yearcreditlocal")) != 0)) {
							// 本年累计有问题
							yearIds.add(row.getLong("id"));
							check = true;
							continue;
						} else if ( (prePid / GLUtil.YEAR_PERIOD_L != period / GLUtil.YEAR_PERIOD_L) && (row.getBigDecimal("debitlocal").compareTo(row.getBigDecimal("yeardebitlocal")) != 0
								|| row.getBigDecimal("creditlocal").compareTo(row.getBigDecimal("yearcreditlocal")) != 0)) {
							// 本年累计有问题
							yearIds.add(row.getLong("id"));
							check = true;
							continue;
						} else if (preEndBal.compareTo(row.getBigDecimal("beginlocal")) != 0) {
							// 期初有问题
							endIds.add(row.getLong("id"));
							check = true;
							continue;
						}
					}
					yearDL = row.getBigDecimal("yeardebitlocal");
					yearCL = row.getBigDecimal("yearcreditlocal");
					prePid = row.getLong("period");
					preEndBal = row.getBigDecimal("endlocal");
					lastKey = key;
				}
			}
		}
		
		Tuple<List<Long>, List<Long>> tuple = new Tuple<>();
		tuple.item1 = yearIds;
		tuple.item2 = endIds;
		return tuple;
	}

	private String buildAcctKey(Row row) {
		// String.join writes a null field as "null", so rows missing the same field still share a
		// key.
		return String.join("-", row.getString("org"), row.getString("booktype"), row.getString("account"), row.getString("comassist1"), row.getString("comassist2"),
				row.getString("assgrp"), row.getString("currency"), row.getString("measureunit"));
	}
}
