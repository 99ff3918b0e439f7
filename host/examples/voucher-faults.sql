-- One fault of each kind the cash-flow and voucher-counter checks look for: a bank entry carrying a
-- main cash-flow item (in the period before the current one), a preset mapping given twice, a
-- stored main status that the entries do not give, and an entry counter two off.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbookeddate, fbillstatus, fmainstatus, fsuppstatus) VALUES
  (303, 'V303', 2, 1, 20260001, '2026-01-20', 'C', '3', '0');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, fentrydc, flocaldebit, flocalcredit,
  fmaincfitemid, fmaincfamount) VALUES
  (3031, 303, 1, 1002, 1, '1', 30, 0, 7001, 30), (3032, 303, 2, 6001, 1, '-1', 0, 30, 0, 0);
INSERT INTO t_gl_presetcashflowitem (fid, fgroupid, fcreateorgid, faccounttableid) VALUES (2, 1, 1, 1);
UPDATE t_gl_voucher SET fmainstatus = '2' WHERE fid = 301;
UPDATE t_gl_vouchercount SET fentrycount = 4 WHERE fid = 401;
