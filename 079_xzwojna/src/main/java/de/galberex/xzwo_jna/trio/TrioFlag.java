package de.galberex.xzwo_jna.trio;

import de.galberex.base.IdEnum;
import de.galberex.base.IdEnums;
import de.galberex.base.Optional;

/**
 * Options flag.
 */
public enum TrioFlag implements IdEnum {

    /**
     * Marker flag.
     */
    MARKED("TRIO_FLAG_MARKED", 1L),

    /**
     * Ignore all trace messages.
     */
    IGNORE_ALL_MESSAGES("TRIO_FLAG_IGNORE_ALL_MESSAGES", 2L),

    /**
     * Ignore high volume trace messages.
     */
    INGNORE_HIGH_VOLUME_MESSAGES("TRIO_FLAG_IGNORE_HIGH_VOLUME_MESSAGES", 4L);

    /**
     * The native constant name, returned by toString and matched by fromString.
     */
    private final String name;

    /**
     * Ids are distinct powers of two (1, 2, 4), so flags can be combined as bits, e.g. 1 | 4 = 5.
     */
    private final long id;

    /**
     * Constructor.
     *
     * @param name The flag name.
     * @param id Numeric ID.
     */
    TrioFlag(final String name, final long id) {

        this.name = name;
        this.id = id;
    }

    /**
     * {@inheritDoc}
     *
     * @return The flag name.
     */
    @Override
    public String toString() {

        return this.name;
    }

    /**
     * {@inheritDoc}
     *
     * @return The numeric id of this enum instance.
     */
    @Override
    public long id() {

        return this.id;
    }

    /**
     * Returns a {@link TrioFlag} by name.
     *
     * @param value The value string.
     *
     * @return Returns a value instance if the name matches,
     *         or an empty value, if the name doesn't match any values.
     */
    public static Optional<TrioFlag> fromString(String value) {

        // Matching is by the native constant name returned by toString, not by the Java constant
        // name.
        return IdEnums.fromString(value, TrioFlag.values());
    }
}
