-- Voucher list: 48 vouchers of book type 1 in three orgs over two periods (January 20260001,
-- February 20260002), booked on the 5th, 15th and 25th, two entries each, and two of book type 2;
-- the counters of gl_vouchercount, of which one voucher (V2-2-02, org 2, 2026-02-15) is still only
-- in the uncounted log (t_gl_vouchercount_log), next to a log row already counted.
DELETE FROM t_gl_voucher; DELETE FROM t_gl_voucherentry; DELETE FROM t_gl_vouchercount; DELETE FROM t_gl_vouchercount_log;
INSERT INTO t_bos_org (fid, fnumber, fname) SELECT x, 'ORG' || x, 'Org ' || x FROM SYSTEM_RANGE(1, 3)
  WHERE x NOT IN (SELECT fid FROM t_bos_org);
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbookeddate) VALUES
  (1001, 'V1-1-01', 1, 1, 20260001, '2026-01-05'), (1002, 'V1-1-02', 1, 1, 20260001, '2026-01-15'), (1003, 'V1-1-03', 1, 1, 20260001, '2026-01-25'), (1004, 'V1-1-04', 1, 1, 20260001, '2026-01-05'),
  (1005, 'V1-1-05', 1, 1, 20260001, '2026-01-15'), (1006, 'V1-1-06', 1, 1, 20260001, '2026-01-25'), (1007, 'V1-1-07', 1, 1, 20260001, '2026-01-05'), (1008, 'V1-1-08', 1, 1, 20260001, '2026-01-15'),
  (1009, 'V1-1-09', 1, 1, 20260001, '2026-01-25'), (1010, 'V1-2-01', 1, 1, 20260002, '2026-02-05'), (1011, 'V1-2-02', 1, 1, 20260002, '2026-02-15'), (1012, 'V1-2-03', 1, 1, 20260002, '2026-02-25'),
  (1013, 'V1-2-04', 1, 1, 20260002, '2026-02-05'), (1014, 'V1-2-05', 1, 1, 20260002, '2026-02-15'), (1015, 'V1-2-06', 1, 1, 20260002, '2026-02-25'), (1016, 'V1-2-07', 1, 1, 20260002, '2026-02-05'),
  (1017, 'V1-2-08', 1, 1, 20260002, '2026-02-15'), (1018, 'V2-1-01', 2, 1, 20260001, '2026-01-05'), (1019, 'V2-1-02', 2, 1, 20260001, '2026-01-15'), (1020, 'V2-1-03', 2, 1, 20260001, '2026-01-25'),
  (1021, 'V2-1-04', 2, 1, 20260001, '2026-01-05'), (1022, 'V2-1-05', 2, 1, 20260001, '2026-01-15'), (1023, 'V2-1-06', 2, 1, 20260001, '2026-01-25'), (1024, 'V2-1-07', 2, 1, 20260001, '2026-01-05'),
  (1025, 'V2-2-01', 2, 1, 20260002, '2026-02-05'), (1026, 'V2-2-02', 2, 1, 20260002, '2026-02-15'), (1027, 'V2-2-03', 2, 1, 20260002, '2026-02-25'), (1028, 'V2-2-04', 2, 1, 20260002, '2026-02-05'),
  (1029, 'V2-2-05', 2, 1, 20260002, '2026-02-15'), (1030, 'V2-2-06', 2, 1, 20260002, '2026-02-25'), (1031, 'V2-2-07', 2, 1, 20260002, '2026-02-05'), (1032, 'V2-2-08', 2, 1, 20260002, '2026-02-15'),
  (1033, 'V2-2-09', 2, 1, 20260002, '2026-02-25'), (1034, 'V3-1-01', 3, 1, 20260001, '2026-01-05'), (1035, 'V3-1-02', 3, 1, 20260001, '2026-01-15'), (1036, 'V3-1-03', 3, 1, 20260001, '2026-01-25'),
  (1037, 'V3-1-04', 3, 1, 20260001, '2026-01-05'), (1038, 'V3-1-05', 3, 1, 20260001, '2026-01-15'), (1039, 'V3-1-06', 3, 1, 20260001, '2026-01-25'), (1040, 'V3-1-07', 3, 1, 20260001, '2026-01-05'),
  (1041, 'V3-1-08', 3, 1, 20260001, '2026-01-15'), (1042, 'V3-2-01', 3, 1, 20260002, '2026-02-05'), (1043, 'V3-2-02', 3, 1, 20260002, '2026-02-15'), (1044, 'V3-2-03', 3, 1, 20260002, '2026-02-25'),
  (1045, 'V3-2-04', 3, 1, 20260002, '2026-02-05'), (1046, 'V3-2-05', 3, 1, 20260002, '2026-02-15'), (1047, 'V3-2-06', 3, 1, 20260002, '2026-02-25'), (1048, 'V3-2-07', 3, 1, 20260002, '2026-02-05'),
  (1049, 'B1-1-01', 1, 2, 20260001, '2026-01-05'), (1050, 'B1-2-02', 1, 2, 20260002, '2026-02-15');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fentrydc, flocaldebit, flocalcredit)
  SELECT fid * 10 + 1, fid, 1, 1001, '1', 100, 0 FROM t_gl_voucher UNION ALL
  SELECT fid * 10 + 2, fid, 2, 6001, '-1', 0, 100 FROM t_gl_voucher;
INSERT INTO t_gl_vouchercount (fid, forgid, fbooktypeid, fperiodid, fbookeddate, fbillstatus, fvouchercount, fentrycount)
  SELECT forgid * 1000 + fbooktypeid * 100 + DAY_OF_YEAR(fbookeddate), forgid, fbooktypeid, fperiodid, fbookeddate, 'A', COUNT(*), COUNT(*) * 2 FROM t_gl_voucher
  WHERE fbillno <> 'V2-2-02' GROUP BY forgid, fbooktypeid, fperiodid, fbookeddate;
INSERT INTO t_gl_vouchercount_log (fid, forgid, fbooktypeid, fperiodid, fbookeddate, fbillstatus, fcount, fcalculated) VALUES
  (501, 2, 1, 20260002, '2026-02-15', 'A', 2, '0'), (502, 1, 1, 20260001, '2026-01-05', 'A', 2, '1');
