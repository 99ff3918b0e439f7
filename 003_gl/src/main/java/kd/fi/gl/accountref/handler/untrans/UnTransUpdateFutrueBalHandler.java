/*
 * Queues for deletion every balance row that already exists under the new account table when an
 * account reference transfer is undone. Detail rows go to the context's delete list and summary
 * rows to the sum-balance context's delete list.
 */
package kd.fi.gl.accountref.handler.untrans;

import java.util.List;

import kd.fi.gl.accountref.constant.AbstractBalData;
import kd.fi.gl.accountref.constant.BalData;
import kd.fi.gl.accountref.constant.SingleAccountRefContext;
import kd.fi.gl.accountref.handler.UpdateNoRefFutureBalHandler;

public class UnTransUpdateFutrueBalHandler extends UpdateNoRefFutureBalHandler {

	@Override
	public void handle(SingleAccountRefContext context) {
		for (List<AbstractBalData> balDatas : context.getAllExistNewAcctBalDatas().values()) {
			for (AbstractBalData balData : balDatas) {
				// Each element is cast to BalData, so any other AbstractBalData subtype here
				// throws ClassCastException.
				BalData existBalData = (BalData)balData;
				context.addDeleteBalData(existBalData);
			}
		}
		
		// Summary-balance rows go into the sum-balance context's delete list.
		for (List<AbstractBalData> balDatas : context.getAcctSumBalCtx().getExistNewAcctBalDatas().values()) {
			for (AbstractBalData balData : balDatas) {
				BalData existBalData = (BalData)balData;
				context.getAcctSumBalCtx().getDeleteBalDatas().add(existBalData);
			}
		}
	}
}
