package host;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;

/**
 * The start: does the platform's part for one command and prints what came of it.
 * <pre>
 *   sql FILE            run a SQL file (seed data)
 *   query "SELECT ..."  print the rows of a query
 *   check CLASS         run a data-check task, print its result and what it saved
 *   report FORM PARAMS  run a batch report with the filter values of a properties file, print its rows
 * </pre>
 * The database is the H2 file target/gl-db unless -Dgl.db.url says otherwise.
 */
public class Host {
    private static final DBRoute ROUTE = DBRoute.of("host");

    public static void main(String[] args) throws Exception {
        if (System.getProperty(DB.URL_PROPERTY) == null) {
            System.setProperty(DB.URL_PROPERTY, "jdbc:h2:file:" + Paths.get("target", "gl-db").toAbsolutePath());
        }
        if (args.length < 2) {
            System.err.println("usage: sql FILE | query \"SELECT ...\" | check CLASS | report FORM PARAMS");
            System.exit(2);
        }
        switch (args[0]) {
            case "sql":
                DB.execute(ROUTE, "RUNSCRIPT FROM '" + Paths.get(args[1]).toAbsolutePath() + "'");
                System.out.println("ran " + args[1]);
                break;
            case "query":
                print(DB.queryDataSet("host", ROUTE, args[1]));
                break;
            case "check":
                check(args[1]);
                break;
            case "report":
                report(args[1], args[2]);
                break;
            default:
                System.err.println("unknown verb " + args[0]);
                System.exit(2);
        }
    }

    private static void check(String className) throws Exception {
        FIDataCheckTask task = (FIDataCheckTask) Class.forName(className).getDeclaredConstructor().newInstance();
        FIDataCheckUtil.clearResults();
        System.out.println("result: " + task.execute());
        for (String[] saved : FIDataCheckUtil.getResults()) {
            System.out.println("saved: " + String.join(" | ", saved));
        }
    }

    private static void report(String formId, String paramsFile) throws Exception {
        Properties values = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(paramsFile))) {
            values.load(in);
        }
        ReportQueryParam param = new ReportQueryParam();
        values.stringPropertyNames().forEach(name -> param.getFilter().addFilterItem(name, values.getProperty(name)));
        List<DataSet> results = runReport(formId, param);
        System.out.println("batches: " + results.size());
        boolean header = true;
        for (DataSet ds : results) {
            if (ds != null) {
                print(ds, header);
                header = false;
            }
        }
    }

    /**
     * Runs a batch report as the platform's batch-report framework does: the form's batch service
     * gives the batches, then the query service is called once per batch under one query id. The
     * registry names the two services of each form. Gives each batch's rows (null when none).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<DataSet> runReport(String formId, ReportQueryParam param) throws Exception {
        Properties registry = new Properties();
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("report-registry.properties")) {
            registry.load(in);
        }
        Object batchService = Class.forName(registry.getProperty(formId + ".batch")).getDeclaredConstructor().newInstance();
        Object queryService = Class.forName(registry.getProperty(formId + ".query")).getDeclaredConstructor().newInstance();
        List<Object> batches = ((kd.fi.gl.report.batchquery.IBatchService) batchService).queryBatches(param);
        param.setByBatchInfo(new ReportBatchQueryInfo(formId + "#" + UUID.randomUUID()));
        List<DataSet> results = new ArrayList<>();
        for (Object batch : batches) {
            results.add(((kd.fi.gl.report.batchquery.IQueryService) queryService).queryByBatch(batch, param, null));
        }
        return results;
    }

    static void print(DataSet ds) {
        print(ds, true);
    }

    static void print(DataSet ds, boolean header) {
        if (header) {
            System.out.println(String.join("\t", ds.getRowMeta().getFieldNames()));
        }
        for (Row row : ds) {
            Object[] values = new Object[ds.getRowMeta().getFieldCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            System.out.println(String.join("\t", Arrays.stream(values)
                    .map(v -> v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v)).toArray(String[]::new)));
        }
    }
}
