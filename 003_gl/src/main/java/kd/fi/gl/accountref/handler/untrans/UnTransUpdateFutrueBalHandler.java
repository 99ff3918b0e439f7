package kd.fi.gl.accountref.handler.untrans;

import java.util.List;

import kd.fi.gl.accountref.constant.AbstractBalData;
import kd.fi.gl.accountref.constant.BalData;
import kd.fi.gl.accountref.constant.SingleAccountRefContext;
import kd.fi.gl.accountref.handler.UpdateNoRefFutureBalHandler;

public class UnTransUpdateFutrueBalHandler extends UpdateNoRefFutureBalHandler {

	@Override
	public void handle(SingleAccountRefContext context) {
		// Every balance already existing under a new-table account is queued for deletion; the
		// cast assumes each entry is a BalData.
		for (List<AbstractBalData> balDatas : context.getAllExistNewAcctBalDatas().values()) {
			for (AbstractBalData balData : balDatas) {
				BalData existBalData = (BalData)balData;
				context.addDeleteBalData(existBalData);
			}
		}
		
		// Summary-balance rows go into the main context's delete list, so deleteBalData on
		// T_GL_BALANCE also receives them.
		for (List<AbstractBalData> balDatas : context.getAcctSumBalCtx().getExistNewAcctBalDatas().values()) {
			for (AbstractBalData balData : balDatas) {
				BalData existBalData = (BalData)balData;
				context.getDeleteBalDatas().add(existBalData);
			}
		}
	}
}
