-- Account books for the save checks (op gl_accountbook save): org 1 keeps book 101, in use (its
-- opening ended); org 2 keeps book 102, not in use. The accounting system 1 sees orgs 1 and 2 through
-- its main view 10; org 3 is outside it.
DELETE FROM t_gl_accountbook; DELETE FROM t_bos_org; DELETE FROM t_bd_accountbookstype; DELETE FROM t_bd_period;
DELETE FROM t_bd_accounttable; DELETE FROM t_bd_currency; DELETE FROM t_bd_accountingsys;
DELETE FROM t_bd_accountingsysviewsch; DELETE FROM t_bos_org_structure; DELETE FROM t_gl_voucher;
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, '01', 'Org A'), (2, '02', 'Org B'), (3, '03', 'Org C');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname) VALUES (1, '0001', 'Main'), (2, '0002', 'Second');
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (1, 'T1', 'Table 1'), (2, 'T2', 'Table 2');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Yuan');
INSERT INTO t_bd_period (fid, fnumber, fname, fperiodyear, fperiodnumber, fperiodtypeid) VALUES
  (20250012, '2025-12', '2025-12', 2025, 12, 1), (20260001, '2026-01', '2026-01', 2026, 1, 1),
  (20260002, '2026-02', '2026-02', 2026, 2, 1), (20260003, '2026-03', '2026-03', 2026, 3, 1);
INSERT INTO t_bd_accountingsys (fid, fnumber, fname) VALUES (1, 'AS01', 'Accounting system');
INSERT INTO t_bd_accountingsysviewsch (fid, faccountingsysid, fismainview) VALUES (10, 1, '1');
INSERT INTO t_bos_org_structure (fid, fviewid, forgid, flongnumber, fisleaf) VALUES (1, 10, 1, '01', '1'), (2, 10, 2, '02', '1');
INSERT INTO t_gl_accountbook (fid, fnumber, fname, forgid, fbookstypeid, faccounttableid, fbasecurrencyid, fperiodtypeid,
  fstartperiodid, fcurperiodid, fcashinitperiodid, fisendinit, faccountingsysid) VALUES
  (101, '01-0001', 'Org A main', 1, 1, 1, 1, 1, 20260001, 20260002, 20260001, '1', 1),
  (102, '02-0001', 'Org B main', 2, 1, 1, 1, 1, 20260001, 20260001, 0, '0', 1);
