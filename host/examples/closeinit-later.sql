-- After closeinit.sql: balance rows of book 15 made by vouchers of 2026-01 and 2026-02 before the opening
-- balances were carried (their begin amounts start at 0), and the receivable's start-period row of group
-- 8001 already right. The summary rows are those of the detail rows; the receivable's holds only group 8001.
DELETE FROM t_gl_balance WHERE forgid = 5; DELETE FROM t_gl_acctbalance WHERE forgid = 5;
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fassgrpid, fcurrencyid,
  fcomassist1id, fbeginfor, fbeginlocal, fdebitfor, fdebitlocal, fcreditfor, fcreditlocal, fyeardebitfor, fyeardebitlocal,
  fyearcreditfor, fyearcreditlocal, fendfor, fendlocal, fgrpbeginlocal, fgrpdebitlocal, fgrpcreditlocal, fgrpyeardebitlocal,
  fgrpyearcreditlocal, fgrpendlocal) VALUES
  (501, 5, 1, 20260001, 20260002, 5, 5002, 0, 2, 0, 0, 0, 10, 72, 0, 0, 10, 72, 0, 0, 10, 72, 0, 78, 0, 78, 0, 78),
  (502, 5, 1, 20260002, 99999999, 5, 5002, 0, 2, 0, 10, 72, 5, 36, 0, 0, 15, 108, 0, 0, 15, 108, 78, 39, 0, 117, 0, 117),
  (503, 5, 1, 20260002, 99999999, 5, 5001, 0, 1, 0, 0, 0, 0, 0, 50, 50, 0, 0, 50, 50, -50, -50, 0, 0, 54, 0, 54, -54),
  (504, 5, 1, 20250012, 99999999, 5, 5003, 8001, 1, 9001, 500, 500, 0, 0, 0, 0, 0, 0, 0, 0, 500, 500, 540, 0, 0, 0, 0, 540);
INSERT INTO t_gl_acctbalance (fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fcurrencyid,
  fcomassist1id, fbeginfor, fbeginlocal, fdebitfor, fdebitlocal, fcreditfor, fcreditlocal, fyeardebitfor, fyeardebitlocal,
  fyearcreditfor, fyearcreditlocal, fendfor, fendlocal, fgrpbeginlocal, fgrpdebitlocal, fgrpcreditlocal, fgrpyeardebitlocal,
  fgrpyearcreditlocal, fgrpendlocal)
  SELECT fid + 100, forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fcurrencyid,
  fcomassist1id, fbeginfor, fbeginlocal, fdebitfor, fdebitlocal, fcreditfor, fcreditlocal, fyeardebitfor, fyeardebitlocal,
  fyearcreditfor, fyearcreditlocal, fendfor, fendlocal, fgrpbeginlocal, fgrpdebitlocal, fgrpcreditlocal, fgrpyeardebitlocal,
  fgrpyearcreditlocal, fgrpendlocal FROM t_gl_balance WHERE forgid = 5;
