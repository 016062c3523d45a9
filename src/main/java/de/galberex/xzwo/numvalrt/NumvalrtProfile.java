/*
 * Enumerates ten profiles as PbIdEnum constants: NUM_VERIFY, seven RPV_ variants and two BULK_CNAM
 * variants. Each carries its prefixed text and an id from PbIdEnumSets.id of an explicit index 0
 * to 9. Static helpers map text back to a constant and reduce a collection of profiles to an
 * immutable enum set.
 */
package de.galberex.xzwo.numvalrt;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum NumvalrtProfile implements PbIdEnum {
    NUM_VERIFY       ("NUMVALRT_PROFILE_NUM_VERIFY",        0),
    RPV_TURBO        ("NUMVALRT_PROFILE_RPV_TURBO",         1),
    RPV_SCRUB        ("NUMVALRT_PROFILE_RPV_SCRUB",         2),
    RPV_PREMIUM      ("NUMVALRT_PROFILE_RPV_PREMIUM",       3),
    RPV_ACTIVE       ("NUMVALRT_PROFILE_RPV_ACTIVE",        4),
    RPV_WIRELESS_ID  ("NUMVALRT_PROFILE_RPV_WIRELESS_ID",   5),
    RPV_DNC_LOOKUP   ("NUMVALRT_PROFILE_RPV_DNC_LOOKUP",    6),
    RPV_DNC_PLUS     ("NUMVALRT_PROFILE_RPV_DNC_PLUS",      7),
    BULK_CNAM        ("NUMVALRT_PROFILE_BULK_CNAM",         8),
    BULK_CNAM_REWRITE("NUMVALRT_PROFILE_BULK_CNAM_REWRITE", 9);

    private final String name;
    private final long   id;

    /**
     * The index is passed in rather than taken from ordinal(), so each id stays tied to its number
     * here even if the constants are reordered.
     */
    private NumvalrtProfile(final String name, final int idx) {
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

    public static PbOptional<NumvalrtProfile> fromString(final String text) {
        return PbIdEnums.<NumvalrtProfile>fromString(text, values());
    }

    public static PbOptional<NumvalrtProfile> fromString(final PbOptional<String> id) {
        return PbIdEnums.<NumvalrtProfile>fromString(id, values());
    }

    /**
     * For example, [BULK_CNAM, NUM_VERIFY, BULK_CNAM] becomes {NUM_VERIFY, BULK_CNAM}, one entry
     * each, in declaration order. A null iterable is rejected before copying.
     */
    public static ImmutableSet<NumvalrtProfile> normalize(final Iterable<NumvalrtProfile> numvalrt_profiles) {
        PbArguments.checkNotNull(numvalrt_profiles, "values");
        return Sets.immutableEnumSet(numvalrt_profiles);
    }

}
