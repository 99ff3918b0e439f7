package kd.fi.gl.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Account-book numbers.
 */
public class AccountBookUtil {

    /**
     * The number of a book made from its org's number and its book type's number, joined by "-"
     * (org 01 with book type 0001 gives 01-0001).
     */
    public static String getAccountBookNumber(String orgNumber, String bookTypeNumber, DynamicObject accountBook) {
        // There is no null check: a null org number with "0001" gives "null-0001".
        return orgNumber + "-" + bookTypeNumber;
    }
}
