package kd.fi.gl.finalprocessing.operateservice;

import kd.fi.gl.enums.VoucherRelationTypeEnum;

/**
 * The delete-voucher operation of the auto-transfer schemes: deletes the vouchers each scheme generated in its book's
 * current period.
 */
public class AutoTransDelVchOp extends AbstractFinalProcessingDelVchOp {
    @Override
    protected String getBookTypeFieldKey() {
        // This scheme entity names its book-type field "bookstype", unlike "booktype" in the
        // profit-and-loss transfer schemes.
        return "bookstype";
    }

    @Override
    protected String getVoucherRelationType() {
        // Only relations of this type are taken as vouchers of these schemes.
        return VoucherRelationTypeEnum.AUTO_TRANS.getValue();
    }
}
