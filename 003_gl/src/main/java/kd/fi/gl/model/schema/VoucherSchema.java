/*
 * Holds the voucher entity's property paths as SchemaProp constants behind one shared instance;
 * entry properties carry the entries collection name, header ones a null parent.
 */
package kd.fi.gl.model.schema;

/**
 * The fields of the voucher entity gl_voucher and of its entries.
 */
public class VoucherSchema {

    public static final VoucherSchema instance = new VoucherSchema();

    private static final String ENTRIES = "entries";

    public final SchemaProp id = new SchemaProp(null, "id");

    /**
     * Header and entry ids both use the property name id and differ only in their parent.
     */
    public final SchemaProp entryId = new SchemaProp(ENTRIES, "id");

    public final SchemaProp entrySeq = new SchemaProp(ENTRIES, "seq");

    public final SchemaProp currency = new SchemaProp(ENTRIES, "currency");

    public final SchemaProp debitOri = new SchemaProp(ENTRIES, "debitori");

    public final SchemaProp creditOri = new SchemaProp(ENTRIES, "creditori");

    public final SchemaProp debitLocal = new SchemaProp(ENTRIES, "debitlocal");

    public final SchemaProp creditLocal = new SchemaProp(ENTRIES, "creditlocal");

    public final SchemaProp dc = new SchemaProp(ENTRIES, "entrydc");
}
