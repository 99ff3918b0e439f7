/*
 * Checks the service from IMulLocalEntryService.get(), which fills the group rate, rate type,
 * debit and credit of voucher entries, either in the database by entry id or in memory on passed
 * entries. Rates come from the rate table for the booked date or, with a setting, the business
 * date. A filled amount yields the rate and a filled rate the amount. A failure anywhere in a call
 * leaves every entry of that call unwritten, and vouchers whose book lacks the currency are left
 * out of the result.
 */
package kd.fi.gl.business.service.voucher.mc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.TestDb;
import kd.fi.gl.business.service.voucher.mc.arg.VoucherEntries;
import kd.fi.gl.business.service.voucher.mc.arg.VoucherEntryIds;
import kd.fi.gl.business.vo.voucher.IVoucher;
import kd.fi.gl.business.vo.voucher.IVoucherEntry;
import kd.fi.gl.business.vo.voucher.VoucherEntryStore;
import kd.fi.gl.business.vo.voucher.mc.IMCVoucherEntry;

class MulLocalEntryServiceTest {
    private static final DBRoute ROUTE = DBRoute.of("test");

    @BeforeEach
    void seed() {
        TestDb.seed("mullocal", "host/examples/mullocal.sql");
    }

    /** The voucher as a caller holds it: the loaded gl_voucher, its local currency that of its book. */
    private static IVoucher voucher(long id) {
        DynamicObject v = EntitySql.load("gl_voucher", new QFilter[]{new QFilter("id", "=", id)}, null).get(0);
        return new IVoucher() {
            public long getId() { return v.getLong("id"); }
            public long getOrgId() { return v.getLong("org"); }
            public long getBookTypeId() { return v.getLong("booktype"); }
            public Date getBookedDate() { return v.getDate("bookeddate"); }
            public Date getBizDate() { return v.getDate("bizdate"); }
            public long getLocalCurId() { return v.getDynamicObject("book").getLong("basecurrency"); }
            public String getSourceType() { return v.getString("sourcetype"); }
            public DynamicObject getDynamicObject(String field) { return v.getDynamicObject(field); }
        };
    }

    private static void update(long voucherId, Long... entryIds) {
        // The voucher is reloaded on each call, so it reflects database changes made before the
        // call.
        IMulLocalEntryService.get().updateByEntryIds(List.of(new VoucherEntryIds(voucher(voucherId), List.of(entryIds))));
    }

    /** rate, rate type, debit, credit of the entry in the group currency. */
    private static String entry(long entryId) {
        // Reads the four group columns of one entry; an empty rate type shows as two spaces in a
        // row, as for 3013.
        Row r = DB.queryDataSet("test", ROUTE, "SELECT fgrplocalrate, fgrpratetype, fgrplocaldebit, fgrplocalcredit"
                + " FROM t_gl_voucherentry WHERE fentryid = ?", new Object[]{entryId}).next();
        return plain(r.getBigDecimal(0)) + " " + r.getString(1) + " " + plain(r.getBigDecimal(2)) + " " + plain(r.getBigDecimal(3));
    }

    private static String plain(BigDecimal value) {
        // For example 7.9000 becomes 7.9 and 800.00 becomes 800, so the expected texts do not
        // depend on the column scale.
        return value.stripTrailingZeros().toPlainString();
    }

    @Test
    void updateByEntryIdsFillsRatesAndAmountsFromTheRateTableOrFromEachOther() {
        // A single call carries both vouchers: 301's entries start empty, while 302's have an
        // amount or a rate already given.
        IMulLocalEntryService.get().updateByEntryIds(List.of(new VoucherEntryIds(voucher(301), List.of(3011L, 3012L, 3013L)),
                new VoucherEntryIds(voucher(302), List.of(3021L, 3022L, 3023L))));
        // Rates in force on the booked date: USD direct 7.9, EUR indirect 0.12; JPY has none.
        assertEquals("7.9 0 790 0", entry(3011));
        // Rate type 1 goes with EUR's indirect quote, and 0 with the direct USD quote above.
        assertEquals("0.12 1 0 416.67", entry(3012));
        // With no yen quote in force the entry stays at zero with no rate type.
        assertEquals("0  0 0", entry(3013));
        // A given amount yields the rate (at the pair's rate precision), a given rate the amount.
        assertEquals("8 0 800 0", entry(3021));
        assertEquals("0.125 1 0 400", entry(3022));
        assertEquals("7.5 0 0 75", entry(3023));
    }

    @Test
    void rateDateAndConversionMethodFollowTheSettings() {
        // A config row switching ratebybizdate on; 3011 then takes the 7.8 quote in force on its
        // business date instead of 7.9.
        DB.execute(ROUTE, "INSERT INTO t_gl_voucherargconfig VALUES (1, 3, 0, 'ratebybizdate', 'true')");
        update(301, 3011L);
        assertEquals("7.8 0 780 0", entry(3011));
        // Converting the book's local amounts (CNY 720 at 1.08) instead of the original ones.
        DB.execute(ROUTE, "UPDATE t_gl_voucherentry SET fgrplocalrate = 0, fgrplocaldebit = 0 WHERE fentryid = 3011");
        DB.execute(ROUTE, "UPDATE t_bd_localcurrencyconfig SET fconversionmethod = '1'");
        update(301, 3011L);
        // 720 × 1.08 = 777.6, against the 780 that the original amount gave.
        assertEquals("1.08 0 777.6 0", entry(3011));
    }

    @Test
    void aFailureRollsBackTheEntriesAlreadyWritten() {
        // A rate given for yen, with no quotation of yen in force: no rate type to compute the amount.
        DB.execute(ROUTE, "UPDATE t_gl_voucherentry SET fgrplocalrate = 0.05 WHERE fentryid = 3013");
        // 3011 comes before the failing 3013 in the same call, yet it stays unfilled: nothing from
        // the call is kept.
        assertThrows(RuntimeException.class, () -> update(301, 3011L, 3012L, 3013L));
        assertEquals("0  0 0", entry(3011));
        // The last buffered write failing (a group amount beyond the column's size) rolls back too.
        DB.execute(ROUTE, "UPDATE t_gl_voucherentry SET fgrplocalrate = 0, fcurrencyid = 2, foriginaldebit = 1300000000000"
                + " WHERE fentryid = 3013");
        assertThrows(RuntimeException.class, () -> update(301, 3011L, 3012L, 3013L));
        assertEquals("0  0 0", entry(3011));
    }

    @Test
    void updateByEntriesFillsInMemoryAndLeavesOutBooksWithoutTheCurrency() {
        List<IVoucherEntry> entries = new ArrayList<>();
        // One in-memory debit entry: 10 in currency 2, with 72 as the book's local debit.
        VoucherEntryStore entry = new VoucherEntryStore();
        entry.setSeq(1);
        entry.setCurrencyId(2L);
        entry.setEntryDC("1");
        entry.setDebitOriAmt(new BigDecimal("10"));
        entry.setDebitLocAmt(new BigDecimal("72"));
        entries.add(entry);
        // Moving voucher 302 to org 4 and book 14 puts it under a book without the currency, so
        // only 301's result comes back.
        DB.execute(ROUTE, "UPDATE t_gl_voucher SET forgid = 4, fbookid = 14 WHERE fid = 302");
        List<VoucherEntries<IMCVoucherEntry>> results = IMulLocalEntryService.get().updateByEntries(
                List.of(new VoucherEntries<>(voucher(301), entries), new VoucherEntries<>(voucher(302), entries)));
        assertEquals(1, results.size());
        // Amounts are read back per config; the first enabled config is the one expected to carry
        // these values.
        MulLocalConfig config = MulLocalConfig.enabledConfigs()[0];
        IMCVoucherEntry result = results.get(0).getEntries().get(0);
        // 10 × 7.9000 = 79.00: the original amount is converted, not the local 72, and the credit
        // stays 0.
        assertEquals("7.9000 79.00 0", result.getMCExRate(config) + " " + result.getMCDebitAmount(config) + " "
                + result.getMCCreditAmount(config));
        // The caller's own VoucherEntryStore now holds the rate type, so the in-memory update
        // writes into the passed entries.
        assertEquals("0", entry.get("grpratetype"));
    }
}
