package kd.fi.gl.reciprocal.simulate.balance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.fi.gl.reciprocal.RcpWriteOffUtils;

/**
 * Simulated write-off by balance: per account, currency and value of the account's assist items, the
 * balance is taken to be made of the latest items on its side, so those items stay open (the oldest
 * of them in part) and all the others count as written off.
 */
public class AccCurrentOptService {

    private final WriteOffParam param;
    private final AgingResult agingResult;

    public AccCurrentOptService(WriteOffParam param, AgingResult agingResult) {
        this.param = param;
        this.agingResult = agingResult;
    }

    public void balanceWriteOff() {
        // Loads with the flag false, as a simulated ReciprocalContext does.
        List<RcpWriteOffUtils.Item> items = RcpWriteOffUtils.loadItems(param.getBookType(), param.getBookedDate(), param.getOrg(),
                param.getAcctToAssitp().getLeft(), param.getCurrencys(), false);
        Map<List<Object>, List<RcpWriteOffUtils.Item>> groups = new LinkedHashMap<>();
        for (RcpWriteOffUtils.Item item : items) {
            Map<String, String> assist = new TreeMap<>();
            param.getAcctToAssitp().getRight().forEach(flex -> assist.put(flex, item.flexValues.get(flex)));
            groups.computeIfAbsent(List.of(item.account, item.currency, assist), k -> new ArrayList<>()).add(item);
        }
        int accountDc = param.getAccountDc();
        for (List<RcpWriteOffUtils.Item> group : groups.values()) {
            BigDecimal balance = BigDecimal.ZERO;
            for (RcpWriteOffUtils.Item item : group) {
                // Debits count positive and credits negative.
                balance = balance.add(item.dc > 0 ? item.amount : item.amount.negate());
            }
            // accountDc is unboxed here, so it must be set first. This turns the balance to the
            // account's direction: for a credit account (-1), credits of 100 net give +100.
            balance = accountDc > 0 ? balance : balance.negate();
            // A zero balance leaves nothing open, so the group adds no row.
            if (balance.signum() == 0) {
                continue;
            }
            // The balance lies on the account's side when positive, else on the other side.
            int side = balance.signum() > 0 ? accountDc : -accountDc;
            BigDecimal rest = balance.abs();
            List<RcpWriteOffUtils.Item> open = new ArrayList<>();
            // Walks back from the newest item on the balance's side. Example: a debit balance of
            // 150 with debit items 100, 80 and 50 (oldest first) leaves 50 and 80 open in full and
            // 20 of the 100. Items on the other side are never aged.
            for (int i = group.size() - 1; i >= 0 && rest.signum() > 0; i--) {
                RcpWriteOffUtils.Item item = group.get(i);
                if (item.dc == side) {
                    item.open = item.amount.min(rest);
                    rest = rest.subtract(item.open);
                    open.add(item);
                }
            }
            // Reversed so the open items reach the result oldest first, as they stand in the
            // group.
            Collections.reverse(open);
            open.forEach(item -> agingResult.addOpenItem(item, param.getBookedDate(), param.getAssistVOMap()));
        }
    }
}
