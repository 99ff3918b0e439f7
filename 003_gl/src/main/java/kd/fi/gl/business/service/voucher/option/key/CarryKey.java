/*
 * Maps each carry key to the voucher entry field name it stands for, and back again through a
 * lookup table built once when the enum loads. tryGetKey returns an empty Optional for any field
 * name that no constant uses, null included, and it goes by field name, not constant name, so desc
 * is found under "edescription".
 */
package kd.fi.gl.business.service.voucher.option.key;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public enum CarryKey {

    desc("edescription"),
    account("account"),
    assgrp("assgrp"),

    measureunit("measureunit"),
    quantity("quantity"),
    price("price"),

    expiredate("expiredate"),
    businessnum("businessnum"),

    currency("currency"),
    oriamount("oriamount"),
    localrate("localrate"),

    comassist1("comassist1"),
    comassist2("comassist2");

    private final String voucherField;
    CarryKey(String voucherField) {
        this.voucherField = voucherField;
    }

    public String getVoucherField() {
        return this.voucherField;
    }

    public static Optional<CarryKey> tryGetKey(String voucherField) {
        return Optional.ofNullable(FIELD_MAPPING.get(voucherField));
    }

    /**
     * Filled by the static block below, which runs during class initialization after every
     * constant exists, so it is complete before any outside call to tryGetKey.
     */
    private static final Map<String, CarryKey> FIELD_MAPPING = new LinkedHashMap<>(16);

    static {
        // A later constant would overwrite an earlier one that shares a field name; all 13 field
        // names here differ, so the map holds one entry per constant.
        Arrays.stream(CarryKey.values()).forEach(x -> {
            FIELD_MAPPING.put(x.getVoucherField(), x);
        });

    }

}
