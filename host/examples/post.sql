-- Posting: org 1's main book 11 (book type 1) and second book 12 (type 2) are in 2026-03; org 2's book 21 is in
-- 2026-04, the last period kept. Rule 1 copies org 1's main-book vouchers into its second book when posted.
-- 601, 602 audited; 603 only submitted; 605, 606 made by exchange adjustment (bills 701 red, 702 blue);
-- 604 made by exchange adjustment in org 2 (bill 702) with no next period.
DELETE FROM t_bos_org; DELETE FROM t_bd_period; DELETE FROM t_bd_currency; DELETE FROM t_bd_account;
DELETE FROM t_bd_accountbookstype; DELETE FROM t_bd_vouchertype; DELETE FROM t_gl_accountbook; DELETE FROM t_gl_voucher;
DELETE FROM t_gl_voucherentry; DELETE FROM t_gl_reverserelation; DELETE FROM t_gl_voucherrelation;
DELETE FROM t_gl_voucher_relation; DELETE FROM t_gl_vourulecon; DELETE FROM t_gl_vouruleconentry;
DELETE FROM t_gl_vourulecon_tbt; DELETE FROM t_gl_adjustexchangerate; DELETE FROM t_bos_sysparam;
DELETE FROM t_bos_billparam; DELETE FROM t_bd_localcurrencyconfig;
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one'), (2, 'O2', 'Org two');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Yuan');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname) VALUES (1, 'MAIN', 'Main book'), (2, 'SEC', 'Second book');
INSERT INTO t_bd_period (fid, fnumber, fname, fperiodyear, fperiodnumber, fbegindate, fenddate, fperiodtypeid) VALUES
  (20260003, '2026-03', '2026-03', 2026, 3, '2026-03-01', '2026-03-31', 1),
  (20260004, '2026-04', '2026-04', 2026, 4, '2026-04-01', '2026-04-30', 1);
DELETE FROM t_bd_accounttype;
INSERT INTO t_bd_accounttype (fid, fnumber, fname, faccounttype) VALUES (1, 'A', 'Assets', '1'), (4, 'PL', 'Profit and loss', '4');
INSERT INTO t_bd_account (fid, fmasterid, fnumber, fname, faccounttableid, faccounttypeid) VALUES
  (1001, 1001, '1001', 'Cash', 1, 1), (6061, 6061, '6061', 'Exchange gains', 1, 4);
INSERT INTO t_bd_vouchertype (fid, fnumber, fname) VALUES (1, 'J', 'Journal');
INSERT INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, faccounttableid, fbasecurrencyid, fperiodtypeid,
  fstartperiodid, fcurperiodid, fisendinit) VALUES (11, 'B11', 1, 1, 1, 1, 1, 20260003, 20260003, '1'),
  (12, 'B12', 1, 2, 1, 1, 1, 20260003, 20260003, '1'), (21, 'B21', 2, 1, 1, 1, 1, 20260003, 20260004, '1');
INSERT INTO t_gl_vourulecon (fid, fnumber, fname, forgid, fuseorgid, fenable, fsourceaccbooktypeid, fsrcacctableid,
  fexeway, fstrikeopre) VALUES (1, 'R1', 'Main to second', 1, 1, '1', 1, 1, 'ontime', 'post');
INSERT INTO t_gl_vourulecon_tbt (fentryid, fid, fseq, ffbasedataidid) VALUES (1, 1, 1, 2);
INSERT INTO t_gl_adjustexchangerate (fid, fnumber, fname, forgid, fbookstypeid, fautoagainsttype) VALUES
  (701, 'AX1', 'Adjust red', 1, 1, '1'), (702, 'AX2', 'Adjust blue', 1, 1, '2');
INSERT INTO t_gl_voucherrelation (fid, fsrcentity, ftargentity, ftype, fperiod) VALUES
  (1, 701, 605, '2', 20260003), (2, 702, 606, '2', 20260003), (3, 702, 604, '2', 20260004);
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbookid, fbooktypeid, fperiodid, fvouchertypeid, fbookeddate, fbizdate,
  fbillstatus, fispost, fsourcetype, fdescription, fvdescription, fcreatorid) VALUES
  (601, 'V601', 1, 11, 1, 20260003, 1, '2026-03-05', '2026-03-05', 'C', '0', '0', 'Sale', 'Sale', 7),
  (602, 'V602', 1, 11, 1, 20260003, 1, '2026-03-06', '2026-03-06', 'C', '0', '0', 'Refund', 'Refund', 7),
  (603, 'V603', 1, 11, 1, 20260003, 1, '2026-03-07', '2026-03-07', 'B', '0', '0', 'Draft', 'Draft', 7),
  (604, 'V604', 2, 21, 1, 20260004, 1, '2026-04-30', '2026-04-30', 'C', '0', '2', 'Adjust', 'Adjust', 7),
  (605, 'V605', 1, 11, 1, 20260003, 1, '2026-03-31', '2026-03-31', 'C', '0', '2', 'Adjust', 'Adjust', 7),
  (606, 'V606', 1, 11, 1, 20260003, 1, '2026-03-31', '2026-03-31', 'C', '0', '2', 'Adjust', 'Adjust', 7);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, fedescription, faccountid, fcurrencyid, fentrydc, foriginaldebit,
  foriginalcredit, flocaldebit, flocalcredit) VALUES
  (6011, 601, 1, 'Cash in', 1001, 1, '1', 80, 0, 80, 0), (6012, 601, 2, 'Gain', 6061, 1, '-1', 0, 80, 0, 80),
  (6021, 602, 1, 'Cash out', 1001, 1, '-1', 0, 30, 0, 30), (6022, 602, 2, 'Gain', 6061, 1, '1', 30, 0, 30, 0),
  (6031, 603, 1, 'Cash in', 1001, 1, '1', 5, 0, 5, 0), (6032, 603, 2, 'Gain', 6061, 1, '-1', 0, 5, 0, 5),
  (6041, 604, 1, 'Cash', 1001, 1, '1', 0, 0, 4, 0), (6042, 604, 2, 'Gain', 6061, 1, '-1', 0, 0, 0, 4),
  (6051, 605, 1, 'Cash', 1001, 1, '1', 0, 0, 12, 0), (6052, 605, 2, 'Gain', 6061, 1, '-1', 0, 0, 0, 12),
  (6061, 606, 1, 'Cash', 1001, 1, '1', 0, 0, 7, 0), (6062, 606, 2, 'Gain', 6061, 1, '-1', 0, 0, 0, 7);
-- Org 1 numbers its vouchers "JZ" + a 3-digit sequence.
DELETE FROM t_bos_coderule; DELETE FROM t_bos_coderuleentry; DELETE FROM t_bos_coderulemaxserial;
INSERT INTO t_bos_coderule (fid, fnumber, fbizobjectid, forgid) VALUES (1, 'VR-O1', 'gl_voucher', 1);
INSERT INTO t_bos_coderuleentry (fentryid, fid, fseq, fattributetype, fvalueattribute, fvalue, flength, fissortitem) VALUES
  (11, 1, 1, '1', '', 'JZ', 0, '0'), (12, 1, 2, '4', '', '', 3, '0');
