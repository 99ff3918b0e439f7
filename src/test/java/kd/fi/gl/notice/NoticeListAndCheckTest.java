/*
 * Tests the notice list plug-in's generatevoucher and voucher columns, and NoticeCheckExecutor's
 * pairing of notices with their counterparts. Each test reseeds the "notices" data. list opens
 * gl_acnotice through the plug-in's provider and returns up to 20 rows. column maps each bill
 * number to one column's text. The check tests read the returned context's messages and matched
 * groups and the stored check status.
 */
package kd.fi.gl.notice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.TestDb;
import kd.fi.gl.checkstatus.NoticeCheckExecutor;
import kd.fi.gl.checkstatus.checkinfo.NoticeCheckContext;
import kd.fi.gl.formplugin.ACNoticeListPlugin;

class NoticeListAndCheckTest {
    private static final DBRoute ROUTE = DBRoute.of("test");

    @BeforeEach
    void seed() {
        TestDb.seed("notices", "host/examples/notices.sql");
    }

    /** The list as the Host opens it: the plug-in's provider, then the rows. */
    private static DynamicObjectCollection list(QFilter... filters) {
        // A fresh view and plug-in for each call, so no state carries between list calls.
        ListView view = new ListView("gl_acnotice");
        ACNoticeListPlugin plugin = new ACNoticeListPlugin();
        plugin.setView(view);
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(view.getBillList());
        plugin.beforeCreateListDataProvider(args);
        IListDataProvider provider = args.getListDataProvider();
        provider.getQueryBuilder().setEntityName("gl_acnotice");
        provider.getQueryBuilder().setFilters(filters);
        return provider.getData(0, 20);
    }

    private static Map<String, Object> column(DynamicObjectCollection rows, String name) {
        // Rows are keyed by bill number, so duplicates make toMap throw; String.valueOf turns a
        // null value into "null".
        return rows.stream().collect(Collectors.toMap(r -> r.getString("billno"), r -> String.valueOf(r.get(name))));
    }

    @Test
    void listFlagsNoticesWhoseReceiverNoticeGeneratedAVoucher() {
        // A sender notice of the same voucher entry as N11 follows N11; one of N12's entry has no tracked receiver notice.
        DB.execute(ROUTE, "INSERT INTO t_gl_acnotice (fid, fbillno, fnoticetype, fsendorgid, freceiveorgid, fvoucherid, fvoucherentryid)"
                + " VALUES (14, 'S11', '1', 1, 2, 501, 5011), (15, 'S12', '1', 1, 2, 502, 5021)");
        DynamicObjectCollection rows = list(new QFilter("sendorg", "=", 1L));
        // Only N11 and S11, which share the same voucher entry, are flagged 1; every other notice
        // is 0.
        assertEquals(Map.of("N11", "1", "N12", "0", "N13", "0", "S11", "1", "S12", "0"), column(rows, "generatevoucher"));
        assertEquals("V1-002", column(rows, "voucher.billno").get("N12"));
    }

    @Test
    void semiAutoCheckMarksMatchedPairsAndReportsTheOthers() {
        // Checking 21 and 32 is expected to report 32 and also 31, the counterpart it was compared
        // with, both with the same mismatch message.
        NoticeCheckContext context = NoticeCheckExecutor.check("checktype_semi_auto", List.of(21L, 32L));
        assertEquals(Map.of(32L, "通知单N32与对方通知单的币别或原币金额不一致，不能勾稽。",
                31L, "通知单N31与对方通知单的币别或原币金额不一致，不能勾稽。"), context.getMessages());
        // Only the matched pair 11 and 21 end with check status '1'.
        assertEquals(List.of(11L, 21L), DB.query(ROUTE, "SELECT fid FROM t_gl_acnotice WHERE fcheckstatus = '1' ORDER BY fid", NoticeListAndCheckTest::ids));
        DynamicObjectCollection rows = list(new QFilter("id", "in", List.of(11L, 21L)));
        // Each matched notice's opvoucher shows the voucher on the other side: N11 gets V2-001 and
        // N21 gets V1-001.
        assertEquals(Map.of("N11", "V2-001", "N21", "V1-001"), column(rows, "opvoucher.billno"));
    }

    @Test
    void otherCheckTypesPairOnlyNoticesCheckedTogether() {
        // The auto check only pairs notices passed together: 21 alone makes no group, while 21
        // with 11 makes one.
        assertTrue(NoticeCheckExecutor.check("checktype_auto", List.of(21L)).getMatchedGroups().isEmpty());
        assertEquals(1, NoticeCheckExecutor.check("checktype_auto", List.of(21L, 11L)).getMatchedGroups().size());
    }

    @Test
    void severalNoticesOnASideAreSummedInOriginalOrLocalCurrency() {
        // Voucher 603 from N41 (USD 10 = 70 local) and N42 (30): N43 carries 100 local, so the local sums cancel.
        // Voucher 604 from N51 and N52 (20 and 30): N53 carries 60, so the original sums differ.
        DB.execute(ROUTE, "INSERT INTO t_gl_voucher (fid, fbillno, forgid) VALUES (603, 'V2-003', 2), (604, 'V2-004', 2)");
        DB.execute(ROUTE, "INSERT INTO t_gl_acnotice (fid, fbillno, fsendorgid, freceiveorgid, fvoucherid, fcurrencyid,"
                + " fdebitori, fcreditori, fdebitlocal, fcreditlocal) VALUES (41, 'N41', 3, 2, 702, 2, 10, 0, 70, 0),"
                + " (42, 'N42', 3, 2, 703, 1, 30, 0, 30, 0), (43, 'N43', 2, 3, 603, 1, 0, 100, 0, 100),"
                + " (51, 'N51', 3, 2, 704, 1, 20, 0, 20, 0), (52, 'N52', 3, 2, 705, 1, 30, 0, 30, 0),"
                + " (53, 'N53', 2, 3, 604, 1, 0, 60, 0, 60)");
        DB.execute(ROUTE, "INSERT INTO t_ai_daptracker (fid, fbilltypeid, fsourcebillid, fvoucherid) VALUES"
                + " (9003, 'gl_acnotice', 41, 603), (9004, 'gl_acnotice', 42, 603), (9005, 'gl_acnotice', 51, 604),"
                + " (9006, 'gl_acnotice', 52, 604)");
        // N43 and its sources N41 and N42 are checked together. Their local sums are 70 + 30 = 100
        // against 100, so they form one group led by 43. For N53 the original sums are 20 + 30 =
        // 50 against 60, so no group forms.
        NoticeCheckContext context = NoticeCheckExecutor.check("checktype_semi_auto", List.of(43L, 53L));
        assertEquals(List.of(List.of(43L, 41L, 42L)), context.getMatchedGroups().stream()
                .map(g -> g.stream().map(n -> n.getId()).collect(Collectors.toList())).collect(Collectors.toList()));
        assertEquals("通知单N53与对方通知单的原币金额合计不一致，不能勾稽。", context.getMessages().get(53L));
        // The failed side is reported for every notice in it: 51, 52 and 53.
        assertEquals(List.of(51L, 52L, 53L), context.getMessages().keySet().stream().sorted().collect(Collectors.toList()));
    }

    private static List<Long> ids(java.sql.ResultSet rs) throws java.sql.SQLException {
        // Collects the first column as longs in result order; an empty result gives an empty list.
        List<Long> ids = new java.util.ArrayList<>();
        while (rs.next()) {
            ids.add(rs.getLong(1));
        }
        return ids;
    }
}
