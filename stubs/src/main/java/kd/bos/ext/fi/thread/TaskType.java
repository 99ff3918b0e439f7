/* Stand-in for the platform's kinds of pooled work; each kind runs on its own pool. */
package kd.bos.ext.fi.thread;

public enum TaskType {
    GL_PARELLEL_COMPUTE,
    GL_ACCOUNT_BALANCE_QUERY_DATA
}
