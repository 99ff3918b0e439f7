/*
 * Flags account books whose t_gl_acctbalance figures disagree with summed t_gl_balance detail. For
 * each book from BalanceCheckHelper.getAllBooks, checkBalIsEquals runs CHECKSQL and collects
 * "org-booktype" for books returning any row. execute turns a non-empty result into a failed
 * "acctbalancecheck" record.
 */
package kd.fi.gl.checktools;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.gl.util.BalanceCheckHelper;

/**
 * 检查数据的错误.
 *
 */
public class AcctBalanceCheckTask implements FIDataCheckTask {
	private static final Log logger = LogFactory.getLog("kd.fi.gl.checktools.AcctBalanceCheckTask");
	private static final DBRoute GL = DBRoute.of("gl");
	/**
	 * The subquery groups t_gl_balance by the join's seven dimensions and sums local debit and
	 * credit. An acctbalance row with no matching group gets null sums, and a comparison with NULL
	 * is never true, so such a row is not reported.
	 */
	private static final String CHECKSQL = "select a.faccountid from t_gl_acctbalance a left join "
			+ " (  select fcomassist1id,fcomassist2id,faccounttableid,faccountid,fcurrencyid,fmeasureunitid,fperiodid,sum(fdebitlocal) debitlocal,sum(fcreditlocal) creditlocal "
			+ "  from t_gl_balance where forgid=? and fbooktypeid=? group by fcomassist1id,fcomassist2id,faccounttableid,faccountid,fcurrencyid,fmeasureunitid,fperiodid) b "
			+ "  on a.fcomassist1id=b.fcomassist1id and a.fcomassist2id=b.fcomassist2id and a.faccounttableid=b.faccounttableid and a.faccountid=b.faccountid and a.fcurrencyid=b.fcurrencyid "
			+ "  and a.fmeasureunitid=b.fmeasureunitid and a.fperiodid=b.fperiodid where a.forgid=? and a.FBOOKTYPEID=? and (debitlocal<> fdebitlocal or creditlocal<>fcreditlocal)";
	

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
		// An empty string means no mismatch; a check that threw returns its error.
		String err = checkBalIsEquals();
		if (err.length() > 0) {
			FIDataCheckUtil.saveResult("acctbalancecheck", "gl", false, ResManager.loadKDString("明细表和汇总表本期发生数据不对。", "AcctBalanceCheckTask_0", "fi-gl-common", new Object[0]), "kd.fi.gl.checktools.AcctBalanceCheckTask");
			checkResult = false;
			logger.info("balanceerrinfo:{}", err);
		}
		return checkResult;
	}

	private String checkBalIsEquals() {
		try {
			DynamicObjectCollection books = BalanceCheckHelper.getAllBooks(null);
			List<String> err = new ArrayList<>(100);
			for (DynamicObject book : books) {
				// Stopping mid-loop returns only the books checked so far, so a stopped run can
				// still return an empty string.
				if (FIDataCheckUtil.isStop()) {
					break;
				}
				long org = book.getLong("org");
				long bt = book.getLong("bookstype");
				// Parameters follow placeholder order: the subquery's org and book type first,
				// then the outer filter's.
				try (DataSet bal = DB.queryDataSet("checkBal", GL, CHECKSQL, new Object[]{org, bt, org, bt})) {
					// Only whether any row exists matters, so one mismatching account marks the
					// whole book, e.g. org 100, book type 1 gives "100-1".
					if (bal.hasNext()) {
						err.add(org + "-" + bt);
					}
				}
			}
            if (!err.isEmpty()) {
                return err.stream().collect(Collectors.joining(","));
            }
            return "";
		} catch (Exception e) {
			logger.error("###### gl-acct-balance execute error!" + e.getMessage());
			// The "error:" prefix keeps the result non-empty, so execute records a failure when a
			// query throws.
			return "error:" + e.getMessage();
		}
	}
}
