package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Queries shared by the balance data-check tasks.
 */
public class BalanceCheckHelper {
    private static final DBRoute GL = DBRoute.of("gl");

    /**
     * Detail rows whose end amounts are not begin plus debit minus credit, in local, foreign or
     * quantity terms. Parameters: org, book type, the last period, the first period.
     */
    private static final String BAL_PERIOD_SQL = "select fid from t_gl_balance where forgid = ? and fbooktypeid = ?"
            + " and fperiodid <= ? and fendperiodid >= ?"
            + " and (fendlocal <> fbeginlocal + fdebitlocal - fcreditlocal or fendfor <> fbeginfor + fdebitfor - fcreditfor"
            + " or fendqty <> fbeginqty + fdebitqty - fcreditqty)";

    /**
     * Cash-flow rows of the period in the base currency whose foreign and local amounts differ.
     * Parameters: org, book type, base currency, period, period.
     */
    private static final String CF_FLOW_SQL = "select fid from t_gl_cashflow where forgid = ? and fbooktypeid = ?"
            + " and fcurrencyid = ? and fperiodid <= ? and fendperiodid >= ?"
            + " and (famountfor <> famountlocal or fyearamountfor <> fyearamountlocal)";

    /**
     * The enabled account books, of one org or of all orgs when orgId is null, with org,
     * bookstype, curperiod, basecurrency and startperiod.
     */
    public static DynamicObjectCollection getAllBooks(Long orgId) {
        // Only enabled books are returned.
        QFilter filter = new QFilter("enable", "=", Boolean.TRUE);
        if (orgId != null) {
            filter.and(new QFilter("org", "=", orgId));
        }
        // Sorted by org, then book type.
        return QueryServiceHelper.query("gl_accountbook", "id,org,bookstype,curperiod,basecurrency,startperiod",
                new QFilter[]{filter}, "org,bookstype");
    }

    /**
     * One "bal-id:ID;" text for each detail balance row in the period range whose end amounts do
     * not follow from its begin, debit and credit amounts.
     */
    public static List<String> checkBalPeriod(long orgId, long bookTypeId, long fromPeriodId, long toPeriodId) {
        List<String> errors = new ArrayList<>();
        // The bind order follows the SQL, not the parameters: toPeriodId goes to fperiodid <= ?
        // and fromPeriodId to fendperiodid >= ?.
        try (DataSet ds = DB.queryDataSet("checkBalPeriod", GL, BAL_PERIOD_SQL, new Object[]{orgId, bookTypeId, toPeriodId, fromPeriodId})) {
            for (Row row : ds) {
                // For example, "bal-id:123;" for row 123.
                errors.add("bal-id:" + row.getLong("fid") + ";");
            }
        }
        return errors;
    }

    /**
     * The ids of the cash-flow balance rows of the period, in the base currency, whose foreign
     * amounts differ from their local amounts.
     */
    public static List<String> checkCfitemFlow(long orgId, long bookTypeId, long baseCurrencyId, long periodId) {
        List<String> ids = new ArrayList<>();
        // periodId is bound twice, so the row's span must include that period.
        try (DataSet ds = DB.queryDataSet("checkCfitemFlow", GL, CF_FLOW_SQL, new Object[]{orgId, bookTypeId, baseCurrencyId, periodId, periodId})) {
            for (Row row : ds) {
                // Plain ids, with no prefix.
                ids.add(String.valueOf(row.getLong("fid")));
            }
        }
        return ids;
    }
}
