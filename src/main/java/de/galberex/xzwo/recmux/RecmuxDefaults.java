package de.galberex.xzwo.recmux;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Enum of default sets, each constant carrying an external string name and a numeric id built from
 * a bit position; STANDARD is the value a fresh RecmuxOptions builder starts with.
 */
public enum RecmuxDefaults implements PbIdEnum {
    // ==================================================================================================================
    // == ELEMENTS
    // ==================================================================================================================

    STANDARD("RECMUX_DEFAULTS_STANDARD", 0);

    // ==================================================================================================================
    // == INITIALIZATION
    // ==================================================================================================================

    private final String name;
    /**
     * Id derived from the constructor's bit index through PbIdEnumSets.id, so each constant needs
     * its own bit for the ids to stay distinct.
     */
    private final long id;

    private RecmuxDefaults(final String name, final int bit) {
        this.name = name;
        this.id = PbIdEnumSets.id(bit);
    }

    // ==================================================================================================================
    // == TO STRING
    // ==================================================================================================================

    @Override
    public String toString() {
        // Returns the external name rather than the constant name, so stored and printed forms use
        // that string.
        return name;
    }

    // ==================================================================================================================
    // == PROPERTIES
    // ==================================================================================================================

    public long id() {
        return id;
    }

    // ==================================================================================================================
    // == FACTORIES
    // ==================================================================================================================

    /**
     * Parses the given string as {@link RecmuxDefaults} enum value.
     *
     * @param string the string to be parsed
     * @return the parsed value
     */
    public static PbOptional<RecmuxDefaults> fromString(final String string) {
        // Matching is done by PbIdEnums against all constants; RecmuxOptions.Builder.restore
        // leaves the builder value untouched when the result is absent.
        return PbIdEnums.fromString(string, RecmuxDefaults.values());
    }

    /**
     * Parses the given optional string as {@link RecmuxDefaults} enum value.
     *
     * @param string the optional string to be parsed
     * @return the parsed value
     */
    public static PbOptional<RecmuxDefaults> fromString(final PbOptional<String> string) {
        return PbIdEnums.fromString(string, RecmuxDefaults.values());
    }

    // ==================================================================================================================
    // == UTILITIES
    // ==================================================================================================================

    /**
     * Creates a set instance which contains the values in the given collection.
     *
     * @param values a collection containing the elements to be contained in the returning set
     * @return a set containing the values in the given collection
     */
    public static ImmutableSet<RecmuxDefaults> normalize(
            final Iterable<RecmuxDefaults> values) {
        PbArguments.checkNotNull(values, "values");

        // Duplicates collapse and iteration follows declaration order, so equal inputs give equal
        // sets.
        return Sets.immutableEnumSet(values);
    }
}
