/*
 * Lists final-process source bills with a column showing the voucher numbers each bill produced in
 * its account book's current period, and opens those vouchers when a number is clicked. Before the
 * list loads, the plugin installs a ListVoucherNumber provider that fills the column. After any
 * operation it refreshes the view so the column is recomputed. A click on a number walks the same
 * chain the provider uses, for one bill: bill to org and book type, then to that account book's
 * current period, then to related voucher ids, then to the vouchers of that period.
 */
package kd.fi.gl.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.service.balance.VoucherQueryUtils;
import kd.fi.gl.enums.FinalProcessCommonFieldKey;
import kd.fi.gl.formplugin.FPFormUtil;
import kd.fi.gl.formplugin.comassist.ComAssistFinalProcessListPlugin;
import kd.fi.gl.util.QFBuilder;

public class ListSetVoucherNumber extends ComAssistFinalProcessListPlugin {
	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
		// The list's bill form id is passed because the provider reads the org and book-type
		// fields of that same entity, and the book-type field key depends on it.
		args.setListDataProvider(new ListVoucherNumber(((BillList) args.getSource()).getBillFormId(), getView()));
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		// Refreshing reloads rows through the provider, so the voucher number column reflects what
		// the operation just did.
		getView().refresh();
	}
	
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		IFormView view = this.getView();
		ListShowParameter listShowParameter = (ListShowParameter)view.getFormShowParameter();
		// In lookup mode the click is left to the default handling.
		if (!listShowParameter.isLookUp()) {
			HyperLinkClickEvent hyperClick = args.getHyperLinkClickEvent();
			BillList billList = this.getControl("BillListAp");
			
			String booksName = FinalProcessCommonFieldKey.getBooksTypeFieldKeyByEntityName(billList.getBillFormId());
			if("vouchernumber".equals(hyperClick.getFieldName())){
				// Cancelling replaces the default hyperlink action with opening the related
				// vouchers.
				args.setCancel(Boolean.TRUE);
				Object fid = billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
				
				DynamicObject data = BusinessDataServiceHelper.loadSingle(billList.getBillFormId(), 
						"org" + "," + booksName,
						new QFilter[]{new QFilter("id", "=", fid)});
				if(data != null) {
					// 打开凭证列表。
					DynamicObject accountbook = BusinessDataServiceHelper.loadSingle("gl_accountbook", "curperiod.id", 
							new QFilter[]{new QFilter("org", "=", data.get("org.id")),
							new QFilter("bookstype", "=", data.get(booksName + ".id"))});

					QFBuilder qfBuilder = new QFBuilder();
					qfBuilder.add("srcentity", "=", fid);
					
					try (DataSet voucherRelationDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
							"gl_voucherrelation", "targentity", qfBuilder.toArray(), null)) {
						List<Long> voucherIdList = new ArrayList<>(10);
						for (Row row : voucherRelationDataSet) {
							voucherIdList.add(row.getLong("targentity"));
						}
						// The builder is reused: clearing drops the srcentity filter, so the
						// voucher query filters only by id and period.
						qfBuilder.clear();
						qfBuilder.add("id", "in", voucherIdList);
						// Only vouchers in the book's current period are shown, matching the
						// number displayed in the column. With no account book for the org and
						// book type the period is 0, as in the column, so nothing opens.
						qfBuilder.add("period", "=", accountbook == null ? 0L : accountbook.getLong("curperiod.id"));
						List<Object> voucherPkValueList = VoucherQueryUtils.queryPrimaryKeys(qfBuilder.toArray(), "id desc", 
								-1);
						// With no current-period voucher found, the click does nothing further.
						if(CollectionUtils.isNotEmpty(voucherPkValueList)) {
							FPFormUtil.queryCurPeriodVoucher(getView(), voucherPkValueList);
						}
					}
				}	
			}
		}
	}
}
