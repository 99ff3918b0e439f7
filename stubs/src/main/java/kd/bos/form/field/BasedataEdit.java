/*
 * Stand-in for the platform's basedata field: a click opens the picker list of the entity it
 * points at, after the before-F7 listeners have set its filters.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {
    private final String entity;
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public BasedataEdit(String key, IFormView view, String entity) {
        super(key, view);
        this.entity = entity;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    @Override
    public void click() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(entity);
        for (BeforeF7SelectListener listener : beforeF7SelectListeners) {
            listener.beforeF7Select(new BeforeF7SelectEvent(this, parameter));
        }
        getView().showForm(parameter);
    }
}
