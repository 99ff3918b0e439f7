/*
 * Carries a map of Long keys to BookedDate values from one operation to another by storing it as
 * JSON text in an operation option variable. setBookedDate writes the map and getBookedDate reads
 * it back. A null option, or a missing or empty variable, reads as a new empty map.
 */
package kd.fi.gl.business.service.voucher.writeoff;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.fi.gl.business.vo.voucher.BookedDate;

public class WriteOffOptionService {
    private static final String BOOKED_DATE = "bookeddate";
    public static void setBookedDate(OperateOption option, Map<Long, BookedDate> bookedDateMap) {
        // With a null option or map nothing is written, so any value stored earlier stays in
        // place.
        if (option != null && bookedDateMap != null){
            try {
                option.setVariableValue(BOOKED_DATE, JSONUtils.toString(bookedDateMap));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Map<Long, BookedDate> getBookedDate(OperateOption option){
        if (option == null) {
            return new HashMap<>(2);
        }
        String variableValue = option.getVariableValue(BOOKED_DATE, "");
        if (StringUtils.isEmpty(variableValue)) {
            return new HashMap<>(2);
        }
        try {
            // Keys are parsed back as Long and values as BookedDate; text that fails to parse
            // raises an unchecked exception instead of giving an empty map.
            return JSONUtils.cast(variableValue, Map.class, Long.class, BookedDate.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
