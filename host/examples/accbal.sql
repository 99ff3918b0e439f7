-- Account-balance report data: two orgs (O2 under O1 in org view 1), two-level accounts
-- (1122 with 1122_01 and 1122_02), balances in periods 2026-01 and 2026-02, a dollar bank
-- account (1002), and two customers as assist groups on 1122_01.
DELETE FROM t_bos_org; DELETE FROM t_bos_org_structure; DELETE FROM t_bd_period; DELETE FROM t_bd_currency;
DELETE FROM t_bd_account; DELETE FROM t_gl_accountbook; DELETE FROM t_gl_balance; DELETE FROM t_gl_acctbalance;
DELETE FROM t_gl_assist;
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one'), (2, 'O2', 'Org two');
INSERT INTO t_bos_org_structure (fid, fviewid, forgid, flongnumber) VALUES (1, 1, 1, 'O1'), (2, 1, 2, 'O1!O2');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Yuan'), (2, 'USD', 'Dollar');
INSERT INTO t_bd_period (fid, fnumber, fperiodyear, fperiodnumber) VALUES
  (20251201, '2025-12', 2025, 12), (20260001, '2026-01', 2026, 1), (20260002, '2026-02', 2026, 2), (20260003, '2026-03', 2026, 3);
INSERT INTO t_bd_account (fid, fmasterid, fnumber, flongnumber, fname, faccounttableid, fparentid, flevel, fisleaf, fdc) VALUES
  (1001, 1001, '1001', '1001', 'Cash', 1, 0, 1, '1', 1),
  (1002, 1002, '1002', '1002', 'Bank', 1, 0, 1, '1', 1),
  (1122, 1122, '1122', '1122', 'Receivable', 1, 0, 1, '0', 1),
  (112201, 112201, '1122.01', '1122_01', 'Receivable trade', 1, 1122, 2, '1', 1),
  (112202, 112202, '1122.02', '1122_02', 'Receivable other', 1, 1122, 2, '1', 1),
  (2202, 2202, '2202', '2202', 'Payable', 1, 0, 1, '1', -1);
INSERT INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, faccounttableid, fbasecurrencyid, fstartperiodid, fcurperiodid, fisendinit) VALUES
  (11, 'B1', 1, 1, 1, 1, 20260001, 20260002, '1'), (12, 'B2', 2, 1, 1, 1, 20260001, 20260002, '1');
INSERT INTO t_gl_assist (fid, fassvals) VALUES (1, 'customer A'), (2, 'customer B');
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fassgrpid, fcurrencyid,
  fbeginfor, fbeginlocal, fdebitfor, fdebitlocal, fcreditfor, fcreditlocal, fyeardebitfor, fyeardebitlocal,
  fyearcreditfor, fyearcreditlocal, fendfor, fendlocal, fcount) VALUES
  (101, 1, 1, 20260001, 20260001, 1, 1001, 0, 1, 1000, 1000, 500, 500, 200, 200, 500, 500, 200, 200, 1300, 1300, 2),
  (102, 1, 1, 20260002, 99999999, 1, 1001, 0, 1, 1300, 1300, 100, 100, 0, 0, 600, 600, 200, 200, 1400, 1400, 1),
  (103, 1, 1, 20260001, 99999999, 1, 1002, 0, 2, 100, 700, 50, 350, 0, 0, 50, 350, 0, 0, 150, 1050, 1),
  (104, 1, 1, 20260002, 99999999, 1, 112201, 1, 1, 0, 0, 300, 300, 0, 0, 300, 300, 0, 0, 300, 300, 1),
  (105, 1, 1, 20260002, 99999999, 1, 112201, 2, 1, 0, 0, 200, 200, 50, 50, 200, 200, 50, 50, 150, 150, 2),
  (106, 1, 1, 20260001, 99999999, 1, 2202, 0, 1, -800, -800, 0, 0, 100, 100, 0, 0, 100, 100, -900, -900, 1),
  (107, 2, 1, 20260002, 99999999, 1, 1001, 0, 1, 0, 0, 50, 50, 0, 0, 50, 50, 0, 0, 50, 50, 1),
  (108, 2, 1, 20260001, 99999999, 1, 112202, 0, 1, 400, 400, 0, 0, 0, 0, 0, 0, 0, 0, 400, 400, 0);
INSERT INTO t_gl_acctbalance (fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fcurrencyid,
  fbeginfor, fbeginlocal, fdebitfor, fdebitlocal, fcreditfor, fcreditlocal, fyeardebitfor, fyeardebitlocal,
  fyearcreditfor, fyearcreditlocal, fendfor, fendlocal, fcount)
  SELECT MIN(fid), forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fcurrencyid,
  SUM(fbeginfor), SUM(fbeginlocal), SUM(fdebitfor), SUM(fdebitlocal), SUM(fcreditfor), SUM(fcreditlocal),
  SUM(fyeardebitfor), SUM(fyeardebitlocal), SUM(fyearcreditfor), SUM(fyearcreditlocal), SUM(fendfor), SUM(fendlocal), SUM(fcount)
  FROM t_gl_balance GROUP BY forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fcurrencyid;
