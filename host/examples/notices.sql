-- Inter-org notices. Org 1 sent org 2 notices N11, N12, N13 (receiver notices of its vouchers'
-- entries); org 2 generated voucher 601 from N11 only, and its notice N21 back to org 1 carries
-- the other side of it (100 against 100). Org 3 sent N31 (50); org 2 generated voucher 602 from it,
-- whose notice N32 back to org 3 carries only 40.
DELETE FROM t_bos_org; DELETE FROM t_bd_currency; DELETE FROM t_gl_voucher; DELETE FROM t_gl_voucherentry;
DELETE FROM t_gl_acnotice; DELETE FROM t_gl_acnotice_relation; DELETE FROM t_ai_daptracker;
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one'), (2, 'O2', 'Org two'), (3, 'O3', 'Org three');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Yuan'), (2, 'USD', 'Dollar');
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbookeddate) VALUES (501, 'V1-001', 1, DATE '2026-02-10'),
  (502, 'V1-002', 1, DATE '2026-02-11'), (503, 'V1-003', 1, DATE '2026-02-12'), (601, 'V2-001', 2, DATE '2026-02-15'),
  (602, 'V2-002', 2, DATE '2026-02-16'), (701, 'V3-001', 3, DATE '2026-02-05');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, fcurrencyid, foriginaldebit, foriginalcredit, flocaldebit, flocalcredit) VALUES
  (5011, 501, 1, 1, 100, 0, 100, 0), (5021, 502, 1, 1, 70, 0, 70, 0), (5031, 503, 1, 1, 30, 0, 30, 0),
  (6011, 601, 1, 1, 0, 100, 0, 100), (6021, 602, 1, 1, 0, 40, 0, 40), (7011, 701, 1, 1, 50, 0, 50, 0);
INSERT INTO t_gl_acnotice (fid, fbillno, fnoticetype, fcheckstatus, fsendorgid, freceiveorgid, fvoucherid, fvoucherentryid,
  fcurrencyid, fdebitori, fcreditori, fdebitlocal, fcreditlocal) VALUES
  (11, 'N11', '0', '0', 1, 2, 501, 5011, 1, 100, 0, 100, 0),
  (12, 'N12', '0', '0', 1, 2, 502, 5021, 1, 70, 0, 70, 0),
  (13, 'N13', '0', '0', 1, 2, 503, 5031, 1, 30, 0, 30, 0),
  (21, 'N21', '0', '0', 2, 1, 601, 6011, 1, 0, 100, 0, 100),
  (31, 'N31', '0', '0', 3, 2, 701, 7011, 1, 50, 0, 50, 0),
  (32, 'N32', '0', '0', 2, 3, 602, 6021, 1, 0, 40, 0, 40);
INSERT INTO t_ai_daptracker (fid, fbilltypeid, fsourcebillid, fvoucherid) VALUES
  (9001, 'gl_acnotice', 11, 601), (9002, 'gl_acnotice', 31, 602);
