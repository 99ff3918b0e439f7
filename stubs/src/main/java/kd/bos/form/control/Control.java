/* Stand-in for the platform's form control: a key, and the listeners its click tells. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    private final String key;
    private final IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Control(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** A user's click: tells the click listeners. */
    public void click() {
        for (ClickListener listener : clickListeners) {
            listener.click(new EventObject(this));
        }
    }
}
