-- Stand-in tables of the platform and of the finance base library that the jobs read.
CREATE SEQUENCE IF NOT EXISTS SEQ_BOS_ID START WITH 1000000;

-- The platform's catalogue of indexes, answered from the database's own catalogue.
CREATE OR REPLACE VIEW KSQL_INDEXES AS
SELECT TABLE_NAME KSQL_TABNAME, INDEX_NAME KSQL_INDNAME,
       CASE WHEN INDEX_TYPE_NAME = 'UNIQUE INDEX' THEN 'CREATE UNIQUE INDEX ' ELSE 'CREATE INDEX ' END
       || INDEX_NAME || ' ON ' || TABLE_NAME INDEXDEF
FROM INFORMATION_SCHEMA.INDEXES;

CREATE TABLE IF NOT EXISTS t_bos_org (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bd_currency (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  famtprecision INT DEFAULT 2, fpriceprecision INT DEFAULT 2);
-- Period ids carry the year above 10000, e.g. 20260001.
CREATE TABLE IF NOT EXISTS t_bd_period (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fperiodyear INT, fperiodnumber INT, fbegindate TIMESTAMP, fenddate TIMESTAMP, fperiodtypeid BIGINT DEFAULT 0,
  fisadjustperiod CHAR(1) DEFAULT '0');
CREATE TABLE IF NOT EXISTS t_bd_accountbookstype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  faccounttype CHAR(1) DEFAULT '1');
CREATE TABLE IF NOT EXISTS t_bd_accounttable (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bd_account (fid BIGINT PRIMARY KEY, fmasterid BIGINT DEFAULT 0, fnumber VARCHAR(50),
  fname VARCHAR(100), faccounttableid BIGINT DEFAULT 0, forgid BIGINT DEFAULT 0, fparentid BIGINT DEFAULT 0,
  flevel INT DEFAULT 1, fisleaf CHAR(1) DEFAULT '1', fdc INT DEFAULT 1, fiscash CHAR(1) DEFAULT '0',
  fisbank CHAR(1) DEFAULT '0', fiscashequivalent CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1');
-- Flex fields of assist groups and the base-data entity whose ids each holds.
CREATE TABLE IF NOT EXISTS t_bas_flex_property (fentryid BIGINT PRIMARY KEY, fflexfield VARCHAR(50), fvaluesource VARCHAR(100));
-- Base data that common assists take their values from.
CREATE TABLE IF NOT EXISTS t_bos_assistantdata_detail (fid BIGINT PRIMARY KEY, fmasterid BIGINT DEFAULT 0,
  fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bd_customer (fid BIGINT PRIMARY KEY, fmasterid BIGINT DEFAULT 0, fnumber VARCHAR(50),
  fname VARCHAR(100));
-- The profit-and-loss type of an account: '0' for none.
ALTER TABLE t_bd_account ADD COLUMN IF NOT EXISTS fpltype VARCHAR(10) DEFAULT '0';
-- Extra local currencies of the finance base library (minimal: its fields are named by fseq).
CREATE TABLE IF NOT EXISTS t_bd_localcurrencyconfig (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fseq INT DEFAULT 1,
  fenable CHAR(1) DEFAULT '1');
-- Vouchers whose balances and cash-flow balances are not yet calculated.
CREATE TABLE IF NOT EXISTS t_gl_tempvoucher_index (fid BIGINT PRIMARY KEY, fvoucherid BIGINT DEFAULT 0,
  forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0, fperiodid BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_gl_tempvoucher_cf_index (fid BIGINT PRIMARY KEY, fvoucherid BIGINT DEFAULT 0,
  forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0, fperiodid BIGINT DEFAULT 0);
-- Account types: faccounttype '4' for profit and loss.
CREATE TABLE IF NOT EXISTS t_bd_accounttype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  faccounttype VARCHAR(10) DEFAULT '1');
ALTER TABLE t_bd_account ADD COLUMN IF NOT EXISTS faccounttypeid BIGINT DEFAULT 0;
