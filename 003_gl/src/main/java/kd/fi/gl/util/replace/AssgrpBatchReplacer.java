/*
 * Queues objects with their flex-value JSON and turns each into a filtered flex value map, which
 * is resolved to an assgrp id written back through the setter. Each addReplace parses the JSON and
 * queues a task, and the queue flushes by itself at 999 tasks. A flush builds every task's target
 * map, writes back the task's own id where that id was given and the map is unchanged, and
 * batch-saves the rest through FlexUtils.batchSaveFlexData. Callers must call flush or finish at
 * the end, or the last partial batch never gets an id.
 */
package kd.fi.gl.util.replace;

import java.io.Flushable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.fi.bd.util.BDUtil;
import kd.fi.gl.flex.FlexValueJson;
import kd.fi.gl.util.FlexUtils;

/* 这是一个用于批量替换辅助项的工具类，对addReplace()后的数据统一进行save，并在结束后回写到对象replaceObject上
 * 缓存会在待处理任务数达到batchCnt后触发flush,
 * 用户请务必在最后手动调用flush()防止遗漏尾部数据
 */
public class AssgrpBatchReplacer<T> implements Flushable {

	// 待处理任务达到该数量时自动flush
	private static final int batchCnt = 999;

	/**
	 * Receives each queued object together with its resolved id, or 0L when the batch save
	 * returned no id for its map.
	 */
	private final BiConsumer<T, Long> assgrpIdSetter;

	/**
	 * May be null, in which case target fields missing from the JSON stay absent from the map.
	 */
	private final BiFunction<T, String, Object> defaultValueSetter;

	private final boolean reloadMasterId;

	/**
	 * Holds the tasks queued since the last successful flush; it is shared by addReplace,
	 * checkSize and flush.
	 */
	private final List<ReplaceTask> pendingTaskList;

	public AssgrpBatchReplacer(boolean reloadMasterId, BiConsumer<T,Long> assgrpIdSetter) {
		this(reloadMasterId, assgrpIdSetter, null);
	}

	/**
	 * @param reloadMasterId 传给FlexUtils.batchSaveFlexData的reloadMasterId参数
	 * @param assgrpIdSetter 用于回写assgrpId的setter
	 * @param defaultValueSetter 用于决定默认值，结果不为null则会被补入Map中
	 */
	public AssgrpBatchReplacer(boolean reloadMasterId, BiConsumer<T, Long> assgrpIdSetter, BiFunction<T, String, Object> defaultValueSetter) {
		this.reloadMasterId = reloadMasterId;
		this.assgrpIdSetter = assgrpIdSetter;
		this.defaultValueSetter = defaultValueSetter;
		this.pendingTaskList = new ArrayList<>(10);
	}

	/**
	 * 需要在更新对象上回写的场景使用该API
	 */
	public void addReplace(T replaceObject, List<String> targetFlexFields, String flexValueJson) {
		addReplace(replaceObject, targetFlexFields, flexValueJson, null);
	}

	public void addReplace(T replaceObject, List<String> targetFlexFields, String flexValueJson, Long assgrpId) {
		// The JSON is parsed immediately, so a malformed string fails here rather than at flush
		// time.
		Map<String, Object> flexValueMap = new FlexValueJson(flexValueJson).getValueMap();

		pendingTaskList.add(new ReplaceTask(replaceObject, flexValueMap, targetFlexFields, assgrpId));
		checkSize();
	}

	private void checkSize() {
		if (pendingTaskList.size() >= batchCnt) {
			flush();
		}
	}

	/**
	 * 调用flush后，Replace实例缓存将被清空，执行重复的flush不会面临反复对外部告知旧assgrpId信息的情况
	 */
	@Override
	public void flush() {
		// 执行重复的flush啥也不干
		if (pendingTaskList.isEmpty()) {
			return;
		}
		_flush();
		// Clearing only after _flush returns means a failed flush keeps its tasks, so a later
		// flush or finish retries them.
		pendingTaskList.clear();
	}

	private void _flush() {
		// ReplaceTask does not override equals, so each task is its own key and two tasks with
		// identical data still get separate entries.
		Map<ReplaceTask, Map<String, Object>> taskTargetMap = pendingTaskList.stream().collect(Collectors.toMap(t -> t, ReplaceTask::call));

		// 已有assgrpId 且 targetMap一致的，直接回写原assgrpId，不必送到下面的saveBatch
		Set<ReplaceTask> popedReplaceTasks = BDUtil.popFromMap(taskTargetMap, e -> e.getKey().assgrpId != null && e.getValue().equals(e.getKey().flexValueMap)).keySet();
		popedReplaceTasks.forEach(task -> assgrpIdSetter.accept(task.replaceObject,task.assgrpId));

		if (taskTargetMap.isEmpty()) {
			return;
		}
		Map<Map<String, Object>, Long> targetIdMap = FlexUtils.batchSaveFlexData(taskTargetMap.values(), reloadMasterId);

		for (Map.Entry<ReplaceTask, Map<String, Object>> replaceTaskMapEntry : taskTargetMap.entrySet()) {
			// Tasks whose maps are equal share one key in targetIdMap, so they all receive the
			// same saved id.
			assgrpIdSetter.accept(replaceTaskMapEntry.getKey().replaceObject, targetIdMap.getOrDefault(replaceTaskMapEntry.getValue(), 0L));
		}
	}

	/**
	 * 完成批处理后在外部调用finish，如果出现内部exception，务必要在finally块再次确定调用一次finish，避免更新对象遗漏assgrpId
	 */
	public void finish() {
		this.flush();
	}

	// 任务对象
	private class ReplaceTask {
		private final T replaceObject;
		private final Map<String, Object> flexValueMap;
		private final Long assgrpId;
		private final List<String> targetFlexFields;

		public ReplaceTask(T replaceObject, Map<String, Object> flexValueMap, List<String> targetFlexFields, Long assgrpId) {
			this.replaceObject = replaceObject;
			this.flexValueMap = flexValueMap;
			this.targetFlexFields = targetFlexFields;
			this.assgrpId = assgrpId;

		}

		/**
		 * Example: with flexValueMap {a:1,b:2}, targets [a,c] and a default of 5 for c, b is
		 * dropped and the result is {a:1,c:5}; a null default leaves c out.
		 */
		public Map<String, Object> call() {
			Map<String, Object> result = new HashMap<>(flexValueMap);
			result.keySet().removeIf(flexField -> !targetFlexFields.contains(flexField));


			if (defaultValueSetter == null) {
				return result;
			}

			// 遍历需要填充的Flex字段
			for (String targetFlexField : targetFlexFields) {

				// 该字段已有值，跳过
				if (result.containsKey(targetFlexField)) {
					continue;
				}

				// 设置一个默认值，如果存在
				Object defaultValue = defaultValueSetter.apply(replaceObject,targetFlexField);
				if (defaultValue != null) {
					result.put(targetFlexField,defaultValue);
				}

			}

			return result;
		}
	}
}
