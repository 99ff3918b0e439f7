/*
 * Validates account books before they are saved, one book at a time across the batch, and attaches
 * errors to each book's entity. For each book it checks the cash-flow start period against the
 * start and current periods, the required rows of the related-book and related-org entries, the
 * budget licence and the multi-local-currency pairs. Existing books (non-zero id) are reloaded so
 * that fields which may no longer change can be compared with their stored values, and a change
 * summary is put into the thread cache. New or renamed books then get a number when it is blank,
 * are checked for duplicates in the store and in the batch, and have their org checked against the
 * accounting system's view.
 */
package kd.fi.gl.opplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.coderule.api.CodeRuleEntryInfo;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.util.AccountBookUtil;
import kd.fi.bd.util.AccountingSysUtil;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.reciprocal.ReciprocalInitUtils;
import kd.fi.gl.util.AccountBookHelper;
import kd.fi.gl.util.CashFlowItemHelper;

/**
 * 会计账簿保存检验器
 *
 */
public class AccountBookAddValidator extends AbstractValidator {
	/**
	 * Frozen fields once a book has finished init, has initial balances or is used by vouchers;
	 * curperiod is listed, but checkIsChangedNotChangeField restores its stored value instead of
	 * reporting an error.
	 */
	private static final String[] BIZ_CHECK_FIELD = new String[]{"number","org", "bookstype", "accounttable", "basecurrency", "exratetable", "periodtype", "startperiod", "accountingsys" ,"curperiod"};
	/**
	 * Frozen fields when the book is referenced elsewhere but has no init, balance or voucher use.
	 */
	private static final String[] BASEDATA_CHECK_FIELD = new String[]{"number","org", "bookstype", "accounttable", "accountingsys"};
	/**
	 * Smallest frozen set, for a business-unit book that is neither used nor referenced.
	 */
	private static final String[] UNBIZ_CHECK_FIELD = new String[]{"accountingsys", "org", "bookstype" ,"number"};

	/**
	 * Frozen set for books whose stored record has isbizunit false.
	 */
	private static final String[] NOT_LEAF_ORG_CHECK_FIELD = new String[]{"accountingsys", "org", "bookstype","startperiod"};
	/**
	 * Licence performance group required when a book's isbudget flag changes.
	 */
	private static final String BUDGET_GROUP = "PRO_GL_GA";
	private static final Log logger = LogFactory.getLog(AccountBookAddValidator.class);


    @Override
	public void validate() {
		// Numbers already seen in this batch, so two unsaved books sharing a number are caught; it
		// is filled only on the single-org path.
		Set<String> numberSet = new HashSet<>(dataEntities.length);
		// Reads every book's stored isbudget in one query; new books have id 0, match no row and
		// default to false.
		Map<Long, Boolean> bookIdToBudgetMap = getBookIdToBudget();
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject accountBook = (DynamicObject) dataEntity.getDataEntity();
			String number = accountBook.getString("number");
			// Cleared for existing books; only new books may have their number regenerated through
			// the org-based code rule below.
			boolean isAdd=true;
			Object id = accountBook.get("id");
			//校验现金流量启用期间
            long cashflowInitPeriod = accountBook.getLong(GLField.id_("cashinitperiod"));
            long curPeriod = accountBook.getLong(GLField.id_("curperiod"));
            long startperiod = accountBook.getLong(GLField.id_("startperiod"));
			// Rejects a cash-flow start set without a current period first, then a cash-flow start
			// earlier than the start period; periods are compared as long ids, so start 100 with
			// cash-flow start 90 fails.
			if (curPeriod == 0 && cashflowInitPeriod != 0 ) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("账簿未设置启用期间，不可以设置现金流量启用期间。", "AccountBookAddValidator_3", "fi-gl-opplugin"));
            }else if(cashflowInitPeriod!= 0 && startperiod > cashflowInitPeriod) {
                this.addErrorMessage(dataEntity,ResManager.loadKDString("现金流量启用期间不可以在账簿启用期间之前。", "AccountBookAddValidator_7", "fi-gl-opplugin"));
			}else {
				// Later checks run only when both entries pass; validateRelateBizEntry has already
				// reported the first empty row.
				if (validateRelateBizEntry(dataEntity, accountBook)) {
					// A licence is needed only when isbudget differs from the stored value, so
					// creating a book with isbudget true also needs it.
					if(!checkHasLicense(accountBook.getBoolean("isbudget"), bookIdToBudgetMap.getOrDefault(id, false))) {
						addMessage(dataEntity, ResManager.loadKDString("没有许可，不允许修改预算会计。", "AccountBookAddValidator_10", "fi-gl-opplugin"), ErrorLevel.Error);
						continue;
					}
					boolean enableMulLocalCurrency = accountBook.getBoolean("enablemullocalcur");
					if(enableMulLocalCurrency) {
						List<LocalCurrencyConfigVO> configVOList = LocalCurrencyConfigService.getCurrencyConfigByEntityId("gl_accountbook");
						List<String> curAndExRateTableFieldList = AccountBookUtil.getCurAndExRateTableFields();
						List<DynamicObject> curAndExRateTableList = new ArrayList<>(curAndExRateTableFieldList.size());
						for (String field : curAndExRateTableFieldList) {
							curAndExRateTableList.add(accountBook.getDynamicObject(field));
						}

						// When every currency and rate-table field is empty, the message lists the
						// configured names, and the trailing separator is dropped: names A and B
						// give “A”、“B”.
						if(curAndExRateTableList.stream().allMatch(Objects::isNull)) {
								StringBuilder tip = new StringBuilder();
							configVOList.forEach(configVO -> tip.append("“").
									                 append(configVO.getName().getLocaleValue()).append("”、"));
								tip.deleteCharAt(tip.length() - 1);
								this.addErrorMessage(dataEntity,ResManager.loadKDString("当开启“多本位币核算”，%s不能同时为空。", "AccountBookAddValidator_19", "fi-gl-opplugin", tip.toString()));
							continue;
						}
						// Each configured currency needs its rate table and each rate table its
						// currency; one message is reported and the loop stops.
						for (LocalCurrencyConfigVO configVO : configVOList) {
							DynamicObject currency = accountBook.getDynamicObject(configVO.getCurrencyField());
							DynamicObject exRateTable = accountBook.getDynamicObject(configVO.getExRateField());
							if((Objects.isNull(currency)  && Objects.nonNull(exRateTable)) ||
									(Objects.nonNull(currency)  && Objects.isNull(exRateTable))) {
								this.addErrorMessage(dataEntity,ResManager.loadKDString("多本位币核算的“本位币”和“汇率表”必须同时有值。", "AccountBookAddValidator_20", "fi-gl-opplugin"));
								break;
							}
						}
					}

					// New book: the cash-flow start may not precede the current period, so current
					// period 5 with cash-flow start 3 fails.
					if (id == null || id.equals(0L)) {
						if(cashflowInitPeriod != 0 && curPeriod > cashflowInitPeriod ) {
                            this.addErrorMessage(dataEntity,ResManager.loadKDString("现金流量启用期间不可以在账簿当前期间之前。", "AccountBookAddValidator_4", "fi-gl-opplugin"));
							continue;
						}
						
					} else {
						isAdd=false;
						QFilter qf = new QFilter("id", "=", id);
						// The stored record supplies the old number, the isbizunit flag, the old
						// cash-flow start and whether cash-flow init has ended.
						DynamicObject record = QueryServiceHelper.queryOne("gl_accountbook", "number, isbizunit, cashinitperiod, isendinitcashflow, cashinitperiod.number cashinitperiodnumber", new QFilter[]{qf});
						if (record != null) {
							if (record.getBoolean("isbizunit")) {
								long oldCashflowInitPeriod = record.getLong("cashinitperiod");
								if(oldCashflowInitPeriod != cashflowInitPeriod ) {
									// Picks the period before which existing cash-flow business
									// blocks the change. Clearing the start uses
									// PeriodUtil.MAX_PERIOD, moving it later uses the new start,
									// and moving it earlier leaves 0 and skips the lookup.
									long checkPeriod = 0L;
									if(cashflowInitPeriod == 0) {
										checkPeriod = PeriodUtil.MAX_PERIOD;
									}else if(oldCashflowInitPeriod < cashflowInitPeriod) {
										checkPeriod = cashflowInitPeriod;
									}
									// Once cash-flow initialisation has ended, any change to the
									// start is rejected, whichever way it moves.
									if(record.getBoolean("isendinitcashflow")) {
										this.addErrorMessage(dataEntity,
		                                          ResManager.loadKDString("已结束现金流量初始化，不允许修改现金流量启用期间，请先反初始化现金流量并删除现金流量初始化数据后再试。", "AccountBookAddValidator_5", "fi-gl-opplugin"));
										   continue;
					                }else if(checkPeriod != 0){
					                	// A non-null result means cash-flow business exists before
					                	// checkPeriod. The message names the new start period, or
					                	// the stored one when the new value was cleared.
					                	String msg = CashFlowItemHelper.hasCashflowbiz(accountBook.getLong(GLField.id_("org")),
					                			accountBook.getLong(GLField.id_("bookstype")), checkPeriod);
					                	if(msg != null) {
					                		String periodNumber;
											if(accountBook.get("cashinitperiod") != null) {
												periodNumber = accountBook.getDynamicObject("cashinitperiod").getString("number");
											}else {
												periodNumber = record.getString("cashinitperiodnumber");
											}
					                		this.addErrorMessage(dataEntity,String.format(ResManager.loadKDString("当前账簿在%1$s期之前%2$s", "AccountBookAddValidator_6", "fi-gl-opplugin"),periodNumber,msg));
					                		continue;
					                	}
					                }
								}
								// Reference and voucher checks use the stored org and book type
								// rather than the edited ones.
								DynamicObject storedBook = BusinessDataServiceHelper.loadSingle(accountBook.getLong("id"), "gl_accountbook", "org,bookstype");
								boolean isRefered=AccountBookHelper.checkAccountBookIsRefered(storedBook);
								boolean isInitBalances=checkInitBalances(accountBook);
								//是否有单据被使用,有进行校验字段是否被改变
								if (accountBook.getBoolean("isendinit") || isInitBalances || AccountBookHelper.checkVoucherRef(storedBook)) {
									checkIsChangedNotChangeField(dataEntity, BIZ_CHECK_FIELD);
								} else {
	                                if(isRefered){
	                                    checkIsChangedNotChangeField(dataEntity,BASEDATA_CHECK_FIELD);
	                                }else{
	                                    checkIsChangedNotChangeField(dataEntity,UNBIZ_CHECK_FIELD);
	                                }
								}
                                // curperiod is read after checkIsChangedNotChangeField, which may
                                // have reverted it to the stored value, and the check runs only
                                // when the cash-flow start changed.
                                if(oldCashflowInitPeriod != cashflowInitPeriod) {
                                    long lastCurPeriod = dataEntity.getDataEntity().getLong(GLField.id_("curperiod"));
                                    if(cashflowInitPeriod != 0 &&  lastCurPeriod > cashflowInitPeriod ) {
                                        this.addErrorMessage(dataEntity,ResManager.loadKDString("现金流量启用期间不可以在账簿当前期间之前。", "AccountBookAddValidator_4", "fi-gl-opplugin"));
                                    }
                                }

							}else{
								//非叶子核算组织的单据修改需特殊判断
								checkIsChangedNotChangeField(dataEntity,NOT_LEAF_ORG_CHECK_FIELD);
							}

							// Multi-local-currency fields are frozen once the book has business.
							if (AccountBookUtil.isHaveBiz(Collections.singleton((Long) id)) && AccountBookUtil.isChangedMulLocalCurrencyFields(accountBook)) {
								this.addErrorMessage(dataEntity,ResManager.loadKDString("当前会计账簿已发生业务，多本位币相关的字段不允许修改。", "AccountBookAddValidator_18", "fi-gl-opplugin"));
								continue;
							}
							// Loads only the fields that cacheUpdateInfo compares with the edited
							// book.
							DynamicObject dbData = BusinessDataServiceHelper.loadSingle( id,
									"gl_accountbook", "number,org,accounttable,basecurrency,periodtype,startperiod,curperiod,cashinitperiod,b_entry.b_app,b_entry.b_relatebook,o_entry.o_app,o_entry.o_relateorg");
							cacheUpdateInfo(dbData,accountBook);

							// An unchanged number ends validation for an existing book, so the
							// number and org checks below run only for new or renamed books.
							if (number.equals(record.getString("number"))) {
								continue;
							}
						}
					}

					DynamicObjectCollection orgObjects = accountBook.getDynamicObjectCollection("multiplechoiceorg");
					long accountingSysId = accountBook.getLong("accountingsys.id");
					// With several orgs selected the number is cleared and no number or org check
					// runs here; with exactly one, that org drives both checks.
					if (!orgObjects.isEmpty()) {
						if(orgObjects.size()>1){
							dataEntity.getDataEntity().set("number", null);
						}else{
							for (DynamicObject org : orgObjects) {
								DynamicObject orgObj = (DynamicObject) org.get("fbasedataid");
								String orgNumber = orgObj.getString("number");
								Long orgId = orgObj.getLong("id");
								// For a new book whose fixed code rule has an org attribute, the
								// number is cleared and org set, so doNumberValidate regenerates
								// it for this org.
								if(isAdd && isExistCodeRuleInfoWithOrg(orgId,accountBook,dataEntity)){
									dataEntity.getDataEntity().set("number", null);
									accountBook.set("org", orgObj);
								}
								doNumberValidate(orgNumber, accountBook, dataEntity, true);
								checkOrgInAccountingSys(accountingSysId, orgId, dataEntity);
							}
						}

					} else {
						// Single-org path: the number is generated if blank, then checked against
						// the store and against the batch.
						String orgNumber = accountBook.getDynamicObject("org").getString("number");
						doNumberValidate(orgNumber, accountBook, dataEntity, true);
						boolean addSucc = true;
						// Duplicates are also checked within this batch, a number doNumberValidate
						// generated for a blank one too.
						number = accountBook.getString("number");
						if (!StringUtils.isEmpty(number)) {
							addSucc = numberSet.add(number);
						}
						if (!addSucc) {
							addMessage(dataEntity, ResManager.loadKDString("会计账簿编码重复", "AccountBookAddValidator_0", "fi-gl-opplugin"), ErrorLevel.Error);
						}else if(checkIsLeafOrg(accountBook) && accountBook.getDynamicObject("startperiod") == null){
							addMessage(dataEntity, ResManager.loadKDString("实体组织引入会计账簿，启用期间不能为空。", "AccountBookAddValidator_2", "fi-gl-opplugin"), ErrorLevel.Error);
						}else {
							checkOrgInAccountingSys(accountingSysId, accountBook.getLong("org.id"), dataEntity);
						}
					}
				}

			}
		}
	}

	/**
     * 保存账簿信息至缓存中
     * @param dbData 数据库留存数据
     * @param dynamicObject 从表单导入的改动数据
     */
    private void cacheUpdateInfo(DynamicObject dbData, DynamicObject dynamicObject) {
        // head receives the stored number line. descBuilder collects one line per changed basedata
        // field (compared through its "_id" value) and per changed entry map.
        StringBuilder descBuilder = new StringBuilder();
	    StringBuilder head = new StringBuilder();
        DataEntityPropertyCollection dataEntityPropertyCollection = dbData.getDataEntityType().getProperties();
        for (IDataEntityProperty dataEntityProperty : dataEntityPropertyCollection) {
            String property = dataEntityProperty.getName();
	        if ("number".equals(property)) {
		        head.append(String.format(ResManager.loadKDString(
                        "账簿编码：%s",
                        "AccountBookAddValidator_17","fi-gl-opplugin"),dbData.getString(dataEntityProperty.getName())));
		        continue;
	        }
	        if (dataEntityProperty instanceof BasedataProp){
	            //字段名_id存储关联基础资料的id
	            String oldValue =  dbData.getString(property + "_id");
	            String newValue =  dynamicObject.getString(property + "_id");
	            // For example accounttable_id changing from 10 to 12 appends "，字段<display
	            // name>:从10改为12", with an empty leading placeholder.
	            if (!oldValue.equals(newValue)){
					descBuilder.append(String.format(ResManager.loadKDString(
							"%1$s，字段%2$s:从%3$s改为%4$s","AccountBookAddValidator_13","fi-gl-opplugin") , "",
                            dbData.getDataEntityType().getProperties().get(property).getDisplayName().getLocaleValue(),
                            oldValue,newValue));
	            }
            }

        }
        //账簿关联业务账簿
        Map<String, Set<Long>> dbBookEntry = getBookEntryProp(dbData);
	    Map<String, Set<Long>> importBookEntry = getBookEntryProp(dynamicObject);
	    // Map equality compares app ids and id sets, so row order and repeated ids inside a row do
	    // not count as changes.
	    if (!dbBookEntry.equals(importBookEntry)){
	        descBuilder.append(String.format(ResManager.loadKDString(
                    "%1$s，字段关联业务账簿:从%2$s改为%3$s","AccountBookAddValidator_14","fi-gl-opplugin"),"",dbBookEntry,importBookEntry));
        }

	    //账簿关联业务组织
	    Map<String, Set<Long>> dbOrgEntry = getOrgEntryProp(dbData);
	    Map<String, Set<Long>> importOrgEntry = getOrgEntryProp(dynamicObject);
	    if (!dbOrgEntry.equals(importOrgEntry)){
		    descBuilder.append(String.format(ResManager.loadKDString(
				    "%1$s，字段关联业务组织:从%2$s改为%3$s","AccountBookAddValidator_15","fi-gl-opplugin"),"",dbOrgEntry,importOrgEntry));
	    }

        //无改变时记录相关字段无变化
        if (StringUtils.isEmpty(descBuilder.toString())){
	        descBuilder.append(String.format(ResManager.loadKDString(
                    "%s，相关字段无变化","AccountBookAddValidator_16","fi-gl-opplugin"),""));
        }
	    head.append(descBuilder);
	    Long orgId = dbData.getLong("org_id");
        // The org id and summary text are stored under a key derived from the book's primary key,
        // for the current thread only.
        Tuple<Long, String> value = new Tuple<>(orgId, head.toString());
        String key = AccountBookHelper.genCacheKey(dbData.getPkValue());
        ThreadCache.put(key,value);
    }

	/**
	 * 获取会计账簿关联业务账簿分录字段值
	 * @param dynamicObject 账簿界面数据
	 * @return String-关联业务子系统id ： Set<Long> -分录字段关联的会计账簿id
	 *
	 */
	private Map<String, Set<Long>> getBookEntryProp(DynamicObject dynamicObject) {
		// Keys are app ids, so a later row with the same app replaces an earlier row's set.
		Map<String, Set<Long>> entryInfoMap = new HashMap<>(8);
		DynamicObjectCollection bEntrys = dynamicObject.getDynamicObjectCollection("b_entry");
		for (DynamicObject bEntry : bEntrys) {
			String currAppId = bEntry.getDynamicObject("b_app").getString("id");
			DynamicObjectCollection relateBooks = bEntry.getDynamicObjectCollection("b_relatebook");
			Set<Long> currRelateBookIds = relateBooks.stream().
					map(x -> x.getLong("fbasedataid_id")).collect(Collectors.toSet());
			entryInfoMap.put(currAppId, currRelateBookIds);
		}
		return entryInfoMap;
	}

	/**
	 * 获取会计账簿关联业务组织分录字段值
	 * @param dynamicObject 账簿界面数据
	 * @return String-关联业务子系统id ： Set<Long> -分录字段关联的业务组织id
	 *
	 */
	public static Map<String, Set<Long>> getOrgEntryProp(DynamicObject dynamicObject) {
		// Same shape as getBookEntryProp, but for the related-org entry.
		Map<String, Set<Long>> entryInfoMap = new HashMap<>(8);
		DynamicObjectCollection oEntrys = dynamicObject.getDynamicObjectCollection("o_entry");
		for (DynamicObject bEntry : oEntrys) {
			String currAppId = bEntry.getDynamicObject("o_app").getString("id");
			DynamicObjectCollection relateOrgs = bEntry.getDynamicObjectCollection("o_relateorg");
			Set<Long> currRelateBookIds = relateOrgs.stream().
					map(x -> x.getLong("fbasedataid_id")).collect(Collectors.toSet());
			entryInfoMap.put(currAppId, currRelateBookIds);
		}
		return entryInfoMap;
	}

	/**
	 * 校验编码规则是否包含组织属性
	 *
	 * @param orgId       组织id
	 * @param accountBook 账簿
	 * @param dataEntity
	 * @return 是否包含
	 */
	private boolean isExistCodeRuleInfoWithOrg(Long orgId,DynamicObject accountBook, ExtendedDataEntity dataEntity) {
		// Looks up the book's code rule for the given org.
		CodeRuleInfo coderule = CodeRuleServiceHelper.getCodeRule("gl_accountbook", accountBook,orgId.toString());
		if(null== coderule ||coderule.getRuleEntry().isEmpty()){
			return false;
		}
		// A modifiable rule returns false, so the entered number is kept; otherwise the result is
		// true only when some rule entry's value attribute contains "org".
		if(coderule.getIsModifiable()){
			return false;
		}else{
			for(CodeRuleEntryInfo codeRuleEntryInfo : coderule.getRuleEntry()){
				if(!StringUtils.isBlank(codeRuleEntryInfo.getValueAtribute()) && codeRuleEntryInfo.getValueAtribute().indexOf("org") != -1){
					return true;
				}
			}
		}
		return false;
	}

	private boolean checkIsLeafOrg(DynamicObject accountBook){
		DynamicObject accountingsys = accountBook.getDynamicObject("accountingsys");
		// Finds the accounting system's main view, then tests whether the book's org is a leaf in
		// that view's org structure.
		DynamicObject addview = BusinessDataServiceHelper.loadSingle("bd_accountingsysviewsch", "id", new QFilter[]{
				new QFilter("accountingsys", "=", accountingsys.getPkValue()),new QFilter("ismainview", "=",true)
		});
		if(QueryServiceHelper.exists("bos_org_structure", new QFilter[]{
				new QFilter("view", "=", addview.get("id")),new QFilter("isleaf", "=",true),new QFilter("org", "=",accountBook.getLong("org_id"))
		})){
			return true;
		}
		return false;
	}


	/**
	 * 校验账簿编码：编码为空时按组织编码和账簿类型编码生成，并检查编码是否重复
     *
     * @param orgNumber 组织编码
     * @param accountBook       账簿实体
     * @param dataEntity        单据对象
     * @param isSetNumber       编码为空时是否回写生成的编码
     */
    private void doNumberValidate(String orgNumber, DynamicObject accountBook, ExtendedDataEntity dataEntity, boolean isSetNumber) {
        String number = accountBook.getString("number");
        DynamicObject bookstype = accountBook.getDynamicObject("bookstype");
        if (bookstype == null) {
            addMessage(dataEntity, ResManager.loadKDString("请选择账簿类型", "AccountBookAddValidator_1", "fi-gl-opplugin"), ErrorLevel.Error);
            return;
        }
        String booksTypeNumber = bookstype.getString("number");
        if (StringUtils.isBlank(number)) {
            // The generated number is written back only when isSetNumber is true; both callers
            // here pass true.
            number = kd.fi.gl.util.AccountBookUtil.getAccountBookNumber(orgNumber, booksTypeNumber, accountBook);
            if (isSetNumber) {
                dataEntity.getDataEntity().set("number", number);
            }
        }
        // Any stored book with this number is a duplicate; this is reached only for new or renamed
        // books.
        QFilter[] numberFilter = new QFilter[]{new QFilter("number", "=", number)};
        DynamicObject sameNumberBook = QueryServiceHelper.queryOne("gl_accountbook", "id", numberFilter);
        if (sameNumberBook != null) {
            addMessage(dataEntity, ResManager.loadKDString("会计账簿编码重复", "AccountBookAddValidator_0", "fi-gl-opplugin"), ErrorLevel.Error);
        }
    }


	/**
	 * <p>
	 * 对特定字段的修改点做校验
	 * </p>
	 *
	 * @param dataEntity  单据对象
	 * @param checkFields 需要检查的字段
	 */

	private void checkIsChangedNotChangeField(ExtendedDataEntity dataEntity, String... checkFields) {
		DynamicObject newAccountBook = dataEntity.getDataEntity();
		// Loads the full stored book once and compares every requested field against it.
		DynamicObject oldAccountBook = BusinessDataServiceHelper.loadSingle(newAccountBook.getLong("id"), "gl_accountbook");

		String newData;
		String oldData;

		IDataEntityProperty property;
		DataEntityPropertyCollection dataEntityProperties = newAccountBook.getDataEntityType().getProperties();
		for (String checkField : checkFields) {
			property = dataEntityProperties.get(checkField);
			if (property instanceof BasedataProp) {
				// Basedata fields are compared by referenced id and others as strings; a missing
				// basedata counts as "".
				newData = newAccountBook.getDynamicObject(checkField) == null ? "" : newAccountBook.getDynamicObject(checkField).getString("id");
				oldData = oldAccountBook.getDynamicObject(checkField) == null ? "" : oldAccountBook.getDynamicObject(checkField).getString("id");
			} else {
				newData = newAccountBook.getString(checkField);
				oldData = oldAccountBook.getString(checkField);
			}
            if (DebugTrace.enable()) {
                logger.info("checkField:{},newData:{},oldData:{}", checkField, newData, oldData);
            }

			// A field counts as changed when exactly one side is empty, or when both are set and
			// differ; two empty sides count as unchanged.
			if (StringUtils.isEmpty(newData) && StringUtils.isNotEmpty(oldData) || (StringUtils.isNotEmpty(newData) && StringUtils.isEmpty(oldData)) || (StringUtils.isNotEmpty(newData) && !newData.equals(oldData))) {
				// A changed curperiod is silently reverted to the stored value instead of being
				// reported.
				if ("curperiod".equals(checkField)) {
					newAccountBook.set("curperiod", oldAccountBook.get("curperiod"));
					continue;
				}
				addMessage(dataEntity, String.format(ResManager.loadKDString("%s不能被修改。", "AccountBookAddValidator_12", "fi-gl-opplugin"), newAccountBook.getDataEntityType().getProperties().get(checkField).getDisplayName().getLocaleValue()), ErrorLevel.Error);
			}
		}
	}

	private boolean checkInitBalances(DynamicObject dynamicObject) {
		QFilter typeQF = new QFilter("booktype", "=", dynamicObject.getLong("bookstype_id"));
		QFilter orgQF = new QFilter("org", "=", dynamicObject.getLong("org_id"));
		QFilter delQF = new QFilter("isdeleted", "=", Boolean.FALSE);
		// True when undeleted initial balances exist for this book type and org, or when
		// reciprocal end-init rows exist for the book's type.
		boolean isInit = QueryServiceHelper.exists("gl_initbalance", new QFilter[] { typeQF, orgQF, delQF });
		AccountBookInfo bookInfo = new AccountBookInfo(dynamicObject.getLong("id"));
		Map<String, Object> booktypeIdMap = new HashMap<>(1);
		booktypeIdMap.put("var", bookInfo.getBookTypeId());
		// The filter's "var" is bound to the book type id through the map; both datasets are
		// closed by try-with-resources.
		try (DataSet all = ReciprocalInitUtils.queryAllEndInitReciprocalInit(bookInfo.getOrgId(),bookInfo.getBookTypeId(),bookInfo.getAccountTableId());
				DataSet ds = all.filter("isendinit != null and booktype = var",booktypeIdMap)) {
			return isInit || ds.hasNext();
		}
	}


	/**
	 * <p>
	 * 校验关联业务账簿和关联业务组织分录的必填项
	 * </p>
     * <p>
     * 提示信息：“第%s行关联业务账簿不能为空。”、“第%s行关联业务组织不能为空。”
     * <p/>
     *
     * @param dataEntity
     * @param accountBook
     * @return true-必填项校验通过，false-必填项校验未通过
     */
    private boolean validateRelateBizEntry(ExtendedDataEntity dataEntity, DynamicObject accountBook) {
        DynamicObjectCollection bEntry = accountBook.getDynamicObjectCollection("b_entry");
        // Rows are numbered from 1 in the message, and only the first empty row is reported before
        // returning false.
        if (bEntry != null && !bEntry.isEmpty()) {
            for (int i = 0; i < bEntry.size(); i++) {
                DynamicObject row = bEntry.get(i);
                DynamicObjectCollection relateCols = row.getDynamicObjectCollection("b_relatebook");
                if (relateCols == null || relateCols.isEmpty()) {
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("第%s行关联业务账簿不能为空。", "AccountBookAddValidator_8", "fi-gl-opplugin",
                                    i + 1));
                    return false;
                }
            }
        }


        DynamicObjectCollection oEntry = accountBook.getDynamicObjectCollection("o_entry");
        if (oEntry != null && !oEntry.isEmpty()) {
            for (int i = 0; i < oEntry.size(); i++) {
                DynamicObject row = oEntry.get(i);
                DynamicObjectCollection relateCols = row.getDynamicObjectCollection("o_relateorg");
                if (relateCols == null || relateCols.isEmpty()) {
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("第%s行关联业务组织不能为空。", "AccountBookAddValidator_9", "fi-gl-opplugin",
                                    i + 1));
                    return false;
                }
            }
        }

		return true;

	}

	private Map<Long, Boolean> getBookIdToBudget(){
		// Ids of the whole batch; every new book adds the same 0.
		Set<Long> accountBookIdSet = new HashSet<>(dataEntities.length);
		for (ExtendedDataEntity dataEntity : dataEntities) {
			accountBookIdSet.add(dataEntity.getDataEntity().getLong("id"));
		}
		Map<Long, Boolean> bookIdToBudgetMap = new HashMap<>(dataEntities.length);
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_accountbook", "id, isbudget",
				new QFilter[]{new QFilter("id", "in", accountBookIdSet)}, null)) {
			while (dataSet.hasNext()) {
				Row row = dataSet.next();
				bookIdToBudgetMap.put(row.getLong("id"), row.getBoolean("isbudget"));
			}
		}
		return bookIdToBudgetMap;
	}

	private boolean checkHasLicense(boolean newBudget,boolean oldBudget) {
		// An unchanged flag passes without a licence call; otherwise the budget group's licence
		// decides.
		return newBudget==oldBudget ||LicenseServiceHelper.checkPerformGroup(BUDGET_GROUP).getHasLicense();
	}

	private void checkOrgInAccountingSys(long accountingSysId, long orgId, ExtendedDataEntity dataEntity) {
		// Reports an error when the org is not in the view bound to the accounting system.
		if (!AccountingSysUtil.checkOrgInAccountingSys(accountingSysId,orgId)){
			this.addErrorMessage(dataEntity,ResManager.loadKDString("核算组织不在核算体系对应的视图中。", "AccountBookAddValidator_21", "fi-gl-opplugin"));
		}
	}
}
