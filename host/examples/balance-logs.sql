-- Run after balances.sql: V501-V503 submitted, with the balance and cash-flow logs their submit
-- wrote (one row per voucher and key; the net-profit item for the revenue entries).
UPDATE t_gl_voucher SET fbillstatus = 'B' WHERE fid IN (501, 502, 503);
INSERT INTO t_gl_balance_log (fid, fvoucherid, forgid, fbooktypeid, fperiodid, faccountid, faccounttableid, fcurrencyid,
  fdebitfor, fcreditfor, fdebitlocal, fcreditlocal, fcount, foperation) VALUES
  (801, 501, 1, 1, 20260001, 1001, 1, 1, 100, 0, 100, 0, 1, 'submit'), (802, 501, 1, 1, 20260001, 6001, 1, 1, 0, 100, 0, 100, 1, 'submit'),
  (803, 502, 1, 1, 20260001, 1001, 1, 1, 50, 0, 50, 0, 1, 'submit'), (804, 502, 1, 1, 20260001, 6001, 1, 1, 0, 50, 0, 50, 1, 'submit'),
  (805, 503, 1, 1, 20260002, 1001, 1, 1, 30, 0, 30, 0, 1, 'submit'), (806, 503, 1, 1, 20260002, 6001, 1, 1, 0, 30, 0, 30, 1, 'submit');
INSERT INTO t_gl_cashflow_log (fid, fvoucherid, forgid, fbooktypeid, fperiodid, fcfitemid, fcurrencyid, famount, fcount, foperation) VALUES
  (901, 501, 1, 1, 20260001, 7001, 1, 100, 1, 'submit'), (902, 501, 1, 1, 20260001, 7002, 1, 100, 1, 'submit'),
  (903, 502, 1, 1, 20260001, 7001, 1, 50, 1, 'submit'), (904, 502, 1, 1, 20260001, 7002, 1, 50, 1, 'submit'),
  (905, 503, 1, 1, 20260002, 7001, 1, 30, 1, 'submit'), (906, 503, 1, 1, 20260002, 7002, 1, 30, 1, 'submit');
