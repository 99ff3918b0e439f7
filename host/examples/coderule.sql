-- Voucher code rules of two orgs and vouchers to number: org 1 numbers "JZ" + booked month + "-" +
-- a 4-digit sequence counted per month; org 2 numbers book-type number + "-" + a 3-digit sequence
-- counted per book type; org 3 has no rule. Voucher 690 (org 1, submitted) already holds
-- JZ202602-0003, and so does 604, a submitted voucher of org 1 whose number stands as it is; 605 is
-- one more new voucher of org 1 in February; 606 and 607 are two more with entries in org 1's book,
-- 606 to submit (a sale of 70 in cash) and 607 a draft.
DELETE FROM t_bos_coderule; DELETE FROM t_bos_coderuleentry; DELETE FROM t_bos_coderulemaxserial;
DELETE FROM t_bd_localcurrencyconfig; DELETE FROM t_bd_localcurrencyfield;
DELETE FROM t_gl_voucher WHERE fid BETWEEN 600 AND 699; DELETE FROM t_gl_balance; DELETE FROM t_gl_acctbalance; DELETE FROM t_gl_balance_log;
MERGE INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org one'), (2, 'O2', 'Org two'), (3, 'O3', 'Org three');
MERGE INTO t_bd_accountbookstype (fid, fnumber, fname) VALUES (1, 'ZB', 'Main book');
MERGE INTO t_bd_period (fid, fnumber, fperiodyear, fperiodnumber) VALUES (20260002, '2026-02', 2026, 2), (20260003, '2026-03', 2026, 3);
INSERT INTO t_bos_coderule (fid, fnumber, fbizobjectid, forgid) VALUES (1, 'VR-O1', 'gl_voucher', 1), (2, 'VR-O2', 'gl_voucher', 2);
INSERT INTO t_bos_coderuleentry (fentryid, fid, fseq, fattributetype, fvalueattribute, fvalue, flength, fissortitem) VALUES
  (11, 1, 1, '1', '', 'JZ', 0, '0'), (12, 1, 2, '2', 'bookeddate', 'yyyyMM', 0, '1'), (13, 1, 3, '1', '', '-', 0, '0'),
  (14, 1, 4, '4', '', '', 4, '0'),
  (21, 2, 1, '3', 'booktype.number', '', 0, '1'), (22, 2, 2, '1', '', '-', 0, '0'), (23, 2, 3, '4', '', '', 3, '0');
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbookeddate, fbillstatus) VALUES
  (601, '', 1, 1, 20260002, DATE '2026-02-10', 'A'), (602, '', 1, 1, 20260002, DATE '2026-02-20', 'A'),
  (603, '', 1, 1, 20260003, DATE '2026-03-05', 'A'), (604, 'JZ202602-0003', 1, 1, 20260002, DATE '2026-02-25', 'B'),
  (605, '', 1, 1, 20260002, DATE '2026-02-26', 'A'),
  (611, '', 2, 1, 20260002, DATE '2026-02-11', 'A'), (612, '', 2, 1, 20260002, DATE '2026-02-12', 'A'),
  (621, 'X-1', 3, 1, 20260002, DATE '2026-02-13', 'A'),
  (690, 'JZ202602-0003', 1, 1, 20260002, DATE '2026-02-01', 'B'),
  (606, '', 1, 1, 20260002, DATE '2026-02-27', 'A'), (607, '', 1, 1, 20260002, DATE '2026-02-28', 'A');
UPDATE t_gl_voucher SET fbookid = 11, flocalcurid = 1 WHERE fid IN (606, 607);
MERGE INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, faccounttableid, fbasecurrencyid, fstartperiodid, fcurperiodid,
  fisendinit) VALUES (11, 'B1', 1, 1, 1, 1, 20260002, 20260002, '1');
DELETE FROM t_gl_voucherentry WHERE fid BETWEEN 600 AND 699;
MERGE INTO t_bd_accounttype (fid, fnumber, fname, faccounttype) VALUES (1, 'A', 'Assets', '1'), (4, 'PL', 'Profit and loss', '4');
MERGE INTO t_bd_account (fid, fmasterid, fnumber, fname, faccounttableid, faccounttypeid) VALUES
  (1001, 1001, '1001', 'Cash', 1, 1), (6001, 6001, '6001', 'Revenue', 1, 4);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, fentrydc, flocaldebit, flocalcredit) VALUES
  (6061, 606, 1, 1001, 1, '1', 70, 0), (6062, 606, 2, 6001, 1, '-1', 0, 70),
  (6071, 607, 1, 1001, 1, '1', 900, 0), (6072, 607, 2, 6001, 1, '-1', 0, 900);
