/*
 * Enumerates five address types, each pairing a prefixed text with an id computed by
 * PbIdEnumSets.id from an explicit index. Static helpers look a constant up from text and turn any
 * collection of them into an immutable enum set.
 */
package de.galberex.xzwo.numvalrt;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum NumvalrtAddressType implements PbIdEnum {
    DESTINATION("NUMVALRT_ADDRESS_TYPE_DESTINATION", 0),
    SOURCE     ("NUMVALRT_ADDRESS_TYPE_SOURCE",      1),
    ASSERTED   ("NUMVALRT_ADDRESS_TYPE_ASSERTED",    2),
    TRANSEFERRER("NUMVALRT_ADDRESS_TYPE_TRANSFERRER",3),
    ELIN       ("NUMVALRT_ADDRESS_TYPE_ELIN",        4);

    private final String name;
    private final long   id;

    /**
     * The id comes from the index argument, not from ordinal(). Here the indexes run 0 to 4 in
     * declaration order, so reordering the constants without changing these numbers keeps the old
     * ids.
     */
    private NumvalrtAddressType(final String name, final int idx) {
        this.name = name;
        this.id   = PbIdEnumSets.id(idx);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<NumvalrtAddressType> fromString(final String text) {
        return PbIdEnums.<NumvalrtAddressType>fromString(text, NumvalrtAddressType.values());
    }

    public static PbOptional<NumvalrtAddressType> fromString(final PbOptional<String> optional_text) {
        return PbIdEnums.<NumvalrtAddressType>fromString(optional_text, NumvalrtAddressType.values());
    }

    /**
     * Duplicates collapse and the result iterates in declaration order, so [ELIN, SOURCE, ELIN]
     * gives {SOURCE, ELIN}. An empty input gives an empty set.
     */
    public static ImmutableSet<NumvalrtAddressType> normalize(final Iterable<NumvalrtAddressType> numvalrt_address_types) {
        PbArguments.checkNotNull(numvalrt_address_types, "values");
        return Sets.immutableEnumSet(numvalrt_address_types);
    }

}
