/*
 * Maps values through a shared base-data entity. Each original field is resolved to its entity,
 * and a target field receives the original value whose field points to the same entity. Original
 * fields with a blank entity are ignored.
 */
package kd.fi.gl.assistitem;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.fi.gl.util.FlexUtils;

/**
 * 辅助核算项目基础资料实体字段相等值取值器
 *
 */
public class BaseEntityEqualValueMapper extends AbstractAccountItemValueMapper {

	protected BaseEntityEqualValueMapper() {
	}

	@Override
	protected Map<String, Object> getMappingValue(AssgrpMappingParam assgrpMappingParam) {
		String[] flexFields = assgrpMappingParam.getOriginalFlexToValue().keySet().toArray(new String[0]);
		Map<String, String> originalFlexToEntity = FlexUtils.batchGetFlexEntity(flexFields);
		// If two original fields point to one entity, the merge function keeps the value met later
		// in stream order; e.g. f1 and f2 both on entity E keep f2's value when f2 comes last.
		Map<String, Object> originalEntityToValue = originalFlexToEntity.entrySet().stream()
				.filter(x -> StringUtils.isNotBlank(x.getValue())).collect(Collectors.toMap(Map.Entry::getValue,
						x -> assgrpMappingParam.getOriginalFlexToValue().get(x.getKey()), (oldVal, newVal) -> newVal));

		Map<String, String> targetFlexToEntity = FlexUtils
				.batchGetFlexEntity(assgrpMappingParam.getTargetFlexs().toArray(new String[0]));
		Map<String, Object> targetFlexToValue = new HashMap<>(assgrpMappingParam.getTargetFlexs().size());
		// Targets with a blank entity, or with an entity that no original field uses, are left out
		// of the result rather than mapped to null.
		for (String targetFlex : assgrpMappingParam.getTargetFlexs()) {
			String targetEntity = targetFlexToEntity.get(targetFlex);
			if (StringUtils.isNotBlank(targetEntity)) {
				Object originalValue = originalEntityToValue.get(targetEntity);
				if (null != originalValue) {
					targetFlexToValue.put(targetFlex, originalValue);
				}
			}
		}
		return targetFlexToValue;
	}

}
