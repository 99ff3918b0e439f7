-- Book 15 of org 5 (account table 5, one common assist), started in 2025-12, with one extra local currency
-- (the group currency, balance fields grp*local), and its opening balances: cash, a bank account in USD,
-- a receivable on two assist groups (8001, 8002), an all-zero row, a row with only a group-currency amount,
-- and a deleted row. No balance rows yet.
DELETE FROM t_gl_balance WHERE forgid = 5; DELETE FROM t_gl_acctbalance WHERE forgid = 5;
DELETE FROM t_gl_initbalance WHERE forgid = 5; DELETE FROM t_gl_comassist WHERE faccounttableid = 5;
DELETE FROM t_bd_localcurrencyfield; DELETE FROM t_bd_localcurrencyconfig;
MERGE INTO t_bos_org (fid, fnumber, fname) KEY (fid) VALUES (5, 'O5', 'Org five');
MERGE INTO t_bd_currency (fid, fnumber, fname) KEY (fid) VALUES (1, 'CNY', 'Yuan'), (2, 'USD', 'Dollar');
MERGE INTO t_bd_period (fid, fnumber, fperiodyear, fperiodnumber) KEY (fid) VALUES
  (20250012, '2025-12', 2025, 12), (20260001, '2026-01', 2026, 1), (20260002, '2026-02', 2026, 2);
MERGE INTO t_bd_account (fid, fmasterid, fnumber, fname, faccounttableid) KEY (fid) VALUES
  (5001, 5001, '1001', 'Cash', 5), (5002, 5002, '1002', 'Bank USD', 5), (5003, 5003, '1122', 'Receivable', 5),
  (5004, 5004, '1221', 'Other receivable', 5), (5005, 5005, '6603', 'Rounding', 5);
MERGE INTO t_bd_accountbookstype (fid, fnumber, fname) KEY (fid) VALUES (1, 'MAIN', 'Main book');
MERGE INTO t_bd_accounttable (fid, fnumber, fname) KEY (fid) VALUES (5, 'T5', 'Table 5');
MERGE INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, faccounttableid, fbasecurrencyid, fstartperiodid, fcurperiodid) KEY (fid)
  VALUES (15, 'B5', 5, 1, 5, 1, 20250012, 20260002);
INSERT INTO t_gl_comassist (fid, faccounttableid, fseq, fkey, fvaluesource) VALUES (501, 5, 1, 'comassist1', 'bos_assistantdata_detail');
INSERT INTO t_bd_localcurrencyconfig (fid, fnumber, fname, fenable) VALUES (1, 'GrpLocalCurrency', 'Group', '1');
INSERT INTO t_bd_localcurrencyfield (fid, fconfigid, fentity, ftype, fmetaid, fdbid) VALUES
  (11, 1, 'gl_balance', 'BEGIN', 'grpbeginlocal', 'fgrpbeginlocal'), (12, 1, 'gl_balance', 'DEBIT', 'grpdebitlocal', 'fgrpdebitlocal'),
  (13, 1, 'gl_balance', 'CREDIT', 'grpcreditlocal', 'fgrpcreditlocal'),
  (14, 1, 'gl_balance', 'YEAR_DEBIT', 'grpyeardebitlocal', 'fgrpyeardebitlocal'),
  (15, 1, 'gl_balance', 'YEAR_CREDIT', 'grpyearcreditlocal', 'fgrpyearcreditlocal'),
  (16, 1, 'gl_balance', 'END', 'grpendlocal', 'fgrpendlocal');
INSERT INTO t_gl_initbalance (fid, forgid, fbooktypeid, faccounttableid, faccountid, fassgrpid, fcurrencyid, fcomassist1id,
  fbeginfor, fbeginlocal, fyeardebitfor, fyeardebitlocal, fyearcreditfor, fyearcreditlocal,
  fgrpbeginlocal, fgrpyeardebitlocal, fgrpyearcreditlocal, fisdeleted) VALUES
  (1, 5, 1, 5, 5001, 0, 1, 0, 1000, 1000, 400, 400, 150, 150, 1080, 432, 162, '0'),
  (2, 5, 1, 5, 5002, 0, 2, 0, 100, 720, 100, 720, 0, 0, 780, 780, 0, '0'),
  (3, 5, 1, 5, 5003, 8001, 1, 9001, 500, 500, 0, 0, 0, 0, 540, 0, 0, '0'),
  (4, 5, 1, 5, 5003, 8002, 1, 9001, 300, 300, 0, 0, 0, 0, 324, 0, 0, '0'),
  (5, 5, 1, 5, 5004, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '0'),
  (6, 5, 1, 5, 5005, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0.5, 0, 0, '0'),
  (7, 5, 1, 5, 5004, 0, 2, 0, 999, 999, 0, 0, 0, 0, 0, 0, 0, '1');
