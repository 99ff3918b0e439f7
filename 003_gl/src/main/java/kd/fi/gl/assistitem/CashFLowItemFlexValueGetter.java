/*
 * Derives the assist-group id of a cash-flow item from an account's assist values. It loads the
 * item through a cache, collects the flex fields of the item's assist entries, maps the account
 * values onto those fields with AccountItemValueMappingHelper, and saves the mapped values with
 * FlexUtils.saveFlexData to obtain the id.
 */
package kd.fi.gl.assistitem;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.gl.cache.IdDynCache;
import kd.fi.gl.flex.FlexValueJson;
import kd.fi.gl.util.FlexUtils;

/**
 * 根据科目辅助核算值获取现金流量项目辅助核算值
 *
 */
public class CashFLowItemFlexValueGetter {

	private static final String CASHFLOW_ITEM_ASSIST = String.join(".", "assistentry", "asstypeid");

	// 现金流量项目辅助核算缓存
	private final IdDynCache cashFlowItemCache = new IdDynCache(16, "gl_cashflowitem", CASHFLOW_ITEM_ASSIST);

	/**
	 * 通过科目辅助核算值获取现金流量项目辅助核算值
	 *
	 * @param accountFlexValue
	 *            科目辅助核算值
	 * @param mainCfItemId
	 *            现金流量项目
	 * @param orgId
	 *            核算组织
	 * @return 辅助核算组Id
	 */
	public long getFromAccountFlexValueJson(FlexValueJson accountFlexValue, long mainCfItemId, long orgId) {
		// 0 is returned when the account has no values, when the item is not found, or when the
		// item has no assist entries.
		Map<String, Object> valueMap = accountFlexValue.getValueMap();
		if (valueMap.isEmpty()) {
			return 0L;
		}
		DynamicObject cashFlowItem = cashFlowItemCache.get(mainCfItemId);
		if (null == cashFlowItem) {
			return 0L;
		}
		DynamicObjectCollection assistEntry = cashFlowItem.getDynamicObjectCollection("assistentry");
		// 现金流量项目未设置辅助核算，返回空
		if (assistEntry.isEmpty()) {
			return 0L;
		}
		// 获得当前现金流量项目辅助核算值类型字段
		Set<String> flexFields = assistEntry.stream()
				.map(x -> x.getString(String.join(".", "asstypeid", "flexfield")))
				.collect(Collectors.toSet());
		return FlexUtils.saveFlexData(AccountItemValueMappingHelper
				.getMappingValue(new AssgrpMappingParam(valueMap, flexFields, orgId)));
	}

}
