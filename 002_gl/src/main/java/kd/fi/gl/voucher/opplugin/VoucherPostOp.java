/*
 * Voucher post operation: asks for the check, post time and organization fields, registers
 * VoucherPostValidator, reports "post" as its action to the base class, and after the transaction
 * runs real-time book synchronization with POST timing, then automatic creation of against
 * vouchers using the operation result.
 */
package kd.fi.gl.voucher.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.gl.enums.synbook.TriggerTiming;
import kd.fi.gl.finalprocess.opservice.AutoAgainstService;
import kd.fi.gl.synbook.VoucherRealTimeSynchronizer;
import kd.fi.gl.voucher.validate.VoucherPostValidator;

public class VoucherPostOp extends AbstractVoucherServicePlugIn {

    private static final String KEY = "voucher-rule-post";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
        // Fields added here are loaded for the validator and later steps along with the parent's
        // keys.
        List<String> keys = e.getFieldKeys();
		keys.add("ischeck");
		keys.add("posttime");
        keys.add("org");
	}
	
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new VoucherPostValidator());
    }
    
    @Override
    protected String getVoucherAction() {
    	return "post";
    }

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e){
		super.endOperationTransaction(e);
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e){
		super.afterExecuteOperationTransaction(e);
		// Synchronization runs before automatic against-voucher creation, both outside the
		// transaction.
		VoucherRealTimeSynchronizer.doSynchronize(e.getDataEntities(), TriggerTiming.POST);
		AutoAgainstService.autoCreateAgainstVoucher(e.getDataEntities(), operationResult);
	}

	/*判断组织是否配置了过账时实时执行的启用规则*/
	private boolean getVoucherRule(Long orgId) {
		// True when at least one gl_voucher_rulecondition record is on-time, enabled, has strike
		// operation post and is visible to the organization through the base-data filter.
		List<QFilter> filters = new ArrayList<>(4);
		filters.add(new QFilter("exeway","=","ontime"));
		filters.add(new QFilter("enable","=", Boolean.TRUE));
		filters.add(new QFilter("strikeopre","=","post"));
		filters.add(BaseDataServiceHelper.getBaseDataFilter("gl_voucher_rulecondition",orgId));
		return QueryServiceHelper.exists("gl_voucher_rulecondition",filters.toArray(new QFilter[0]));
	}
}
