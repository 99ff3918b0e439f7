package host;

import java.nio.file.Paths;
import java.util.Arrays;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * The start: does the platform's part for one command and prints what came of it.
 * <pre>
 *   sql FILE            run a SQL file (seed data)
 *   query "SELECT ..."  print the rows of a query
 *   check CLASS         run a data-check task, print its result and what it saved
 *   op ENTITY OPERATION ID...  run an operation, print its success, success ids and messages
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
            System.err.println("usage: sql FILE | query \"SELECT ...\" | check CLASS | op ENTITY OPERATION ID...");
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
            case "op":
                op(args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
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

    private static void op(String entity, String operation, String[] ids) {
        Object[] pkIds = Arrays.stream(ids).map(Long::valueOf).toArray();
        OperationResult result = OperationServiceHelper.executeOperate(operation, entity, pkIds, OperateOption.create());
        System.out.println("success: " + result.isSuccess());
        System.out.println("success ids: " + result.getSuccessPkIds());
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            System.out.println("message: " + info.getPkValue() + " | " + info.getLevel() + " | " + info.getMessage());
        }
    }

    static void print(DataSet ds) {
        System.out.println(String.join("\t", ds.getRowMeta().getFieldNames()));
        for (Row row : ds) {
            Object[] values = new Object[ds.getRowMeta().getFieldCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            System.out.println(String.join("\t", Arrays.stream(values).map(String::valueOf).toArray(String[]::new)));
        }
    }
}
