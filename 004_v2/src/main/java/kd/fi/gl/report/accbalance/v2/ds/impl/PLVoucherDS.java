/*
 * Reads voucher entries from gl_voucher for the orgs and account master ids in the current
 * context, from the first period of the start period's year through the end period. It keeps only
 * vouchers with billstatus B or C and sourcetype "1", and turns each row into a StreamPLVchRow.
 * Entry fields are selected under entries.* and aliased to flat names such as account, currency
 * and assgrp.
 */
package kd.fi.gl.report.accbalance.v2.ds.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.AccBalQueryUtil;
import kd.fi.gl.report.accbalance.v2.ds.IDataSource;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;
import kd.fi.gl.report.accbalance.v2.model.StreamPLVchRow;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.MulCurReportUtil;

/**
 * gl_voucher对应的DS数据源，取本年年初至结束期间的损益结转凭证
 */
public class PLVoucherDS implements IDataSource {

	public static PLVoucherDS getInstance() {
		return new PLVoucherDS();
	}

	@Override
	public Iterator<IBalanceRow> getData() {
		final AccBalQueryContext context = AccBalQueryContext.getCurrent();
		// Like the other sources, this reads the context at call time, so it must run while a
		// current context is set.
		return AccBalQueryUtil.createItr(getDs(context), row -> new StreamPLVchRow(row, context));
	}

	private DataSet getDs(final AccBalQueryContext context) {
		final MulOrgQPRpt queryParam = context.getQueryParam();
		final List<QFilter> filters = getFilters(queryParam, context.getEntityOrgIds(), context.getAcctMids());
		String selectFields = String.join(", ", getSelectFields(queryParam, context.getStateChart()));
		return QueryServiceHelper.queryDataSet("PLVoucherDS",
				"gl_voucher", selectFields, filters.toArray(new QFilter[0]), null);
	}

	private List<QFilter> getFilters(final MulOrgQPRpt qpRpt, final List<Long> orgIds, final List<Long> acctMids) {
		List<QFilter> filters = new ArrayList<>();
		filters.add(new QFilter("org", QCP.in, orgIds));
		filters.add(new QFilter("booktype", QCP.equals, qpRpt.getBookType()));
		// Example: a start period in the middle of a year still gives that year's first period as
		// the lower bound, so amounts since the year's start are included.
		DynamicObject curYearMinPeriod = GLUtil.getCurYearMinPeriod(qpRpt.getStartPeriod());
		filters.add(new QFilter("period", QCP.large_equals, curYearMinPeriod.getPkValue()));
		filters.add(new QFilter("period", QCP.less_equals, qpRpt.getEndPeriod()));
		// Applied even when acctMids is empty, unlike PLInitBalanceDS, which skips the account
		// filter in that case.
		filters.add(new QFilter("entries.account.masterid", QCP.in, acctMids));
		if (!qpRpt.isSynCurrency() && !qpRpt.isAllCurrency()) {
			filters.add(new QFilter("entries.currency", QCP.equals, qpRpt.getCurrency()));
		}
		filters.add(new QFilter("billstatus", QCP.in, new String[]{"B", "C"}));
		filters.add(new QFilter("sourcetype", QCP.equals, "1"));
		// Assist keys get the entries. prefix because the values are stored on voucher entries.
		filters.addAll(qpRpt.getComAssistFiltersForBill(key -> "entries." + key));
		return filters;
	}

	private List<String> getSelectFields(final MulOrgQPRpt qpRpt, final StateChart stateChart) {
		List<String> sels = new ArrayList<>();
		sels.add("entries.account.masterid account");
		// Assist columns are selected only when assist values were given, while their filters
		// above are added either way.
		if (!qpRpt.getComAssistValsList().isEmpty()) {
			qpRpt.getCommonAssistKeys().forEach(key -> sels.add("entries." + key + " " + key));
		}
		if (stateChart.isShowOrg()) {
			sels.add("org org");
		}
		if (stateChart.isShowAssist()) {
			sels.add("entries.assgrp assgrp");
		}
		// The date range can span several periods, so each row keeps its period.
		sels.add("period");
		sels.addAll(MulCurReportUtil.getVoucherLocalAmountFields(qpRpt.getLocaleCurType()));
		if (stateChart.isQueryCurrency()) {
			sels.add("entries.currency currency");
			sels.add("entries.debitori debitfor");
			sels.add("entries.creditori creditfor");
		}
		if (stateChart.isShowQty()) {
			// Quantity is split by entry direction: entrydc '1' gives debitqty, '-1' gives
			// creditqty; a credit entry with quantity 3 yields debitqty 0.0 and creditqty 3.
			sels.add("case when entries.entrydc ='1' then entries.quantity else 0.0 end as debitqty");
			sels.add("case when entries.entrydc ='-1' then entries.quantity else 0.0 end as creditqty");
			sels.add("entries.measureunit measureunit");
		}
		return sels;
	}

}
