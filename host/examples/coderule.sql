-- Voucher code rules of two orgs and vouchers to number: org 1 numbers "JZ" + booked month + "-" +
-- a 4-digit sequence counted per month; org 2 numbers book-type number + "-" + a 3-digit sequence
-- counted per book type; org 3 has no rule. Voucher 690 (org 1, submitted) already holds
-- JZ202602-0003, and so does 604, a submitted voucher of org 1 whose number stands as it is; 605 is
-- one more new voucher of org 1 in February.
DELETE FROM t_bos_coderule; DELETE FROM t_bos_coderuleentry; DELETE FROM t_bos_coderulemaxserial;
DELETE FROM t_gl_voucher WHERE fid BETWEEN 600 AND 699;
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
  (690, 'JZ202602-0003', 1, 1, 20260002, DATE '2026-02-01', 'B');
