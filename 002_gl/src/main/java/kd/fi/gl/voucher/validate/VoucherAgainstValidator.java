/*
 * Validates a red or blue write-off of posted vouchers and, for each voucher that passes, builds a
 * reversing voucher, saves it and records the reversal relation. validate() first preloads account
 * types, the books' current periods and the repeat-reversal parameter. It then handles the
 * entities in batches of 999, and for each batch it queries the books' current years, each
 * organisation's cross-year parameter and the remaining write-off balances. It runs the checks in
 * a fixed order and passes each voucher that survives them to createVoucher. createVoucher depends
 * on bookedDateConfig, which validate fills before any batch runs, and on getGlAppData, which
 * caches its lookup in a field.
 */
package kd.fi.gl.voucher.validate;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.bd.util.CashflowLocalSetUtil;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.service.voucher.option.helper.VoucherArgConfigServiceHelper;
import kd.fi.gl.business.service.voucher.option.key.ArgKey;
import kd.fi.gl.business.service.voucher.writeoff.WriteOffOptionService;
import kd.fi.gl.business.service.voucher.writeoff.WriteOffService;
import kd.fi.gl.business.vo.voucher.AmountField;
import kd.fi.gl.business.vo.voucher.BookedDate;
import kd.fi.gl.common.VoucherOpOption;
import kd.fi.gl.common.WriteOffBalance;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.enums.WriteOffTypeEnum;
import kd.fi.gl.formplugin.voucher.VoucherEditArgHelper;
import kd.fi.gl.notice.NoticeUtils;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.ContextUtil;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.SystemParamHelper;
import kd.fi.gl.voucher.carryover.utils.BalanceCarryOverUtils;
import kd.fi.gl.voucher.vo.VoucherEntryPK;
import kd.fi.gl.voucher.writeoff.WriteOffBalanceMap;

/**
 * 1. 已过账凭证才能进行冲销（状态判断）
 * 2. 冲销凭证不允许再次冲销，余额结转的凭证不能冲销
 * 3. 跨年冲销时，检查损益类科目是否允许跨年冲销（组织参数），默认不允许
 * 4. 摘要添加"冲销"前缀，原摘要存在时追加到后面，过长截取
 */
public class VoucherAgainstValidator extends AbstractValidator {
	/**
	 * Chosen at construction and used throughout: it gives the operation name, the againsttype
	 * code written on the new voucher and the setter that fills entry amounts, and the BLUE value
	 * switches on the extra row check in validate.
	 */
	private final WriteOffTypeEnum writeOffType;
	
	/**
	 * Without an argument the validator performs a red write-off.
	 */
	public VoucherAgainstValidator() {
		this(WriteOffTypeEnum.RED);
	}
	
	public VoucherAgainstValidator(WriteOffTypeEnum writeOffType) {
		this.writeOffType = writeOffType;
	}

	/**
	 * Used only to log save failures while DebugTrace is enabled.
	 */
	private static final Log logger = LogFactory.getLog("VoucherAgainstValidator");
	/**
	 * Key of the per-organisation boolean parameter that allows cross-year reversal of
	 * profit-and-loss accounts; it is read with a default of false.
	 */
	private static final String COVERYEARGAINST = "coveryeargainst";

	/**
	 * Loaded at most once per validator instance and reused for every hand-type reversal.
	 */
	private DynamicObject glAppData;

	/**
	 * Booked dates keyed by source voucher id, taken from the operation options at the start of
	 * validate; when a voucher has no entry, createVoucher derives its dates from the book's
	 * periods instead.
	 */
	private Map<Long, BookedDate> bookedDateConfig;
	/**
	 * Builds the object with the complex type of the bill's sourcesys property, so the value set
	 * on sourcesys in createVoucher matches that property's type.
	 */
	private DynamicObject getGlAppData() {
		if(glAppData == null) {
			BasedataProp sourcesysProp = (BasedataProp) getValidateContext().getBillEntityType()
					.findProperty("sourcesys");
			glAppData = BusinessDataServiceHelper.loadSingleFromCache("83bfebc8000017ac",
					sourcesysProp.getComplexType());
		}
		return glAppData;
	}
	
	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		// The name comes from the enum, so messages name the red or blue write-off being run.
		setOperationName(writeOffType.getOperationNameGetter().get());
	}

	public void validate() {
		
		// For a single voucher in an edit action, the voucher is reloaded by id and swapped into
		// the entity, so the checks and the copy use stored data instead of page data; an id of
		// zero or less, or a row that is not found, keeps the page object.
		if (dataEntities.length == 1 && VoucherOpOption.isEditAction()) {
			DynamicObject oldDataEntity = dataEntities[0].getDataEntity();
			long vchId = oldDataEntity.getLong("id");
			if (vchId > 0) {
				DynamicObjectType dynamicObjectType = oldDataEntity.getDynamicObjectType();
				DynamicObject newDataEntity = BusinessDataServiceHelper.loadSingle(vchId, dynamicObjectType);
				if (newDataEntity != null) {
					dataEntities[0].setDataEntity(newDataEntity);
				}
			}
		}

		// Must be set before the batch loop, because createVoucher reads it for every voucher.
		bookedDateConfig = WriteOffOptionService.getBookedDate(getOption());
		
		Set<Long> curPeriodIdIdSet = new HashSet<>(8);
		Set<Long> accounttableIdSet = new HashSet<>(8);
		// 收集账簿当前期间和科目表
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject vou = dataEntity.getDataEntity();
			DynamicObject bookDyn = vou.getDynamicObject("book");
			curPeriodIdIdSet.add(bookDyn.getLong("curperiod.id"));
			accounttableIdSet.add(bookDyn.getLong("accounttable.id"));
		}
		// Account types for every chart of accounts in the selection are loaded once for all
		// batches; a type id outside this map gives null and is ignored in the profit-and-loss
		// scan.
		Map<Object, DynamicObject> accountTypeMap = BusinessDataServiceHelper.loadFromCache("bd_accounttype",
				"id,accounttype", new QFilter[] { new QFilter("accounttableid", "in", accounttableIdSet) });

		Map<Object, DynamicObject> curPeriodDynMap = BusinessDataServiceHelper
				.loadFromCache(curPeriodIdIdSet.toArray(new Long[0]), "bd_period");
		
		// When this parameter is true, the gl_reverserelation lookup and the "source is already a
		// reversal" check are both skipped.
		boolean notRepeatAgainst = BillParamUtil.getBooleanValue("83bfebc8000017ac",
				"fi.gl.opplugin.voucher.repeatagainst", false);
		
		List<ExtendedDataEntity> dataEntityList = Arrays.stream(dataEntities).collect(Collectors.toList());
		// Works in slices of at most 999 entities, for example 2500 entities become slices of 999,
		// 999 and 502, and each slice queries and saves on its own.
		Lists.partition(dataEntityList, 999).forEach((batchEntities) -> {
			
			List<DynamicObject> againstVou = new ArrayList<>(batchEntities.size());
			
			// Holds two kinds of value: a source voucher id maps to its ExtendedDataEntity and a
			// new voucher id maps to the new voucher; the error path looks up by sourcebill, so it
			// only reaches the first kind.
			Map<Long, Object> tempMap = new HashMap<>(batchEntities.size() * 2);

			Set<Long> bookIdSet = new HashSet<>(batchEntities.size());
			Set<Long> orgIdSet = new HashSet<>(batchEntities.size());
			Set<Long> voucherIds = new HashSet<>(8);

			// 帐簿
			for (ExtendedDataEntity dataEntity : batchEntities) {
				DynamicObject vou = dataEntity.getDataEntity();
				bookIdSet.add(vou.getLong("book.id"));
				orgIdSet.add(vou.getLong("org.id"));
				voucherIds.add(vou.getLong("id"));
			}
			Map<Long, Boolean> orgId2Param = getOrgId2ParamMap(orgIdSet);
			
			// 查询当前会计期间
			Map<Long, Integer> cuPeriodMap = new HashMap<>(bookIdSet.size());
			DynamicObjectCollection cuPeriodCollection = QueryServiceHelper.query("gl_accountbook",
					"id,curperiod.periodyear periodyear", new QFilter("id", "in", bookIdSet).toArray());
			for (DynamicObject dyn : cuPeriodCollection) {
				cuPeriodMap.put(dyn.getLong("id"), dyn.getInt("periodyear"));
			}
			
			// Remaining balances per entry, keyed by source voucher id; entities with a null pk id
			// are left out of the query.
			Map<Long, WriteOffBalanceMap> sourceVoucherBalances = WriteOffService.querySourceVoucherBalances(
				batchEntities.stream().map(ExtendedDataEntity::getBillPkId).filter(Objects::nonNull).map(x -> Long.parseLong(x.toString())).collect(Collectors.toSet()), null, MulLocalConfig.getEnabledAmountFields());
			
			Set<Long> targVoucherIds = new HashSet<>(8);
			// 选中凭证中本身就是冲销凭证的ID
			if (!notRepeatAgainst) {
				// Any selected voucher that appears as targentity in a reversal relation was
				// itself produced by a write-off.
				Map<Object, DynamicObject> reverseRelationMap = BusinessDataServiceHelper.loadFromCache("gl_reverserelation", "targentity",
						new QFilter[]{new QFilter("targentity", "in", voucherIds)});
				targVoucherIds.addAll(reverseRelationMap.values().stream().map(dynamicObject -> dynamicObject.getLong("targentity")).collect(Collectors.toSet()));
			}
			
			// The checks run in order and the first one that fails adds a single error and skips
			// the voucher: not posted, already a reversal, cross-year with a profit-and-loss
			// account, no remaining balance, blue with rows that lack local amounts, balance
			// carry-over voucher.
			for (ExtendedDataEntity dataEntity : batchEntities) {
				
				DynamicObject vou = dataEntity.getDataEntity();
				Long id = vou.getLong("id");

				// 已过账凭证才能进行冲销
				if (!vou.getBoolean("ispost")) {
					addMessage(dataEntity, ResManager.loadKDString("已过账凭证才能进行冲销。", "VoucherAgainstValidator_1",
							GLApp.instance.oppluginModule()), ErrorLevel.Error);
					continue;
				}

				if (!notRepeatAgainst && targVoucherIds.contains(id)) {
					addMessage(dataEntity, ResManager.loadKDString("源凭证是冲销凭证，不允许再次冲销。", "VoucherAgainstValidator_9",
							GLApp.instance.oppluginModule()), ErrorLevel.Error);
					continue;
				}

				// 凭证期间跟当前会计期间判断
				int voucherYear = vou.getDynamicObject("period").getInt("periodyear");
				// When the voucher's period year differs from the book's current year (for example
				// year N against year N+1), the entries are scanned for profit-and-loss accounts.
				int bookYear = cuPeriodMap.get(vou.getLong("book.id"));

				boolean hasProfit = false;
				// 跨年时检查是否含损益类科目
				if (voucherYear != bookYear) {
					DynamicObjectCollection entries = vou.getDynamicObjectCollection("entries");
					for (DynamicObject entry : entries) {
						long accounttypeid = entry.getDynamicObject("account").getDynamicObject("accounttype")
								.getLong("id");
						DynamicObject accounttype = accountTypeMap.get(accounttypeid);
						// An account type of "4" sets hasProfit, and the first match ends the
						// scan.
						if (accounttype != null && "4".equals(accounttype.getString("accounttype")) ) {
							hasProfit = true;
							break;
						}
					}
				}

				// 含损益类科目时需判断组织参数是否允许跨年冲销
				long orgId = vou.getLong("org.id");
				// The organisation parameter defaults to false, so a cross-year reversal that
				// touches a profit-and-loss account is rejected unless it has been enabled.
				if (hasProfit && !orgId2Param.get(orgId)) {
					addMessage(dataEntity, ResManager.loadKDString("损益类科目不允许跨年冲销，建议通过“以前年度损益调整”科目做调整凭证。",
							"VoucherAgainstValidator_3", GLApp.instance.oppluginModule()), ErrorLevel.Error);
					continue;
				}

				long bookTypeId = vou.getLong("booktype.id");
				AmountField[] localAmountFields = MulLocalConfig.getEnabledLocalAmountFields(orgId, bookTypeId);
				
				WriteOffBalanceMap writeOffBalanceMap = sourceVoucherBalances.get(id);
				// A single row with a remaining balance is enough, so a voucher that is already
				// partly written off still passes.
				boolean canReverse = writeOffBalanceMap.values().stream().anyMatch(WriteOffBalance::hasRemaining);
				
				// 没有可冲销余额的凭证，不允许进行冲销
				if (!canReverse) {
					addMessage(dataEntity, ResManager.loadKDString("该凭证未冲销金额为零或为负，不可进行冲销。", "VoucherAgainstValidator_4",
							GLApp.instance.oppluginModule()), ErrorLevel.Error);
					continue;
				}

				// 蓝字冲销时，列举只有数量或原币金额的行
				if (WriteOffTypeEnum.BLUE == writeOffType) {
					// Collects the seq numbers of rows whose local balance and every enabled local
					// amount balance are zero but that still have an original-currency amount or a
					// quantity left, joined with "、"; for example, rows 2 and 5 give "2、5".
					String errorRows = writeOffBalanceMap.getEntrySeqValueMap().entrySet().stream()
							.filter(x -> x.getValue().getLocalBalance().signum() == 0 &&
									Arrays.stream(localAmountFields).allMatch(f -> x.getValue().getAmountBalance(f).isZero()) &&
									(x.getValue().hasRemainingOriginal() || x.getValue().hasRemainingQuantity()))
							.map(x -> String.valueOf(x.getKey())).collect(Collectors.joining("、"));
					if (StringUtils.isNotBlank(errorRows)) {
						addMessage(dataEntity, String.format(ResManager.loadKDString("第%1$s行只有数量或原币金额，凭证只支持红字冲销。",
								"VoucherAgainstValidator_8", GLApp.instance.oppluginModule()), errorRows),
								ErrorLevel.Error);
						continue;
					}
				}

				if (BalanceCarryOverUtils.isCarryOverVoucher(vou)) {
					addMessage(dataEntity, ResManager.loadKDString("冲销失败，余额结转的凭证不能进行冲销操作。",
							"VoucherAgainstValidator_7", GLApp.instance.oppluginModule()), ErrorLevel.Error);
					continue;
				}

				// The new voucher's id is generated inside createVoucher, so it is known before
				// saving and keys both tempMap and the success check.
				DynamicObject againstVoucher = createVoucher(vou, writeOffBalanceMap, curPeriodDynMap, localAmountFields);
				againstVou.add(againstVoucher);
				tempMap.put(vou.getLong("id"), dataEntity);
				tempMap.put(againstVoucher.getLong("id"), againstVoucher);
			}

			if (!againstVou.isEmpty()) {
				OperateOption operateOption = OperateOption.create();
				// 是否编辑态操作
				operateOption.setVariableValue("edit_action", "true");

				// Fills referenced objects on the new vouchers before saving, using the first
				// voucher's entity type.
				BusinessDataServiceHelper.loadRefence(againstVou.toArray(), againstVou.get(0).getDataEntityType());
				OperationResult result = SaveServiceHelper.saveOperate("gl_voucher",
						againstVou.toArray(new DynamicObject[0]), operateOption);
				List<DynamicObject> savedVouchers = new ArrayList<>(againstVou.size());
				// On partial failure, only vouchers listed in getSuccessPkIds get reversal
				// relations, and each failed voucher's message is added to its source entity,
				// found through sourcebill in tempMap.
				if (!result.isSuccess()) {

					List<Object> succIds = result.getSuccessPkIds();
					Map<Long, String> errInfo = getErrorResult(result);
					for (DynamicObject v : againstVou) {
						Long id = v.getLong("id");
						if (!succIds.contains(id)) {
							addMessage((ExtendedDataEntity) tempMap.get(v.getLong("sourcebill")), errInfo.get(id));
						} else {
							savedVouchers.add(v);
						}
					}
					// 保存成功的冲销凭证记录冲销关系
					saveReversRelation(savedVouchers);
				} else {
					saveReversRelation(againstVou);
				}
			}
			
		});
	}

	/**
	 * Reads the cross-year parameter once for each organisation in the batch, defaulting to false.
	 */
	private Map<Long, Boolean> getOrgId2ParamMap(Set<Long> orgIdSet) {
		Map<Long, Boolean> orgId2Param = new HashMap<>(orgIdSet.size());
		for (Long orgId : orgIdSet) {
			orgId2Param.put(orgId, SystemParamHelper.getBooleanParam(COVERYEARGAINST, orgId, false));
		}
		return orgId2Param;
	}

	// 从保存结果中获取凭证id和对应错误信息
	private Map<Long, String> getErrorResult(OperationResult result) {
		// If several errors carry the same pk, the one read last overwrites the earlier ones, so
		// each voucher keeps one message.
		Map<Long, String> map = new HashMap<>(16);
		List<ValidateResult> validateResults = result.getValidateResult().getValidateErrors();
		for (ValidateResult validateResult : validateResults) {
			List<OperateErrorInfo> infos = validateResult.getAllErrorInfo();
			for (OperateErrorInfo info : infos) {
				map.put(Long.valueOf(info.getPkValue().toString()), info.getMessage());
				if (DebugTrace.enable()) {
					logger.info("save fail: pkValue: " + info.getPkValue() + ",errorInfo:" + info.getMessage() + "---");
				}
			}
		}
		return map;
	}

	/**
	 * Reversal relations are written only for vouchers in the list passed in, which validate
	 * limits to saved ones.
	 */
	private void saveReversRelation(List<DynamicObject> datas) {
		WriteOffService.insertRelations(datas);
	}

	/**
	 * Builds an unsaved reversing voucher: the header is copied from the source, dates and period
	 * are chosen, the descriptions get a prefix, then one entry is added for each source row with
	 * a remaining balance, with its amounts set by the writeOffType setter.
	 */
	private DynamicObject createVoucher(DynamicObject voucher, WriteOffBalanceMap writeOffBalanceMap,
			Map<Object, DynamicObject> curPeriodDynMap, AmountField[] localAmountFields) {
		// True when at least one source row has no remaining balance; such rows are skipped below
		// and each new entry records its source entry id.
		boolean partialOffset = writeOffBalanceMap.values().stream().anyMatch(x -> ! x.hasRemaining());
		
		DynamicObject vou = BusinessDataServiceHelper.newDynamicObject("gl_voucher");
		if (partialOffset) {
			try {
				// In the partial case the voucher is built on a clone of the type, and only then
				// is the extra entry property registered below.
				DynamicObjectType clone = (DynamicObjectType) vou.getDynamicObjectType().clone();
				vou = new DynamicObject(clone);
			} catch (CloneNotSupportedException e) {
				throw new KDBizException(e, new ErrorCode("fi.gl.voucher.write_off_error", "Write off error: %s. "), e.getMessage());
			}
		}
		
		// The prefix joins, with spaces, the write-off label, source period name, voucher type
		// name, bill number and voucher suffix text.
		String prefix = String.format("%1$s %2$s %3$s %4$s %5$s",
				ResManager.loadKDString("冲销", "VoucherAgainstValidator_5", GLApp.instance.oppluginModule()),
				voucher.getLocaleString("period.name").getLocaleValue(),
				voucher.getLocaleString("vouchertype.name").getLocaleValue(),
				voucher.getString("billno"),
				ResManager.loadKDString("号凭证", "VoucherAgainstValidator_6", GLApp.instance.oppluginModule()));
		vou.set("id", DB.genLongId("t_gl_voucher"));
		vou.set("book", voucher.getDynamicObject("book"));
		vou.set("org", voucher.getDynamicObject("org"));
		vou.set("description", voucher.getString("description"));
		vou.set("vouchertype", voucher.getDynamicObject("vouchertype"));
		vou.set("billstatus", "A");
		vou.set("isreverse", true);
		vou.set("againsttype", writeOffType.getCode());

		// A booked date supplied in the options takes priority over the period-based choice.
		BookedDate bookedDate = bookedDateConfig.get(voucher.getLong("id"));
		if (bookedDate != null) {
			vou.set("bizdate", bookedDate.getBizDate());
			vou.set("bookeddate", bookedDate.getBookedDate());
			vou.set("period_id", bookedDate.getPeriodId());
			vou.set("creator", voucher.getDynamicObject("creator"));
		} else {
			DynamicObject curperiod = voucher.getDynamicObject("book").getDynamicObject("curperiod");
			long period = voucher.getLong("period_id");
			// Period ids are compared directly: if the source period is at or before the book's
			// current period, the new voucher is booked on the current period's end date, or on
			// today's date with the period found from today when the user's isusesystime argument
			// is set; otherwise the source dates and period are kept.
			if (period <= curperiod.getLong("id")) {
				vou.set("bizdate", voucher.getDate("bizdate"));
				boolean isUseSysTime = (boolean) VoucherArgConfigServiceHelper.getArgValue(voucher.getLong("org.id"), ContextUtil.getUserId(),
						ArgKey.isusesystime);
				long curPeriodId = curperiod.getLong("id");
				DynamicObject pagePeriod = curPeriodDynMap.get(curPeriodId);
				Date endDate = pagePeriod.getDate("enddate");
				Date currentDate = new Date();
				Date bookDate = endDate;
				if (isUseSysTime) {
					bookDate = currentDate;
					DynamicObject periodByDate = PeriodUtil.getPeriodByDate(bookDate, pagePeriod.getDynamicObject("periodtype").getLong("id"));
					curPeriodId = periodByDate.getLong("id");
				}
				vou.set("bookeddate", bookDate);
				vou.set(GLField.id_("period"), curPeriodId);
				// Loads the period object for the period id that was just set.
				BusinessDataReader.loadRefence(new DynamicObject[] { vou }, vou.getDataEntityType());
			} else {
				vou.set("bizdate", voucher.getDate("bizdate"));
				vou.set("bookeddate", voucher.getDate("bookeddate"));
				vou.set("period", voucher.getDynamicObject("period"));
			}
			vou.set("creator_id", RequestContext.get().getCurrUserId());
		}

		// The maximum length of the entry description property limits both the header description
		// and every entry description.
		EntryProp eprop = (EntryProp) voucher.getDynamicObjectType().getProperty("entries");
		TextAreaProp edescProp = (TextAreaProp) eprop.getDynamicCollectionItemPropertyType().getProperty("edescription");
		int length = edescProp.getMaxLenth();

		vou.set("vdescription", getNewDesc(prefix, voucher.getString("vdescription"), length));
		vou.set("booktype", voucher.getDynamicObject("booktype"));
		vou.set("mainstatus", voucher.getString("mainstatus"));
		vou.set("suppstatus", voucher.getString("suppstatus"));
		vou.set("sourcebill", voucher.getLong("id"));

		// 手工冲销时来源为总账凭证，否则沿用源凭证的来源信息
		String handtype = getOption().getVariableValue("handtype", Boolean.TRUE.toString());
		if (Boolean.TRUE.toString().equals(handtype)) {
			vou.set("sourcetype", "0");
			vou.set("sourcesys", getGlAppData());
			vou.set("sourcebilltype_id", "gl_voucher");
		} else {
			vou.set("sourcetype", voucher.get("sourcetype"));
			vou.set("sourcesys", voucher.get("sourcesys"));
			vou.set("sourcebilltype", voucher.get("sourcebilltype"));
		}


		vou.set("createtime", new java.util.Date());
		// Copies the currency of each enabled local amount field from the source header.
		for (AmountField amountField : localAmountFields) {
			String currencyIdProp = amountField.getCurrencyField().getField() + "_id";
			vou.set(currencyIdProp, voucher.getLong(currencyIdProp));
		}

		// 复制分录
		int seq = 1;
		DynamicObjectCollection entries = voucher.getDynamicObjectCollection("entries");
		DynamicObjectCollection writeOffEntries = vou.getDynamicObjectCollection("entries");
		writeOffEntries.clear();
		// Decided from the source organisation and booked date; when true, both cash-flow amounts
		// below are negated.
		boolean isLocalSet = CashflowLocalSetUtil.isLocalSetThread(voucher.getLong("org.id"), voucher.getDate("bookeddate"));
		
		DynamicProperty sourceEntryProp = null;
		if (partialOffset) {
			// The property is ignored by the database, so it only carries the source entry id in
			// memory.
			sourceEntryProp = writeOffEntries.getDynamicObjectType().registerProperty("writeoffsourceentryid", Long.class, 0L, false);
			sourceEntryProp.setDbIgnore(true);
		}
		// Ids are generated for every source row; skipped rows leave ids unused, because
		// entryIds[seq - 1] only takes the first ones.
		long[] entryIds = DB.genLongIds("t_gl_voucherentry", entries.size());
		
		for (DynamicObject entry : entries) {
			
			VoucherEntryPK sourceEntryPK = new VoucherEntryPK(entry);
			WriteOffBalance rowBal = writeOffBalanceMap.get(sourceEntryPK);
			
			// Fully written-off rows are skipped without moving seq, so the new entries are
			// numbered 1, 2, 3 with no gaps.
			if (! rowBal.hasRemaining()) continue;
			
			DynamicObject newEntry = writeOffEntries.addNew();

			newEntry.set("id", entryIds[seq - 1]);
			newEntry.set("seq", seq);
			if (sourceEntryProp != null) {
				sourceEntryProp.setValue(newEntry, sourceEntryPK.getEntryId());
			}
			newEntry.set("edescription", getNewDesc(prefix, entry.getString("edescription"), length));
			newEntry.set("account", entry.getDynamicObject("account"));
			if (entry.getDate("expiredate") != null) {
				// The expiry date is worked out again for the new voucher through the edit
				// argument parser instead of being copied.
				newEntry.set("expiredate", VoucherEditArgHelper.getExpireDateOption(vou).getDateParser().apply(vou));
			}
			newEntry.set("assgrp", entry.get("assgrp"));
			newEntry.set("currency", entry.getDynamicObject("currency"));
			newEntry.set("localrate", entry.get("localrate"));
			newEntry.set("measureunit", entry.getDynamicObject("measureunit"));
			newEntry.set("price", entry.getBigDecimal("price"));
			newEntry.set("businessnum", entry.getString("businessnum"));

			for (AmountField amountField : localAmountFields) {
				newEntry.set(amountField.getExRateField(), entry.getBigDecimal(amountField.getExRateField()));
			}

			// The amounts come from the row's remaining balance, not from the source entry's
			// amounts.
			writeOffType.getEntryAmountSetter().setValue(rowBal, localAmountFields, newEntry);

			// 主表现金流量
			DynamicObject mainCfItem = entry.getDynamicObject("maincfitem");
			if (mainCfItem != null) {
				BigDecimal crSubDr = newEntry.getBigDecimal("creditlocal")
						.subtract(newEntry.getBigDecimal("debitlocal"));
				newEntry.set("maincfitem", mainCfItem);
				// 冲销凭证与源凭证对应，设置相同的核算维度
				newEntry.set("maincfassgrp", entry.getLong("maincfassgrp.id"));
				// Example: creditlocal 0 and debitlocal 100 give crSubDr -100; direction "o" turns
				// it into 100, and isLocalSet turns it back to -100.
				BigDecimal mainCfAmount = mainCfItem.getString("direction").equals("o") ? crSubDr.negate() : crSubDr;
				newEntry.set("maincfamount", isLocalSet ? mainCfAmount.negate() : mainCfAmount);
			}

			// 附表现金流量
			DynamicObject suppCfItem = entry.getDynamicObject("suppcfitem");
			if (suppCfItem != null) {
				BigDecimal crSubDr = newEntry.getBigDecimal("creditlocal")
						.subtract(newEntry.getBigDecimal("debitlocal"));
				// 损益类，与主表现金流保持同向
				if (mainCfItem != null && GLUtil.isPLAcct(entry.getDynamicObject("account"))) {
					crSubDr = newEntry.getBigDecimal("debitlocal").subtract(newEntry.getBigDecimal("creditlocal"));
				}
				newEntry.set("suppcfitem", suppCfItem);
				newEntry.set("suppcfamount", isLocalSet ? crSubDr.negate() : crSubDr);
			}
			// 复制通用辅助核算字段，直到没有对应属性为止
			{
				DynamicProperty propertyBuf;
				int index = 0;
				// Copies the common assist fields numbered 1, 2, 3 and so on; if fields 1 to 3
				// exist, the lookup for 4 returns null and the loop stops.
				while ((propertyBuf = entry.getDynamicObjectType().getProperty(GLField.id_(CommonAssistUtil.getComassistField(++index)))) != null) {
					newEntry.set(propertyBuf.getName(), propertyBuf.getValueFast(entry));
				}
			}

			seq++;
		}

		return vou;
	}

	/**
	 * Appends "-" and the description to the prefix when the description is not blank, then cuts
	 * the result twice: first to maxLength characters, then to 85 characters when the length
	 * measured by getChineseStrLen is over 85.
	 */
	private String getNewDesc(String prefix, String desc, int maxLength) {
		if (StringUtils.isNotBlank(desc)) {
			prefix += "-" + desc;
		}
		// maxLength 为 -1 时不限制长度
		if (-1 != maxLength && prefix.length() > maxLength) {
			prefix = prefix.substring(0, maxLength);
		}
		// 最大长度为85，超出截取
		return NoticeUtils.getChineseStrLen(prefix) > 85 ? prefix.substring(0, Math.min(85, prefix.length())) : prefix;
	}
}
