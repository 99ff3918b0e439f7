-- After mullocal.sql: voucher 311 of book 13 (org 3, group currency HKD) with a yuan row and a
-- dollar row; template 321 of org 3 and book type 1 with a dollar and a euro row, no group amounts.
DELETE FROM t_gl_voucherentry WHERE fid = 311; DELETE FROM t_gl_voucher WHERE fid = 311;
DELETE FROM t_gl_vouchertemplateentry WHERE fid = 321; DELETE FROM t_gl_vouchertemplate WHERE fid = 321;
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbookid, fbooktypeid, fbookeddate, fbizdate, fsourcetype, flocalcurid,
  fgrplocalcurid) VALUES (311, 'V311', 3, 13, 1, '2026-02-20', '2026-02-10', '0', 1, 4);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, fcurrencyid, fentrydc, foriginaldebit, foriginalcredit, flocaldebit,
  flocalcredit) VALUES (3111, 311, 1, 1, '1', 790, 0, 790, 0), (3112, 311, 2, 2, '-1', 0, 100, 0, 790);
INSERT INTO t_gl_vouchertemplate (fid, fnumber, fname, forgid, fbookstypeid, flocalcurid, fgrplocalcurid) VALUES
  (321, 'T1', 'Dollar against euro', 3, 1, 1, 4);
INSERT INTO t_gl_vouchertemplateentry (fentryid, fid, fseq, fcurrencyid, fentrydc, foriginaldebit, foriginalcredit,
  flocaldebit, flocalcredit) VALUES (3211, 321, 1, 2, '1', 100, 0, 790, 0), (3212, 321, 2, 3, '-1', 0, 50, 0, 390);
