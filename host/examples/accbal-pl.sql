-- Profit-and-loss data for the account-balance report, added to accbal.sql under book type 2 of org 1
-- (account table 2): revenue 6001 with an opening balance whose recorded year debit of 100 was a
-- carry-over (actual year credit 100), sales of 500 in 2026-02 and a carry-over voucher (source type 1)
-- that moves them to profit of the year 4103.
DELETE FROM t_gl_accountbook WHERE fid = 13; DELETE FROM t_bd_account WHERE fid IN (4103, 6001);
DELETE FROM t_gl_balance WHERE fbooktypeid = 2; DELETE FROM t_gl_acctbalance WHERE fbooktypeid = 2;
DELETE FROM t_gl_initbalance WHERE fid = 601; DELETE FROM t_gl_voucher WHERE fid = 701; DELETE FROM t_gl_voucherentry WHERE fid = 701;
INSERT INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, faccounttableid, fbasecurrencyid, fstartperiodid, fcurperiodid, fisendinit) VALUES
  (13, 'B3', 1, 2, 2, 1, 20260001, 20260002, '1');
INSERT INTO t_bd_account (fid, fmasterid, fnumber, flongnumber, fname, faccounttableid, fparentid, flevel, fisleaf, fdc, fpltype) VALUES
  (4103, 4103, '4103', '4103', 'Profit of the year', 2, 0, 1, '1', -1, '0'),
  (6001, 6001, '6001', '6001', 'Revenue', 2, 0, 1, '1', -1, '1');
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fassgrpid, fcurrencyid,
  fbeginfor, fbeginlocal, fdebitfor, fdebitlocal, fcreditfor, fcreditlocal, fyeardebitfor, fyeardebitlocal,
  fyearcreditfor, fyearcreditlocal, fendfor, fendlocal, fcount) VALUES
  (201, 1, 2, 20260001, 20260001, 2, 6001, 0, 1, 0, 0, 0, 0, 0, 0, 100, 100, 100, 100, 0, 0, 0),
  (202, 1, 2, 20260002, 99999999, 2, 6001, 0, 1, 0, 0, 500, 500, 500, 500, 600, 600, 600, 600, 0, 0, 2),
  (203, 1, 2, 20260002, 99999999, 2, 4103, 0, 1, 0, 0, 0, 0, 500, 500, 0, 0, 500, 500, -500, -500, 1);
INSERT INTO t_gl_acctbalance (fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fcurrencyid,
  fbeginfor, fbeginlocal, fdebitfor, fdebitlocal, fcreditfor, fcreditlocal, fyeardebitfor, fyeardebitlocal,
  fyearcreditfor, fyearcreditlocal, fendfor, fendlocal, fcount)
  SELECT fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fcurrencyid, fbeginfor, fbeginlocal,
  fdebitfor, fdebitlocal, fcreditfor, fcreditlocal, fyeardebitfor, fyeardebitlocal, fyearcreditfor, fyearcreditlocal,
  fendfor, fendlocal, fcount FROM t_gl_balance WHERE fbooktypeid = 2;
INSERT INTO t_gl_initbalance (fid, forgid, fbooktypeid, faccounttableid, faccountid, fcurrencyid, fyeardebitfor, fyeardebitlocal,
  fyearcreditfor, fyearcreditlocal, fyearprofitdebitfor, fyearprofitdebitlocal, fyearprofitcreditfor, fyearprofitcreditlocal) VALUES
  (601, 1, 2, 2, 6001, 1, 100, 100, 100, 100, 0, 0, 100, 100);
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbookid, fbooktypeid, fperiodid, fbillstatus, fsourcetype) VALUES
  (701, 'PL-1', 1, 13, 2, 20260002, 'C', '1');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, fentrydc, foriginaldebit, foriginalcredit, flocaldebit, flocalcredit) VALUES
  (7011, 701, 1, 6001, 1, '1', 500, 0, 500, 0), (7012, 701, 2, 4103, 1, '-1', 0, 500, 0, 500);
