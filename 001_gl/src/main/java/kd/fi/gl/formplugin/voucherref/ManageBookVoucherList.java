package kd.fi.gl.formplugin.voucherref;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * Base of the voucher lists of a manage book (a book of a chosen book type, not only the main
 * book): the list events a subclass handles and hands on. The list's own behaviour (filters,
 * provider, operations) is the subclass's; this base adds none of its own.
 */
public abstract class ManageBookVoucherList extends AbstractListPlugin {
}
