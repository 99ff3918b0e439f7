package kd.fi.gl.finalprocessing.operateservice;

import kd.fi.gl.enums.VoucherRelationTypeEnum;

/**
 * The delete-voucher operation of the profit-and-loss transfer schemes: deletes the vouchers each scheme generated in its book's
 * current period.
 */
public class TransPLProgramsDelVchOp extends AbstractFinalProcessingDelVchOp {
    @Override
    protected String getBookTypeFieldKey() {
        // The field is "booktype" here, unlike "bookstype" in the auto-transfer schemes.
        return "booktype";
    }

    @Override
    protected String getVoucherRelationType() {
        // Only relations of this type are taken as vouchers of these schemes.
        return VoucherRelationTypeEnum.TRANS_PL_PROGRAM.getValue();
    }
}
