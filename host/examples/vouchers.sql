-- Run after books.sql: one voucher in each book's current period, with cash-flow items designated
-- as they should be, one preset cash-flow mapping, and voucher counters that agree.
DELETE FROM t_gl_voucher; DELETE FROM t_gl_voucherentry; DELETE FROM t_gl_cashflowitem;
DELETE FROM t_gl_presetcashflowitem; DELETE FROM t_gl_vouchercount; DELETE FROM t_bd_account WHERE fid = 6001;
UPDATE t_bd_account SET fiscash = '1' WHERE fid = 1001;
UPDATE t_bd_account SET fisbank = '1' WHERE fid = 1002;
INSERT INTO t_bd_account (fid, fmasterid, fnumber, fname, faccounttableid, fpltype) VALUES (6001, 6001, '6001', 'Revenue', 1, '1');
UPDATE t_gl_accountbook SET fcashinitperiodid = 20260001;
INSERT INTO t_gl_cashflowitem (fid, fnumber, fname, fdirection, fisdealactivity) VALUES
  (7001, 'CF01', 'Sales receipts', 'i', '0'), (7002, 'CF51', 'Net profit', 'i', '0');
INSERT INTO t_gl_presetcashflowitem (fid, fgroupid, fcreateorgid, faccounttableid) VALUES (1, 1, 1, 1);
-- Org one: cash sale, main item on the revenue entry (main status 3), supplementary item too (3).
-- Org two: cash into the bank, nothing to designate (0, 0).
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbookeddate, fbillstatus, fmainstatus, fsuppstatus) VALUES
  (301, 'V301', 1, 1, 20260002, '2026-02-10', 'C', '3', '3'), (302, 'V302', 2, 1, 20260002, '2026-02-12', 'C', '0', '0');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, fentrydc, flocaldebit, flocalcredit,
  fmaincfitemid, fmaincfamount, fsuppcfitemid, fsuppcfamount) VALUES
  (3011, 301, 1, 1001, 1, '1', 100, 0, 0, 0, 0, 0), (3012, 301, 2, 6001, 1, '-1', 0, 100, 7001, 100, 7002, -100),
  (3021, 302, 1, 1002, 1, '1', 70, 0, 0, 0, 0, 0), (3022, 302, 2, 1001, 1, '-1', 0, 70, 0, 0, 0, 0);
INSERT INTO t_gl_vouchercount (fid, forgid, fbooktypeid, fperiodid, fbookeddate, fbillstatus, fmainstatus, fsuppstatus,
  fvouchercount, fentrycount) VALUES
  (401, 1, 1, 20260002, '2026-02-10', 'C', '3', '3', 1, 2), (402, 2, 1, 20260002, '2026-02-12', 'C', '0', '0', 1, 2);
