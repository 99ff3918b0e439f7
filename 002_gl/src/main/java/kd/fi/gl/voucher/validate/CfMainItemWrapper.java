package kd.fi.gl.voucher.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.wrap.DynPropertyWrapper;

/**
 * The main cash-flow item of a voucher entry row, read by property name.
 */
public class CfMainItemWrapper extends DynPropertyWrapper {

    /**
     * Takes the cash-flow item object of one entry row; reads go through DynPropertyWrapper by
     * property name.
     */
    public CfMainItemWrapper(DynamicObject cfMainItem) {
        super(cfMainItem);
    }
}
