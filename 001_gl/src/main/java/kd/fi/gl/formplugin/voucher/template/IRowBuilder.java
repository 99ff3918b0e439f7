package kd.fi.gl.formplugin.voucher.template;

import java.util.Map;

import com.google.common.collect.Table;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Gives the values of entry rows filled from a template: per template entry (field to value), or
 * for all template entries at once (row, field, value).
 */
public interface IRowBuilder {

    /**
     * The values of the row made from one template entry, by field.
     */
    Map<String, Object> values(TemplateVoucherContext ctx, DynamicObject entry);

    /**
     * The values of the rows made from all the template entries, by row index and then by field.
     */
    Table<Integer, String, Object> values(TemplateVoucherContext ctx, DynamicObjectCollection entries);
}
