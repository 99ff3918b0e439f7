/* Stand-in for the platform's event of a click on an entry grid cell. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class CellClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public CellClickEvent(Object source) {
        super(source);
    }
}
