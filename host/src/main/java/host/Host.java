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
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.gl.checkstatus.NoticeCheckExecutor;
import kd.fi.gl.checkstatus.checkinfo.AbstractNotice;
import kd.fi.gl.checkstatus.checkinfo.NoticeCheckContext;

/**
 * The start: does the platform's part for one command and prints what came of it.
 * <pre>
 *   sql FILE            run a SQL file (seed data)
 *   query "SELECT ..."  print the rows of a query
 *   check CLASS         run a data-check task, print its result and what it saved
 *   list FORM PLUGIN [FILTER...]  open a list with its plug-in, print its rows (FILTER: field=value, or
 *                       another of = != > < >= <=, or "field in v1,v2,...")
 *   list FORM PLUGIN [FILTER...] [click ID FIELD | do OPERATION ID]...  open a list with its plug-in,
 *                       print its rows (FILTER: field=value, or another of = != > < >= <=), click a row's
 *                       hyperlink or run an operation on a row, print what the list showed and its rows
 *                       again when the plug-in refreshed it
 *   noticecheck CHECKTYPE ID...  run the notice check of gl_acnotice over the notices, print the
 *                       notices checked and the messages (until the op verb can start it as an operation)
 *   accountref trans|untrans ORG BOOKTYPE PERIOD OLDTABLE NEWTABLE OLDACCT=NEWACCT,...
 *                       move a book to a new account table from a period on, or undo it
 *   form FORM PLUGIN [ID] [param KEY=VALUE | set FIELD=VALUE | set ENTRY[ROW].FIELD=VALUE | click KEY
 *        | do OPERATION | close DIALOG VALUE]...
 *                       open a bill form with its plug-in on a new or stored record, apply the steps
 *                       and print what the form showed and its values; a closing dialog's VALUE is
 *                       read as JSON (a string, an object, null), else taken as text (Yes/No)
 *   op ENTITY OPERATION ID... [set FIELD=VALUE]...  run an operation, print its success, success ids and
 *                       messages; with set steps it runs on the records as a form submits them, each with
 *                       the values set (ID 0 a new record)
 *   report FORM PARAMS  run a batch report with the filter values of a properties file, print its rows
 * </pre>
 * The database is the H2 file target/gl-db unless -Dgl.db.url says otherwise.
 */
public class Host {
    private static final DBRoute ROUTE = DBRoute.of("host");
    private static final int PAGE = 20;

    public static void main(String[] args) throws Exception {
        if (System.getProperty(DB.URL_PROPERTY) == null) {
            System.setProperty(DB.URL_PROPERTY, "jdbc:h2:file:" + Paths.get("target", "gl-db").toAbsolutePath());
        }
        if (args.length < 2) {
            System.err.println("usage: sql FILE | query \"SELECT ...\" | check CLASS | list FORM PLUGIN [FILTER...]"
                    + " | noticecheck CHECKTYPE ID... | accountref ... | form FORM PLUGIN [ID] [STEP]... | op ENTITY OPERATION ID... [set FIELD=VALUE]... | report FORM PARAMS");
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
            case "list":
                list(args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
                break;
            case "noticecheck":
                noticeCheck(args[1], Arrays.copyOfRange(args, 2, args.length));
                break;
            case "accountref":
                accountRef(args);
                break;
            case "form":
                form(args);
                break;
            case "op":
                op(args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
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

    /** Opens the list as the platform does: its plug-in, the provider event, then the rows page by page. */
    private static void list(String form, String pluginClass, String[] filterArgs) throws Exception {
        AbstractListPlugin plugin = (AbstractListPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
        ListView view = new ListView(form);
        plugin.setView(view);
        PageRowCacheUtils.setKeys(view.getPageId(), view.getBillList().getKey());
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(view.getBillList());
        plugin.beforeCreateListDataProvider(args);
        IListDataProvider provider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
        QueryBuilder query = new QueryBuilder();
        query.setEntityName(form);
        List<QFilter> filters = new ArrayList<>();
        int steps = 0;
        while (steps < filterArgs.length && !"click".equals(filterArgs[steps]) && !"do".equals(filterArgs[steps])) {
            steps++;
        }
        for (String filter : Arrays.copyOf(filterArgs, steps)) {
            Matcher m = Pattern.compile("^([\\w.]+)\\s*(!=|>=|<=|=|>|<|\\sin\\s)\\s*(.*)$").matcher(filter);
            if (!m.matches()) {
                throw new IllegalArgumentException("filter " + filter);
            }
            filters.add(new QFilter(m.group(1), m.group(2), "in".equals(m.group(2).trim()) ? Arrays.asList(m.group(3).split(",")) : m.group(3)));
        }
        query.setFilters(filters.toArray(new QFilter[0]));
        provider.setQueryBuilder(query);
        printRows(provider);
        // Steps: "click ID FIELD" clicks the hyperlink of a row's field, "do OPERATION ID" runs an
        // operation on a row; a list the plug-in refreshed prints its rows again.
        for (int i = steps; i + 2 < filterArgs.length; i += 3) {
            int refreshed = view.getRefreshCount();
            boolean click = "click".equals(filterArgs[i]);
            String id = filterArgs[click ? i + 1 : i + 2];
            view.getBillList().setCurrentSelectedRowInfo(new ListSelectedRow(Long.valueOf(id)));
            if (click) {
                HyperLinkClickArgs clickArgs = new HyperLinkClickArgs(new HyperLinkClickEvent(view.getBillList(), filterArgs[i + 2], 0));
                plugin.billListHyperLinkClick(clickArgs);
                System.out.println("click " + id + " " + filterArgs[i + 2] + (clickArgs.isCancel() ? ": default cancelled" : ": default drill-down"));
            } else {
                OperationResult result = OperationServiceHelper.executeOperate(filterArgs[i + 1], form, new Object[]{Long.valueOf(id)},
                        OperateOption.create());
                printResult(result);
                plugin.afterDoOperation(new AfterDoOperationEventArgs(view, filterArgs[i + 1], result));
            }
            view.getLog().forEach(System.out::println);
            view.getLog().clear();
            if (view.getRefreshCount() > refreshed) {
                printRows(provider);
            }
        }
    }

    private static void printRows(IListDataProvider provider) {
        boolean header = true;
        for (int start = 0; ; start += PAGE) {
            DynamicObjectCollection rows = provider.getData(start, PAGE);
            List<DynamicProperty> columns = rows.getDynamicObjectType().getProperties();
            if (header) {
                System.out.println(columns.stream().map(DynamicProperty::getName).collect(Collectors.joining("\t")));
                header = false;
            }
            for (DynamicObject row : rows) {
                System.out.println(columns.stream().map(c -> String.valueOf(row.get(c.getName()))).collect(Collectors.joining("\t")));
            }
            if (rows.size() < PAGE) {
                break;
            }
        }
    }

    private static void noticeCheck(String checkType, String[] ids) {
        NoticeCheckContext context = NoticeCheckExecutor.check(checkType,
                Arrays.stream(ids).map(Long::valueOf).collect(Collectors.toList()));
        for (List<AbstractNotice> group : context.getMatchedGroups()) {
            System.out.println("checked: " + group.stream().map(AbstractNotice::getBillNo).collect(Collectors.joining(", ")));
        }
        context.getMessages().forEach((id, message) -> System.out.println("message: " + id + " | " + message));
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

    private static void op(String entity, String operation, String[] args) {
        int set = Arrays.asList(args).indexOf("set");
        String[] ids = set < 0 ? args : Arrays.copyOfRange(args, 0, set);
        if (set < 0) {
            Object[] pkIds = Arrays.stream(ids).map(Long::valueOf).toArray();
            printResult(OperationServiceHelper.executeOperate(operation, entity, pkIds, OperateOption.create()));
            return;
        }
        // The data a form submits: each stored record (0 for a new one) with the values set.
        List<DynamicObject> dataEntities = new ArrayList<>();
        for (String id : ids) {
            BillModel model = new BillModel(entity, changed -> { });
            if (Long.parseLong(id) == 0L) {
                model.createNewData();
            } else if (!model.load(Long.valueOf(id))) {
                continue;
            }
            for (int j = set; j + 1 < args.length; j += 2) {
                String[] kv = args[j + 1].split("=", 2);
                model.setValue(kv[0], kv[1]);
            }
            dataEntities.add(model.getDataEntity());
        }
        printResult(OperationServiceHelper.executeOperate(operation, entity, dataEntities.toArray(new DynamicObject[0]),
                OperateOption.create()));
    }

    private static void printResult(OperationResult result) {
        System.out.println("success: " + result.isSuccess());
        System.out.println("success ids: " + result.getSuccessPkIds());
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            System.out.println("message: " + info.getPkValue() + " | " + info.getLevel() + " | " + info.getMessage());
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
