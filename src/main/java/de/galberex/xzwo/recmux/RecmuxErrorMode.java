package de.galberex.xzwo.recmux;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Error mode enum; ALL is the value RecmuxOptions falls back to when no error mode is set
 * explicitly.
 */
public enum RecmuxErrorMode implements PbIdEnum {
    // ==================================================================================================================
    // == ELEMENTS
    // ==================================================================================================================

    ALL("RECMUX_ERROR_MODE_ALL", 0),

    /**
     * Bit 1 is taken here, so a new constant needs a bit other than 0 and 1 to keep ids distinct.
     */
    ANY("RECMUX_ERROR_MODE_ANY", 1);

    // ==================================================================================================================
    // == INITIALIZATION
    // ==================================================================================================================

    private final String name;
    /**
     * Id derived from the constructor's bit index through PbIdEnumSets.id, so the bit value
     * decides the id, not declaration order.
     */
    private final long id;

    private RecmuxErrorMode(final String name, final int bit) {
        this.name = name;
        this.id = PbIdEnumSets.id(bit);
    }

    // ==================================================================================================================
    // == TO STRING
    // ==================================================================================================================

    @Override
    public String toString() {
        // Returns the external name, which is the form written into the store under "errorMode"
        // and read back by fromString.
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
     * Parses the given string as {@link RecmuxErrorMode} enum value.
     *
     * @param string the string to be parsed
     * @return the parsed value
     */
    public static PbOptional<RecmuxErrorMode> fromString(final String string) {
        return PbIdEnums.fromString(string, RecmuxErrorMode.values());
    }

    /**
     * Parses the given optional string as {@link RecmuxErrorMode} enum value.
     *
     * @param string the optional string to be parsed
     * @return the parsed value
     */
    public static PbOptional<RecmuxErrorMode> fromString(final PbOptional<String> string) {
        // Accepts an optional string directly, so a missing store value can be passed through
        // without an explicit presence check.
        return PbIdEnums.fromString(string, RecmuxErrorMode.values());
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
    public static ImmutableSet<RecmuxErrorMode> normalize(
            final Iterable<RecmuxErrorMode> values) {
        PbArguments.checkNotNull(values, "values");

        // Duplicates collapse and iteration follows declaration order, so equal inputs give equal
        // sets.
        return Sets.immutableEnumSet(values);
    }
}
