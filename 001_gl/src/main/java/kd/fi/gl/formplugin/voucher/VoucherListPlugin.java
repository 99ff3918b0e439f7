package kd.fi.gl.formplugin.voucher;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * List plug-in of the voucher list (gl_voucher): puts in the provider that reads each page through
 * the voucher list query.
 */
public class VoucherListPlugin extends AbstractListPlugin {

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Every list opened with this plug-in reads its pages through VoucherListDataProvider
        // instead of the default provider.
        args.setListDataProvider(new VoucherListDataProvider());
    }
}
