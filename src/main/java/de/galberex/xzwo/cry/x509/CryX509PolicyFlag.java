/*
 * Defines four policy flags, each with a prefixed display name and an id that PbIdEnumSets.id
 * derives from the flag's bit position. fromString passes the lookup over all constants to
 * PbIdEnums and returns it as a PbOptional. normalize turns any iterable of flags into an
 * immutable enum set.
 */
package de.galberex.xzwo.cry.x509;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CryX509PolicyFlag implements PbIdEnum {

    DISABLE_VALIDATION(
            "CRY_X509_POLICY_FLAG_DISABLE_VALIDATION",
            0),
    DISABLE_SUBJECT_CHECKS(
            "CRY_X509_POLICY_FLAG_DISABLE_SUBJECT_CHECKS",
            1),
    DISABLE_WILDCARD_PROCESSING(
            "CRY_X509_POLICY_FLAG_DISABLE_WILDCARD_PROCESSING",
            2),
    LENIENT_IP_ADDRESS_SUBJECT_CHECKS(
            "CRY_X509_POLICY_FLAG_LENIENT_IP_ADDRESS_SUBJECT_CHECKS",
            3)
    ;

    private final String name;
    private final long id;

    /**
     * The second constructor argument is a bit position from 0 to 3, not the id; PbIdEnumSets.id
     * turns it into the stored id, unlike the enums that take their id directly.
     */
    private CryX509PolicyFlag(final String name, final int bit) {
        this.name = name;
        this.id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<CryX509PolicyFlag> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<CryX509PolicyFlag> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Sets.immutableEnumSet drops duplicates and iterates in declaration order, so
     * [DISABLE_WILDCARD_PROCESSING, DISABLE_VALIDATION, DISABLE_VALIDATION] becomes
     * {DISABLE_VALIDATION, DISABLE_WILDCARD_PROCESSING}; an empty iterable gives an empty set.
     */
    public static ImmutableSet<CryX509PolicyFlag> normalize(final Iterable<CryX509PolicyFlag> values) {
        PbArguments.checkNotNull(values, "values");
        return Sets.immutableEnumSet(values);
    }

}
