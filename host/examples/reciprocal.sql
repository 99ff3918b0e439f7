-- A receivable account (1122) with a customer assist item (flex f000001), one org with a book, and
-- debit and credit items of two customers (3001, 3002) over three dates; a payable account (2202)
-- without assist items. The receivable is assigned to the org (not shared by all orgs).
DELETE FROM t_bos_org; DELETE FROM t_bd_account; DELETE FROM t_bd_accountasstactitem; DELETE FROM t_bd_account_u;
DELETE FROM t_bas_flex_property; DELETE FROM t_gl_accountbook; DELETE FROM t_gl_assist; DELETE FROM t_gl_voucher;
DELETE FROM t_gl_voucherentry; DELETE FROM t_gl_rcpitem; DELETE FROM t_gl_rcpwriteoff;
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one');
INSERT INTO t_bd_account (fid, fmasterid, fnumber, flongnumber, fname, faccounttableid, fdc) VALUES
  (1122, 1122, '1122', '1122', 'Receivable', 1, 1), (2202, 2202, '2202', '2202', 'Payable', 1, -1), (6001, 6001, '6001', '6001', 'Revenue', 1, -1);
UPDATE t_bd_account SET fctrlstrategy = '1' WHERE fid = 1122;
INSERT INTO t_bd_account_u (fdataid, fuseorgid) VALUES (1122, 1);
INSERT INTO t_bd_accountasstactitem (fentryid, fid, fasstactitemid, fenaccheck) VALUES (1, 1122, 501, '1');
INSERT INTO t_bas_flex_property (fentryid, fflexfield, fname) VALUES (501, 'f000001', 'Customer');
INSERT INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, faccounttableid, fbasecurrencyid) VALUES (11, 'B1', 1, 1, 1, 1);
INSERT INTO t_gl_assist (fid, fassvals) VALUES (1, '{"f000001":3001}'), (2, '{"f000001":3002}');
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbookid, fbooktypeid, fbookeddate) VALUES
  (1, 'V1', 1, 11, 1, TIMESTAMP '2026-01-10 00:00:00'), (2, 'V2', 1, 11, 1, TIMESTAMP '2026-02-15 00:00:00'),
  (3, 'V3', 1, 11, 1, TIMESTAMP '2026-03-20 00:00:00');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fassgrpid, fcurrencyid, foriginaldebit, foriginalcredit) VALUES
  (11, 1, 1, 1122, 1, 1, 100, 0), (12, 1, 2, 1122, 2, 1, 50, 0), (13, 1, 3, 6001, 0, 1, 0, 150),
  (21, 2, 1, 1122, 1, 1, 0, 60), (22, 2, 2, 1122, 2, 1, 30, 0), (23, 2, 3, 6001, 0, 1, 30, 0),
  (31, 3, 1, 1122, 1, 1, 40, 0), (32, 3, 2, 1122, 2, 1, 0, 70), (33, 3, 3, 6001, 0, 1, 30, 0);
