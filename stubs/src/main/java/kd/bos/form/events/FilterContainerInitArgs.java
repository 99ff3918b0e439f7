/* Stand-in for the platform's event args of a filter panel's initialisation. */
package kd.bos.form.events;

import java.util.EventObject;

public class FilterContainerInitArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient FilterContainerInitEvent filterContainerInitEvent;

    public FilterContainerInitArgs(Object source, FilterContainerInitEvent filterContainerInitEvent) {
        super(source);
        this.filterContainerInitEvent = filterContainerInitEvent;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }
}
