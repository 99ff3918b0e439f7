-- Vouchers, inter-org notices and exchange-adjustment schemes for the operations: one record that
-- passes and one that each rule rejects. Org 1's book is in 2026-03 (started 2026-01), org 2's book is disabled.
DELETE FROM t_bos_org; DELETE FROM t_bd_period; DELETE FROM t_bd_currency; DELETE FROM t_gl_accountbook;
DELETE FROM t_bd_accounttype; DELETE FROM t_bd_account;
DELETE FROM t_gl_voucher; DELETE FROM t_gl_voucherentry; DELETE FROM t_gl_balance_log; DELETE FROM t_gl_acccurrent;
DELETE FROM t_gl_acnotice; DELETE FROM t_ai_daptracker; DELETE FROM t_bos_entityobject; DELETE FROM t_kdtx_unfinished;
DELETE FROM t_bos_sysparam; DELETE FROM t_bd_localcurrencyconfig; DELETE FROM t_bd_localcurrencyfield;
DELETE FROM t_gl_adjustexchangerate; DELETE FROM t_gl_adjexrate_locentry;
DELETE FROM t_bd_accountbookstype;
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one'), (2, 'O2', 'Org two');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname) VALUES (1, 'MAIN', 'Main book');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Yuan'), (2, 'USD', 'Dollar'), (3, 'HKD', 'HK dollar'), (4, 'EUR', 'Euro');
INSERT INTO t_bd_period (fid, fnumber, fperiodyear, fperiodnumber) VALUES
  (20260001, '2026-01', 2026, 1), (20260002, '2026-02', 2026, 2), (20260003, '2026-03', 2026, 3);
INSERT INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, fbasecurrencyid, fstartperiodid, fcurperiodid, fisendinit, fenable) VALUES
  (11, 'B1', 1, 1, 1, 20260001, 20260003, '1', '1'), (12, 'B2', 2, 1, 1, 20260001, 20260002, '1', '0');
-- Org 1 does not let machine vouchers (sourcetype 4) be deleted by hand.
INSERT INTO t_bos_sysparam (forgid, fkey, fvalue) VALUES (1, 'autovouallowdel', '0');

-- 901 passes (in the start period too: 900); 902 closed period; 903 disabled book; 904 audited; 905 reviewed;
-- 906 machine voucher; 907 saved with a balance effect left; 908 written off; 909 checked notice;
-- 910 in an unfinished transaction; 911 its bill in one; 912 its notice made a voucher on the other side.
-- 904 and 909 (posted) have entries, to be un-audited and un-posted.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbookid, fbooktypeid, fperiodid, fbillstatus, fischeck, fsourcetype) VALUES
  (900, 'V900', 1, 11, 1, 20260001, 'B', '0', '0'), (901, 'V901', 1, 11, 1, 20260003, 'A', '0', '0'),
  (902, 'V902', 1, 11, 1, 20260002, 'A', '0', '0'), (903, 'V903', 2, 12, 1, 20260002, 'A', '0', '0'),
  (904, 'V904', 1, 11, 1, 20260003, 'C', '0', '0'), (905, 'V905', 1, 11, 1, 20260003, 'B', 'c', '0'),
  (906, 'V906', 1, 11, 1, 20260003, 'A', '0', '4'), (907, 'V907', 1, 11, 1, 20260003, 'A', '0', '0'),
  (908, 'V908', 1, 11, 1, 20260003, 'B', '0', '0'), (909, 'V909', 1, 11, 1, 20260003, 'B', '0', '0'),
  (910, 'V910', 1, 11, 1, 20260003, 'B', '0', '0'), (911, 'V911', 1, 11, 1, 20260003, 'B', '0', '0'),
  (912, 'V912', 1, 11, 1, 20260003, 'D', '0', '0');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, fcurrencyid, flocaldebit) VALUES (9011, 901, 1, 1, 10), (9012, 901, 2, 1, 0);
INSERT INTO t_bd_accounttype (fid, fnumber, fname, faccounttype) VALUES (1, 'A', 'Assets', '1');
INSERT INTO t_bd_account (fid, fmasterid, fnumber, fname, faccounttableid, faccounttypeid) VALUES (1001, 1001, '1001', 'Cash', 1, 1);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, fentrydc, flocaldebit, flocalcredit) VALUES
  (9041, 904, 1, 1001, 1, '1', 20, 0), (9042, 904, 2, 1001, 1, '-1', 0, 20),
  (9091, 909, 1, 1001, 1, '1', 10, 0), (9092, 909, 2, 1001, 1, '-1', 0, 10);
UPDATE t_gl_voucher SET fispost = '1' WHERE fid = 909;
INSERT INTO t_gl_balance_log (fid, fvoucherid, fcount, foperation) VALUES (1, 907, 1, 'submit'), (2, 901, 1, 'submit'), (3, 901, -1, 'unsubmit');
INSERT INTO t_gl_acccurrent (fid, fvoucherid, famount, famountbal, famountfor, famountbalfor) VALUES
  (1, 908, 100, 40, 100, 40), (2, 901, 100, 100, 100, 100);
INSERT INTO t_bos_entityobject (fid, fname) VALUES ('gl_acnotice', 'Inter-org notice'), ('ar_finarbill', 'Receivable');
INSERT INTO t_kdtx_unfinished (fbusinesstype, fbusinessid) VALUES ('voucher', '910'), ('ar_finarbill', '5001');

-- Notices: 801 checked, on voucher 909; 802 a sent notice; 803 received by org 2, its voucher 920 was made from
-- notice 804 that org 2 sent; 805 received, no voucher yet; 806 on voucher 912, turned into a bill (tracker).
INSERT INTO t_gl_acnotice (fid, fbillno, fnoticetype, fcheckstatus, fvoucherid, fsendorgid, freceiveorgid) VALUES
  (801, 'N801', '0', '1', 909, 2, 1), (802, 'N802', '1', '0', 0, 1, 2), (803, 'N803', '0', '0', 920, 1, 2),
  (804, 'N804', '1', '0', 0, 2, 1), (805, 'N805', '0', '0', 0, 1, 2), (806, 'N806', '0', '0', 912, 2, 1);
INSERT INTO t_ai_daptracker (fid, fbilltypeid, fsourcebillid, fvoucherid) VALUES
  (1, 'gl_acnotice', 804, 920), (2, 'ar_finarbill', 5001, 911), (3, 'gl_acnotice', 806, 930);

-- Extra local currencies: GrpLocalCurrency is USD in org 1's book, with its voucher amount fields; RptLocalCurrency
-- is not enabled.
INSERT INTO t_bd_localcurrencyconfig (fid, fnumber, fname, fenable) VALUES (1, 'GrpLocalCurrency', 'Group', '1'), (2, 'RptLocalCurrency', 'Report', '0');
INSERT INTO t_bd_localcurrencyfield (fid, fconfigid, fentity, ftype, fmetaid, fdbid) VALUES
  (1, 1, 'gl_accountbook', 'CURRENCY', 'grplocalcur', 'fgrplocalcurid'),
  (2, 1, 'gl_voucher', 'DEBIT', 'grplocaldebit', 'fgrplocaldebit'), (3, 1, 'gl_voucher', 'CREDIT', 'grplocalcredit', 'fgrplocalcredit');
UPDATE t_gl_accountbook SET fgrplocalcurid = 2 WHERE forgid = 1 AND fbookstypeid = 1;
-- Schemes of org 1: 701 designated rates, all pairs; 702 adjusts a currency not enabled; 703 a target outside
-- the local currencies; 704 source = target; 705 a pair missing; 706 duplicate source; 707 base currency as
-- source with no extra currency; 708 no designated rates, so its targets are cleared on save.
INSERT INTO t_gl_adjustexchangerate (fid, fnumber, fname, forgid, fbookstypeid, fmulcuradjust, fsetcuruencygroup, fadjuststyle) VALUES
  (701, 'S701', 'All pairs', 1, 1, 'GrpLocalCurrency', '2', '2'), (702, 'S702', 'Not enabled', 1, 1, 'GrpLocalCurrency,RptLocalCurrency', '2', '2'),
  (703, 'S703', 'Bad target', 1, 1, 'GrpLocalCurrency', '2', '2'), (704, 'S704', 'Same', 1, 1, 'GrpLocalCurrency', '2', '2'),
  (705, 'S705', 'Missing pair', 1, 1, 'GrpLocalCurrency', '2', '2'), (706, 'S706', 'Duplicate', 1, 1, 'GrpLocalCurrency', '2', '1'),
  (707, 'S707', 'Base source', 1, 1, '', '2', '1'), (708, 'S708', 'Plain', 1, 1, 'GrpLocalCurrency', '2', '1');
INSERT INTO t_gl_adjexrate_locentry (fentryid, fid, fseq, floccurrencyid, ftarcurid) VALUES
  (7011, 701, 1, 3, 1), (7012, 701, 2, 3, 2), (7013, 701, 3, 4, 1), (7014, 701, 4, 4, 2),
  (7021, 702, 1, 3, 1), (7022, 702, 2, 3, 2),
  (7031, 703, 1, 3, 1), (7032, 703, 2, 3, 4),
  (7041, 704, 1, 2, 2), (7042, 704, 2, 3, 1),
  (7051, 705, 1, 3, 1), (7052, 705, 2, 3, 2), (7053, 705, 3, 4, 1),
  (7061, 706, 1, 3, 0), (7062, 706, 2, 3, 0),
  (7071, 707, 1, 1, 0),
  (7081, 708, 1, 3, 2), (7082, 708, 2, 4, 1);
