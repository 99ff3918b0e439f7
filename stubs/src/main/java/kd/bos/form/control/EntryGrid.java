/* Stand-in for the platform's entry grid control: the cell-click listeners of an entry. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.CellClickListener;

public class EntryGrid extends Control {
    private final List<CellClickListener> cellClickListeners = new ArrayList<>();

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public void addCellClickListener(CellClickListener listener) {
        cellClickListeners.add(listener);
    }
}
