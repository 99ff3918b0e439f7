-- Three orgs with account books for voucher conversion rules: org 3 keeps no book of type 2.
DELETE FROM t_bos_org; DELETE FROM t_bd_accountbookstype; DELETE FROM t_bd_accounttable; DELETE FROM t_gl_accountbook;
DELETE FROM t_gl_vourulecon; DELETE FROM t_gl_vouruleconentry; DELETE FROM t_gl_vourulecon_tbt;
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one'), (2, 'O2', 'Org two'), (3, 'O3', 'Org three');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname) VALUES (1, 'MAIN', 'Main book'), (2, 'SEC', 'Second book'), (3, 'MGT', 'Management book');
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (1, 'T1', 'Chart one');
INSERT INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, faccounttableid, fperiodtypeid) VALUES
  (11, 'B11', 1, 1, 1, 7), (12, 'B12', 1, 2, 1, 7), (13, 'B13', 1, 3, 1, 7),
  (21, 'B21', 2, 1, 1, 7), (22, 'B22', 2, 2, 1, 7), (31, 'B31', 3, 1, 1, 7), (33, 'B33', 3, 3, 1, 7);
