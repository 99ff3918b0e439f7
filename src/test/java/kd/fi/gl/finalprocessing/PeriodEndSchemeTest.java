/*
 * Checks the generatevoucher and deletevoucher operations of gl_autotrans and gl_transplprograms
 * schemes. It also checks the list plugin ListSetVoucherNumber, which shows and opens each
 * scheme's vouchers. Operations run through OperationServiceHelper; passing ids come from
 * getSuccessPkIds and refusals from messages keyed by scheme id. Each test starts from schemes.sql
 * and then changes rows to trigger one rule at a time.
 */
package kd.fi.gl.finalprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.gl.TestDb;
import kd.fi.gl.common.ListSetVoucherNumber;

class PeriodEndSchemeTest {
    private static final DBRoute ROUTE = DBRoute.of("test");

    @BeforeEach
    void seed() {
        TestDb.seed("schemes", "host/examples/schemes.sql");
    }

    /**
     * executeOperate takes the operation before the entity; the option may be null, as the delete
     * tests pass it.
     */
    private static OperationResult op(String entity, String operation, OperateOption option, Object... ids) {
        return OperationServiceHelper.executeOperate(operation, entity, ids, option);
    }

    /**
     * Unlike TestDb.messages, several messages for one id are joined with "|" so none is lost, and
     * keys come sorted.
     */
    private static Map<Object, String> messages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream()
                .collect(Collectors.toMap(IOperateInfo::getPkValue, IOperateInfo::getMessage, (a, b) -> a + "|" + b, TreeMap::new));
    }

    private static List<Object> voucherIds() {
        // Returns every remaining voucher id in ascending order as Long.
        return DB.query(ROUTE, "SELECT fid FROM t_gl_voucher ORDER BY fid", null, rs -> {
            List<Object> ids = new java.util.ArrayList<>();
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
            return ids;
        });
    }

    @Test
    void generateVoucherPassesOneSchemeAndRefusesByEachRule() {
        // Each of the five schemes is set up to break one rule, except 101, which passes.
        OperationResult auto = op("gl_autotrans", "generatevoucher", OperateOption.create(), 101L, 102L, 103L, 104L, 105L);
        assertEquals(List.of(101L), auto.getSuccessPkIds());
        assertEquals(Map.of(102L, "Org one Main book：生成凭证失败，该方案已经被禁用。",
                103L, "Org two Main book：账簿被禁用，不能生成凭证。",
                104L, "Org one Main book：生成凭证失败，引用的会计科目中存在被禁用的核算维度。",
                105L, "Org one Main book：该方案已生成暂存凭证，请提交凭证后再生成凭证。"), messages(auto));
        // The same pattern for gl_transplprograms; 204 and 205 are refused without the
        // org-and-book prefix that the others carry.
        OperationResult pl = op("gl_transplprograms", "generatevoucher", OperateOption.create(), 201L, 202L, 203L, 204L, 205L);
        assertEquals(List.of(201L), pl.getSuccessPkIds());
        assertEquals(Map.of(202L, "Org one Main book：已经禁用的方案不能生成凭证。",
                203L, "Org two Main book：账簿被禁用，不能生成凭证。",
                204L, "Org one 存在未过账凭证。",
                205L, "本年利润科目已被禁用。"), messages(pl));
        // With a designated transfer account, that account is checked too.
        DB.execute(ROUTE, "UPDATE t_gl_transplprograms SET fisdesacct = '1', ftransacctid = 4104 WHERE fid = 201");
        // 201 passed before, so the refusal comes only from the designated account 4104.
        assertEquals(Map.of(201L, "结转科目已被禁用。"), messages(op("gl_transplprograms", "generatevoucher", OperateOption.create(), 201L)));
    }

    @Test
    void generateVoucherRefusesASchemeWhoseAccountHasNoRow() {
        // An entry pointing at account 9999, which has no row, makes 101 fail where it passed
        // before.
        DB.execute(ROUTE, "INSERT INTO t_gl_autotransentry (fentryid, fid, fseq, faccountidid) VALUES (1012, 101, 2, 9999)");
        assertEquals(Map.of(101L, "Org one Main book：生成凭证失败，自动转账的会计科目丢失请重新编辑。"),
                messages(op("gl_autotrans", "generatevoucher", OperateOption.create(), 101L)));
    }

    @Test
    void generateVoucherLooksInTheOpenedPeriodAndNeedsAFinishedInit() {
        OperateOption february = OperateOption.create();
        february.setVariableValue("openedperiod", "20260002");
        // Looking in 20260002, scheme 105 passes, though in the default period it was refused for
        // its temp voucher.
        assertEquals(List.of(105L), op("gl_autotrans", "generatevoucher", february, 105L).getSuccessPkIds());
        // Once book 11 is marked as not done with init, 101 is refused.
        DB.execute(ROUTE, "UPDATE t_gl_accountbook SET fisendinit = '0' WHERE fid = 11");
        assertEquals(Map.of(101L, "Org one Main book：还没有结束初始化。"),
                messages(op("gl_autotrans", "generatevoucher", OperateOption.create(), 101L)));
    }

    @Test
    void deleteVoucherRemovesTheCurrentPeriodVouchersOfEachScheme() {
        OperationResult auto = op("gl_autotrans", "deletevoucher", null, 101L, 102L);
        assertEquals(List.of(101L), auto.getSuccessPkIds());
        assertEquals(Map.of(102L, "Disabled：该方案未生成凭证，不能删除。"), messages(auto));
        assertEquals(List.of(201L), op("gl_transplprograms", "deletevoucher", null, 201L).getSuccessPkIds());
        // After the deletions of 101's and 201's vouchers, only 903, 904 and 912 remain.
        assertEquals(List.of(903L, 904L, 912L), voucherIds());
        // A voucher that the voucher delete refuses keeps its scheme out.
        DB.execute(ROUTE, "UPDATE t_gl_voucher SET fbillstatus = 'C' WHERE fid = 904");
        OperationResult refused = op("gl_autotrans", "deletevoucher", null, 105L);
        assertEquals(List.of(), refused.getSuccessPkIds());
        assertEquals(Map.of(105L, "Temp voucher：该方案删除凭证失败\n暂存、提交、作废状态的凭证才允许删除。"), messages(refused));
    }

    @Test
    void listShowsEachSchemesCurrentPeriodNumbersAndOpensThem() {
        ListView view = new ListView("gl_autotrans");
        ListSetVoucherNumber plugin = new ListSetVoucherNumber();
        plugin.setView(view);
        // The plugin supplies its own data provider through the event; its query entity is set
        // before data is read.
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(view.getBillList());
        plugin.beforeCreateListDataProvider(args);
        IListDataProvider provider = args.getListDataProvider();
        provider.getQueryBuilder().setEntityName("gl_autotrans");
        DB.execute(ROUTE, "DELETE FROM t_gl_voucher WHERE fid = 901");
        DynamicObjectCollection rows = provider.getData(0, 20);
        // String.valueOf turns a missing voucher number into "null", which is how schemes without
        // vouchers appear.
        Map<Object, Object> numbers = rows.stream().collect(Collectors.toMap(r -> r.getPkValue(), r -> String.valueOf(r.get("vouchernumber"))));
        // 101's voucher 901 is gone: it shows V902 alone, not "null;V902"; 903 lies in another period.
        assertEquals(Map.of(101L, "V902", 102L, "null", 103L, "null", 104L, "null", 105L, "V904"), numbers);
        view.getBillList().setCurrentSelectedRowInfo(new ListSelectedRow(101L));
        HyperLinkClickArgs click = new HyperLinkClickArgs(new HyperLinkClickEvent(view.getBillList(), "vouchernumber", 0));
        plugin.billListHyperLinkClick(click);
        // The click on 101's vouchernumber opens gl_voucher filtered to 902, its one remaining
        // voucher; getLog records the show call.
        assertEquals(List.of("form gl_voucher MainNewTabPage {} filters [(id in [902])]"), view.getLog());
        // With no account book for the scheme's org and book type, the click opens nothing.
        DB.execute(ROUTE, "DELETE FROM t_gl_accountbook WHERE fid = 11");
        // The log is cleared so that the second click is judged on its own.
        view.getLog().clear();
        plugin.billListHyperLinkClick(click);
        assertEquals(List.of(), view.getLog());
    }
}
