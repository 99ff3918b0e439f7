package kd.fi.gl.assistitem;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.impl.EntitySql;

/**
 * The relation mapper of a base-data entity: an entity whose records refer to other base data
 * (e.g. a customer to its internal org) maps a value to the ids it refers to.
 */
public class EntityRelationValueMapperFactory {

	/**
	 * Stateless and shared by all entities; the entity comes with each call.
	 */
	private static final IEntityRelationValueMapper REFERENCE_MAPPER = new ReferenceValueMapper();

	private EntityRelationValueMapperFactory() {
	}

	/** The mapper of the entity, or null when its records refer to no other base data. */
	public static IEntityRelationValueMapper getMapper(String entity) {
		// One reference field is enough for the entity to get the mapper.
		for (String field : EntitySql.fields(entity)) {
			if (EntitySql.refEntity(entity, field) != null) {
				return REFERENCE_MAPPER;
			}
		}
		return null;
	}

	/** Maps a record to the records its reference fields hold. */
	private static class ReferenceValueMapper implements IEntityRelationValueMapper {

		@Override
		public Map<String, Object> getMappingValueWithCache(Object value, String entity, long useOrgId) {
			// The key includes entity, value and use org, so the same value under two orgs is
			// looked up separately, though the lookup does not use the org.
			return ThreadCache.get(String.join(":", "EntityRelationValueMapper", entity, String.valueOf(value),
					String.valueOf(useOrgId)), () -> getMappingValue(value, entity));
		}

		private Map<String, Object> getMappingValue(Object value, String entity) {
			Map<String, Object> entityToValue = new HashMap<>();
			for (String field : EntitySql.fields(entity)) {
				String refEntity = EntitySql.refEntity(entity, field);
				if (refEntity == null) {
					continue;
				}
				// One query per reference field, on column "f" + field + "id" of the entity's
				// table; no record gives null.
				Long refId = DB.query(DBRoute.of("gl"), "SELECT f" + field + "id FROM " + EntitySql.table(entity) + " WHERE fid = ?",
						new Object[] {value}, rs -> rs.next() ? rs.getLong(1) : null);
				// A zero id counts as no reference and is left out.
				if (refId != null && refId != 0L) {
					entityToValue.put(refEntity, refId);
				}
			}
			return entityToValue;
		}
	}
}
