package kd.fi.gl.balancecarryover;

/**
 * 同一科目同辅助核算比较不同的辅助项: the assist items in which the balances of one account and
 * one assist combination differ, as the balance carry-over context holds them. The carry-over job
 * that fills it is not in the project, and nothing reads its contents.
 */
public class AssistDifferentMsgContext {
}
