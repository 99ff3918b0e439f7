package kd.fi.gl.formplugin.voucher.list.enums;

import java.util.Comparator;

/**
 * Direction of an order-by term, with the comparator that sorts ids that way.
 */
public enum SortType {
    ASC(Comparator.naturalOrder()),
    DESC(Comparator.reverseOrder());

    /**
     * Compares ids as Longs: ASC puts 1 before 2, DESC puts 2 before 1.
     */
    private final Comparator<Long> comparator;

    SortType(Comparator<Long> comparator) {
        this.comparator = comparator;
    }

    public Comparator<Long> getComparator() {
        return comparator;
    }
}
