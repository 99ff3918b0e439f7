/* Stand-in for the platform's list query: reads the rows of one list page for a QueryBuilder. */
package kd.bos.entity.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;

public interface IQuery {
    DynamicObjectCollection getData(QueryBuilder queryBuilder);

    /** The entity types the rows are returned as. */
    void setDataEntityTypes(List<IDataEntityType> dataEntityTypes);
}
