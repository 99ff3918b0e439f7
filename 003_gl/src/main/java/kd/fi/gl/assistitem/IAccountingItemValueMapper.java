/*
 * Contract for a mapper that returns values for the requested target fields.
 */
package kd.fi.gl.assistitem;

import java.util.Map;

public interface IAccountingItemValueMapper {

	Map<String, Object> mapping(AssgrpMappingParam assgrpMappingParam);

}
