-- One fault of each kind the balance checks look for: a summary row that differs from its details,
-- a wrong end amount (so the next period's opening differs too), a wrong year-to-date amount, a
-- cash-flow row whose amounts differ in the base currency, and the unique index on t_gl_assist dropped.
UPDATE t_gl_acctbalance SET fdebitlocal = 75 WHERE fid = 103;
UPDATE t_gl_balance SET fendlocal = 131 WHERE fid = 101;
UPDATE t_gl_balance SET fyeardebitlocal = 76 WHERE fid = 104;
UPDATE t_gl_cashflow SET famountlocal = 51 WHERE fid = 201;
DROP INDEX IF EXISTS IDX_GL_T_GL_ASSIST;
