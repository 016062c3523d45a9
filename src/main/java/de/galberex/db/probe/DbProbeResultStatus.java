package de.galberex.db.probe;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Database result status.
 */
public enum DbProbeResultStatus {

    /**
     * Database operation succeeded.<br>
     * Enum constant as string: <tt>DB_RESULT_SUCCESS</tt>.<br>
     */
    SUCCESS("DB_RESULT_SUCCESS"),

    /**
     * Error while executing the database operation.<br>
     * Enum constant as string: <tt>DB_RESULT_ERROR</tt>.<br>
     */
    ERROR("DB_RESULT_ERROR"),

    /**
     * Opening the database failed.<br>
     * Enum constant as string: <tt>DB_RESULT_OPEN_FAILED</tt>.<br>
     */
    OPEN_FAILED("DB_RESULT_OPEN_FAILED"),

    /**
     * Database not found.<br>
     * Enum constant as string: <tt>DB_RESULT_DATABASE_NOT_EXIST</tt>.<br>
     */
    DATABASE_NOT_EXIST("DB_RESULT_DATABASE_NOT_EXIST"),

    /**
     * Authentication to database server failed.<br>
     * Enum constant as string: <tt>DB_RESULT_AUTHENTICATION_FAILED</tt>.<br>
     */
    AUTHENTICATION_FAILED("DB_RESULT_AUTHENTICATION_FAILED"),

    /**
     * Database operation timed out.<br>
     * Enum constant as string: <tt>DB_RESULT_TIMEOUT</tt>.<br>
     */
    TIMEOUT("DB_RESULT_TIMEOUT"),

    /**
     * Invalid parameter.<br>
     * Enum constant as string: <tt>DB_RESULT_PARAMETER_ERROR</tt>.<br>
     */
    PARAMETER_ERROR("DB_RESULT_PARAMETER_ERROR");

    /**
     * Wire name that store writes and fromString parses; it must stay stable for stored results to
     * restore.
     */
    private final String name;

    private DbProbeResultStatus(String name) {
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
     * Returns the string name of the enum constant,
     * e.g. <tt>DB_RESULT_SUCCESS</tt> for {@linkplain #SUCCESS}.
     *
     * @return
     * string name of the enum constant
     */
    public String getName() {
        return name;
    }

    /**
     * Returns <tt>Optional</tt> enum for the given string.<br>
     * The <tt>String</tt> may represent either the Java enum or its string name,
     * e.g. <tt>DB_RESULT_SUCCESS</tt> for {@linkplain #SUCCESS}.<br>
     * <br>
     * In case the string can not be converted or converted to an unexpected Java enum, the method returns an empty <tt>Optional</tt>.
     *
     * @param value
     * a string
     * @return
     * an <tt>Optional</tt> enum
     */
    public static PbOptional<DbProbeResultStatus> fromString(final String value) {
        // Tries every constant, both by its Java name and by its wire name; a failed match gives
        // an empty result and never throws.
        return Enums.fromString(value, values());
    }

    /**
     * Returns <tt>Optional</tt> enum for the given <tt>Optional</tt> string.<br>
     * The <tt>String</tt> may represent either the Java enum or its string name,
     * e.g. <tt>DB_RESULT_SUCCESS</tt> for {@linkplain #SUCCESS}.<br>
     * <br>
     * In case the string can not be converted or converted to an unexpected Java enum, the method returns an empty <tt>Optional</tt>.
     *
     * @param value
     * a string
     * @return
     * an <tt>Optional</tt> enum
     */
    public static PbOptional<DbProbeResultStatus> fromString(final PbOptional<String> value) {
        // Optional variant of the same lookup; an empty input gives an empty result, which restore
        // treats as keeping ERROR.
        return Enums.fromString(value, values());
    }

}
