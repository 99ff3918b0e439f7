package kd.fi.gl.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.enums.FinalProcessCommonFieldKey;

/**
 * Helpers of the period-end (final processing) schemes.
 */
public class FinalProcessUtil {
    /**
     * The message with the scheme's org and book type in front, e.g. "Org one Main book：message", so
     * that messages of several schemes can be told apart.
     */
    public static String formatOrgBookMessage(DynamicObject scheme, String msg) {
        // Scheme entities name their book-type field differently, so the key is looked up by the
        // scheme's entity name.
        String bookTypeField = FinalProcessCommonFieldKey.getBooksTypeFieldKeyByEntityName(scheme.getDynamicObjectType().getName());
        return String.format("%s %s：%s", scheme.getString("org.name"), scheme.getString(bookTypeField + ".name"), msg);
    }
}
