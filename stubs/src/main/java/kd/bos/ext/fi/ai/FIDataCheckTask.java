/* Stand-in for the platform's data-check task: the framework runs execute(). */
package kd.bos.ext.fi.ai;

public interface FIDataCheckTask {
    boolean execute();
}
