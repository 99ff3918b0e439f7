-- Period-end schemes of org 1 (book in 2026-03) and org 2 (book disabled): auto-transfer schemes
-- (gl_autotrans) and profit-and-loss transfer schemes (gl_transplprograms), with the vouchers each
-- generated (gl_voucherrelation: type '1' auto-transfer, '2' P&L transfer).
DELETE FROM t_bos_org; DELETE FROM t_bd_period; DELETE FROM t_bd_accountbookstype; DELETE FROM t_gl_accountbook;
DELETE FROM t_bd_account; DELETE FROM t_bd_accountasstactitem; DELETE FROM t_bas_flex_property;
DELETE FROM t_gl_autotrans; DELETE FROM t_gl_autotransentry; DELETE FROM t_gl_transplprograms;
DELETE FROM t_gl_voucher; DELETE FROM t_gl_voucherentry; DELETE FROM t_gl_voucherrelation; DELETE FROM t_gl_balance_log;
DELETE FROM t_kdtx_unfinished; DELETE FROM t_ai_daptracker;
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one'), (2, 'O2', 'Org two');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname) VALUES (1, 'MAIN', 'Main book');
INSERT INTO t_bd_period (fid, fnumber, fperiodyear, fperiodnumber) VALUES
  (20260001, '2026-01', 2026, 1), (20260002, '2026-02', 2026, 2), (20260003, '2026-03', 2026, 3);
INSERT INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, fstartperiodid, fcurperiodid, fisendinit, fenable) VALUES
  (11, 'B1', 1, 1, 20260001, 20260003, '1', '1'), (12, 'B2', 2, 1, 20260001, 20260003, '1', '0');
-- Accounts: 1002 takes assist type 52, which is disabled; 4104 is disabled.
INSERT INTO t_bd_account (fid, fmasterid, fnumber, fname, fenable) VALUES
  (1001, 1001, '1001', 'Cash', '1'), (1002, 1002, '1002', 'Bank', '1'),
  (4103, 4103, '4103', 'Profit of the year', '1'), (4104, 4104, '4104', 'Old profit', '0');
INSERT INTO t_bas_flex_property (fentryid, fflexfield, fname, fenable) VALUES (51, 'f0001', 'Customer', '1'), (52, 'f0002', 'Project', '0');
INSERT INTO t_bd_accountasstactitem (fentryid, fid, fasstactitemid) VALUES (1, 1001, 51), (2, 1002, 52);

-- Auto-transfer: 101 passes; 102 disabled; 103 in the disabled book; 104 an account with a disabled assist
-- type; 105 has a temporarily saved voucher in the current period.
INSERT INTO t_gl_autotrans (fid, fnumber, fname, forgid, fbookstypeid, fbillstatus) VALUES
  (101, 'AT101', 'Transfer cost', 1, 1, 'C'), (102, 'AT102', 'Disabled', 1, 1, 'D'), (103, 'AT103', 'Other org', 2, 1, 'C'),
  (104, 'AT104', 'Bank rows', 1, 1, 'C'), (105, 'AT105', 'Temp voucher', 1, 1, 'C');
INSERT INTO t_gl_autotransentry (fentryid, fid, fseq, faccountidid) VALUES
  (1011, 101, 1, 1001), (1031, 103, 1, 1001), (1041, 104, 1, 1002), (1051, 105, 1, 1001);
-- P&L transfer: 201 passes (vouchers not posted allowed); 202 disabled; 203 in the disabled book; 204 wants
-- every voucher posted; 205 transfers to a disabled account.
INSERT INTO t_gl_transplprograms (fid, fnumber, fname, forgid, fbooktypeid, fbillstatus, fyearprofitacctid, fallownonpost) VALUES
  (201, 'PL201', 'Close P&L', 1, 1, '1', 4103, '1'), (202, 'PL202', 'Disabled', 1, 1, '0', 4103, '1'),
  (203, 'PL203', 'Other org', 2, 1, '1', 4103, '1'), (204, 'PL204', 'Posted only', 1, 1, '1', 4103, '0'),
  (205, 'PL205', 'Old account', 1, 1, '1', 4104, '1');

-- Vouchers: 101 generated 901, 902 in 2026-03 and 903 in 2026-02; 105 generated 904 (saved only); 201 generated
-- 911 in 2026-03 and 912 in 2026-02.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbookid, fbooktypeid, fperiodid, fbillstatus, fischeck, fispost) VALUES
  (901, 'V901', 1, 11, 1, 20260003, 'B', '0', '0'), (902, 'V902', 1, 11, 1, 20260003, 'B', '0', '0'),
  (903, 'V903', 1, 11, 1, 20260002, 'C', '0', '1'), (904, 'V904', 1, 11, 1, 20260003, 'A', '0', '0'),
  (911, 'V911', 1, 11, 1, 20260003, 'B', '0', '0'), (912, 'V912', 1, 11, 1, 20260002, 'C', '0', '1');
INSERT INTO t_gl_voucherrelation (fid, fsrcentity, ftargentity, ftype, fperiod) VALUES
  (1, 101, 901, '1', 20260003), (2, 101, 902, '1', 20260003), (3, 101, 903, '1', 20260002),
  (4, 105, 904, '1', 20260003), (5, 201, 911, '2', 20260003), (6, 201, 912, '2', 20260002);
