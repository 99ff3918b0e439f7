package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Checks shared by validators.
 */
public class ValidateUtils {
    /**
     * One message per account that is not set, no longer exists or is disabled; each tuple pairs an
     * account with the label its message names it by. An empty list when all are available.
     */
    public static List<String> validateAcctAvailable(Stream<Tuple<DynamicObject, String>> accounts) {
        List<String> messages = new ArrayList<>();
        // The stream is consumed here, and the messages keep its order.
        accounts.forEach(acct -> {
            // A null account gets the "does not exist" message without a query. Every other
            // account costs one query.
            DynamicObject stored = acct.item1 == null ? null : QueryServiceHelper.queryOne("bd_accountview", "enable",
                    new QFilter("id", "=", acct.item1.getPkValue()).toArray());
            if (stored == null) {
                messages.add(String.format(ResManager.loadKDString("%s不存在或已被删除，请重新设置", "ValidateUtils_0",
                        "fi-gl-common"), acct.item2));
            } else if ("0".equals(stored.getString("enable"))) {
                messages.add(String.format(ResManager.loadKDString("%s已被禁用", "ValidateUtils_1",
                        "fi-gl-common"), acct.item2));
            }
        });
        return messages;
    }
}
