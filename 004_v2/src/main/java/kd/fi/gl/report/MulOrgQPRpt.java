package kd.fi.gl.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;

/**
 * Query parameters of a multi-org general-ledger report, read from the report's filter: the orgs
 * and book, the period range, the currency and the display options.
 */
public class MulOrgQPRpt implements Serializable {
    private static final long serialVersionUID = 1L;
    private final FilterInfo filter;
    private final List<Long> orgs;
    private final long porg;
    private final long bookType;
    private final long accountTable;
    private final long curLocal;
    private final List<Long> entityOrgs;
    private final CurType curType;

    public MulOrgQPRpt(FilterInfo filter) {
        this.filter = filter;
        // The orgs are comma-separated ids; an absent or blank value gives an empty list.
        this.orgs = ids(filter.getString("orgs"));
        // Without porg the first listed org is the main org, so the order of orgs matters; with no
        // orgs either, get(0) throws.
        this.porg = filter.getValue("porg") != null ? filter.getLong("porg") : orgs.get(0);
        this.bookType = filter.getLong("booktype");
        // The account table and local currency are those of the main org's book unless the filter
        // names them.
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "accounttable, basecurrency",
                new QFilter("org", "=", porg).and("bookstype", "=", bookType).toArray());
        // Filter values take precedence over the book's.
        this.accountTable = filter.getValue("accounttable") != null ? filter.getLong("accounttable")
                : book.getLong("accounttable");
        this.curLocal = filter.getValue("curlocal") != null ? filter.getLong("curlocal") : book.getLong("basecurrency");
        // Entity orgs: the queried orgs that keep a book of the book type.
        this.entityOrgs = AccSysUtil.getBookFromAccSys(new HashSet<>(orgs), bookType).stream()
                .map(b -> b.getOrgId()).distinct().sorted().collect(Collectors.toList());
        String cur = filter.getString("curtype");
        // Matched regardless of case, e.g. "foreign" gives FOREIGN. An absent value gives LOCAL;
        // an unknown name throws IllegalArgumentException.
        this.curType = cur == null ? CurType.LOCAL : CurType.valueOf(cur.toUpperCase());
    }

    private static List<Long> ids(String list) {
        List<Long> ids = new ArrayList<>();
        if (list != null && !list.trim().isEmpty()) {
            // Items are trimmed: " 1, 2" gives [1, 2]. A non-number or an empty item, as in
            // "1,,2", throws NumberFormatException.
            Arrays.stream(list.split(",")).map(String::trim).map(Long::valueOf).forEach(ids::add);
        }
        return ids;
    }

    public List<Long> getOrgs() {
        return orgs;
    }

    public long getPorg() {
        return porg;
    }

    public List<Long> getAllEntityOrgs() {
        return entityOrgs;
    }

    /**
     * The same list as getAllEntityOrgs.
     */
    public List<Long> getFilteredChildOrg() {
        return entityOrgs;
    }

    public long getOrgViewId() {
        return filter.getLong("orgview");
    }

    public long getBookType() {
        return bookType;
    }

    public long getAccountTable() {
        return accountTable;
    }

    public long getStartPeriod() {
        return filter.getLong("startperiod");
    }

    public long getEndPeriod() {
        return filter.getLong("endperiod");
    }

    public CurType getCurType() {
        return curType;
    }

    /** The currency asked for; 0 when all currencies are. */
    public long getCurrency() {
        // LOCAL and ALL both give 0; only a FOREIGN query names one currency.
        return curType == CurType.FOREIGN ? filter.getLong("currency") : 0L;
    }

    /** The local currency, whose amounts are shown; 0 when they are not. */
    public long getCurLocal() {
        return curLocal;
    }

    public long getCurRpt() {
        return filter.getLong("currpt");
    }

    /** The report currency's rate to the local currency (direct). */
    public java.math.BigDecimal getRptRate() {
        Object v = filter.getValue("rptrate");
        // An absent rate is 1, leaving amounts unchanged. The value is parsed from its text, so a
        // Number or a numeric String both work.
        return v == null ? java.math.BigDecimal.ONE : new java.math.BigDecimal(v.toString());
    }

    public String getLocaleCurType() {
        return filter.getString("localecurtype");
    }

    /** All currencies summed into the local currency. */
    public boolean isSynCurrency() {
        return curType == CurType.LOCAL;
    }

    /** Every currency on its own. */
    public boolean isAllCurrency() {
        return curType == CurType.ALL;
    }

    /** Whether original-currency amounts are asked for. */
    public boolean isQueryCurrency() {
        return curType != CurType.LOCAL;
    }

    public boolean isShowOrg() {
        return filter.getBoolean("showorg");
    }

    public boolean isShowOrgTree() {
        return filter.getBoolean("showorgtree");
    }

    public boolean isShowLeafAccount() {
        return filter.getBoolean("showleafaccount");
    }

    public boolean isShowAssist() {
        return filter.getBoolean("showassist");
    }

    public boolean isShowComassist() {
        return filter.getBoolean("showcomassist");
    }

    /** Each currency gets its own rows when every currency is asked for. */
    public boolean isShowCurrency() {
        return curType == CurType.ALL;
    }

    public boolean isShowQty() {
        return filter.getBoolean("showqty");
    }

    public boolean isShowRpt() {
        return filter.getBoolean("showrpt");
    }

    public boolean isShowDataByDC() {
        return filter.getBoolean("showdatabydc");
    }

    public boolean isHideUnused() {
        return filter.getBoolean("hideunused");
    }

    public boolean isNoZeroAmount() {
        return filter.getBoolean("nozeroamount");
    }

    public boolean isNoZeroBalance() {
        return filter.getBoolean("nozerobalance");
    }

    public boolean isNoZeroYearBal() {
        return filter.getBoolean("nozeroyearbal");
    }

    /** The common assist keys shown, e.g. comassist1. */
    public List<String> getCommonAssistKeys() {
        List<String> keys = new ArrayList<>();
        String list = filter.getString("comassistkeys");
        // Keys are read only while showcomassist is on, so every common-assist method gives empty
        // results when it is off.
        if (isShowComassist() && list != null && !list.trim().isEmpty()) {
            Arrays.stream(list.split(",")).map(String::trim).forEach(keys::add);
        }
        return keys;
    }

    /** The values asked for each common assist key, in key order; empty when none are. */
    public List<List<Long>> getComAssistValsList() {
        List<List<Long>> vals = new ArrayList<>();
        getCommonAssistKeys().forEach(key -> {
            List<Long> ids = ids(filter.getString(key));
            // Keys without values are dropped, so a position here need not match the key's
            // position. E.g. keys [comassist1, comassist2] with values only for comassist2 give
            // one list.
            if (!ids.isEmpty()) {
                vals.add(ids);
            }
        });
        return vals;
    }

    /** One filter per common assist key with values, on the field the mapper names for the key. */
    public List<QFilter> getComAssistFiltersForBill(Function<String, String> keyMapper) {
        List<QFilter> filters = new ArrayList<>();
        getCommonAssistKeys().forEach(key -> {
            List<Long> ids = ids(filter.getString(key));
            if (!ids.isEmpty()) {
                // One "in" filter per key with values; keys without values add no filter, so they
                // do not restrict the bill.
                filters.add(new QFilter(keyMapper.apply(key), "in", ids));
            }
        });
        return filters;
    }
}
