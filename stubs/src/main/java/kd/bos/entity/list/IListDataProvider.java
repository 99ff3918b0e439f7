/* Stand-in for the platform's list data provider: gives a list the rows of one page. */
package kd.bos.entity.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IListDataProvider {
    QueryBuilder getQueryBuilder();

    void setQueryBuilder(QueryBuilder queryBuilder);

    /** The rows from index start, at most limit of them. */
    DynamicObjectCollection getData(int start, int limit);
}
