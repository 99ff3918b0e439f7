/* Stand-in for the finance base library's account helper; the project only names its class (as a query key). */
package kd.fi.bd.util;

public class AccountUtils {
}
