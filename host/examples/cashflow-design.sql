-- Cash-flow designation. Org 2's book 21 designates cash flows from 2026-01; org 3's book 22 has no
-- cash-flow start period, so it forbids designation. Account table 2: bank (cash), receivable with
-- a customer assist, payable, revenue (profit and loss); one common assist (comassist1, whose value
-- 9102 is a later version of master 9101). Main items 7101 (inflow, with a customer assist) and
-- 7102 (outflow); supplementary items 7201 and 7202; the net-profit item 7301. V801: bank 100
-- against the receivable of customer 3001; V802: payable 60 paid from the bank, and a sale of 40 on
-- credit; V803 (book 22, a draft): bank 50 against revenue.
DELETE FROM t_bos_org; DELETE FROM t_bd_period; DELETE FROM t_bd_currency; DELETE FROM t_bd_account; DELETE FROM t_bd_accounttype;
DELETE FROM t_gl_accountbook; DELETE FROM t_gl_cashflowitem; DELETE FROM t_gl_cashflowitem_assist; DELETE FROM t_gl_comassist;
DELETE FROM t_bas_flex_property; DELETE FROM t_bd_customer; DELETE FROM t_bos_assistantdata_detail; DELETE FROM t_gl_assist;
DELETE FROM t_gl_balance_log; DELETE FROM t_gl_cashflow_log; DELETE FROM t_gl_cashflow; DELETE FROM t_gl_balance; DELETE FROM t_gl_acctbalance;
DELETE FROM t_gl_voucher; DELETE FROM t_gl_voucherentry;
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (2, 'O2', 'Org two'), (3, 'O3', 'Org three');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Yuan');
INSERT INTO t_bd_period (fid, fnumber, fperiodyear, fperiodnumber) VALUES (20260001, '2026-01', 2026, 1), (20260002, '2026-02', 2026, 2);
INSERT INTO t_bd_accounttype (fid, fnumber, fname, faccounttype) VALUES (1, 'A', 'Assets', '1'), (4, 'PL', 'Profit and loss', '4');
INSERT INTO t_bd_account (fid, fmasterid, fnumber, flongnumber, fname, faccounttableid, faccounttypeid, fiscash, fisbank, fpltype) VALUES
  (1002, 1002, '1002', '1002', 'Bank', 2, 1, '0', '1', '0'), (1122, 1122, '1122', '1122', 'Receivable', 2, 1, '0', '0', '0'),
  (2202, 2202, '2202', '2202', 'Payable', 2, 1, '0', '0', '0'), (6001, 6001, '6001', '6001', 'Revenue', 2, 4, '0', '0', '1');
INSERT INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, faccounttableid, fbasecurrencyid, fstartperiodid, fcurperiodid,
  fcashinitperiodid, fisendinit) VALUES (21, 'B21', 2, 1, 2, 1, 20260001, 20260001, 20260001, '1'),
  (22, 'B22', 3, 1, 2, 1, 20260001, 20260001, 0, '1');
INSERT INTO t_bas_flex_property (fentryid, fflexfield, fname, fvaluesource) VALUES (31, 'f0001', 'Customer', 'bd_customer');
INSERT INTO t_bd_customer (fid, fmasterid, fnumber, fname) VALUES (3001, 3001, 'C1', 'Customer one');
INSERT INTO t_gl_assist (fid, fassvals) VALUES (9001, '{"f0001":3001}');
INSERT INTO t_gl_comassist (fid, faccounttableid, fseq, fkey, fvaluesource) VALUES (41, 2, 1, 'comassist1', 'bos_assistantdata_detail');
INSERT INTO t_bos_assistantdata_detail (fid, fmasterid, fnumber, fname) VALUES (9101, 9101, 'P1', 'Project one'), (9102, 9101, 'P1', 'Project one, v2');
INSERT INTO t_gl_cashflowitem (fid, fmasterid, fnumber, fname, fdirection, fisdealactivity, fisprefit) VALUES
  (7101, 7101, 'CF01', 'Sales receipts', 'i', '0', '0'), (7102, 7102, 'CF02', 'Purchase payments', 'o', '0', '0'),
  (7201, 7201, 'CS01', 'Increase in receivables', 'i', '0', '0'), (7202, 7202, 'CS02', 'Decrease in payables', 'i', '0', '0'),
  (7301, 7301, 'CS51', 'Net profit', 'i', '0', '1');
INSERT INTO t_gl_cashflowitem_assist (fentryid, fid, fseq, fasstypeidid) VALUES (71011, 7101, 1, 31);
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbookid, fbooktypeid, fperiodid, flocalcurid, fbookeddate, fbillstatus,
  fmainstatus, fsuppstatus) VALUES (801, 'V801', 2, 21, 1, 20260001, 1, '2026-01-10', 'B', '1', '0'),
  (802, 'V802', 2, 21, 1, 20260001, 1, '2026-01-12', 'B', '1', '0'), (803, 'V803', 3, 22, 1, 20260001, 1, '2026-01-15', 'A', '1', '0');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fassgrpid, fcurrencyid, fentrydc, foriginaldebit, foriginalcredit,
  flocaldebit, flocalcredit, fcomassist1id) VALUES
  (8011, 801, 1, 1002, 0, 1, '1', 100, 0, 100, 0, 0), (8012, 801, 2, 1122, 9001, 1, '-1', 0, 100, 0, 100, 9102),
  (8021, 802, 1, 2202, 0, 1, '1', 60, 0, 60, 0, 0), (8022, 802, 2, 1002, 0, 1, '-1', 0, 60, 0, 60, 0),
  (8023, 802, 3, 1122, 9001, 1, '1', 40, 0, 40, 0, 9101), (8024, 802, 4, 6001, 0, 1, '-1', 0, 40, 0, 40, 0),
  (8031, 803, 1, 1002, 0, 1, '1', 50, 0, 50, 0, 0), (8032, 803, 2, 6001, 0, 1, '-1', 0, 50, 0, 50, 0);
