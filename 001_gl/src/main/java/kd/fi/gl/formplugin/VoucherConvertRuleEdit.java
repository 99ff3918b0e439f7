/*
 * Drives the edit form of a voucher conversion rule. It seeds a new rule from the caller's custom
 * parameters and keeps field visibility in step with the chosen options. It also opens modal
 * dialogs for the voucher filter and entry-merge settings, and their results come back through
 * closedCallBack. Before a save it checks the form's own values, refuses clashes with stored rules
 * of the same org scope and source book type, and checks that every mapped organization has the
 * needed account books. When a source org's synergy ratios add up to more than 100 it asks for
 * confirmation, and a Yes reruns save with an option that skips the row-count and ratio checks.
 */
package kd.fi.gl.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.common.EntryMergeop;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.util.PermissonType;

/**
 * Registered in registerListener as the cell-click listener of the mapping grid; its two cell
 * handlers have empty bodies, so grid cell events change nothing here.
 */
public class VoucherConvertRuleEdit extends AbstractBillPlugIn implements CellClickListener {
    /**
     * Entity of the rule itself; used to fetch the orgs the user may view, to build the basedata
     * org filter and to load stored rules for the clash check.
     */
    private static final String GL_VOUCHER_RULECONDITION = "gl_voucher_rulecondition";
    /**
     * Form id of the modal merge-options dialog opened by showEntryMergeForm; its result is routed
     * back under the callback id ENTRYMERGE.
     */
    private static final String GL_ENTRY_MERGEOP = "gl_entry_mergeop";
    /**
     * Form id of the modal voucher-filter dialog opened by showVoucherFilterForm; its result is
     * routed back under the callback id VOUCHERFILTER.
     */
    private static final String GL_VOUCHER_FILTER = "gl_voucher_filter";
    /**
     * Key of the caller's custom parameter holding the org id, of the page-cache entry for that
     * id, and of the model field read in beforeDoOperation.
     */
    private static final String ORG = "org";

    protected static final String ID = "id";
    protected static final String MASTERID = "masterid";
    protected static final String NUMBER = "number";
    protected static final String NAME = "name";
    protected static final String STATUS = "status";
    protected static final String CREATOR = "creator";
    protected static final String MODIFIER = "modifier";
    protected static final String ENABLE = "enable";
    protected static final String CREATETIME = "createtime";
    protected static final String MODIFYTIME = "modifytime";
    protected static final String CREATEORG = "createorg";
    protected static final String USEORG = "useorg";
    //控制策略
    protected static final String CTRLSTRATEGY = "ctrlstrategy";
    //目标账簿类型
    protected static final String TARGETACCBOOKTYPE = "targetaccbooktype";
    //凭证过滤条件
    protected static final String VOUCHERFILTER = "voucherfilter";
    //生成凭证状态
    protected static final String TARGETSTATUS = "targetstatus";
    //分录合并
    protected static final String ENTRYMERGEDESC = "entrymergedesc";
    //执行方式
    protected static final String EXEWAY = "exeway";
    //触发操作
    protected static final String STRIKEOPRE = "strikeopre";
    //源账簿类型
    protected static final String SOURCEACCBOOKTYPE = "sourceaccbooktype";
    //凭证过滤条件json
    protected static final String VOUCHERFILTERJSON = "voucherfilterjson";
    //分录合并明细
    protected static final String ENTRYMERGE = "entrymerge";
    //期间类型
    protected static final String PERIODTYPE = "periodtype";
    //原会计表
    protected static final String SRCACCTABLE = "srcacctable";
    /**
     * Appended to a basedata field key to read its primary key, e.g. USEORG + _ID gives
     * "useorg_id"; other lines spell the same thing as "_" + ID.
     */
    protected static final String _ID = "_id";
    /**
     * Key of the basedata id inside each row of a multi-select basedata collection such as the
     * target book types.
     */
    protected static final String FBASEDATAID_ID = "fbasedataid_id";
    /**
     * 是否经营业务单元
     */
    private static final String ISENTITYORG = "isEntityOrg";
    /**
     * Merge-entry option field; propertyChanged and afterBindData show the merge description for
     * null or "A" and hide it for "B".
     */
    private static final String ISMERGEENTRY = "ismergeentry";
    /**
     * Cross-org synergy switch; true shows the mapping panel and adds rows, false hides the panel
     * and clears all mapping rows.
     */
    private static final String ISCROSSORGSYN = "iscrossorgsyn";
    private static final String ENTRYENTITY = "entryentity";
    /**
     * Panel that holds the mapping grid; its visibility follows the synergy switch.
     */
    private static final String FLEX_CROSSORGREF = "crossorgrefflex";
    /**
     * Operate-option variable that confirmCallBack puts on the rerun save; beforeDoOperation
     * treats its presence as the ratio warning already accepted.
     */
    private static final String OPTION_IS_SAVE_CONFIRM = "option_is_save_confirm";
    /**
     * Callback id that links the over-100 ratio prompt to confirmCallBack.
     */
    private static final String CALLBACK_SAVE = "callback_save";

    @Override
    public void initialize() {
        super.initialize();
        // These two fields behave as buttons: a click reaches click(), which opens the matching
        // modal dialog instead of letting the user edit the text.
        this.addClickListeners(new String[]{VOUCHERFILTER, ENTRYMERGEDESC});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The caller must pass the org id and source book type as custom parameters; a missing org
        // prints as "null" and makes Long.parseLong and Long.valueOf below throw.
        FormShowParameter fsp = this.getView().getFormShowParameter();
        Map<String, Object> customParams = fsp.getCustomParams();
        this.getModel().setValue(USEORG, customParams.get(ORG));
        this.getModel().setValue(SOURCEACCBOOKTYPE, customParams.get(SOURCEACCBOOKTYPE));
        // Stored as text in the page cache so later events of the same page can read the org
        // without the parameters.
        this.getPageCache().put(ORG, Objects.toString(customParams.get(ORG)));
        Long acctTableId = getAcctTableId(customParams);
        // The trigger operation starts hidden; propertyChanged on the execution way shows it only
        // for "ontime".
        this.getView().setVisible(Boolean.FALSE, new String[]{STRIKEOPRE});
        // Source account table id of the org's book of the given type, or 0 when getAcctTableId
        // finds no such book.
        this.getModel().setValue(SRCACCTABLE, acctTableId);
        Boolean isEntityOrg = isEntityOrg(Long.parseLong(customParams.get(ORG) + ""));
        this.getPageCache().put(ISENTITYORG, isEntityOrg.toString());
    }

    /**
     * Queries one gl_accountbook row matching the org and book type and returns its account table
     * id; with no matching book it returns 0L instead of null, so the caller can set it directly.
     */
    private Long getAcctTableId(Map<String, Object> customParams) {
        QFilter orgFilter = new QFilter("org.id", "=", Long.valueOf(customParams.get(ORG) + ""));
        QFilter bookTypeFilter = new QFilter("bookstype.id", "=", customParams.get(SOURCEACCBOOKTYPE));
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "accounttable.id accounttableid", new QFilter[]{orgFilter, bookTypeFilter});
        if (book != null) {
            return book.getLong("accounttableid");
        }
        return 0L;
    }

    /**
     * Returns true as soon as any book of the org has isbizunit set; an org with no books, or with
     * none flagged, yields false.
     */
    private static boolean isEntityOrg(long orgid) {
        DynamicObjectCollection books = QueryServiceHelper.query("gl_accountbook", "isbizunit", new QFilter[]{new QFilter("org", "=", Long.valueOf(orgid))});
        for (DynamicObject book : books) {
            if (book.getBoolean("isbizunit")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void registerListener(EventObject e) {
        // Both org pickers narrow their F7 list to orgs the user may view for the rule entity; a
        // filter list is created when the list parameter has none, so the added in-filter is
        // always kept.
        BasedataEdit sourceOrgEdit = this.getControl("sourceorg");
        sourceOrgEdit.addBeforeF7SelectListener(evt -> {
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            ListFilterParameter listFilterParameter = param.getListFilterParameter();
            List<QFilter> qFilters = listFilterParameter.getQFilters();
            if (qFilters == null) {
                qFilters = new ArrayList<>(1);
                listFilterParameter.setQFilters(qFilters);
            }
            // The permitted org ids are fetched each time the picker opens, so the list reflects
            // permissions at that moment rather than at form load.
            List<Long> pkSet = AccSysUtil.getAcctOrgPkList(GL_VOUCHER_RULECONDITION, false, PermissonType.VIEW);
            qFilters.add(new QFilter(ID, "in", pkSet));
        });
        BasedataEdit targetOrgEdit = this.getControl("targetorg");
        targetOrgEdit.addBeforeF7SelectListener(evt -> {
            ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
            ListFilterParameter listFilterParameter = sp.getListFilterParameter();
            List<QFilter> qFilters = listFilterParameter.getQFilters();
            if (qFilters == null) {
                qFilters = new ArrayList<>(1);
                listFilterParameter.setQFilters(qFilters);
            }
            List<Long> pkSet = AccSysUtil.getAcctOrgPkList(GL_VOUCHER_RULECONDITION, false, PermissonType.VIEW);
            qFilters.add(new QFilter(ID, "in", pkSet));
        });
        // Without this registration the grid's cell events would not reach this plugin's
        // CellClickListener methods.
        EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY);
        entryGrid.addCellClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        Control ctlSource = (Control) evt.getSource();
        if (VOUCHERFILTER.equals(ctlSource.getKey())) {
            this.showVoucherFilterForm();
        } else //分录合并
            if (ENTRYMERGEDESC.equals(ctlSource.getKey())) {
                this.showEntryMergeForm();
            }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        switch (propertyName) {
            case EXEWAY: {
                // Concatenating with "" turns a null value into "null", so an unset execution way
                // counts as not "ontime" and hides the trigger field.
                String exeway = this.getModel().getValue(EXEWAY) + "";
                this.getView().setVisible("ontime".equals(exeway), new String[]{STRIKEOPRE});
                break;
            }
            case VOUCHERFILTER:
                // An empty-string new value resets the stored JSON to an empty filterRow list, so
                // the filter dialog next opens with no rows.
                if (StringUtils.isEmpty(e.getChangeSet()[0].getNewValue() + "")) {
                    this.getModel().setValue(VOUCHERFILTERJSON, "{\"filterRow\":[]}");
                } //分录合并
                break;
            case ENTRYMERGEDESC:
                // Emptying the merge description also drops the stored merge JSON, then falls into
                // the visibility update below.
                if (StringUtils.isEmpty(e.getChangeSet()[0].getNewValue() + "")) {
                    this.getModel().setValue(ENTRYMERGE, null);
                } //分录合并条件选择
            // No break here, so this also falls into the merge-option visibility update.
            case ISMERGEENTRY:
                // Null or "A" shows the merge description; any other value, such as "B", hides it.
                String isMergeEntry = (String) this.getModel().getValue(ISMERGEENTRY);
                if (isMergeEntry == null || "A".equals(isMergeEntry)) {
                    this.getView().setVisible(true, new String[]{ENTRYMERGEDESC});
                } else {
                    this.getView().setVisible(false, new String[]{ENTRYMERGEDESC});
                }
                break;
            case ISCROSSORGSYN:
                // Turning synergy on adds six blank mapping rows; rows still fully blank at save
                // time are removed in beforeDoOperation before validation.
                boolean isCrossOrgSyn = (Boolean) this.getModel().getValue(ISCROSSORGSYN);
                if (isCrossOrgSyn) {
                    this.getView().setVisible(true, new String[]{FLEX_CROSSORGREF});
                    this.getModel().batchCreateNewEntryRow(ENTRYENTITY, 6);
                } else {
                    this.getView().setVisible(false, new String[]{FLEX_CROSSORGREF});
                    // Turning synergy off deletes every mapping row, so switching it back on
                    // starts again from six fresh blank rows.
                    this.getModel().deleteEntryData(ENTRYENTITY);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        IDataModel model = this.getModel();
        String isMergeEntry = (String) model.getValue(ISMERGEENTRY);
        // Rules stored without a merge option get "A", so the merge description is shown for them.
        if (isMergeEntry == null || "".equals(isMergeEntry)) {
            model.setValue(ISMERGEENTRY, "A");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        String exeway = model.getValue(EXEWAY) + "";
        // The trigger field's visibility is recomputed from the stored execution way every time
        // data binds.
        this.getView().setVisible("ontime".equals(exeway), new String[]{STRIKEOPRE});
        // Reads the use org from the bound rule rather than from custom params, so an existing
        // rule refreshes the cached org and business-unit flag too.
        this.getPageCache().put(ORG, Objects.toString(getModel().getValue(USEORG + "_" + ID)));
        Boolean isEntityOrg = isEntityOrg(Long.parseLong(getModel().getValue(USEORG + "_" + ID) + ""));
        this.getPageCache().put(ISENTITYORG, isEntityOrg.toString());
        String ismergeentry = (String) model.getValue(ISMERGEENTRY);
        if ("B".equals(ismergeentry)) {
            this.getView().setVisible(false, new String[]{ENTRYMERGEDESC});
        }
        // Marks the bound data as unchanged, so the default merge option set in afterLoadData is
        // not taken for a user edit.
        this.getModel().setDataChanged(false);
        boolean isCrossOrgSyn = (Boolean) this.getModel().getValue(ISCROSSORGSYN);
        // A rule without synergy shows no mapping panel and keeps no mapping rows.
        if (!isCrossOrgSyn) {
            this.getView().setVisible(false, new String[]{FLEX_CROSSORGREF});
            this.getModel().deleteEntryData(ENTRYENTITY);
        }
    }

    private void showEntryMergeForm() {
        // Opens the merge-options dialog modally with the current merge JSON; on close,
        // closedCallBack receives the result under the ENTRYMERGE action id.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(GL_ENTRY_MERGEOP);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        String entryMerge = (String) this.getModel().getValue(ENTRYMERGE);
        showParameter.setCustomParam(ENTRYMERGE, entryMerge);
        CloseCallBack closeCallBack = new CloseCallBack(this, ENTRYMERGE);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    private void showVoucherFilterForm() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(GL_VOUCHER_FILTER);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The dialog gets the stored filter JSON, the source account table id, the use org and,
        // when a book exists, that book's period type.
        String voucherfilter = (String) this.getModel().getValue(VOUCHERFILTERJSON);
        Long srcacctableid = (Long) this.getModel().getValue(SRCACCTABLE + "_" + ID);
        showParameter.setCustomParam(VOUCHERFILTERJSON, voucherfilter);
        //原会计表id
        showParameter.setCustomParam(SRCACCTABLE, srcacctableid);
        Long orgId = (Long) getModel().getValue(USEORG + _ID);
        showParameter.setCustomParam(ORG, orgId);
        // AccSysUtil looks up the book by use org and source book type; when it finds none, no
        // period type parameter is passed at all.
        AccountBookInfo accountBook = AccSysUtil.getBookFromAccSys((Long) getModel().getValue(USEORG + _ID), (Long) getModel().getValue(SOURCEACCBOOKTYPE + _ID));
        if (accountBook != null) {
            showParameter.setCustomParam(PERIODTYPE, accountBook.getPeriodTypeId());
        }
        // The callback id is the description field key VOUCHERFILTER, not the JSON key, and
        // closedCallBack branches on it.
        CloseCallBack closeCallBack = new CloseCallBack(this, VOUCHERFILTER);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // A dialog closed without return data leaves both the JSON and the description untouched.
        if (closedCallBackEvent.getReturnData() != null) {
            String actionId = closedCallBackEvent.getActionId();
            if (ENTRYMERGE.equals(actionId)) {
                String entryMergeStr = (String) closedCallBackEvent.getReturnData();
                // Stores the raw JSON first; the readable description is rebuilt only for
                // non-empty JSON, so an empty result keeps the old description text.
                getModel().setValue(ENTRYMERGE, entryMergeStr);
                if (!StringUtils.isEmpty(entryMergeStr)) {
                    // Deserialized only to read the three flags that getDesc turns into text.
                    EntryMergeop entryMergeop = SerializationUtils.fromJsonString(entryMergeStr, EntryMergeop.class);
                    String desc = getDesc(entryMergeop);
                    getModel().setValue(ENTRYMERGEDESC, desc);
                }
            } else if (VOUCHERFILTER.equals(actionId)) {
                // The filter dialog returns a map with the readable description under
                // voucherfilter and the JSON under voucherfilterjson.
                Map<String, String> dataMap = (Map<String, String>) closedCallBackEvent.getReturnData();
                String desc = dataMap.get(VOUCHERFILTER);
                // Every run of eight spaces becomes two, e.g. sixteen spaces become four, which
                // shortens indentation in the shown description; a null description would throw
                // here.
                desc = desc.replaceAll("        ", "  ");
                // The JSON is set before the description, so for an empty description the reset in
                // propertyChanged runs last and replaces the returned JSON with an empty filterRow
                // list.
                getModel().setValue(VOUCHERFILTERJSON, dataMap.get(VOUCHERFILTERJSON));
                getModel().setValue(VOUCHERFILTER, desc);
            }
        }
    }


    /**
     * Appends one localized sentence per set flag, in the fixed order summary, debit/credit
     * direction, unit price; with only dcdiff set it returns just the direction sentence, and with
     * no flag set an empty string.
     */
    public String getDesc(EntryMergeop entryMergeop) {
        StringBuilder sb = new StringBuilder();
        boolean despdiff = entryMergeop.isDespdiff();
        if (despdiff) {
            sb.append(ResManager.loadKDString("摘要不同，允许合并。", "VoucherConvertRuleEdit_0", "fi-gl-formplugin"));
        }
        boolean dcdiff = entryMergeop.isDcdiff();
        if (dcdiff) {
            sb.append(ResManager.loadKDString("借贷方向不同，允许合并。", "VoucherConvertRuleEdit_1", "fi-gl-formplugin"));
        }
        boolean pricediff = entryMergeop.isPricediff();
        if (pricediff) {
            sb.append(ResManager.loadKDString("单价不同，允许合并反算。", "VoucherConvertRuleEdit_2", "fi-gl-formplugin"));
        }
        return sb.toString();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate source = (AbstractOperate) args.getSource();
        // Only the save operation is validated; every other operation passes through unchanged.
        if ("save".equals(source.getOperateKey())) {
            //前端校验
            String exeway = getModel().getValue(EXEWAY) + "";
            Object strikeopre = getModel().getValue(STRIKEOPRE);
            // Real-time execution needs a trigger operation; a null one cancels the save before
            // any query runs.
            if ("ontime".equals(exeway) && strikeopre == null) {
                getView().showTipNotification(ResManager.loadKDString("执行方式选择的是实时，请选择触发操作。", "VoucherConvertRuleEdit_3", "fi-gl-formplugin"));
                args.setCancel(true);
                return;
            }

            // 获取当前规则来校验是否重复，当前规则字段，用于规则重复校验
            DynamicObject org = (DynamicObject) getModel().getValue(ORG);
            // orgId filters the stored rules and, for a same-org rule, stands as both source and
            // target org in the clash checks.
            Long orgId = (Long) getModel().getValue(ORG + _ID);
            // id is 0 for a rule not yet saved; for a saved rule it is excluded from the
            // stored-rule query, so the rule never clashes with itself.
            Long id = (Long) getModel().getValue(ID);
            Long sourceAccountBookTypeId = (Long) getModel().getValue(SOURCEACCBOOKTYPE + "_" + ID);
            DynamicObjectCollection targetAccountBookTypes = (DynamicObjectCollection) getModel().getValue(TARGETACCBOOKTYPE);
            List<Long> targetAccountBookTypeIds = new ArrayList<>(targetAccountBookTypes.size());

            // Target book type ids chosen on this rule; the clash check compares stored rules
            // against each of them.
            for (DynamicObject targetAccountBookType : targetAccountBookTypes) {
                targetAccountBookTypeIds.add(targetAccountBookType.getLong(FBASEDATAID_ID));
            }
            // orgIdAndNames supplies org names for messages; sourceOrgAndTargetOrgs holds the
            // distinct source-to-target pairs of the mapping rows and stays empty for a same-org
            // rule.
            Map<Long, String> orgIdAndNames = new HashMap<>(16);
            Map<Long, Set<Long>> sourceOrgAndTargetOrgs = new HashMap<>(16);

            DynamicObjectCollection entries = (DynamicObjectCollection) getModel().getValue(ENTRYENTITY);
            Map<Long, Map<Long, Integer>> sourceAndTargetOrgTimes;
            boolean iscrossorgsyn = (Boolean) getModel().getValue(ISCROSSORGSYN);
            if (iscrossorgsyn) {
                //先删除源和目标以及协同比例全为空的数据
                for (int i = entries.size() - 1; i >= 0; i--) {
                    DynamicObject entry = entries.get(i);
                    DynamicObject sourceorg = entry.getDynamicObject("sourceorg");
                    DynamicObject targetorg = entry.getDynamicObject("targetorg");
                    BigDecimal synration = entry.getBigDecimal("synration");
                    if (sourceorg == null && targetorg == null && synration.compareTo(BigDecimal.ZERO) == 0) {
                        entries.remove(i);
                    }
                }
                // Messages number rows by their position after blank rows were removed, e.g. if
                // row 2 was blank, the old row 3 is reported as row 2.
                for (int i = 0; i < entries.size(); i++) {
                    DynamicObject entry = entries.get(i);
                    DynamicObject sourceorg = entry.getDynamicObject("sourceorg");
                    DynamicObject targetorg = entry.getDynamicObject("targetorg");
                    BigDecimal synration = entry.getBigDecimal("synration");
                    if (sourceorg == null && targetorg == null && synration.compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }
                    if (sourceorg == null) {
                        getView().showTipNotification(String.format(ResManager.loadKDString("协同组织映射分录第%s行，源核算组织不能为空。", "VoucherConvertRuleEdit_5", "fi-gl-formplugin"), i + 1));
                        args.setCancel(true);
                        return;
                    }
                    if (targetorg == null) {
                        getView().showTipNotification(String.format(ResManager.loadKDString("协同组织映射分录第%s行，目标核算组织不能为空。", "VoucherConvertRuleEdit_6", "fi-gl-formplugin"), i + 1));
                        args.setCancel(true);
                        return;
                    }
                    if (synration.compareTo(BigDecimal.ZERO) == 0) {
                        getView().showTipNotification(String.format(ResManager.loadKDString("协同组织映射分录第%s行，协同比例不能为空或者为0。", "VoucherConvertRuleEdit_7", "fi-gl-formplugin"), i + 1));
                        args.setCancel(true);
                        return;
                    }
                    // A zero ratio was already refused above, so this catches only ratios below
                    // zero.
                    if (synration.compareTo(BigDecimal.ZERO) < 0) {
                        getView().showTipNotification(String.format(ResManager.loadKDString("协同组织映射分录第%s行，协同比例不能为负数。", "VoucherConvertRuleEdit_8", "fi-gl-formplugin"), i + 1));
                        args.setCancel(true);
                        return;
                    }
                }
                // Every remaining row has both orgs set here; repeated pairs collapse into the
                // set, so duplicates are counted later from the rows themselves.
                for (DynamicObject entry : entries) {
                    sourceOrgAndTargetOrgs.computeIfAbsent(entry.getDynamicObject("sourceorg").getLong(ID), k -> new HashSet<>(10)).add(entry.getDynamicObject("targetorg").getLong(ID));
                    orgIdAndNames.put(entry.getDynamicObject("sourceorg").getLong(ID), entry.getDynamicObject("sourceorg").getString(NAME));
                    orgIdAndNames.put(entry.getDynamicObject("targetorg").getLong(ID), entry.getDynamicObject("targetorg").getString(NAME));
                }
                Set<Long> sourceOrgIds = sourceOrgAndTargetOrgs.keySet();
                Set<Long> targetOrgIds = new HashSet<>(16);
                for (Map.Entry<Long, Set<Long>> entry : sourceOrgAndTargetOrgs.entrySet()) {
                    targetOrgIds.addAll(entry.getValue());
                }

                // A grid that is empty after cleanup leaves both sets empty and cancels the save.
                if (sourceOrgIds.size() == 0 || targetOrgIds.size() == 0) {
                    getView().showTipNotification(ResManager.loadKDString("协同组织映射分录至少有一行不能为空。", "VoucherConvertRuleEdit_9", "fi-gl-formplugin"));
                    args.setCancel(true);
                    return;
                }
            } else if (targetAccountBookTypeIds.contains(sourceAccountBookTypeId)) {
                getView().showTipNotification(ResManager.loadKDString("同组织账簿协同时，源账簿类型与目标账簿类型不能相同。", "VoucherConvertRuleEdit_10", "fi-gl-formplugin"));
                args.setCancel(true);
                return;
            }
            List<QFilter> filters = new ArrayList<>(2);
            // Limits stored rules to those the basedata helper assigns to orgId for the rule
            // entity.
            filters.add(BaseDataServiceHelper.getBaseDataFilter(GL_VOUCHER_RULECONDITION, orgId));
            // id is unboxed here; a new rule with id 0 needs no self-exclusion.
            if (id != 0L) {
                filters.add(new QFilter(ID, "!=", id));
            }


            // Only stored rules with the same source book type can clash with this one.
            DynamicObject sourceBookType = (DynamicObject) getModel().getValue(SOURCEACCBOOKTYPE);
            filters.add(new QFilter(SOURCEACCBOOKTYPE, "=", sourceBookType.getLong(ID)));
            List<String> selectFields = new ArrayList<>(10);
            selectFields.add(TARGETACCBOOKTYPE);
            selectFields.add(ISCROSSORGSYN);
            selectFields.add(ENTRYENTITY + ".sourceorg");
            selectFields.add(ENTRYENTITY + ".targetorg");
            selectFields.add(ENTRYENTITY + ".synration");
            // Loads only the fields the clash test needs: target book types, the synergy flag and
            // the mapping rows.
            DynamicObject[] dbRules = BusinessDataServiceHelper.load(GL_VOUCHER_RULECONDITION, String.join(",", selectFields), filters.toArray(new QFilter[0]));
            // For each stored rule and each target book type it shares with this rule, the test
            // depends on which of the two rules use synergy; the first clash found cancels the
            // save and names the orgs and book types.
            for (DynamicObject dbRule : dbRules) {
                for (Long targetAccountBookTypeId : targetAccountBookTypeIds) {
                    DynamicObjectCollection dbTargetAccountBookTypes = dbRule.getDynamicObjectCollection(TARGETACCBOOKTYPE);
                    for (DynamicObject dbTargetAccountBookType : dbTargetAccountBookTypes) {
                        // Unboxing the Long makes this a comparison of id values rather than of
                        // references.
                        if (targetAccountBookTypeId == dbTargetAccountBookType.getLong(FBASEDATAID_ID)) {
                            //是否存在数据库数据和当前保存的是协同规则
                            boolean dbIsCrossorgsyn = dbRule.getBoolean(ISCROSSORGSYN);
                            // Both rules use synergy: a clash is any stored mapping pair that is
                            // also a current pair.
                            if (iscrossorgsyn && dbIsCrossorgsyn) {
                                DynamicObjectCollection dbEntries = dbRule.getDynamicObjectCollection(ENTRYENTITY);
                                for (DynamicObject dbEntryRow : dbEntries) {
                                    long dbSourceOrgId = dbEntryRow.getDynamicObject("sourceorg").getLong(ID);
                                    long dbTargetOrgId = dbEntryRow.getDynamicObject("targetorg").getLong(ID);
                                    if (sourceOrgAndTargetOrgs.containsKey(dbSourceOrgId) && sourceOrgAndTargetOrgs.get(dbSourceOrgId).contains(dbTargetOrgId)) {
                                        getView().showTipNotification(String.format(ResManager.loadKDString("已存在[源核算组织:%1$s,源账簿类型:%2$s]到[目标核算组织:%3$s,目标账簿类型:%4$s]的折算规则。", "VoucherConvertRuleEdit_11", "fi-gl-formplugin"), dbEntryRow.getDynamicObject("sourceorg").getString(NAME),
                                                sourceBookType.getString(NAME), dbEntryRow.getDynamicObject("targetorg").getString(NAME),
                                                dbTargetAccountBookType.getDynamicObject("fbasedataid").getString(NAME)));
                                        args.setCancel(true);
                                        return;
                                    }
                                }
                            } else if (iscrossorgsyn && !dbIsCrossorgsyn) {
                                if (sourceOrgAndTargetOrgs.containsKey(orgId) && sourceOrgAndTargetOrgs.get(orgId).contains(orgId)) {
                                    getView().showTipNotification(String.format(ResManager.loadKDString("已存在[源核算组织:%1$s,源账簿类型:%2$s]到[目标核算组织:%3$s,目标账簿类型:%4$s]的折算规则。", "VoucherConvertRuleEdit_11", "fi-gl-formplugin"), org.getString(NAME),
                                            sourceBookType.getString(NAME), org.getString(NAME),
                                            dbTargetAccountBookType.getDynamicObject("fbasedataid").getString(NAME)));
                                    args.setCancel(true);
                                    return;
                                }
                            } else if (!iscrossorgsyn && dbIsCrossorgsyn) {
                                DynamicObjectCollection dbEntries = dbRule.getDynamicObjectCollection(ENTRYENTITY);
                                for (DynamicObject dbEntryRow : dbEntries) {
                                    long dbSourceOrgId = dbEntryRow.getDynamicObject("sourceorg").getLong(ID);
                                    long dbTargetOrgId = dbEntryRow.getDynamicObject("targetorg").getLong(ID);
                                    if (orgId == dbSourceOrgId && orgId == dbTargetOrgId) {
                                        getView().showTipNotification(String.format(ResManager.loadKDString("已存在[源核算组织:%1$s,源账簿类型:%2$s]到[目标核算组织:%3$s,目标账簿类型:%4$s]的折算规则。", "VoucherConvertRuleEdit_11", "fi-gl-formplugin"), dbEntryRow.getDynamicObject("sourceorg").getString(NAME),
                                                sourceBookType.getString(NAME), dbEntryRow.getDynamicObject("targetorg").getString(NAME),
                                                dbTargetAccountBookType.getDynamicObject("fbasedataid").getString(NAME)));
                                        args.setCancel(true);
                                        return;
                                    }
                                }
                            } else if (!iscrossorgsyn && !dbIsCrossorgsyn) {
                                getView().showTipNotification(String.format(ResManager.loadKDString("已存在[源核算组织:%1$s,源账簿类型:%2$s]到[目标核算组织:%3$s,目标账簿类型:%4$s]的折算规则。", "VoucherConvertRuleEdit_11", "fi-gl-formplugin"), org.getString(NAME),
                                        sourceBookType.getString(NAME), org.getString(NAME),
                                        dbTargetAccountBookType.getDynamicObject("fbasedataid").getString(NAME)));
                                args.setCancel(true);
                                return;
                            }
                            // Reached only when no branch above returned; it checks the stored
                            // rule's rows against the current pairs once more.
                            DynamicObjectCollection dbEntries = dbRule.getDynamicObjectCollection(ENTRYENTITY);
                            for (DynamicObject dbEntryRow : dbEntries) {
                                long dbSourceOrgId = dbEntryRow.getDynamicObject("sourceorg").getLong(ID);
                                long dbTargetOrgId = dbEntryRow.getDynamicObject("targetorg").getLong(ID);
                                if (sourceOrgAndTargetOrgs.containsKey(dbSourceOrgId) && sourceOrgAndTargetOrgs.get(dbSourceOrgId).contains(dbTargetOrgId)) {
                                    getView().showTipNotification(String.format(ResManager.loadKDString("已存在[源核算组织:%1$s,源账簿类型:%2$s]到[目标核算组织:%3$s,目标账簿类型:%4$s]的折算规则。", "VoucherConvertRuleEdit_11", "fi-gl-formplugin"), dbEntryRow.getDynamicObject("sourceorg").getString(NAME),
                                            sourceBookType.getString(NAME), dbEntryRow.getDynamicObject("targetorg").getString(NAME),
                                            dbTargetAccountBookType.getDynamicObject("fbasedataid").getString(NAME)));
                                    args.setCancel(true);
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            // Book checks run only for synergy rules: each source org needs a book of the source
            // type, and each target org needs one of every target type.
            if (iscrossorgsyn) {
                //(协同组织册簿校验)
                Set<Long> sourceOrgIds = new HashSet<>(sourceOrgAndTargetOrgs.keySet());
                DynamicObject sourceAccBookType = (DynamicObject) getModel().getValue(SOURCEACCBOOKTYPE);
                String message = checkIsExistBook(sourceOrgIds, sourceAccBookType, sourceAccBookType.getLong(ID), orgIdAndNames);
                if (!message.isEmpty()) {
                    getView().showTipNotification(message);
                    args.setCancel(true);
                    return;
                }
                Set<Long> targetOrgIds = new HashSet<>(16);
                for (Map.Entry<Long, Set<Long>> entry : sourceOrgAndTargetOrgs.entrySet()) {
                    targetOrgIds.addAll(entry.getValue());
                }
                for (DynamicObject targetAccountBookType : targetAccountBookTypes) {
                    // A fresh copy for each target type, since the previous call removed the orgs
                    // it found from its own set.
                    message = checkIsExistBook(new HashSet<>(targetOrgIds), targetAccountBookType.getDynamicObject("fbasedataid"), targetAccountBookType.getLong(FBASEDATAID_ID), orgIdAndNames);
                    if (!message.isEmpty()) {
                        getView().showTipNotification(message);
                        args.setCancel(true);
                        return;
                    }
                }
            }
            //是否校验比例超过100%但是继续保存过
            if (iscrossorgsyn) {

                // The variable is present only on the rerun save from confirmCallBack, which skips
                // the duplicate-row and ratio checks below.
                boolean isConfirm = ((Save) source).getOption().containsVariable(OPTION_IS_SAVE_CONFIRM);
                if (!isConfirm) {
                    DynamicObject sourceAccBookType = (DynamicObject) getModel().getValue(SOURCEACCBOOKTYPE);
                    //校验协同次数
                    sourceAndTargetOrgTimes = new HashMap<>(16);
                    for (DynamicObject entry : entries) {
                        DynamicObject sourceorg = entry.getDynamicObject("sourceorg");
                        // Counts rows per source and target pair, e.g. two rows A to B give a
                        // count of 2 and cancel the save.
                        sourceAndTargetOrgTimes.computeIfAbsent(sourceorg.getLong(ID), k -> new HashMap<>()).compute(entry.getDynamicObject("targetorg").getLong(ID), (k, v) -> v == null || v == 0 ? 1 : v + 1);
                    }
                    for (Map.Entry<Long, Map<Long, Integer>> entry : sourceAndTargetOrgTimes.entrySet()) {
                        Map<Long, Integer> times = entry.getValue();
                        for (Map.Entry<Long, Integer> timesEntry : times.entrySet()) {
                            if (timesEntry.getValue() > 1) {
                                getView().showTipNotification(String.format(ResManager.loadKDString("协同组织映射分录行[%1$s]协同到[%2$s]存在重复，重复行数为[%3$d]，超过1行，请设置调整为1行。", "VoucherConvertRuleEdit_13", "fi-gl-formplugin"), orgIdAndNames.get(entry.getKey()), orgIdAndNames.get(timesEntry.getKey()), timesEntry.getValue()));
                                args.setCancel(true);
                                return;
                            }
                        }
                    }

                    //校验比例
                    Map<Long, Tuple<BigDecimal, List<Long>>> sourceAndTargetOrgsSynration = new HashMap<>(16);
                    for (DynamicObject entry : entries) {
                        DynamicObject sourceorg = entry.getDynamicObject("sourceorg");
                        // Sums ratios per source org over all its rows and lists its target orgs
                        // in row order.
                        Tuple<BigDecimal, List<Long>> targetOrgsSynration = sourceAndTargetOrgsSynration.computeIfAbsent(sourceorg.getLong(ID), k -> new Tuple<>(BigDecimal.ZERO, new ArrayList<>(10)));
                        targetOrgsSynration.item1 = targetOrgsSynration.item1.add(entry.getBigDecimal("synration"));
                        targetOrgsSynration.item2.add(entry.getDynamicObject("targetorg").getLong(ID));
                    }
                    for (Map.Entry<Long, Tuple<BigDecimal, List<Long>>> entry : sourceAndTargetOrgsSynration.entrySet()) {
                        // A total above 100 asks for confirmation rather than failing, e.g. A to B
                        // at 60 plus A to C at 50 gives 110; exactly 100 passes.
                        if (entry.getValue().item1.compareTo(new BigDecimal(100)) > 0) {
                            List<String> targetAccountBookTypeNames = new ArrayList<>(targetAccountBookTypes.size());
                            for (DynamicObject targetAccountBookType : targetAccountBookTypes) {
                                targetAccountBookTypeNames.add(targetAccountBookType.getDynamicObject("fbasedataid").getString(NAME));
                            }
                            List<Long> targetOrgIds = entry.getValue().item2;
                            List<String> targetOrgNames = new ArrayList<>(targetOrgIds.size());
                            for (Long targetOrgId : targetOrgIds) {
                                targetOrgNames.add(orgIdAndNames.get(targetOrgId));
                            }
                            // The save is cancelled here and only the first source org over the
                            // limit is reported; a Yes answer reaches confirmCallBack, which
                            // reruns the save.
                            getView().showConfirm(String.format(ResManager.loadKDString("[%1$s%2$s]协同到[%3$s%4$s]的比例超过100%%，是否继续？", "VoucherConvertRuleEdit_14", "fi-gl-formplugin"), orgIdAndNames.get(entry.getKey()), sourceAccBookType.getString(NAME), String.join(",", targetOrgNames), String.join(",", targetAccountBookTypeNames)), MessageBoxOptions.YesNo, new ConfirmCallBackListener(CALLBACK_SAVE, this));
                            args.setCancel(true);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断该组织下是否存在要映射的账簿
     */
    private String checkIsExistBook(Set<Long> orgIds, DynamicObject bookType, long bookTypeId, Map<Long, String> orgIdAndNames) {
        String message = "";
        QFilter orgF = new QFilter(ORG, "in", orgIds);
        QFilter bookTypeF = new QFilter("bookstype", "=", bookTypeId);
        DynamicObjectCollection books = QueryServiceHelper.query("gl_accountbook", ORG, new QFilter[]{orgF, bookTypeF});
        List<Long> bookOrgids = new ArrayList<>(books.size());
        for (DynamicObject book : books) {
            bookOrgids.add(book.getLong(ORG));
        }
        orgIds.removeAll(bookOrgids);
        if (orgIds.size() > 0) {
            List<String> names = new ArrayList<>(orgIds.size());
            for (Long orgId : orgIds) {
                names.add(orgIdAndNames.get(orgId));
            }
            message = String.format(ResManager.loadKDString("[%1$s%2$s]不存在，请先维护会计账簿。", "VoucherConvertRuleEdit_12", "fi-gl-formplugin"), String.join(",", names), bookType.getString(NAME));
        }
        return message;
    }

    @Override
    public void cellClick(CellClickEvent evt) {
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {
    }

    /**
     * Only a Yes on the ratio prompt acts; any other answer or callback id leaves the rule
     * unsaved.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        MessageBoxResult result = evt.getResult();
        if (CALLBACK_SAVE.equals(callBackId) && MessageBoxResult.Yes.equals(result)) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(OPTION_IS_SAVE_CONFIRM, "true");
            // The rerun carries OPTION_IS_SAVE_CONFIRM but still passes the earlier checks in
            // beforeDoOperation, such as the trigger, row, clash and book checks.
            this.getView().invokeOperation("save", operateOption);
        }
    }
}
