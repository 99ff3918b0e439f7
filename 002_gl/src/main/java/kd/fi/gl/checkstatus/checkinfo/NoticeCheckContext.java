package kd.fi.gl.checkstatus.checkinfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One check run: the notice entity, the check type, the notices to check, and what the check
 * units found: the groups of notices that matched, and a message per notice that did not.
 */
public class NoticeCheckContext {

    private final String entityName;
    private final String checkType;
    private final List<AbstractNotice> readyCheckDatas;
    /**
     * Each group holds notices the check units matched. NoticeCheckExecutor marks every notice in
     * a group checked.
     */
    private final List<List<AbstractNotice>> matchedGroups = new ArrayList<>();
    /**
     * Keyed by notice id: a second message for the same notice replaces the first but keeps its
     * place in the order.
     */
    private final Map<Long, String> messages = new LinkedHashMap<>();

    public NoticeCheckContext(String entityName, String checkType, List<AbstractNotice> readyCheckDatas) {
        this.entityName = entityName;
        this.checkType = checkType;
        this.readyCheckDatas = readyCheckDatas;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getCheckType() {
        return checkType;
    }

    public List<AbstractNotice> getReadyCheckDatas() {
        // The live list the context was built with, not a copy.
        return readyCheckDatas;
    }

    public void addMatchedGroup(List<AbstractNotice> notices) {
        // The list is stored as given; changing it afterwards changes the group.
        matchedGroups.add(notices);
    }

    public List<List<AbstractNotice>> getMatchedGroups() {
        // The live list; entries added here count as matches too.
        return matchedGroups;
    }

    public void addMessage(AbstractNotice notice, String message) {
        messages.put(notice.getId(), message);
    }

    /** Notice id to the message of the check it failed. */
    public Map<Long, String> getMessages() {
        return messages;
    }
}
