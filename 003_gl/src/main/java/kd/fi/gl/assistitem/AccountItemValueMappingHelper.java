/*
 * Resolves target assist-item values from original ones by running a fixed chain of mappers,
 * field-name equality first and then entity relation. Each mapper sees only the target fields that
 * earlier mappers left unresolved, so an earlier match takes priority.
 */
package kd.fi.gl.assistitem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 依次使用各取值器，根据原辅助核算值获取目标辅助核算项目的值
 *
 */
public class AccountItemValueMappingHelper {

	private AccountItemValueMappingHelper() {
	}

	/**
	 * The order of this list is the lookup priority; it is filled once in the static block and
	 * shared by all calls.
	 */
	private static final List<IAccountingItemValueMapper> MAPPERS = new ArrayList<>(2);

	static {
		MAPPERS.add(new FlexFieldEqualValueMapper());
		MAPPERS.add(new EntityRelationValueMapper());
	}

	/**
	 * Example: with targets {a,b}, if the first mapper yields a, only {b} is passed to the second;
	 * an empty target set returns an empty map without calling any mapper.
	 */
	public static Map<String, Object> getMappingValue(AssgrpMappingParam param) {
		final Set<String> unresolvedFlexs = new HashSet<>(param.getTargetFlexs());
		Map<String, Object> targetFlexToValue = new HashMap<>(unresolvedFlexs.size());
		for (IAccountingItemValueMapper mapper : MAPPERS) {
			if (unresolvedFlexs.isEmpty()) {
				return targetFlexToValue;
			}
			targetFlexToValue
					.putAll(mapper.mapping(new AssgrpMappingParam(param.getOriginalFlexToValue(), unresolvedFlexs, param.getUseOrgId())));
			// 已取到值的项目不再交给后续取值器
			unresolvedFlexs.removeAll(targetFlexToValue.keySet());
		}
		return targetFlexToValue;
	}

}
