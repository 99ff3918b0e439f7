/*
 * Runs delete, antipost, generatevoucher and save operations on seeded vouchers, notices and
 * exchange adjustment schemes. Each test checks which ids pass and the exact message for each
 * rejected id. Messages are collected into a TreeMap keyed by id, so they compare independently of
 * the order they were raised in. One test switches checks off with an operation option and with
 * system properties, which it clears again afterwards.
 */
package kd.fi.gl.voucher.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.gl.TestDb;

class OperationsTest {
    private static final DBRoute ROUTE = DBRoute.of("test");

    @BeforeEach
    void seed() {
        TestDb.seed("operations", "host/examples/operations.sql");
    }

    private static OperationResult op(String entity, String operation, Object... ids) {
        // A fresh option is created on each call.
        return OperationServiceHelper.executeOperate(operation, entity, ids, OperateOption.create());
    }

    /** Message by id; an id with two messages keeps them joined by " + ". */
    private static Map<Object, String> messages(OperationResult result) {
        // Ordered by id; a second message for the same id is appended after " + ".
        Map<Object, String> map = new TreeMap<>();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            map.merge(info.getPkValue(), info.getMessage(), (a, b) -> a + " + " + b);
        }
        return map;
    }

    private static long count(String sql) {
        // Gives -1 when the query returns no row.
        return DB.query(ROUTE, sql, rs -> rs.next() ? rs.getLong(1) : -1L);
    }

    @Test
    void deleteRemovesThePassingVouchersAndRejectsOnePerRule() {
        // Thirteen vouchers, of which only 900 and 901 pass. Each of the others is built to fail
        // exactly one rule.
        OperationResult result = op("gl_voucher", "delete", 900L, 901L, 902L, 903L, 904L, 905L, 906L, 907L, 908L, 909L, 910L, 911L, 912L);
        assertFalse(result.isSuccess());
        assertEquals(List.of(900L, 901L), result.getSuccessPkIds());
        Map<Object, String> expected = new TreeMap<>();
        expected.put(902L, "凭证所属期间已经结账，请反结账后再操作凭证。");
        expected.put(903L, "不能操作已禁用账簿的凭证。");
        expected.put(904L, "暂存、提交、作废状态的凭证才允许删除。");
        expected.put(905L, "已复核的凭证不允许删除");
        expected.put(906L, "机制凭证不允许手工删除");
        expected.put(907L, "凭证数据状态异常，操作失败，请联系管理员。");
        expected.put(908L, "已核销的凭证不能删除。");
        expected.put(909L, "存在已勾稽通知单，凭证不允许删除。");
        expected.put(910L, "还在分布式事务中,不能删除。");
        expected.put(911L, "凭证关联的单据ID还在分布式事务中,不能删除。");
        expected.put(912L, "存在往来通知单已被对方组织生成凭证，不能删除。");
        assertEquals(expected, messages(result));
        // Of thirteen vouchers, two are deleted, so eleven remain.
        assertEquals(11, count("SELECT COUNT(*) FROM t_gl_voucher"));
        // Deleting 901 also removes its entries.
        assertEquals(0, count("SELECT COUNT(*) FROM t_gl_voucherentry WHERE fid = 901"));
    }

    @Test
    void theMechanismOptionAndTheSettingsSwitchTheirChecksOff() {
        OperateOption mechanism = OperateOption.create();
        // With the "mechanism" variable set, 906's check is skipped and it is deleted.
        mechanism.setVariableValue("mechanism", "true");
        assertEquals(List.of(906L), OperationServiceHelper.executeOperate("delete", "gl_voucher", new Object[]{906L}, mechanism).getSuccessPkIds());
        // Turning these properties off lets 907, 910 and 911 through. They are cleared in finally,
        // so later tests run with them unset even if the assertion fails.
        System.setProperty("gl.voucher.checkballog", "false");
        System.setProperty("gl.dtx.enable", "false");
        try {
            assertEquals(List.of(907L, 910L, 911L), op("gl_voucher", "delete", 907L, 910L, 911L).getSuccessPkIds());
        } finally {
            System.clearProperty("gl.voucher.checkballog");
            System.clearProperty("gl.dtx.enable");
        }
    }

    @Test
    void unActionsStopOnlyVouchersWhoseNoticeWentOnToABill() {
        OperationResult result = op("gl_voucher", "antipost", 909L, 912L);
        // 909 is antiposted, while 912 is stopped because its notice already led to a bill.
        assertEquals(List.of(909L), result.getSuccessPkIds());
        assertEquals(Map.of(912L, "存在往来通知单已被对方组织生成凭证，不能反过账。"), messages(result));
    }

    @Test
    void generateVoucherRejectsSentCheckedAndRoundTripNotices() {
        OperationResult result = op("gl_acnotice", "generatevoucher", 801L, 802L, 803L, 805L);
        // Only 805 generates a voucher. 801 and 802 share one message, and 803 gets the round-trip
        // message.
        assertEquals(List.of(805L), result.getSuccessPkIds());
        String excluded = "通知单类型为发送或者已勾稽的通知单不能生成凭证。";
        assertEquals(Map.of(801L, excluded, 802L, excluded,
                803L, "该通知单对应的凭证由通知单生成，且该通知单的接收方组织等于生成凭证通知单的发送方组织，不能生成凭证。"), messages(result));
    }

    @Test
    void adjustSchemeSaveChecksTheCurrenciesAndClearsUnusedTargets() {
        OperationResult result = op("gl_adjustexchangerate", "save", 701L, 702L, 703L, 704L, 705L, 706L, 707L, 708L);
        // Of eight schemes, only 701 and 708 are saved.
        assertEquals(List.of(701L, 708L), result.getSuccessPkIds());
        Map<Object, String> expected = new TreeMap<>();
        expected.put(702L, "多本位币参与调汇选项存在未启用的本位币类型，方案无法保存。");
        expected.put(703L, "目标币不在期末调汇方案对应会计账簿与核算体系的本位币范围内。");
        expected.put(704L, "存在原币币别与目标币别相同的组合，方案无法保存。");
        expected.put(705L, "按指定汇率调汇时，需要根据调汇本位币指定原币到目标币的汇率。");
        expected.put(706L, "存在重复原币币别，方案无法保存。");
        expected.put(707L, "不能指定账簿本位币作为原币，方案无法保存。");
        assertEquals(expected, messages(result));
        // Saved scheme 708 has two rows with its target cleared to 0.
        assertEquals(2, count("SELECT COUNT(*) FROM t_gl_adjexrate_locentry WHERE fid = 708 AND ftarcurid = 0"));
        // Saved scheme 701 keeps four rows with target currency 1 or 2.
        assertEquals(4, count("SELECT COUNT(*) FROM t_gl_adjexrate_locentry WHERE fid = 701 AND ftarcurid IN (1, 2)"));
        // A rejected scheme is not saved, so its targets stay.
        assertEquals(2, count("SELECT COUNT(*) FROM t_gl_adjexrate_locentry WHERE fid = 706 AND ftarcurid = 0"));
    }
}
