/*
 * Rebuilds stored balance rows after opening balances change. For each opening-balance key, it
 * walks that key's existing balance rows period by period, recomputing begin, end and year-to-date
 * figures from the opening values. It then deletes rows that became all zero, inserts new ones and
 * updates the rest. update runs updateBal, process and store in that order, and all three read the
 * localCur currency list loaded at its start. Subclasses supply the table, entity, key, row source
 * and new-record construction.
 */
package kd.fi.gl.opplugin.closeinit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.consts.MCT;
import kd.fi.gl.closeinit.BalInfo;
import kd.fi.gl.closeinit.BatchInitInfo;
import kd.fi.gl.closeinit.InitBalInfo;
import kd.fi.gl.closeinit.InitBalKey;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.opplugin.CloseInitBalanceOp;
import kd.fi.gl.util.GLUtil;

import org.apache.commons.collections4.list.UnmodifiableList;

public abstract class BalanceUpdate {

	private static final Log logger = LogFactory.getLog(CloseInitBalanceOp.class);

	/**
	 * Set by update from the size of the batch's comassist collection; protected so subclasses can
	 * read it.
	 */
	protected int comassistSize = 0;

	/**
	 * Starts empty and is replaced on each update. Every per-currency loop in this class iterates
	 * it, so the SQL columns, the update parameters and the multi-currency arithmetic all stay
	 * aligned to the same list.
	 */
	protected UnmodifiableList<LocalCurrencyConfigVO> localCur = new UnmodifiableList<LocalCurrencyConfigVO>(new ArrayList<LocalCurrencyConfigVO>());

	private static final DBRoute FI = DBRoute.of("gl");

	/**
	 * Must run in this order: process relies on the infoTemp lists and running totals built by
	 * updateBal, and store relies on the update and remove lists that process fills.
	 */
	protected void update(BatchInitInfo batchInitInfo, DynamicObject book) {
		comassistSize = batchInitInfo.getComassist().size();
		localCur = LocalCurrencyConfigService.queryEnableCurrencies();
		Map<InitBalKey, InitBalInfo> infos = updateBal(batchInitInfo, book);
		process(infos); // 数据处理
		store(infos); // 数据保存
	}

	/**
	 * Deletes, inserts and updates are buffered and flushed once a buffer reaches 2000. The check
	 * runs after each whole key, so one key with many rows can push a batch past 2000 before it is
	 * flushed. At the end the remaining deletes, then inserts, then updates are written.
	 */
	protected void store(Map<InitBalKey, InitBalInfo> infos) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(getEntityName());
		List<Object> deletes = new ArrayList<Object>(2000);
		List<DynamicObject> inserts = new ArrayList<DynamicObject>(2000);
		List<Object[]> updates = new ArrayList<Object[]>(2000);

		StringBuilder sb = new StringBuilder("update ");
		sb.append(this.getTableName());
		// The parameter order is fixed by this text: the base values from getNocurValues, then
		// four values per currency in the same loop order, then the end period and fid. Any change
		// here must be mirrored where the params are built.
		sb.append(" set fbeginqty=?,fbeginfor=?,fbeginlocal=?,fendqty=?,fendfor=?,fendlocal=?,");
		sb.append(" fyeardebitqty=?,fyeardebitfor=?,fyeardebitlocal=?,fyearcreditqty=?,fyearcreditfor=?,fyearcreditlocal=?");

		for (LocalCurrencyConfigVO cur : localCur) {
			sb.append(",").append(cur.getBalanceField(MCT.BEGIN).getDbId()).append("=?,").append(cur.getBalanceField(MCT.END).getDbId()).append("=?,")
					.append(cur.getBalanceField(MCT.YEAR_DEBIT).getDbId()).append("=?,").append(cur.getBalanceField(MCT.YEAR_CREDIT).getDbId()).append("=?");
		}
		sb.append(",fendperiodid=? where fid=?");
		for (Entry<InitBalKey, InitBalInfo> infosEntry : infos.entrySet()) {
			InitBalInfo initBalInfo = infosEntry.getValue();
			deletes.addAll(initBalInfo.getRmvList());
			inserts.addAll(initBalInfo.getInserts());
			for (BalInfo updateInfo : initBalInfo.getUpdateList()) {
				// Base values, four per currency, then the end period and the primary key, matching
				// the placeholders in sb.
				List<Object> params = new ArrayList<Object>(updateInfo.getNocurValues().length + localCur.size() * 4 + 2);
				for (Object val : updateInfo.getNocurValues()) {
					params.add(val);
				}
				for (LocalCurrencyConfigVO cur : localCur) {
					params.add(updateInfo.getMulCurBal().get(cur.getBalanceField(MCT.BEGIN).getMetaId()));
					params.add(updateInfo.getMulCurBal().get(cur.getBalanceField(MCT.END).getMetaId()));
					params.add(updateInfo.getMulCurBal().get(cur.getBalanceField(MCT.YEAR_DEBIT).getMetaId()));
					params.add(updateInfo.getMulCurBal().get(cur.getBalanceField(MCT.YEAR_CREDIT).getMetaId()));
				}
				params.add(updateInfo.getEndperiod());
				params.add(updateInfo.getId()); // 主键
				updates.add(params.toArray());
			}
			if (deletes.size() >= 2000) {
				BusinessDataWriter.delete(entityType, deletes.toArray());
				deletes.clear();
			}
			if (inserts.size() >= 2000) {
				BusinessDataWriter.save(entityType, inserts.toArray());
				inserts.clear();
			}
			if (updates.size() >= 2000) {
				// Pending deletes are flushed before a batch of updates so removals are written
				// ahead of these updates.
				if (!deletes.isEmpty()) {
					BusinessDataWriter.delete(entityType, deletes.toArray());
					deletes.clear();
				}
				executeBatchCur(FI, sb.toString(), updates);
				updates.clear();
			}
		}
		if (!deletes.isEmpty()) {
			BusinessDataWriter.delete(entityType, deletes.toArray());
			deletes.clear();
		}
		if (!inserts.isEmpty()) {
			BusinessDataWriter.save(entityType, inserts.toArray());
			inserts.clear();
		}
		if (!updates.isEmpty()) {
			DB.executeBatch(FI, sb.toString(), updates);
			updates.clear();
		}
	}

	/**
	 * Sets each period row's end period to the next surviving row's period, walking backwards from
	 * the last row, and sorts rows into updates or removals. Example with rows p1, p2, p3 where p2
	 * is all zero: p3 gets MAX_PERIOD and is kept, so lastPeriod becomes p3. p2 gets p3 but is
	 * removed, and p1 also gets p3, so the kept rows cover the gap.
	 */
	private void process(Map<InitBalKey, InitBalInfo> infos) {
		for (Entry<InitBalKey, InitBalInfo> infosEntry : infos.entrySet()) {
			InitBalInfo initBalInfo = infosEntry.getValue();
			List<BalInfo> infoTemps = initBalInfo.getInfoTemp();
			long lastPeriod = GLUtil.MAX_PERIOD;
			for (int i = infoTemps.size() - 1; i >= 0; i--) { // 倒序更新期末期间
				BalInfo balInfo = infoTemps.get(i);
				balInfo.setEndperiod(lastPeriod);
				// A row with no values at all also counts as all zero and is removed.
				boolean isAllZero = true;
				for (BigDecimal val : balInfo.getAllValues()) {
					if (val.compareTo(BigDecimal.ZERO) != 0) {
						// Only a kept row moves lastPeriod, so the earlier row's end period skips
						// over removed rows.
						lastPeriod = balInfo.getPeriod();
						initBalInfo.getUpdateList().add(balInfo);
						isAllZero = false;
						break;
					}
				}
				if (isAllZero) {
					// 全为0，则删除该余额
					initBalInfo.getRmvList().add(balInfo.getId());
				}
			}
		}
	}

	/**
	 * Matches balance rows to opening-balance keys by watching for a key change between
	 * consecutive rows, so getBalData must return rows grouped by key and in ascending period
	 * order within a key. initBals shrinks as each key is finished; whatever is left after the
	 * loop has no balance rows and gets a fresh record.
	 */
	protected Map<InitBalKey, InitBalInfo> updateBal(BatchInitInfo batchInitInfo, DynamicObject book) {
		Map<InitBalKey, InitBalInfo> infos = new HashMap<InitBalKey, InitBalInfo>(1000);
		long org = book.getLong(GLField.id_("org"));
		long bookType = book.getLong(GLField.id_("bookstype"));
		long startPeriodId = book.getLong(GLField.id_("startperiod"));
		Map<InitBalKey, InitBalInfo> initBals = copyAndInitBal(batchInitInfo.getInitBal());
		DataSet balSet = getBalData(batchInitInfo, book);
		InitBalKey lastKey = null;
		InitBalInfo initBalInfo = null;
		// When true, the remaining rows of the current key are skipped: either no new record could
		// be built, or the start-period row already matches the opening values.
		boolean isContinue = false;
		for (Row row : balSet) {
			InitBalKey key = getKey(row, org, bookType);
			if (key.equals(lastKey) && isContinue) {
				lastKey = key;
				continue;
			}
			// Removing a finished key is how keys that had balance rows are told apart from those
			// that had none, which are handled after the loop.
			if (!key.equals(lastKey)) {// 切换到新的key时，移除上一个key
				initBals.remove(lastKey);
			}
			// Keys absent from the opening data are left unchanged; lastKey still advances so the
			// next key change is detected.
			if (!initBals.containsKey(key)) {
				lastKey = key;
				continue;
			}
			long periodId = row.getLong("period");
			if (!key.equals(lastKey)) {// 每个key的首条记录
				isContinue = false;
				initBalInfo = initBals.get(key);
				initBalInfo.setExist(true);
				// If the first existing row is later than the start period, a new record for the
				// start period is inserted, ending at that first row's period. The existing rows
				// are then recomputed from the opening values.
				if (periodId != startPeriodId) { // 记录不是启用期间
					DynamicObject newBal = newBalance(initBalInfo, startPeriodId, periodId);
					if (newBal == null) {
						logger.info("initbalance is null,key=" + key);
						isContinue = true;
						lastKey = key;
						continue;
					}
					initBalInfo.getInserts().add(newBal);
				} else if (!isBalChange(initBalInfo, row)) {
					isContinue = true;// items无变化继续
					lastKey = key;
					continue;
				}
				infos.put(key, initBalInfo);
			}
			if (initBalInfo == null) {
				continue;
			}
			BalInfo balInfo = getBalInfo(initBalInfo, row, periodId);
			initBalInfo.getInfoTemp().add(balInfo);
			initBalInfo.setLastPeriodId(periodId);
			lastKey = key;
		}
		// 移除最后一个key
		initBals.remove(lastKey);
		// Keys left here had no balance rows, so a start-period record with the open-ended
		// MAX_PERIOD end is inserted. A null from newBalance drops the key.
		if (!initBals.isEmpty()) { // 余额表中不存在记录的期初数据
			for (Entry<InitBalKey, InitBalInfo> entry : initBals.entrySet()) {
				InitBalInfo itBalInfo = entry.getValue();
				// 使用最大期间
				DynamicObject newBal = newBalance(itBalInfo, startPeriodId, GLUtil.MAX_PERIOD);
				if (newBal != null) {
					itBalInfo.getInserts().add(newBal);
					infos.put(entry.getKey(), itBalInfo);
				}
			}
		}
		return infos;
	}

	/**
	 * updateBal removes entries from the returned map, so it must be a modifiable map.
	 */
	protected abstract Map<InitBalKey, InitBalInfo> copyAndInitBal(Map<InitBalKey, InitBalInfo> initBals);

	/**
	 * Builds one recomputed period row and advances initBalInfo's running totals. The begin value
	 * is the previous running end, and the new end is that end plus debit minus credit. For
	 * example, an end of 100 with debit 30 and credit 10 gives a begin of 100 and an end of 120.
	 * The same steps are repeated per currency in mulCurBal.
	 */
	private BalInfo getBalInfo(InitBalInfo initBalInfo, Row row, long periodId) {
		BalInfo balInfo = new BalInfo(row, localCur);
		// 传递期初
		balInfo.setBeginfor(initBalInfo.getEndfor());
		balInfo.setBeginqty(initBalInfo.getEndqty());
		balInfo.setBeginlocal(initBalInfo.getEndlocal());
		// Period ids with the same quotient by GLUtil.YEAR_PERIOD_L count as the same year. In
		// that case year totals accumulate; otherwise they restart from this period's amounts.
		boolean isCurrYear = (periodId / GLUtil.YEAR_PERIOD_L) == (initBalInfo.getLastPeriodId() / GLUtil.YEAR_PERIOD_L);
		if (isCurrYear) {
			initBalInfo.setYeardebitfor(initBalInfo.getYeardebitfor().add(balInfo.getDebitfor()));
			initBalInfo.setYeardebitqty(initBalInfo.getYeardebitqty().add(balInfo.getDebitqty()));
			initBalInfo.setYeardebitlocal(initBalInfo.getYeardebitlocal().add(balInfo.getDebitlocal()));
			initBalInfo.setYearcreditfor(initBalInfo.getYearcreditfor().add(balInfo.getCreditfor()));
			initBalInfo.setYearcreditqty(initBalInfo.getYearcreditqty().add(balInfo.getCreditqty()));
			initBalInfo.setYearcreditlocal(initBalInfo.getYearcreditlocal().add(balInfo.getCreditlocal()));
		} else { // 跨年度处理
			initBalInfo.setYeardebitfor(balInfo.getDebitfor());
			initBalInfo.setYeardebitqty(balInfo.getDebitqty());
			initBalInfo.setYeardebitlocal(balInfo.getDebitlocal());
			initBalInfo.setYearcreditfor(balInfo.getCreditfor());
			initBalInfo.setYearcreditqty(balInfo.getCreditqty());
			initBalInfo.setYearcreditlocal(balInfo.getCreditlocal());
		}
		balInfo.setYeardebitqty(initBalInfo.getYeardebitqty());
		balInfo.setYeardebitfor(initBalInfo.getYeardebitfor());
		balInfo.setYeardebitlocal(initBalInfo.getYeardebitlocal());
		balInfo.setYearcreditqty(initBalInfo.getYearcreditqty());
		balInfo.setYearcreditfor(initBalInfo.getYearcreditfor());
		balInfo.setYearcreditlocal(initBalInfo.getYearcreditlocal());
		initBalInfo.setEndqty(initBalInfo.getEndqty().add(balInfo.getDebitqty()).subtract(balInfo.getCreditqty()));
		initBalInfo.setEndfor(initBalInfo.getEndfor().add(balInfo.getDebitfor()).subtract(balInfo.getCreditfor()));
		initBalInfo.setEndlocal(initBalInfo.getEndlocal().add(balInfo.getDebitlocal()).subtract(balInfo.getCreditlocal()));
		balInfo.setEndqty(initBalInfo.getEndqty());
		balInfo.setEndfor(initBalInfo.getEndfor());
		balInfo.setEndlocal(initBalInfo.getEndlocal());
		// Within each currency the order matters: the begin value must be read before the running
		// end is advanced, and the row's year and end values are copied after the running totals
		// are updated.
		for (LocalCurrencyConfigVO cur : localCur) {
			balInfo.getMulCurBal().put(cur.getBalanceField(MCT.BEGIN).getMetaId(), adapterNonBigDecimal(initBalInfo.getMulCurBal(), cur, MCT.END));
			if (isCurrYear) {
				initBalInfo.getMulCurBal().put(cur.getBalanceField(MCT.YEAR_DEBIT).getMetaId(),
						adapterNonBigDecimal(initBalInfo.getMulCurBal(), cur, MCT.YEAR_DEBIT).add(adapterNonBigDecimal(balInfo.getMulCurBal(), cur, MCT.DEBIT)));
				initBalInfo.getMulCurBal().put(cur.getBalanceField(MCT.YEAR_CREDIT).getMetaId(),
						adapterNonBigDecimal(initBalInfo.getMulCurBal(), cur, MCT.YEAR_CREDIT).add(adapterNonBigDecimal(balInfo.getMulCurBal(), cur, MCT.CREDIT)));
			} else { // 跨年度处理
				initBalInfo.getMulCurBal().put(cur.getBalanceField(MCT.YEAR_DEBIT).getMetaId(), adapterNonBigDecimal(balInfo.getMulCurBal(), cur, MCT.DEBIT));
				initBalInfo.getMulCurBal().put(cur.getBalanceField(MCT.YEAR_CREDIT).getMetaId(), adapterNonBigDecimal(balInfo.getMulCurBal(), cur, MCT.CREDIT));
			}
			balInfo.getMulCurBal().put(cur.getBalanceField(MCT.YEAR_DEBIT).getMetaId(), adapterNonBigDecimal(initBalInfo.getMulCurBal(), cur, MCT.YEAR_DEBIT));
			balInfo.getMulCurBal().put(cur.getBalanceField(MCT.YEAR_CREDIT).getMetaId(), adapterNonBigDecimal(initBalInfo.getMulCurBal(), cur, MCT.YEAR_CREDIT));
			initBalInfo.getMulCurBal().put(cur.getBalanceField(MCT.END).getMetaId(),
					adapterNonBigDecimal(initBalInfo.getMulCurBal(), cur, MCT.END).add(adapterNonBigDecimal(balInfo.getMulCurBal(), cur, MCT.DEBIT))
							.subtract(adapterNonBigDecimal(balInfo.getMulCurBal(), cur, MCT.CREDIT)));
			balInfo.getMulCurBal().put(cur.getBalanceField(MCT.END).getMetaId(), adapterNonBigDecimal(initBalInfo.getMulCurBal(), cur, MCT.END));
		}
		return balInfo;
	}

	/**
	 * Treats a missing currency entry as zero so the running sums never add null.
	 */
	private BigDecimal adapterNonBigDecimal(Map<String, BigDecimal> mulCurBal, LocalCurrencyConfigVO cur, MCT mct) {
		return mulCurBal.get(cur.getBalanceField(mct).getMetaId()) == null ? BigDecimal.ZERO
				: mulCurBal.get(cur.getBalanceField(mct).getMetaId());
	}

	/**
	 * Same null-to-zero rule, reading the currency column from a balance row.
	 */
	private BigDecimal adapterNonBigDecimal(Row row, LocalCurrencyConfigVO cur, MCT mct) {
		return row.getBigDecimal(cur.getBalanceField(mct).getMetaId()) == null ? BigDecimal.ZERO
				: row.getBigDecimal(cur.getBalanceField(mct).getMetaId());

	}

	/**
	 * Uses compareTo, so values like 0.00 also count as zero.
	 */
	protected boolean isZero(BigDecimal decimal) {
		return decimal.compareTo(BigDecimal.ZERO) == 0;
	}

	/**
	 * Rows must come grouped by key and ordered by ascending period, since recomputation and
	 * end-period linking assume that order.
	 */
	protected abstract DataSet getBalData(BatchInitInfo batchInitInfo, DynamicObject book);

	/**
	 * Returns false, meaning unchanged, only when the row's begin values equal the opening values.
	 * The row's year totals minus this period's amounts must also equal the opening year totals,
	 * both for the base amounts and for each currency. For example, a row with yeardebitfor 500
	 * and debitfor 200 matches an opening yeardebitfor of 300.
	 */
	protected boolean isBalChange(InitBalInfo initBal, Row bal) {
		if (initBal.getBeginqty().compareTo(bal.getBigDecimal("beginqty")) == 0 && initBal.getBeginfor().compareTo(bal.getBigDecimal("beginfor")) == 0
				&& initBal.getBeginlocal().compareTo(bal.getBigDecimal("beginlocal")) == 0) {
			BigDecimal ydq = initBal.getYeardebitqty();
			BigDecimal ydf = initBal.getYeardebitfor();
			BigDecimal ydl = initBal.getYeardebitlocal();
			BigDecimal ycq = initBal.getYearcreditqty();
			BigDecimal ycf = initBal.getYearcreditfor();
			BigDecimal ycl = initBal.getYearcreditlocal();
			BigDecimal debitqty = bal.getBigDecimal("yeardebitqty").subtract(bal.getBigDecimal("debitqty"));
			BigDecimal debitfor = bal.getBigDecimal("yeardebitfor").subtract(bal.getBigDecimal("debitfor"));
			BigDecimal debitlocal = bal.getBigDecimal("yeardebitlocal").subtract(bal.getBigDecimal("debitlocal"));
			BigDecimal creditqty = bal.getBigDecimal("yearcreditqty").subtract(bal.getBigDecimal("creditqty"));
			BigDecimal creditfor = bal.getBigDecimal("yearcreditfor").subtract(bal.getBigDecimal("creditfor"));
			BigDecimal creditlocal = bal.getBigDecimal("yearcreditlocal").subtract(bal.getBigDecimal("creditlocal"));
			if (debitqty.compareTo(ydq) == 0 && debitfor.compareTo(ydf) == 0 && debitlocal.compareTo(ydl) == 0 && creditqty.compareTo(ycq) == 0
					&& creditfor.compareTo(ycf) == 0 && creditlocal.compareTo(ycl) == 0) {
				for (LocalCurrencyConfigVO cur : localCur) {
					BigDecimal mulBeginLocal = adapterNonBigDecimal(bal, cur, MCT.BEGIN);
					BigDecimal mulYearDebitLocal = adapterNonBigDecimal(bal, cur, MCT.YEAR_DEBIT);
					BigDecimal mulDebitLocal = adapterNonBigDecimal(bal, cur, MCT.DEBIT);
					BigDecimal mulYearCreditLocal = adapterNonBigDecimal(bal, cur, MCT.YEAR_CREDIT);
					BigDecimal mulCreditLocal = adapterNonBigDecimal(bal, cur, MCT.CREDIT);

					if (!(initBal.getMulCurBal().get(cur.getBalanceField(MCT.BEGIN).getMetaId()).compareTo(mulBeginLocal) == 0
							&& initBal.getMulCurBal().get(cur.getBalanceField(MCT.YEAR_DEBIT).getMetaId()).compareTo(mulYearDebitLocal.subtract(mulDebitLocal)) == 0
							&& initBal.getMulCurBal().get(cur.getBalanceField(MCT.YEAR_CREDIT).getMetaId()).compareTo(mulYearCreditLocal.subtract(mulCreditLocal)) == 0)) {
						return true;
					}
				}
				return false;
			}
			return true;
		}
		return true;
	}

	private void executeBatchCur(DBRoute gl, String sql, List<Object[]> updates) {
		DB.executeBatch(gl, sql, updates);
	}

	/**
	 * A null return tells updateBal to skip the key. periodId becomes the end period of the new
	 * record: the first existing row's period, or MAX_PERIOD when none exists.
	 */
	protected abstract DynamicObject newBalance(InitBalInfo initBalInfo, Long startPeriodId, Long periodId);

	/**
	 * Keys must use equals consistently with the keys in the opening data, because matching and
	 * key-change detection both depend on it.
	 */
	abstract InitBalKey getKey(Row row, long org, long bookType);

	protected abstract String getTableName();

	protected abstract String getEntityName();

}
