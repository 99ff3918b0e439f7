/*
 * Reads the query options from a MulOrgQPRpt once, in the constructor, into final flags that the
 * report code then queries through getters. Several flags are combined here, not copied, so a
 * getter can be true when its own report option was off. The values never change, so later edits
 * to the query parameters are not seen.
 */
package kd.fi.gl.report.accbalance.v2.model;

import kd.fi.gl.report.CurType;
import kd.fi.gl.report.MulOrgQPRpt;

/**
 * 查询设置
 */
public class StateChart {
    private final boolean showOrg;
    private final boolean showOrgTree;
    private final boolean showLeafAccount;
    private final boolean showCurrency;
    private final boolean queryCurrency;
    private final boolean foreignCurr;// 原币
    private final boolean showRptCurr;// 汇率折算
    private final boolean showQty;
    private final boolean showAssist;
    private final boolean showComAssist;
    private final boolean queryAssgrp;
    private final boolean showByDc;

    private final boolean queryLocalCurrency;
    private final boolean queryMulLocalCur;
    private final boolean hideUnused;

    /**
     * Reads showOrgTree first because the next line uses it.
     */
    public StateChart(MulOrgQPRpt qpRpt) {
        showOrgTree = qpRpt.isShowOrgTree();
        // Showing the organization tree implies showing the organization column, even if the
        // organization option alone is off.
        showOrg = qpRpt.isShowOrg() || showOrgTree;
        showCurrency = qpRpt.isShowCurrency();
        queryCurrency = qpRpt.isQueryCurrency();
        foreignCurr = qpRpt.getCurType() == CurType.FOREIGN;
        showQty = qpRpt.isShowQty();
        showAssist = qpRpt.isShowAssist();
        showComAssist = qpRpt.isShowComassist();
        showLeafAccount = qpRpt.isShowLeafAccount();
        // Assist groups are queried only when assist display is on and at least one no-zero filter
        // (amount, balance or year balance) is set; with assist display off, this stays false
        // whatever the filters say.
        queryAssgrp = qpRpt.isShowAssist() && (qpRpt.isNoZeroAmount() || qpRpt.isNoZeroBalance()
            || qpRpt.isNoZeroYearBal());
        showByDc = qpRpt.isShowDataByDC();
        showRptCurr = qpRpt.isShowRpt();
        // True only for a positive local currency id, so 0 or a negative id means no single local
        // currency was chosen.
        queryLocalCurrency = qpRpt.getCurLocal() > 0L;
        String localeCurType = qpRpt.getLocaleCurType();
        // A null locale currency type counts as single local currency, and so does the exact text
        // "LocalCurrency"; any other value switches on multi-local-currency querying.
        queryMulLocalCur = localeCurType != null && !"LocalCurrency".equals(localeCurType);
        // Showing only leaf accounts also turns on hiding unused rows, whatever the hide-unused
        // option is.
        hideUnused = qpRpt.isHideUnused() || qpRpt.isShowLeafAccount();
    }

    public boolean isShowOrg() {
        return showOrg;
    }

    public boolean isShowOrgTree() {
        return showOrgTree;
    }

    public boolean isShowCurrency() {
        return showCurrency;
    }

    public boolean isShowQty() {
        return showQty;
    }

    public boolean isShowAssist() {
        return showAssist;
    }

    public boolean isShowComAssist() {
        return showComAssist;
    }

    public boolean isShowLeafAccount() {
        return showLeafAccount;
    }

    public boolean isQueryCurrency() {
        return queryCurrency;
    }

    public boolean isQueryAssgrp() {
        return queryAssgrp;
    }

    public boolean isShowByDc() {
        return showByDc;
    }

    public boolean isForeignCurr() {
        return foreignCurr;
    }

    public boolean isShowRptCurr() {
        return showRptCurr;
    }

    public boolean isQueryLocalCurrency() {
        return queryLocalCurrency;
    }

    public boolean isQueryMulLocalCur() {
        return queryMulLocalCur;
    }

    public boolean isHideUnused() {
        return hideUnused;
    }
}
