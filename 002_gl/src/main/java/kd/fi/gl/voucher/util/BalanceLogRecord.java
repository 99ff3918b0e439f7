/*
 * Builds balance and cash-flow change logs from voucher entries and writes them in batches to
 * t_gl_balance_log and t_gl_cashflow_log. An instance wraps a voucher map: deductLog reads the
 * stored entries of vouchers in status B or C and adds negated logs, while addLog reads the
 * current entries and adds positive logs. Both resolve each entry's account through a
 * thread-cached account map and add balance, main and supplementary cash-flow, and profit
 * cash-flow logs. The pending log lists, submit ids, account info, profit items and written book
 * keys live in ThreadCache. storeLog flushes the remaining logs and drops the two lists, and lists
 * that grow too large are flushed early.
 */
package kd.fi.gl.voucher.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.util.Tuple2;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.business.vo.MetaField;
import kd.fi.bd.consts.MCT;
import kd.fi.gl.balcal.BalanceLog;
import kd.fi.gl.balcal.BalanceLogKey;
import kd.fi.gl.balcal.CashflowLog;
import kd.fi.gl.balcal.CashflowLogKey;
import kd.fi.gl.balcal.Key;
import kd.fi.gl.balcal.Log;
import kd.fi.gl.balcal.LogList;
import kd.fi.gl.comassist.ComassistContext;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.util.CashFlowItemHelper;

public class BalanceLogRecord {

	/**
	 * Keys under which shared state lives in ThreadCache: the account info map, the two pending
	 * log lists, the ids deducted on submit, the book keys of written balance and cash-flow rows,
	 * and the profit cash-flow item per organization.
	 */
	public static final String ACC_MAP = "BalanceUpdateUtil_acc_map";
	public static final String VCH_BAL_DATA = "vch_bal_data";
	public static final String VCH_CASH_DATA = "vch_cash_data";
	public static final String VCH_SUBMITID = "vch_submit_ids";
	public static final String VCH_BAL_LOG_BOOK = "vch_bal_log_book";
	public static final String VCH_CASH_LOG_BOOK = "vch_cash_log_book";
	public static final String VCH_CASH_PROFITITEM = "vch_cash_profititem";// 按组织缓存损益类现金流量项目

	/**
	 * Once a pending list holds more than this many entries it is written to the database and
	 * cleared during accumulation instead of waiting for storeLog.
	 */
	public static final int MAX_LOG_ITEM_SIZE = 20000;

	/**
	 * Entry fields are aliased to the short names that the row readers below use, for example
	 * "dc", "masterid" and "mcfmasterid"; getVoucherSelect appends the comassist and
	 * multi-currency columns.
	 */
	private static final String VOUCHER_SELECT = "id,org,booktype,period,localcur,book,entries.account account,entries.account.masterid masterid,entries.account.accounttable accounttable,"
			+ "entries.assgrp assgrp,entries.measureunit measureunit,entries.currency currency,entries.id,entries.entrydc dc,"
			+ "entries.quantity quantity,entries.debitori debitori,entries.debitlocal debitlocal,entries.creditori creditori, entries.creditlocal creditlocal,"
			+ "entries.maincfitem maincfitem,entries.maincfitem.masterid mcfmasterid,"
			+ "entries.maincfassgrp maincfassgrp,entries.maincfamount maincfamount,"
			+ "entries.suppcfitem suppcfitem,entries.suppcfitem.masterid scfmasterid,entries.suppcfamount suppcfamount, sourcetype";

	/**
	 * %1$s takes the comassist column list, whose trailing comma sits before FDEBITFOR; %2$s takes
	 * comma-prefixed multi-currency pairs; %3$s takes one ",?" per extra column. With two
	 * comassist keys and one currency, %3$s becomes ",?,?,?,?".
	 */
	private static final String insertBalLogSql = "INSERT INTO t_gl_balance_log(FID,FCREATETIME,FVOUCHERID,FORGID,FBOOKTYPEID,FPERIODID,FACCOUNTID,"
			+ "FACCOUNTTABLEID,FCURRENCYID,FASSGRPID,FMEASUREUNITID,%1$s FDEBITFOR,FCREDITFOR,"
			+ "FDEBITLOCAL,FCREDITLOCAL,FDEBITQTY,FCREDITQTY,FCOUNT,FOPERATION,FCALCULATED %2$s) "
			+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?%3$s)";

	/**
	 * '#' is replaced by the comassist columns and '@' by their placeholders through
	 * String.replace, so the comassist values are bound before FAMOUNT.
	 */
	private static final String insertCashLogSql = "INSERT INTO t_gl_cashflow_log(FID,FCREATETIME,FVOUCHERID,FORGID,FBOOKTYPEID,FPERIODID,FCFITEMID,"
			+ "FCURRENCYID,FASSGRPID,#FAMOUNT,FCOUNT,FOPERATION,FCALCULATED) "
			+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?@)";

	/**
	 * Pending balance logs; the constructor reuses the list cached under VCH_BAL_DATA, so
	 * instances in one thread add to the same list.
	 */
	LogList balLogList;

	LogList cashFlowLogList;

	/**
	 * Ids of vouchers deducted under the "submit" action; addLog with "submit" removes them again.
	 */
	Set<Long> submitIds;

	/**
	 * 凭证集合
	 */
	Map<Long, DynamicObject> vchs = new HashMap<>(100);

	/**
	 * 可用的多本位币列表
	 */
	List<LocalCurrencyConfigVO> localCurList = new ArrayList<>(3);

	@SuppressWarnings("unchecked")
	public BalanceLogRecord(Map<Long, DynamicObject> dataEntity) {
		// Picks up state left by earlier instances in this thread; newly created objects become
		// visible to others only after putToThreadCache.
		submitIds = (Set<Long>) ThreadCache.get(VCH_SUBMITID);
		if (submitIds == null) {
			submitIds = new HashSet<>();
		}

		balLogList = (LogList) ThreadCache.get(VCH_BAL_DATA);
		if (balLogList == null) {
			balLogList = new LogList();
		}

		cashFlowLogList = (LogList) ThreadCache.get(VCH_CASH_DATA);
		if (cashFlowLogList == null) {
			cashFlowLogList = new LogList();
		}

		vchs = dataEntity;
		// The enabled local currencies stay fixed for this instance and decide the selected
		// columns, the logged amounts and the insert columns.
		localCurList = LocalCurrencyConfigService.queryEnableCurrencies();
	}

	/**
	 * 生成抵消日志，要求凭证的单据状态为 B 或 C
	 */
	public void deductLog(String voucherAction) {
		Map<Long, Tuple2<Long, Boolean>> accMap = getAccMap();

		// Default filter keeps only vouchers in the map with status B or C; subclasses may replace
		// it.
		List<QFilter> filters = getDeductVchQFilter(vchs);
		DataSet oldVoucherSet = QueryServiceHelper.queryDataSet(
				BalanceUpdateUtil.class.getName(), "gl_voucher", getVoucherSelect(localCurList),
				filters.toArray(new QFilter[0]), "id");
		try {
			// 辅助项信息
			int size = ComAssistTable.getMaxCommonAssistKeys().size();
			Map<Long, Map<Integer, Set<Long>>> comassistValues = size > 0 ? collectComAssistData(oldVoucherSet.copy(), size)
					: new HashMap<>();
			ComassistContext context = new ComassistContext();
			// The context gives each account table its comassist table, which the log keys need.
			context.init(comassistValues);
			boolean isSubmit = "submit".equals(voucherAction);

			// 抵消日志
			for (Row row : oldVoucherSet) {
				// Rows rejected by the hook get neither logs nor submit-id tracking.
				if (!process(row)) {
					continue;
				}
				if (isSubmit) {
					submitIds.add(row.getLong("id"));
				}

				long masterid = row.getLong("masterid");
				Tuple2<Long, Boolean> accInfo = getAcctInfo(accMap, masterid);

				// -1 makes the balance and cash-flow logs subtract the stored entry.
				addBalLog(-1, row, accInfo.t1, voucherAction, context);
				addCashflowLog(-1, row, accInfo.t1, voucherAction, context);
				// Profit cash flow is logged only when the voucher is not a profit-transfer
				// voucher, the account type code is "4", and the book and period allow it. Credit
				// 100 and debit 0 give 100 here, and -100 after negation.
				boolean isProfitVch = "1".equals(row.getString("sourcetype"));// 来源为损益结转的凭证
				if (!isProfitVch && Boolean.TRUE.equals(accInfo.t2)
						&& CashFlowItemHelper.permitDesignCashflow(row.getLong("book"), row.getLong("period"))) {
					BigDecimal profitAmt = row.getBigDecimal("creditlocal").subtract(row.getBigDecimal("debitlocal"));
					addProfitCashflowLog(row, -1, profitAmt, accInfo.t1, context);
				}
			}
			// Stores the account map back, since getAcctInfo may have added accounts to it.
			ThreadCache.put(ACC_MAP, accMap);
			putToThreadCache();
		} finally {
			oldVoucherSet.close();
		}
	}

	/**
	 * On a miss, loads the account by master id and caches a pair: t1 is the account table id and
	 * t2 is whether the account type code is "4".
	 */
	protected Tuple2<Long, Boolean> getAcctInfo(Map<Long, Tuple2<Long, Boolean>> accMap, long masterId) {
		Tuple2<Long, Boolean> accInfo = accMap.get(masterId);
		if (accInfo == null) {
			DynamicObject account = BusinessDataServiceHelper.loadSingleFromCache(masterId, "bd_accountview",
					"accounttable,accounttype");
			Long accounttable = account.getLong("accounttable_id");
			DynamicObject accounttype = account.getDynamicObject("accounttype");
			accInfo = new Tuple2<>(accounttable, "4".equals(accounttype.getString("accounttype")));
			accMap.put(masterId, accInfo);
		}
		return accInfo;
	}

	/**
	 * 处理分录数据，默认全部处理
	 */
	protected boolean process(Row row) {
		return true;
	}

	/**
	 * 获取抵消数据凭证过滤条件，默认单据状态为 B 或 C 的凭证
	 */
	protected List<QFilter> getDeductVchQFilter(Map<Long, DynamicObject> vchs) {
		// The id filter limits the query to vouchers in this instance's map.
		List<QFilter> filters = new ArrayList<>(2);
		filters.add(new QFilter("id", "in", vchs.keySet()));
		filters.add(new QFilter("billstatus", "in", new String[] { "B", "C" }));
		return filters;
	}

	/**
	 * 生成日志
	 */
	public void addLog(String voucherAction) {
		Map<Long, Tuple2<Long, Boolean>> accMap = getAccMap();

		boolean isSubmit = "submit".equals(voucherAction);
		QFilter idFilter = new QFilter("id", "in", vchs.keySet());
		// No status filter here, so entries of every voucher in the map are read in their current
		// state.
		DataSet vouSet = QueryServiceHelper.queryDataSet(BalanceUpdateUtil.class.getName(), "gl_voucher",
				getVoucherSelect(localCurList), new QFilter[] { idFilter }, null);
		try {
			// 获取辅助项
			int size = ComAssistTable.getMaxCommonAssistKeys().size();
			Map<Long, Map<Integer, Set<Long>>> comassistValues = size > 0 ? collectComAssistData(vouSet.copy(), size)
					: new HashMap<>();
			ComassistContext context = new ComassistContext();
			context.init(comassistValues);

			for (Row row : vouSet) {
				if (isSubmit) {
					// A voucher deducted and re-added within one submit drops out of the shared
					// set again.
					submitIds.remove(row.getLong("id"));
				}

				Tuple2<Long, Boolean> accInfo = getAcctInfo(accMap, row.getLong("masterid"));
				addBalLog(1, row, accInfo.t1, voucherAction, context);
				addCashflowLog(1, row, accInfo.t1, voucherAction, context);
				boolean isProfitVch = "1".equals(row.getString("sourcetype"));// 来源为损益结转的凭证
				if (!isProfitVch && Boolean.TRUE.equals(accInfo.t2)
						&& CashFlowItemHelper.permitDesignCashflow(row.getLong("book"), row.getLong("period"))) {
					BigDecimal profitAmt = row.getBigDecimal("creditlocal").subtract(row.getBigDecimal("debitlocal"));
					addProfitCashflowLog(row, 1, profitAmt, accInfo.t1, context);
				}
			}
		} finally {
			vouSet.close();
		}

		// Runs after the data set is closed so the updated lists and ids reach ThreadCache.
		putToThreadCache();
	}

	/**
	 * 将日志信息写入线程缓存
	 */
	public void putToThreadCache() {
		// Publishes this instance's lists and ids so later instances and storeLog in the same
		// thread see them.
		ThreadCache.put(VCH_BAL_DATA, balLogList);
		ThreadCache.put(VCH_CASH_DATA, cashFlowLogList);
		ThreadCache.put(VCH_SUBMITID, submitIds);
	}

	/**
	 * 生成余额数据日志
	 */
	protected void addBalLog(int negate, Row row, long acctTableId, String voucherAction, ComassistContext context) {
		// The key is built from the row, the account table and that table's comassist layout.
		BalanceLogKey balKey = new BalanceLogKey(row, acctTableId, context.getComassistTable(acctTableId));
		BalanceLog balLog = new BalanceLog();
		// Each entry contributes a count of 1.
		balLog.setCount(1);

		balLog.setDebitFor(row.getBigDecimal("debitori"));
		balLog.setCreditFor(row.getBigDecimal("creditori"));

		balLog.setDebitLocal(row.getBigDecimal("debitlocal"));
		balLog.setCreditLocal(row.getBigDecimal("creditlocal"));

		// Quantity goes to the debit side when dc is "1", otherwise to the credit side.
		if ("1".equals(row.getString("dc"))) {
			balLog.setDebitQty(row.getBigDecimal("quantity"));
		} else {
			balLog.setCreditQty(row.getBigDecimal("quantity"));
		}

		// Multi-currency debit and credit amounts are read under their meta ids, which
		// getVoucherSelect uses as aliases.
		for (LocalCurrencyConfigVO localCur : localCurList) {
			Collection<MetaField> voucherFields = localCur.getVoucherFields(MCT.DEBIT, MCT.CREDIT);
			for (MetaField field : voucherFields) {
				balLog.putMulLocalAmt(field, row.getBigDecimal(field.getMetaId()));
			}
		}

		if (negate == -1) {
			balLog.negate();
		}
		balLogList.add(balKey, balLog);

		// Early flush: the rows are written with the current action and the shared list is emptied
		// in place.
		if (balLogList.size() > MAX_LOG_ITEM_SIZE) {
			storeBalanceLog(balLogList, voucherAction, localCurList);
			balLogList.clear();
		}

	}

	/**
	 * 生成现金流量数据日志
	 */
	protected void addCashflowLog(int negate, Row row, long acctTableId, String voucherAction,
			ComassistContext context) {
		// The main cash flow is logged only for a positive item id; the key uses the item's master
		// id and the main cash-flow assist group.
		Long mainCFId = row.getLong("maincfitem");
		if (mainCFId > 0) {
			CashflowLogKey cashFlowKey = new CashflowLogKey(row, row.getLong("mcfmasterid"),
					row.getLong("maincfassgrp"), context.getComassistTable(acctTableId));
			CashflowLog cashFlowLog = new CashflowLog();

			cashFlowLog.setAmount(row.getBigDecimal("maincfamount"));
			cashFlowLog.setCount(1);

			if (negate == -1) {
				cashFlowLog.negate();
			}
			cashFlowLogList.add(cashFlowKey, cashFlowLog);
		}

		// The supplementary cash flow uses assist group 0 in its key.
		Long suppCFId = row.getLong("suppcfitem");
		if (suppCFId > 0) {
			CashflowLog cashFlowLog = new CashflowLog();
			cashFlowLog.setAmount(row.getBigDecimal("suppcfamount"));
			cashFlowLog.setCount(1);
			if (negate == -1) {
				cashFlowLog.negate();
			}

			cashFlowLogList.add(new CashflowLogKey(row, row.getLong("scfmasterid"), 0,
					context.getComassistTable(acctTableId)), cashFlowLog);
			// The size check for the cash-flow list runs only on this branch.
			if (cashFlowLogList.size() > MAX_LOG_ITEM_SIZE) {
				storeCashflowLog(cashFlowLogList, voucherAction);
				cashFlowLogList.clear();
			}
		}
	}

	/**
	 * Uses assist group 0 and the organization's profit cash-flow item, and skips the entry when
	 * the organization has none.
	 */
	protected void addProfitCashflowLog(Row row, int negate, BigDecimal profitAmt, Long acctTableId,
			ComassistContext context) {
		Long orgId = row.getLong("org");
		DynamicObject profitItem = getProfitItem(orgId);
		if (profitItem == null) {
			return;// 未配置损益项目
		}

		long profitItemId = profitItem.getLong("masterid");
		CashflowLogKey cashFlowKey = new CashflowLogKey(row, profitItemId, 0, // 损益项目没有辅助资料
				context.getComassistTable(acctTableId));

		CashflowLog cashFlowLog = new CashflowLog();
		cashFlowLog.setAmount(profitAmt);
		cashFlowLog.setCount(1);
		if (negate == -1) {
			cashFlowLog.negate();
		}
		cashFlowLogList.add(cashFlowKey, cashFlowLog);
	}

	@SuppressWarnings("unchecked")
	protected static DynamicObject getProfitItem(long orgId) {
		// Memoizes the item per organization in ThreadCache, null included, so an organization
		// without a profit item is queried once per thread; containsKey tells a cached null apart
		// from a miss.
		Map<Long,DynamicObject> profitMap=(Map<Long,DynamicObject>)ThreadCache.get(VCH_CASH_PROFITITEM);
		if(null==profitMap){
			profitMap=new HashMap<Long,DynamicObject>();
			DynamicObject profitItem=loadProfitItem(orgId);// 可能为空，同样缓存
			profitMap.put(orgId, profitItem);
			ThreadCache.put(VCH_CASH_PROFITITEM, profitMap);
			return profitItem;
		}else if(profitMap.containsKey(orgId)){
			return profitMap.get(orgId);
		}else{
			DynamicObject profitItem=loadProfitItem(orgId);// 可能为空，同样缓存
			profitMap.put(orgId, profitItem);
			ThreadCache.put(VCH_CASH_PROFITITEM, profitMap);
			return profitItem;
		}
	}

	private static DynamicObject loadProfitItem(long orgId) {
		// Picks a cash-flow item marked isprefit = "1" that the base data filter makes visible to
		// the organization.
		QFilter baseDataFilter=BaseDataServiceHelper.getBaseDataFilter("gl_cashflowitem", orgId);
		return BusinessDataServiceHelper.loadSingleFromCache("gl_cashflowitem",
				new QFilter[] { new QFilter("isprefit", "=", "1"), baseDataFilter });
	}

	/**
	 * 存储日志数据
	 */
	public static void storeLog(String voucherAction, List<LocalCurrencyConfigVO> localCurList) {
		// Reads the lists from ThreadCache rather than from an instance and removes them
		// afterwards; submit ids and book sets stay cached.
		LogList balLogList = (LogList) ThreadCache.get(VCH_BAL_DATA);
		storeBalanceLog(balLogList, voucherAction, localCurList);

		LogList cashFlowLogList = (LogList) ThreadCache.get(VCH_CASH_DATA);
		storeCashflowLog(cashFlowLogList, voucherAction);

		ThreadCache.remove(VCH_BAL_DATA);
		ThreadCache.remove(VCH_CASH_DATA);

	}

	protected static void storeBalanceLog(LogList balLogList, String voucherAction,
			List<LocalCurrencyConfigVO> localCurList) {
		// A null or empty list does nothing, and no batch runs when every log in it is zero.
		if (balLogList != null && !balLogList.isEmpty()) {
			List<Object[]> newBalParams = getInsertBalParams(balLogList, voucherAction, localCurList);
			if (!newBalParams.isEmpty()) {
				DB.executeBatch(DBRoute.of("gl"), getInsertBalLogSql(localCurList), newBalParams);
			}
		}
	}

	protected static void storeCashflowLog(LogList cashFlowLogList, String voucherAction) {
		if (cashFlowLogList != null && !cashFlowLogList.isEmpty()) {
			List<Object[]> newCashParams = getInsertCashflowParams(cashFlowLogList, voucherAction);
			if (!newCashParams.isEmpty()) {
				DB.executeBatch(DBRoute.of("gl"), getInsertCashLogSql(), newCashParams);
			}
		}
	}

	private static String getInsertBalLogSql(List<LocalCurrencyConfigVO> localCurList) {
		// Built on each call from the current comassist count and currency list. With 2 comassist
		// keys and 2 currencies, it adds 2 + 4 = 6 placeholders.
		int comassiSize = ComAssistTable.getMaxCommonAssistKeys().size();
		int mulLocalSize = localCurList.size() * 2;
		return String.format(insertBalLogSql, dynComassistField(comassiSize), dynMulLocalField(localCurList),
				dynParam(comassiSize + mulLocalSize));
	}

	private static String dynMulLocalField(List<LocalCurrencyConfigVO> localCurList) {
		StringBuilder sb = new StringBuilder();
		localCurList.forEach(x -> {
			// Columns are appended debit then credit per currency, in list order, which must match
			// the order of the values in getInsertBalParams.
			MetaField debit = x.getBalanceLogField(MCT.DEBIT);
			MetaField credit = x.getBalanceLogField(MCT.CREDIT);
			sb.append(",").append(debit.getDbId()).append(",").append(credit.getDbId());
		});
		return sb.toString();
	}

	private static String getInsertCashLogSql() {
		int size = ComAssistTable.getMaxCommonAssistKeys().size();
		return insertCashLogSql.replace("#", dynComassistField(size)).replace("@", dynParam(size));
	}

	/**
	 * Size 2 yields "fcomassist1id,fcomassist2id,", and size 0 yields an empty string.
	 */
	private static String dynComassistField(int size) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= size; i++) {
			sb.append("fcomassist").append(i).append("id,");
		}
		return sb.toString();
	}

	/**
	 * Size 3 yields ",?,?,?".
	 */
	private static String dynParam(int size) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++) {
			sb.append(",?");
		}
		return sb.toString();
	}

	private static List<Object[]> getInsertBalParams(LogList logList, String operate,
			List<LocalCurrencyConfigVO> localCurList) {
		List<Object[]> result = new ArrayList<>(logList.getData().size());
		Map<? extends Key, Log> balMap = logList.getData();
		// 获取的时候初始化
		@SuppressWarnings("unchecked")
		Set<BookKey> bookSet = (Set<BookKey>) ThreadCache.get(VCH_BAL_LOG_BOOK);
		// Created on first use. Each written row adds its book key, and the set outlives storeLog
		// within the thread.
		if (bookSet == null) {
			bookSet = new HashSet<>(1);
			ThreadCache.put(VCH_BAL_LOG_BOOK, bookSet);
		}

		// Ids are allotted for every entry, but the index advances only for rows that are written.
		long[] balLogIds = DB.genLongIds("t_gl_balance_log", balMap.size());
		int balLogIdIndex = 0;
		for (Map.Entry<? extends Key, Log> entry : balMap.entrySet()) {
			BalanceLog balLog = (BalanceLog) entry.getValue();
			// Zero logs produce no row and add no book key.
			if (balLog.isZero()) {
				continue;
			}
			BalanceLogKey balKey = (BalanceLogKey) entry.getKey();
			bookSet.add(new BookKey(balKey));
			// Key values fill FVOUCHERID through the comassist columns, so their order must follow
			// the column order of the insert.
			Long[] groupKey = balKey.getKeyValues();

			int size = 11 + groupKey.length;
			List<Object> params = new ArrayList<>(size);
			long id = balLogIds[balLogIdIndex++];
			params.add(id);
			params.add(new Date());
			for (int i = 0; i < groupKey.length; i++) {
				params.add(groupKey[i]);
			}
			params.add(balLog.getDebitFor());
			params.add(balLog.getCreditFor());
			params.add(balLog.getDebitLocal());
			params.add(balLog.getCreditLocal());
			params.add(balLog.getDebitQty());
			params.add(balLog.getCreditQty());
			params.add(balLog.getCount());
			params.add(operate);
			// FCALCULATED starts as false for every new row.
			params.add(Boolean.FALSE);

			// Multi-currency amounts go last, filling the columns added by dynMulLocalField.
			for (LocalCurrencyConfigVO localCur : localCurList) {
				MetaField debit = localCur.getVoucherField(MCT.DEBIT);
				MetaField credit = localCur.getVoucherField(MCT.CREDIT);

				params.add(balLog.getMulLocalAmt(debit));
				params.add(balLog.getMulLocalAmt(credit));
			}

			result.add(params.toArray());
		}
		return result;
	}

	private static List<Object[]> getInsertCashflowParams(LogList logList, String operate) {
		Map<? extends Key, Log> cashMap = logList.getData();

		// 获取时确保初始化
		@SuppressWarnings("unchecked")
		Set<BookKey> bookSet = (Set<BookKey>) ThreadCache.get(VCH_CASH_LOG_BOOK);
		if (bookSet == null) {
			bookSet = new HashSet<>(1);
			ThreadCache.put(VCH_CASH_LOG_BOOK, bookSet);
		}
		List<Object[]> result = new ArrayList<>(cashMap.size());
		// As with balances, ids cover all entries, and zero logs below consume none.
		long[] cashLogIds = DB.genLongIds("t_gl_cashflow_log", cashMap.size());
		int cashLogIdIndex = 0;
		for (Map.Entry<? extends Key, Log> entry : cashMap.entrySet()) {
			CashflowLog cashLog = (CashflowLog) entry.getValue();
			if (cashLog.isZero()) {
				continue;
			}
			// Records the book key of each cash-flow row that is written.
			bookSet.add(new BookKey((CashflowLogKey) entry.getKey()));
			Long[] groupKey = entry.getKey().getKeyValues();
			int size = 11 + groupKey.length;
			List<Object> params = new ArrayList<>(size);
			long id = cashLogIds[cashLogIdIndex++];
			params.add(id);

			params.add(new Date());
			for (int i = 0; i < groupKey.length; i++) {
				params.add(groupKey[i]);
			}
			// The amount follows the key values, matching FAMOUNT after the comassist columns.
			params.add(cashLog.getAmount());
			params.add(cashLog.getCount());
			params.add(operate);
			params.add(Boolean.FALSE);

			result.add(params.toArray());
		}
		return result;
	}

	/**
	 * 获取科目的信息，缓存在线程缓存. 键：科目ID，值：一个具有 科目表ID 和 是否科目类型为4 的二元组
	 */
	@SuppressWarnings("unchecked")
	protected static Map<Long, Tuple2<Long, Boolean>> getAccMap() {
		// Loaded once per thread through the ThreadCache supplier. The filter compares id with the
		// masterid field, so only master accounts are read, up to 10000 rows. Accounts left out
		// are loaded one by one in getAcctInfo.
		return (Map<Long, Tuple2<Long, Boolean>>) ThreadCache.get(BalanceLogRecord.ACC_MAP, () -> {
			Map<Long, Tuple2<Long, Boolean>> result = new HashMap<>(100);
			QFilter filter = new QFilter("id", "=", "masterid", true);
			DataSet dataSet = QueryServiceHelper.queryDataSet("kd.fi.gl.voucher.util.BalanceUpdateUtil.getAccMap",
					"bd_accountview", "id,accounttable,accounttype.accounttype accttype", filter.toArray(), null, 10000);
			try {
				for (Row row : dataSet) {
					Long id = row.getLong("id");
					Long accounttable = row.getLong("accounttable");
					String accounttype = row.getString("accttype");
					result.put(id, new Tuple2<>(accounttable, "4".equals(accounttype)));
				}
			} finally {
				dataSet.close();
			}
			return result;
		});
	}

	/**
	 * 从分录集合中按科目表收集各辅助项的值
	 */
	protected static Map<Long, Map<Integer, Set<Long>>> collectComAssistData(DataSet dataSet, int size) {
		// Groups the comassist values by account table and index. Rows of table 10 with comassist1
		// values 5 and 7 give {10: {1: {5, 7}}}.
		Map<Long, Map<Integer, Set<Long>>> map = new HashMap<>();
		for (Row row : dataSet) {
			long accttable = row.getLong("accounttable");
			Map<Integer, Set<Long>> setMap = map.computeIfAbsent(accttable, x -> new HashMap<>());
			for (int i = 1; i <= size; i++) {
				Set<Long> ids = setMap.computeIfAbsent(i, x -> new HashSet<>());
				// Reads the "comassist" + i alias added by getComSelField.
				ids.add(row.getLong("comassist" + i));
			}
		}
		return map;
	}

	protected static String getVoucherSelect(List<LocalCurrencyConfigVO> localCurList) {
		// The comassist columns are appended only when some comassist keys exist.
		int size = ComAssistTable.getMaxCommonAssistKeys().size();
		StringBuilder sb = new StringBuilder(VOUCHER_SELECT);
		if (size > 0) {
			for (int i = 1; i <= size; i++) {
				sb.append(getComSelField(i));
			}
		}
		for (LocalCurrencyConfigVO cur : localCurList) {
			Collection<MetaField> voucherFields = cur.getVoucherFields(MCT.DEBIT, MCT.CREDIT);
			// Aliasing each field to its own meta id lets addBalLog read it with
			// row.getBigDecimal(field.getMetaId()).
			voucherFields.forEach(x -> sb.append(",entries.").append(x.getMetaId()).append(" ").append(x.getMetaId()));
		}
		return sb.toString();
	}

	private static String getComSelField(int i) {
		// For i = 3 this gives ",entries.comassist3 comassist3".
		return String.format(",entries.comassist%1$s comassist%1$s", i);
	}

}
