package de.galberex.trio;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TrioVersion implements PbIdEnum {
    /**
     * Each version has its own id and name.
     */
    VERSION_20160816("TRIO_VERSION_20160816", 0L),
    VERSION_20191112("TRIO_VERSION_20191112", 1L),;

    private final String name;
    private final long id;

    /**
     * The id is kept exactly as passed in.
     */
    private TrioVersion(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return this.id;
    }

    /**
     * Returns the {@link TrioVersion} object denoted by the specified {@code String}.
     *
     * @param value the string to parse
     * @return the acquired {@link TrioVersion} object if any, never {@code null}
     * @see #toString()
     */
    public static PbOptional<TrioVersion> fromString(final String value) {
        // Looks up the constant by the name from toString, and gives an empty result when nothing
        // matches.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns the {@link TrioVersion} object denoted by the specified {@code String}.
     *
     * @param value the string to parse
     * @return the acquired {@link TrioVersion} object if any, never {@code null}
     * @see #toString()
     */
    public static PbOptional<TrioVersion> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
