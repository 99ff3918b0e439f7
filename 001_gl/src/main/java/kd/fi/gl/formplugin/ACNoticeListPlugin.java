package kd.fi.gl.formplugin;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * List plug-in of the inter-org notice list (gl_acnotice): puts in the provider that adds the
 * generatevoucher column.
 */
public class ACNoticeListPlugin extends AbstractListPlugin {

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // The base class runs first, and then its provider is replaced, so ACListDataProvider is
        // the one the list uses.
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new ACListDataProvider());
    }
}
