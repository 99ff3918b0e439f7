package kd.fi.gl.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The kinds of account type (bd_accounttype.accounttype).
 */
public class AccountType {
    /** Budget accounts: kept apart from the actual amounts. */
    public static final String BUDGET = "8";

    /** Whether the account type of the id is of the budget kind. */
    public static boolean isBudgetType(long accountTypeId) {
        // One query per call. An unknown id gives no row and so false, not an error.
        DynamicObject type = QueryServiceHelper.queryOne("bd_accounttype", "accounttype",
                new QFilter[] {new QFilter("id", "=", accountTypeId)});
        return type != null && BUDGET.equals(type.getString("accounttype"));
    }
}
