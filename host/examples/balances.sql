-- One org's book from 2026-01 with cash flows from 2026-01: cash and revenue (profit and loss), a
-- sales-receipts item and the net-profit item, and four vouchers still in status A: three to be
-- submitted (two in January, one in February) and one that stays a draft; each entry's group-currency
-- amount is 1.1 times its local amount, and the book keeps the group currency (HKD) for mullocal.sql's config.
DELETE FROM t_bos_org; DELETE FROM t_bd_period; DELETE FROM t_bd_currency; DELETE FROM t_bd_account;
DELETE FROM t_bd_accounttype; DELETE FROM t_gl_accountbook; DELETE FROM t_gl_cashflowitem; DELETE FROM t_gl_comassist;
DELETE FROM t_gl_balance; DELETE FROM t_gl_acctbalance; DELETE FROM t_gl_cashflow;
DELETE FROM t_gl_balance_log; DELETE FROM t_gl_cashflow_log; DELETE FROM t_gl_voucher; DELETE FROM t_gl_voucherentry;
DELETE FROM t_bd_localcurrencyconfig; DELETE FROM t_bd_localcurrencyfield;
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Yuan');
INSERT INTO t_bd_period (fid, fnumber, fperiodyear, fperiodnumber) VALUES
  (20260001, '2026-01', 2026, 1), (20260002, '2026-02', 2026, 2), (20260003, '2026-03', 2026, 3);
INSERT INTO t_bd_accounttype (fid, fnumber, fname, faccounttype) VALUES (1, 'A', 'Assets', '1'), (4, 'PL', 'Profit and loss', '4');
INSERT INTO t_bd_account (fid, fmasterid, fnumber, fname, faccounttableid, faccounttypeid, fiscash, fpltype) VALUES
  (1001, 1001, '1001', 'Cash', 1, 1, '1', '0'), (6001, 6001, '6001', 'Revenue', 1, 4, '0', '1');
INSERT INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, faccounttableid, fbasecurrencyid, fstartperiodid, fcurperiodid,
  fcashinitperiodid, fisendinit, fgrplocalcurid) VALUES (11, 'B1', 1, 1, 1, 1, 20260001, 20260002, 20260001, '1', 4);
INSERT INTO t_gl_cashflowitem (fid, fmasterid, fnumber, fname, fdirection, fisprefit) VALUES
  (7001, 7001, 'CF01', 'Sales receipts', 'i', '0'), (7002, 7002, 'CF51', 'Net profit', 'i', '1');
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbookid, fbooktypeid, fperiodid, flocalcurid, fbookeddate, fbillstatus) VALUES
  (501, 'V501', 1, 11, 1, 20260001, 1, '2026-01-10', 'A'), (502, 'V502', 1, 11, 1, 20260001, 1, '2026-01-20', 'A'),
  (503, 'V503', 1, 11, 1, 20260002, 1, '2026-02-05', 'A'), (504, 'V504', 1, 11, 1, 20260002, 1, '2026-02-06', 'A');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, fentrydc, foriginaldebit, foriginalcredit,
  flocaldebit, flocalcredit, fmaincfitemid, fmaincfamount, fgrplocaldebit, fgrplocalcredit) VALUES
  (5011, 501, 1, 1001, 1, '1', 100, 0, 100, 0, 0, 0, 110, 0), (5012, 501, 2, 6001, 1, '-1', 0, 100, 0, 100, 7001, 100, 0, 110),
  (5021, 502, 1, 1001, 1, '1', 50, 0, 50, 0, 0, 0, 55, 0), (5022, 502, 2, 6001, 1, '-1', 0, 50, 0, 50, 7001, 50, 0, 55),
  (5031, 503, 1, 1001, 1, '1', 30, 0, 30, 0, 0, 0, 33, 0), (5032, 503, 2, 6001, 1, '-1', 0, 30, 0, 30, 7001, 30, 0, 33),
  (5041, 504, 1, 1001, 1, '1', 999, 0, 999, 0, 0, 0, 1098.9, 0), (5042, 504, 2, 6001, 1, '-1', 0, 999, 0, 999, 7001, 999, 0, 1098.9);
