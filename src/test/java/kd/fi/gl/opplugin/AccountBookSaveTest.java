/*
 * Tests the gl_accountbook save: a new book gets its number, a stored book keeps its locked fields
 * and current period, and some inputs are refused. save loads or creates a book, sets the given
 * fields, runs the save and returns all error and validation messages. query reads the first
 * column of the first row, or null when no row matches.
 */
package kd.fi.gl.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.bill.BillModel;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.gl.TestDb;
import kd.fi.gl.util.AccountBookHelper;

/** The gl_accountbook save as the Host's op verb runs it on a submitted book (0 a new one). */
class AccountBookSaveTest {
    private static final DBRoute ROUTE = DBRoute.of("test");

    @BeforeEach
    void seed() {
        TestDb.seed("accountbooksave", "host/examples/accountbook.sql");
    }

    private static List<String> save(long id, String... values) {
        // The model's change listener does nothing.
        BillModel model = new BillModel("gl_accountbook", changed -> { });
        // Id 0 creates a new book; any other id loads the stored one.
        if (id == 0L) {
            model.createNewData();
        } else {
            model.load(id);
        }
        for (String value : values) {
            // A limit of 2 keeps any later "=" inside the value.
            String[] kv = value.split("=", 2);
            model.setValue(kv[0], kv[1]);
        }
        OperationResult result = OperationServiceHelper.executeOperate("save", "gl_accountbook",
                new DynamicObject[]{model.getDataEntity()}, OperateOption.create());
        List<String> messages = new ArrayList<>();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            messages.add(info.getMessage());
        }
        // Success must go with an empty message list and failure with at least one message,
        // otherwise the test fails here.
        assertEquals(messages.isEmpty(), result.isSuccess());
        return messages;
    }

    private static String query(String sql) {
        return DB.query(ROUTE, sql, rs -> rs.next() ? rs.getString(1) : null);
    }

    @Test
    void newBookGetsItsNumberAndStoredBooksKeepTheirRules() {
        // A new book for org 2 and book type 2 saves without messages and is numbered "02-0002".
        assertEquals(List.of(), save(0, "org=2", "bookstype=2", "accountingsys=1", "startperiod=20260001", "curperiod=20260001"));
        assertEquals("02-0002", query("SELECT fnumber FROM t_gl_accountbook WHERE forgid = 2 AND fbookstypeid = 2"));

        // A book in use keeps its locked fields; its current period is put back, not refused.
        assertEquals(List.of("accounttable不能被修改。"), save(101, "accounttable=2"));
        // The period change on book 101 saves without messages, yet the stored current period
        // stays 20260002.
        assertEquals(List.of(), save(101, "curperiod=20260003"));
        assertEquals("20260002", query("SELECT fcurperiodid FROM t_gl_accountbook WHERE fid = 101"));
        // The save leaves a summary for book 101 in the thread cache: item1 is 1 and item2 is the
        // expected text naming book 01-0001.
        Tuple<Long, String> summary = ThreadCache.get(AccountBookHelper.genCacheKey(101L));
        assertEquals(1L, summary.item1);
        assertEquals("账簿编码：01-0001，相关字段无变化", summary.item2);
    }

    @Test
    void refusals() {
        // Each case yields exactly one message: setting isbudget on book 102, a cash flow period
        // of 20250012 on book 102, a cash flow period on a book whose current period is 0, and a
        // new book for org 3.
        assertEquals(List.of("没有许可，不允许修改预算会计。"), save(102, "isbudget=1"));
        assertEquals(List.of("现金流量启用期间不可以在账簿启用期间之前。"), save(102, "cashinitperiod=20250012"));
        assertEquals(List.of("账簿未设置启用期间，不可以设置现金流量启用期间。"), save(102, "curperiod=0", "cashinitperiod=20260002"));
        assertEquals(List.of("核算组织不在核算体系对应的视图中。"),
                save(0, "org=3", "bookstype=1", "accountingsys=1", "startperiod=20260001", "curperiod=20260001"));
    }
}
