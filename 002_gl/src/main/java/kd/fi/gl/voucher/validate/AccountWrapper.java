package kd.fi.gl.voucher.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.wrap.DynPropertyWrapper;

/**
 * The account of a voucher entry row, read by property name.
 */
public class AccountWrapper extends DynPropertyWrapper {

    /**
     * Takes the account object of one entry row; reads go through DynPropertyWrapper by property
     * name.
     */
    public AccountWrapper(DynamicObject account) {
        super(account);
    }
}
