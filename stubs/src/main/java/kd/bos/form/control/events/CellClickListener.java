/* Stand-in for the platform's listener of clicks on entry grid cells. */
package kd.bos.form.control.events;

public interface CellClickListener {
    void cellClick(CellClickEvent evt);

    void cellDoubleClick(CellClickEvent evt);
}
