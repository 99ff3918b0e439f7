package kd.fi.gl.formplugin.comassist;

import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListDataProvider;

/**
 * Data provider of the lists whose plug-ins derive from ComAssistFinalProcessListPlugin: reads the
 * list's page of rows for the view it serves (kept for the common-assist columns, which the scheme
 * lists do not have here); subclasses add computed columns to the rows.
 */
public class ComAssistListDataProvider extends ListDataProvider {
    private final IFormView view;

    /**
     * Each provider is built for one view and keeps it for its lifetime.
     */
    public ComAssistListDataProvider(IFormView view) {
        this.view = view;
    }
}
