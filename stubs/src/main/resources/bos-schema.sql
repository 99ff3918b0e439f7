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

-- Bill types (entity numbers) and the tracker of bills turned into vouchers.
CREATE TABLE IF NOT EXISTS t_bos_entityobject (fid VARCHAR(100) PRIMARY KEY, fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_ai_daptracker (fid BIGINT PRIMARY KEY, fbilltypeid VARCHAR(100) DEFAULT '',
  fsourcebillid BIGINT DEFAULT 0, fvoucherid BIGINT DEFAULT 0);
-- Distributed transactions not yet finished, per business type and business id.
CREATE TABLE IF NOT EXISTS t_kdtx_unfinished (fbusinesstype VARCHAR(100), fbusinessid VARCHAR(100));
-- Application parameters per org.
CREATE TABLE IF NOT EXISTS t_bos_sysparam (forgid BIGINT DEFAULT 0, fkey VARCHAR(100), fvalue VARCHAR(255));
-- Multi-local-currency configs of the finance base library, and their currency per org and book type.
CREATE TABLE IF NOT EXISTS t_bd_localcurrencyconfig (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fenable CHAR(1) DEFAULT '1');
CREATE TABLE IF NOT EXISTS t_bd_localcurrencybook (fconfigid BIGINT DEFAULT 0, forgid BIGINT DEFAULT 0,
  fbooktypeid BIGINT DEFAULT 0, fcurrencyid BIGINT DEFAULT 0);
