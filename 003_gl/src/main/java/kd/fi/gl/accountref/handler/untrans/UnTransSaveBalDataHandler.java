package kd.fi.gl.accountref.handler.untrans;

import kd.fi.gl.accountref.constant.SingleAccountRefContext;
import kd.fi.gl.accountref.handler.SaveBalDataHandler;

public class UnTransSaveBalDataHandler extends SaveBalDataHandler {

	@Override
	public void handle(SingleAccountRefContext context) {
		// Removes balance rows queued for deletion from T_GL_BALANCE first, then the
		// summary-balance rows from T_GL_ACCTBALANCE.
		deleteBalData(context.getDeleteBalDatas(), "T_GL_BALANCE");
		deleteBalData(context.getAcctSumBalCtx().getDeleteBalDatas(), "T_GL_ACCTBALANCE");
	}

}
