package host;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

/**
 * The start: does the platform's part for one command and prints what came of it.
 * <pre>
 *   sql FILE            run a SQL file (seed data)
 *   query "SELECT ..."  print the rows of a query
 *   check CLASS         run a data-check task, print its result and what it saved
 *   form FORM PLUGIN [ID] [param KEY=VALUE | set FIELD=VALUE | set ENTRY[ROW].FIELD=VALUE | click KEY
 *        | do OPERATION | close DIALOG VALUE]...
 *                       open a bill form with its plug-in on a new or stored record, apply the steps
 *                       and print what the form showed and its values; a closing dialog's VALUE is
 *                       read as JSON (a string, an object, null), else taken as text (Yes/No)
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
            System.err.println("usage: sql FILE | query \"SELECT ...\" | check CLASS | form FORM PLUGIN [ID] [STEP]...");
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
            case "form":
                form(args);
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

    private static void form(String[] args) throws Exception {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(args[1]);
        AbstractBillPlugIn plugin = (AbstractBillPlugIn) Class.forName(args[2]).getDeclaredConstructor().newInstance();
        int i = 3;
        Long id = args.length > i && args[i].matches("\\d+") ? Long.valueOf(args[i++]) : null;
        for (int j = i; j + 1 < args.length; j++) {
            if ("param".equals(args[j])) {
                String[] kv = args[++j].split("=", 2);
                parameter.setCustomParam(kv[0], kv[1]);
            }
        }
        FormView view = new FormView(parameter, List.of(plugin));
        view.open(id);
        for (; i < args.length; i++) {
            String step = args[i];
            String arg = args[++i];
            if ("set".equals(step)) {
                String[] kv = arg.split("=", 2);
                Matcher row = Pattern.compile("(\\w+)\\[(\\d+)]\\.(\\w+)").matcher(kv[0]);
                if (row.matches()) {
                    view.getModel().setValue(row.group(1), row.group(3), kv[1], Integer.parseInt(row.group(2)));
                } else {
                    view.getModel().setValue(kv[0], kv[1]);
                }
            } else if ("click".equals(step)) {
                view.click(arg);
            } else if ("do".equals(step)) {
                view.invokeOperation(arg, OperateOption.create());
            } else if ("close".equals(step)) {
                String value = args[++i];
                Object returned;
                try {
                    returned = new ObjectMapper().readValue(value, Object.class);
                } catch (JsonProcessingException e) {
                    returned = value;
                }
                view.close(arg, returned);
            } else if (!"param".equals(step)) {
                throw new IllegalArgumentException("unknown step " + step);
            }
        }
        view.getLog().forEach(System.out::println);
        System.out.println("visible: " + view.getVisible());
        System.out.println("values: " + show(view.getModel().getDataEntity()));
    }

    /** A data entity's values: a reference as its id and name, an entry as its rows. */
    private static String show(DynamicObject obj) {
        StringBuilder sb = new StringBuilder("{");
        for (DynamicProperty p : obj.getDynamicObjectType().getProperties()) {
            Object v = obj.get(p.getName());
            if (v instanceof DynamicObjectCollection) {
                v = ((DynamicObjectCollection) v).stream().map(Host::show).collect(Collectors.toList());
            } else if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                v = ref.getPkValue() + (ref.getString("name") == null ? "" : " " + ref.getString("name"));
            }
            sb.append(sb.length() == 1 ? "" : ", ").append(p.getName()).append('=').append(v);
        }
        return sb.append('}').toString();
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
