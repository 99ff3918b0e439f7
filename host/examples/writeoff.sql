-- Voucher reversal: org 1's book (account table 1) is in 2026-03. 501 (2026-02) and 502 (2026-03) are
-- posted; 503 is not; 504 is a balance carry-over voucher (sourcetype 7).
DELETE FROM t_bos_org; DELETE FROM t_bd_period; DELETE FROM t_bd_currency; DELETE FROM t_bd_account;
DELETE FROM t_bd_accounttype; DELETE FROM t_bd_vouchertype; DELETE FROM t_gl_accountbook; DELETE FROM t_gl_voucher;
DELETE FROM t_gl_voucherentry; DELETE FROM t_gl_reverserelation; DELETE FROM t_gl_cashflowitem; DELETE FROM t_bos_sysparam;
DELETE FROM t_bos_billparam; DELETE FROM t_bos_devportal_bizapp; DELETE FROM t_bd_localcurrencyconfig;
DELETE FROM t_bd_accountbookstype; DELETE FROM t_bd_accounttable;
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Yuan');
INSERT INTO t_bd_period (fid, fnumber, fname, fperiodyear, fperiodnumber, fbegindate, fenddate, fperiodtypeid) VALUES
  (20260002, '2026-02', '2026-02', 2026, 2, '2026-02-01', '2026-02-28', 1),
  (20260003, '2026-03', '2026-03', 2026, 3, '2026-03-01', '2026-03-31', 1);
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname) VALUES (1, 'MAIN', 'Main book');
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (1, 'T1', 'Table 1');
INSERT INTO t_bd_accounttype (fid, fnumber, fname, faccounttableid, faccounttype) VALUES (1, 'A', 'Assets', 1, '1'), (4, 'PL', 'Profit and loss', 1, '4');
INSERT INTO t_bd_account (fid, fmasterid, fnumber, fname, faccounttableid, faccounttypeid, fpltype) VALUES
  (1001, 1001, '1001', 'Cash', 1, 1, '0'), (1002, 1002, '1002', 'Bank', 1, 1, '0'), (6001, 6001, '6001', 'Revenue', 1, 4, '1');
INSERT INTO t_bd_vouchertype (fid, fnumber, fname) VALUES (1, 'J', 'Journal');
INSERT INTO t_gl_cashflowitem (fid, fnumber, fname, fdirection) VALUES (5001, 'CF01', 'Sales receipts', 'i');
INSERT INTO t_bos_devportal_bizapp (fid, fnumber, fname) VALUES ('83bfebc8000017ac', 'gl', 'General ledger');
INSERT INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, faccounttableid, fbasecurrencyid, fperiodtypeid,
  fstartperiodid, fcurperiodid, fisendinit) VALUES (11, 'B1', 1, 1, 1, 1, 1, 20260002, 20260003, '1');
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbookid, fbooktypeid, fperiodid, fvouchertypeid, fbookeddate, fbizdate,
  fbillstatus, fispost, fsourcetype, fdescription, fvdescription, fcreatorid) VALUES
  (501, 'V501', 1, 11, 1, 20260002, 1, '2026-02-10', '2026-02-10', 'C', '1', '0', 'Sale', 'Cash sale', 7),
  (502, 'V502', 1, 11, 1, 20260003, 1, '2026-03-05', '2026-03-05', 'C', '1', '0', 'Deposit', 'Deposit', 7),
  (503, 'V503', 1, 11, 1, 20260003, 1, '2026-03-06', '2026-03-06', 'A', '0', '0', 'Draft', 'Draft', 7),
  (504, 'V504', 1, 11, 1, 20260003, 1, '2026-03-06', '2026-03-06', 'C', '1', '7', 'Carry over', 'Carry over', 7);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, fedescription, faccountid, fcurrencyid, fentrydc, foriginaldebit,
  foriginalcredit, flocaldebit, flocalcredit, fquantity, fmaincfitemid, fmaincfamount) VALUES
  (5011, 501, 1, 'Cash in', 1001, 1, '1', 100, 0, 100, 0, 0, 0, 0),
  (5012, 501, 2, 'Revenue', 6001, 1, '-1', 0, 100, 0, 100, 0, 5001, 100),
  (5021, 502, 1, 'Bank in', 1002, 1, '1', 50, 0, 50, 0, 2, 0, 0),
  (5022, 502, 2, 'Cash out', 1001, 1, '-1', 0, 50, 0, 50, 0, 0, 0),
  (5031, 503, 1, 'Draft', 1001, 1, '1', 10, 0, 10, 0, 0, 0, 0),
  (5041, 504, 1, 'Carry', 1001, 1, '1', 10, 0, 10, 0, 0, 0, 0);
-- Org 1 numbers its vouchers "JZ" + a 3-digit sequence.
DELETE FROM t_bos_coderule; DELETE FROM t_bos_coderuleentry; DELETE FROM t_bos_coderulemaxserial;
INSERT INTO t_bos_coderule (fid, fnumber, fbizobjectid, forgid) VALUES (1, 'VR-O1', 'gl_voucher', 1);
INSERT INTO t_bos_coderuleentry (fentryid, fid, fseq, fattributetype, fvalueattribute, fvalue, flength, fissortitem) VALUES
  (11, 1, 1, '1', '', 'JZ', 0, '0'), (12, 1, 2, '4', '', '', 3, '0');
