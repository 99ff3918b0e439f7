/*
 * Expands one group summary row into its detail rows from gl_balance. The constructor narrows org,
 * currency and account to the group, falling back to all entity orgs and to the query's currency,
 * then runs the query once through getRawDs and wraps the result in an iterator that turns each
 * row into a StreamBalRow; getData only hands that iterator back. getRawDs reuses the main balance
 * source's field list and base filters, replaces their org, currency and account conditions
 * through replaceFilter, and sorts with getOrderBys.
 */
package kd.fi.gl.report.accbalance.v2.ds.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.AccBalQueryUtil;
import kd.fi.gl.report.accbalance.v2.ds.IDataSource;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;
import kd.fi.gl.report.accbalance.v2.model.StreamBalRow;

/**
 * 余额表流水数据
 */
public class DetailBalanceDS implements IDataSource {

	/**
	 * Built once in the constructor, so every getData call returns this same iterator, which can
	 * be walked only once.
	 */
	private final Iterator<IBalanceRow> inner;

	public DetailBalanceDS(final BalSumGroup balSumGroup, final AccBalQueryContext context) {

		long currencyId = balSumGroup.getCurrencyId();
		final long selectCur = context.getQueryParam().getCurrency();
		// Example: group currency 0 and selected currency 5 gives currency 5; if both are 0 or
		// less, curIds stays empty and no currency filter is added.
		if (currencyId <= 0 && selectCur > 0) {
			// 汇总行无币别时使用查询条件中的币别
			currencyId = selectCur;
		}

		// 从组汇总行向下展开
		final List<Long> orgs = balSumGroup.getOrgId() <= 0
				? context.getEntityOrgIds() : Collections.singletonList(balSumGroup.getOrgId());
		final List<Long> curIds = currencyId > 0
				? Collections.singletonList(currencyId) : Collections.emptyList();
		// Maps the group's account id to its long number, then to the master ids stored under that
		// long number for the entity orgs.
		final List<Long> acctMids = context.getEOrgAcctMidsByLongNum(
				context.getLongNumByMid(balSumGroup.getAccountId()));

		this.inner = AccBalQueryUtil.createItr(getRawDs(orgs, curIds, acctMids, context),
				row -> new StreamBalRow(row, context, true));
	}

	static DataSet getRawDs(final List<Long> org, final List<Long> currency,
							final List<Long> account, final AccBalQueryContext context)
	{
		final MulOrgQPRpt queryParam = context.getQueryParam();
		final StateChart stateChart = context.getStateChart();
		final List<String> selectFields = AccBalanceDS
				.getSelectFields(queryParam, stateChart);
		// The list from AccBalanceDS.getSelectFields is added to directly, so it must be mutable;
		// assgrp is selected even when the assist column is hidden.
		selectFields.add("assgrp");
		final String fields = String.join(", ", selectFields);

		final List<QFilter> baseFilters = AccBalQueryUtil.getBalBaseFilters(queryParam, org, account);
		// The base filters are built from the same org and account lists before their org,
		// currency and account conditions are swapped out.
		final List<QFilter> filters = replaceFilter(baseFilters, org, currency, account);

		String orderBys = getOrderBys(stateChart, context.getCommonAssistKeys());
		return QueryServiceHelper.queryDataSet("AccBalanceDS#getDs",
				"gl_balance", fields, filters.toArray(new QFilter[0]), orderBys);
	}

	private static final Set<String> SUM_FIELDS = new HashSet<>(Arrays.asList(
			"org", "currency", "account"));

	static List<QFilter> replaceFilter(final List<QFilter> baseFilters,
							   final List<Long> org, final List<Long> currency,
							   final List<Long> account)
	{
		// Drops every filter on org, currency or account, whatever its operator, so only the
		// passed lists constrain these fields; an empty list leaves that field unfiltered.
		baseFilters.removeIf(filter -> SUM_FIELDS.contains(filter.getProperty()));

		if (CollectionUtils.isNotEmpty(org)) {
			baseFilters.add(new QFilter("org", QCP.in, org));
		}
		if (CollectionUtils.isNotEmpty(currency)) {
			baseFilters.add(new QFilter("currency", QCP.in, currency));
		}
		if (CollectionUtils.isNotEmpty(account)) {
			baseFilters.add(new QFilter("account", QCP.in, account));
		}
		return baseFilters;
	}

	/**
	 * Example: assist shown, quantity hidden, common keys [a, b] gives "assgrp,a,b"; with nothing
	 * shown and no keys the result is an empty string.
	 */
	static String getOrderBys(final StateChart stateChart, final List<String> comAssists) {
		final List<String> orderBys = new ArrayList<>();
		if (stateChart.isShowAssist()) {
			orderBys.add("assgrp");
		}
		if (stateChart.isShowQty()) {
			orderBys.add("measureunit");
		}
		orderBys.addAll(comAssists);
		return String.join(",", orderBys);
	}

	@Override
	public Iterator<IBalanceRow> getData() {
		return this.inner;
	}
}
