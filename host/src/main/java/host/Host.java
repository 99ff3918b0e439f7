package host;

import java.nio.file.Paths;
import java.util.Arrays;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;

/**
 * The start: does the platform's part for one command and prints what came of it.
 * <pre>
 *   sql FILE            run a SQL file (seed data)
 *   query "SELECT ..."  print the rows of a query
 *   check CLASS         run a data-check task, print its result and what it saved
 *   accountref trans|untrans ORG BOOKTYPE PERIOD OLDTABLE NEWTABLE OLDACCT=NEWACCT,...
 *                       move a book to a new account table from a period on, or undo it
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
            System.err.println("usage: sql FILE | query \"SELECT ...\" | check CLASS");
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
            case "accountref":
                accountRef(args);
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

    private static void accountRef(String[] args) {
        java.util.Map<Long, Long> newAccountIds = new java.util.HashMap<>();
        for (String pair : args[7].split(",")) {
            String[] ids = pair.split("=");
            newAccountIds.put(Long.valueOf(ids[0]), Long.valueOf(ids[1]));
        }
        kd.bos.ext.fi.accountref.AccountTableRef ref = new kd.bos.ext.fi.accountref.AccountTableRef(
                Long.valueOf(args[5]), Long.valueOf(args[6]), newAccountIds);
        kd.fi.gl.accountref.AccountRefHandlerChain.execute(Long.valueOf(args[2]), Long.valueOf(args[3]),
                Long.valueOf(args[4]), ref, "untrans".equals(args[1]));
        System.out.println(args[1] + " done");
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
