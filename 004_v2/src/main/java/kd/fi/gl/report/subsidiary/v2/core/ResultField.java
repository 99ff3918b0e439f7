package kd.fi.gl.report.subsidiary.v2.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.SettableArrayRow;

/**
 * One column of a report result: its name, type and how it is read from a result object.
 */
public class ResultField<T> {
    private final String name;
    private final DataType dataType;
    private final Function<T, Object> getter;

    public ResultField(String name, DataType dataType, Function<T, Object> getter) {
        this.name = name;
        this.dataType = dataType;
        this.getter = getter;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    /** A DataSet with one column per field and one row per object, each passed to preRead first. */
    public static <T> DataSet toDataSet(List<ResultField<T>> fields, Iterator<T> objects, Consumer<T> preRead, Algo algo) {
        List<String> names = new ArrayList<>(fields.size());
        fields.forEach(f -> names.add(f.name));
        // Columns follow the order of fields, and values are set by the same index.
        RowMeta rowMeta = new RowMeta(names);
        DataSetBuilder builder = algo.createDataSetBuilder(rowMeta);
        // An empty iterator gives a DataSet with the columns and no rows.
        while (objects.hasNext()) {
            T obj = objects.next();
            // preRead runs before any getter on that object, so getters can rely on what it sets.
            preRead.accept(obj);
            SettableArrayRow row = new SettableArrayRow(rowMeta);
            for (int i = 0; i < fields.size(); i++) {
                // The getter's value is set as returned; no conversion to dataType is done here.
                row.setValue(i, fields.get(i).getter.apply(obj));
            }
            builder.append(row);
        }
        return builder.build();
    }
}
