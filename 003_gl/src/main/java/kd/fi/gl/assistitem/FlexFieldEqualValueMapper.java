/*
 * Copies an original value to a target field only when an original field of the same name has a
 * non-null value; e.g. originals {f1:5} and targets {f1,f2} give {f1:5}.
 */
package kd.fi.gl.assistitem;

import java.util.HashMap;
import java.util.Map;

/**
 * 辅助核算项目字段值相等取值器
 *
 */
public class FlexFieldEqualValueMapper extends AbstractAccountItemValueMapper {

	protected FlexFieldEqualValueMapper() {
	}

	@Override
	protected Map<String, Object> getMappingValue(AssgrpMappingParam assgrpMappingParam) {
		Map<String, Object> targetFlexToValue = new HashMap<>(assgrpMappingParam.getTargetFlexs().size());
		for (String targetFlex : assgrpMappingParam.getTargetFlexs()) {
			Object originalValue = assgrpMappingParam.getOriginalFlexToValue().get(targetFlex);
			if (null != originalValue) {
				targetFlexToValue.put(targetFlex, originalValue);
			}
		}
		return targetFlexToValue;
	}

}
