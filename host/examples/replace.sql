-- Assist-group flex fields with their base data, the common assists of account table 1, and two
-- vouchers whose entries carry common-assist values.
DELETE FROM t_bas_flex_property; DELETE FROM t_bd_customer; DELETE FROM t_bos_assistantdata_detail;
DELETE FROM t_gl_comassist; DELETE FROM t_gl_assist; DELETE FROM t_gl_voucher; DELETE FROM t_gl_voucherentry;
INSERT INTO t_bas_flex_property (fentryid, fflexfield, fvaluesource) VALUES (1, 'f0001', 'bd_customer'), (2, 'f0002', 'bos_assistantdata_detail');
INSERT INTO t_bd_customer (fid, fmasterid, fnumber, fname) VALUES (1, 1, 'C01', 'Customer one'), (2, 2, 'C02', 'Customer two'), (3, 1, 'C01', 'Customer one');
INSERT INTO t_bos_assistantdata_detail (fid, fmasterid, fnumber, fname) VALUES (10, 10, 'R01', 'Region north'), (11, 11, 'R02', 'Region south');
INSERT INTO t_gl_comassist (fid, faccounttableid, fseq, fkey, fvaluesource) VALUES
  (1, 1, 1, 'comassist1', 'bos_assistantdata_detail'), (2, 1, 2, 'comassist2', 'bd_customer');
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid) VALUES (301, 'V001', 1, 1, 20260002), (302, 'V002', 1, 1, 20260002);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcomassist1id, fcomassist2id) VALUES
  (3011, 301, 1, 1001, 10, 1), (3012, 301, 2, 1002, 11, 0), (3021, 302, 1, 1001, 11, 2);
