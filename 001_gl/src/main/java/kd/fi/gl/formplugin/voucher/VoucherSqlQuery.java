package kd.fi.gl.formplugin.voucher;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.fi.gl.formplugin.voucher.list.query.QueryBuilderWrapper;
import kd.fi.gl.formplugin.voucher.list.result.VoucherRowsResultBuilder;

/**
 * The base SQL query of the voucher list: one query of the select and order-by fields with the
 * list's filters, order, start and limit, a row repeated by an entry join kept once.
 */
public class VoucherSqlQuery implements IQuery {

    /**
     * Set by the caller; only the first type's name is used, as the type name of the returned
     * rows.
     */
    private List<IDataEntityType> dataEntityTypes;

    public VoucherSqlQuery() {
    }

    @Override
    public void setDataEntityTypes(List<IDataEntityType> dataEntityTypes) {
        this.dataEntityTypes = dataEntityTypes;
    }

    @Override
    public DynamicObjectCollection getData(QueryBuilder queryBuilder) {
        QueryBuilderWrapper wrapper = new QueryBuilderWrapper(queryBuilder);
        VoucherRowsResultBuilder resultBuilder = new VoucherRowsResultBuilder(queryBuilder);
        try (DataSet dataSet = wrapper.getOrm().queryDataSet(getClass().getName(), queryBuilder.getEntityName(),
                wrapper.getSelect(), queryBuilder.getFilters(), queryBuilder.getOrderBys(),
                queryBuilder.getStart(), queryBuilder.getLimit(), WithEntityEntryDistinctable.get())) {
            resultBuilder.setRowMeta(dataSet.getRowMeta());
            // All rows are taken into the builder inside the try; the result is built only after
            // the data set is closed.
            for (Row row : dataSet) {
                resultBuilder.addRow(RowUtil.persist(row));
            }
        }
        return buildResult(resultBuilder.build(), resultBuilder.getRowMeta(), queryBuilder);
    }

    /**
     * The rows as list rows of the returned entity type (the query's entity when none is set), one
     * property per field of the row metadata; no rows and no metadata give an empty page.
     */
    protected DynamicObjectCollection buildResult(List<Row> rows, RowMeta rowMeta, QueryBuilder queryBuilder) {
        // A null or empty list falls back to the query's entity name.
        String typeName = dataEntityTypes == null || dataEntityTypes.isEmpty() ? queryBuilder.getEntityName()
                : dataEntityTypes.get(0).getName();
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(typeName), null);
        // With no row metadata the page has no properties and no rows.
        if (rowMeta == null) {
            return result;
        }
        // Properties are named and filled by field position, so row.get(i) belongs to names[i].
        String[] names = rowMeta.getFieldNames();
        for (String name : names) {
            result.getDynamicObjectType().addProperty(new DynamicProperty(name));
        }
        for (Row row : rows) {
            DynamicObject item = result.addNew();
            for (int i = 0; i < names.length; i++) {
                item.set(names[i], row.get(i));
            }
        }
        return result;
    }

    /** A query builder of the same query, to be changed without changing this one. */
    protected static QueryBuilder copyOf(QueryBuilder queryBuilder) {
        QueryBuilder copy = new QueryBuilder();
        copy.setEntityName(queryBuilder.getEntityName());
        copy.setEntityType(queryBuilder.getEntityType());
        copy.setSelectFields(queryBuilder.getSelectFields());
        copy.setSumFields(queryBuilder.getSumFields());
        // The array is cloned so the copy can replace its filters without touching the original's
        // array; the QFilter objects are still shared.
        copy.setFilters(queryBuilder.getFilters().clone());
        copy.setOrderBys(queryBuilder.getOrderBys());
        copy.setStart(queryBuilder.getStart());
        copy.setLimit(queryBuilder.getLimit());
        copy.setPkFields(queryBuilder.getPkFields());
        copy.setSeqField(queryBuilder.getSeqField());
        copy.setMergeRow(queryBuilder.isMergeRow());
        copy.setMaxReturnData(queryBuilder.getMaxReturnData());
        return copy;
    }
}
