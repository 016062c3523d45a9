/*
 * Lists the three carrier processing modes NONE, INCLUDE and EXCLUDE as PbIdEnum constants, each
 * with a prefixed text form and an index-based id, plus text lookup and set normalization helpers.
 */
package de.galberex.xzwo.numvalrt;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum NumvalrtCarrierProcessing implements PbIdEnum {
    NONE     ("NUMVALRT_CARRIER_PROCESSING_NONE",   0),
    INCLUDE  ("NUMVALRT_CARRIER_PROCESSING_INCLUDE",1),
    EXCLUDE  ("NUMVALRT_CARRIER_PROCESSING_EXCLUDE",2);

    private final String name;
    private final long   id;

    private NumvalrtCarrierProcessing(final String name, final int idx) {
        this.name = name;
        this.id   = PbIdEnumSets.id(idx);
    }

    /**
     * Returns the prefixed text, such as NUMVALRT_CARRIER_PROCESSING_INCLUDE, not the constant
     * name, so toString() and name() differ.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<NumvalrtCarrierProcessing> fromString(final String text) {
        return PbIdEnums.<NumvalrtCarrierProcessing>fromString(text, values());
    }

    public static PbOptional<NumvalrtCarrierProcessing> fromString(final PbOptional<String> optional_text) {
        return PbIdEnums.<NumvalrtCarrierProcessing>fromString(optional_text, values());
    }

    /**
     * Builds an immutable enum set, so [EXCLUDE, NONE, EXCLUDE] becomes {NONE, EXCLUDE}. A null
     * element makes the copy throw.
     */
    public static ImmutableSet<NumvalrtCarrierProcessing> normalize(final Iterable<NumvalrtCarrierProcessing> numvalrt_carrier_processings) {
        PbArguments.checkNotNull(numvalrt_carrier_processings, "values");
        return Sets.immutableEnumSet(numvalrt_carrier_processings);
    }

}
