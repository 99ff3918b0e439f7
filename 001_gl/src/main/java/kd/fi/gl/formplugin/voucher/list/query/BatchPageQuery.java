package kd.fi.gl.formplugin.voucher.list.query;

import java.util.Iterator;
import java.util.function.Consumer;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * One page (start, limit) of rows that are read batch by batch: each batch's query reads from its
 * own first row at most as many rows as are still to be skipped and kept, the first start rows in
 * all are skipped, the next limit rows kept, and no batch is read once the page is full.
 *
 * @param <T> the parameter of one batch, e.g. its org ids
 */
public class BatchPageQuery<T> {
    /**
     * The iterator is consumed by query, so one instance serves one page.
     */
    private final Iterator<T> batches;
    private final Consumer<Row> onSkipped;
    private final Consumer<Row> onKept;
    private final Function<Param<T>, DataSet> query;

    public BatchPageQuery(Iterator<T> batches, Consumer<Row> onSkipped, Consumer<Row> onKept,
            Function<Param<T>, DataSet> query) {
        this.batches = batches;
        this.onSkipped = onSkipped;
        this.onKept = onKept;
        this.query = query;
    }

    public void query(int start, int limit) {
        int toSkip = start;
        int toKeep = limit;
        // Stops once the page is full or the batches run out; limit 0 reads nothing.
        while (toKeep > 0 && batches.hasNext()) {
            // Each batch reads from its own first row as many rows as are still to be skipped and
            // kept: with start 30 and limit 10, a first batch of 12 rows leaves 18 to skip, so the
            // second batch reads at most 28.
            try (DataSet dataSet = query.apply(new Param<>(0, toSkip + toKeep, batches.next()))) {
                for (Row row : dataSet) {
                    if (toSkip > 0) {
                        toSkip--;
                        onSkipped.accept(row);
                    } else {
                        onKept.accept(row);
                        // Leaves the batch as soon as the last kept row is taken, so no further
                        // batch is opened.
                        if (--toKeep == 0) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The query of one batch: its start, its row limit and its parameter.
     */
    public static class Param<T> {
        private final int start;
        private final int limit;
        private final T param;

        public Param(int start, int limit, T param) {
            this.start = start;
            this.limit = limit;
            this.param = param;
        }

        public int getStart() {
            return start;
        }

        public int getLimit() {
            return limit;
        }

        public T getParam() {
            return param;
        }
    }
}
