/* Stand-in for the finance extension's thread-pool task types. */
package kd.bos.ext.fi.thread;

public enum TaskType {
    GL_ACCOUNT_BALANCE_QUERY_DATA
}
