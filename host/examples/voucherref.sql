-- Collaboration check: org 1's main book (book type 1) is synchronised into org 2's management
-- book (book type 2) by a cross-org rule. Vouchers 101 and 102 of org 1 have their related vouchers
-- 201 and 202 there; 103 has one only in org 1's own management book (121), none in org 2's.
-- Org 1 numbers submitted vouchers by a code rule on the book type ending in a sequence.
DELETE FROM t_bos_org; DELETE FROM t_bd_accountbookstype; DELETE FROM t_gl_accountbook; DELETE FROM t_gl_voucher;
DELETE FROM t_gl_voucher_relation; DELETE FROM t_gl_vourulecon; DELETE FROM t_gl_vouruleconentry;
DELETE FROM t_gl_vourulecon_tbt; DELETE FROM t_bos_coderule; DELETE FROM t_bos_coderuleentry;
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one'), (2, 'O2', 'Org two');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname, faccounttype) VALUES (1, 'MAIN', 'Main book', '1'),
  (2, 'MGT', 'Management book', '2');
INSERT INTO t_gl_accountbook (fid, fnumber, fname, forgid, fbookstypeid) VALUES (11, 'B11', 'Org one main', 1, 1),
  (12, 'B12', 'Org one management', 1, 2), (21, 'B21', 'Org two main', 2, 1), (22, 'B22', 'Org two management', 2, 2);
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbookid, fbooktypeid, fbillstatus) VALUES
  (101, 'V1-001', 1, 11, 1, 'C'), (102, 'V1-002', 1, 11, 1, 'C'), (103, 'V1-003', 1, 11, 1, 'B'),
  (201, 'M2-001', 2, 22, 2, 'C'), (202, 'M2-002', 2, 22, 2, 'B'), (121, 'S1-001', 1, 12, 2, 'A');
INSERT INTO t_gl_voucher_relation (fid, fsrcbookid, fsrcvoucherid, fdestbookid, fdestvoucherid) VALUES
  (1, 11, 101, 22, 201), (2, 11, 102, 22, 202), (3, 11, 103, 12, 121);
INSERT INTO t_gl_vourulecon (fid, fnumber, fname, forgid, fuseorgid, fctrlstrategy, fenable, fsourceaccbooktypeid,
  fiscrossorgsyn) VALUES (1, 'R1', 'Org one main to org two management', 1, 1, '1', '1', 1, '1');
INSERT INTO t_gl_vouruleconentry (fentryid, fid, fseq, fsourceorgid, ftargetorgid, fsynration) VALUES (1, 1, 1, 1, 2, 100);
INSERT INTO t_gl_vourulecon_tbt (fentryid, fid, fseq, ffbasedataidid) VALUES (1, 1, 1, 2);
INSERT INTO t_bos_coderule (fid, fnumber, fbizobjectid, forgid, fcondfield, fcondvalue) VALUES
  (1, 'VOUCHER-O1-SUBMIT', 'gl_voucher', 1, 'billstatus', 'B');
INSERT INTO t_bos_coderuleentry (fentryid, fid, fseq, fattributetype, fvalueattribute, fvalue, flength) VALUES
  (1, 1, 1, '1', '', 'JZ', 0), (2, 1, 2, '3', 'booktype.number', '', 0), (3, 1, 3, '4', '', '', 4);
