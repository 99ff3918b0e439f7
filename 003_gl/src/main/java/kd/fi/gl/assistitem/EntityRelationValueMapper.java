/*
 * Resolves target fields through relations between base-data entities. For each original field it
 * finds the entity, gets a relation mapper for that entity from EntityRelationValueMapperFactory,
 * and asks it for values of related entities with caching. A target field whose entity matches one
 * of those related entities takes that value. Original fields are tried one at a time, and each
 * sees only the targets still unresolved.
 */
package kd.fi.gl.assistitem;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.fi.gl.util.FlexUtils;

public class EntityRelationValueMapper extends AbstractAccountItemValueMapper {

	protected EntityRelationValueMapper() {
	}

	@Override
	protected Map<String, Object> getMappingValue(AssgrpMappingParam assgrpMappingParam) {
		Map<String, Object> targetFlexToValue = new HashMap<>(assgrpMappingParam.getTargetFlexs().size());
		final Set<String> unresolvedFlexs = new HashSet<>(assgrpMappingParam.getTargetFlexs());
		// The iteration order of the original map decides precedence: once a target is filled by
		// one original field, it is removed and later fields cannot replace its value.
		for (Map.Entry<String, Object> entry : assgrpMappingParam.getOriginalFlexToValue().entrySet()) {
			if (unresolvedFlexs.isEmpty()) {
				return targetFlexToValue;
			}
			targetFlexToValue.putAll(getMappingValueByEntityRelation(entry.getKey(), entry.getValue(), unresolvedFlexs,
					assgrpMappingParam.getUseOrgId()));
			unresolvedFlexs.removeAll(targetFlexToValue.keySet());
		}
		return targetFlexToValue;
	}

	/**
	 * Returns an empty map when the field has no entity, no relation mapper exists for the entity,
	 * or the mapper finds no related values.
	 */
	private Map<String, Object> getMappingValueByEntityRelation(String originalFlexField, Object originalValue,
			Set<String> targetFlexs, long useOrgId) {

		String entity = FlexUtils.getEntity(originalFlexField);
		if (StringUtils.isBlank(entity)) {
			return Collections.emptyMap();
		}
		IEntityRelationValueMapper mapper = EntityRelationValueMapperFactory.getMapper(entity);
		if (null == mapper) {
			return Collections.emptyMap();
		}
		// 获得当前实体实际映射的实体值
		Map<String, Object> entityToValue = mapper.getMappingValueWithCache(originalValue, entity, useOrgId);
		if (entityToValue.isEmpty()) {
			return Collections.emptyMap();
		}
		// 获得辅助核算项目字段对应基础资料，取辅助核算项目与当前实际映射的实体值字段相等的值
		Map<String, String> targetFlexToEntity = FlexUtils.batchGetFlexEntity(targetFlexs.toArray(new String[0]));
		Map<String, Object> targetFlexToValue = new HashMap<>(targetFlexs.size());
		// A target with a blank entity, or whose entity has no related value, is left out so a
		// later original field can still fill it.
		targetFlexToEntity.forEach((targetFlexField, targetEntity) -> {
			if (StringUtils.isNotBlank(targetEntity)) {
				Object value = entityToValue.get(targetEntity);
				if (null != value) {
					targetFlexToValue.put(targetFlexField, value);
				}
			}
		});
		return targetFlexToValue;
	}

}
