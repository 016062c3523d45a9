package de.galberex.xzwo.telrt;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Flag enumeration for a telegram route. Each constant carries its external name, which toString
 * returns, and an identifier derived from its ordinal-like number through PbIdEnumSets.id.
 */
public enum TelrtFlag implements PbIdEnum {
    MAINTENANCE_ROUTE("TELRT_FLAG_MAINTENANCE_ROUTE", 0);

    private final String name;
    private final long id;

    TelrtFlag(String name, int id) {
        this.name = name;
        // The raw number is not stored as given; PbIdEnumSets.id maps it, so id() returns that
        // mapped value and not the constructor argument.
        this.id = PbIdEnumSets.id(id);
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    /**
     * Attempts to get an instance of {@code TelrtFlag} described by the given
     * string.
     * 
     * @param s
     *            the string to be parsed as an instance of {@code TelrtFlag}
     *            identifier
     * 
     * @return a PbOptional describing the converted identifier or empty if the
     *         input did not indicate an identifier
     */
    public static PbOptional<TelrtFlag> fromString(String s) {
        // Lookup goes through values(), so a new constant is parsable as soon as it is declared,
        // with no extra registration step.
        return PbIdEnums.fromString(s, values());
    }

    /**
     * Returns a PbOptional describing the given string of a flag
     * encoded as a string.
     * The given string is converted into a corresponding {@code TelrtFlag} value.
     * 
     * @param s
     *            the PbOptional containing the string that is to be converted
     *            into an enumeration value
     * 
     * @return a PbOptional described the resulting enumeration value, if present
     */
    public static PbOptional<TelrtFlag> fromString(PbOptional<String> s) {
        return PbIdEnums.fromString(s, values());
    }

    /**
     * Normalizes the given values to an immutable set of flag enumeration values.
     * 
     * @param values
     *            an {@link Iterable} on the considered flag enumeration values
     * 
     * @return an {@link ImmutableSet} of flag enumeration values representing
     *         the given values
     */
    public static ImmutableSet<TelrtFlag> normalize(Iterable<TelrtFlag> values) {
        // Null input fails here with a named argument instead of inside the Guava call.
        PbArguments.checkNotNull(values, "values");
        // Duplicates collapse and iteration follows declaration order, because the result is an
        // enum-backed immutable set.
        return Sets.immutableEnumSet(values);
    }
}
