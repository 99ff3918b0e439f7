/*
 * Queues objects paired with voucher entry ids and, in batches, reads each entry's common assist
 * values from the voucher entry table. It then fills their number and name from the base data, and
 * hands the list back through the callback. The common assists come from the account table and are
 * fixed at construction, and each flush issues one SQL query plus one base data load per common
 * assist. The queue flushes by itself at 999 tasks, and flush or finish must be called at the end
 * for the remaining tasks.
 */
package kd.fi.gl.util.replace;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.Flushable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.fi.bd.logger.ExtLogFactory;
import kd.fi.bd.util.BDUtil;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.voucher.VoucherHintBuilder;

/**
 * 公共辅助项值获取器
 */
public class CommonAssistValueReplacer<T> implements Flushable {

	private static final int batchCnt = 999;

	private static final Log extLogger = ExtLogFactory.getLog(CommonAssistValueReplacer.class,"[CommonAssistValueReplacer]");

	/**
	 * Called once per queued task with a fresh list of that entry's properties, in the order of
	 * commonAssists.
	 */
	private final BiConsumer<List<CommonAssistProperties>, T> callBackConsumer;

	private final List<CommonAssist> commonAssists;

	private final List<ReplaceTask> pendingTaskList;

	public CommonAssistValueReplacer(long accountTableId, BiConsumer<List<CommonAssistProperties>, T> callBackConsumer) {
		this.callBackConsumer = callBackConsumer;
		ComAssistTable comAssistTable = ComAssistTable.get(accountTableId);
		// This list fixes both the selected columns and the order of properties per entry; every
		// later step relies on that order.
		this.commonAssists = comAssistTable.getCommonAssists();

		this.pendingTaskList = new ArrayList<>(10);
	}

	/**
	 * 需要在更新对象上回写的场景使用该API
	 */
	public void addReplace(T replaceObject, long entryId, long voucherId) {

		pendingTaskList.add(new ReplaceTask(replaceObject, entryId,voucherId));
		checkSize();
	}

	private void checkSize() {
		if (pendingTaskList.size() >= batchCnt) {
			flush();
		}
	}

	/**
	 * 调用flush后，Replace实例缓存将被清空，执行重复的flush不会重复回调
	 */
	@Override
	public void flush() {
		// 执行重复的flush啥也不干
		if (pendingTaskList.isEmpty()) {
			return;
		}

		long start = System.currentTimeMillis();
		_flush();

		// The count is logged before clear, so it reports the number of tasks just processed.
		extLogger.info("flush success, processCnt = {}, cost {} ms",pendingTaskList.size(),System.currentTimeMillis() - start);

		pendingTaskList.clear();
	}

	private void _flush() {
		// Here flush still clears the queue afterwards, so no callback runs for these tasks.
		if (commonAssists.isEmpty()) {
			extLogger.warn("not comassist detected, skip flush");
			return;
		}

		// The voucher ids are used only to build the sharding hint for the entry query.
		Set<Long> voucherIds = pendingTaskList.stream().map(p -> p.voucherId).collect(Collectors.toSet());

		Multimap<Long,CommonAssistProperties> multimap = ArrayListMultimap.create();
		String aliasJoin = commonAssists.stream()
				.map(assist -> CommonAssistUtil.getAlias(assist.key))
				.collect(Collectors.joining(","));
		// Selects one alias column per common assist, such as fentryid,colA,colB for two assists,
		// limited to the distinct queued entry ids.
		SqlBuilder sqlBuilder = new SqlBuilder()
				.append("select fentryid,", new Object[0])
				.append(aliasJoin, new Object[0])
				.append(" from t_gl_voucherentry ", new Object[0])
				.appendIn("where fentryid", pendingTaskList.stream().map(p -> p.entryId).distinct().toArray());
		try(ShardingHintContext ignored = VoucherHintBuilder.buildPKHint(voucherIds) ) {
			// 按分录查询各公共辅助项的值，并按分录id归组
			try(DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("fi"),sqlBuilder)) {
				for (Row row : dataSet) {
					for (CommonAssist commonAssist : commonAssists) {
						// Every row adds exactly commonAssists.size() properties in list order, so
						// every entry's collection has the same length and positions match across
						// entries.
						multimap.put(row.getLong("fentryid"),new CommonAssistProperties(commonAssist,row.getLong(CommonAssistUtil.getAlias(commonAssist.key))));
					}
				}
			}
		}

		// 按位置逐个取出每条分录的第valuesIndex个公共辅助项，批量填充编码和名称
		int valuesIndex = 0;
		Collection<Collection<CommonAssistProperties>> comAssistValuesCol = multimap.asMap().values();
		// Example: assists A and B and entries 11 and 12 give 11:[A1,B1] and 12:[A2,B2]; pass 1
		// collects [A1,A2] and pass 2 collects [B1,B2]. Each batch therefore holds one assist
		// type.
		while (++valuesIndex <= commonAssists.size()) {
			int finalValuesIndex = valuesIndex;
			List<CommonAssistProperties> commonAssistProperties = comAssistValuesCol.stream().flatMap(col -> {
				Iterator<CommonAssistProperties> iterator = col.iterator();
				CommonAssistProperties res = null;
				for (int i = 0; i < finalValuesIndex; i++) {
					// Advancing finalValuesIndex times cannot run past the end, because each
					// collection holds one property per common assist.
					res = iterator.next();
				}
				return Stream.of(res);
			}).collect(Collectors.toList());
			batchFillCommonAssistProperties(commonAssistProperties);
		}

		// 最终调用回调函数填充回去
		for (ReplaceTask replaceTask : this.pendingTaskList) {
			// An entry that the query did not return gets an empty list, and the copy keeps
			// callbacks from changing the multimap.
			List<CommonAssistProperties> commonAssistProperties = new ArrayList<>(multimap.get(replaceTask.entryId));
			callBackConsumer.accept(commonAssistProperties,replaceTask.replaceObject);
		}
	}

	/**
	 * 完成批处理后在外部调用finish，如果出现内部exception，务必要在finally块再次确定调用一次finish，避免更新对象遗漏commonAssist assist信息
	 */
	public void finish() {
		this.flush();
	}

	private void batchFillCommonAssistProperties(List<CommonAssistProperties> commonAssistProperties) {

		if (commonAssistProperties.isEmpty()) {
			return;
		}

		Set<Long> comAssistIds = BDUtil.extractToSet(commonAssistProperties, p -> p.id);

		// 以第一条为准取得基础资料类型及其number,name字段
		String valueSource = commonAssistProperties.get(0).commonAssist.valueSource;
		BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(valueSource);
		String numberKey = entityType.getNumberProperty();
		String nameKey = entityType.getNameProperty();

		// One load per value source fetches only the number and name fields for all ids in this
		// batch.
		Map<Object, DynamicObject> pkDynMap = BusinessDataServiceHelper.loadFromCache(valueSource, String.join(",",numberKey,nameKey), QFilterBuilder.create("id", "in", comAssistIds).toArray(new QFilter[0]));

		for (CommonAssistProperties commonAssistProperty : commonAssistProperties) {
			DynamicObject comAssistDyn = pkDynMap.get(commonAssistProperty.id);
			// Ids not found in the base data leave number and name null.
			if (comAssistDyn != null) {
				commonAssistProperty.number = comAssistDyn.getString(numberKey);
				commonAssistProperty.name = comAssistDyn.getString(nameKey);
			}
		}
	}

	/**
	 * Carries one common assist value of an entry: id is set from the query, while number and name
	 * are filled in later by batchFillCommonAssistProperties.
	 */
	public static class CommonAssistProperties {
		private final CommonAssist commonAssist;
		private final long id;
		private String number;
		private String name;

		public CommonAssistProperties(CommonAssist commonAssist, long id) {
			this.commonAssist = commonAssist;
			this.id = id;
		}

		public long getId() {
			return id;
		}

		public String getNumber() {
			return number;
		}

		public String getName() {
			return name;
		}

		public CommonAssist getCommonAssist() {
			return commonAssist;
		}

	}

	// 任务对象
	private class ReplaceTask {
		private final T replaceObject;
		private final long entryId;
		/**
		 * Used only for the sharding hint; callbacks are matched by entryId.
		 */
		private final long voucherId;

		public ReplaceTask(T replaceObject, long entryId, long voucherId) {
			this.replaceObject = replaceObject;
			this.entryId = entryId;
			this.voucherId = voucherId;
		}
	}
}
