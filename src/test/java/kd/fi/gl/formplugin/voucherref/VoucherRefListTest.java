/*
 * Tests the related-voucher list plug-in on gl_voucher. It covers the reference columns each row
 * gets, reftype filtering, opening the related voucher in place of the clicked one, the options
 * put on the two sync operations, and the cases where those operations are refused. Each test
 * starts with fresh "voucherref" data, view and plug-in. list replays what the Host does: provider
 * creation, setFilter, then a 20-row fetch. operate runs beforeDoOperation and returns the option
 * variables. The panel tests drive the Host's command line and the filter container's search.
 */
package kd.fi.gl.formplugin.voucherref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListCache;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.TestDb;

class VoucherRefListTest {
    private static final DBRoute ROUTE = DBRoute.of("test");
    /**
     * The view's log records each form or list the plug-in opens, read back by index in order.
     */
    private ListView view;
    private VoucherRefList plugin;

    @BeforeEach
    void seed() {
        TestDb.seed("voucherref", "host/examples/voucherref.sql");
        view = new ListView("gl_voucher");
        plugin = new VoucherRefList();
        plugin.setView(view);
    }

    /** The list as the Host opens it: the provider event, the filter event, then the rows' billno and ref columns. */
    private Map<String, String> list(String... filters) {
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(view.getBillList());
        plugin.beforeCreateListDataProvider(args);
        IListDataProvider provider = args.getListDataProvider();
        // The provider is set on the list model as well as being used directly below.
        view.getBillList().getListModel().setProvider(provider);
        List<QFilter> qFilters = new ArrayList<>();
        for (String filter : filters) {
            // Each filter must be "field=value"; every filter built here compares with "=" and
            // keeps the value as a string.
            String[] kv = filter.split("=");
            qFilters.add(new QFilter(kv[0], "=", kv[1]));
        }
        // setFilter runs before the query builder gets the filters, so the plug-in sees the source
        // and target org and book in this list first.
        plugin.setFilter(new SetFilterEvent(view.getBillList(), qFilters, null));
        provider.getQueryBuilder().setEntityName("gl_voucher");
        provider.getQueryBuilder().setSelectFields("id,billno");
        provider.getQueryBuilder().setFilters(qFilters.toArray(new QFilter[0]));
        DynamicObjectCollection rows = provider.getData(0, 20);
        // Rows are keyed by bill number, so duplicate bill numbers make toMap throw; each value
        // joins the reference bill number, org name and type with "|".
        return rows.stream().collect(Collectors.toMap(r -> r.getString("billno"),
                r -> r.getString("refbillno") + "|" + r.getString("reforg.name") + "|" + r.getString("reftype")));
    }

    private Map<String, String> operate(String key, Object... selectedIds) {
        FormOperate operate = new FormOperate(key, OperateOption.create());
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        // The given ids become the selected rows; none are passed where a refusal is expected.
        selected.addAll(Arrays.asList(selectedIds));
        plugin.beforeDoOperation(new BeforeDoOperationEventArgs(operate, selected));
        // The return value is what the plug-in put on the operation's option variables.
        return operate.getOption().getVariables();
    }

    @Test
    void listShowsRelatedVouchersOfTheTargetBookFiltersOnThemAndSetsUpTheSyncOperations() {
        String[] target = {"org.id=1", "booktype.id=1", "reforg.id=2", "refbooktype.id=2"};
        // A reftype filter on the first search already uses this search's target book.
        assertEquals(List.of("V1-001", "V1-002"), sorted(list(concat(target, "reftype=1"))));
        assertEquals(List.of("V1-003"), sorted(list(concat(target, "reftype=0"))));
        // Without a reftype filter all three rows show; V1-003 has no related voucher, so its
        // reference columns are blank and its type is 0.
        assertEquals(Map.of("V1-001", "M2-001|Org two|1", "V1-002", "M2-002|Org two|1", "V1-003", "||0"), list(target));

        // After a click on the reference bill number of row 0, showing voucher 101 is cancelled,
        // and the first log entry shows voucher 201 opened in a new tab for org 1.
        plugin.billListHyperLinkClick(new HyperLinkClickArgs(new HyperLinkClickEvent(view.getBillList(), "refbillno", 0)));
        BillShowParameter bill = new BillShowParameter();
        bill.setPkId(101L);
        BeforeShowBillFormEvent show = new BeforeShowBillFormEvent(view.getBillList(), bill);
        plugin.beforeShowBill(show);
        assertEquals(true, show.isCancel());
        assertEquals("form gl_voucher pk 201 MainNewTabPage {org=1}", view.getLog().get(0));

        // The target org and book type from the filters (2, 2) become the destination, and the
        // listed org and book type (1, 1) become the source.
        assertEquals(Map.of("Option_DestOrgId", "2", "Option_DestBookTypeId", "2", "Option_SourceOrgId", "1",
                "Option_SourceBookTypeId", "1"), operate("syncbookvoucher", 101L));
        // Number sync passes only the destination book's id, 22.
        assertEquals(Map.of("Option_DestBookId", "22"), operate("syncnumvoucher", 101L));
        operate("syncnumvoucherlog", 101L, 102L);
        // The sync log list opens filtered by org, book type and both selected voucher ids.
        assertEquals("list gl_syncnumvoucher_log MainNewTabPage {org=1, booktype=1, mainvoucherid=[101, 102]} filters null", view.getLog().get(1));
    }

    @Test
    void targetBookTypeByNameIsABookType() {
        // Book 22 is named "Org two management"; its book type "Management book".
        assertEquals("M2-001|Org two|1", list("org.id=1", "booktype.id=1", "reforg.id=2", "refbooktype.name=Management book").get("V1-001"));
    }

    @Test
    void syncRefusesTheSameBookAndNumberSyncNeedsABookTypeRuleEndingInASequence() {
        // The target here is the same org and book type as the source.
        list("org.id=1", "booktype.id=1", "reforg.id=1", "refbooktype.id=1");
        // Book sync is refused for that target even with no rows selected.
        assertThrows(KDBizException.class, () -> operate("syncbookvoucher"));
        // From here each update adds to the earlier ones, and each assertion pins the message the
        // plug-in raises for the rule as it now stands.
        DB.execute(ROUTE, "UPDATE t_bos_coderuleentry SET fseq = 9 WHERE fentryid = 1");
        assertEquals("“已提交”状态凭证的编码规则必须在最后一位设置流水号（或随机码），才能进行流水号同步。",
                assertThrows(KDBizException.class, () -> operate("syncnumvoucher")).getMessage());
        DB.execute(ROUTE, "UPDATE t_bos_coderuleentry SET fvalueattribute = 'org.number' WHERE fentryid = 2");
        assertEquals("提交凭证的编码规则中必须设置账簿类型作为流水号依据，才能流水号同步。",
                assertThrows(KDBizException.class, () -> operate("syncnumvoucher")).getMessage());
        DB.execute(ROUTE, "UPDATE t_bos_coderule SET fcondvalue = 'C'");
        assertEquals("没有找到适用的编码规则，请先配置编码规则。", assertThrows(KDBizException.class, () -> operate("syncnumvoucher")).getMessage());
    }

    @Test
    void filterPanelOffersTheRulesOrgsAndBookTypesAndSearchesWithTheDefaultOfAClearedField() throws Exception {
        // Host output goes to stdout, so it is captured as UTF-8 and restored in the finally block
        // even if Host.main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            // Opens the list with this plug-in, shows the four panel fields, clears booktype.id,
            // filters reftype 0 and prints the billno column plus the plug-in's reference columns.
            Host.main(new String[]{"list", "gl_voucher", VoucherRefList.class.getName(),
                    "panel", "org.name,booktype.name,reforg.name,refbooktype.name", "booktype.id=", "reftype=0", "columns", "billno"});
        } finally {
            System.setOut(out);
        }
        // Each panel field offers one value and takes it as default; the search fills the cleared
        // book type with its default 1, and only V1-003 (reftype 0) is listed, with blank
        // reference columns.
        assertEquals(List.of("panel org.name: [1 Org one], default 1", "panel booktype.name: [1 Main book], default 1",
                "panel reforg.name: [2 Org two], default 2", "panel refbooktype.name: [2 Management book], default 2",
                "search org.id=1 booktype.id=1 reforg.id=2 refbooktype.id=2",
                "id\tbillno\trefbillno\treforg.name\trefbooktype.name\treftype", "103\tV1-003\t\t\t\t0"),
                Arrays.asList(printed.toString(StandardCharsets.UTF_8).split("\\R")));
    }

    @Test
    void searchBeforeAnyBookTypeDefaultWasCachedLeavesTheClearedBookTypeBlank() {
        // Builds a cached filter state where booktype.id is empty and no book type default has
        // ever been cached.
        FilterKeyValueCollections rows = new FilterKeyValueCollections();
        List<Map<String, List<Object>>> customFilter = new ArrayList<>();
        for (String[] field : new String[][]{{"org.id", "1"}, {"booktype.id", ""}}) {
            FilterKeyValueCollection row = new FilterKeyValueCollection();
            row.getFilterKeyValues().add(new FilterKeyValue("FieldName", new ArrayList<>(List.of(field[0]))));
            row.getFilterKeyValues().add(new FilterKeyValue("Value", new ArrayList<>(List.of(field[1]))));
            rows.getFilterValueCollection().add(row);
            // The same fields go into the search's customfilter parameter, with mutable lists so
            // the plug-in can replace a value in place.
            customFilter.add(new HashMap<>(Map.of("FieldName", List.of(field[0]), "Value", new ArrayList<>(List.of(field[1])))));
        }
        FilterContainerFilterValues values = new FilterContainerFilterValues();
        values.setOtherFilterValues(rows);
        // The cached values are stored under the "filtercontainerap" key of the page cache, where
        // the search reads them.
        new ListCache(view.getPageCache(), "filtercontainerap").setCachedFilterValues(values);
        plugin.filterContainerSearchClick(new FilterContainerSearchClickArgs(view, new HashMap<>(Map.of("customfilter", customFilter))));
        // With no default to use, the cleared book type's value becomes a single null instead of
        // the empty string.
        assertEquals(Arrays.asList((Object) null), customFilter.get(1).get("Value"));
    }

    private static String[] concat(String[] filters, String filter) {
        // copyOf adds one empty slot at the end, which then takes the extra filter.
        String[] all = Arrays.copyOf(filters, filters.length + 1);
        all[filters.length] = filter;
        return all;
    }

    private static List<String> sorted(Map<String, String> rows) {
        // Bill numbers are sorted so the assertions do not depend on map order.
        return rows.keySet().stream().sorted().collect(Collectors.toList());
    }
}
