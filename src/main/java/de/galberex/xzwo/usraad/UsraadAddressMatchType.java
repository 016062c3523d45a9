/*
 * Defines three address match types, COMPLETE, PREFIX and EXTENSION, each holding a string name
 * and an id derived from its bit index through PbIdEnumSets. The string lookups match against all
 * values() through PbIdEnums, and normalize folds any iterable into an immutable enum set.
 */
package de.galberex.xzwo.usraad;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * The address match type.
 *
 */
public enum UsraadAddressMatchType implements PbIdEnum {

    COMPLETE("USRAAD_ADDRESS_MATCH_TYPE_COMPLETE",  0),

    PREFIX("USRAAD_ADDRESS_MATCH_TYPE_PREFIX",  1),

    EXTENSION("USRAAD_ADDRESS_MATCH_TYPE_EXTENSION",  2)

    ;

    private final String name;

    private final long id;


    private UsraadAddressMatchType(String name, int bitIndex) {
        this.name = name;
        // The id comes from the explicit bit index passed in, not from ordinal(), so reordering
        // the constants does not change any id.
        id = PbIdEnumSets.id(bitIndex);
    }


    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }


    public static PbOptional<UsraadAddressMatchType> fromString(String string) {
        return PbIdEnums.fromString(string, values());
    }

    public static PbOptional<UsraadAddressMatchType> fromString(PbOptional<String> string) {
        return PbIdEnums.fromString(string, values());
    }

    public static ImmutableSet<UsraadAddressMatchType> normalize(Iterable<UsraadAddressMatchType> values) {
        PbArguments.checkNotNull(values, "values");
        // Duplicates collapse, iteration follows declaration order (COMPLETE, PREFIX, EXTENSION),
        // empty input yields an empty set, and a null element throws.
        return Sets.immutableEnumSet(values);
    }

}
