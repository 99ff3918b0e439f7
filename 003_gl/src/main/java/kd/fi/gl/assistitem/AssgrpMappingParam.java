/*
 * Holds the input handed to each mapper: the original field-to-value map, the target fields to
 * resolve and the using organization id. The constructor keeps the given map and set references as
 * they are and does not copy them.
 */
package kd.fi.gl.assistitem;

import java.util.Map;
import java.util.Set;

public class AssgrpMappingParam {

	private final Map<String, Object> originalFlexToValue;

	private final Set<String> targetFlexs;

	private final long useOrgId;

	public AssgrpMappingParam(Map<String, Object> originalFlexToValue, Set<String> targetFlexs, long useOrgId) {
		this.originalFlexToValue = originalFlexToValue;
		this.targetFlexs = targetFlexs;
		this.useOrgId = useOrgId;
	}

	protected Map<String, Object> getOriginalFlexToValue() {
		return originalFlexToValue;
	}

	protected Set<String> getTargetFlexs() {
		return targetFlexs;
	}

	protected long getUseOrgId() {
		return useOrgId;
	}

}
