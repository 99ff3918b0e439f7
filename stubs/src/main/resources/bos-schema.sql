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

-- Account long numbers ("_"-separated, e.g. 1001_01) and profit-and-loss type ('0' not P&L).
ALTER TABLE t_bd_account ADD COLUMN IF NOT EXISTS flongnumber VARCHAR(255) DEFAULT '';
ALTER TABLE t_bd_account ADD COLUMN IF NOT EXISTS fpltype CHAR(1) DEFAULT '0';
-- Orgs in an org view, with their "!"-separated long numbers.
CREATE TABLE IF NOT EXISTS t_bos_org_structure (fid BIGINT PRIMARY KEY, fviewid BIGINT DEFAULT 0, forgid BIGINT DEFAULT 0,
  flongnumber VARCHAR(255) DEFAULT '');
