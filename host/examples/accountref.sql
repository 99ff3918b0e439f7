-- One book (org 1, book type 1) on account table 1, to move to table 2 from period 2026-03:
-- Cash 1001 -> 5001, Receivable 1122 and Other receivable 1123 both -> 5122; Payable 2202 has no new account.
DELETE FROM t_bd_period; DELETE FROM t_bd_account; DELETE FROM t_gl_assist; DELETE FROM t_gl_balance;
DELETE FROM t_gl_acctbalance; DELETE FROM t_gl_acccurrent; DELETE FROM t_gl_reci_init_state;
INSERT INTO t_bd_period (fid, fnumber, fperiodyear, fperiodnumber, fbegindate, fenddate) VALUES
  (20260001, '2026-01', 2026, 1, '2026-01-01', '2026-01-31'), (20260002, '2026-02', 2026, 2, '2026-02-01', '2026-02-28'),
  (20260003, '2026-03', 2026, 3, '2026-03-01', '2026-03-31');
INSERT INTO t_bd_account (fid, fmasterid, fnumber, fname, faccounttableid) VALUES
  (1001, 1001, '1001', 'Cash', 1), (1122, 1122, '1122', 'Receivable', 1), (1123, 1123, '1123', 'Other receivable', 1),
  (2202, 2202, '2202', 'Payable', 1),
  (5001, 5101, '1001', 'Cash', 2), (5122, 5222, '1122', 'Receivable', 2);
INSERT INTO t_gl_assist (fid, fassvals) VALUES (7, '{"customer":"C1"}');
-- Reciprocal rows in force up to 2999-12-31; the one of 2026-03 is after the switch and stays.
INSERT INTO t_gl_acccurrent (fid, forgid, fbooktypeid, fperiodid, facctableid, faccountid, fassgrpid, fcurrencyid,
  famountfor, famountbalfor, flocalcurrencyid, famount, famountbal, fbizdate, fbiznum, fdescription, fstatus, fmasterid,
  feffectivedate, funeffectivedate, fentrydc, fcreatorid) VALUES
  (301, 1, 1, 20260001, 1, 1122, 7, 1, 100, 60, 1, 100, 60, '2026-01-10', 'S-1', 'sale one', 'A', 301, '2026-01-10', '2999-12-31', '1', 1),
  (302, 1, 1, 20260002, 1, 1122, 0, 1, 40, 40, 1, 40, 40, '2026-02-10', 'S-2', 'sale two', 'A', 302, '2026-02-10', '2999-12-31', '1', 1),
  (303, 1, 1, 20260002, 1, 2202, 0, 1, 30, 30, 1, 30, 30, '2026-02-12', 'P-1', 'purchase', 'A', 303, '2026-02-12', '2999-12-31', '-1', 1),
  (304, 1, 1, 20260003, 1, 1122, 0, 1, 5, 5, 1, 5, 5, '2026-03-02', 'S-3', 'sale three', 'A', 304, '2026-03-02', '2999-12-31', '1', 1),
  (305, 1, 1, 20260002, 1, 1123, 0, 1, 20, 20, 1, 20, 20, '2026-02-15', 'L-1', 'loan', 'A', 305, '2026-02-15', '2999-12-31', '1', 1);
INSERT INTO t_gl_reci_init_state (fid, forgid, fbooktypeid, faccounttableid, faccountid, fendinitperiodid, fisendinit) VALUES
  (401, 1, 1, 1, 1122, 20260001, '1');
-- Detail balances; the rows open to 99999999 are in force across the switch.
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fassgrpid, fcurrencyid,
  fbeginfor, fbeginlocal, fdebitfor, fdebitlocal, fyeardebitfor, fyeardebitlocal, fyearcreditfor, fyearcreditlocal, fendfor, fendlocal) VALUES
  (101, 1, 1, 20260001, 20260001, 1, 1001, 0, 1, 500, 500, 20, 20, 20, 20, 0, 0, 520, 520),
  (102, 1, 1, 20260002, 99999999, 1, 1001, 0, 1, 520, 520, 10, 10, 30, 30, 0, 0, 530, 530),
  (103, 1, 1, 20260001, 99999999, 1, 1122, 7, 1, 0, 0, 100, 100, 100, 100, 0, 0, 100, 100),
  (104, 1, 1, 20260002, 99999999, 1, 1122, 0, 1, 0, 0, 40, 40, 40, 40, 0, 0, 40, 40),
  (105, 1, 1, 20260002, 99999999, 1, 2202, 0, 1, 0, 0, 0, 0, 0, 0, 30, 30, -30, -30),
  (106, 1, 1, 20260002, 99999999, 1, 1123, 0, 1, 0, 0, 20, 20, 20, 20, 0, 0, 20, 20);
-- Summary balances: the detail ones merged over the assist group.
INSERT INTO t_gl_acctbalance (fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid, fcurrencyid,
  fbeginfor, fbeginlocal, fdebitfor, fdebitlocal, fyeardebitfor, fyeardebitlocal, fyearcreditfor, fyearcreditlocal, fendfor, fendlocal) VALUES
  (111, 1, 1, 20260001, 20260001, 1, 1001, 1, 500, 500, 20, 20, 20, 20, 0, 0, 520, 520),
  (112, 1, 1, 20260002, 99999999, 1, 1001, 1, 520, 520, 10, 10, 30, 30, 0, 0, 530, 530),
  (113, 1, 1, 20260001, 20260001, 1, 1122, 1, 0, 0, 100, 100, 100, 100, 0, 0, 100, 100),
  (114, 1, 1, 20260002, 99999999, 1, 1122, 1, 100, 100, 40, 40, 140, 140, 0, 0, 140, 140),
  (115, 1, 1, 20260002, 99999999, 1, 2202, 1, 0, 0, 0, 0, 0, 0, 30, 30, -30, -30),
  (116, 1, 1, 20260002, 99999999, 1, 1123, 1, 0, 0, 20, 20, 20, 20, 0, 0, 20, 20);
