package kd.fi.gl.assistitem;

import java.util.Map;

/**
 * Finds the base data a value of one base-data entity relates to.
 */
public interface IEntityRelationValueMapper {

	/**
	 * The values the record of the entity relates to, by the entity each belongs to; empty when
	 * none. Results are kept for the request.
	 */
	Map<String, Object> getMappingValueWithCache(Object value, String entity, long useOrgId);

}
