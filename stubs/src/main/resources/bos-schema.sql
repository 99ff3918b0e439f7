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
-- Base data that common assists take their values from.
CREATE TABLE IF NOT EXISTS t_bos_assistantdata_detail (fid BIGINT PRIMARY KEY, fmasterid BIGINT DEFAULT 0,
  fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bd_customer (fid BIGINT PRIMARY KEY, fmasterid BIGINT DEFAULT 0, fnumber VARCHAR(50),
  fname VARCHAR(100));
-- The profit-and-loss type of an account: '0' for none.
ALTER TABLE t_bd_account ADD COLUMN IF NOT EXISTS fpltype VARCHAR(10) DEFAULT '0';

-- Accounts: long number, control strategy ('5' shared by all orgs), status and validity dates; the
-- accounts' assist items (fasstactitemid is the flex property's fentryid), the orgs using an account,
-- and the flex properties that name each assist item's column (fflexfield) in t_gl_assist values and the
-- base-data entity whose ids it holds (fvaluesource).
ALTER TABLE t_bd_account ADD COLUMN IF NOT EXISTS flongnumber VARCHAR(255) DEFAULT '';
ALTER TABLE t_bd_account ADD COLUMN IF NOT EXISTS fctrlstrategy CHAR(1) DEFAULT '5';
ALTER TABLE t_bd_account ADD COLUMN IF NOT EXISTS fstatus CHAR(1) DEFAULT 'C';
ALTER TABLE t_bd_account ADD COLUMN IF NOT EXISTS fstartdate TIMESTAMP DEFAULT TIMESTAMP '1900-01-01 00:00:00';
ALTER TABLE t_bd_account ADD COLUMN IF NOT EXISTS fenddate TIMESTAMP DEFAULT TIMESTAMP '2999-12-31 00:00:00';
CREATE TABLE IF NOT EXISTS t_bd_accountasstactitem (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0,
  fasstactitemid BIGINT DEFAULT 0, fenaccheck CHAR(1) DEFAULT '1');
CREATE TABLE IF NOT EXISTS t_bd_account_u (fdataid BIGINT DEFAULT 0, fuseorgid BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_bas_flex_property (fentryid BIGINT PRIMARY KEY, fflexfield VARCHAR(50) DEFAULT '',
  fname VARCHAR(100) DEFAULT '', fvaluesource VARCHAR(100));

-- The tracker of the vouchers generated from bills: bill type (entity number), source bill, voucher.
CREATE TABLE IF NOT EXISTS t_ai_daptracker (fid BIGINT PRIMARY KEY, fbilltypeid VARCHAR(50) DEFAULT '',
  fsourcebillid BIGINT DEFAULT 0, fvoucherid BIGINT DEFAULT 0);

-- The finance base library's extra local currencies: one config per currency kept beside a book's
-- own local currency; fconversionmethod '0' converts an entry's original amount, '1' its local one.
CREATE TABLE IF NOT EXISTS t_bd_localcurrencyconfig (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fenable CHAR(1) DEFAULT '1', fseq INT DEFAULT 0, fconversionmethod VARCHAR(10) DEFAULT '0');
-- The fields a config adds to an entity: kind (an MCT name), field key (fmetaid) and column (fdbid).
-- A book (gl_accountbook) holds the config's CURRENCY and its rate table as EX_RATE.
CREATE TABLE IF NOT EXISTS t_bd_localcurrencyfield (fid BIGINT PRIMARY KEY, fconfigid BIGINT DEFAULT 0,
  fentity VARCHAR(50), ftype VARCHAR(20), fmetaid VARCHAR(50), fdbid VARCHAR(50));
-- Exchange-rate tables and their rates from forgcurid into fcurid, in force from feffectdate to
-- fexpirydate; fquotetype '0' direct, '1' indirect; fprecision the decimals of the rate.
CREATE TABLE IF NOT EXISTS t_bd_exratetable (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bd_exrate (fid BIGINT PRIMARY KEY, fexratetableid BIGINT DEFAULT 0,
  forgcurid BIGINT DEFAULT 0, fcurid BIGINT DEFAULT 0, fexrate DECIMAL(23,10) DEFAULT 0, fquotetype CHAR(1) DEFAULT '0',
  fprecision INT DEFAULT 6, feffectdate TIMESTAMP, fexpirydate TIMESTAMP);

-- Bill types (entity numbers).
CREATE TABLE IF NOT EXISTS t_bos_entityobject (fid VARCHAR(100) PRIMARY KEY, fname VARCHAR(100));
-- Distributed transactions not yet finished, per business type and business id.
CREATE TABLE IF NOT EXISTS t_kdtx_unfinished (fbusinesstype VARCHAR(100), fbusinessid VARCHAR(100));
-- Application parameters per org.
CREATE TABLE IF NOT EXISTS t_bos_sysparam (forgid BIGINT DEFAULT 0, fkey VARCHAR(100), fvalue VARCHAR(255));

-- Account long numbers are "_"-separated, e.g. 1001_01.
-- Orgs in an org view, with their "!"-separated long numbers.
CREATE TABLE IF NOT EXISTS t_bos_org_structure (fid BIGINT PRIMARY KEY, fviewid BIGINT DEFAULT 0, forgid BIGINT DEFAULT 0,
  flongnumber VARCHAR(255) DEFAULT '');
-- Vouchers whose balances and cash-flow balances are not yet calculated.
CREATE TABLE IF NOT EXISTS t_gl_tempvoucher_index (fid BIGINT PRIMARY KEY, fvoucherid BIGINT DEFAULT 0,
  forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0, fperiodid BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_gl_tempvoucher_cf_index (fid BIGINT PRIMARY KEY, fvoucherid BIGINT DEFAULT 0,
  forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0, fperiodid BIGINT DEFAULT 0);
-- Account types: faccounttype '4' for profit and loss, '8' for budget.
CREATE TABLE IF NOT EXISTS t_bd_accounttype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  faccounttype VARCHAR(10) DEFAULT '1');
ALTER TABLE t_bd_account ADD COLUMN IF NOT EXISTS faccounttypeid BIGINT DEFAULT 0;
-- Assist types (bd_asstacttype): the flex properties that accounts take as assist items, enabled or not,
-- with the flex field an item's value takes in an assist group and the base data it comes from.
ALTER TABLE t_bas_flex_property ADD COLUMN IF NOT EXISTS fenable CHAR(1) DEFAULT '1';
CREATE OR REPLACE VIEW t_bd_asstacttype AS SELECT fentryid AS fid, fname, fenable, fflexfield, fvaluesource FROM t_bas_flex_property;

-- Code rules: the numbering rule of an entity, for an org (0: every org) and, when fcondfield is
-- set, for bills whose field holds fcondvalue; its parts in order (fattributetype: 1 constant,
-- 2 date, 3 bill field, 4 sequence, 5 random number).
CREATE TABLE IF NOT EXISTS t_bos_coderule (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fbizobjectid VARCHAR(50),
  forgid BIGINT DEFAULT 0, fcondfield VARCHAR(50) DEFAULT '', fcondvalue VARCHAR(50) DEFAULT '', fenable CHAR(1) DEFAULT '1');
CREATE TABLE IF NOT EXISTS t_bos_coderuleentry (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, fseq INT DEFAULT 0,
  fattributetype VARCHAR(10) DEFAULT '1', fvalueattribute VARCHAR(100) DEFAULT '', fvalue VARCHAR(100) DEFAULT '',
  flength INT DEFAULT 0);
-- A rule's fismodifiable '1' lets a number typed on a new bill stand; a part's fissortitem '1' puts
-- its text in the basis the sequence is counted per (a date part without a field takes today, its
-- fvalue the format); the last sequence number a rule gave per basis.
ALTER TABLE t_bos_coderule ADD COLUMN IF NOT EXISTS fismodifiable CHAR(1) DEFAULT '0';
ALTER TABLE t_bos_coderuleentry ADD COLUMN IF NOT EXISTS fissortitem CHAR(1) DEFAULT '0';
CREATE TABLE IF NOT EXISTS t_bos_coderulemaxserial (fruleid BIGINT, fsortitemvalue VARCHAR(255),
  fmaxserial INT DEFAULT 0, PRIMARY KEY (fruleid, fsortitemvalue));
-- Accounting systems and their view schemes: a scheme's id is the org view (t_bos_org_structure.fviewid)
-- whose orgs the system sees; fismainview '1' marks the main one. fisleaf '1' marks an org with no
-- children in its view.
CREATE TABLE IF NOT EXISTS t_bd_accountingsys (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bd_accountingsysviewsch (fid BIGINT PRIMARY KEY, faccountingsysid BIGINT DEFAULT 0,
  fismainview CHAR(1) DEFAULT '0');
ALTER TABLE t_bos_org_structure ADD COLUMN IF NOT EXISTS fisleaf CHAR(1) DEFAULT '1';
-- Applications (the general ledger is 83bfebc8000017ac) and their bill parameters by key.
CREATE TABLE IF NOT EXISTS t_bos_devportal_bizapp (fid VARCHAR(50) PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bos_billparam (fappid VARCHAR(50), fkey VARCHAR(100), fvalue VARCHAR(255));
-- The account table of an account type.
ALTER TABLE t_bd_accounttype ADD COLUMN IF NOT EXISTS faccounttableid BIGINT DEFAULT 0;
CREATE TABLE IF NOT EXISTS t_bd_vouchertype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
