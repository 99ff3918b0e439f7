package kd.fi.gl.enums;

/**
 * The period-end scheme entities and the key of the field that holds each one's book type.
 */
public enum FinalProcessCommonFieldKey {
    /**
     * The two scheme entities name their book-type field differently: "bookstype" here and
     * "booktype" below.
     */
    AUTO_TRANS("gl_autotrans", "bookstype"),
    TRANS_PL_PROGRAMS("gl_transplprograms", "booktype");

    private final String entityName;
    private final String booksTypeFieldKey;

    FinalProcessCommonFieldKey(String entityName, String booksTypeFieldKey) {
        this.entityName = entityName;
        this.booksTypeFieldKey = booksTypeFieldKey;
    }

    /** The book-type field key of a scheme entity, or null when the entity is no period-end scheme. */
    public static String getBooksTypeFieldKeyByEntityName(String entityName) {
        for (FinalProcessCommonFieldKey key : values()) {
            // A null entity name matches no constant, so it gives null.
            if (key.entityName.equals(entityName)) {
                return key.booksTypeFieldKey;
            }
        }
        return null;
    }
}
