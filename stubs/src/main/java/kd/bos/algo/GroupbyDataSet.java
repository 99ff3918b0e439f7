/* Stand-in for the platform's grouped data set: group fields, then one column per aggregate, rows in first-seen order. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final DataSet source;
    private final String[] groupFields;
    private final List<String> sumFields = new ArrayList<>();

    public GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field) {
        sumFields.add(field);
        return this;
    }

    public DataSet finish() {
        Map<List<Object>, BigDecimal[]> groups = new LinkedHashMap<>();
        for (Row row : source.copy()) {
            Object[] key = new Object[groupFields.length];
            for (int i = 0; i < key.length; i++) {
                key[i] = row.get(groupFields[i]);
            }
            BigDecimal[] sums = groups.computeIfAbsent(Arrays.asList(key), k -> new BigDecimal[sumFields.size()]);
            for (int i = 0; i < sums.length; i++) {
                BigDecimal v = row.getBigDecimal(sumFields.get(i));
                sums[i] = sums[i] == null ? v : v == null ? sums[i] : sums[i].add(v);
            }
        }
        List<String> names = new ArrayList<>(Arrays.asList(groupFields));
        names.addAll(sumFields);
        List<Object[]> rows = new ArrayList<>();
        groups.forEach((key, sums) -> {
            List<Object> values = new ArrayList<>(key);
            values.addAll(Arrays.asList(sums));
            rows.add(values.toArray());
        });
        return new DataSet(new RowMeta(names), rows);
    }
}
