package de.galberex.xzwo.recmux;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Mode enum with a single constant; RecmuxOptions uses ALL both as the builder's implicit mode and
 * when writing defaults.
 */
public enum RecmuxMode implements PbIdEnum {
    // ==================================================================================================================
    // == ELEMENTS
    // ==================================================================================================================

    ALL("RECMUX_MODE_ALL", 0);

    // ==================================================================================================================
    // == INITIALIZATION
    // ==================================================================================================================

    private final String name;
    /**
     * Id derived from the constructor's bit index through PbIdEnumSets.id; ALL uses bit 0.
     */
    private final long id;

    private RecmuxMode(final String name, final int bit) {
        this.name = name;
        this.id = PbIdEnumSets.id(bit);
    }

    // ==================================================================================================================
    // == TO STRING
    // ==================================================================================================================

    @Override
    public String toString() {
        // Returns the external name, the form written into the store under "mode" and read back by
        // fromString.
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
     * Parses the given string as {@link RecmuxMode} enum value.
     *
     * @param string the string to be parsed
     * @return the parsed value
     */
    public static PbOptional<RecmuxMode> fromString(final String string) {
        return PbIdEnums.fromString(string, RecmuxMode.values());
    }

    /**
     * Parses the given optional string as {@link RecmuxMode} enum value.
     *
     * @param string the optional string to be parsed
     * @return the parsed value
     */
    public static PbOptional<RecmuxMode> fromString(final PbOptional<String> string) {
        // Accepts an optional string, so a missing store value can be passed without unwrapping it
        // first.
        return PbIdEnums.fromString(string, RecmuxMode.values());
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
    public static ImmutableSet<RecmuxMode> normalize(
            final Iterable<RecmuxMode> values) {
        PbArguments.checkNotNull(values, "values");

        // Duplicates collapse and iteration follows declaration order, so equal inputs give equal
        // sets.
        return Sets.immutableEnumSet(values);
    }
}
