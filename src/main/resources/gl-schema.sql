-- The general ledger's own tables, with the names and columns its SQL uses.
CREATE TABLE IF NOT EXISTS t_gl_accountbook (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  forgid BIGINT DEFAULT 0, fbookstypeid BIGINT DEFAULT 0, faccounttableid BIGINT DEFAULT 0,
  fbasecurrencyid BIGINT DEFAULT 0, fperiodtypeid BIGINT DEFAULT 0, fstartperiodid BIGINT DEFAULT 0,
  fcurperiodid BIGINT DEFAULT 0, fcashinitperiodid BIGINT DEFAULT 0, fisendinit CHAR(1) DEFAULT '0',
  fisendinitcashflow CHAR(1) DEFAULT '0', fisbizunit CHAR(1) DEFAULT '1', fenable CHAR(1) DEFAULT '1',
  fstatus CHAR(1) DEFAULT 'C', fisbudget CHAR(1) DEFAULT '0');

-- Detail balances: one row per key valid from fperiodid up to fendperiodid.
CREATE TABLE IF NOT EXISTS t_gl_balance (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0,
  fperiodid BIGINT DEFAULT 0, fendperiodid BIGINT DEFAULT 0, faccounttableid BIGINT DEFAULT 0, faccountid BIGINT DEFAULT 0,
  fassgrpid BIGINT DEFAULT 0, fcurrencyid BIGINT DEFAULT 0, fmeasureunitid BIGINT DEFAULT 0,
  fcomassist1id BIGINT DEFAULT 0, fcomassist2id BIGINT DEFAULT 0,
  fbeginqty DECIMAL(23,10) DEFAULT 0, fbeginfor DECIMAL(23,10) DEFAULT 0, fbeginlocal DECIMAL(23,10) DEFAULT 0,
  fdebitqty DECIMAL(23,10) DEFAULT 0, fdebitfor DECIMAL(23,10) DEFAULT 0, fdebitlocal DECIMAL(23,10) DEFAULT 0,
  fcreditqty DECIMAL(23,10) DEFAULT 0, fcreditfor DECIMAL(23,10) DEFAULT 0, fcreditlocal DECIMAL(23,10) DEFAULT 0,
  fyeardebitqty DECIMAL(23,10) DEFAULT 0, fyeardebitfor DECIMAL(23,10) DEFAULT 0, fyeardebitlocal DECIMAL(23,10) DEFAULT 0,
  fyearcreditqty DECIMAL(23,10) DEFAULT 0, fyearcreditfor DECIMAL(23,10) DEFAULT 0, fyearcreditlocal DECIMAL(23,10) DEFAULT 0,
  fendqty DECIMAL(23,10) DEFAULT 0, fendfor DECIMAL(23,10) DEFAULT 0, fendlocal DECIMAL(23,10) DEFAULT 0,
  fcount INT DEFAULT 0);
-- Summary balances: the detail balances merged over the assist group.
CREATE TABLE IF NOT EXISTS t_gl_acctbalance (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0,
  fperiodid BIGINT DEFAULT 0, fendperiodid BIGINT DEFAULT 0, faccounttableid BIGINT DEFAULT 0, faccountid BIGINT DEFAULT 0,
  fcurrencyid BIGINT DEFAULT 0, fmeasureunitid BIGINT DEFAULT 0,
  fcomassist1id BIGINT DEFAULT 0, fcomassist2id BIGINT DEFAULT 0,
  fbeginqty DECIMAL(23,10) DEFAULT 0, fbeginfor DECIMAL(23,10) DEFAULT 0, fbeginlocal DECIMAL(23,10) DEFAULT 0,
  fdebitqty DECIMAL(23,10) DEFAULT 0, fdebitfor DECIMAL(23,10) DEFAULT 0, fdebitlocal DECIMAL(23,10) DEFAULT 0,
  fcreditqty DECIMAL(23,10) DEFAULT 0, fcreditfor DECIMAL(23,10) DEFAULT 0, fcreditlocal DECIMAL(23,10) DEFAULT 0,
  fyeardebitqty DECIMAL(23,10) DEFAULT 0, fyeardebitfor DECIMAL(23,10) DEFAULT 0, fyeardebitlocal DECIMAL(23,10) DEFAULT 0,
  fyearcreditqty DECIMAL(23,10) DEFAULT 0, fyearcreditfor DECIMAL(23,10) DEFAULT 0, fyearcreditlocal DECIMAL(23,10) DEFAULT 0,
  fendqty DECIMAL(23,10) DEFAULT 0, fendfor DECIMAL(23,10) DEFAULT 0, fendlocal DECIMAL(23,10) DEFAULT 0,
  fcount INT DEFAULT 0);

-- Cash-flow balances per cash-flow item, valid from fperiodid up to fendperiodid.
CREATE TABLE IF NOT EXISTS t_gl_cashflow (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0,
  fperiodid BIGINT DEFAULT 0, fendperiodid BIGINT DEFAULT 0, fcfitemid BIGINT DEFAULT 0, fassgrpid BIGINT DEFAULT 0,
  fcurrencyid BIGINT DEFAULT 0, fcomassist1id BIGINT DEFAULT 0, fcomassist2id BIGINT DEFAULT 0,
  famountfor DECIMAL(23,10) DEFAULT 0, famountlocal DECIMAL(23,10) DEFAULT 0,
  fyearamountfor DECIMAL(23,10) DEFAULT 0, fyearamountlocal DECIMAL(23,10) DEFAULT 0, fcount INT DEFAULT 0);

-- Assist groups: one row per distinct value set.
CREATE TABLE IF NOT EXISTS t_gl_assist (fid BIGINT PRIMARY KEY, fassvals VARCHAR(4000) DEFAULT '');
CREATE UNIQUE INDEX IF NOT EXISTS IDX_GL_T_GL_ASSIST ON t_gl_assist (fassvals);

-- Vouchers and their entries.
CREATE TABLE IF NOT EXISTS t_gl_voucher (fid BIGINT PRIMARY KEY, fbillno VARCHAR(50) DEFAULT '', forgid BIGINT DEFAULT 0,
  fbookid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0, fperiodid BIGINT DEFAULT 0, fvouchertypeid BIGINT DEFAULT 0,
  fbookeddate TIMESTAMP, fbizdate TIMESTAMP, fbillstatus CHAR(1) DEFAULT 'A', fispost CHAR(1) DEFAULT '0',
  fischeck CHAR(1) DEFAULT '0', fsourcetype VARCHAR(10) DEFAULT '0', fsourcesys VARCHAR(50) DEFAULT '',
  fsourcebill BIGINT DEFAULT 0, fisreverse CHAR(1) DEFAULT '0', fagainsttype VARCHAR(10) DEFAULT '',
  fmainstatus VARCHAR(10) DEFAULT '0', fsuppstatus VARCHAR(10) DEFAULT '0', fdescription VARCHAR(255) DEFAULT '',
  fcreatorid BIGINT DEFAULT 0, fcreatetime TIMESTAMP, fdebitlocamount DECIMAL(23,10) DEFAULT 0,
  fcreditlocamount DECIMAL(23,10) DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_gl_voucherentry (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, fseq INT DEFAULT 0,
  fedescription VARCHAR(255) DEFAULT '', faccountid BIGINT DEFAULT 0, fassgrpid BIGINT DEFAULT 0,
  fcurrencyid BIGINT DEFAULT 0, fmeasureunitid BIGINT DEFAULT 0, fentrydc VARCHAR(2) DEFAULT '1',
  foriginaldebit DECIMAL(23,10) DEFAULT 0, foriginalcredit DECIMAL(23,10) DEFAULT 0,
  flocaldebit DECIMAL(23,10) DEFAULT 0, flocalcredit DECIMAL(23,10) DEFAULT 0, flocalrate DECIMAL(23,10) DEFAULT 1,
  fquantity DECIMAL(23,10) DEFAULT 0, fprice DECIMAL(23,10) DEFAULT 0, fexpiredate TIMESTAMP,
  fmaincfitemid BIGINT DEFAULT 0, fmaincfamount DECIMAL(23,10) DEFAULT 0, fmaincfassgrpid BIGINT DEFAULT 0,
  fsuppcfitemid BIGINT DEFAULT 0, fsuppcfamount DECIMAL(23,10) DEFAULT 0,
  fcomassist1id BIGINT DEFAULT 0, fcomassist2id BIGINT DEFAULT 0);

-- The common assists of each account table, in their order; fkey names the voucher-entry column.
CREATE TABLE IF NOT EXISTS t_gl_comassist (fid BIGINT PRIMARY KEY, faccounttableid BIGINT DEFAULT 0, fseq INT DEFAULT 0,
  fkey VARCHAR(50), fvaluesource VARCHAR(100));
-- Cash-flow items: fdirection 'i' for inflow, 'o' for outflow; fisdealactivity for items of dealings.
CREATE TABLE IF NOT EXISTS t_gl_cashflowitem (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fdirection CHAR(1) DEFAULT 'i', fisdealactivity CHAR(1) DEFAULT '0');
-- Preset cash-flow mappings: at most one per group, creating org and account table.
CREATE TABLE IF NOT EXISTS t_gl_presetcashflowitem (fid BIGINT PRIMARY KEY, fgroupid BIGINT DEFAULT 0,
  fcreateorgid BIGINT DEFAULT 0, faccounttableid BIGINT DEFAULT 0);
-- Voucher counters: how many vouchers and entries each key has.
CREATE TABLE IF NOT EXISTS t_gl_vouchercount (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0,
  fbooktypeid BIGINT DEFAULT 0, fperiodid BIGINT DEFAULT 0, fbookeddate TIMESTAMP, fbillstatus CHAR(1) DEFAULT 'A',
  fischeck CHAR(1) DEFAULT '0', fispost CHAR(1) DEFAULT '0', fsourcetype VARCHAR(10) DEFAULT '0',
  fmainstatus VARCHAR(10) DEFAULT '0', fsuppstatus VARCHAR(10) DEFAULT '0',
  fvouchercount INT DEFAULT 0, fentrycount INT DEFAULT 0);
-- Reciprocal (open item) write-off: each voucher entry's open amount, and the write-off lines that
-- offset a debit entry against a credit entry.
CREATE TABLE IF NOT EXISTS t_gl_rcpitem (fentryid BIGINT PRIMARY KEY, fvoucherid BIGINT DEFAULT 0, forgid BIGINT DEFAULT 0,
  fbooktypeid BIGINT DEFAULT 0, faccountid BIGINT DEFAULT 0, fcurrencyid BIGINT DEFAULT 0, fassgrpid BIGINT DEFAULT 0,
  fbookeddate TIMESTAMP, fdc INT DEFAULT 1, famount DECIMAL(23,10) DEFAULT 0, fopenamount DECIMAL(23,10) DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_gl_rcpwriteoff (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0,
  faccountid BIGINT DEFAULT 0, fcurrencyid BIGINT DEFAULT 0, fassgrpid BIGINT DEFAULT 0, fdebitentryid BIGINT DEFAULT 0,
  fcreditentryid BIGINT DEFAULT 0, famount DECIMAL(23,10) DEFAULT 0, fwriteoffdate TIMESTAMP);
-- Inter-org notices (noticetype '0' receiver, '1' sender; checkstatus '0' unchecked, '1' checked) and the
-- log of the notices each was checked against.
CREATE TABLE IF NOT EXISTS t_gl_acnotice (fid BIGINT PRIMARY KEY, fbillno VARCHAR(50) DEFAULT '',
  fnoticetype CHAR(1) DEFAULT '0', fcheckstatus CHAR(1) DEFAULT '0', fsendorgid BIGINT DEFAULT 0,
  freceiveorgid BIGINT DEFAULT 0, fvoucherid BIGINT DEFAULT 0, fvoucherentryid BIGINT DEFAULT 0,
  fcurrencyid BIGINT DEFAULT 0, fdebitori DECIMAL(23,10) DEFAULT 0, fcreditori DECIMAL(23,10) DEFAULT 0,
  fdebitlocal DECIMAL(23,10) DEFAULT 0, fcreditlocal DECIMAL(23,10) DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_gl_acnotice_relation (fid BIGINT PRIMARY KEY, fnoticeid BIGINT DEFAULT 0,
  fopnoticeid BIGINT DEFAULT 0);
-- Period-end exchange-adjustment schemes and their currency rows (source currency, target currency).
CREATE TABLE IF NOT EXISTS t_gl_adjustexchangerate (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  forgid BIGINT DEFAULT 0, fbookstypeid BIGINT DEFAULT 0, fmulcuradjust VARCHAR(255) DEFAULT '',
  fsetcuruencygroup CHAR(1) DEFAULT '1', fadjuststyle CHAR(1) DEFAULT '1', fautoagainsttype CHAR(1) DEFAULT '0');
CREATE TABLE IF NOT EXISTS t_gl_adjexrate_locentry (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, fseq INT DEFAULT 0,
  floccurrencyid BIGINT DEFAULT 0, ftarcurid BIGINT DEFAULT 0);

-- Balance change logs of voucher actions: fcount +1 for a state added, -1 for a state taken back.
-- Balance changes of voucher actions, signed (a reversal is negative), until the calculator marks them calculated.
CREATE TABLE IF NOT EXISTS t_gl_balance_log (fid BIGINT PRIMARY KEY, fcreatetime TIMESTAMP, fvoucherid BIGINT DEFAULT 0,
  forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0, fperiodid BIGINT DEFAULT 0, faccountid BIGINT DEFAULT 0,
  faccounttableid BIGINT DEFAULT 0, fcurrencyid BIGINT DEFAULT 0, fassgrpid BIGINT DEFAULT 0, fmeasureunitid BIGINT DEFAULT 0,
  fcomassist1id BIGINT DEFAULT 0, fcomassist2id BIGINT DEFAULT 0,
  fdebitfor DECIMAL(23,10) DEFAULT 0, fcreditfor DECIMAL(23,10) DEFAULT 0, fdebitlocal DECIMAL(23,10) DEFAULT 0,
  fcreditlocal DECIMAL(23,10) DEFAULT 0, fdebitqty DECIMAL(23,10) DEFAULT 0, fcreditqty DECIMAL(23,10) DEFAULT 0,
  fcount INT DEFAULT 0, foperation VARCHAR(50) DEFAULT '', fcalculated CHAR(1) DEFAULT '0');

-- Reciprocal (acccurrent) rows: valid from feffectivedate until funeffectivedate; a copy keeps its origin in fmasterid.
CREATE TABLE IF NOT EXISTS t_gl_acccurrent (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0,
  fperiodid BIGINT DEFAULT 0, facctableid BIGINT DEFAULT 0, faccountid BIGINT DEFAULT 0, fassgrpid BIGINT DEFAULT 0,
  fcurrencyid BIGINT DEFAULT 0, famountfor DECIMAL(23,10) DEFAULT 0, famountbalfor DECIMAL(23,10) DEFAULT 0,
  flocalcurrencyid BIGINT DEFAULT 0, famount DECIMAL(23,10) DEFAULT 0, famountbal DECIMAL(23,10) DEFAULT 0,
  fbizdate TIMESTAMP, fexpiredate TIMESTAMP, fbiznum VARCHAR(100) DEFAULT '', fdescription VARCHAR(255) DEFAULT '',
  fstatus VARCHAR(10) DEFAULT '', fvchentryid BIGINT DEFAULT 0, fsourcetype VARCHAR(10) DEFAULT '', fvoucherid BIGINT DEFAULT 0,
  fmodifytime TIMESTAMP, fcreatetime TIMESTAMP, fmasterid BIGINT DEFAULT 0, feffectivedate TIMESTAMP, funeffectivedate TIMESTAMP,
  fentrydc VARCHAR(2) DEFAULT '1', fcreatorid BIGINT DEFAULT 0, fwriteoffpersonid BIGINT DEFAULT 0, fbookeddate TIMESTAMP);
-- Reciprocal init state per account: whether its opening reciprocal rows are finished, and up to which period.
CREATE TABLE IF NOT EXISTS t_gl_reci_init_state (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0,
  faccounttableid BIGINT DEFAULT 0, faccountid BIGINT DEFAULT 0, fendinitperiodid BIGINT DEFAULT 0,
  fisendinit CHAR(1) DEFAULT '0', fmodifierid BIGINT DEFAULT 0, fmodifydate TIMESTAMP);
-- The group local currency (config GrpLocalCurrency): a book's currency and rate table, the
-- voucher's currency, and each entry's rate, rate type and local amounts in it.
ALTER TABLE t_gl_accountbook ADD COLUMN IF NOT EXISTS fgrplocalcurid BIGINT DEFAULT 0;
ALTER TABLE t_gl_accountbook ADD COLUMN IF NOT EXISTS fgrpexratetableid BIGINT DEFAULT 0;
ALTER TABLE t_gl_voucher ADD COLUMN IF NOT EXISTS fgrplocalcurid BIGINT DEFAULT 0;
ALTER TABLE t_gl_voucherentry ADD COLUMN IF NOT EXISTS fgrplocalrate DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_voucherentry ADD COLUMN IF NOT EXISTS fgrpratetype VARCHAR(2) DEFAULT '';
ALTER TABLE t_gl_voucherentry ADD COLUMN IF NOT EXISTS fgrplocaldebit DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_voucherentry ADD COLUMN IF NOT EXISTS fgrplocalcredit DECIMAL(23,10) DEFAULT 0;
-- Voucher options (ArgKey) per org, for one user or for all (fuserid 0).
CREATE TABLE IF NOT EXISTS t_gl_voucherargconfig (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0,
  fuserid BIGINT DEFAULT 0, fkey VARCHAR(50), fvalue VARCHAR(255));
-- Voucher conversion rules (gl_voucher_rulecondition): the header, the org mappings (entryentity)
-- and the multi-select target book types (targetaccbooktype, one row per book type; the
-- reference field "fbasedataid" has the column ffbasedataidid by the convention).
CREATE TABLE IF NOT EXISTS t_gl_vourulecon (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50) DEFAULT '',
  fname VARCHAR(100) DEFAULT '', forgid BIGINT DEFAULT 0, fuseorgid BIGINT DEFAULT 0, fctrlstrategy CHAR(1) DEFAULT '5',
  fenable CHAR(1) DEFAULT '1', fsourceaccbooktypeid BIGINT DEFAULT 0, fsrcacctableid BIGINT DEFAULT 0,
  fiscrossorgsyn CHAR(1) DEFAULT '0', fexeway VARCHAR(20) DEFAULT '', fstrikeopre VARCHAR(50),
  fvoucherfilter VARCHAR(2000) DEFAULT '', fvoucherfilterjson VARCHAR(4000) DEFAULT '', fentrymerge VARCHAR(2000),
  fentrymergedesc VARCHAR(500) DEFAULT '', fismergeentry VARCHAR(1) DEFAULT 'A');
CREATE TABLE IF NOT EXISTS t_gl_vouruleconentry (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, fseq INT DEFAULT 0,
  fsourceorgid BIGINT DEFAULT 0, ftargetorgid BIGINT DEFAULT 0, fsynration DECIMAL(19,6) DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_gl_vourulecon_tbt (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, fseq INT DEFAULT 0,
  ffbasedataidid BIGINT DEFAULT 0);

-- The balance logs' and balances' columns of an extra local currency (the group currency, config fields grp*local).
ALTER TABLE t_gl_balance_log ADD COLUMN IF NOT EXISTS fgrpdebitlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_balance_log ADD COLUMN IF NOT EXISTS fgrpcreditlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_balance ADD COLUMN IF NOT EXISTS fgrpbeginlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_balance ADD COLUMN IF NOT EXISTS fgrpdebitlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_balance ADD COLUMN IF NOT EXISTS fgrpcreditlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_balance ADD COLUMN IF NOT EXISTS fgrpyeardebitlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_balance ADD COLUMN IF NOT EXISTS fgrpyearcreditlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_balance ADD COLUMN IF NOT EXISTS fgrpendlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_acctbalance ADD COLUMN IF NOT EXISTS fgrpbeginlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_acctbalance ADD COLUMN IF NOT EXISTS fgrpdebitlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_acctbalance ADD COLUMN IF NOT EXISTS fgrpcreditlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_acctbalance ADD COLUMN IF NOT EXISTS fgrpyeardebitlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_acctbalance ADD COLUMN IF NOT EXISTS fgrpyearcreditlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_acctbalance ADD COLUMN IF NOT EXISTS fgrpendlocal DECIMAL(23,10) DEFAULT 0;
-- Opening balances of an account book, with the actual profit-and-loss year amounts; the begin amounts,
-- the deleted flag and the group currency's begin and year amounts are added below.
CREATE TABLE IF NOT EXISTS t_gl_initbalance (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0,
  faccounttableid BIGINT DEFAULT 0, faccountid BIGINT DEFAULT 0, fassgrpid BIGINT DEFAULT 0, fcurrencyid BIGINT DEFAULT 0,
  fmeasureunitid BIGINT DEFAULT 0, fcomassist1id BIGINT DEFAULT 0, fcomassist2id BIGINT DEFAULT 0,
  fyeardebitqty DECIMAL(23,10) DEFAULT 0, fyeardebitfor DECIMAL(23,10) DEFAULT 0, fyeardebitlocal DECIMAL(23,10) DEFAULT 0,
  fyearcreditqty DECIMAL(23,10) DEFAULT 0, fyearcreditfor DECIMAL(23,10) DEFAULT 0, fyearcreditlocal DECIMAL(23,10) DEFAULT 0,
  fyearprofitdebitqty DECIMAL(23,10) DEFAULT 0, fyearprofitdebitfor DECIMAL(23,10) DEFAULT 0,
  fyearprofitdebitlocal DECIMAL(23,10) DEFAULT 0, fyearprofitcreditqty DECIMAL(23,10) DEFAULT 0,
  fyearprofitcreditfor DECIMAL(23,10) DEFAULT 0, fyearprofitcreditlocal DECIMAL(23,10) DEFAULT 0);
ALTER TABLE t_gl_initbalance ADD COLUMN IF NOT EXISTS fbeginqty DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_initbalance ADD COLUMN IF NOT EXISTS fbeginfor DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_initbalance ADD COLUMN IF NOT EXISTS fbeginlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_initbalance ADD COLUMN IF NOT EXISTS fisdeleted CHAR(1) DEFAULT '0';
ALTER TABLE t_gl_initbalance ADD COLUMN IF NOT EXISTS fgrpbeginlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_initbalance ADD COLUMN IF NOT EXISTS fgrpyeardebitlocal DECIMAL(23,10) DEFAULT 0;
ALTER TABLE t_gl_initbalance ADD COLUMN IF NOT EXISTS fgrpyearcreditlocal DECIMAL(23,10) DEFAULT 0;
-- Voucher counter changes not yet added to t_gl_vouchercount: fcount is the change of entries (a
-- voucher's entry count, negative when it is removed); fcalculated once it has been added.
CREATE TABLE IF NOT EXISTS t_gl_vouchercount_log (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0,
  fbooktypeid BIGINT DEFAULT 0, fperiodid BIGINT DEFAULT 0, fbookeddate TIMESTAMP, fbillstatus CHAR(1) DEFAULT 'A',
  fischeck CHAR(1) DEFAULT '0', fispost CHAR(1) DEFAULT '0', fsourcetype VARCHAR(10) DEFAULT '0',
  fmainstatus VARCHAR(10) DEFAULT '0', fsuppstatus VARCHAR(10) DEFAULT '0', fcount INT DEFAULT 0,
  fcalculated CHAR(1) DEFAULT '0');
-- Cash-flow changes of voucher actions, in the voucher's local currency.
CREATE TABLE IF NOT EXISTS t_gl_cashflow_log (fid BIGINT PRIMARY KEY, fcreatetime TIMESTAMP, fvoucherid BIGINT DEFAULT 0,
  forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0, fperiodid BIGINT DEFAULT 0, fcfitemid BIGINT DEFAULT 0,
  fcurrencyid BIGINT DEFAULT 0, fassgrpid BIGINT DEFAULT 0, fcomassist1id BIGINT DEFAULT 0, fcomassist2id BIGINT DEFAULT 0,
  famount DECIMAL(23,10) DEFAULT 0, fcount INT DEFAULT 0, foperation VARCHAR(50) DEFAULT '', fcalculated CHAR(1) DEFAULT '0');
ALTER TABLE t_gl_voucher ADD COLUMN IF NOT EXISTS flocalcurid BIGINT DEFAULT 0;
ALTER TABLE t_gl_cashflowitem ADD COLUMN IF NOT EXISTS fmasterid BIGINT DEFAULT 0;
ALTER TABLE t_gl_cashflowitem ADD COLUMN IF NOT EXISTS fisprefit CHAR(1) DEFAULT '0';
-- Period-end schemes: auto-transfer (fbillstatus 'C' in use, 'D' disabled) with its account rows, and
-- profit-and-loss transfer (fbillstatus '1' in use, '0' disabled; with fisdesacct its transfer account
-- ftransacctid is checked beside the year-profit account); the vouchers a scheme generated,
-- by relation type and period (gl_voucherrelation: source scheme -> target voucher).
CREATE TABLE IF NOT EXISTS t_gl_autotrans (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  forgid BIGINT DEFAULT 0, fbookstypeid BIGINT DEFAULT 0, fbillstatus CHAR(1) DEFAULT 'C');
CREATE TABLE IF NOT EXISTS t_gl_autotransentry (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, fseq INT DEFAULT 0,
  faccountidid BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_gl_transplprograms (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0, fbillstatus CHAR(1) DEFAULT '1',
  fyearprofitacctid BIGINT DEFAULT 0, fisdesacct CHAR(1) DEFAULT '0', ftransacctid BIGINT DEFAULT 0,
  fallownonpost CHAR(1) DEFAULT '0');
CREATE TABLE IF NOT EXISTS t_gl_voucherrelation (fid BIGINT PRIMARY KEY, fsrcentity BIGINT DEFAULT 0,
  ftargentity BIGINT DEFAULT 0, ftype VARCHAR(20) DEFAULT '', fperiod BIGINT DEFAULT 0);
-- An account book's accounting system, its rate table and its multi-local-currency switch.
ALTER TABLE t_gl_accountbook ADD COLUMN IF NOT EXISTS faccountingsysid BIGINT DEFAULT 0;
ALTER TABLE t_gl_accountbook ADD COLUMN IF NOT EXISTS fexratetableid BIGINT DEFAULT 0;
ALTER TABLE t_gl_accountbook ADD COLUMN IF NOT EXISTS fenablemullocalcur CHAR(1) DEFAULT '0';
-- Voucher templates (gl_vouchertemplate): org, book type (bookstype) and local currencies of the
-- header, rows as a voucher's, the group currency's columns too.
CREATE TABLE IF NOT EXISTS t_gl_vouchertemplate (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50) DEFAULT '',
  fname VARCHAR(100) DEFAULT '', forgid BIGINT DEFAULT 0, fbookstypeid BIGINT DEFAULT 0, flocalcurid BIGINT DEFAULT 0,
  fgrplocalcurid BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_gl_vouchertemplateentry (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, fseq INT DEFAULT 0,
  fedescription VARCHAR(255) DEFAULT '', faccountid BIGINT DEFAULT 0, fcurrencyid BIGINT DEFAULT 0,
  fentrydc VARCHAR(2) DEFAULT '1', foriginaldebit DECIMAL(23,10) DEFAULT 0, foriginalcredit DECIMAL(23,10) DEFAULT 0,
  flocaldebit DECIMAL(23,10) DEFAULT 0, flocalcredit DECIMAL(23,10) DEFAULT 0, fgrplocalrate DECIMAL(23,10) DEFAULT 0,
  fgrpratetype VARCHAR(2) DEFAULT '', fgrplocaldebit DECIMAL(23,10) DEFAULT 0, fgrplocalcredit DECIMAL(23,10) DEFAULT 0);

-- The orgs a conversion rule is assigned to (the platform's use-org registration of base data):
-- here each rule's own use org.
CREATE OR REPLACE VIEW t_gl_vourulecon_U AS SELECT fid AS fdataid, fuseorgid FROM t_gl_vourulecon;
-- Which voucher of a target book was made from which voucher of a source book.
CREATE TABLE IF NOT EXISTS t_gl_voucher_relation (fid BIGINT PRIMARY KEY, fsrcbookid BIGINT DEFAULT 0,
  fsrcvoucherid BIGINT DEFAULT 0, fdestbookid BIGINT DEFAULT 0, fdestvoucherid BIGINT DEFAULT 0);
-- Cash-flow designation: a cash-flow item's assist types (fasstypeidid is the flex property's
-- fentryid), the preset items (one account, side fdc '1' debit or '-1' credit, item type '1' main or
-- '3' supplementary, and an assist group or 0 for any) and a book's opening cash flows.
CREATE TABLE IF NOT EXISTS t_gl_cashflowitem_assist (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, fseq INT DEFAULT 0,
  fasstypeidid BIGINT DEFAULT 0);
ALTER TABLE t_gl_presetcashflowitem ADD COLUMN IF NOT EXISTS faccountid BIGINT DEFAULT 0;
ALTER TABLE t_gl_presetcashflowitem ADD COLUMN IF NOT EXISTS fassgrpid BIGINT DEFAULT 0;
ALTER TABLE t_gl_presetcashflowitem ADD COLUMN IF NOT EXISTS fdc VARCHAR(2) DEFAULT '1';
ALTER TABLE t_gl_presetcashflowitem ADD COLUMN IF NOT EXISTS fitemtype VARCHAR(2) DEFAULT '1';
ALTER TABLE t_gl_presetcashflowitem ADD COLUMN IF NOT EXISTS fcfitemid BIGINT DEFAULT 0;
CREATE TABLE IF NOT EXISTS t_gl_initcashflow (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0,
  fperiodid BIGINT DEFAULT 0, fcfitemid BIGINT DEFAULT 0, fassgrpid BIGINT DEFAULT 0, fcurrencyid BIGINT DEFAULT 0,
  famountlocal DECIMAL(23,10) DEFAULT 0, ftabdelete CHAR(1) DEFAULT '0');
-- The org that created a cash-flow item; 0 for items every org shares.
ALTER TABLE t_gl_cashflowitem ADD COLUMN IF NOT EXISTS forgid BIGINT DEFAULT 0;
-- Voucher reversal: the voucher's own description, an entry's business number, and the reverse
-- relations, one row per reversed entry (source voucher and entry -> reversal voucher and entry).
ALTER TABLE t_gl_voucher ADD COLUMN IF NOT EXISTS fvdescription VARCHAR(255) DEFAULT '';
ALTER TABLE t_gl_voucherentry ADD COLUMN IF NOT EXISTS fbusinessnum VARCHAR(100) DEFAULT '';
CREATE TABLE IF NOT EXISTS t_gl_reverserelation (fid BIGINT PRIMARY KEY, fsrcentity BIGINT DEFAULT 0,
  fsrcentryid BIGINT DEFAULT 0, ftargentity BIGINT DEFAULT 0, ftargentryid BIGINT DEFAULT 0, fagainsttype VARCHAR(10) DEFAULT '');
-- The conversion rule that made a voucher's copy in another book.
ALTER TABLE t_gl_voucher_relation ADD COLUMN IF NOT EXISTS fruleid BIGINT DEFAULT 0;
