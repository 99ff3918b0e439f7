/*
 * Checks that the voucher list plug-in's data provider returns vouchers in exactly the order of a
 * direct SQL query, under both values of the count switch and several org batching thresholds.
 * pages fetches from the provider 20 rows at a time, plain builds the expected id order straight
 * from t_gl_voucher, and flat joins the pages. A second test checks that the id queries page by
 * voucher rather than by entry row. Both system properties are cleared after each test so no
 * setting leaks into the next.
 */
package kd.fi.gl.formplugin.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.TestDb;
import kd.fi.gl.formplugin.voucher.list.query.impl.FirstPageQuery;
import kd.fi.gl.formplugin.voucher.list.query.impl.VoucherIdQuery;

class VoucherListQueryTest {
    private static final DBRoute ROUTE = DBRoute.of("test");
    /**
     * The system property the tests set to "false" or "true" to switch counting on or off.
     */
    private static final String ENHANCE = "gl.voucher.query.count.enhance.enable";
    /**
     * The system property for the org batch threshold; the tests try 100, 2 and 1.
     */
    private static final String THRESHOLD = "gl.hugein.threshold";

    @BeforeEach
    void seed() {
        TestDb.seed("voucherlist", "host/examples/voucherlist.sql");
    }

    @AfterEach
    void settingsBack() {
        System.clearProperty(ENHANCE);
        System.clearProperty(THRESHOLD);
    }

    /** The list's pages of 20, as the Host opens the voucher list with its plug-in. */
    private static List<List<Long>> pages(QFilter... filters) {
        ListView view = new ListView("gl_voucher");
        VoucherListPlugin plugin = new VoucherListPlugin();
        plugin.setView(view);
        // The page-row cache is keyed by this view's page and list before the plug-in builds its
        // provider.
        PageRowCacheUtils.setKeys(view.getPageId(), view.getBillList().getKey());
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(view.getBillList());
        // The plug-in puts its own provider into args, and all fetches below use that provider.
        plugin.beforeCreateListDataProvider(args);
        IListDataProvider provider = args.getListDataProvider();
        provider.getQueryBuilder().setEntityName("gl_voucher");
        provider.getQueryBuilder().setFilters(filters);
        List<List<Long>> pages = new ArrayList<>();
        // Pages are fetched while the last page came back full. With 48 rows this gives pages of
        // 20, 20 and 8. With exactly 40 rows it would add a third, empty page before stopping.
        for (int start = 0; pages.isEmpty() || pages.get(pages.size() - 1).size() == 20; start += 20) {
            pages.add(ids(provider.getData(start, 20)));
        }
        return pages;
    }

    private static List<Long> ids(DynamicObjectCollection rows) {
        return rows.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    private static List<Long> plain(String orgs) {
        // The expected order is org ascending, then period, booked date and bill number
        // descending, for book type 1 only; orgs is pasted into the SQL as given.
        return DB.query(ROUTE, "SELECT fid FROM t_gl_voucher WHERE forgid IN (" + orgs + ") AND fbooktypeid = 1"
                + " ORDER BY forgid, fperiodid DESC, fbookeddate DESC, fbillno DESC", rs -> {
                    List<Long> ids = new ArrayList<>();
                    while (rs.next()) {
                        ids.add(rs.getLong(1));
                    }
                    return ids;
                });
    }

    private static List<Long> flat(List<List<Long>> pages) {
        return pages.stream().flatMap(List::stream).collect(Collectors.toList());
    }

    @Test
    void pagesAreThePlainQuerysRowsWithAndWithoutCountsAndOrgBatches() {
        List<Long> expected = plain("1,2,3");
        // Four runs (threshold 100 and 2, each with counts off and on) must all give the same 48
        // ids split 20, 20 and 8.
        for (String threshold : new String[]{"100", "2"}) {
            for (String enhance : new String[]{"false", "true"}) {
                System.setProperty(THRESHOLD, threshold);
                System.setProperty(ENHANCE, enhance);
                List<List<Long>> pages = pages(new QFilter("org", "in", Arrays.asList(1L, 2L, 3L)), new QFilter("booktype", "=", 1L));
                assertEquals(Arrays.asList(20, 20, 8), pages.stream().map(List::size).collect(Collectors.toList()),
                        "threshold " + threshold + ", counts " + enhance);
                assertEquals(expected, flat(pages), "threshold " + threshold + ", counts " + enhance);
            }
        }
        // Orgs left out of the filter stay out of the batches and of the count ranges.
        System.setProperty(THRESHOLD, "1");
        System.setProperty(ENHANCE, "true");
        // With threshold 1 and only orgs 1 and 3 filtered, the result must match the plain query
        // over those two orgs alone.
        assertEquals(plain("1,3"), flat(pages(new QFilter("org", "in", Arrays.asList(1L, 3L)), new QFilter("booktype", "=", 1L))));
    }

    @Test
    void idQueriesPageVouchersNotEntryRows() {
        QueryBuilder query = new QueryBuilder();
        query.setEntityName("gl_voucher");
        query.setSelectFields("id,entries.seq");
        query.setFilters(new QFilter[]{new QFilter("org", "in", Arrays.asList(1L, 2L, 3L)), new QFilter("booktype", "=", 1L)});
        // Ordering by entries.seq as well yields one row per entry, so a voucher with several
        // entries spans several rows.
        query.setOrderBys("org,period desc,bookeddate desc,billno desc,entries.seq");
        query.setStart(20);
        query.setLimit(20);
        // Start 20 and limit 20 are expected to cover the 21st to 40th vouchers, so after distinct
        // the ids must equal that slice of the plain order.
        List<Long> page = ids(new VoucherIdQuery().getData(query)).stream().distinct().collect(Collectors.toList());
        assertEquals(plain("1,2,3").subList(20, 40), page);
        // Without distinct the same page has 40 rows, which are the entry rows of those 20
        // vouchers.
        assertEquals(40, new VoucherIdQuery().getData(query).size());
        query.setStart(0);
        query.setSelectFields("id");
        query.setOrderBys("org,period desc,bookeddate desc,billno desc");
        // FirstPageQuery with only id selected and start 0 must give the first 20 vouchers of the
        // plain order.
        assertEquals(plain("1,2,3").subList(0, 20), ids(new FirstPageQuery().getData(query)));
    }
}
