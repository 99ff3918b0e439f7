/*
 * Reads opening balances from gl_initbalance for accounts whose pltype is not "0", turning each
 * row into a StreamPLInitBalRow. getDs keeps only orgs whose account book for the query's book
 * type has finished initialization, builds filters from the query parameters, and picks columns by
 * what the StateChart shows. The query has no ordering.
 */
package kd.fi.gl.report.accbalance.v2.ds.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.AccBalQueryUtil;
import kd.fi.gl.report.accbalance.v2.ds.IDataSource;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;
import kd.fi.gl.report.accbalance.v2.model.StreamPLInitBalRow;
import kd.fi.gl.util.MulCurReportUtil;

/**
 * gl_initbalance对应的DS数据源
 */
public class PLInitBalanceDS implements IDataSource {

	/**
	 * Each call returns a new instance; the class keeps no fields, so instances are
	 * interchangeable.
	 */
	public static PLInitBalanceDS getInstance() {
		return new PLInitBalanceDS();
	}

	@Override
	public Iterator<IBalanceRow> getData() {
		// The context is fetched when getData runs, so a current context must be set at that
		// moment.
		final AccBalQueryContext context = AccBalQueryContext.getCurrent();
		return AccBalQueryUtil.createItr(getDs(context),
				row -> new StreamPLInitBalRow(row, context));
	}

	protected DataSet getDs(final AccBalQueryContext context) {
		final MulOrgQPRpt queryParam = context.getQueryParam();
		// Orgs whose book has isIsendinit false contribute no rows; if none qualify, the org
		// filter gets an empty list.
		final List<Long> orgIds = AccSysUtil
				.getBookFromAccSys(new HashSet<>(context.getEntityOrgIds()), queryParam.getBookType())
				.stream().filter(AccountBookInfo::isIsendinit)
				.map(AccountBookInfo::getOrgId)
				.collect(Collectors.toList());

		final List<QFilter> filters = getFilters(queryParam, orgIds, context.getAcctMids());
		return QueryServiceHelper.queryDataSet("PLInitBalanceDS", "gl_initbalance",
				String.join(", ", getSelectFields(queryParam, context.getStateChart())),
				filters.toArray(new QFilter[0]), null);
	}

	protected List<QFilter> getFilters(final MulOrgQPRpt qpRpt, final List<Long> orgIds,
			final List<Long> acctMids) {

		final List<QFilter> filters = new ArrayList<>();
		filters.add(new QFilter("org", QCP.in, orgIds));
		filters.add(new QFilter("booktype", QCP.equals, qpRpt.getBookType()));
		filters.add(new QFilter("accounttable", QCP.equals, qpRpt.getAccountTable()));
		// A single currency is filtered only when neither synthesized nor all currencies is
		// selected; otherwise every currency is read.
		if (!qpRpt.isSynCurrency() && !qpRpt.isAllCurrency()) {
			filters.add(new QFilter("currency", QCP.equals, qpRpt.getCurrency()));
		}
		// With no account master ids, accounts are limited only by the pltype condition below.
		if (CollectionUtils.isNotEmpty(acctMids)) {
			filters.add(new QFilter("account.masterid", QCP.in, acctMids));
		}
		filters.add(new QFilter("account.pltype", QCP.not_equals, "0"));
		// Assist filter keys are used unchanged because these fields sit on gl_initbalance itself,
		// unlike the voucher source, which prefixes them with entries.
		filters.addAll(qpRpt.getComAssistFiltersForBill(x -> x));

		return filters;
	}

	protected List<String> getSelectFields(final MulOrgQPRpt queryParam, final StateChart stateChart) {
		final List<String> fields = new ArrayList<>();
		if (stateChart.isShowOrg()) {
			fields.add("org");
		}
		fields.add("account.masterid account");
		fields.addAll(queryParam.getCommonAssistKeys());
		if (stateChart.isShowAssist()) {
			fields.add("assgrp");
		}

		fields.addAll(MulCurReportUtil.getInitBalanceLocalAmountFields(queryParam.getLocaleCurType()));

		// Foreign-currency year amounts are read only when querying by currency, and quantity
		// fields only when quantities are shown.
		if (stateChart.isQueryCurrency()) {
			fields.add("currency");
			fields.add("yeardebitfor");
			fields.add("yearcreditfor");
			fields.add("yearprofitdebitfor");
			fields.add("yearprofitcreditfor");
		}
		if (stateChart.isShowQty()) {
			fields.add("measureunit");
			fields.add("yeardebitqty");
			fields.add("yearcreditqty");
			fields.add("yearprofitdebitqty");
			fields.add("yearprofitcreditqty");
		}
		return fields;
	}

}
