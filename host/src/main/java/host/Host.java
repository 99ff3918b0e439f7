package host;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListCache;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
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
 *   list FORM PLUGIN [panel COLUMN,...] [FILTER...] [columns F,G]
 *                       [pick FIELD | item KEY | click ID FIELD | do OPERATION ID[,ID]]...
 *                       open a list with its plug-in (and its filter panel), print its rows (FILTER:
 *                       field=value, or another of = != > < >= <=, or "field in v1,v2,..."), then pick
 *                       in the panel, click a toolbar item or a row's hyperlink or run an operation on
 *                       rows, print what the list showed and its rows again when the plug-in refreshed it
 *   noticecheck CHECKTYPE ID...  run the notice check of gl_acnotice over the notices, print the
 *                       notices checked and the messages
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
        // A URL given with -Dgl.db.url is never overridden. DB_CLOSE_DELAY=-1 keeps the H2
        // database open until the JVM exits, even when its last connection closes.
        if (System.getProperty(DB.URL_PROPERTY) == null) {
            // The path is made absolute, so every verb run from the same directory reaches the
            // same file.
            System.setProperty(DB.URL_PROPERTY, "jdbc:h2:file:" + Paths.get("target", "gl-db").toAbsolutePath() + ";DB_CLOSE_DELAY=-1");
        }
        // This only guarantees args[1]. Verbs that also read args[2] or later fail with an index
        // error when those arguments are missing.
        if (args.length < 2) {
            System.err.println("usage: sql FILE | query \"SELECT ...\" | check CLASS | list FORM PLUGIN [FILTER...]"
                    + " | noticecheck CHECKTYPE ID... | accountref ... | form FORM PLUGIN [ID] [STEP]... | op ENTITY OPERATION ID... [set FIELD=VALUE]... | report FORM PARAMS");
            System.exit(2);
        }
        switch (args[0]) {
            case "sql":
                // H2 reads and runs the whole file itself.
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
        // Earlier results are cleared, so only what this task saved is printed.
        FIDataCheckUtil.clearResults();
        System.out.println("result: " + task.execute());
        for (String[] saved : FIDataCheckUtil.getResults()) {
            System.out.println("saved: " + String.join(" | ", saved));
        }
    }

    /**
     * Opens the list as the platform does: its plug-in, the provider event, the filter event, then
     * the rows page by page; then the steps after the filters, each as a user's action fires it:
     * "panel C,D" (the filter panel with those common filter columns, before the filter event),
     * "columns F,G" (the list's columns, as its metadata names them; id comes first), "pick FIELD"
     * (the panel's picker of a field), "item KEY" (a toolbar item), "click ID FIELD" (a hyperlink
     * cell of a row, then the row's bill unless cancelled), "do OPERATION ID[,ID...]" (the
     * operation on those rows, between its before- and after-events). What the list showed is
     * printed, and its rows again when the plug-in refreshed it.
     */
    private static void list(String form, String pluginClass, String[] listArgs) throws Exception {
        AbstractListPlugin plugin = (AbstractListPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
        ListView view = new ListView(form);
        plugin.setView(view);
        PageRowCacheUtils.setKeys(view.getPageId(), view.getBillList().getKey());
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(view.getBillList());
        plugin.beforeCreateListDataProvider(args);
        // The plug-in may hand over its own provider in beforeCreateListDataProvider; otherwise
        // the default one is used.
        IListDataProvider provider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
        view.getBillList().getListModel().setProvider(provider);
        QueryBuilder query = new QueryBuilder();
        query.setEntityName(form);
        List<QFilter> filters = new ArrayList<>();
        List<String[]> steps = new ArrayList<>();
        List<String> panelColumns = new ArrayList<>();
        for (int i = 0; i < listArgs.length; i++) {
            String arg = listArgs[i];
            if ("panel".equals(arg)) {
                // Each keyword consumes the next argument, and a keyword given last fails with an
                // index error.
                panelColumns.addAll(Arrays.asList(listArgs[++i].split(",")));
            } else if ("columns".equals(arg)) {
                // id is always the first column. A second "columns" replaces the first.
                query.setSelectFields("id," + listArgs[++i]);
            } else if ("pick".equals(arg) || "item".equals(arg)) {
                steps.add(new String[]{arg, listArgs[++i]});
            } else if ("click".equals(arg) || "do".equals(arg)) {
                steps.add(new String[]{arg, listArgs[++i], listArgs[++i]});
            } else {
                // The operator alternatives are tried left to right, so the two-character ones
                // must come before "=", ">" and "<". Otherwise "a>=1" would read as ">" with the
                // value "=1". "in" needs whitespace on both sides. For example, "status in A,B"
                // gives the list [A, B]. Other values stay strings.
                Matcher m = Pattern.compile("^([\\w.]+)\\s*(!=|>=|<=|=|>|<|\\sin\\s)\\s*(.*)$").matcher(arg);
                if (!m.matches()) {
                    throw new IllegalArgumentException("filter " + arg);
                }
                filters.add(new QFilter(m.group(1), m.group(2), "in".equals(m.group(2).trim()) ? Arrays.asList(m.group(3).split(",")) : m.group(3)));
            }
        }
        // A business exception from the panel or from setFilter is printed as the message, and the
        // list is then never queried.
        try {
            if (!panelColumns.isEmpty()) {
                // The panel runs before setFilter and hands back the filters with the chosen panel
                // values replaced by the searched ones.
                filters = filterPanel(plugin, view, panelColumns, filters);
            }
            plugin.setFilter(new SetFilterEvent(view.getBillList(), filters, null));
        } catch (KDBizException e) {
            System.out.println("message: " + e.getMessage());
            return;
        }
        // This is built only after setFilter has been handed this list.
        query.setFilters(filters.toArray(new QFilter[0]));
        provider.setQueryBuilder(query);
        printRows(provider);
        for (String[] step : steps) {
            // Rows are printed again only when this step made the view refresh.
            int refreshed = view.getRefreshCount();
            try {
                if ("pick".equals(step[0])) {
                    listPick(plugin, view, step[1]);
                } else if ("item".equals(step[0])) {
                    BeforeItemClickEvent item = new BeforeItemClickEvent(view, step[1]);
                    plugin.beforeItemClick(item);
                    System.out.println("item " + step[1] + (item.isCancel() ? ": cancelled" : ""));
                } else if ("click".equals(step[0])) {
                    listClick(plugin, view, Long.valueOf(step[1]), step[2]);
                } else {
                    listOperation(plugin, view, form, step[1], step[2]);
                }
            } catch (KDBizException e) {
                System.out.println("message: " + e.getMessage());
            }
            view.getLog().forEach(System.out::println);
            // The log is cleared so each step prints only its own lines.
            view.getLog().clear();
            if (view.getRefreshCount() > refreshed) {
                printRows(provider);
            }
        }
    }

    /**
     * The list's filter panel with its common filter columns ("org.name": a drop-down of the
     * entity the list's field "org" refers to, its value kept as "org.id"), as the platform runs it:
     * each column's items through filterColumnSetFilter, the panel's initialisation, then its search
     * with the values chosen ("org.id=1" among the filters; "org.id=" clears one) or else the
     * columns' defaults. Returns the filters without the chosen values and with the searched ones.
     */
    private static List<QFilter> filterPanel(AbstractListPlugin plugin, ListView view, List<String> columnNames, List<QFilter> filters) {
        Map<String, Object> chosen = new LinkedHashMap<>();
        List<QFilter> others = new ArrayList<>();
        for (QFilter filter : filters) {
            // A filter is a panel choice when its ".id" field, named as ".name", is one of the
            // columns. For example, "org.id=1" belongs to column "org.name". Every other filter
            // passes through untouched.
            if (columnNames.contains(filter.getProperty().replaceAll("\\.id$", ".name"))) {
                chosen.put(filter.getProperty(), filter.getValue());
            } else {
                others.add(filter);
            }
        }
        List<FilterColumn> columns = new ArrayList<>();
        for (String name : columnNames) {
            // Each column gets its own event, named by the column and starting with no filters.
            // The plug-in's filters limit that column's items.
            SetFilterEvent itemFilter = new SetFilterEvent(view.getBillList(), new ArrayList<>(), name);
            plugin.filterColumnSetFilter(itemFilter);
            CommonFilterColumn column = new CommonFilterColumn(name);
            // The part before the first dot is the list's reference field. A column name without a
            // dot fails here.
            String entity = EntitySql.refEntity(view.getBillFormId(), name.substring(0, name.indexOf('.')));
            for (DynamicObject item : QueryServiceHelper.query(entity, "id,name", itemFilter.getQFilters().toArray(new QFilter[0]), "id")) {
                ComboItem comboItem = new ComboItem();
                comboItem.setValue(item.getString("id"));
                comboItem.setCaption(new LocaleString(item.getString("name")));
                column.getComboItems().add(comboItem);
            }
            columns.add(column);
        }
        // The cache is filled before initialisation, so filterContainerInit sees the chosen
        // values. Columns not chosen get "".
        cachePanelValues(view, columnNames, name -> chosen.getOrDefault(idField(name), ""));
        plugin.filterContainerInit(new FilterContainerInitArgs(view, new FilterContainerInitEvent(columns)));
        for (FilterColumn column : columns) {
            System.out.println("panel " + column.getFieldName() + ": " + ((CommonFilterColumn) column).getComboItems()
                    + ", default " + ((CommonFilterColumn) column).getDefaultValue());
        }
        Map<String, Object> values = new LinkedHashMap<>();
        for (FilterColumn column : columns) {
            String idField = idField(column.getFieldName());
            String defaultValue = ((CommonFilterColumn) column).getDefaultValue();
            // A chosen value wins even when it is "", which is how "org.id=" clears a column.
            // Otherwise the column's default is used, and a null default becomes "".
            values.put(idField, chosen.containsKey(idField) ? chosen.get(idField) : defaultValue == null ? "" : defaultValue);
        }
        // The cache is refreshed with the values the search starts from.
        cachePanelValues(view, columnNames, name -> values.get(idField(name)));
        List<Map<String, List<Object>>> customFilter = new ArrayList<>();
        List<Map<String, List<Object>>> schemeFilter = new ArrayList<>();
        values.forEach((field, value) -> {
            // The field and value lists are mutable, so the plug-in can change them in
            // filterContainerSearchClick. Only customFilter is read back afterwards.
            customFilter.add(new LinkedHashMap<>(Map.of("FieldName", new ArrayList<>(List.of(field)), "Value", new ArrayList<>(List.of(value)))));
            schemeFilter.add(Map.of("FieldName", List.of(field.replaceAll("\\.id$", ".name"))));
        });
        plugin.filterContainerSearchClick(new FilterContainerSearchClickArgs(view,
                new LinkedHashMap<>(Map.of("customfilter", customFilter, "schemefilter", schemeFilter))));
        List<String> searched = new ArrayList<>();
        for (Map<String, List<Object>> row : customFilter) {
            // A value list the plug-in emptied counts as "".
            Object value = row.get("Value").isEmpty() ? "" : row.get("Value").get(0);
            searched.add(row.get("FieldName").get(0) + "=" + value);
            // A null or empty value adds no filter, so that column does not limit the rows.
            if (value != null && !String.valueOf(value).isEmpty()) {
                // The field is read back from the row, so a field renamed by the plug-in is
                // honoured. It must stay a String.
                others.add(new QFilter((String) row.get("FieldName").get(0), "=", value));
            }
        }
        System.out.println("search " + String.join(" ", searched));
        Map<String, Object> searchedValues = new LinkedHashMap<>();
        customFilter.forEach(row -> searchedValues.put((String) row.get("FieldName").get(0), row.get("Value").isEmpty() ? "" : row.get("Value").get(0)));
        // This third write leaves the cache holding what the search actually used.
        cachePanelValues(view, columnNames, name -> searchedValues.get(idField(name)));
        return others;
    }

    private static String idField(String columnName) {
        // This is the inverse of the ".id" to ".name" renaming above. Only a trailing ".name"
        // changes.
        return columnName.replaceAll("\\.name$", ".id");
    }

    /** The panel's values as the list cache keeps them: per column its field ("org.id") and its value. */
    private static void cachePanelValues(ListView view, List<String> columnNames, java.util.function.Function<String, Object> valueOf) {
        FilterKeyValueCollections rows = new FilterKeyValueCollections();
        for (String name : columnNames) {
            FilterKeyValueCollection row = new FilterKeyValueCollection();
            row.getFilterKeyValues().add(new FilterKeyValue("FieldName", new ArrayList<>(List.of(idField(name)))));
            row.getFilterKeyValues().add(new FilterKeyValue("Value", new ArrayList<>(List.of(valueOf.apply(name)))));
            rows.getFilterValueCollection().add(row);
        }
        FilterContainerFilterValues values = new FilterContainerFilterValues();
        values.setOtherFilterValues(rows);
        // Each call replaces the whole set of cached panel values.
        new ListCache(view.getPageCache(), "filtercontainerap").setCachedFilterValues(values);
    }

    /** The filter panel's picker of a field ("org.id"): the filters the plug-in adds, and the items they leave. */
    private static void listPick(AbstractListPlugin plugin, ListView view, String field) {
        BeforeFilterF7SelectEvent pick = new BeforeFilterF7SelectEvent(view, field);
        plugin.filterContainerBeforeF7Select(pick);
        // The items are those the plug-in's custom filters leave, ordered by id. A field without a
        // dot fails here.
        String entity = EntitySql.refEntity(view.getBillFormId(), field.substring(0, field.indexOf('.')));
        System.out.println("pick " + field + ": " + QueryServiceHelper.query(entity, "id,name", pick.getCustomQFilters().toArray(new QFilter[0]), "id")
                .stream().map(item -> item.getString("id") + " " + item.getString("name")).collect(Collectors.toList()));
    }

    /** A click on a row's hyperlink cell; unless cancelled, the list opens the row's bill (before which beforeShowBill). */
    private static void listClick(AbstractListPlugin plugin, ListView view, Long id, String field) {
        // The row is selected first, so a plug-in reading the current selection sees the clicked
        // row.
        view.getBillList().setCurrentSelectedRowInfo(new ListSelectedRow(id));
        HyperLinkClickArgs click = new HyperLinkClickArgs(new HyperLinkClickEvent(view.getBillList(), field, 0));
        plugin.billListHyperLinkClick(click);
        System.out.println("click " + id + " " + field + (click.isCancel() ? ": default cancelled" : ": default drill-down"));
        if (click.isCancel()) {
            return;
        }
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(view.getBillFormId());
        bill.setPkId(id);
        BeforeShowBillFormEvent show = new BeforeShowBillFormEvent(view.getBillList(), bill);
        plugin.beforeShowBill(show);
        // beforeShowBill can still stop the bill from opening after the click went through.
        if (!show.isCancel()) {
            view.showForm(bill);
        }
    }

    /**
     * An operation on the selected rows: its before-event (the plug-in may set options, the entity
     * or cancel), the operation through the pipeline, then its after-event.
     */
    private static void listOperation(AbstractListPlugin plugin, ListView view, String form, String key, String ids) {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        for (String id : ids.split(",")) {
            // Each id must be a number. An empty list gives a single "" and fails here.
            selected.add(Long.valueOf(id));
        }
        // Only the first id becomes the current row.
        view.getBillList().setCurrentSelectedRowInfo(new ListSelectedRow(selected.get(0)));
        FormOperate operate = new FormOperate(key, OperateOption.create());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selected);
        plugin.beforeDoOperation(before);
        System.out.println(key + (before.isCancel() ? ": cancelled" : ": entity " + operate.getEntityId()
                + ", options " + new java.util.TreeMap<>(operate.getOption().getVariables())));
        if (before.isCancel()) {
            return;
        }
        // An entity set by the plug-in takes precedence over the list's form.
        OperationResult result = OperationServiceHelper.executeOperate(key, operate.getEntityId() != null ? operate.getEntityId() : form,
                selected.getPrimaryKeyValues(), operate.getOption());
        printResult(result);
        plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, key, result));
    }

    private static void printRows(IListDataProvider provider) {
        boolean header = true;
        // Pages of 20 are read until a short page arrives. With 45 rows the pages are 20, 20 and
        // 5. With 40 rows a fourth, empty page is read. The header comes from the first page even
        // when it is empty.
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
            // If an old account appears twice, the later pair wins.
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
        // The optional id is recognised only when it is all digits. Otherwise a new record is
        // opened.
        Long id = args.length > i && args[i].matches("\\d+") ? Long.valueOf(args[i++]) : null;
        // Params are collected before the view exists so the form opens with them. The later step
        // loop skips them.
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
            // Every step takes an argument, and a step given last fails with an index error.
            String arg = args[++i];
            if ("set".equals(step)) {
                String[] kv = arg.split("=", 2);
                // For example, "entries[2].debitlocal" gives the entry "entries", the field
                // "debitlocal" and row 2.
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
                // close takes two arguments, the dialog and its value.
                String value = args[++i];
                Object returned;
                try {
                    // "null" gives null, "\"x\"" gives x, "5" gives an Integer and an object gives
                    // a Map. Plain words such as Yes are not JSON, so they stay text.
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
            // A length of 1 means only "{" has been written, so the first pair gets no comma.
            sb.append(sb.length() == 1 ? "" : ", ").append(p.getName()).append('=').append(v);
        }
        return sb.append('}').toString();
    }

    private static void op(String entity, String operation, String[] args) {
        // Everything before the first "set" is an id. After it, arguments are taken in pairs, and
        // the word in the "set" position is not checked.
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
            // Id 0 means a new record. A non-numeric id fails here.
            if (Long.parseLong(id) == 0L) {
                model.createNewData();
            } else if (!model.load(Long.valueOf(id))) {
                // A record that does not load is left out of what is submitted, without a message.
                continue;
            }
            // The same values are set on every record.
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
        // Reading through a Reader takes the file as UTF-8 instead of Properties' ISO-8859-1 byte
        // form.
        try (Reader in = Files.newBufferedReader(Paths.get(paramsFile))) {
            values.load(in);
        }
        ReportQueryParam param = new ReportQueryParam();
        // Every property becomes a filter item with a string value.
        values.stringPropertyNames().forEach(name -> param.getFilter().addFilterItem(name, values.getProperty(name)));
        List<DataSet> results = runReport(formId, param);
        System.out.println("batches: " + results.size());
        boolean header = true;
        for (DataSet ds : results) {
            // Null batches are skipped. The header comes with the first non-null batch, and no
            // header is printed when every batch is null.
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
            // Without the registry on the classpath the stream is null and load fails.
            registry.load(in);
        }
        // A form missing from the registry has no class name, and Class.forName fails.
        Object batchService = Class.forName(registry.getProperty(formId + ".batch")).getDeclaredConstructor().newInstance();
        Object queryService = Class.forName(registry.getProperty(formId + ".query")).getDeclaredConstructor().newInstance();
        List<Object> batches = ((kd.fi.gl.report.batchquery.IBatchService) batchService).queryBatches(param);
        // This is set after the batches are listed, and the same id is shared by every batch of
        // this run.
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
