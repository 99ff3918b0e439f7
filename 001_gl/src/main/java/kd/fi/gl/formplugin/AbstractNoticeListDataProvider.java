package kd.fi.gl.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Notice list provider: runs the list query, then shows on each notice row the fields of its own
 * voucher and of the vouchers of the notices it was checked against (found through the notice log
 * entity).
 * <p>
 * A mapping is "column prefix -> voucher fields": the row gets a column "prefix.field" for each.
 */
public abstract class AbstractNoticeListDataProvider extends ListDataProvider {

    /** The notice's own voucher: prefix "voucher" is the notice's reference to it. */
    public Map<String, List<String>> getNoticeVoucherFieldMapping() {
        // A new mutable map is returned on each call, so subclasses may add prefixes or fields to
        // it.
        Map<String, List<String>> mapping = new LinkedHashMap<>(2);
        mapping.put("voucher", new ArrayList<>(Arrays.asList("billno", "bookeddate")));
        return mapping;
    }

    /** The vouchers of the notices this notice was checked against. */
    public Map<String, List<String>> getOpNoticeVoucherFieldMapping() {
        Map<String, List<String>> mapping = new LinkedHashMap<>(2);
        mapping.put("opvoucher", new ArrayList<>(Arrays.asList("billno", "bookeddate")));
        return mapping;
    }

    /** The log entity that pairs a notice ("notice") with a notice it was checked against ("opnotice"). */
    protected abstract String getLogEntityName();

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection notices = super.getData(start, limit);
        // An empty page needs no queries and gets no added columns.
        if (notices.isEmpty()) {
            return notices;
        }
        Set<Long> noticeIds = new LinkedHashSet<>(notices.size());
        notices.forEach(x -> noticeIds.add(x.getLong("id")));
        String entityName = getQueryBuilder().getEntityName();

        // Each prefix takes one query over the page's notice ids.
        for (Map.Entry<String, List<String>> mapping : getNoticeVoucherFieldMapping().entrySet()) {
            Map<Long, List<Set<Object>>> values = new HashMap<>(notices.size());
            try (DataSet ds = QueryServiceHelper.queryDataSet(getClass().getName(), entityName,
                    "id," + select(mapping.getKey() + ".", mapping.getValue()),
                    new QFilter[]{new QFilter("id", "in", noticeIds)}, null)) {
                for (Row row : ds) {
                    collect(values, row.getLong("id"), row, mapping);
                }
            }
            fill(notices, values, mapping);
        }

        for (Map.Entry<String, List<String>> mapping : getOpNoticeVoucherFieldMapping().entrySet()) {
            Map<Long, List<Set<Object>>> values = new HashMap<>(notices.size());
            // A notice may have several log rows, one per notice it was checked against, so it can
            // collect several values per field.
            try (DataSet ds = QueryServiceHelper.queryDataSet(getClass().getName(), getLogEntityName(),
                    "notice," + select("opnotice.voucher.", mapping.getValue()),
                    new QFilter[]{new QFilter("notice", "in", noticeIds)}, "opnotice")) {
                for (Row row : ds) {
                    collect(values, row.getLong("notice"), row, mapping);
                }
            }
            fill(notices, values, mapping);
        }
        return notices;
    }

    /**
     * Fields are aliased by position, e.g. "voucher." with [billno, bookeddate] gives
     * "voucher.billno v0,voucher.bookeddate v1". Rows are then read back as v0, v1.
     */
    private static String select(String path, List<String> fields) {
        List<String> items = new ArrayList<>(fields.size());
        for (int i = 0; i < fields.size(); i++) {
            items.add(path + fields.get(i) + " v" + i);
        }
        return String.join(",", items);
    }

    /** Keeps each field's values of one notice, in order and without repeats. */
    private static void collect(Map<Long, List<Set<Object>>> values, Long noticeId, Row row, Map.Entry<String, List<String>> mapping) {
        List<Set<Object>> noticeValues = values.computeIfAbsent(noticeId, k -> new ArrayList<>());
        for (int i = 0; i < mapping.getValue().size(); i++) {
            // One set is added per field even when the value is null, so set i stays aligned with
            // field i.
            if (noticeValues.size() <= i) {
                noticeValues.add(new LinkedHashSet<>(2));
            }
            // Null values are skipped, so a notice without a voucher ends with an empty set and a
            // null column.
            if (row.get("v" + i) != null) {
                noticeValues.get(i).add(row.get("v" + i));
            }
        }
    }

    /** Sets the columns; a notice checked against several notices shows each of their vouchers. */
    private static void fill(DynamicObjectCollection notices, Map<Long, List<Set<Object>>> values, Map.Entry<String, List<String>> mapping) {
        for (String field : mapping.getValue()) {
            // The columns must exist on the collection's type before notice.set can write them.
            // They are added even when no row has values.
            notices.getDynamicObjectType().addProperty(new DynamicSimpleProperty(mapping.getKey() + "." + field, Object.class, null));
        }
        for (DynamicObject notice : notices) {
            List<Set<Object>> noticeValues = values.get(notice.getLong("id"));
            // A notice with no query rows leaves its columns unset.
            for (int i = 0; noticeValues != null && i < noticeValues.size(); i++) {
                Set<Object> fieldValues = noticeValues.get(i);
                // A single value keeps its own type, e.g. a date stays a date. Several are joined
                // as text, e.g. "V001,V002". None gives null.
                notice.set(mapping.getKey() + "." + mapping.getValue().get(i), fieldValues.size() == 1 ? fieldValues.iterator().next()
                        : fieldValues.isEmpty() ? null : fieldValues.stream().map(String::valueOf).collect(Collectors.joining(",")));
            }
        }
    }
}
