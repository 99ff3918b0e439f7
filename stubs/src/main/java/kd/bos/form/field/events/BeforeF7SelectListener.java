/* Stand-in for the platform's listener told before a basedata field opens its picker list. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
