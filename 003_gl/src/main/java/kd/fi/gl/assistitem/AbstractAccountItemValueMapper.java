package kd.fi.gl.assistitem;

import java.util.Collections;
import java.util.Map;

/**
 * A mapper that works out its values only when there are source values and targets to map.
 */
public abstract class AbstractAccountItemValueMapper implements IAccountingItemValueMapper {

	@Override
	public Map<String, Object> mapping(AssgrpMappingParam assgrpMappingParam) {
		// With no source values or no target flexes the result is an empty map and getMappingValue
		// is never called, so subclasses never see either one empty.
		if (assgrpMappingParam.getOriginalFlexToValue().isEmpty() || assgrpMappingParam.getTargetFlexs().isEmpty()) {
			return Collections.emptyMap();
		}
		return getMappingValue(assgrpMappingParam);
	}

	protected abstract Map<String, Object> getMappingValue(AssgrpMappingParam assgrpMappingParam);

}
