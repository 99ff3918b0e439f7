/*
 * Backs a voucher list that checks, for a chosen source accounting org and book type, how each
 * voucher relates to a chosen target org and book type through gl_voucher_relation. The ids picked
 * in the filter panel are kept as strings in the page cache, which is the state every event
 * handler here shares. filterContainerInit fills the four filter columns in a fixed order: source
 * org, source book type, target org, then target book type, each step feeding the next.
 * filterContainerSearchClick re-checks the submitted values in that same order. setFilter then
 * resolves the ids from the query conditions, hands them to the VoucherRefListDataProvider and
 * rewrites reftype conditions into joins, while the sync operations and the opening of related
 * vouchers read those same ids.
 */
package kd.fi.gl.formplugin.voucherref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.coderule.api.CodeRuleEntryInfo;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListCache;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORMHint;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.bd.model.schema.basedata.OrgSchema;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.enums.AccountBooksType;
import kd.fi.gl.enums.synbook.VoucherRefType;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.PermissonType;
import kd.fi.gl.util.QFBuilder;
import kd.fi.gl.util.VoucherUtil;
import kd.fi.gl.util.voucher.VoucherNumberUtils;

/**
 * Any value chosen in one event and needed in another goes through the page cache as a string. The
 * getters below parse it back, with 0 standing for nothing chosen. The only instance field is the
 * lazily built ListCache.
 */
public class VoucherRefList extends ManageBookVoucherList {

    /**
     * Written to only by getTargetOrgIds, and only when DebugTrace is enabled.
     */
    private static Log LOG = LogFactory.getLog(VoucherRefList.class);
    /**
     * Page-cache key for the field name of the last clicked hyperlink. billListHyperLinkClick
     * writes it, and beforeShowBill reads it to decide which voucher to open.
     */
    private static final String CACHE_LINK_FIELD="cache_link_field";
    private static final String ACCOUNT_TYPE = "accounttype";
    /**
     * Key under which getMainBookTypeId keeps the id of the book type whose account type is the
     * main book, so the lookup runs once per page.
     */
    private static final String CACHE_KEY_MAIN_BOOK_TYPE_ID = "CacheKey_MainBookTypeId";
    /**
     * Operation keys handled in beforeDoOperation and afterDoOperation. The sync-log key only
     * opens a list of log entries.
     */
    private static final String SYNCBOOKVOUCHER = "syncbookvoucher";
    private static final String SYNCNUMVOUCHER = "syncnumvoucher";
    private static final String SYNCNUMVOUCHERLOG = "syncnumvoucherlog";

    /**
     * Source accounting org id, written from setFilter once exactly one org matches the merged
     * filter. getOrgId falls back to it when the view's own filter has no org.id.
     */
    private void cacheOrgId(String orgId) {
        getPageCache().put("CacheKey_OrgId", orgId);
    }

    /**
     * A missing or blank entry yields 0. Any other text must be a decimal long, because
     * Long.parseLong throws NumberFormatException otherwise; the three sibling getters below
     * follow the same rule.
     */
    private long getCacheOrgId() {
        String cacheOrgId = getPageCache().get("CacheKey_OrgId");
        return StringUtils.isBlank(cacheOrgId) ? 0L : Long.parseLong(cacheOrgId);
    }

    /**
     * Stores the source book type under two keys. The key read back in this class is
     * CacheKey_ManageBookTypeId; "bookstype" is not read anywhere here.
     */
    private void cacheBookTypeId(String bookTypeId) {
        getPageCache().put("CacheKey_ManageBookTypeId", bookTypeId);
        getPageCache().put("bookstype", bookTypeId);
    }

    private long getCacheBookTypeId() {
        String cacheManageBookTypeId = getPageCache().get("CacheKey_ManageBookTypeId");
        return StringUtils.isBlank(cacheManageBookTypeId) ? 0L : Long.parseLong(cacheManageBookTypeId);
    }

    /**
     * Target org id as resolved by setFilter, either taken straight from a reforg.id equality or
     * found by querying bos_org.
     */
    private void cacheTargetOrgId(String orgId) {
        getPageCache().put("CacheKey_TargetOrgId", orgId);
    }

    /**
     * getTargetOrgId checks this value first and falls back to the reforg.id in the view's filter
     * only when it is 0.
     */
    private long getCacheTargetOrgId() {
        String cacheTargetOrgId = getPageCache().get("CacheKey_TargetOrgId");
        return StringUtils.isBlank(cacheTargetOrgId) ? 0L : Long.parseLong(cacheTargetOrgId);
    }


    /**
     * Target book type id resolved by setFilter from the refbooktype conditions; it stays until a
     * later setFilter overwrites it.
     */
    private void cacheTargetBookTypeId(String bookTypeId) {
        getPageCache().put("CacheKey_TargetBookTypeId", bookTypeId);
    }

    /**
     * Read first by getTargetBookTypeId, and inside setFilter to find the destination book for the
     * reftype join.
     */
    private long getCacheTargetBookTypeId() {
        String cacheTargetBookTypeId = getPageCache().get("CacheKey_TargetBookTypeId");
        return StringUtils.isBlank(cacheTargetBookTypeId) ? 0L : Long.parseLong(cacheTargetBookTypeId);
    }

    /**
     *  缓存过滤面板中源账簿类型的默认值
     */
    private void cacheFilterContainerSourceBookTypeId(String bookTypeId) {
        // Stored as the raw string chosen in filterContainerInit, so filterContainerSearchClick
        // can put it back when a submitted source book type is not among the allowed options.
        getPageCache().put("CacheKey_cacheFilterContainerSourceBookTypeId", bookTypeId);
    }
    /**
     * Returns null when filterContainerInit never picked a default. The search-click handler then
     * writes null into the filter value and treats the book type as 0.
     */
    private String getCacheFilterContainerSourceBookTypeId() {
        return getPageCache().get("CacheKey_cacheFilterContainerSourceBookTypeId");
    }

    /**
     * Default target org picked in step three of filterContainerInit: either the scheme's own
     * reforg.id when it is a valid target, or the first listed target org.
     */
    private void cacheFilterContainerTargetOrgId(String orgId) {
        getPageCache().put("CacheKey_cacheFilterContainerTargetOrgId", orgId);
    }
    /**
     * Null when step three of filterContainerInit never set a default. filterContainerSearchClick
     * then sets the target org to 0, which ends its checks before the target book type.
     */
    private String getCacheFilterContainerTargetOrgId() {
        return getPageCache().get("CacheKey_cacheFilterContainerTargetOrgId");
    }

    /**
     * Default target book type picked in step four of filterContainerInit.
     */
    private void cacheFilterContainerTargetBookTypeId(String bookTypeId) {
        getPageCache().put("CacheKey_cacheFilterContainerTargetBookTypeId", bookTypeId);
    }
    /**
     * May be null; filterContainerSearchClick turns null into an empty string before writing it
     * back as the filter value.
     */
    private String getCacheFilterContainerTargetBookTypeId() {
        return getPageCache().get("CacheKey_cacheFilterContainerTargetBookTypeId");
    }


    /**
     * 缓存orgName字段所有的orgId列表，后续直接使用该值（无需再重新获取）
     */
    private void cacheFilterContainerAllOrgIds(Set<Long> orgIds) {
        // Serialized as JSON, so even an empty set is stored as non-empty text and is not
        // recomputed on the next read.
        getPageCache().put("CacheKey_cacheFilterContainerAllOrgIds", SerializationUtils.toJsonString(orgIds));
    }

    /**
     * On the first call of the page, computes the source orgs with getAllOrgIds and caches them;
     * later calls deserialize the JSON. The same set limits the org.name column, the org.id F7
     * list and the export button.
     */
    private Set<Long> getCacheFilterContainerAllOrgIds() {
        Set<Long> orgIds = null;
        String allOrgIds = getPageCache().get("CacheKey_cacheFilterContainerAllOrgIds");
        if (StringUtils.isEmpty(allOrgIds)) {
            orgIds = getAllOrgIds();
            this.cacheFilterContainerAllOrgIds(orgIds);
        } else {
            orgIds = SerializationUtils.fromJsonString(allOrgIds, Set.class);
        }
        return orgIds;
    }

    /**
     * 缓存reforgName字段所有的orgId列表；并在filterColumnSetFilter事件中使用该值（无需再重新获取）
     */
    private void cacheFilterContainerAllTargetOrgIds(Set<Long> orgIds) {
        // Same JSON form as the source-org cache, and an empty result is cached as well.
        getPageCache().put("CacheKey_cacheFilterContainerAllTargetOrgIds", SerializationUtils.toJsonString(orgIds));
    }

    /**
     * Lazily fills the target-org cache from getAllTargetOrgIds; in this class it only limits the
     * reforg.name filter column.
     */
    private Set<Long> getCacheFilterContainerAllTargetOrgIds() {
        Set<Long> orgIds = null;
        String allOrgIds = getPageCache().get("CacheKey_cacheFilterContainerAllTargetOrgIds");
        if (StringUtils.isEmpty(allOrgIds)) {
            orgIds = getAllTargetOrgIds();
            this.cacheFilterContainerAllTargetOrgIds(orgIds);
        } else {
            orgIds = SerializationUtils.fromJsonString(allOrgIds, Set.class);
        }
        return orgIds;
    }

	/**
	 * When a row link opens a voucher, billno and refbillno both switch the form to gl_voucher.
	 * For refbillno the default opening is cancelled and the related voucher of the target book is
	 * opened instead; when no relation row exists, nothing opens. Other link fields keep the
	 * parent's behavior.
	 */
	@Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		super.beforeShowBill(e);
		
		//修改凭证列表跳转到凭证界面的时候,将凭证信息带到凭证界面
		String hyperLinkFieldKey = getHyperLinkFieldKey();
		if("refbillno".equals(hyperLinkFieldKey) || "billno".equals(hyperLinkFieldKey)) {
			e.getParameter().setFormId("gl_voucher");
			if("refbillno".equals(hyperLinkFieldKey)) {
				e.setCancel(Boolean.TRUE);
				// The row's primary key is the source voucher id, which getRefVoucherId maps to
				// the destination voucher id.
				long refVoucherId = getRefVoucherId(e.getParameter().getPkId());
				if(refVoucherId!=0){
				    VoucherUtil.hyperVoucher(getOrgId(), refVoucherId, this.getView());
				}
			}
		}
	}

    /**
     * Looks up gl_voucher_relation by source book, source voucher and target book. Both book ids
     * come from the current org and book type choices and are 0 when no such book exists. Returns
     * 0 when no relation row is found.
     */
    private long getRefVoucherId(Object voucherId) {
        Long manageBookId  = getManageBookId();
        Long targetBookId  = getTargetBookId();
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("srcbook", "=", manageBookId);
        qfBuilder.add("srcvoucherid", "=", voucherId);
        qfBuilder.add("destbook", "=", targetBookId);
        DynamicObject relation = BusinessDataServiceHelper.loadSingleFromCache("gl_voucher_relation", "destvoucherid", qfBuilder.toArray());
        return relation == null ? 0 : relation.getLong("destvoucherid");
    }
    
    /**
     * Remembers which column was clicked, so beforeShowBill can tell a billno link from a
     * refbillno link.
     */
    @Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		super.billListHyperLinkClick(args);
		putHyperLinkFieldKey(args.getFieldName());
	}

	private void putHyperLinkFieldKey(String key) {
		getPageCache().put(CACHE_LINK_FIELD, key);
	}
	
	private String getHyperLinkFieldKey() {
		return getPageCache().get(CACHE_LINK_FIELD);
	}

    /**
     * Export is cancelled with a tip when the user has no source orgs, using the same cached set
     * as the org filter column. Every other toolbar item passes through.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case "export":
                //判断是否有权限的org
                Set<Long> orgids = getCacheFilterContainerAllOrgIds();
                if (Objects.isNull(orgids) || orgids.isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("暂无数据可以引出。", "VoucherRefList_13", "fi-gl-formplugin"));
                    evt.setCancel(true);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Turns the list's query conditions into ids for the data provider. Source org and book type
     * come from the merged conditions. Target org and book type come from the first reforg.* and
     * refbooktype.* conditions, in that order, because the book-type lookup is scoped by the
     * target org. Each id is also cached for later events, and at the end the reftype conditions
     * become relation joins.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        //处理固定过滤条件
        List<QFilter> qFilters = e.getQFilters();
        // 源账簿主数据的id
        tryCacheOrgAndBookTypeIdFromFilter(e.getMergeQFilters());
        //传递参数
        ((VoucherRefListDataProvider) ((BillList)e.getSource()).getListModel().getProvider()).setManageBookTypeId(getManageBookTypeId());
        
        //目标核算组织
        Optional<QFilter> reforgFilter = qFilters.stream().filter(qFilter -> qFilter.getProperty().startsWith("reforg.")).findFirst();
        // Only the first reforg.* condition counts. A plain reforg.id = value with no nested
        // conditions gives the id directly. Any other shape, such as reforg.name = "X" or
        // reforg.id with nested parts, is re-run against bos_org and must match exactly one org,
        // otherwise a KDBizException is thrown.
        if(reforgFilter.isPresent()) {
            String targetOrgId = "";
            QFilter qFilter = reforgFilter.get();
            String propertyName = qFilter.getProperty();
            if("reforg.id".equals(propertyName) && "=".equals(qFilter.getCP()) && qFilter.getNests(false).size() == 0) {
                Object value = qFilter.getValue();
                targetOrgId = String.valueOf(value);
            }else  {
                List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                //org.id
                QFilter newQFilter = null;
                if(nests.size()==0) {
                    newQFilter = qFilter.copy();
                    // The pattern text reforg\\. has eight characters, so substring(7) strips the
                    // prefix: reforg.name becomes name on bos_org.
                    newQFilter.__setProperty(propertyName.substring("reforg\\.".length() - 1));
                }else {
                    newQFilter = new QFilter(propertyName.substring("reforg\\.".length() - 1), qFilter.getCP(), qFilter.getValue());
                    // Only nested conditions on reforg.* are carried over, each joined with AND or
                    // OR as in the original; nested conditions on other fields do not narrow the
                    // org query.
                    for (QFilter.QFilterNest nest : nests) {
                        QFilter nestFilter = nest.getFilter();
                        String nestPropertyName = nestFilter.getProperty();
                        if(nestPropertyName.startsWith("reforg.")) {
                            nestFilter.__setProperty(nestPropertyName.substring("reforg\\.".length() - 1));
                            if( nest.isAnd()) {
                                newQFilter.and(nestFilter);
                            }else {
                                newQFilter.or(nestFilter);
                            }
                        }
                    }
                }
                
                // The query is scoped to the cached source org, which
                // tryCacheOrgAndBookTypeIdFromFilter filled just before when the merged filter
                // named one org.
                long orgId = getCacheOrgId();
                DynamicObjectCollection targetOrgs = BaseDataServiceHelper.queryBaseData("bos_org", orgId, newQFilter, "id");
                if(targetOrgs==null || targetOrgs.isEmpty()) {
                    throw new KDBizException(ResManager.loadKDString("协同检查列表获取不到目标核算组织，请检查过滤设置。", "VoucherRefList_8", GLApp.instance.formpluginModule()));
                }
                if(targetOrgs.size()>1) {
                    throw new KDBizException(ResManager.loadKDString("协同检查列表不支持多选目标核算组织，请检查过滤设置。", "VoucherRefList_9", GLApp.instance.formpluginModule()));
                }
                targetOrgId = String.valueOf(targetOrgs.get(0).getLong("id"));
            }
            // The resolved id goes both to the page cache and to the data provider, so later
            // events and the list query agree on the target org.
            cacheTargetOrgId(targetOrgId);
            ((VoucherRefListDataProvider) ((BillList)e.getSource()).getListModel().getProvider()).setTargetOrgId(Long.parseLong(targetOrgId));
        }

        //账簿类型
        Optional<QFilter> refbooktypeFilter = qFilters.stream().filter(qFilter -> qFilter.getProperty().startsWith("refbooktype.")).findFirst();
        // Same resolution as for the target org, but against bd_accountbookstype. No match, or
        // more than one match, aborts the query with a KDBizException.
        if(refbooktypeFilter.isPresent()) {
            String targetBookTypeId = "";
            QFilter qFilter = refbooktypeFilter.get();
            String propertyName = qFilter.getProperty();
            if("refbooktype.id".equals(propertyName) && "=".equals(qFilter.getCP()) && qFilter.getNests(false).size() == 0) {
                Object value = qFilter.getValue();
                targetBookTypeId = String.valueOf(value);
            }else  {
                List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                //org.id
                QFilter newQFilter = null;
                if(nests.size()==0) {
                    newQFilter = qFilter.copy();
                    // Same trim as for the target org: "refbooktype\\." is 13 characters, minus
                    // one is 12, so "refbooktype.id" becomes "id" on bd_accountbookstype.
                    newQFilter.__setProperty(propertyName.substring("refbooktype\\.".length() - 1));
                }else {
                    newQFilter = new QFilter(propertyName.substring("refbooktype\\.".length() - 1), qFilter.getCP(), qFilter.getValue());
                    for (QFilter.QFilterNest nest : nests) {
                        QFilter nestFilter = nest.getFilter();
                        String nestPropertyName = nestFilter.getProperty();
                        if(nestPropertyName.startsWith("refbooktype.")) {
                            nestFilter.__setProperty(nestPropertyName.substring("refbooktype\\.".length() - 1));
                            if( nest.isAnd()) {
                                newQFilter.and(nestFilter);
                            }else {
                                newQFilter.or(nestFilter);
                            }
                        }
                    }
                }
                
                // getTargetOrgId reads the target org cached a few lines above, so the target book
                // types are resolved within the org just chosen.
                long orgId = getTargetOrgId();
                DynamicObjectCollection targetBookTypes = BaseDataServiceHelper.queryBaseData("bd_accountbookstype", orgId, newQFilter, "id");
                if(targetBookTypes==null || targetBookTypes.isEmpty()) {
                    throw new KDBizException(ResManager.loadKDString("协同检查列表获取不到目标账簿类型，请检查过滤设置。", "VoucherRefList_10", GLApp.instance.formpluginModule()));
                }
                if(targetBookTypes.size()>1){
                    throw new KDBizException(ResManager.loadKDString("协同检查列表不支持多选目标账簿类型，请检查过滤设置。", "VoucherRefList_11", GLApp.instance.formpluginModule()));
                }
                targetBookTypeId = String.valueOf(targetBookTypes.get(0).getLong("id"));
            }
            // Cached before the reftype rewrite below, which reads the target book type back from
            // the page cache.
            cacheTargetBookTypeId(targetBookTypeId);
            ((VoucherRefListDataProvider) ((BillList)e.getSource()).getListModel().getProvider()).setTargetBookTypeId(Long.parseLong(targetBookTypeId));
        }

        // 封装找关系关联查询，以适配复杂的关系字段
        QFilterBuilder qFilterBuilder = QFilterBuilder.modifyFilters(qFilters, true, qf -> {
            // 目标账簿ID
            Long destBookId =
                Optional.ofNullable(AccSysUtil.getBookFromAccSys(getCacheTargetOrgId(), getCacheTargetBookTypeId())).map(AccountBookInfo::getId).orElse(0L);
            // 找关系
            QFilter transFilter = VoucherRefType.fromValue(qf.getValue().toString()).getJoinQFilterFunc().apply(destBookId);
            // 保留原过滤条件的嵌套条件
            for (QFilter.QFilterNest nest : qf.getNests(false)) {
                // Nested conditions of each reftype condition are put in front of the join filter
                // with their own operators, so conditions combined with reftype still apply.
                transFilter.addFirstNest(nest.getFilter(), nest.getOp());
            }
            // The reftype condition's value, read as text, picks the VoucherRefType whose join
            // function builds the replacement filter for the destination book.
            return transFilter;
        }, new QFilterBuilder.SimpleFilterNameMatcher("reftype"));
        // The event's own list is refilled in place. Each reftype condition is replaced by the
        // join condition of its VoucherRefType, built for the target book of the target org and
        // book type cached above from this filter, which is 0 when no such book exists.
        qFilters.clear();
        // After the refill, conditions whose property is exactly reforg.id, reforg.name,
        // refbooktype.id or refbooktype.name are removed; their values have already reached the
        // data provider as ids above. Other reforg.* or refbooktype.* forms stay in the list.
        qFilters.addAll(qFilterBuilder.getFilters());

        //因为这个过滤字段的数据类型是多对多，所以原始的equal过滤条件会触发复杂的join
        qFilters.removeIf(qFilter -> "reforg.id".equals(qFilter.getProperty()) || "reforg.name".equals(qFilter.getProperty())
                || "refbooktype.id".equals(qFilter.getProperty()) || "refbooktype.name".equals(qFilter.getProperty()));
    }


    /**
     * 尝试缓存主组织ID和管理账簿类型ID<p>
     * 实际上这里仅考虑了单选，即: 一次查询，只能选中一个；如果要考虑多选，需要修改为批量插入，进行逐一缓存
     * @param filters 过滤条件，需要(但不仅限于)是ID的格式
     */
    private void tryCacheOrgAndBookTypeIdFromFilter(List<QFilter> filters) {
        // Rebuilds the org.* and booktype.* conditions against bos_org and bd_accountbookstype,
        // keeping only the part after the first dot, or id when there is no dot. For example,
        // org.name = "X" becomes name = "X", and a bare org condition becomes id. Null entries and
        // properties with neither prefix are skipped.
        filters = filters.stream().filter(Objects::nonNull).collect(Collectors.toList());
        List<QFilter> filters4Org = new ArrayList<>(2);
        List<QFilter> filters4BookType = new ArrayList<>(2);

        List<QFilter> collector2Use = null;
        for (QFilter qFilter : filters) {
            String property = qFilter.getProperty();
            if (property.startsWith("org")) {
                collector2Use = filters4Org;
            } else if (property.startsWith("booktype")) {
                collector2Use = filters4BookType;
            } else {
                collector2Use = null;
            }
            if (collector2Use != null) {
                int pointIndex = property.indexOf(".");
                String subProperty = pointIndex < 0 ? "id" : property.substring(pointIndex + 1);
                collector2Use.add(new QFilter(subProperty, qFilter.getCP(), qFilter.getValue()));
            }
        }
        // At most two keys are fetched, which is enough to tell one match from several. Several
        // matches throw, one match is cached, and no match leaves the previously cached org in
        // place.
        List<Object> orgIds = QueryServiceHelper.queryPrimaryKeys("bos_org", filters4Org.toArray(new QFilter[0]), null, 2);
        if( orgIds.size()>1) {
            throw new KDBizException(ResManager.loadKDString("协同检查列表不支持多选源核算组织，请检查过滤设置。", "VoucherRefList_1", GLApp.instance.formpluginModule()));
        }
        if (!orgIds.isEmpty()) {
            cacheOrgId(orgIds.get(0).toString());
        }
        //bd_accountbookstype
        List<Object> manageBookTypeIds = QueryServiceHelper.queryPrimaryKeys("bd_accountbookstype", filters4BookType.toArray(new QFilter[0]), null, 2);
        // Same one-match rule for the source book type; an empty result keeps whatever book type
        // was cached before.
        if( manageBookTypeIds.size()>1) {
            throw new KDBizException(ResManager.loadKDString("协同检查列表不支持多选源账簿类型，请检查过滤设置。", "VoucherRefList_2", GLApp.instance.formpluginModule()));
        }
        if (!manageBookTypeIds.isEmpty()) {
            cacheBookTypeId(manageBookTypeIds.get(0).toString());
        }
    }
    
    /**
     * Builds a join from the voucher id to gl_voucher_relation.srcvoucherid, limited to the
     * current source and target books. When convertResult is true it is an inner join, keeping
     * only vouchers that have a relation; otherwise a left join keeps all of them.
     */
    private QFilter getJoinFilter(boolean convertResult){
        QFilter joinFilter = new QFilter("gl_voucher_relation.srcbook", "=", getManageBookId())
            .and(new QFilter("gl_voucher_relation.destbook", "=", getTargetBookId()));
        ORMHint.JoinHint joinHint = convertResult ? ORMHint.JoinHint.INNER : ORMHint.JoinHint.LEFT;
        return QFilter.join("id", "gl_voucher_relation.srcvoucherid", joinFilter, joinHint, Boolean.TRUE);
    }

    /**
     * Finds the book type whose account type is the main book and caches its id. When none exists,
     * 0 is returned and nothing is cached, so the lookup repeats on the next call.
     */
    private long getMainBookTypeId() {
        IPageCache cache = this.getPageCache();
        String cacheMainBookTypeId = cache.get(CACHE_KEY_MAIN_BOOK_TYPE_ID);
        if (StringUtils.isBlank(cacheMainBookTypeId)) {
            QFBuilder qfBuilder = new QFBuilder();
            qfBuilder.add(ACCOUNT_TYPE, "=", AccountBooksType.MAIN_BOOK.getValue());
            DynamicObject mainBookType = BusinessDataServiceHelper.loadSingleFromCache("bd_accountbookstype", "id", qfBuilder.toArray());
            if (null != mainBookType) {
                long mainBookTypeId = mainBookType.getLong("id");
                cache.put(CACHE_KEY_MAIN_BOOK_TYPE_ID, String.valueOf(mainBookTypeId));
                return mainBookTypeId;
            }
            return 0L;
        } else {
            return Long.parseLong(cacheMainBookTypeId);
        }
    }

    /**
     * The org.id in the view's current filter wins over the cached source org. A missing or 0
     * filter value falls back to the cache, which itself gives 0 when empty.
     */
    private long getOrgId() {
        Long customFilterId = GLUtil.getCustomFilterId(this.getView(), "org.id");
        if (customFilterId != null && customFilterId != 0L) {
            return customFilterId;
        }else {
        	return getCacheOrgId();
        }
    }
    
    /**
     * Unlike getOrgId, the value cached by setFilter wins here; the view's refbooktype.id is
     * consulted only when the cache holds 0.
     */
    private long getTargetBookTypeId() {
    	long cacheBookTypeId = getCacheTargetBookTypeId();
        if (cacheBookTypeId != 0) {
            return cacheBookTypeId;
        }
        Long customFilterId = GLUtil.getCustomFilterId(this.getView(), "refbooktype.id");
        return customFilterId == null ? 0L : customFilterId;
    }

    /**
     * Same precedence as getTargetBookTypeId: the cached id first, then the view's reforg.id, else
     * 0.
     */
    private long getTargetOrgId() {
    	long cacheTargetOrgId = getCacheTargetOrgId();
        if (cacheTargetOrgId != 0) {
            return cacheTargetOrgId;
        }
        Long customFilterId = GLUtil.getCustomFilterId(this.getView(), "reforg.id");
        return customFilterId == null ? 0L : customFilterId;
    }

    /**
     * Source book type: the cached id first, then the view's booktype.id filter, else 0.
     */
    private long getManageBookTypeId() {
        long cacheBookTypeId = getCacheBookTypeId();
        if (cacheBookTypeId != 0) {
            return cacheBookTypeId;
        }
        Long customFilterId = GLUtil.getCustomFilterId(this.getView(), "booktype.id");
        return customFilterId == null ? 0L : customFilterId;
    }

    /**
     * Reuses the list model's existing provider and creates a VoucherRefListDataProvider only when
     * there is none, so setFilter's casts and setters act on the provider the list uses. A
     * provider of any other type would make those casts throw ClassCastException.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    	IListModel sourceModel = ((BillList) args.getSource()).getListModel();
        IListDataProvider provider = Optional.ofNullable(sourceModel.getProvider()).orElseGet(() -> {
            return new VoucherRefListDataProvider(getView());
        });
        args.setListDataProvider(provider);
    }
    
    /**
     * Main book of the source org: the gl_accountbook row whose book type's account type is the
     * main book, or 0 when none matches.
     */
    private Long getMainBookId() {
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("org", "=", getOrgId());
        qfBuilder.add("bookstype.accounttype", "=", AccountBooksType.MAIN_BOOK.getValue());
        DynamicObject mainBook = BusinessDataServiceHelper.loadSingleFromCache("gl_accountbook", "id", qfBuilder.toArray());
        return mainBook == null ? 0L : mainBook.getLong("id");
    }
    /**
     * Book of the source org with the source book type, or 0 when no book matches.
     */
    private Long getManageBookId() {
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("org", "=", getOrgId());
        qfBuilder.add("bookstype", "=", getManageBookTypeId());
        DynamicObject manageBook = BusinessDataServiceHelper.loadSingleFromCache("gl_accountbook", "id", qfBuilder.toArray());
        return manageBook == null ? 0L : manageBook.getLong("id");
    }

    /**
     * Book of the target org with the target book type, or 0. Its id is passed to the number sync
     * and used to find related vouchers.
     */
    private Long getTargetBookId() {
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("org", "=", getTargetOrgId());
        qfBuilder.add("bookstype", "=", getTargetBookTypeId());
        DynamicObject targetBook = BusinessDataServiceHelper.loadSingleFromCache("gl_accountbook", "id", qfBuilder.toArray());
        return targetBook == null ? 0L : targetBook.getLong("id");
    }

    /**
     * Prepares the three sync-related operations before they run. Book sync rejects a source and
     * target that are the same org and book type; otherwise it re-points the operation at
     * gl_voucher and passes the four ids as option variables. Number sync first validates the
     * source org's code rule. The log operation opens a list and does not cancel the operation
     * itself.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (SYNCBOOKVOUCHER.equals(operateKey)) {
            // Both pairs are compared as resolved values. A source of org 100 with book type 7 and
            // a target of org 100 with book type 7 is rejected, while org 100 with book types 7
            // and 8 passes.
            if ((getTargetOrgId() == getOrgId()) && (getTargetBookTypeId() == getManageBookTypeId() )) {
                throw new KDBizException(ResManager.loadKDString("源核算组织、源账簿类型与目标核算组织、目标账簿类型不能相同。", "VoucherRefList_6", GLApp.instance.formpluginModule()));
            } else {
                operate.setEntityId("gl_voucher");
                OperateOption option = ((FormOperate) args.getSource()).getOption();
                // Ids are passed as strings. Any getter may return 0 when nothing was chosen, and
                // that is passed on as "0".
                option.setVariableValue("Option_DestOrgId", String.valueOf(getTargetOrgId()));
                option.setVariableValue("Option_DestBookTypeId", String.valueOf(getTargetBookTypeId()));
                option.setVariableValue("Option_SourceOrgId", String.valueOf(getOrgId()));
                option.setVariableValue("Option_SourceBookTypeId", String.valueOf(getManageBookTypeId()));
                operate.setOption(option);
            }
            
        	}else if(SYNCNUMVOUCHER.equals(operateKey)) {
            final Long orgId = getOrgId();
            // Fetched for the source org. The checks below need an entry whose value attribute
            // names booktype, and a sequence or random part in last place.
            final CodeRuleInfo codeRuleInfo = VoucherNumberUtils.getCodeRuleInfo(orgId, "B");
            if (codeRuleInfo == null) {
                throw new KDBizException(
                    ResManager.loadKDString("没有找到适用的编码规则，请先配置编码规则。", "VoucherRefList_5", GLApp.instance.formpluginModule()));
            }

            if (!checkBookTypeCodeRule(codeRuleInfo)) {
                throw new KDBizException(
                    ResManager.loadKDString("提交凭证的编码规则中必须设置账簿类型作为流水号依据，才能流水号同步。", "VoucherRefList_3", GLApp.instance.formpluginModule()));
            }

            if (!checkBillNoCodeRule(codeRuleInfo)) {
                throw new KDBizException(
                    ResManager.loadKDString("“已提交”状态凭证的编码规则必须在最后一位设置流水号（或随机码），才能进行流水号同步。", "VoucherRefList_4", GLApp.instance.formpluginModule()));
            }
	        OperateOption option = ((FormOperate) args.getSource()).getOption();
	        // Only the target book's id is handed to the number sync operation.
	        option.setVariableValue("Option_DestBookId", String.valueOf(getTargetBookId()));
	        operate.setOption(option);
        }else if(SYNCNUMVOUCHERLOG.equals(operateKey)) {
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setBillFormId("gl_syncnumvoucher_log");
            showParameter.setShowFilter(false);
            showParameter.setShowQuickFilter(true);
            // The log list receives the source org, the source book type and the selected voucher
            // ids as custom parameters.
            showParameter.getCustomParams().put("org", getOrgId()+ "");
            showParameter.getCustomParams().put("booktype", getManageBookTypeId()+ "");

            Object[] primaryKeyValues = args.getListSelectedData().getPrimaryKeyValues();
            showParameter.getCustomParams().put("mainvoucherid", Arrays.asList(primaryKeyValues));
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Number sync refreshes the whole list only on success; book sync refreshes just the selected
     * rows, whatever the result.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        final OperationResult result = args.getOperationResult();
        IListView listView = getView();
        if (SYNCNUMVOUCHER.equals(operateKey)) {
            if (result.isSuccess()) {
                listView.refresh();
            }
        }
        if (SYNCBOOKVOUCHER.equals(operateKey)) {
            //仅刷新选中行
            listView.refreshWithSelected();
        }
    }

    /**
     * True when any entry's value attribute contains the text booktype; a rule with no entries
     * gives false.
     */
    private boolean checkBookTypeCodeRule(final CodeRuleInfo codeRuleInfo) {
        for (CodeRuleEntryInfo codeRuleEntry : codeRuleInfo.getRuleEntry()) {
            final String valueAtribute = codeRuleEntry.getValueAtribute();
            if (valueAtribute.contains("booktype")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when a sequence or random-number entry is the last entry. Entries [constant,
     * booktype, sequence] give true; [sequence, constant] give false because the sequence still
     * has an entry after it; an empty rule gives false.
     */
    private boolean checkBillNoCodeRule(final CodeRuleInfo codeRuleInfo) {
        for (Iterator<CodeRuleEntryInfo> codeRule = codeRuleInfo.getRuleEntry().iterator(); codeRule.hasNext(); ) {
            final CodeRuleEntryInfo codeRuleEntry = codeRule.next();
            final CodeRuleEntryTypeEnum entryType = CodeRuleEntryTypeEnum.getEnums(codeRuleEntry.getAttributeType());
            if (CodeRuleEntryTypeEnum.TYPE_SEQ.equals(entryType) || CodeRuleEntryTypeEnum.TYPE_RANDOM_NUMBER.equals(entryType)) {
                if (!codeRule.hasNext()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 过滤字段change
     * @param args 事件参数
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Limits the choices of the two org name columns. org.name is limited to the cached source
        // orgs, failing with a prompt to set up conversion rules when that set is empty;
        // reforg.name is limited to the cached target orgs. Other fields are left as the parent
        // set them.
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        if (fieldName.equals("org.name")) {
            Set<Long> orgids = getCacheFilterContainerAllOrgIds();
            if (Objects.isNull(orgids) || orgids.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("请设置凭证折算规则。", "VoucherRefList_12", "fi-gl-formplugin"));
            }
            args.getQFilters().add(new OrgSchema().id.toFilter("in",orgids));

        } else if (fieldName.equals("reforg.name")) {
            Set<Long> orgids =getCacheFilterContainerAllTargetOrgIds();
            args.getQFilters().add(new OrgSchema().id.toFilter("in",orgids));
        }
    }

    /**
     * 过滤面板查询 事件
     */
    @Override
    @SuppressWarnings("unchecked")
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // Without a custom filter, only the scheme filter is inspected: a tip is shown if any of
        // org.name, reforg.name, booktype.name or refbooktype.name is missing, and nothing is
        // changed. With a custom filter, booktype.id, reforg.id and refbooktype.id are corrected
        // in that order, each step using the values the previous one kept or replaced.
        List<Map<String, List<Object>>> customfilter = (List<Map<String, List<Object>>>) args.getFilterValues().get("customfilter");
        if (customfilter == null || customfilter.size() == 0) {
            //提示一下, 说凭证协同已经升级，请修改查询方案...
            List<Map<String, List<Object>>> schemefilter = (List<Map<String, List<Object>>>) args.getFilterValues().get("schemefilter");
            // Each scheme entry carries its field name as the first element of its FieldName list.
            boolean containsOrgName = schemefilter.stream().anyMatch(x -> "org.name".equals(x.get("FieldName").get(0)));
            boolean containsRefOrgName = schemefilter.stream().anyMatch(x -> "reforg.name".equals(x.get("FieldName").get(0)));
            boolean containsBookTypeName = schemefilter.stream().anyMatch(x -> "booktype.name".equals(x.get("FieldName").get(0)));
            boolean containsRefBookTypeName = schemefilter.stream().anyMatch(x -> "refbooktype.name".equals(x.get("FieldName").get(0)));
            if (!containsOrgName || !containsRefOrgName || !containsBookTypeName || !containsRefBookTypeName) {
                this.getView().showTipNotification(ResManager.loadKDString("凭证协同检查已经升级，请修改查询方案增加目标核算组织、目标账簿类型，或新建查询方案。", "VoucherRefList_7", "fi-bd-common"));
            }
            return;
        }
        // Both ids come from the filter as it stood before this handler edits it; booktypeId is
        // updated below when the book type gets replaced.
        Long orgId = GLUtil.getCustomFilterId(this.getView(), "org.id");
        Long booktypeId = GLUtil.getCustomFilterId(this.getView(), "booktype.id");

        //替换账簿类型
        for (Map<String, List<Object>> map : customfilter) {
            // Only the first booktype.id entry is checked, then the loop breaks.
            String fieldName = (String) map.get("FieldName").get(0);
            List<Object> val = map.get("Value");
            if (!"booktype.id".equals(fieldName)) {
                continue;
            }
            // Without a source org the handler returns at once, so the target org and target book
            // type are not checked either.
            if (null == orgId) {
                return;
            }
            List<ComboItem> comboItems = getSourceBookTypeComboItems(orgId);

            boolean isClear = true;
            // A value is kept only if it equals one of the allowed book type ids as text. A
            // missing or blank value is replaced by a fresh list that is put into the map, so the
            // clearing and adding below write into the filter itself.
            if (!Objects.isNull(val) && !val.isEmpty() && !val.get(0).equals("")) {
                for (ComboItem ci : comboItems) {
                    if (ci.getValue().equals(val.get(0).toString())) {
                        isClear = false;
                        break;
                    }
                }
            }else {
                val =new ArrayList<Object>(1);
                map.put("Value", val);
            }

            // The replacement is the default cached by filterContainerInit, or an empty string
            // when the org has no allowed book types at all.
            if (isClear) {
                val.clear();
                if (comboItems.size() > 0) {
                    String bookTypeId = getCacheFilterContainerSourceBookTypeId();
                    val.add(bookTypeId);
                    // Later steps use the replaced book type, so the target orgs below are worked
                    // out from the value actually applied; with no default cached yet that is 0.
                    booktypeId = StringUtils.isEmpty(bookTypeId) ? 0L : Long.valueOf(bookTypeId);
                } else {
                    val.add("");
                }
            }
            break;
        }

        // Starts from the view's reforg.id and changes only if that value gets replaced.
        Long refOrgId =  GLUtil.getCustomFilterId(this.getView(), "reforg.id");
        //替换目标核算组织
        for (Map<String, List<Object>> map : customfilter) {
            String fieldName = (String) map.get("FieldName").get(0);
            List<Object> val = map.get("Value");
            if (!"reforg.id".equals(fieldName)) {
                continue;
            }
            boolean isClear = true;
            //关联核算组织
            Set<Long> targetOrgIds = getTargetOrgIds(orgId,booktypeId);
            // Allowed targets come from getTargetOrgIds for the source org and the book type kept
            // or replaced above. The value is compared as text, so "202" matches target org 202.
            if (!Objects.isNull(val) && !val.isEmpty() &&!val.get(0).equals("")) {
                for (Long targetOrgId : targetOrgIds) {
                    if (String.valueOf(targetOrgId).equals(val.get(0).toString())) {
                        isClear = false;
                        break;
                    }
                }
            }else{
                val =new ArrayList<Object>(1);
                map.put("Value", val);
            }
            if (isClear) {
                val.clear();
                if (targetOrgIds.size() > 0) {
                    String orgIdStr = getCacheFilterContainerTargetOrgId();
                    val.add(orgIdStr);
                    // A null or empty cached default leaves the target org at 0, which ends the
                    // handler before the target book type check.
                    if (StringUtils.isEmpty(orgIdStr)){
                    	refOrgId=0L;
                    }else {
                    	refOrgId = Long.parseLong(orgIdStr);
                    }
                } else {
                    val.add("");
                }
            }
            break;
        }

        //替换关联账簿类型
        for (Map<String, List<Object>> map : customfilter) {
            String fieldName = (String) map.get("FieldName").get(0);
            List<Object> val = map.get("Value");
            if (!"refbooktype.id".equals(fieldName)) {
                continue;
            }
            // With no target org, no target book type can be checked, so the handler ends.
            if (null == refOrgId || refOrgId.compareTo(0L) ==0 ) {
                return;
            }
            List<ComboItem> comboItems =getTargetBookTypeComboItems(orgId,booktypeId,refOrgId);
            boolean isClear = true;
            // Same keep-or-replace rule as for the source book type, with options from
            // getTargetBookTypeComboItems for the source org, source book type and target org.
            if (!Objects.isNull(val) && !val.isEmpty() &&val.get(0) != null && !val.get(0).equals("")) {
                for (ComboItem ci : comboItems) {
                    if (ci.getValue().equals(val.get(0).toString())) {
                        isClear = false;
                        break;
                    }
                }
            }else {
                val =new ArrayList<Object>(1);
                map.put("Value", val);
            }
            if (isClear) {
                val.clear();
                if (comboItems.size() > 0) {
                    // A missing cached default is written as an empty string rather than null.
                    String value = getCacheFilterContainerTargetBookTypeId();
                    if (StringUtils.isEmpty(value)) {
                        value = "";
                    }
                    val.add(value);
                } else {
                    val.add("");
                }
            }
            break;
        }
    }

    /**
     * 过滤面板初始化
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {

        // Fills the four filter columns in order: source org, source book type, target org, target
        // book type. Each step's id feeds the next, and once a step finds no options,
        // isBeforeFilterColumnNull makes later columns show a single blank option. Defaults chosen
        // here are cached for filterContainerSearchClick; when the first option is picked, it is
        // also written into the active filter values.
        Long orgId = GLUtil.getCustomFilterId(this.getView(), "org.id");
        // Stay 0 unless the book type and target org steps below assign them.
        Long booktypeId = 0L;
        Long refOrgId = 0L;
        // 获取常用过滤列
        List<FilterColumn> listFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();

        //重要--控制是否是第一次过滤初始化的参数，默认是不是第一次
        boolean isFirst = false;
        // The isFirst key is set on the first call for this page cache, so isFirst is true only
        // then. Only that first call may take the first listed org as the source org for later
        // steps.
        if (getPageCache().get("isFirst") == null){
            isFirst =true;
            getPageCache().put("isFirst", "false");
        }
        boolean isBeforeFilterColumnNull = false;
        //1.设置源核算组织的默认值
        for (FilterColumn filterColumn : listFilterColumns) {
            // Cast without a check, so every common filter column must be a CommonFilterColumn.
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
            String fieldName = filterColumn.getFieldName();
            if ("org.name".equals(fieldName)) {
                // A default is set only when the view's filter names no source org. The first org
                // option becomes the shown default, and on the first call also the org used by
                // later steps. A null or empty option list, or a first option with an empty value,
                // blanks the later columns.
                if (orgId == null || orgId.compareTo(0L) ==0) {
                    List<ComboItem> originalComboItems = commonFilterColumn.getComboItems();
                    //组织的下拉框为空的时候，不设置默认值
                    if (originalComboItems != null && !originalComboItems.isEmpty() && !StringUtils.isEmpty(originalComboItems.get(0).getValue())){
                        if (isFirst) {
                            orgId = Long.parseLong(originalComboItems.get(0).getValue());
                        }
                        commonFilterColumn.setDefaultValue(originalComboItems.get(0).getValue());
                    }else {
                        isBeforeFilterColumnNull = true;
                    }

                }
                break;
            }
        }

        //2.源账簿类型  - 需要记录缓存，及默认值设置，不显示查询全部数据
        for (FilterColumn filterColumn : listFilterColumns) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            if ("booktype.name".equals(fieldName)) {
                if (isBeforeFilterColumnNull) {
                    List<ComboItem> comboItems =new ArrayList<ComboItem>(1);
                    final ComboItem item = new ComboItem();
                    item.setValue("");
                    comboItems.add(item);
                    commonFilterColumn.setComboItems(comboItems);
                }else if((orgId != null && orgId.compareTo(0L) != 0) || isFirst) {
                    // With a known source org, or on the first call, the options come from the
                    // rule conditions of that org. If there are none, the column gets one blank
                    // option and the later columns are blanked too.
                    List<ComboItem> comboItems = getSourceBookTypeComboItems(orgId);

                    if (comboItems.isEmpty()) {
                        isBeforeFilterColumnNull = true;
                        final ComboItem item = new ComboItem();
                        item.setValue("");
                        comboItems.add(item);
                        commonFilterColumn.setComboItems(comboItems);
                    } else {
                        commonFilterColumn.setComboItems(comboItems);
                        //默认值处理
                        //a. 查询方案中存在选中值
                        booktypeId = GLUtil.getCustomFilterId(this.getView(), "booktype.id");
                        // The view's booktype.id is kept as the default only when it is among the
                        // options; otherwise the first option is used.
                        boolean isExistDef = false;
                        if (booktypeId != null && booktypeId.compareTo(0L) != 0) {
                            String booktypeIdStr = String.valueOf(booktypeId);
                            isExistDef = comboItems.stream().anyMatch(comboItem -> comboItem.getValue().equals(booktypeIdStr));
                        } else {
                            isExistDef = false;
                        }

                        if (!isExistDef) {
                            // b.默认值设置为第一个值并实际设置过滤条件
                            String defBookType = comboItems.get(0).getValue();
                            // The first option becomes the shown default and the applied filter
                            // value. It is also cached for filterContainerSearchClick and sets
                            // booktypeId for the target-org step. For example, with options 7 and
                            // 8 and a scheme value of 9, book type 7 is used everywhere.
                            commonFilterColumn.setDefaultValue(defBookType);
                            booktypeId = Long.parseLong(defBookType);
                            cacheFilterContainerSourceBookTypeId(defBookType);
                            setToOrgControlFilter("booktype.id", defBookType);

                        } else {
                            // c. 选中方案中的值
                            commonFilterColumn.setDefaultValue(String.valueOf(booktypeId));
                            // The scheme's own value is already in the filter, so it is only shown
                            // and cached.
                            cacheFilterContainerSourceBookTypeId(String.valueOf(booktypeId));
                        }
                    }
                }else {
                    // On a later call with no source org, every book type from
                    // AccSysUtil.getBookTypeCombo is offered and no default is set.
                    List<ComboItem> comboItems = AccSysUtil.getBookTypeCombo(null);
                    commonFilterColumn.setComboItems(comboItems);
                }
                break;
            }
        }


        //3.设置目标核算组织默认值
        for (FilterColumn filterColumn : listFilterColumns) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
            String fieldName = filterColumn.getFieldName();
            if ("reforg.name".equals(fieldName)) {
                // Blanked when an earlier column had no options.
                if (isBeforeFilterColumnNull) {
                    List<ComboItem> comboItems = new ArrayList<ComboItem>(1);
                    final ComboItem item = new ComboItem();
                    item.setValue("");
                    comboItems.add(item);
                    commonFilterColumn.setComboItems(comboItems);
                }else {
                	// On a later call without a source org, the method returns here, so the target
                	// book type column is left as it was.
                	if ((orgId != null && orgId.compareTo(0L) !=0) || isFirst) {
                        List<ComboItem> comboItems = new ArrayList<ComboItem>(10);
                        // Target orgs allowed by the rule conditions for the source org and book
                        // type; an empty set blanks this column and the next.
                        Set<Long> targetOrgIds = getTargetOrgIds(orgId, booktypeId);
                        if (targetOrgIds.isEmpty()) {
                        	isBeforeFilterColumnNull = true;
                        	final ComboItem item = new ComboItem();
                            item.setValue("");
                            comboItems.add(item);
                            commonFilterColumn.setComboItems(comboItems);
                        }else {
                            // Looks up the target orgs in bos_org for the combo captions; an id
                            // with no bos_org row gets no option.
                            try (DataSet bookDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bos_org", "id,name", new QFilter("id", "in", targetOrgIds).toArray(), null)) {
                                for (Row row : bookDataSet) {
                                    final ComboItem item = new ComboItem();
                                    item.setValue(row.getString("id"));
                                    item.setCaption(new LocaleString(row.getString("name")));
                                    comboItems.add(item);
                                }
                            }
                            commonFilterColumn.setComboItems(comboItems);

                            // If none of the ids exist in bos_org, the column is blanked as if
                            // there were no targets.
                            if (comboItems.isEmpty()) {
                                isBeforeFilterColumnNull = true;
                                final ComboItem item = new ComboItem();
                                item.setValue("");
                                comboItems.add(item);
                                commonFilterColumn.setComboItems(comboItems);
                            } else {
                                // The scheme's reforg.id is kept when it is a valid target.
                                // Otherwise the first option becomes the default and the active
                                // filter value, and refOrgId follows it for step four.
                                refOrgId = GLUtil.getCustomFilterId(this.getView(), "reforg.id");

                                if (refOrgId != null && refOrgId.compareTo(0L) != 0 && targetOrgIds.contains(refOrgId)) {
                                    commonFilterColumn.setDefaultValue(String.valueOf(refOrgId));
                                    cacheFilterContainerTargetOrgId(String.valueOf(refOrgId));
                                } else {
                                    commonFilterColumn.setDefaultValue(comboItems.get(0).getValue());
                                    refOrgId = Long.valueOf(comboItems.get(0).getValue());
                                    cacheFilterContainerTargetOrgId(comboItems.get(0).getValue());
                                    setToOrgControlFilter("reforg.id", comboItems.get(0).getValue());
                                }
                            }
                        }

                    } else {
                        return;
                    }
                }
                break;
            }

        }

        //4.设置目标账簿类型默认值
        for (FilterColumn filterColumn : listFilterColumns) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            if ("refbooktype.name".equals(fieldName)) {
                // Blanked when an earlier column had no options, or when no target org is known,
                // for example when the target org column was never found.
                if (isBeforeFilterColumnNull || refOrgId == null || refOrgId.compareTo(0L) == 0) {
                    List<ComboItem> comboItems = new ArrayList<ComboItem>(1);
                    final ComboItem item = new ComboItem();
                    item.setValue("");
                    comboItems.add(item);
                    commonFilterColumn.setComboItems(comboItems);
                }else {
                	// On a later call without a source org, the method returns here.
                	if ((orgId != null && orgId.compareTo(0L) !=0) || isFirst) {
                        // The options are the target book types of the rule conditions matching
                        // the source org, source book type and target org.
                        List<ComboItem> comboItems =getTargetBookTypeComboItems(orgId,booktypeId,refOrgId);
                        if (comboItems.isEmpty()) {
                            isBeforeFilterColumnNull = true;
                            final ComboItem item = new ComboItem();
                            item.setValue("");
                            comboItems.add(item);
                            commonFilterColumn.setComboItems(comboItems);
                            // An empty default is set explicitly, unlike in the blank branches of
                            // the earlier columns.
                            commonFilterColumn.setDefaultValue("");
                        } else {
                            commonFilterColumn.setComboItems(comboItems);
                            boolean isExistDef = false;

                            // Same rule as for the source book type: a valid scheme value is kept
                            // and cached; otherwise the first option is shown, cached and applied.
                            Long refBooktypeId = GLUtil.getCustomFilterId(this.getView(), "refbooktype.id");
                            if (refBooktypeId != null && refBooktypeId.compareTo(0L) != 0) {

                                String refBooktypeIdStr = String.valueOf(refBooktypeId);
                                isExistDef = comboItems.stream().anyMatch(comboItem -> comboItem.getValue().equals(refBooktypeIdStr));
                            } else {
                                isExistDef = false;
                            }

                            if (!isExistDef) {
                                String defBookType = comboItems.get(0).getValue();
                                commonFilterColumn.setDefaultValue(defBookType);
                                cacheFilterContainerTargetBookTypeId(defBookType);
                                setToOrgControlFilter("refbooktype.id", defBookType);
                            } else {
                                commonFilterColumn.setDefaultValue(String.valueOf(refBooktypeId));
                                cacheFilterContainerTargetBookTypeId(String.valueOf(refBooktypeId));
                            }
                        }
                    } else {
                        return;
                    }
                }
                break;
            }
        }


    }

    /**
     * Overwrites a filter value in two places: in the list cache's other filter values and in the
     * view's control filters. Each filter value collection is taken to hold the field name as the
     * first value of its first key-value, and the filter values in its second. Every collection
     * whose field matches gets its values replaced by the single given value. When the cache has
     * no other filter values, the method returns before touching the control filters.
     */
    @SuppressWarnings("unchecked")
    void setToOrgControlFilter(String fieldName, String value) {
        FilterContainerFilterValues cachedFilterValues = this.getListCache().getCachedFilterValues();
        FilterKeyValueCollections otherFilterValues = cachedFilterValues.getOtherFilterValues();
        if (otherFilterValues == null) {
            return;
        }
        List<FilterKeyValueCollection> filterValueCollection = otherFilterValues.getFilterValueCollection();
        for (FilterKeyValueCollection filterKeyValueCollection : filterValueCollection) {
            List<FilterKeyValue> filterKeyValues = filterKeyValueCollection.getFilterKeyValues();
            if (filterKeyValues.get(0).getValue().get(0).equals(fieldName)) {
                List<Object> values = filterKeyValues.get(1).getValue();
                values.clear();
                values.add(value);
            }
        }
        // The edited object is written back explicitly, so the change is kept in the list cache.
        this.getListCache().setCachedFilterValues(cachedFilterValues);
        ControlFilters controlFilters = ((ListView)this.getView()).getControlFilters();
        // The view's control-filter list for the field is edited in place.
        List<Object> filterValues = controlFilters.getFilter(fieldName);
        filterValues.clear();
        filterValues.add(value);
    }

    /**
     * Created on first use by getListCache and reused for the rest of this plugin instance.
     */
    private ListCache listCache = null;

    /**
     * Binds a ListCache to the view's page cache under the filtercontainerap key;
     * setToOrgControlFilter uses it to read and write the filter panel's cached values.
     */
    protected ListCache getListCache() {
        if (listCache == null) {
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            listCache = new ListCache(pageCache, "filtercontainerap");
        }
        return listCache;
    }

    /**
     * 根据核算组织，获取源账簿类型的下拉字符串
     *
     * @param sourceOrgId 核算组织
     */
    private List<ComboItem> getSourceBookTypeComboItems(Long sourceOrgId) {
        // Source book type options for a source org, taken as the union of two sets of enabled
        // rule conditions visible to that org. The first set is cross-org rules that also list the
        // org as a source org in an entry; the second is rules that are not cross-org. Results are
        // keyed by book type id, so a type used by several rules appears once, and the list
        // follows HashMap order rather than any sorting.
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add(BaseDataServiceHelper.getBaseDataFilter("gl_voucher_rulecondition", sourceOrgId));
        qfBuilder.add("enable", "=", true);
        qfBuilder.add("iscrossorgsyn", "=", true);
        qfBuilder.add(new QFilter("entryentity.sourceorg", "=", sourceOrgId));

        //数据要去重, 根据 sourceaccbooktype.id
        DynamicObject[] rules = BusinessDataServiceHelper.load("gl_voucher_rulecondition", "sourceaccbooktype", qfBuilder.toArray());
        Map<Long, String> comboItemsMap = new HashMap<>(16);
        for (DynamicObject rule : rules) {
            DynamicObject sourceaccbooktype = rule.getDynamicObject("sourceaccbooktype");
            comboItemsMap.put(sourceaccbooktype.getLong("id"), sourceaccbooktype.getString("name"));
        }

        //非跨组织同步的规则
        qfBuilder = new QFBuilder();
        qfBuilder.add(BaseDataServiceHelper.getBaseDataFilter("gl_voucher_rulecondition", sourceOrgId));
        qfBuilder.add("enable", "=", true);
        qfBuilder.add(new QFilter("iscrossorgsyn", "=", Boolean.FALSE));

        // The non-cross-org rules are not matched against any entry's source org; being visible to
        // the org is enough.
        rules = BusinessDataServiceHelper.load("gl_voucher_rulecondition", "sourceaccbooktype", qfBuilder.toArray());
        for (DynamicObject rule : rules) {
            DynamicObject sourceaccbooktype = rule.getDynamicObject("sourceaccbooktype");
            comboItemsMap.put(sourceaccbooktype.getLong("id"), sourceaccbooktype.getString("name"));
        }

        List<ComboItem> comboItems = new ArrayList<ComboItem>(comboItemsMap.size());
        for (Map.Entry<Long, String> entry : comboItemsMap.entrySet()) {
            final ComboItem item = new ComboItem();
            item.setValue(String.valueOf(entry.getKey()));
            item.setCaption(new LocaleString(entry.getValue()));
            comboItems.add(item);
        }
        return comboItems;
    }

    /**
     * 获取目标账簿类型的下拉值
     *
     * @param sourceOrgId        源账簿的核算组织
     * @param sourceAccBooktypeId 源账簿的账簿类型ID
     * @param targetOrgId        目标核算组织的ID
     */
    private  List<ComboItem>  getTargetBookTypeComboItems(Long sourceOrgId, Long sourceAccBooktypeId, Long targetOrgId) {

        // Target book type options, gathered from each matching rule's multi-select
        // targetaccbooktype field, where each row's fbasedataid holds the book type. Cross-org
        // rules must match the source book type and have an entry with both the given source and
        // target org. Non-cross-org rules need only match the source book type, and targetOrgId
        // plays no part for them. Booleans are compared here as the strings "1" and "0".
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add(BaseDataServiceHelper.getBaseDataFilter("gl_voucher_rulecondition", sourceOrgId));
        qfBuilder.add("enable", "=", "1");
        qfBuilder.add("iscrossorgsyn", "=", "1");
        qfBuilder.add("sourceaccbooktype.id", "=", sourceAccBooktypeId);
        qfBuilder.add("entryentity.sourceorg", "=", sourceOrgId);
        qfBuilder.add("entryentity.targetorg", "=", targetOrgId);

        DynamicObject[] rules = BusinessDataServiceHelper.load("gl_voucher_rulecondition", "targetaccbooktype", qfBuilder.toArray());
        Map<Long, String> comboItemsMap = new HashMap<>(16);
        for (DynamicObject rule : rules) {
            DynamicObjectCollection targetbooktypes = rule.getDynamicObjectCollection("targetaccbooktype");
            for (DynamicObject targetbooktype : targetbooktypes) {
                DynamicObject bookType = targetbooktype.getDynamicObject("fbasedataid");
                // Keyed by id, so a book type named by several rules appears once.
                comboItemsMap.put(bookType.getLong("id"), bookType.getString("name"));
            }
        }


        qfBuilder = new QFBuilder();
        qfBuilder.add(BaseDataServiceHelper.getBaseDataFilter("gl_voucher_rulecondition", sourceOrgId));
        qfBuilder.add("enable", "=", "1");
        qfBuilder.add("iscrossorgsyn", "=", "0");
        qfBuilder.add("sourceaccbooktype.id", "=", sourceAccBooktypeId);

        rules = BusinessDataServiceHelper.load("gl_voucher_rulecondition", "targetaccbooktype", qfBuilder.toArray());
        for (DynamicObject rule : rules) {
            DynamicObjectCollection targetbooktypes = rule.getDynamicObjectCollection("targetaccbooktype");
            for (DynamicObject targetbooktype : targetbooktypes) {
                DynamicObject bookType = targetbooktype.getDynamicObject("fbasedataid");
                comboItemsMap.put(bookType.getLong("id"), bookType.getString("name"));
            }
        }
        List<ComboItem> comboItems = new ArrayList<ComboItem>(comboItemsMap.size());
        for (Map.Entry<Long, String> entry : comboItemsMap.entrySet()) {
            final ComboItem item = new ComboItem();
            item.setValue(String.valueOf(entry.getKey()));
            item.setCaption(new LocaleString(entry.getValue()));
            comboItems.add(item);
        }
        return comboItems;
    }

    /**获取目标核算组织
     * @param sourceOrgId          源核算组织
     * @param sourceBooktypeId     源账簿类型
     */
    private Set<Long> getTargetOrgIds(Long sourceOrgId, Long sourceBooktypeId) {
        // Target orgs for a source org and book type; the result is empty if the user can view no
        // accounting org for gl_voucher. A non-cross-org rule for the book type adds the source
        // org itself. Cross-org rules add each entry's target org when that entry's source is the
        // source org and its target is viewable. For example, source org 101 with a non-cross-org
        // rule and a cross-org rule holding entries to 202 and 303, where only 202 is viewable,
        // gives {101, 202}.
        if (DebugTrace.enable()) {
            LOG.info("getTargetOrgIds_orgId:{},booktypeId{}", sourceOrgId, sourceBooktypeId);
        }
        Set<Long> targetOrgIds = new HashSet<Long>(10);
        //取当前有权限的核算组织~
        List<Long> pkSet = AccSysUtil.getAcctOrgPkList("gl_voucher", false, PermissonType.VIEW);
        if (pkSet.isEmpty()) {
            return targetOrgIds;
        }
        QFBuilder qfBuilder = new QFBuilder();
        // The same visibility filter is reused for both queries.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("gl_voucher_rulecondition", sourceOrgId);
        qfBuilder.add(baseDataFilter);
        qfBuilder.add("enable", "=", Boolean.TRUE);
        qfBuilder.add("sourceaccbooktype.id", "=", sourceBooktypeId);
        qfBuilder.add(new QFilter("iscrossorgsyn", "=", Boolean.FALSE));

        boolean exists = QueryServiceHelper.exists("gl_voucher_rulecondition", qfBuilder.toArray());
        //非跨组织同步：源核算组织即是目标核算组织
        if (exists) {
            targetOrgIds.add(sourceOrgId);
        }

        //跨组织同步
        qfBuilder = new QFBuilder();
        qfBuilder.add(baseDataFilter);
        qfBuilder.add("enable", "=", Boolean.TRUE);
        qfBuilder.add("sourceaccbooktype.id", "=", sourceBooktypeId);
        qfBuilder.add("iscrossorgsyn", "=", Boolean.TRUE);
        qfBuilder.add("entryentity.sourceorg", "=", sourceOrgId);
        qfBuilder.add("entryentity.targetorg", "in", pkSet);

        // Each returned row carries one entry's target org, and duplicates collapse in the set.
        DynamicObjectCollection ruleEntries = QueryServiceHelper.query("gl_voucher_rulecondition", "entryentity.targetorg", qfBuilder.toArray());
        if (ruleEntries != null && ruleEntries.size() > 0) {
            for (DynamicObject ruleEntry : ruleEntries) {
                targetOrgIds.add(ruleEntry.getLong("entryentity.targetorg"));
            }
        }
        if (DebugTrace.enable()) {
            LOG.info("getTargetOrgIds_targetOrgIds:{}", targetOrgIds);
        }
        return targetOrgIds;
    }

    /**
     * Narrows the F7 lists of the filter panel according to the values already chosen. Source book
     * types need a source org; target orgs need both a source org and a book type; target book
     * types need a target org. When a required value is missing, the list is filtered by id = 0
     * instead of by a real set.
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        String field = args.getFieldName();
        //源核算组织
        if (field.equals("org.id")) {

            // Same cached source-org set that the org.name column and export use.
            Set<Long> orgIds = getCacheFilterContainerAllOrgIds();
            args.addCustomQFilter(new QFilter("id", "in", orgIds));
            //源账簿类型, 根据核算组织, 过滤
        } else if (field.equals("booktype.id")) {
            Long orgId = GLUtil.getCustomFilterId(this.getView(), "org.id");
            if (orgId != null && orgId.compareTo(0L) != 0) {
                List<ComboItem> comboItems = getSourceBookTypeComboItems(orgId);
                List<Long> bookTypeIds = comboItems.stream().map(ci -> Long.parseLong(ci.getValue())).collect(Collectors.toList());

                args.addCustomQFilter(new QFilter("id", "in", bookTypeIds));
            } else {
                args.addCustomQFilter(new QFilter("id", "=", 0L));
            }
            //目标核算组织
        } else if (field.equals("reforg.name")) {
            //有权限的账簿所属核算组织
            Set<Long> orgIds = queryPermissionBookOrgs();
            // Target org names are limited to the orgs of enabled business-unit books the user may
            // view, not to the rule-derived targets used for reforg.id.
            args.addCustomQFilter(new QFilter("id", "in", orgIds));
        } else if (field.equals("reforg.id")) {
            Long orgId = GLUtil.getCustomFilterId(this.getView(), "org.id");
            Long booktypeId = GLUtil.getCustomFilterId(this.getView(), "booktype.id");
            if (orgId != null && orgId.compareTo(0L) != 0 &&
                    booktypeId != null && booktypeId.compareTo(0L) != 0) {
                Set<Long> targetOrgIds = getTargetOrgIds(orgId, booktypeId);
                args.addCustomQFilter(new QFilter("id", "in", targetOrgIds));
            } else {
                args.addCustomQFilter(new QFilter("id", "=", 0L));
            }

        } else if (field.equals("refbooktype.id")) {
            //判断目标核算组织是否为null
            Long refOrgId =  GLUtil.getCustomFilterId(this.getView(), "reforg.id");
            if (refOrgId != null && refOrgId.compareTo(0L) != 0) {
                Long orgId = GLUtil.getCustomFilterId(this.getView(), "org.id");
                Long booktypeId = GLUtil.getCustomFilterId(this.getView(), "booktype.id");
                // The source org and book type are passed as read and may be null here; only the
                // target org is checked first.
                List<ComboItem> comboItems = getTargetBookTypeComboItems(orgId, booktypeId, refOrgId);
                List<Long> bookTypeIds = comboItems.stream().map(ci -> Long.parseLong(ci.getValue())).collect(Collectors.toList());
                args.addCustomQFilter(new QFilter("id", "in", bookTypeIds));
            } else {
                args.addCustomQFilter(new QFilter("id", "=", 0L));
            }
        }
    }



    /**
     * Source orgs the user may choose, drawn from the candidate orgs of queryPermissionBookOrgs.
     * If any enabled non-cross-org rule with ctrlstrategy "5" exists, the candidate set itself is
     * returned. Otherwise the result collects candidates that use an enabled non-cross-org rule,
     * source orgs of enabled cross-org rules with ctrlstrategy "5", and source orgs of enabled
     * cross-org rules used by a candidate org; each of these is limited to candidates.
     */
    private Set<Long> getAllOrgIds() {
        Set<Long> orgs = queryPermissionBookOrgs();
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("ctrlstrategy", "=", "5");
        qfBuilder.add("enable", "=", Boolean.TRUE);
        qfBuilder.add("iscrossorgsyn", "=", Boolean.FALSE);

        Set<Long> ruleOrgIds = new HashSet<Long>(10);
        boolean exists = QueryServiceHelper.exists("gl_voucher_rulecondition", qfBuilder.toArray());
        if (exists) {
            ruleOrgIds = orgs;
        } else {

            // Raw SQL on the rule table and its use-org table t_gl_vourulecon_U, where the flags
            // are compared as '1' and '0'.
            SqlBuilder unCrossOrgSysSql = new SqlBuilder();
            unCrossOrgSysSql.append(" select u.fuseorgid from t_gl_vourulecon_U as u ");
            unCrossOrgSysSql.append(" inner join t_gl_vourulecon a on a.fid=u.fdataid ");
            unCrossOrgSysSql.append(" where a.fenable = '1' ");
            unCrossOrgSysSql.append(" and a.fiscrossorgsyn = '0' ");
            unCrossOrgSysSql.appendIn(" and u.fuseorgid ", new ArrayList<>(orgs));

            // DBRoute.of("fi") selects the fi database route, and try-with-resources closes the
            // DataSet.
            try (DataSet ds = DB.queryDataSet("VoucherRefList_query_rules_U", DBRoute.of("fi"), unCrossOrgSysSql)) {
                for (Row row : ds) {
                    ruleOrgIds.add(row.getLong("fuseorgid"));
                }
            }
            qfBuilder = new QFBuilder();
            qfBuilder.add("ctrlstrategy", "=", "5");
            qfBuilder.add("enable", "=", Boolean.TRUE);
            qfBuilder.add("iscrossorgsyn", "=", Boolean.TRUE);
            qfBuilder.add("entryentity.sourceorg", "in", orgs);

            try (DataSet dataSet = QueryServiceHelper.queryDataSet("VoucherRefList_query_rules_global_share_entry",
                    "gl_voucher_rulecondition", "entryentity.sourceorg.id", qfBuilder.toArray(), null)) {
                for (Row row : dataSet) {
                    ruleOrgIds.add(row.getLong("entryentity.sourceorg.id"));
                }
            }

            SqlBuilder crossOrgSysSql = new SqlBuilder();
            crossOrgSysSql.append(" select e.fsourceorgid from t_gl_vourulecon a ");
            crossOrgSysSql.append(" inner join t_gl_vouruleconentry e on a.fid=e.fid ");
            crossOrgSysSql.append(" inner join t_gl_vourulecon_U as u on a.fid=u.fdataid ");
            crossOrgSysSql.append(" where a.fenable = '1' ");
            crossOrgSysSql.append(" and a.fiscrossorgsyn = '1' ");
            crossOrgSysSql.appendIn(" and u.fuseorgid ", new ArrayList<>(orgs));
            crossOrgSysSql.appendIn(" and e.fsourceorgid ", new ArrayList<>(orgs));

            try (DataSet ds = DB.queryDataSet("VoucherRefList_query_rules_U_crossOrgSysSql", DBRoute.of("fi"), crossOrgSysSql)) {
                for (Row row : ds) {
                    ruleOrgIds.add(row.getLong("fsourceorgid"));
                }
            }
        }
        return ruleOrgIds;

    }

    /**
     * Target orgs for the reforg.name column. The same ctrlstrategy "5" shortcut returns all
     * candidate orgs. Otherwise every use org of any rule is collected, read from
     * t_gl_vourulecon_U without checking the enable or cross-org flags. The source orgs of enabled
     * cross-org rules are added, and the union is then cut down to the candidates.
     */
    private Set<Long> getAllTargetOrgIds() {
        Set<Long> orgs = queryPermissionBookOrgs();
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("ctrlstrategy", "=", "5");
        qfBuilder.add("enable", "=", Boolean.TRUE);
        qfBuilder.add("iscrossorgsyn", "=", Boolean.FALSE);

        Set<Long> ruleOrgIds = new HashSet<Long>(10);
        boolean exists = QueryServiceHelper.exists("gl_voucher_rulecondition", qfBuilder.toArray());
        if (exists) {
            ruleOrgIds = orgs;
        } else {
            try (DataSet ds = DB.queryDataSet("VoucherRefList_query_rules", DBRoute.of("fi"), "select distinct fuseorgid from t_gl_vourulecon_U")) {
                for (Row row : ds) {
                    ruleOrgIds.add(row.getLong("fuseorgid"));
                }
            }
            qfBuilder = new QFBuilder();
            qfBuilder.add("enable", "=", Boolean.TRUE);
            qfBuilder.add("iscrossorgsyn", "=", Boolean.TRUE);
            try (DataSet ds = QueryServiceHelper.queryDataSet("VoucherRefList_query_sourceOrg", "gl_voucher_rulecondition", "entryentity.sourceorg", qfBuilder.toArray(), null)) {
                for (Row row : ds) {
                    ruleOrgIds.add(row.getLong("entryentity.sourceorg"));
                }
            }
            //移除 ruleOrgIds  不属于 orgs的
            ruleOrgIds.retainAll(orgs);
        }
        return ruleOrgIds;
    }


    /**
     * Orgs of enabled gl_accountbook rows marked as business units, where the user may view the
     * org for gl_voucher. The set is computed once per page and cached as JSON under its own key,
     * and later calls deserialize it.
     */
    private Set<Long> queryPermissionBookOrgs() {

        Set<Long> orgIds = null;
        String allOrgIds = getPageCache().get("CacheKey_cachePermissionBookOrgss");
        if (StringUtils.isEmpty(allOrgIds)) {
            List<Long> pkSet = AccSysUtil.getAcctOrgPkList("gl_voucher", false, PermissonType.VIEW);
            QFilter orgF = new QFilter("org", "in", pkSet);
            QFilter enableF = new QFilter("enable", "=", Boolean.TRUE);
            QFilter isbiz = new QFilter("isbizunit", "=", Boolean.TRUE);
            DynamicObjectCollection orgDyns = QueryServiceHelper.query("gl_accountbook", "org", new QFilter[]{orgF, enableF, isbiz});

            orgIds = new HashSet<>(orgDyns.size());
            for (DynamicObject org : orgDyns) {
                orgIds.add(org.getLong("org"));
            }
            getPageCache().put("CacheKey_cachePermissionBookOrgss", SerializationUtils.toJsonString(orgIds));
        } else {
            orgIds = SerializationUtils.fromJsonString(allOrgIds, Set.class);
        }
        return orgIds;
    }
}
