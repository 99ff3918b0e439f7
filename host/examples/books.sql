-- Two orgs, each with one account book in period 2026-02, and balances that agree. A balance row
-- holds from its period up to its end period, the period the next row of its key starts.
DELETE FROM t_bos_org; DELETE FROM t_bd_period; DELETE FROM t_bd_currency; DELETE FROM t_bd_account;
DELETE FROM t_gl_accountbook; DELETE FROM t_gl_balance; DELETE FROM t_gl_acctbalance; DELETE FROM t_gl_cashflow;
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one'), (2, 'O2', 'Org two');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Yuan'), (2, 'USD', 'Dollar');
INSERT INTO t_bd_period (fid, fnumber, fperiodyear, fperiodnumber) VALUES
  (20260001, '2026-01', 2026, 1), (20260002, '2026-02', 2026, 2), (20260003, '2026-03', 2026, 3);
INSERT INTO t_bd_account (fid, fmasterid, fnumber, fname, faccounttableid) VALUES (1001, 1001, '1001', 'Cash', 1), (1002, 1002, '1002', 'Bank', 1);
INSERT INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, faccounttableid, fbasecurrencyid, fstartperiodid, fcurperiodid, fisendinit) VALUES
  (11, 'B1', 1, 1, 1, 1, 20260001, 20260002, '1'), (12, 'B2', 2, 1, 1, 1, 20260001, 20260002, '1');
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fcurrencyid,
  fbeginfor, fbeginlocal, fdebitfor, fdebitlocal, fcreditfor, fcreditlocal, fyeardebitfor, fyeardebitlocal, fyearcreditfor, fyearcreditlocal, fendfor, fendlocal) VALUES
  (101, 1, 1, 20260002, 20260003, 1, 1001, 1, 100, 100, 50, 50, 20, 20, 50, 50, 20, 20, 130, 130),
  (102, 1, 1, 20260003, 99999999, 1, 1001, 1, 130, 130, 10, 10, 0, 0, 60, 60, 20, 20, 140, 140),
  (103, 2, 1, 20260002, 20260003, 1, 1002, 1, 0, 0, 70, 70, 0, 0, 70, 70, 0, 0, 70, 70),
  (104, 2, 1, 20260003, 99999999, 1, 1002, 1, 70, 70, 5, 5, 0, 0, 75, 75, 0, 0, 75, 75);
INSERT INTO t_gl_acctbalance (fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fcurrencyid,
  fmeasureunitid, fcomassist1id, fcomassist2id, fbeginqty, fbeginfor, fbeginlocal, fdebitqty, fdebitfor, fdebitlocal, fcreditqty,
  fcreditfor, fcreditlocal, fyeardebitqty, fyeardebitfor, fyeardebitlocal, fyearcreditqty, fyearcreditfor, fyearcreditlocal,
  fendqty, fendfor, fendlocal, fcount)
  SELECT fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fcurrencyid,
  fmeasureunitid, fcomassist1id, fcomassist2id, fbeginqty, fbeginfor, fbeginlocal, fdebitqty, fdebitfor, fdebitlocal, fcreditqty,
  fcreditfor, fcreditlocal, fyeardebitqty, fyeardebitfor, fyeardebitlocal, fyearcreditqty, fyearcreditfor, fyearcreditlocal,
  fendqty, fendfor, fendlocal, fcount FROM t_gl_balance;
INSERT INTO t_gl_cashflow (fid, forgid, fbooktypeid, fperiodid, fendperiodid, fcfitemid, fcurrencyid, famountfor, famountlocal, fyearamountfor, fyearamountlocal) VALUES
  (201, 1, 1, 20260002, 99999999, 5001, 1, 50, 50, 50, 50);
CREATE UNIQUE INDEX IF NOT EXISTS IDX_GL_T_GL_ASSIST ON t_gl_assist (fassvals);
