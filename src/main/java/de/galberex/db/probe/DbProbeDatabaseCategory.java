package de.galberex.db.probe;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Database categories.
 */
public enum DbProbeDatabaseCategory {

    /**
     * Undefined category.<br>
     * Enum constant as string: <tt>DB_PROBE_DATABASE_CATEGORY_GENERIC</tt>.<br>
     */
    GENERIC("DB_PROBE_DATABASE_CATEGORY_GENERIC"),

    /**
     * Event log database.<br>
     * Enum constant as string: <tt>DB_PROBE_DATABASE_CATEGORY_EVENT_LOG</tt>.<br>
     */
    EVENT_LOG("DB_PROBE_DATABASE_CATEGORY_EVENT_LOG"),

    /**
     * Message history database.<br>
     * Enum constant as string: <tt>DB_PROBE_DATABASE_CATEGORY_MESSAGE_HISTORY</tt>.<br>
     */
    MESSAGE_HISTORY("DB_PROBE_DATABASE_CATEGORY_MESSAGE_HISTORY"),

    /**
     * Call history database.<br>
     * Enum constant as string: <tt>DB_PROBE_DATABASE_CATEGORY_CALL_HISTORY</tt>.<br>
     */
    CALL_HISTORY("DB_PROBE_DATABASE_CATEGORY_CALL_HISTORY");

    /**
     * Wire name of the constant, written and read back through a store; renaming a string breaks
     * restoring data that was stored earlier.
     */
    private final String name;

    private DbProbeDatabaseCategory(String name) {
        this.name = name;
    }

    /**
     * Same as <tt>getName()</tt>.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the string name of the enum constant, e.g. <tt>DB_PROBE_DATABASE_CATEGORY_EVENT_LOG</tt> for {@linkplain #EVENT_LOG}.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns <tt>Optional</tt> enum for the given string.<br>
     * The <tt>String</tt> may represent either the Java enum or its string name,
     * e.g. <tt>DB_PROBE_DATABASE_CATEGORY_EVENT_LOG</tt> for {@linkplain #EVENT_LOG}.<br>
     * <br>
     * In case the string can not be converted or converted to an unexpected Java enum, the method returns an empty <tt>Optional</tt>.
     *
     * @param value
     * a string
     * @return
     * an <tt>Optional</tt> enum
     */
    public static PbOptional<DbProbeDatabaseCategory> fromString(final String value) {
        // Matches against every constant from values(), so a newly added constant becomes
        // parseable without further changes here.
        return Enums.fromString(value, values());
    }

    /**
     * Returns <tt>Optional</tt> enum for the given <tt>Optional</tt> string.<br>
     * The <tt>String</tt> may represent either the Java enum or its string name,
     * e.g. <tt>DB_PROBE_DATABASE_CATEGORY_EVENT_LOG</tt> for {@linkplain #EVENT_LOG}.<br>
     * <br>
     * In case the string can not be converted or converted to an unexpected Java enum, the method returns an empty <tt>Optional</tt>.
     *
     * @param value
     * a string
     * @return
     * an <tt>Optional</tt> enum
     */
    public static PbOptional<DbProbeDatabaseCategory> fromString(final PbOptional<String> value) {
        // Same lookup for an optional input; an empty input yields an empty result rather than a
        // default category.
        return Enums.fromString(value, values());
    }

}
