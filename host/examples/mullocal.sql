-- One extra local currency, the group currency GrpLocalCurrency (HKD), on book 13 of org 3 whose own
-- local currency is CNY; its rates into HKD in rate table 7; voucher 301 with entries in USD, EUR
-- and JPY (no rate), and voucher 302 whose entries carry a group amount or a rate but not both. The config
-- maps its voucher amounts onto the balance logs' and the balances' group columns.
DELETE FROM t_bd_localcurrencyconfig; DELETE FROM t_bd_localcurrencyfield; DELETE FROM t_bd_exratetable; DELETE FROM t_bd_exrate;
DELETE FROM t_gl_voucherargconfig; DELETE FROM t_gl_voucherentry WHERE fid IN (301, 302); DELETE FROM t_gl_voucher WHERE fid IN (301, 302);
MERGE INTO t_bd_currency (fid, fnumber, fname, famtprecision) KEY (fid) VALUES
  (1, 'CNY', 'Yuan', 2), (2, 'USD', 'Dollar', 2), (3, 'EUR', 'Euro', 2), (4, 'HKD', 'HK dollar', 2), (5, 'JPY', 'Yen', 0);
MERGE INTO t_bos_org (fid, fnumber, fname) KEY (fid) VALUES (3, 'O3', 'Org three'), (4, 'O4', 'Org four');
MERGE INTO t_bd_accountbookstype (fid, fnumber, fname) KEY (fid) VALUES (1, 'MAIN', 'Main book');
MERGE INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, fbasecurrencyid, fgrplocalcurid, fgrpexratetableid) KEY (fid) VALUES
  (13, 'B3', 3, 1, 1, 4, 7), (14, 'B4', 4, 1, 1, 0, 0);
INSERT INTO t_bd_localcurrencyconfig (fid, fnumber, fname, fenable, fseq, fconversionmethod) VALUES
  (1, 'GrpLocalCurrency', 'Group currency', '1', 1, '0');
INSERT INTO t_bd_localcurrencyfield (fid, fconfigid, fentity, ftype, fmetaid, fdbid) VALUES
  (1, 1, 'gl_voucher', 'CURRENCY', 'grplocalcur', 'fgrplocalcurid'),
  (2, 1, 'gl_voucher', 'DEBIT', 'grplocaldebit', 'fgrplocaldebit'),
  (3, 1, 'gl_voucher', 'CREDIT', 'grplocalcredit', 'fgrplocalcredit'),
  (4, 1, 'gl_voucher', 'EX_RATE', 'grplocalrate', 'fgrplocalrate'),
  (5, 1, 'gl_voucher', 'EX_RATE_TYPE', 'grpratetype', 'fgrpratetype'),
  (6, 1, 'gl_accountbook', 'CURRENCY', 'grplocalcur', 'fgrplocalcurid'),
  (7, 1, 'gl_accountbook', 'EX_RATE', 'grpexratetable', 'fgrpexratetableid'),
  (8, 1, 'gl_balance_log', 'DEBIT', 'grpdebitlocal', 'fgrpdebitlocal'), (9, 1, 'gl_balance_log', 'CREDIT', 'grpcreditlocal', 'fgrpcreditlocal'),
  (11, 1, 'gl_balance', 'BEGIN', 'grpbeginlocal', 'fgrpbeginlocal'), (12, 1, 'gl_balance', 'DEBIT', 'grpdebitlocal', 'fgrpdebitlocal'),
  (13, 1, 'gl_balance', 'CREDIT', 'grpcreditlocal', 'fgrpcreditlocal'),
  (14, 1, 'gl_balance', 'YEAR_DEBIT', 'grpyeardebitlocal', 'fgrpyeardebitlocal'),
  (15, 1, 'gl_balance', 'YEAR_CREDIT', 'grpyearcreditlocal', 'fgrpyearcreditlocal'),
  (16, 1, 'gl_balance', 'END', 'grpendlocal', 'fgrpendlocal');
INSERT INTO t_bd_exratetable (fid, fnumber, fname) VALUES (7, 'R1', 'Group rates');
-- USD direct (7.8 from January, 7.9 from 15 February), EUR indirect (1 HKD = 0.12 EUR), CNY direct.
INSERT INTO t_bd_exrate (fid, fexratetableid, forgcurid, fcurid, fexrate, fquotetype, fprecision, feffectdate, fexpirydate) VALUES
  (71, 7, 2, 4, 7.8, '0', 4, '2026-01-01', '2026-02-14'), (72, 7, 2, 4, 7.9, '0', 4, '2026-02-15', NULL),
  (73, 7, 3, 4, 0.12, '1', 6, '2026-01-01', NULL), (74, 7, 1, 4, 1.08, '0', 4, '2026-01-01', NULL);
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbookid, fbooktypeid, fbookeddate, fbizdate, fsourcetype, fgrplocalcurid) VALUES
  (301, 'V301', 3, 13, 1, '2026-02-20', '2026-02-10', '0', 4), (302, 'V302', 3, 13, 1, '2026-02-20', '2026-02-20', '0', 4);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, fcurrencyid, fentrydc, foriginaldebit, foriginalcredit, flocaldebit,
  flocalcredit, fgrplocalrate, fgrplocaldebit, fgrplocalcredit) VALUES
  (3011, 301, 1, 2, '1', 100, 0, 720, 0, 0, 0, 0),
  (3012, 301, 2, 3, '-1', 0, 50, 0, 390, 0, 0, 0),
  (3013, 301, 3, 5, '1', 1000, 0, 50, 0, 0, 0, 0),
  (3021, 302, 1, 2, '1', 100, 0, 720, 0, 0, 800, 0),
  (3022, 302, 2, 3, '-1', 0, 50, 0, 390, 0, 0, 400),
  (3023, 302, 3, 2, '-1', 0, 10, 0, 72, 7.5, 0, 0);
