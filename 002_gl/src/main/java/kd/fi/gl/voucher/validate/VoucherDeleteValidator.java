/*
 * Checks a batch of vouchers before deletion and attaches an error to each voucher that must not
 * be deleted. The first loop runs per-voucher checks in a fixed order: closed period, disabled
 * book, deleted row, status, reviewed flag, mechanism rule and bal_log. A voucher stops at its
 * first failure. Vouchers that pass every check are collected by id. Batch checks for written-off
 * and notice-linked vouchers then run on those ids only. When distributed transactions are
 * enabled, all vouchers are then checked for unfinished transactions, both on the voucher itself
 * and on its linked source bills.
 */
package kd.fi.gl.voucher.validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.kdtx.sdk.check.TxCheckUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.notice.NoticeUtils;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.SystemParamHelper;
import kd.fi.gl.util.TccUtil;
import kd.fi.gl.voucher.option.VoucherOption;
import kd.fi.gl.voucher.util.VoucherUtils;

public class VoucherDeleteValidator extends AbstractValidator {
	/**
	 * Caches the "autovouallowdel" parameter per org id, so each org is read once for the life of
	 * this validator instance.
	 */
	private final Map<Long, Boolean> autoVouAllowDel = new HashMap<>();

	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		setOperationName(ResManager.loadKDString("凭证删除", "VoucherDeleteValidator_0", "fi-gl-opplugin"));
	}

	@Override
	public void validate() {
		// 机制凭证是否可删除
		boolean mechanismDel = getOption().containsVariable("mechanism");
		// 从数据库中获取凭证状态并转换为Map
		Map<Long, String> dbStatusMap = VoucherUtils.getStatusFromDB(dataEntities);
		// bal_log校验
		boolean checkBalLog = VoucherOption.checkBalLog();
		// Stays empty when the bal_log check is off, so the contains test further down never
		// matches.
		Set<Long> submittedVchId = Collections.emptySet();
		if (checkBalLog) {
			// Only vouchers whose database status is "A" are sent to the submitted-voucher lookup.
			List<Long> tempIds = dbStatusMap.entrySet().stream().filter(e -> "A".equals(e.getValue())).map(e -> e.getKey())
					.collect(Collectors.toList());
			submittedVchId = VoucherUtils.hasSubmittedVchId(tempIds);
		}

		// Receives only vouchers that pass every per-voucher check; the later written-off and
		// notice checks work on this list.
		List<Long> tempVoucherIdList = new ArrayList<>(dataEntities.length);
		Map<Long, ExtendedDataEntity> tempVoucherIdDataEntityMap = new HashMap<>(dataEntities.length);
		List<String> businessIds = new ArrayList<>(dataEntities.length);

		for (ExtendedDataEntity entity : dataEntities) {
			DynamicObject voucher = entity.getDataEntity();
			// Every voucher id is recorded here, including ids that later fail a check, because
			// the distributed-transaction checks cover the whole batch.
			businessIds.add(voucher.getString("id"));
			// 当前期间
			DynamicObject book = BusinessDataServiceHelper
					.loadSingleFromCache(voucher.getLong("book_id"), "gl_accountbook");
			// Period ids are compared numerically. For example, with the current period id 10 and
			// a voucher period id 8 that is not in the open list, the voucher is rejected as
			// closed.
			long curPeriodId = book.getDynamicObject("curperiod").getLong("id");
			// 凭证期间
			long vchPeriodId = voucher.getDynamicObject("period").getLong("id");
			// 启用期间
			List<Long> opPeriod = GLUtil.getOpenPeriod(voucher.getLong("org.id"), voucher.getLong("booktype.id"));
			// 当前期间之前，启用期间之外，不再检验账簿是否禁用等
			if (vchPeriodId < curPeriodId && !opPeriod.contains(vchPeriodId)) {
				addMessage(entity, ResManager.loadKDString("凭证所属期间已经结账，请反结账后再操作凭证。",
						"VoucherDeleteValidator_1", "fi-gl-opplugin"), ErrorLevel.Error);
				continue;
			}
			// 账簿如果被禁用，不能删
			String enable = book.getString("enable");
			if ("0".equals(enable)) {
				addMessage(entity, ResManager.loadKDString("不能操作已禁用账簿的凭证。", "VoucherDeleteValidator_2", "fi-gl-opplugin"),
						ErrorLevel.Error);
				continue;
			}

			long id = voucher.getLong("id");
			// Only entities loaded from the database count as deleted when their id has no
			// database status; new unsaved vouchers fall through to the in-memory status.
			if (voucher.getDataEntityState().getFromDatabase() && !dbStatusMap.containsKey(id)) {
				addErrorMessage(entity, ResManager.loadKDString("该条数据已被删除。", "VoucherDeleteValidator_3", "fi-gl-opplugin"));
				continue;
			}

			// The database status takes precedence over the entity's own billstatus, so stale form
			// data cannot pass the status check.
			String status = null != dbStatusMap.get(id) ? dbStatusMap.get(id) : voucher.getString("billstatus");
			if (checkStatus(status)) {
				addErrorMessage(entity, ResManager.loadKDString("暂存、提交、作废状态的凭证才允许删除。",
						"VoucherDeleteValidator_4", "fi-gl-opplugin"));
				continue;
			}

			// A voucher whose ischeck value is "c" is rejected here even when its status is
			// allowed.
			if (voucher.getString("ischeck").equals("c")) {
				addErrorMessage(entity,
						ResManager.loadKDString("已复核的凭证不允许删除", "VoucherDeleteValidator_5", "fi-gl-opplugin"));
				continue;
			}

			// Skipped entirely when the "mechanism" option variable is present.
			if (!mechanismDel) {
				long orgId = voucher.getLong("org_id");
				boolean isAllowDel;
				if (autoVouAllowDel.get(orgId) == null) {
					isAllowDel = SystemParamHelper.getBooleanParam("autovouallowdel", orgId, true);
					autoVouAllowDel.put(orgId, isAllowDel);
				} else {
					isAllowDel = autoVouAllowDel.get(orgId);
				}
				// The rule applies only when the org parameter is false, and then only to vouchers
				// whose sourcetype is "4".
				if (!isAllowDel && "4".equals(voucher.getString("sourcetype"))) {
					addMessage(entity, ResManager.loadKDString("机制凭证不允许手工删除",
							"VoucherDeleteValidator_6", "fi-gl-opplugin"), ErrorLevel.Error);
					continue;
				}
			}

			// bal_log
			if (checkBalLog && submittedVchId.contains(entity.getBillPkId())) {
				addMessage(entity, ResManager.loadKDString("凭证数据状态异常，操作失败，请联系管理员。",
						"VoucherDeleteValidator_10", "fi-gl-opplugin"), ErrorLevel.Error);
				continue;
			}
			tempVoucherIdList.add(id);
			tempVoucherIdDataEntityMap.put(id, entity);
		}

		// Only survivors of the first loop are checked, so only they can receive the written-off
		// message.
		Set<Long> reciIds = VoucherUtils.isReciprocal(tempVoucherIdList);
		for (ExtendedDataEntity entity : dataEntities) {
			DynamicObject voucher = entity.getDataEntity();
			if (reciIds.contains(voucher.getLong("id"))) {
				addErrorMessage(entity, ResManager.loadKDString("已核销的凭证不能删除。",
						"VoucherDeleteValidator_7", "fi-gl-opplugin"));
			}
		}

		// Written-off ids are removed first, so a voucher gets at most one of the written-off and
		// notice messages.
		tempVoucherIdList.removeAll(reciIds);
		Set<Long> noticeCheckedVoucherIdSet = NoticeUtils.getNoticeCheckedVoucherIdSet(tempVoucherIdList);
		for (Long id : noticeCheckedVoucherIdSet) {
			addErrorMessage(tempVoucherIdDataEntityMap.get(id),
					ResManager.loadKDString("存在已勾稽通知单，凭证不允许删除。", "VoucherDeleteValidator_9", GLApp.instance.oppluginModule()));
		}

		// Runs only when the batch is non-empty and distributed transactions are enabled.
		if (!businessIds.isEmpty() && TccUtil.isDtxEnable()) {
			List<String> unfinishedIds = TxCheckUtil.loadUnfinishedTx("voucher", businessIds);
			if (unfinishedIds != null && unfinishedIds.size() > 0) {
				for (ExtendedDataEntity entity : dataEntities) {
					DynamicObject voucher = entity.getDataEntity();
					if (unfinishedIds.contains(voucher.getString("id"))) {
						addErrorMessage(entity, ResManager.loadKDString("还在分布式事务中,不能删除。",
								"VoucherDeleteValidator_8", "fi-gl-opplugin"));
					}
				}
			}
			// 查询凭证关联的单据id是否还在分布式事务中
			checkDtxForBillId(businessIds);
		}
	}

	// 查询凭证关联的单据id是否还在分布式事务中
	private void checkDtxForBillId(List<String> businessIds) {
		// Map<单据类型id,Map<单据id，Set<凭证id>>>
		Map<String, Map<String, Set<String>>> billAndVchMap = new HashMap<>();
		// Builds a map from bill type id to source bill id to the set of voucher ids, using
		// tracker rows whose voucherid is one of the batch ids.
		try (DataSet rows = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ai_daptracker",
				"voucherid,sourcebillid,billtype.id", new QFilter("voucherid", "in",
						businessIds.stream().map(Long::parseLong).collect(Collectors.toList())).toArray(),
				null)) {
			for (Row row : rows) {
				// Tracker rows with voucherid 0 are skipped.
				if (row.getLong("voucherid") != 0) {
					billAndVchMap.computeIfAbsent(row.getString("billtype.id"), k -> new HashMap<>())
							.computeIfAbsent(row.getString("sourcebillid"), k -> new HashSet<>())
							.add(row.getString("voucherid"));
				}
			}
		}
		// 按单据类型分开判断单据是否还在分布式事务中
		Map<String, List<String>> unfinishedIdMap = new HashMap<>();
		// Unfinished transactions are looked up once per bill type, because each lookup takes a
		// single type id together with its bill ids.
		for (Map.Entry<String, Map<String, Set<String>>> entry : billAndVchMap.entrySet()) {
			List<String> billIds = TxCheckUtil.loadUnfinishedTx(entry.getKey(),
					new ArrayList<>(entry.getValue().keySet()));
			if (null != billIds && !billIds.isEmpty()) {
				unfinishedIdMap.put(entry.getKey(), billIds);
			}
		}
		// 只有有分布式事务运行中的单据才查询
		if (!unfinishedIdMap.isEmpty()) {
			// Expands unfinished bills back to their vouchers. For example, if bill 1 of type X is
			// linked to vouchers 100 and 101 and bill 1 is unfinished, both vouchers are flagged.
			Set<String> vchIds = new HashSet<>();
			for (Map.Entry<String, List<String>> entry : unfinishedIdMap.entrySet()) {
				for (String unfinishedId : entry.getValue()) {
					Map<String, Set<String>> billIdAndVchIds = billAndVchMap.get(entry.getKey());
					if (null != billIdAndVchIds) {
						vchIds.addAll(billIdAndVchIds.get(unfinishedId));
					}
				}
			}
			// 判断凭证是否在未完成的凭证中
			if (!vchIds.isEmpty()) {
				// Ids are compared as strings, matching how the tracker voucher ids were stored.
				for (ExtendedDataEntity entity : dataEntities) {
					DynamicObject voucher = entity.getDataEntity();
					if (vchIds.contains(voucher.getString("id"))) {
						addErrorMessage(entity, ResManager.loadKDString("凭证关联的单据ID还在分布式事务中,不能删除。",
								"VoucherDeleteValidator_11", "fi-gl-opplugin"));
					}
				}
			}
		}
	}

	/**
	 * Returns true when the status blocks deletion, meaning it is anything other than "A", "B" or
	 * "D", including null. For example, "C" gives true and "B" gives false.
	 */
	private boolean checkStatus(String status) {
		return !"B".equals(status) && !"A".equals(status) && !"D".equals(status);
	}

}
